/*
 * Wrapper for PlaceDescr's today_specials element. Its PlaceSpecial entries are optional, so
 * getPlaceSpecials may return null, a case that hasSpecials checks.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class PlaceSpecialList {
	@ElementList(entry = "PlaceSpecial",inline=true, required=false )
	List<PlaceSpecial> mPlaceSpecials;

	public List<PlaceSpecial> getPlaceSpecials() {
		return mPlaceSpecials;
	}
}
