// Stand-in for Google Play services' GcmListenerService: the push host calls onMessageReceived; a started
// intent with action com.google.android.c2dm.intent.RECEIVE is handed to it too ("from" extra, extras as data).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
			onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
