/*
 * Maps one venue category from a server XML element into a local ORMLite row, with the id
 * attribute doubling as primary key.
 */
package com.talralor.keywestapp.model.server;

import static com.talralor.keywestapp.model.server.ServerConst.*;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName="VenueCategory")
@Root(strict=false)
public class VenueCategory {
    /**
     * Plain int and a required attribute, so a missing id fails parsing.
     */
    @DatabaseField(columnName=FIELD_ID, id=true)
    @Attribute(name=ID)
    int mId;

    /**
     * Required in both mappings.
     */
    @DatabaseField(columnName = ELEMENT_VENUE_NAME, canBeNull = false)
    @Element(name=ELEMENT_VENUE_NAME)
    private String mName;

    public int getId() {return mId;  }
    public String getName() {return mName;}
}
