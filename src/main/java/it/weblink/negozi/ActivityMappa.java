/*
 * Draws either a route from the user's position to a shop or, without a user position, a single
 * marker on the shop. The caller's intent extras supply both positions and an address, and a zero
 * coordinate counts as missing. On creation a dialog asks for walking or driving. That choice, or
 * the matching menu item later, clears the map and starts one of two AsyncTasks. Each task fetches
 * JSON from a Google Maps web service in the background, then on the UI thread draws the result
 * and hides the progress bar it showed.
 */
package it.weblink.negozi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import it.alessio.GMapsUtility.MapCenter;
import it.alessio.GMapsUtility.MapDrawer;
import it.alessio.GMapsUtility.MapMarker;
import it.alessio.JSON.JSON;
import it.weblink.ascomsaronnoadr.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMappa extends AppCompatActivity {

    private ProgressBar progress;
    private MapFragment mapFragment;
    private GoogleMap mappa;
    /**
     * User position; if either coordinate is 0 it is unknown, and only a marker is drawn.
     */
    private double my_latitude;
    private double my_longitude;
    private String indirizzo;
    /**
     * Shop position; if either coordinate is 0, the address in indirizzo is used instead.
     */
    private double latitude;
    private double longitude;
    /**
     * First route of the last directions response that was parsed.
     */
    private JSONObject route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mappa);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("");

        // The intent must carry extras, since getExtras() is dereferenced directly. A missing key
        // yields 0.0, which the class reads as an unknown position.
        my_latitude = getIntent().getExtras().getDouble("my_latitudine");
        my_longitude = getIntent().getExtras().getDouble("my_longitudine");
        latitude = getIntent().getExtras().getDouble("latitudine");
        longitude = getIntent().getExtras().getDouble("longitudine");
        indirizzo = getIntent().getExtras().getString("indirizzo");

        progress = (ProgressBar) findViewById(R.id.progressBarMappa);

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Every drawing call in the tasks below goes through this map.
        mappa = mapFragment.getMap();
        // Nothing is drawn until the user picks a mode here or from the menu.
        showDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mappa, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The default branch also covers the up arrow enabled in onCreate, so it closes the
        // screen.
        switch (item.getItemId()) {
            case R.id.btn_piedi:
                percorsoPiedi();
                break;
            case R.id.btn_auto:
                percorsoAuto();
                break;
            default:
                finish();
                break;
        }
        return true;
    }

    private void showDialog() {
    /* Alert will be shown to select the Navigation Mode*/
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        // which is the index into the string array. Only 0 and 1 act, and any other index does
        // nothing.
        builder.setItems(R.array.arrModiNavigazioneMappa, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            /* First option: walking route */
                if (which == 0) {
                    percorsoPiedi();
                }
            /* Second option: driving route */
                if (which == 1) {
                    percorsoAuto();
                }
            }
        });
        builder.create();
        builder.show();
    }

    private void percorsoPiedi() {
        // Clearing first makes a new mode replace the previous drawing instead of adding to it.
        mappa.clear();
        if (my_latitude != 0 && my_longitude != 0) {
            // The string becomes params[0], which the task puts into the request's mode parameter.
            new DisegnaPercorso().execute("walking");
        } else {
            new DisegnaMarker().execute();
        }
    }

    private void percorsoAuto() {
        mappa.clear();
        if (my_latitude != 0 && my_longitude != 0) {
            new DisegnaPercorso().execute("driving");
        } else {
            new DisegnaMarker().execute();
        }
    }

    private class DisegnaPercorso extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String url;
            // Destination coordinates take precedence over the address. Line breaks in the address
            // become spaces, so "Via Roma 1\nSaronno" is sent, encoded, as "Via%20Roma%201%20Saronno".
            if (latitude != 0 && longitude != 0) {
                // Doubles are joined with Java's default formatting, e.g.
                // origin=45.6,9.03&destination=45.62,9.04.
                url = "http://maps.googleapis.com/maps/api/directions/json?origin=" + my_latitude + "," + my_longitude + "&destination=" + latitude + "," + longitude + "&sensor=true&mode=" + params[0] + "&alternatives=false";
            } else {
                url = "http://maps.googleapis.com/maps/api/directions/json?origin=" + my_latitude + "," + my_longitude + "&destination=" + Uri.encode(indirizzo.replaceAll("\n", " ").replaceAll("\r", " ")) + "&sensor=true&mode=" + params[0] + "&alternatives=false";
            }
            // Whatever this returns, including null, reaches onPostExecute, which draws nothing on
            // null.
            return JSON.getJSONobject(url);
        }

        @Override
        protected void onPostExecute(JSONObject obj) {
            if (obj != null) {
                try {
                    JSONArray arr = obj.getJSONArray("routes");
                    // Only the first route is used. An empty routes array throws here and is
                    // caught below, leaving the map blank.
                    route = arr.getJSONObject(0);
                    String polyline = route.getJSONObject("overview_polyline").getString("points");
                    JSONArray legs = route.getJSONArray("legs");
                    JSONArray steps = legs.getJSONObject(0).getJSONArray("steps");
                    // The arrival marker uses the end of the last step of the first leg, i.e.
                    // where the drawn route actually ends, rather than the requested destination.
                    JSONObject finalStep = steps.getJSONObject(steps.length() - 1);

                    // The order is fixed: line, then camera fitted to the route bounds, then the
                    // arrival marker.
                    MapDrawer.disegnaMappaDaPolyline(polyline, mappa);

                    MapCenter.centraMappaDaBounds(route.getJSONObject("bounds"), mappa);

                    MapMarker.disegnaMarkerArrivo(finalStep.getJSONObject("end_location").getDouble("lat"),
                            finalStep.getJSONObject("end_location").getDouble("lng"),
                            null, null, mappa);

                } catch (Exception e) {
                    // A failure midway leaves whatever was already drawn on the map.
                    e.printStackTrace();
                }
            }
            // The spinner is hidden whether drawing succeeded, threw or had no response.
            progress.setVisibility(View.INVISIBLE);
        }
    }

    private class DisegnaMarker extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            String url;
            // Reverse geocoding is used when both shop coordinates are known, and forward
            // geocoding of the address otherwise.
            if (latitude != 0 && longitude != 0) {
                url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=true";
            } else {
                url = "http://maps.googleapis.com/maps/api/geocode/json?address=" + Uri.encode(indirizzo.replaceAll("\n", " ").replaceAll("\r", " ")) + "&sensor=true";
            }
            return JSON.getJSONobject(url);
        }

        @Override
        protected void onPostExecute(JSONObject obj) {
            if (obj != null) {
                try {
                    // Takes the first geocoding result. An empty results array throws and is
                    // caught, so no marker is placed.
                    double lat = obj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                    double lon = obj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");

                    MapMarker.disegnaMarkerGenerico(lat, lon, null, null, mappa);

                    // The marker is drawn before the camera moves onto the same point.
                    MapCenter.centraMappaSuMarker(lat, lon, mappa);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            progress.setVisibility(View.INVISIBLE);
        }
    }

}
