/*
 * Wrapper for RentalDescr's rental_pricing element, collecting its RentalsPricing children into
 * one list.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class RentalCost {

	@ElementList(entry = "RentalsPricing",inline=true )
	List<RentalsPricing> mRentalPricing;

	public List<RentalsPricing> getRentalsPricing() {
		return mRentalPricing;
	}
}
