// Stand-in for Google Play services' MarkerOptions: position, title, snippet and icon of a new marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng posizione;
	private String titolo, snippet;
	private BitmapDescriptor icona;

	public MarkerOptions position(LatLng latlng) {
		posizione = latlng;
		return this;
	}

	public MarkerOptions title(String title) {
		titolo = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		icona = icon;
		return this;
	}

	public LatLng getPosition() {
		return posizione;
	}

	public String getTitle() {
		return titolo;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icona;
	}
}
