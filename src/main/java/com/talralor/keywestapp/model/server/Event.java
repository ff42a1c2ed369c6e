/*
 * A Place from an event list, stored in the fav_events table, which adds venue and place names, a
 * flyer and a custom image. The image getters read the flyer instead of the inherited logo.
 */
package com.talralor.keywestapp.model.server;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
@DatabaseTable(tableName = "fav_events")
public class Event extends Place {

    @DatabaseField(columnName = "venue")
    @Element(name = "venue", required = false)
    protected String mVenueName;

    @DatabaseField(columnName = "place")
    @Element(name = "place", required = false)
    protected String mPlaceName;

    @Element(name = "flyer", required = false)
    protected PlaceLogo mFlyer;

    @DatabaseField(columnName = "custom_image")
    @Element(name = "custom_image", required = false)
    protected String mCustomImage;

    /**
     * Uses the flyer's thumbnail URL, or null when there is no flyer or it has no thumbnail.
     */
    @Override
    public String getRoundThumbImage() {
        return mFlyer != null && mFlyer.getThumb() != null ? mFlyer.getThumb().getUrl() : null;
    }

    /**
     * Falls back to the custom image URL, which may itself be null, when the flyer or its
     * full-size image is missing.
     */
    @Override
    public String getFullImage() {
        return mFlyer != null && mFlyer.getFullSize() != null ? mFlyer.getFullSize().getUrl() : mCustomImage;
    }

    // Place name if known, otherwise the venue name
    public String getWhere() {
        return mPlaceName != null ? mPlaceName : mVenueName;
    }


}
