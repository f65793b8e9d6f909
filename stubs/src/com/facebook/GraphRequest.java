// Stand-in for the Facebook SDK's GraphRequest: /me answers, on the main thread, with the "fields" asked for
// (plus id) from the profile of the token's account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken token;
	private final GraphJSONObjectCallback callback;
	private Bundle parametri = new Bundle();

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		parametri = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject risposta = rispondi();
				callback.onCompleted(risposta, new GraphResponse(risposta));
			}
		});
	}

	/**
	 * Answers from the profile stored in the token, with no network call, unlike the SDK; any
	 * failure gives a null object and a response with no error.
	 */
	private JSONObject rispondi() {
		try {
			JSONObject profilo = token.getProfilo();
			JSONObject risposta = new JSONObject();
			String campi = parametri.getString("fields");
			for (String campo : ((campi != null ? campi : "name") + ",id").split(",")) {
				if (profilo.has(campo.trim()))
					risposta.put(campo.trim(), profilo.get(campo.trim()));
			}
			return risposta;
		} catch (Exception e) {
			return null;
		}
	}
}
