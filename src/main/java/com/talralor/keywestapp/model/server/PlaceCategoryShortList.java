/*
 * Wrapper for PlaceDescr's categories element. Here the same PlaceCategory entry name maps to the
 * short id-and-text form, not to PlaceCategory.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class PlaceCategoryShortList {
	@ElementList(entry = "PlaceCategory",inline=true )
	private List<PlaceCategoryShort> mCategories;
	public List<PlaceCategoryShort> getCategories() {
		return mCategories;
	}
}
