// Stand-in for Google Play services' GoogleMap: keeps markers, polylines, camera and listeners on a plain
// FrameLayout (no tiles). Markers and the info window of the marker clicked are child views placed by the
// Projection (marker view tag: its Marker; info window tag: "info_window"); polylines are drawn on it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final FrameLayout vista;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerListener;
	private OnInfoWindowClickListener infoWindowListener;
	private InfoWindowAdapter infoWindowAdapter;
	private boolean myLocationEnabled;
	private View infoWindow;
	private Marker markerInfoWindow;
	private boolean caricata;

	GoogleMap(Context ctx) {
		vista = new FrameLayout(ctx) {
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				posiziona();
				// as the real map: once laid out, the camera listener hears the first camera
				if (!caricata && cameraListener != null) {
					caricata = true;
					post(new Runnable() {
						@Override
						public void run() {
							cameraListener.onCameraChange(camera);
						}
					});
				}
			}

			@Override
			protected void dispatchDraw(Canvas canvas) {
				disegnaPolylines(canvas);
				super.dispatchDraw(canvas);
			}
		};
	}

	/** The map's view, taken out of any former parent. */
	View staccaVista() {
		if (vista.getParent() != null)
			((ViewGroup) vista.getParent()).removeView(vista);
		return vista;
	}

	/**
	 * Before layout the map's size falls back to the screen's, so a bounds update still gives a
	 * camera. The real map throws IllegalStateException for a newLatLngBounds update made before
	 * the map has been laid out.
	 */
	private int larghezza() {
		return vista.getWidth() > 0 ? vista.getWidth() : vista.getResources().getDisplayMetrics().widthPixels;
	}

	private int altezza() {
		return vista.getHeight() > 0 ? vista.getHeight() : vista.getResources().getDisplayMetrics().heightPixels;
	}

	public Projection getProjection() {
		return new Projection(camera, larghezza(), altezza(), vista.getResources().getDisplayMetrics().density);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applica(camera, larghezza(), altezza(), vista.getResources().getDisplayMetrics().density);
		posiziona();
		if (cameraListener != null)
			cameraListener.onCameraChange(camera);
	}

	/**
	 * Jumps at once and tells the camera listener once, where the real map animates the move.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		BitmapDescriptor icona = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
		ImageView immagine = new ImageView(vista.getContext());
		immagine.setImageDrawable(icona.getDrawable(vista.getContext()));
		immagine.setTag(marker);
		immagine.setContentDescription(options.getTitle());
		immagine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMarker(marker);
			}
		});
		markers.add(marker);
		vista.addView(immagine, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		posiziona();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		vista.invalidate();
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		vista.removeAllViews();
		infoWindow = null;
		markerInfoWindow = null;
		vista.invalidate();
	}

	/** Stand-in only: the markers on the map, for tests. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Stand-in only: the polylines on the map, for tests. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * Only stores the flag, so no my-location layer or button appears and no location permission
	 * is checked, unlike the real map.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** As the real map: unless the listener consumes the click, the info window opens and the camera centres on the marker. */
	private void clickMarker(Marker marker) {
		if (markerListener != null && markerListener.onMarkerClick(marker))
			return;
		mostraInfoWindow(marker);
		animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
	}

	private void mostraInfoWindow(final Marker marker) {
		if (infoWindow != null)
			vista.removeView(infoWindow);
		infoWindow = null;
		markerInfoWindow = null;
		// as the real map: a marker with neither title nor snippet opens no info window
		if (marker.getTitle() == null && marker.getSnippet() == null)
			return;
		// The adapter's view is added as a live, clickable child, and getInfoContents fills the
		// whole window. The real map draws the view as a still image and wraps getInfoContents in
		// its default frame.
		View finestra = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
		if (finestra == null && infoWindowAdapter != null)
			finestra = infoWindowAdapter.getInfoContents(marker);
		if (finestra == null) {
			TextView testo = new TextView(vista.getContext());
			testo.setText(marker.getTitle() != null ? marker.getTitle() : "");
			if (marker.getSnippet() != null)
				testo.append("\n" + marker.getSnippet());
			testo.setBackgroundColor(Color.WHITE);
			finestra = testo;
		}
		finestra.setTag("info_window");
		finestra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowListener != null)
					infoWindowListener.onInfoWindowClick(marker);
			}
		});
		vista.addView(finestra, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		infoWindow = finestra;
		markerInfoWindow = marker;
		posiziona();
	}

	/** Anchors each marker view at its bottom centre and the info window above its marker. */
	private void posiziona() {
		Projection proiezione = getProjection();
		for (int i = 0; i < vista.getChildCount(); i++) {
			View figlio = vista.getChildAt(i);
			Marker marker = figlio == infoWindow ? markerInfoWindow : (Marker) figlio.getTag();
			Point punto = proiezione.toScreenLocation(marker.getPosition());
			int sopra = 0;
			if (figlio == infoWindow) {
				View icona = vista.findViewWithTag(marker);
				sopra = icona != null ? icona.getHeight() : 0;
			}
			figlio.setTranslationX(punto.x - figlio.getWidth() / 2f);
			figlio.setTranslationY(punto.y - figlio.getHeight() - sopra);
		}
		vista.invalidate();
	}

	private void disegnaPolylines(Canvas canvas) {
		Projection proiezione = getProjection();
		Paint pennello = new Paint(Paint.ANTI_ALIAS_FLAG);
		pennello.setStyle(Paint.Style.STROKE);
		for (Polyline polyline : polylines) {
			pennello.setColor(polyline.getColor());
			pennello.setStrokeWidth(polyline.getWidth());
			Path percorso = new Path();
			List<LatLng> punti = polyline.getPoints();
			for (int i = 0; i < punti.size(); i++) {
				Point punto = proiezione.toScreenLocation(punti.get(i));
				if (i == 0)
					percorso.moveTo(punto.x, punto.y);
				else
					percorso.lineTo(punto.x, punto.y);
			}
			canvas.drawPath(percorso, pennello);
		}
	}
}
