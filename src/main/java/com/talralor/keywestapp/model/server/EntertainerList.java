/*
 * Root of an entertainer search response. The total attribute is required and read as an int; the
 * Entertainer entries are optional, so getEntertainers may return null even though the total is
 * set.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ZingApi", strict = false)
public class EntertainerList {

    @Attribute(name = "total")
    private int mTotal;

    @ElementList(inline = true, entry = "Entertainer", required = false)
    private List<Entertainer> mEntertainers;

    public int getResultCount() {
        return mTotal;
    }

    public List<Entertainer> getEntertainers() {
        return mEntertainers;
    }

}
