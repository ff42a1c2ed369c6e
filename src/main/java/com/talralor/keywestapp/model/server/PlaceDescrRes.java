/*
 * Response root for a single place; getPlaceDescr returns null when the optional Place element is
 * absent.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="ZingApi", strict=false)
public class PlaceDescrRes {

	@Element(name = "Place", required=false)
	PlaceDescr mPlaceDescr;

	public PlaceDescr getPlaceDescr() {
		return mPlaceDescr;
	}
}
