// Stand-in for the Facebook SDK's AccessToken: a token for the account picked on the stand-in login screen,
// carrying that account's profile (what /me answers with).
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

	private static AccessToken corrente;

	private final String token, userId;
	private final JSONObject profilo;

	public AccessToken(String token, String userId, JSONObject profilo) {
		this.token = token;
		this.userId = userId;
		this.profilo = profilo;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	JSONObject getProfilo() {
		return profilo;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return corrente;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		corrente = accessToken;
	}
}
