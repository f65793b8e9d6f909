// Stand-in for Google Play services' GoogleSignInApi: the sign-in Intent opens the stand-in account picker
// (SignInHubActivity); the account picked there comes back in the result Intent and stays signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

	private Bundle account;

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(client.getContext(), SignInHubActivity.class);
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null || TextUtils.isEmpty(data.getStringExtra(SignInHubActivity.EMAIL)))
			return new GoogleSignInResult(null);
		account = data.getExtras();
		return new GoogleSignInResult(new GoogleSignInAccount(account));
	}

	/** Stand-in only: the picker's data of the account signed in last (null before), read by Plus. */
	public Bundle getAccountCorrente() {
		return account;
	}
}
