package com.talralor.keywestapp.model.server;

import static com.talralor.keywestapp.model.server.ServerConst.*;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One EntertainerPricing entry of an entertainer's pricing. The price is kept as the server's
 * text.
 */
@Root(strict=false)
public class EntertainerPricing {
    @Element(name=ELEMENT_ED_ENTERTAINER_PRICING_NAME)
    private String mName;

    @Element(name=ELEMENT_ED_ENTERTAINER_PRICING_PRICE)
    private String mPrice;

    public String getName() {return mName;}
    public String getPrice() {return mPrice;}
}
