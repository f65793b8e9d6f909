// Stand-in for Google Play services' InstanceID: getToken gives a per-install id, made once and kept in
// SharedPreferences ("com.google.android.gms.iid").
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private final SharedPreferences preferenze;

	private InstanceID(Context ctx) {
		preferenze = ctx.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String chiave = "token|" + authorizedEntity + "|" + scope;
		String token = preferenze.getString(chiave, null);
		if (token == null) {
			// A local random id with no server call, so it never fails with IOException as Play
			// services can.
			token = UUID.randomUUID().toString().replace("-", "");
			preferenze.edit().putString(chiave, token).commit();
		}
		return token;
	}
}
