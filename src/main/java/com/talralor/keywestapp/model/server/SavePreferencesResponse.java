/*
 * Result of saving preferences: the required error attribute on the ZingApi root, returned as raw
 * text.
 */
package com.talralor.keywestapp.model.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="ZingApi", strict=false)
public class SavePreferencesResponse {
	@Attribute(name="error")
	private String mError;
	
	public String getError() {
		return mError;
	}
}
