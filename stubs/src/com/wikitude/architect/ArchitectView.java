// Stand-in for Wikitude's ArchitectView (the augmented reality renderer): a FrameLayout holding a
// WebView that shows the ARchitect world (an HTML page from the assets). It keeps the loaded world,
// the registered listeners, the last location, the culling distance and every JavaScript call.
// "architectsdk://" URLs opened by the world go to the registered ArchitectUrlListeners; the
// magnetic sensor's accuracy goes to the SensorAccuracyChangeListeners. No licence key is made or checked.
package com.wikitude.architect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ArchitectView extends FrameLayout implements SensorEventListener {

	public interface ArchitectUrlListener {
		boolean urlWasInvoked(String uriString);
	}

	public interface SensorAccuracyChangeListener {
		void onCompassAccuracyChanged(int accuracy);
	}

	private final WebView webView;
	private final List<ArchitectUrlListener> urlListeners = new ArrayList<ArchitectUrlListener>();
	private final List<SensorAccuracyChangeListener> sensorListeners = new ArrayList<SensorAccuracyChangeListener>();
	private final List<String> javascriptCalls = new ArrayList<String>();
	private String world;
	private double latitudine, longitudine, altitudine, precisione;
	private boolean posizioneImpostata;
	private float cullingDistance = 50 * 1000;

	public ArchitectView(Context context) {
		this(context, null);
	}

	public ArchitectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("architectsdk://")) {
					invokeUrl(url);
					return true;
				}
				return false;
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void onCreate() {
	}

	public void onPostCreate() {
	}

	public void onResume() {
		webView.onResume();
		SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor bussola = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (bussola != null) {
			sm.registerListener(this, bussola, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void onPause() {
		webView.onPause();
		SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) {
			sm.unregisterListener(this);
		}
	}

	public void onDestroy() {
		webView.destroy();
	}

	public void onLowMemory() {
		webView.freeMemory();
	}

	/** Loads the world: a path in the assets or a full URL. */
	public void load(String worldPath) {
		world = worldPath;
		webView.loadUrl(worldPath.contains("://") ? worldPath : "file:///android_asset/" + worldPath);
	}

	public String getWorld() {
		return world;
	}

	public void callJavascript(String js) {
		javascriptCalls.add(js);
		webView.loadUrl("javascript:" + js);
	}

	public List<String> getJavascriptCalls() {
		return javascriptCalls;
	}

	public void registerUrlListener(ArchitectUrlListener listener) {
		urlListeners.add(listener);
	}

	public List<ArchitectUrlListener> getUrlListeners() {
		return urlListeners;
	}

	/** What the world does when it opens an "architectsdk://" URL: true if a listener handled it. */
	public boolean invokeUrl(String url) {
		boolean gestito = false;
		for (ArchitectUrlListener l : new ArrayList<ArchitectUrlListener>(urlListeners)) {
			gestito |= l.urlWasInvoked(url);
		}
		return gestito;
	}

	public void registerSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
		sensorListeners.add(listener);
	}

	public void unregisterSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
		sensorListeners.remove(listener);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		for (SensorAccuracyChangeListener l : new ArrayList<SensorAccuracyChangeListener>(sensorListeners)) {
			l.onCompassAccuracyChanged(accuracy);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	public void setLocation(double lat, double lon, float accuracy) {
		setLocation(lat, lon, Double.NaN, accuracy);
	}

	public void setLocation(double lat, double lon, double alt, float accuracy) {
		latitudine = lat;
		longitudine = lon;
		altitudine = alt;
		precisione = accuracy;
		posizioneImpostata = true;
	}

	public boolean hasLocation() {
		return posizioneImpostata;
	}

	public double getLatitude() {
		return latitudine;
	}

	public double getLongitude() {
		return longitudine;
	}

	public double getAltitude() {
		return altitudine;
	}

	public double getAccuracy() {
		return precisione;
	}

	public void setCullingDistance(float meters) {
		cullingDistance = meters;
	}

	public float getCullingDistance() {
		return cullingDistance;
	}
}
