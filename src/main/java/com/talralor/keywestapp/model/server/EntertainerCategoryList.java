package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of a category response: the ZingApi element, whose EntertainerCategory children are
 * gathered inline into the list returned by getCategories.
 */
@Root(name = "ZingApi", strict = false)
public class EntertainerCategoryList {
    @ElementList(inline = true, entry = "EntertainerCategory")
    private List<EntertainerCategory> mCategories;

    public List<EntertainerCategory> getCategories() {
        return mCategories;
    }
}
