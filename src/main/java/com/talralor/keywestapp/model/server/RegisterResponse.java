/*
 * Registration result holding the assigned id, the uuid and the ids listed in the preference
 * field.
 */
package com.talralor.keywestapp.model.server;

import java.util.List;

public class RegisterResponse {
	
	private int id;
	private String uuid;
	private List<Integer> preference;
	
	public int getId() {
		return id;
	}
	public String getUuid() {
		return uuid;
	}
	public List<Integer> getPreferenceIds() {
		return preference;
	}
}
