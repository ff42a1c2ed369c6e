/*
 * Maps a ZingApi XML root whose RentalsCategory children sit directly under it, collecting them as
 * RentalCategory objects.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="ZingApi", strict=false)
public class RentalCategoryList {
	@ElementList(entry = "RentalsCategory",inline=true )
	private List<RentalCategory> mCategories;
	public List<RentalCategory> getCategories() {
		return mCategories;
	}
}
