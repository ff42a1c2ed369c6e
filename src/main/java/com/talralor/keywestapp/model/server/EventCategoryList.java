/*
 * Root of an event category response: ZingApi with inline EventType children, each parsed as an
 * EventCategory.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ZingApi", strict = false)
public class EventCategoryList {
    @ElementList(inline = true, entry = "EventType")
    private List<EventCategory> mCategories;

    public List<EventCategory> getCategories() {
        return mCategories;
    }
}
