// Stand-in for the Facebook SDK's CallbackManager: routes onActivityResult to the callback registered for
// the request code.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public class CallbackManager {

	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	private final SparseArray<Callback> callbacks = new SparseArray<Callback>();

	private CallbackManager() {
	}

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
