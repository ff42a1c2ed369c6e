/*
 * Entertainer category parsed from server XML and cached in the EntertainerCategory table; the id
 * attribute is the primary key and the required name element fills a NOT NULL column.
 */
package com.talralor.keywestapp.model.server;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "EntertainerCategory")
@Root(strict = false)
public class EntertainerCategory {

    @Attribute(name = "id")
    @DatabaseField(columnName = "_id", id = true)
    int mId;

    @Element(name = "name")
    @DatabaseField(columnName = "name", canBeNull = false)
    private String mName;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
