package it.alessio.GMapsUtility;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class MapDrawer {

	private static final float SPESSORE = 8;
	private static final int COLORE = Color.BLUE;

	// Disegna sulla mappa il percorso codificato (overview_polyline di Google Directions)
	public static Polyline disegnaMappaDaPolyline(String polylineCodificata, GoogleMap mappa)
	{
		return mappa.addPolyline(new PolylineOptions().addAll(decodificaPolyline(polylineCodificata)).width(SPESSORE).color(COLORE));
	}

	// Encoded Polyline Algorithm Format: ogni coordinata e' la differenza dalla precedente, in 1e-5 gradi,
	// scritta a gruppi di 5 bit (carattere - 63, bit 0x20 = continua)
	public static List<LatLng> decodificaPolyline(String codificata)
	{
		List<LatLng> punti = new ArrayList<LatLng>();
		int indice = 0, lat = 0, lng = 0;

		while (indice < codificata.length())
		{
			int[] valori = new int[2];
			for (int i = 0; i < 2; i++)
			{
				int b, shift = 0, risultato = 0;
				do
				{
					b = codificata.charAt(indice++) - 63;
					risultato |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				valori[i] = (risultato & 1) != 0 ? ~(risultato >> 1) : (risultato >> 1);
			}
			lat += valori[0];
			lng += valori[1];
			punti.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return punti;
	}
}
