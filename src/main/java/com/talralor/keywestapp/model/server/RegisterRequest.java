/*
 * Request body that carries only the device uuid given at construction.
 */
package com.talralor.keywestapp.model.server;

public class RegisterRequest {

	private String uuid;

	public RegisterRequest(String uuid) {
		this.uuid = uuid;
	}

}
