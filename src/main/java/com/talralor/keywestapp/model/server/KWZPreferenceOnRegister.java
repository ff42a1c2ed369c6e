/*
 * One preference: its numeric id comes from the id attribute and its name from the element's text
 * content.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class KWZPreferenceOnRegister {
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
