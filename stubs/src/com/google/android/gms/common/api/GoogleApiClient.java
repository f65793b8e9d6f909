// Stand-in for Google Play services' GoogleApiClient: connect() reports onConnected on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public static final int SIGN_IN_MODE_OPTIONAL = 2;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context contesto;
	private final List<ConnectionCallbacks> callbacks;
	private boolean richiesto, connesso;

	private GoogleApiClient(Context contesto, List<ConnectionCallbacks> callbacks) {
		this.contesto = contesto;
		this.callbacks = callbacks;
	}

	public Context getContext() {
		return contesto;
	}

	public void connect() {
		richiesto = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!richiesto || connesso)
					return;
				connesso = true;
				for (ConnectionCallbacks c : callbacks)
					c.onConnected(null);
			}
		});
	}

	public void connect(int signInMode) {
		connect();
	}

	public void disconnect() {
		richiesto = false;
		connesso = false;
	}

	public boolean isConnected() {
		return connesso;
	}

	public static final class Builder {
		private final Context contesto;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			contesto = context;
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			// the stand-in always connects
			return this;
		}

		/**
		 * Builds even with no Api added, unlike Play services, which rejects that; added Apis and
		 * their options are ignored.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(contesto, callbacks);
		}
	}
}
