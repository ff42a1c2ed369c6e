/*
 * Deal parsed from server XML, with no database mapping in this class. Only the id attribute and
 * the title element are required; every other element may be absent, and only id and title have
 * getters.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DailyDeal {
    @Attribute(name = "id")
    int mId;

    @Element(name = "title")
    private String mName;

    @Element(name = "description", required = false)
    private String mDescription;

    @Element(name = "custom_date", required = false)
    private String mCustomDate;

    @Element(name = "city", required = false)
    private String mCity;

    @Element(name = "longitude", required = false)
    private float mLongitude;

    @Element(name = "latitude", required = false)
    private float mLatitude;

    @Element(name = "logo", required = false)
    private PlaceLogo mLogo;

    @Element(name = "custom_image", required = false)
    private String mCustomImage;

    /**
     * place and venue share one element type, each holding an optional id attribute and a text
     * name.
     */
    @Element(name = "place", required = false)
    private DailyDealPlace mPlace;

    @Element(name = "venue", required = false)
    private DailyDealPlace mVenue;

    @Element(name = "all_locations", required = false)
    private String mAllLocations;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
