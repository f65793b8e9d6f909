// Stand-in for Google Play services' Projection: Web Mercator (256 dp tiles) from the camera and the map's size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

	private final double scala, centroX, centroY;
	private final int larghezza, altezza;

	Projection(CameraPosition camera, int larghezza, int altezza, float densita) {
		scala = 256 * densita * Math.pow(2, camera.zoom);
		centroX = x(camera.target.longitude) * scala;
		centroY = y(camera.target.latitude) * scala;
		this.larghezza = larghezza;
		this.altezza = altezza;
	}

	/** Longitude -> 0..1 across the world. */
	static double x(double longitudine) {
		return (longitudine + 180) / 360;
	}

	/** Latitude -> 0..1 from north to south. */
	static double y(double latitudine) {
		double s = Math.sin(Math.toRadians(latitudine));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	/**
	 * A longitude outside the world's width is left outside -180..180 here, where the real LatLng
	 * wraps it into that range.
	 */
	static LatLng latLng(double x, double y) {
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	public Point toScreenLocation(LatLng posizione) {
		return new Point((int) Math.round(x(posizione.longitude) * scala - centroX + larghezza / 2.0),
				(int) Math.round(y(posizione.latitude) * scala - centroY + altezza / 2.0));
	}

	public LatLng fromScreenLocation(Point punto) {
		return latLng((punto.x - larghezza / 2.0 + centroX) / scala, (punto.y - altezza / 2.0 + centroY) / scala);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng nearLeft = fromScreenLocation(new Point(0, altezza));
		LatLng farRight = fromScreenLocation(new Point(larghezza, 0));
		return new VisibleRegion(nearLeft, fromScreenLocation(new Point(larghezza, altezza)),
				fromScreenLocation(new Point(0, 0)), farRight, new LatLngBounds(nearLeft, farRight));
	}
}
