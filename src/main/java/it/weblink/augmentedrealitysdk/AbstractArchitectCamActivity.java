/*
 * Ties an ArchitectView to the activity lifecycle, with every setting supplied by the subclass
 * through ArchitectViewHolderInterface. The order matters: the view's onCreate runs in onCreate,
 * and the world is loaded only in onPostCreate. Pause, resume, destroy and low-memory calls are
 * forwarded to the view. The location provider and the sensor accuracy listener run only between
 * onResume and onPause. The location listener built here pushes each fix to the view.
 */
package it.weblink.augmentedrealitysdk;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.wikitude.architect.ArchitectView;

/**
 * Base delle activity con la realtà aumentata: mostra l'ArchitectView, le passa il ciclo di vita
 * dell'activity, carica il mondo e le consegna ogni posizione ricevuta.
 */
public abstract class AbstractArchitectCamActivity extends Activity implements ArchitectViewHolderInterface {

	protected ArchitectView architectView;
	protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
	protected ILocationProvider locationProvider;
	/**
	 * Last fix forwarded to the view; null until the provider delivers one.
	 */
	protected Location lastKnownLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		setTitle(getActivityTitle());

		architectView = (ArchitectView) findViewById(getArchitectViewId());
		// Called right after the view is found, so it precedes the view's onPostCreate and load in
		// onPostCreate.
		architectView.onCreate();

		ArchitectView.ArchitectUrlListener urlListener = getUrlListener();
		if (urlListener != null) {
			architectView.registerUrlListener(urlListener);
		}
		sensorAccuracyListener = getSensorAccuracyListener();

		locationProvider = getLocationProvider(new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null && architectView != null) {
					lastKnownLocation = location;
					if (location.hasAltitude()) {
						// The altitude overload is used only when the fix carries altitude;
						// accuracy is passed in both cases.
						architectView.setLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy());
					} else {
						architectView.setLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
					}
				}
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
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (architectView != null) {
			architectView.onPostCreate();
			// The world loads only after the view's onPostCreate, then the subclass's culling
			// distance is applied.
			architectView.load(getARchitectWorldPath());
			architectView.setCullingDistance(getInitialCullingDistanceMeters());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (architectView != null) {
			architectView.onResume();
			if (sensorAccuracyListener != null) {
				// Registered on resume and unregistered on pause, so accuracy callbacks arrive
				// only while the activity is in front.
				architectView.registerSensorAccuracyChangeListener(sensorAccuracyListener);
			}
		}
		if (locationProvider != null) {
			locationProvider.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (architectView != null) {
			architectView.onPause();
			if (sensorAccuracyListener != null) {
				architectView.unregisterSensorAccuracyChangeListener(sensorAccuracyListener);
			}
		}
		if (locationProvider != null) {
			locationProvider.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (architectView != null) {
			architectView.onDestroy();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (architectView != null) {
			architectView.onLowMemory();
		}
	}
}
