/*
 * Shows a list of coupons downloaded from a web service, lets the user narrow it through a filter
 * panel or a text search, and opens a coupon's detail screen on tap. onResume starts a background
 * download when seAggiornare is set. The result is copied into listaCouponFiltrata and the filter
 * options are built; then a one-shot fused location request writes a store distance into each
 * coupon and rebuilds the list. settaAdapter, always posted to the UI thread, redraws the list
 * from listaCouponFiltrata and opens a coupon requested by a push notification. Local broadcasts
 * either mark the list for reload or filter it by text, and Filtri reports its own result through
 * getListaFiltrata.
 */
package it.weblink.promozioni;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.PublicProcedures;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.GCMIntentService;
import it.weblink.ascomsaronnoadr.GestionePush;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.filtri.Filtri;
import it.weblink.filtri.FiltriInterface;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fragment is its own listener for list clicks, button clicks, filter results, Google API
 * connection events and location updates, so all these callbacks share the fields below.
 */
public class FragmentCouponLista extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, FiltriInterface, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Full list as downloaded; aggiungiDistanzaCoupon writes distances into its objects, and every
	 * filtered list is built from it.
	 */
	private JSONArray listaCoupon;
	/**
	 * What the list shows. Click positions index into this array, so it must stay the array the
	 * current adapter was built from.
	 */
	private JSONArray listaCouponFiltrata;
	
	/**
	 * Set on creation and by the "refresh-coupons" broadcast, cleared by settaAdapter, so coming
	 * back from the detail screen does not download again.
	 */
	private boolean seAggiornare;
	private AdapterCouponLista adapter;

	private ListView lista, listaFiltri;
	private ProgressBar progressBar;
	private TextView lblRisultati, btnAzzera;
	private LinearLayout btnFiltro;
	private RelativeLayout layoutFiltri;
	
	/**
	 * Created lazily by creaFiltri, so it is null until a download has succeeded.
	 */
	private Filtri filtri;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lista_coupon, container, false);
        
        lista				= (ListView) view.findViewById(R.id.lista);
        progressBar			= (ProgressBar) view.findViewById(R.id.progressBar);
        lblRisultati		= (TextView) view.findViewById(R.id.lblRisultati);
        btnFiltro			= (LinearLayout) view.findViewById(R.id.btnFiltro);
        layoutFiltri		= (RelativeLayout) view.findViewById(R.id.layoutFiltri);
        listaFiltri			= (ListView) view.findViewById(R.id.listaFiltri);
        btnAzzera			= (TextView) view.findViewById(R.id.btnAzzera);
        
        lista.setOnItemClickListener(this);
        listaFiltri.setOnItemClickListener(this);
        btnFiltro.setOnClickListener(this);
        layoutFiltri.setOnClickListener(this);
        btnAzzera.setOnClickListener(this);
        
        seAggiornare	= true;
        
        // Both receivers stay registered until onDestroy, so broadcasts also reach the fragment
        // while it is in the background.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshCoupon, new IntentFilter("refresh-coupons"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTextSearch, new IntentFilter("filter-text-coupons"));
        
        return view;
    }

    @Override
	public void onResume() {
		super.onResume();
		if (seAggiornare) {
			aggiornaListaCoupon();
		}
		GoogleAnalyticsUtils.sendView(getActivity(), "Coupon: Lista");
	}

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshCoupon);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTextSearch);
        stoppaGPS();
        super.onDestroy();
    }

    /**
     * Hides the list behind the progress bar and downloads on a worker thread. With no network the
     * download is skipped, but settaAdapter still runs and shows the list as it was.
     */
    private void aggiornaListaCoupon() {
        lista.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					if (PublicProcedures.isNetworkAvailable(getActivity())) {
                        // unregistered users are identified by their push token
                        listaCoupon = JSON.getJSONarray("http://api.example/service.svc/GetCouponsFromDevice?idapp=1" +
                                "&username=" + (QueryDB.seNonRegistrato(getActivity()) ? GCMIntentService.getTokenID(getActivity()) :
								Uri.encode(QueryDB.nickDaDB(getActivity()))) + "&language=" + PublicProcedures.getLanguage());
                        // Filters are built before location starts, so the first location fix
                        // finds coupons to measure.
                        impostaCoupon();
						getMyLocation();
					}

					// The fragment may have been detached while the download ran.
					if (getActivity() != null)
						getActivity().runOnUiThread(settaAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}
	
	/**
	 * Builds a new adapter on each run. With 12 coupons the label reads the trovati_coupon_1 text,
	 * then 12, then the trovati_coupon_2 text.
	 */
	Runnable settaAdapter = new Runnable() {
        public void run() {
            seAggiornare = false;
            
            // Null when no download has succeeded yet; the list then keeps any adapter it already
            // had.
            if (listaCouponFiltrata != null) {
	            lblRisultati.setText(getString(R.string.trovati_coupon_1) + " " + listaCouponFiltrata.length() + " " + getString(R.string.trovati_coupon_2));
	            
	            adapter = new AdapterCouponLista(getActivity(), listaCouponFiltrata);
	            lista.setAdapter(adapter);
            }
            
            progressBar.setVisibility(View.INVISIBLE);
            lista.setVisibility(View.VISIBLE);
            
            int IDCouponDaAprire = GestionePush.getFlag(getActivity(), "coupon");
            if (IDCouponDaAprire > 0) {
                apriCouponDaPush();
                // Sent after apriCouponDaPush has reset the push flag.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("refresh_icone_menu"));
            }
        }
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves both lists: coupon clicks open a detail screen, while clicks on the
		// filter list are passed to Filtri.
		if (parent.getId() == R.id.lista) {
			apriCoupon(position);
		} else {
			filtri.click(position, true);
        }
	}
	
	/**
	 * Searches the filtered list for the coupon ID stored by the push; with a flag of 57 and ID 57
	 * at index 3, index 3 is opened. The flag is reset even when no match is found, so a missing
	 * coupon is not searched for again.
	 */
	private void apriCouponDaPush() {
        try {
            int position = -1;
            int IDCouponDaAprire = GestionePush.getFlag(getActivity(), "coupon");

            for (int i = 0; i < listaCouponFiltrata.length(); i++) {
                int ID = listaCouponFiltrata.getJSONObject(i).getInt("ID");
                if (ID == IDCouponDaAprire) {
                    position = i;
                    break;
                }
            }

            if (position >= 0) {
                apriCoupon(position);
            }

            GestionePush.setFlag(getActivity(), "coupon", 0);
        } catch (Exception e) { e.printStackTrace(); }
	}
	
	private void apriCoupon(int position) {
		try {
			Intent i = new Intent(getActivity(), ActivityCouponDettaglio.class);
			// The detail screen receives the coupon as a JSON string in the "dettaglio" extra.
			i.putExtra("dettaglio", listaCouponFiltrata.getJSONObject(position).toString());
			startActivity(i);
		} catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnFiltro:
		case R.id.layoutFiltri:
			// toggles the filter panel with a fade
			if (layoutFiltri.getAlpha() == 0) {
				layoutFiltri.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
						layoutFiltri.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {}
					
					@Override
					public void onAnimationEnd(Animator arg0) {
			            layoutFiltri.setAlpha(1);
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {}
				});
			} else {
				layoutFiltri.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {}
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						layoutFiltri.setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {}
				});
			}
			break;
		case R.id.btnAzzera:
			// Null before the first successful download.
			if (filtri != null)
				filtri.resetFiltri(true);
			break;
		}
	}

	/**
	 * Resets the shown list to a copy of the full list, which drops any active filter or text
	 * search, then rebuilds the filter options. Runs after the download and again after the
	 * location fix.
	 */
	private void impostaCoupon() throws JSONException {
		if (listaCoupon != null) {
			listaCouponFiltrata = new JSONArray();
			for (int i = 0; i < listaCoupon.length(); i++) {
				listaCouponFiltrata.put(listaCoupon.getJSONObject(i));
			}
			creaFiltri();
		}
	}
	
	/**
	 * Can run on the worker thread, so only setting the adapter is posted to the UI thread.
	 */
	private void creaFiltri() {
		if (filtri == null)
			filtri = new Filtri(getActivity(), this);
		try {
			filtri.creaFiltriCoupon(listaCouponFiltrata);
	        getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listaFiltri.setAdapter(filtri.getAdapter());
				}
			});
		} catch (JSONException e) { e.printStackTrace(); }
	}
	
	@Override
	public void getListaFiltrata(Object listaFiltrata) {
		// Filtri must hand back a JSONArray, or this cast throws.
		listaCouponFiltrata = (JSONArray) listaFiltrata;
		getActivity().runOnUiThread(settaAdapter);
	}
	
	private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Asks for high-accuracy fixes every 500 ms. The client is built once and reused on later
     * reloads; connect leads to onConnected, which starts the updates.
     */
    private void getMyLocation() {
		mLocationRequest = LocationRequest.create()
				.setInterval(500)
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setFastestInterval(500);
		if (mGoogleApiClient == null)
			mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {}

	@Override
	public void onConnected(Bundle connectionHint) {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onLocationChanged(Location location) {
		try {
            // a single fix is enough to compute the distances
            stoppaGPS();
			if (listaCoupon != null)
				aggiungiDistanzaCoupon(location);
			impostaCoupon();
			getActivity().runOnUiThread(settaAdapter);
		} catch (JSONException e) { e.printStackTrace(); }
	}

    /**
     * Safe to call before any location request was made, since the client is then null; updates
     * are removed only while connected, and the client is always disconnected.
     */
    private void stoppaGPS() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

	@Override
	public void onConnectionSuspended(int cause) {}
	
	/**
	 * Location.distanceTo gives meters, stored as "negozioDistanza" in each coupon object. A
	 * coupon without coordinates throws and stops the loop, leaving later coupons without a
	 * distance.
	 */
	private void aggiungiDistanzaCoupon(Location location) throws JSONException {
		for (int i = 0; i < listaCoupon.length(); i++) {
			double lat = listaCoupon.getJSONObject(i).getDouble("negozioLat");
			double lon = listaCoupon.getJSONObject(i).getDouble("negozioLon");
			
			Location loc = new Location("");
			loc.setLatitude(lat);
			loc.setLongitude(lon);
			
			float distance = location.distanceTo(loc);

			listaCoupon.getJSONObject(i).put("negozioDistanza", distance);
		}
	}
	
	private BroadcastReceiver mRefreshCoupon = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only marks the list; the download happens at the next onResume.
			seAggiornare = true;
		}
	};
	
	/**
	 * Matches the trimmed, lowercased text against store name, title and description of every
	 * coupon: "Pizza " becomes "pizza" and matches the title "Pizza margherita". A coupon missing
	 * one of these fields is skipped.
	 */
	private BroadcastReceiver mTextSearch = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String testo = intent.getStringExtra("testo");
			if (listaCoupon == null)
				return;
			
			testo = testo.trim().toLowerCase();
			
			if (!testo.equals("")) {
				listaCouponFiltrata = new JSONArray();
				
				for (int i = 0; i < listaCoupon.length(); i++) {
					try {
						String nome			= listaCoupon.getJSONObject(i).getString("negozioNome").toLowerCase();
						String titolo		= listaCoupon.getJSONObject(i).getString("titolo").toLowerCase();
						String descrizione	= listaCoupon.getJSONObject(i).getString("descrizione").toLowerCase();
	
						if (nome.contains(testo) || titolo.contains(testo) || descrizione.contains(testo)) {
							listaCouponFiltrata.put(listaCoupon.getJSONObject(i));
						}
					} catch (Exception e) { e.printStackTrace(); }
				}
			} else {
				// Empty text shows the full list again, as the same array rather than a copy.
				listaCouponFiltrata = listaCoupon;
			}

			if (getActivity() != null)
				getActivity().runOnUiThread(settaAdapter);
			
			// The filter options are rebuilt from the text-filtered list, so they only offer what
			// the search left.
			creaFiltri();
		}
	};

}
