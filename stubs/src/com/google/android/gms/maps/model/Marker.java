// Stand-in for Google Play services' Marker: a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions opzioni;

	public Marker(MarkerOptions opzioni) {
		this.opzioni = opzioni;
	}

	public LatLng getPosition() {
		return opzioni.getPosition();
	}

	public String getTitle() {
		return opzioni.getTitle();
	}

	public String getSnippet() {
		return opzioni.getSnippet();
	}
}
