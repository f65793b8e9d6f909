// Stand-in for Google Play services' PolylineOptions: points, colour and width of a new polyline.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> punti = new ArrayList<LatLng>();
	private int colore = Color.BLACK;
	private float larghezza = 10;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points)
			punti.add(p);
		return this;
	}

	public PolylineOptions color(int color) {
		colore = color;
		return this;
	}

	public PolylineOptions width(float width) {
		larghezza = width;
		return this;
	}

	public List<LatLng> getPoints() {
		return punti;
	}

	public int getColor() {
		return colore;
	}

	public float getWidth() {
		return larghezza;
	}
}
