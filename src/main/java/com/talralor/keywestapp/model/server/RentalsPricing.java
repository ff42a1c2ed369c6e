package com.talralor.keywestapp.model.server;

import static com.talralor.keywestapp.model.server.ServerConst.*;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One RentalsPricing entry of a rental's rental_pricing. The price is kept as the server's text,
 * so "15" shows as "$15".
 */
@Root(strict=false)
public class RentalsPricing {
    @Element(name=ELEMENT_RD_RENTAL_PRICING_NAME)
    private String mName;

    @Element(name=ELEMENT_RD_RENTAL_PRICING_PRICE)
    private String mPrice;

    public String getName() {return mName;}
    public String getPrice() {return mPrice;}
}
