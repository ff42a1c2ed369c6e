/*
 * Root of a single entertainer response; the Entertainer element is optional, so
 * getEntertainerDescr returns null when it is absent.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ZingApi", strict = false)
public class EntertainerDescrRes {
    @Element(name = "Entertainer", required = false)
    EntertainerDescr mEntertainerDescr;

    public EntertainerDescr getEntertainerDescr() {
        return mEntertainerDescr;
    }
}
