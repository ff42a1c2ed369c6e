/*
 * Detailed event description parsed from XML and storable in the fav_event_descrs table. The
 * flyer, place and venue objects have no columns, so fillTempVariablesForDatabase copies them into
 * flat columns and fillFlyerImages rebuilds them from those columns. mMonthNumber is kept neither
 * in XML nor in the table and is set only by obtainMonth. Description and full image prefer
 * event-specific values over the inherited ones.
 */
package com.talralor.keywestapp.model.server;

import com.talralor.keywestapp.util.Util;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
@DatabaseTable(tableName = "fav_event_descrs")
public class EventDescr extends BasePlaceDescr{

    @DatabaseField(columnName = "custom_date")
    @Element(name = "custom_date", required = false)
    protected String mCustomDate;

    @DatabaseField(columnName = "time")
    @Element(name = "time", required = false)
    protected String mTime;

    @DatabaseField(columnName = "genre")
    @Element(name = "genre", required = false)
    protected String mGenre;

    @Element(name = "venue", required = false)
    protected EventVenue mEventVenue;

    @Element(name = "place", required = false)
    protected EventPlace mEventPlace;

    @DatabaseField(columnName = "custom_image")
    @Element(name = "custom_image", required = false)
    protected String mCustomImage;

    @Element(name = "flyer", required = false)
    protected PlaceLogo mFlyer;

    /**
     * These flat columns have no XML mapping; they are set only by fillTempVariablesForDatabase or
     * by loading a row, and are read back by fillFlyerImages.
     */
    @DatabaseField(columnName = "flyer_full_img")
    protected String mFlyerFullImage;

    @DatabaseField(columnName = "flyer_thumb_img")
    protected String mFlyerThumbImage;

    @DatabaseField(columnName = "event_venue")
    protected String mEventVenueName;

    @DatabaseField(columnName = "event_venue_id")
    protected int mEventVenueId;

    @DatabaseField(columnName = "event_place")
    protected String mEventPlaceName;

    @DatabaseField(columnName = "event_place_id")
    protected int mEventPlaceId;

    @DatabaseField(columnName = "custom_description")
    @Element(name = "custom_description", required = false)
    protected String mCustomDescription;

    // Set by obtainMonth()
    private int mMonthNumber;

    /**
     * Returns custom_description when present, otherwise the inherited description element.
     */
    @Override
    public String getDescription() {
        return mCustomDescription != null? mCustomDescription : super.getDescription();
    }

    /**
     * Uses the flyer's full-size URL when available, otherwise the custom image, which can also be
     * null.
     */
    @Override
    public String getFullImage() {
        return mFlyer != null && mFlyer.getFullSize() != null ? mFlyer.getFullSize().getUrl() : mCustomImage;
    }

    public String getCustomDate() {
        return mCustomDate;
    }

    public String getTime() {
        return mTime;
    }

    /**
     * Parses mCustomDate through Util.getMonthNumberForDate and stores the result; getMonthNumber
     * returns 0 until this has been called.
     */
    public void obtainMonth() {
        mMonthNumber = Util.getMonthNumberForDate(mCustomDate);
    }

    public int getMonthNumber() {
        return mMonthNumber;
    }

    /**
     * Joins date and time with one space when both exist, returns whichever one is present on its
     * own, and an empty string when both are null; for a date D and a time T the result is D T.
     */
    public String getFullDateString () {
        return mCustomDate != null? ( mTime != null ? mCustomDate + " " + mTime : mCustomDate) : mTime != null? mTime : "";
    }

    /**
     * Copies URLs from the flyer and names and ids from place and venue into the flat columns;
     * each part is skipped when its object is null, leaving the earlier column values in place.
     */
    public void fillTempVariablesForDatabase() {
        if (mFlyer != null) {
            if (mFlyer.getFullSize() != null) {
                mFlyerFullImage = mFlyer.getFullSize().getUrl();
            }
            if (mFlyer.getThumb() != null)
                mFlyerThumbImage = mFlyer.getThumb().getUrl();
        }
        if (mEventPlace != null) {
            mEventPlaceName = mEventPlace.getName();
            mEventPlaceId = mEventPlace.getId();
        }
        if (mEventVenue != null) {
            mEventVenueName = mEventVenue.getName();
            mEventVenueId = mEventVenue.getId();
        }
    }

    /**
     * Rebuilds each nested object that is null from the flat columns, passing null as the logo's
     * third argument; objects already present, such as those from XML parsing, are kept. Ids are 0
     * if never stored.
     */
    public void fillFlyerImages() {
        if (mFlyer== null) {
            mFlyer = new PlaceLogo(mFlyerFullImage, mFlyerThumbImage, null);
        }
        if (mEventPlace== null) {
            mEventPlace = new EventPlace(mEventPlaceId, mEventPlaceName);
        }
        if (mEventVenue == null) {
            mEventVenue = new EventVenue(mEventVenueId, mEventVenueName);
        }
    }

    // Place name if known, otherwise the venue name
    public String getWhere() {
        return mEventPlace != null && mEventPlace.getName() != null ? mEventPlace.getName() : mEventVenue != null && mEventVenue.getName() != null ? mEventVenue.getName() : null;
    }

    public String getGenre() {
        return mGenre;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }
}
