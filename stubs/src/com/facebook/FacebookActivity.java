// Stand-in for the Facebook SDK's login screen: the account picker of the Google sign-in stand-in
// (SignInHubActivity), asking for email, first_name, last_name and age_min.
package com.facebook;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class FacebookActivity extends SignInHubActivity {

	public static final String EMAIL = "email", NOME = "first_name", COGNOME = "last_name", ETA_MINIMA = "age_min";

	public FacebookActivity() {
		super("Log in with Facebook", EMAIL, NOME, COGNOME, ETA_MINIMA);
	}
}
