// Stand-in for Google Play services' GoogleSignInAccount: the account picked on the stand-in picker.
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public final class GoogleSignInAccount {

	private final Bundle dati;

	GoogleSignInAccount(Bundle dati) {
		this.dati = dati;
	}

	public String getEmail() {
		return dati.getString(SignInHubActivity.EMAIL);
	}

	public String getDisplayName() {
		return dati.getString(SignInHubActivity.NOME) + " " + dati.getString(SignInHubActivity.COGNOME);
	}
}
