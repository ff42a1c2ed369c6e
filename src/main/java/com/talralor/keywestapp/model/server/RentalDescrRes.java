/*
 * Response root for one rental; the Rentals element is optional, so getRentalDescr may return
 * null.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="ZingApi", strict=false)
public class RentalDescrRes {
	@Element(name = "Rentals", required=false)
	RentalDescr mRentalDescr;

	public RentalDescr getRentalDescr() {
		return mRentalDescr;
	}
}
