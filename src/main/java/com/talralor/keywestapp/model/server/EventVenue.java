/*
 * Element with an optional id attribute and optional text content used as the name, so either may
 * stay at 0 or null.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class EventVenue {

    @Attribute(name = "id", required = false)
    int mId;

    @Text(required = false)
    private String mName;


    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public EventVenue() {

    }

    /**
     * Builds an instance from a separately kept id and name, as fillFlyerImages in EventDescr
     * does.
     */
    public EventVenue(int id, String name) {
        mId = id;
        mName = name;
    }
}
