// Stand-in for Google Play services' FusedLocationProviderApi: built on the platform LocationManager; fixes
// of every provider go to the gms LocationListener on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> ascoltatori = new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	private static LocationManager getLocationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest last known location of all providers, or null. */
	public Location getLastLocation(GoogleApiClient client) {
		// Picks the newest fix by time across providers, unlike the fused provider, which combines
		// sources.
		LocationManager lm = getLocationManager(client);
		Location migliore = null;
		for (String provider : lm.getAllProviders()) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (migliore == null || l.getTime() > migliore.getTime()))
				migliore = l;
		}
		return migliore;
	}

	public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener piattaforma = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		LocationManager lm = getLocationManager(client);
		for (String provider : lm.getAllProviders()) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
				lm.requestLocationUpdates(provider, request.getInterval(), 0, piattaforma, Looper.getMainLooper());
		}
		ascoltatori.put(listener, piattaforma);
	}

	public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener piattaforma = ascoltatori.remove(listener);
		if (piattaforma != null)
			getLocationManager(client).removeUpdates(piattaforma);
	}
}
