/*
 * Shows shops on a map around the user, with a filter panel and a button that opens an augmented
 * reality view. On creation it copies the shared shop list into listaFiltrata, builds the filters
 * and connects to the fused location provider, and the first known position centres the map once.
 * Each camera move clears the map and, on a background thread, draws a marker for each filtered
 * shop inside the visible region. That pass also stores each such shop's distance and collects the
 * shops for the AR screen. A marker tap suppresses the next redraw, and getListaFiltrata swaps in
 * a new list and redraws the same way.
 */
package it.weblink.intorno;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import it.alessio.GMapsUtility.MapCenter;
import it.alessio.GMapsUtility.MapMarker;
import it.alessio.Utility.PublicValues;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.augmentedrealitysdk.MainARActivity;
import it.weblink.filtri.Filtri;
import it.weblink.filtri.FiltriInterface;
import it.weblink.negozi.ActivityNegozioDettaglio;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentIntornoTe extends Fragment implements GoogleApiClient.ConnectionCallbacks, LocationListener, GoogleApiClient.OnConnectionFailedListener,
	GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, View.OnClickListener, AdapterView.OnItemClickListener, FiltriInterface {
	
	private SupportMapFragment mappaFragment;	
	private GoogleMap mappa;
		
	/**
	 * These stay 0 until a position arrives, so any distance computed before then is measured from
	 * latitude 0, longitude 0.
	 */
	private double my_latitude = 0, my_longitude = 0;
	/**
	 * True until the first position has been used; after that, new fixes no longer move the camera
	 * or the stored position.
	 */
	private boolean centraMiaPosizione;
	/**
	 * Set false by a marker tap, so the camera move that follows the tap does not clear the map
	 * and remove the marker with its info window.
	 */
	private boolean refreshMap;
	/**
	 * Read by the background thread in filtraNegozi, so it is assigned on the UI thread just
	 * before each pass starts.
	 */
	private VisibleRegion visibleRegion;
	
	/**
	 * Shops inside the visible region, sent to the AR activity; it stays empty until the first
	 * camera change runs filtraNegozi.
	 */
	private JSONArray listaNegoziRA = new JSONArray();

	//Mia Posizione
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Built once in getMyLocation and used by avviaGPS.
	 */
	private LocationRequest mLocationRequest;
	
	//FILTRI
	ArrayList<JSONObject> listaFiltrata;
	private RelativeLayout layoutFiltri;
	private ListView listaFiltri;
	/**
	 * Created lazily in creaFiltri, and given this fragment as its FiltriInterface.
	 */
	private Filtri filtri;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vista = inflater.inflate(R.layout.fragment_intorno_te, container, false);
						
		mappaFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mappa));
		mappa = mappaFragment.getMap();
		mappa.setOnCameraChangeListener(this);
		mappa.setOnInfoWindowClickListener(this);
		mappa.setOnMarkerClickListener(this);
		// The adapter gets this fragment so it can read listaFiltrata when a window opens.
		mappa.setInfoWindowAdapter(new AdapterIntornoTeInfoWindow(getActivity(), this));
		mappa.setMyLocationEnabled(true);
		mappa.getUiSettings().setMyLocationButtonEnabled(false);
		
		layoutFiltri = (RelativeLayout) vista.findViewById(R.id.layoutFiltri);
		listaFiltri = (ListView) vista.findViewById(R.id.listaFiltri);
		listaFiltri.setOnItemClickListener(this);
		vista.findViewById(R.id.btnFiltro).setOnClickListener(this);
		vista.findViewById(R.id.btnAzzera).setOnClickListener(this);
		layoutFiltri.setOnClickListener(this);
		
		// Both flags start true, so the first fix centres the map and the first camera change
		// draws the markers.
		centraMiaPosizione = true;
		refreshMap = true;
		
		vista.findViewById(R.id.btnRealtaAumentata).setOnClickListener(this);
		
		try {
			// The list holds the same JSONObject instances as PublicValues.listaNegozi, so the
			// "distanza" values written later also appear in the shared list.
			listaFiltrata = new ArrayList<JSONObject>();
			
			for (int i = 0; i < PublicValues.listaNegozi.length(); i++) {
				listaFiltrata.add(PublicValues.listaNegozi.getJSONObject(i));
			}
			
			// creaFiltri sets the adapter on listaFiltri, so it must run after the findViewById
			// above.
			creaFiltri();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vista;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Location is requested only after onCreateView has set up mappa, which the location
		// callbacks centre.
		getMyLocation();
	}

	@Override
	public void onResume() {
		super.onResume();

		GoogleAnalyticsUtils.sendView(getActivity(), "Intorno a te");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			// Updates are removed first, because stoppaGPS does nothing once the client is no
			// longer connected.
			stoppaGPS();
			if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
			if (mappaFragment != null) {
				getChildFragmentManager().beginTransaction().remove(mappaFragment).commit();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getMyLocation () {
		mLocationRequest = LocationRequest.create();
		
		//regola la frequenza di emissione
		mLocationRequest.setInterval(1000);
		
		//specifica la massima accuratezza e il consumo di batteria
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		
		//regola la frequenza massima con cui l'applicazione riceve aggiornamenti
		mLocationRequest.setFastestInterval(1);
	    
		// connect is asynchronous; onConnected or onConnectionFailed follows later.
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		mGoogleApiClient.connect();
	}

	/**
	 * On a failed connection the map is not centred and no updates are requested.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {}

	@Override
	public void onConnected(Bundle connectionHint) {
		// A last known fix, if there is one, centres the map at once; otherwise centring waits for
		// onLocationChanged.
		Location ultimaPosizione =  LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (ultimaPosizione != null) {
			
			if (centraMiaPosizione){
				centraMiaPosizione = false;
				
				my_latitude = ultimaPosizione.getLatitude();
				my_longitude = ultimaPosizione.getLongitude();
				
				MapCenter.centraMappaSuMarker(my_latitude, my_longitude, mappa);
			}
		}
		
		avviaGPS();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * my_latitude and my_longitude change only while centraMiaPosizione is true, so every distance
	 * is measured from the first fix.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (centraMiaPosizione){
			centraMiaPosizione = false;
			
			my_latitude = location.getLatitude();
			my_longitude = location.getLongitude();
			MapCenter.centraMappaSuMarker(my_latitude, my_longitude, mappa);	
		}
	}
	
	/** Fa partire la ricezione degli aggiornamenti di posizione */	
	private void avviaGPS() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}
	}

	/** Ferma la ricezione degli aggiornamenti di posizione */
	private void stoppaGPS() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
		try {
			if (refreshMap){
				mappa.clear();

				visibleRegion = mappa.getProjection().getVisibleRegion();
				filtraNegozi();
				
			} else { 
				// The skipped change re-arms the flag, so the next camera move redraws again.
				refreshMap = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void filtraNegozi(){
		// The scan runs off the UI thread, and markers are added back on it through runOnUiThread
		// because GoogleMap must be used from the UI thread.
		new Thread(){
			public void run() {
				try {
					LatLng NEBound = visibleRegion.farRight;
					LatLng SWBound = visibleRegion.nearLeft;
					
					//Punto più a Nord-Est dell'area visibile
					double max_latitudine = NEBound.latitude;
					double max_longitudine = NEBound.longitude;
					//Punto più a Sud-Ovest dell'area visibile
					double min_latitudine = SWBound.latitude;
					double min_longitudine = SWBound.longitude;
					
					// A fresh array for each pass, so the AR screen gets only shops from the
					// latest region.
					listaNegoziRA = new JSONArray();
					
					for (int i = 0; i < listaFiltrata.size(); i++) {
						final double lat = listaFiltrata.get(i).optDouble("latitude");
						final double lon = listaFiltrata.get(i).optDouble("longitude");

						// The bounds are inclusive on every edge: with latitudes 45.5 to 45.7, a
						// shop at exactly 45.7 is shown. A shop without a position (NaN) is left out.
						if (min_latitudine <= lat && lat <= max_latitudine && min_longitudine <= (lon) && (lon) <= max_longitudine) {
							// Writes the distance in metres into the shop's shared JSON object,
							// which the info window then reads.
							listaFiltrata.get(i).put("distanza", calcolaDistanza(lat, lon));
							listaNegoziRA.put(listaFiltrata.get(i));
							
							final String nome = listaFiltrata.get(i).getString("name");
							// The list index travels in the marker snippet, and the info window
							// and onInfoWindowClick parse it back to find the shop.
							final String indice = String.valueOf(i);
							
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MapMarker.disegnaMarkerCustom(lat, lon, nome, indice, R.drawable.map_pin, mappa);
								}
							});
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Straight-line distance in metres from the stored user position. Two points 0.01 degrees of
	 * latitude apart give about 1.1 km.
	 */
	private float calcolaDistanza(double lat, double lon){
		Location locMia = new Location("");
		locMia.setLatitude(my_latitude);
		locMia.setLongitude(my_longitude);
		
		Location locNegozio= new Location("");
		locNegozio.setLatitude(lat);
		locNegozio.setLongitude(lon);
				
		return locMia.distanceTo(locNegozio);
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		refreshMap = false;
		// Returning false keeps the default behaviour: the camera centres on the marker and its
		// info window opens.
		return false;
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		try {
			Intent i = new Intent(getActivity(), ActivityNegozioDettaglio.class);
			int indice = Integer.parseInt(marker.getSnippet());
			
			// The whole shop object goes to the detail screen as a JSON string, including any
			// computed "distanza".
			i.putExtra("dettagli_negozio", listaFiltrata.get(indice).toString());
			startActivity(i);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//METODI per la gestione dei filtri
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRealtaAumentata:
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            	Intent i = new Intent(getActivity(), MainARActivity.class);
				// Sends only the shops found in the visible region by the last filtraNegozi pass,
				// as a JSON string.
				i.putExtra("listaNegozi", listaNegoziRA.toString());
				startActivity(i);
            } else {
        		Toast.makeText(getActivity(), R.string.no_fotocamera, Toast.LENGTH_LONG).show();
            }
			break;
			
		case R.id.btnFiltro:
		// Tapping the panel's own background also toggles it, so a tap on the panel outside the
		// list closes it.
		case R.id.layoutFiltri:
			// Alpha 0 means the panel is hidden. It then fades in over 300 ms and becomes visible
			// when the animation starts. Otherwise it fades out and is set INVISIBLE at the end,
			// so it no longer takes touches.
			if (layoutFiltri.getAlpha() == 0) {
				layoutFiltri.animate().alpha(1).setDuration(300).setListener(new Animator.AnimatorListener() {
					@Override public void onAnimationStart(Animator animator) { layoutFiltri.setVisibility(View.VISIBLE); }
					@Override public void onAnimationRepeat(Animator animator) { }
					@Override public void onAnimationEnd(Animator animator) { layoutFiltri.setAlpha(1); }
					@Override public void onAnimationCancel(Animator animator) { }
				});
				
			} else {
				layoutFiltri.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
					@Override public void onAnimationStart(Animator animator) { }
					@Override public void onAnimationRepeat(Animator animator) { }
					@Override public void onAnimationEnd(Animator animator) { layoutFiltri.setVisibility(View.INVISIBLE); }
					@Override public void onAnimationCancel(Animator animator) { }
				});
			}
			break;
			
		case R.id.btnAzzera:
			filtri.resetFiltri(false);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		filtri.click(position, false);
	}

	private void creaFiltri() {
		// A single Filtri is kept for this fragment instance and reused on later calls.
		if (filtri == null) { 
			filtri = new Filtri(getActivity(), this);
		}
		
		try {
			// The filters are built from the full shared shop list, not from the current
			// listaFiltrata.
			filtri.creaFiltriIntornoTe(PublicValues.listaNegozi);			
			listaFiltri.setAdapter(filtri.getAdapter());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Implementata l'interfaccia "FiltriInterface", questo metodo restituisce la lista filtrata
	@SuppressWarnings("unchecked")
	@Override
	public void getListaFiltrata(Object lista) {
		// The cast assumes the caller passes an ArrayList<JSONObject>; anything else throws
		// ClassCastException here.
		listaFiltrata = (ArrayList<JSONObject>) lista;
		
		//pulisco la mappa
		mappa.clear();

		//riempio la mappa con la nuova lista di negozi
		visibleRegion = mappa.getProjection().getVisibleRegion();
		// Redraws for the current region without waiting for a camera move, and leaves refreshMap
		// unchanged.
		filtraNegozi();
	}
}
