/*
 * Contract for subclasses of AbstractArchitectCamActivity. The base class reads the layout, title,
 * listeners and provider in onCreate, and the world path and culling distance in onPostCreate.
 */
package it.weblink.augmentedrealitysdk;

import android.location.LocationListener;

import com.wikitude.architect.ArchitectView;

/**
 * What an activity holding an ArchitectView has to supply to AbstractArchitectCamActivity.
 */
public interface ArchitectViewHolderInterface {

	public String getActivityTitle();

	public String getARchitectWorldPath();

	public ArchitectView.ArchitectUrlListener getUrlListener();

	public int getContentViewId();

	public String getWikitudeSDKLicenseKey();

	public int getArchitectViewId();

	/**
	 * Receives the listener that forwards fixes to the ArchitectView; the returned provider is
	 * resumed and paused with the activity.
	 */
	public ILocationProvider getLocationProvider(final LocationListener locationListener);

	public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

	public float getInitialCullingDistanceMeters();

	public interface ILocationProvider {

		public void onResume();

		public void onPause();
	}
}
