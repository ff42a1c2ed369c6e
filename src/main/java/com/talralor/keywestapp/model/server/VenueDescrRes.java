/*
 * Wraps a root response whose optional Venue child holds the detail; getVenueDescr returns null
 * when that child is absent.
 */
package com.talralor.keywestapp.model.server;

import static com.talralor.keywestapp.model.server.ServerConst.*;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name=ELEMENT_ROOT, strict=false)
public class VenueDescrRes {
    @Element(name=ELEMENT_VENUE, required=false)
    VenueDescr mVenueDescr;

    public VenueDescr getVenueDescr() {return mVenueDescr;}
}
