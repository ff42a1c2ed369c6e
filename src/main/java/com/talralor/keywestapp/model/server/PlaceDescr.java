/*
 * A detailed place description parsed from XML. It adds categories and today's specials to the
 * fields inherited from BasePlaceDescr, and toPlace copies the shared fields into a Place.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class PlaceDescr extends BasePlaceDescr{

	@Element(name = "categories", required=false)
	private PlaceCategoryShortList mCategories;
	@Element(name = "today_specials", required=false)
	private PlaceSpecialList mPlaceSpecialList;

	/**
	 * Returns null when the categories element is absent, instead of an empty list.
	 */
	public List<PlaceCategoryShort> getCategories() {
		return mCategories != null ? mCategories.getCategories() : null;
	}
	public PlaceSpecialList getPlaceSpecialList() {
		return mPlaceSpecialList;
	}

	/**
	 * True only when the specials element exists, its list is non-null and the list holds at least
	 * one entry.
	 */
	public boolean hasSpecials() {
		return mPlaceSpecialList!=null && mPlaceSpecialList.getPlaceSpecials()!=null && mPlaceSpecialList.getPlaceSpecials().size()>0;
	}

	public Place toPlace() {
		Place place = new Place();
		place.setId(mId);
		place.setName(mName);
		place.setAddress(mAddress);
		place.setAddress2(mAddress2);
		place.setCityId(mCity);
		place.setCity2(mCity2);
		place.setZip(mZip);
		place.setPhone(mPhone);
		place.setBusinessType(mBusinessType);
		place.setRestaurantIcon(mRestaurantIcon);
		place.setBarIcon(mBarIcon);
		place.setIsDeliver(mIsDeliver);
		// The same PlaceLogo object is shared, and the Place's flat URL columns stay null until
		// fillTempVariablesForDatabase runs.
		place.setLogo(mLogo);
		place.setIsPremium(mIsPremium);
		place.setLatitude(mLatitude);
		place.setLongitude(mLongitude);
		// Any non-empty menu value becomes "True", which Place.isMenu recognises; a null or empty
		// menu becomes "", so isMenu returns false. The events flag is always "".
		place.setIsMenu(mMenu==null || mMenu.isEmpty()?"":"True");
		place.setIsEvents("");
		return place;
	}
}
