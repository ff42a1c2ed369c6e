/*
 * Reads the Preference children that sit directly under RegisterResponseDevice's preference
 * element into KWZPreferenceOnRegister objects; other content is skipped.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="ZingApi", strict=false)
public class KWZPreferenceListOnRegister {
	@ElementList(entry = "Preference",inline=true )
	private List<KWZPreferenceOnRegister> mPreferences;
	public List<KWZPreferenceOnRegister> getPreferences() {
		return mPreferences;
	}
}
