package com.talralor.keywestapp.model.server;

import static com.talralor.keywestapp.model.server.ServerConst.*;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A preference the user can tick, parsed from a Preference entry and cached in the kwz_preference
 * table. RegisterFragment also builds it by hand with setId and setName.
 */
@DatabaseTable(tableName=KWZPREFERENCE)
@Root(strict=false)
public class KWZPreference {
    /**
     * The server id is the primary key, so createIfNotExists skips a preference already stored.
     */
    @DatabaseField(columnName=FIELD_ID, id=true)
    @Attribute(name=ID)
    int mId;

    @DatabaseField(columnName=ELEMENT_PREFERENCE_NAME)
    @Element(name=ELEMENT_PREFERENCE_NAME)
    private String mName;

    public KWZPreference() {}

    public int getId() {return mId;}
    public void setId(int id) {mId = id;}
    public String getName() {return mName;}
    public void setName(String name) {mName = name;}
}
