// Stand-in for Google Play services' GoogleSignInOptions: the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GoogleSignInOptions {

	/**
	 * Holds only the openid scope, unlike Play services, whose default also asks for the basic
	 * profile.
	 */
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(Arrays.asList(new Scope("openid")));

	private final List<Scope> scopes;

	private GoogleSignInOptions(List<Scope> scopes) {
		this.scopes = scopes;
	}

	public Scope[] getScopeArray() {
		return scopes.toArray(new Scope[scopes.size()]);
	}

	public static final class Builder {
		private final List<Scope> scopes;

		public Builder(GoogleSignInOptions options) {
			scopes = new ArrayList<Scope>(options.scopes);
		}

		public Builder requestProfile() {
			scopes.add(new Scope("profile"));
			return this;
		}

		public Builder requestEmail() {
			scopes.add(new Scope("email"));
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(scopes);
		}
	}
}
