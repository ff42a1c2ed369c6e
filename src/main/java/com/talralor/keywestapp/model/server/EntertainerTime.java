package com.talralor.keywestapp.model.server;

import static com.talralor.keywestapp.model.server.ServerConst.*;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One EntertainerTime entry of an entertainer's activity_time; the name is the time as shown.
 */
@Root(strict=false)
public class EntertainerTime {
    @Element(name=ELEMENT_ED_ENTERTAINER_TIME_NAME)
    private String mName;

    public String getName() {return mName;}
}
