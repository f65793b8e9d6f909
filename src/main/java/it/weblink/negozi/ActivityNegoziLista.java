/*
 * Lists shops from the shared PublicValues.listaNegoziFiltrata, sorts them by distance once a
 * device location arrives, and lets the user filter them or open one in detail. With the
 * usaPreferiti extra, that shared array is first rebuilt to hold only favourites, and each
 * "refresh-preferiti" local broadcast repeats the rebuild. A rebuild runs in a fixed order:
 * creaAdapter copies the shared array into listaNegozi, creaFiltri builds filters from the shared
 * array, and settaAdapter displays listaNegozi. The fused location client delivers one fix, after
 * which updates are removed and the list is rebuilt with distances. Filter output arrives through
 * getListaFiltrata and replaces listaNegozi.
 */
package it.weblink.negozi;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import it.alessio.Utility.PublicValues;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.filtri.Filtri;
import it.weblink.filtri.FiltriInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNegoziLista extends AppCompatActivity implements AdapterView.OnItemClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        View.OnClickListener, FiltriInterface {

    private ListView listView;
    private AdapterNegoziLista adapter;
    /**
     * The displayed list. openNegozio indexes it with the tapped row position, so it must match
     * what the adapter shows.
     */
    private ArrayList<JSONObject> listaNegozi;
    private boolean usaPreferiti;
    /**
     * Null until the first location fix, and then kept so later rebuilds stay sorted.
     */
    private Location myPosition;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Overlay for the filter list; its alpha, 0 or 1, decides whether a tap shows or hides it.
     */
    private RelativeLayout layoutFiltri;
    private ListView listaFiltri;
    private Filtri filtri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_negozi_lista);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getIntent().getStringExtra("titolo"));
        usaPreferiti = getIntent().getBooleanExtra("usaPreferiti", false);

        listView = (ListView) findViewById(R.id.lista);
        listView.setOnItemClickListener(this);

        layoutFiltri = (RelativeLayout) findViewById(R.id.layoutFiltri);
        listaFiltri = (ListView) findViewById(R.id.listaFiltri);
        listaFiltri.setOnItemClickListener(this);
        findViewById(R.id.btnFiltro).setOnClickListener(this);
        layoutFiltri.setOnClickListener(this);
        findViewById(R.id.btnAzzera).setOnClickListener(this);

        if (usaPreferiti) {
            // This must run before creaAdapter, which reads the shared array this call replaces.
            filtraNegoziPreferiti();
            LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshPreferiti, new IntentFilter("refresh-preferiti"));
        }

        // myPosition is still null here, so the first list keeps the shared array's order.
        creaAdapter(myPosition);
        creaFiltri();
        settaAdapter();
        // Location is requested last, so an unsorted list is already on screen when the fix
        // arrives.
        getMyLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.sendView(this, "Negozi: Lista negozi");
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshPreferiti);
        // Updates are removed before disconnecting, because stoppaGPS acts only while the client
        // is connected.
        stoppaGPS();
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, closes the screen.
        finish();
        return true;
    }

    /**
     * Copies the shared array into listaNegozi. With a position, it first writes each shop's
     * distance in metres into the shared JSON objects as "distanza", then sorts nearest first;
     * e.g. shops at 3500 m and 1200 m end up as 1200, 3500.
     */
    private void creaAdapter(Location myPosition) {
        try {
            if (myPosition != null) {
                listaNegozi = new ArrayList<>();
                for (int i = 0; i < PublicValues.listaNegoziFiltrata.length(); i++) {
                    // A shop without latitude or longitude gets no "distanza" and stays in the list.
                    try {
                        double latitude = PublicValues.listaNegoziFiltrata.getJSONObject(i).getDouble("latitude");
                        double longitude = PublicValues.listaNegoziFiltrata.getJSONObject(i).getDouble("longitude");
                        Location loc = new Location("");
                        loc.setLatitude(latitude);
                        loc.setLongitude(longitude);
                        float distanza = myPosition.distanceTo(loc);
                        // The value is written into the shared object, which listaNegozi also
                        // holds, so it stays there for later rebuilds and other readers.
                        PublicValues.listaNegoziFiltrata.getJSONObject(i).put("distanza", distanza);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            /* Add object to new list */
                    listaNegozi.add(PublicValues.listaNegoziFiltrata.getJSONObject(i));
                }
                Collections.sort(listaNegozi, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        double distanzaA = 0;
                        double distanzaB = 0;
                        try {
                            distanzaA = lhs.optDouble("distanza", Double.MAX_VALUE);
                            distanzaB = rhs.optDouble("distanza", Double.MAX_VALUE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Ascending, nearest first. A shop without "distanza" goes last.
                        return distanzaA > distanzaB ? 1 : distanzaA < distanzaB ? -1 : 0;
                    }
                });
            } else {
                listaNegozi = new ArrayList<>();
                for (int i = 0; i < PublicValues.listaNegoziFiltrata.length(); i++) {
                    listaNegozi.add(PublicValues.listaNegoziFiltrata.getJSONObject(i));
                }
            }

        } catch (Exception e) {
            // A failure in the outer loop leaves listaNegozi holding the shops added before it. A
            // null shared array leaves it empty.
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new adapter. The label reads risultati_1, the count and risultati_2
     * joined by spaces, e.g. "… 12 …".
     */
    private void settaAdapter() {
        if (listaNegozi != null) {
            ((TextView) findViewById(R.id.lblRisultati)).setText(getString(R.string.risultati_1) + " " + listaNegozi.size() + " " + getString(R.string.risultati_2));
        }
        adapter = new AdapterNegoziLista(this, listaNegozi);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Both list views share this listener, and the view id tells a shop row from a filter row.
        if (adapterView.getId() == R.id.lista) {
            openNegozio(i);
        } else {
            filtri.click(i, false);
        }

    }

    private void openNegozio(int position) {
        Intent i = new Intent(this, ActivityNegozioDettaglio.class);
        // The shop travels as JSON text, so the detail screen receives a string copy rather than
        // the shared object.
        i.putExtra("dettagli_negozio", listaNegozi.get(position).toString());
        startActivity(i);
    }

    /*
        GPS SECTION
     */
    private void getMyLocation() {
        // Asks for high-accuracy fixes every 500 ms, though only the first is used because
        // onLocationChanged stops updates.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(500);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Without a location client, the list is only redisplayed in its unsorted order.
        settaAdapter();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Updates can be requested only once connected, and each fix arrives in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates stop before the rebuild, so a single fix sorts the list once.
        stoppaGPS();
        myPosition = location;
        creaAdapter(location);
        settaAdapter();
    }

    private void stoppaGPS() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFiltro:
            case R.id.layoutFiltri:
                // Alpha 0 means hidden. The overlay fades in over 300 ms and becomes visible at
                // the start; otherwise it fades out and turns INVISIBLE at the end, so it stops
                // taking touches. Tapping the overlay itself also hides it.
                if (layoutFiltri.getAlpha() == 0) {
                    layoutFiltri.animate().alpha(1).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            layoutFiltri.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            layoutFiltri.setAlpha(1);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                } else {
                    layoutFiltri.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            layoutFiltri.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }
                break;
            case R.id.btnAzzera:
                filtri.resetFiltri(false);
                break;
            default:
                break;
        }
    }

    /**
     * Registered only when usaPreferiti is set. It replays the onCreate rebuild with the stored
     * position, so the list stays sorted if a fix has already arrived.
     */
    private BroadcastReceiver mRefreshPreferiti = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            filtraNegoziPreferiti();
            creaAdapter(myPosition);
            creaFiltri();
            settaAdapter();
        }
    };

    /**
     * Filtri is created once and reused; each call rebuilds its filters from the shared array and
     * reattaches its adapter.
     */
    private void creaFiltri() {
        if (filtri == null) {
            filtri = new Filtri(this, this);
        }
        try {
            filtri.creaFiltriNegozi(PublicValues.listaNegoziFiltrata);
            listaFiltri.setAdapter(filtri.getAdapter());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getListaFiltrata(Object listaFiltrata) {
        listaNegozi = (ArrayList<JSONObject>) listaFiltrata;
        settaAdapter();
    }

    /**
     * Replaces the shared PublicValues.listaNegoziFiltrata with a new array of the shops in
     * PublicValues.listaNegozi whose "preferito" is true, so every reader of that field sees only
     * favourites. A shop lacking "preferito" throws, which stops the loop and keeps the shops
     * added so far.
     */
    private void filtraNegoziPreferiti() {
        try {
            PublicValues.listaNegoziFiltrata = new JSONArray();
            for (int i = 0; i < PublicValues.listaNegozi.length(); i++) {
                if (PublicValues.listaNegozi.getJSONObject(i).getBoolean("preferito")) {
                    PublicValues.listaNegoziFiltrata.put(PublicValues.listaNegozi.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
