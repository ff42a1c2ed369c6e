/*
 * City parsed from server XML and cached in the City table, with the id attribute as primary key.
 * The name, is_active and short_name elements are required; the rest are optional.
 */
package com.talralor.keywestapp.model.server;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
@DatabaseTable(tableName = "City")
public class City {
    @Attribute(name = "id")
    @DatabaseField(columnName = "_id", id = true)
    int mId;

    @Element(name = "name")
    @DatabaseField(columnName = "name", canBeNull = false)
    private String mName;

    @Element(name = "is_active")
    @DatabaseField(columnName = "is_active", canBeNull = false)
    private String mIsActive;

    @DatabaseField(columnName = "longitude")
    @Element(name = "longitude", required = false)
    private float mLongitude;

    @DatabaseField(columnName = "latitude")
    @Element(name = "latitude", required = false)
    private float mLatitude;

    @Element(name = "country", required = false)
    @DatabaseField(columnName = "country")
    private String mCountry;

    @Element(name = "area", required = false)
    @DatabaseField(columnName = "area")
    private String mArea;

    @Element(name = "area2", required = false)
    @DatabaseField(columnName = "area2")
    private String mArea2;

    /**
     * Required in the XML, but the column itself may hold null.
     */
    @Element(name = "short_name")
    @DatabaseField(columnName = "short_name")
    private String mShortName;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Compares the stored string with True ignoring case, so TRUE or true count as active, while
     * null or any other value counts as inactive.
     */
    public boolean isActive() {
        return "True".equalsIgnoreCase(mIsActive);
    }

    public String getShortName() {
        return mShortName;
    }
}
