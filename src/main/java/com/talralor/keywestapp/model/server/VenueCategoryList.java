/*
 * Reads a root element whose VenueCategory children sit inline, with no wrapper element, into one
 * list.
 */
package com.talralor.keywestapp.model.server;

import static com.talralor.keywestapp.model.server.ServerConst.*;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name=ELEMENT_ROOT, strict=false)
public class VenueCategoryList {
    @ElementList(entry=ELEMENT_VENUE_CATEGORY, inline=true)
    private List<VenueCategory> mCategories;

    public List<VenueCategory> getCategories() {return mCategories;}
}
