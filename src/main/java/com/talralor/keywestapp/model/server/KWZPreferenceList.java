/*
 * Maps a ZingApi XML root whose Preference children sit directly under it, collecting them as
 * KWZPreference objects; unknown content is ignored.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="ZingApi", strict=false)
public class KWZPreferenceList {
	@ElementList(entry = "Preference",inline=true )
	private List<KWZPreference> mPreferences;
	public List<KWZPreference> getPreferences() {
		return mPreferences;
	}
}
