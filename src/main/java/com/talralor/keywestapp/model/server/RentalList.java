/*
 * Response root for a rental search: Rentals entries under ZingApi are read as Rental objects, and
 * getResultCount returns the required total attribute rather than the list's size.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="ZingApi", strict=false)
public class RentalList {
	
	@ElementList(entry = "Rentals",inline=true, required=false )
	private List<Rental> mRentals;
	@Attribute(name="total")
	private int mTotal;

	public int getResultCount() {
		return mTotal;
	}
	
	public List<Rental> getRentals(){
		return mRentals;
	}

}
