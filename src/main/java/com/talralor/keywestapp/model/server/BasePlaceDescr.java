/*
 * Detailed place description shared by more specific description types, parsed from server XML
 * with Simple XML. Fields that also carry an ORMLite DatabaseField (id, name, address, city,
 * phone, coordinates, description) become columns in the table of any subclass that declares one.
 * The id comes from the element's id attribute and is the primary key; everything else comes from
 * child elements, most of them optional. Getters return the raw values, except the address, which
 * falls back to an empty string, and the image getters, which read the URL out of the nested logo.
 */
package com.talralor.keywestapp.model.server;

import com.j256.ormlite.field.DatabaseField;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, XML elements and attributes that have no matching field are skipped
 * instead of failing the parse.
 */
@Root(strict = false)
public class  BasePlaceDescr {

    /**
     * Read from the id attribute of the element itself and used as the primary key, so saving two
     * descriptions with the same id targets one row.
     */
    @DatabaseField(columnName = "_id", id = true)
    @Attribute(name = "id")
    int mId;

    /**
     * The only element in this class without required set to false, so a response missing name
     * cannot be parsed into this type.
     */
    @DatabaseField(columnName = "name", canBeNull = false)
    @Element(name = "name")
    protected String mName;

    @DatabaseField(columnName = "address", canBeNull = false)
    @Element(name = "address", required = false)
    protected String mAddress;

    /**
     * Fields with only an Element annotation, like this one, are filled from XML but have no
     * database column, so they stay empty after loading from the database.
     */
    @Element(name = "address2", required = false)
    protected String mAddress2;

    @DatabaseField(columnName = "city", canBeNull = false)
    @Element(name = "city", required = false)
    protected String mCity;

    @Element(name = "city2", required = false)
    protected String mCity2;

    @Element(name = "zip", required = false)
    protected String mZip;

    @DatabaseField(columnName = "phone")
    @Element(name = "phone", required = false)
    protected String mPhone;

    @Element(name = "state", required = false)
    protected String mState;

    @Element(name = "website", required = false)
    protected String mWebsite;

    @Element(name = "business_type", required = false)
    protected String mBusinessType;

    @Element(name = "restaurant_icon", required = false)
    protected String mRestaurantIcon;

    @Element(name = "bar_icon", required = false)
    protected String mBarIcon;

    @Element(name = "is_active", required = false)
    protected String mIsActive;

    @Element(name = "is_deliver", required = false)
    protected String mIsDeliver;

    @Element(name = "is_live", required = false)
    protected String mIsLive;

    @Element(name = "is_premium", required = false)
    protected String mIsPremium;

    @Element(name = "is_wifi", required = false)
    protected String mIsWifi;

    @Element(name = "is_responded", required = false)
    protected String mIsResponded;

    @Element(name = "is_adult", required = false)
    protected String mIsAdult;

    /**
     * A float that stays at zero when the element is absent, so a zero coordinate can mean the
     * value was missing.
     */
    @DatabaseField(columnName = "longitude")
    @Element(name = "longitude", required = false)
    protected float mLongitude;

    @DatabaseField(columnName = "latitude")
    @Element(name = "latitude", required = false)
    protected float mLatitude;

    @Element(name = "menu2", required = false)
    protected String mMenu2;

    @Element(name = "last_modified", required = false)
    protected String mLastModified;

    @Element(name = "user", required = false)
    protected String mUser;

    @Element(name = "schedule", required = false)
    protected String mSchedule;

    @Element(name = "contact_name", required = false)
    protected String mContactName;

    @Element(name = "contact_phone", required = false)
    protected String mContactPhone;

    @Element(name = "contact_email", required = false)
    protected String mContactEMAIL;

    @Element(name = "menu", required = false)
    protected String mMenu;

    @DatabaseField(columnName = "description", canBeNull = true)
    @Element(name = "description", required = false)
    protected String mDescription;

    @Element(name = "logo", required = false)
    protected PlaceLogo mLogo;

    @Element(name = "menu_file", required = false)
    protected String mMenuFile;

    @Element(name = "video", required = false)
    protected String mVideo;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns an empty string rather than null when the address element was absent.
     */
    public String getAddress() {
        return mAddress == null? "" : mAddress;
    }

    public String getCity() {
        return mCity;
    }

    /**
     * Yields null if there is no logo or the logo has no thumbnail; getFullImage below does the
     * same for the full-size image.
     */
    public String getThumbImage() {
        return mLogo != null && mLogo.getThumb() != null ? mLogo.getThumb().getUrl() : null;
    }

    public String getFullImage() {
        return mLogo != null && mLogo.getFullSize() != null ? mLogo.getFullSize().getUrl() : null;
    }

    public String getBusinessType() {
        return mBusinessType;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getSchedule() {
        return mSchedule;
    }

    public float getLat() {
        return mLatitude;
    }

    public float getLon() {
        return mLongitude;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getMenu() {
        return mMenu;
    }

    public String getMenu2() {
        return mMenu2;
    }



    public String getVideo() {
        return mVideo;
    }
}
