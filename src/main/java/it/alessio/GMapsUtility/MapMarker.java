/*
 * Adds a marker to a GoogleMap at a latitude/longitude, with an optional title and snippet. The
 * three public methods differ only in the icon they pick: a drawable resource, a red default pin
 * or an azure default pin. All three build the marker through the one private helper. Each returns
 * the Marker so the caller can move or remove it later.
 */
package it.alessio.GMapsUtility;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapMarker {

	// Marker con un'icona presa dalle risorse
	public static Marker disegnaMarkerCustom(double lat, double lon, String titolo, String snippet, int drawable, GoogleMap mappa)
	{
		// drawable is a resource id; fromResource turns it into the marker icon.
		return disegnaMarker(lat, lon, titolo, snippet, BitmapDescriptorFactory.fromResource(drawable), mappa);
	}

	// Marker di arrivo di un percorso
	public static Marker disegnaMarkerArrivo(double lat, double lon, String titolo, String snippet, GoogleMap mappa)
	{
		return disegnaMarker(lat, lon, titolo, snippet, BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED), mappa);
	}

	// Marker standard
	public static Marker disegnaMarkerGenerico(double lat, double lon, String titolo, String snippet, GoogleMap mappa)
	{
		return disegnaMarker(lat, lon, titolo, snippet, BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE), mappa);
	}

	private static Marker disegnaMarker(double lat, double lon, String titolo, String snippet, BitmapDescriptor icona, GoogleMap mappa)
	{
		// titolo e snippet possono essere null: senza titolo il marker non apre l'info window
		return mappa.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(titolo).snippet(snippet).icon(icona));
	}
}
