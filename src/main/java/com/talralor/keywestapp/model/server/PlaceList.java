/*
 * Response root for a place search: Place entries directly under ZingApi, plus the required total
 * attribute. getResultCount returns that attribute, not the list's size, and the list itself is
 * optional.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="ZingApi", strict=false)
public class PlaceList {

	@ElementList(entry = "Place",inline=true, required=false )
	private List<Place> mPlaces;
	@Attribute(name="total")
	private int mTotal;

	public int getResultCount() {
		return mTotal;
	}
	
	public List<Place> getPlaces(){
		return mPlaces;
	}

}
