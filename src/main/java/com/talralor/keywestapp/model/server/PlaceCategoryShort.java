/*
 * A short category reference: the id comes from the id attribute and the name from the element
 * text. PlaceSpecial's place element also uses it.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class PlaceCategoryShort {
	@Attribute(name="id")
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
