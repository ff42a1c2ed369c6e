/*
 * Root of a single event response; when the optional Event element is missing, getEventDescr
 * returns null.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ZingApi", strict = false)
public class EventDescrRes {
    @Element(name = "Event", required = false)
    EventDescr mEventDescr;

    public EventDescr getEventDescr() {
        return mEventDescr;
    }
}
