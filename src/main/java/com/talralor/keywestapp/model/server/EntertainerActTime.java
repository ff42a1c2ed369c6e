/*
 * Collects each EntertainerTime child of its element into a list, which the getter returns as is.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EntertainerActTime {
    @ElementList(entry = "EntertainerTime", inline = true)
    List<EntertainerTime> mEntertainerTimes;

    public List<EntertainerTime> getEntertainerTimes() {
        return mEntertainerTimes;
    }
}
