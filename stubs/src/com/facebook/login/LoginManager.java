// Stand-in for the Facebook SDK's LoginManager: login opens the stand-in picker (FacebookActivity) for result
// (request code 0xface); the picked account becomes the current AccessToken and goes to the FacebookCallback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {

	static final int RICHIESTA_LOGIN = 0xface;

	private static LoginManager istanza;
	private Set<String> permessi = new HashSet<String>();

	public static synchronized LoginManager getInstance() {
		if (istanza == null)
			istanza = new LoginManager();
		return istanza;
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		permessi = new HashSet<String>(permissions);
		fragment.startActivityForResult(new Intent(fragment.getActivity(), FacebookActivity.class), RICHIESTA_LOGIN);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(RICHIESTA_LOGIN, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
					return true;
				}
				try {
					String email = data.getStringExtra(FacebookActivity.EMAIL);
					if (TextUtils.isEmpty(email))
						throw new FacebookException("No account picked");
					JSONObject profilo = new JSONObject();
					profilo.put("id", String.valueOf(email.hashCode() & 0x7fffffffL));
					profilo.put("email", email);
					profilo.put("first_name", data.getStringExtra(FacebookActivity.NOME));
					profilo.put("last_name", data.getStringExtra(FacebookActivity.COGNOME));
					profilo.put("name", data.getStringExtra(FacebookActivity.NOME) + " " + data.getStringExtra(FacebookActivity.COGNOME));
					String eta = data.getStringExtra(FacebookActivity.ETA_MINIMA);
					if (!TextUtils.isEmpty(eta))
						profilo.put("age_range", new JSONObject().put("min", Integer.parseInt(eta)));
					// The token string is a random UUID rather than one issued by Facebook.
					AccessToken token = new AccessToken(UUID.randomUUID().toString(), profilo.getString("id"), profilo);
					AccessToken.setCurrentAccessToken(token);
					// Reports every asked permission as granted, unlike the SDK, where the user
					// may decline some.
					callback.onSuccess(new LoginResult(token, permessi));
				} catch (Exception e) {
					callback.onError(e instanceof FacebookException ? (FacebookException) e : new FacebookException(e.toString()));
				}
				return true;
			}
		});
	}
}
