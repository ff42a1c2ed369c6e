/*
 * Rental details built on BasePlaceDescr; the rental_pricing element is required, so parsing fails
 * without it.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class RentalDescr extends BasePlaceDescr{

	@Element(name = "rental_pricing")
	RentalCost mRentalCost;

	public RentalCost getRentalCost() {
		return mRentalCost;
	}
}
