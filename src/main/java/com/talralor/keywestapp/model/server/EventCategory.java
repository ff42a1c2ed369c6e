package com.talralor.keywestapp.model.server;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Cached in the EventType table. The pos element is read into mPos and kept as a string. name and
 * pos are both required and NOT NULL.
 */
@Root(strict = false)
@DatabaseTable(tableName = "EventType")
public class EventCategory {
    @Attribute(name = "id")
    @DatabaseField(columnName = "_id", id = true)
    int mId;

    @DatabaseField(columnName = "name", canBeNull = false)
    @Element(name = "name")
    private String mName;

    @DatabaseField(columnName = "pos", canBeNull = false)
    @Element(name = "pos")
    private String mPos;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPos() {
        return mPos;
    }
}
