/*
 * A special offered by a place, parsed from XML with every element optional. Only the id, type,
 * title, description and logo have getters.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class PlaceSpecial {

	/**
	 * Known spec_type text values; getType returns the raw element text, so a match must be exact,
	 * including case and spacing, as in "Lunch / Dinner".
	 */
	public static final String TYPE_HAPPY_HOUR = "Happy Hour";
	public static final String TYPE_DAILY_DRINK = "Daily Drink";
	public static final String TYPE_LUNCH_DINNER = "Lunch / Dinner";
	public static final int SORT_ORDER_DRINK_FIRST = 8;
	public static final int SORT_ORDER_FOOD_FIRST = 1;
	public static final int SORT_ORDER_HAPPY_HOUR_FIRST = 24;
	public static final int SORT_ORDER_DAILY_DRINK_FIRST = 40;

	@Attribute(name="id")
	int mId;
	@Element(name = "spec_type", required=false)
	private String mSpecType;
	/**
	 * A short id-and-name reference to the offering place, not a full Place object.
	 */
	@Element(name = "place", required=false)
	private PlaceCategoryShort mPlace;
	@Element(name = "title", required=false)
	private String mTitle;
	@Element(name = "description", required=false)
	private String mDescription;
	@Element(name = "logo", required=false)
	private PlaceLogo mLogo;
	@Element(name = "beacon", required=false)
	private String mBeacon;
	@Element(name = "periodicity", required=false)
	private String mPeriodicity;
	@Element(name = "weekly", required=false)
	private String mWeekly;
	@Element(name = "time_from", required=false)
	private String mTimeFrom;
	@Element(name = "time_to", required=false)
	private String mTimeTo;
	@Element(name = "exp_date", required=false)
	private String mExpDate;

	public PlaceSpecial() {
	}

	public int getId() {
		return mId;
	}
	public String getTitle() {
		return mTitle;
	}
	public String getDescription() {
		return mDescription;
	}
	public PlaceLogo getLogo() {
		return mLogo;
	}

	/**
	 * Returns the spec_type element text, or null when the element is missing.
	 */
	public String getType() {
		return mSpecType;
	}
}
