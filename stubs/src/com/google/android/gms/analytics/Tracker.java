// Stand-in for Google Play services' Tracker: send() logs the hit (tag "GAv4") and adds it to Tracker.hits,
// which tests read. Keys as the measurement protocol: &tid, &t, &cd, &ec, &ea, &el.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	/** Every hit sent, in order. */
	public static final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final Map<String, String> campi = new LinkedHashMap<String, String>();

	Tracker(String trackingId) {
		campi.put("&tid", trackingId);
	}

	public void setScreenName(String screenName) {
		campi.put("&cd", screenName);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(campi);
		hit.putAll(params);
		hits.add(hit);
		Log.i("GAv4", "Hit: " + hit);
	}
}
