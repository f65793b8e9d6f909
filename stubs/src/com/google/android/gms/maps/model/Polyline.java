// Stand-in for Google Play services' Polyline: a line drawn on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

	private final PolylineOptions opzioni;

	public Polyline(PolylineOptions opzioni) {
		this.opzioni = opzioni;
	}

	public List<LatLng> getPoints() {
		return opzioni.getPoints();
	}

	public int getColor() {
		return opzioni.getColor();
	}

	public float getWidth() {
		return opzioni.getWidth();
	}
}
