// Stand-in for the Facebook SDK's LoginResult: the token and the permissions granted.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {

	private final AccessToken token;
	private final Set<String> permessi;

	public LoginResult(AccessToken token, Set<String> permessi) {
		this.token = token;
		this.permessi = permessi;
	}

	public AccessToken getAccessToken() {
		return token;
	}

	public Set<String> getRecentlyGrantedPermissions() {
		return permessi;
	}
}
