/*
 * Binds a venue detail element using BasePlaceDescr's mapping unchanged.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Root;

@Root(strict=false)
public class VenueDescr extends BasePlaceDescr {

}
