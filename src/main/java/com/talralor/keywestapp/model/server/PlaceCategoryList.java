/*
 * Maps a ZingApi XML root whose PlaceCategory children sit directly under it, collecting them into
 * one list of PlaceCategory objects.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="ZingApi", strict=false)
public class PlaceCategoryList {
	@ElementList(entry = "PlaceCategory",inline=true )
	private List<PlaceCategory> mCategories;
	public List<PlaceCategory> getCategories() {
		return mCategories;
	}
}
