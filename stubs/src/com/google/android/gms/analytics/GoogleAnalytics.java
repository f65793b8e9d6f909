// Stand-in for Google Play services' GoogleAnalytics: one instance per application context, makes Trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics istanza;
	private final Context contesto;

	private GoogleAnalytics(Context contesto) {
		this.contesto = contesto;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		Context applicazione = context.getApplicationContext();
		if (istanza == null || istanza.contesto != applicazione)
			istanza = new GoogleAnalytics(applicazione);
		return istanza;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
