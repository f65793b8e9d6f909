/*
 * Sends screen views and events to Google Analytics. Each call asks GoogleAnalytics for a new
 * tracker with the fixed tracking ID, so no tracker is kept between calls.
 */
package it.weblink.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsUtils {

	public static void sendView(Context context, String name) {
		Tracker trackerGlobal = GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X");
		if (trackerGlobal != null) {
			// The screen name is set only on this tracker, which is dropped after the send.
			trackerGlobal.setScreenName(name);
			trackerGlobal.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	public static void sendEvent(Context context, String category, String action, String name) {
		Tracker trackerGlobal = GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X");
		if (trackerGlobal != null) {
			// The name argument becomes the event label.
			trackerGlobal.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(name)
			.build());
		}
	}

}
