// Stand-in for Google Play services' Plus: the Person and account name of the account signed in with
// Auth.GoogleSignInApi (null before a sign-in).
package com.google.android.gms.plus;

import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Api<Void> API = new Api<Void>("Plus.API");

	public static final People PeopleApi = new People();

	public static final Account AccountApi = new Account();

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			Bundle account = Auth.GoogleSignInApi.getAccountCorrente();
			return account != null ? new Person(account) : null;
		}
	}

	public static final class Account {
		public String getAccountName(GoogleApiClient client) {
			Bundle account = Auth.GoogleSignInApi.getAccountCorrente();
			return account != null ? account.getString(SignInHubActivity.EMAIL) : null;
		}
	}
}
