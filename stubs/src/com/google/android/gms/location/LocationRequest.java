// Stand-in for Google Play services' LocationRequest: the interval and priority of the updates asked for.
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long intervallo = 3600000, intervalloMinimo = 600000;
	private int priorita = 102;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		intervallo = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		intervalloMinimo = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		priorita = priority;
		return this;
	}

	public long getInterval() {
		return intervallo;
	}
}
