/*
 * Reads one venue response: the total attribute is required and gives the result count, while the
 * inline Venue children may be absent, leaving getVenues null.
 */
package com.talralor.keywestapp.model.server;

import static com.talralor.keywestapp.model.server.ServerConst.*;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name=ELEMENT_ROOT, strict=false)
public class VenueList  {

    @Attribute(name=TOTAL)
    private int mTotal;

    @ElementList(entry=ELEMENT_VENUE, inline=true, required=false)
    private List<Venue> mVenues;

    public int getResultCount() {return mTotal;}
    public List<Venue> getVenues() {return mVenues;}
}
