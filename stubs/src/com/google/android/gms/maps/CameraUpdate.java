// Stand-in for Google Play services' CameraUpdate: a camera move (new centre and zoom, or bounds to fit).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng centro;
	private final float zoom;
	private final LatLngBounds limiti;
	private final int margine;

	CameraUpdate(LatLng centro, float zoom, LatLngBounds limiti, int margine) {
		this.centro = centro;
		this.zoom = zoom;
		this.limiti = limiti;
		this.margine = margine;
	}

	/** The camera after the move; bounds get the highest zoom (at most 21) that fits them in the map less the padding. */
	CameraPosition applica(CameraPosition attuale, int larghezza, int altezza, float densita) {
		if (limiti == null)
			return CameraPosition.fromLatLngZoom(centro, Float.isNaN(zoom) ? attuale.zoom : zoom);
		double x1 = Projection.x(limiti.southwest.longitude), x2 = Projection.x(limiti.northeast.longitude);
		double y1 = Projection.y(limiti.northeast.latitude), y2 = Projection.y(limiti.southwest.latitude);
		double scala = Math.min((larghezza - 2 * margine) / (x2 - x1), (altezza - 2 * margine) / (y2 - y1)) / (256 * densita);
		float z = (float) Math.max(2, Math.min(21, Math.log(scala) / Math.log(2)));
		return CameraPosition.fromLatLngZoom(Projection.latLng((x1 + x2) / 2, (y1 + y2) / 2), z);
	}
}
