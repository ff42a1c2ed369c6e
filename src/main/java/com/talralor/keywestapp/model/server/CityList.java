/*
 * Root of a city list response: the ZingApi element, whose City children are collected inline into
 * one list.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ZingApi", strict = false)
public class CityList {
    @ElementList(inline = true, entry = "City")
    private List<City> mCities;

    public List<City> getCities() {
        return mCities;
    }
}
