/*
 * Gathers the EntertainerPricing children of a pricing element into a list, which the getter
 * returns as is.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EntertainerCost {
    @ElementList(entry = "EntertainerPricing", inline = true)
    List<EntertainerPricing> mEntertainerPricing;

    public List<EntertainerPricing> getEntertainerPricing() {
        return mEntertainerPricing;
    }
}
