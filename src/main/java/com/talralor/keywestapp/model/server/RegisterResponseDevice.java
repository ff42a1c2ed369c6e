/*
 * Registration response read from a ZingApi root, with an optional uuid element and an optional
 * preference element that lists default preferences. getDefaultPreferences returns null if the
 * element or its list is missing.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ZingApi", strict = false)
public class RegisterResponseDevice {

	@Element(name = "uuid", required = false)
	private String mUuid;
	@Element(name = "preference", required = false)
	private KWZPreferenceListOnRegister mPreferenceList;

	public String getUUID() {
		return mUuid;
	}
	public List<KWZPreferenceOnRegister> getDefaultPreferences() {
		return mPreferenceList!=null && mPreferenceList.getPreferences()!=null?mPreferenceList.getPreferences():null;
	}
}
