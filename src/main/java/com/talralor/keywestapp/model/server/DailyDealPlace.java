/*
 * Element with an optional id attribute and a text body that becomes the name; mId stays 0 when
 * the attribute is absent.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class DailyDealPlace {
    @Attribute(name = "id", required = false)
    int mId;

    @Text
    private String mName;


    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
