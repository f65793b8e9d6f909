/*
 * Feeds positions from the system GPS and network providers to one LocationListener between the
 * activity's onResume and onPause calls.
 */
package it.weblink.augmentedrealitysdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Posizione dai provider GPS e rete del LocationManager di sistema.
 */
public class LocationProvider implements ArchitectViewHolderInterface.ILocationProvider {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager locationManager;
	private final LocationListener locationListener;

	public LocationProvider(final Context context, final LocationListener locationListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.locationListener = locationListener;
	}

	@Override
	public void onResume() {
		if (locationManager == null) {
			return;
		}
		Location ultima = null;
		for (String provider : PROVIDERS) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					// Asks for updates at most every 1000 ms, with no minimum distance; an
					// exception from one provider is logged and the loop moves on to the next.
					locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
					Location l = locationManager.getLastKnownLocation(provider);
					// Keeps the newest cached fix across both providers, compared by fix time.
					if (l != null && (ultima == null || l.getTime() > ultima.getTime())) {
						ultima = l;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ultima != null) {
			// Pushing the cached fix right away gives the listener a position before the first
			// live update arrives.
			locationListener.onLocationChanged(ultima);
		}
	}

	@Override
	public void onPause() {
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
