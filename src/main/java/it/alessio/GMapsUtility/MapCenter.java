package it.alessio.GMapsUtility;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;
import org.json.JSONObject;

public class MapCenter {

	private static final float ZOOM_MARKER = 15;
	private static final int MARGINE_BOUNDS = 50;

	// Centra la mappa sul punto indicato
	public static void centraMappaSuMarker(double lat, double lon, GoogleMap mappa)
	{
		mappa.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), ZOOM_MARKER));
	}

	// Centra la mappa sui bounds di un percorso di Google Directions ("northeast" / "southwest" con "lat" e "lng")
	public static void centraMappaDaBounds(JSONObject bounds, GoogleMap mappa) throws JSONException
	{
		JSONObject nordEst = bounds.getJSONObject("northeast");
		JSONObject sudOvest = bounds.getJSONObject("southwest");

		LatLngBounds limiti = new LatLngBounds(new LatLng(sudOvest.getDouble("lat"), sudOvest.getDouble("lng")),
				new LatLng(nordEst.getDouble("lat"), nordEst.getDouble("lng")));

		mappa.animateCamera(CameraUpdateFactory.newLatLngBounds(limiti, MARGINE_BOUNDS));
	}
}
