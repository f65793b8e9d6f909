/*
 * Shows a list of shops, received as JSON in the "listaNegozi" intent extra, as points in a
 * Wikitude AR camera view, and opens a shop's detail screen from a popup. onPostCreate parses the
 * list, then setPois tags each shop with its index as "id" and callJavaScript passes the array to
 * World.loadPoisFromJsonData. JavaScript reports taps through URLs handled in getUrlListener; a
 * marker id becomes indexNegozio, which visualizzaPopup and openNegozio both read from
 * listaNegozi. The remaining overrides supply the base activity with layout, view ids, world page,
 * location provider, license key and compass listener.
 */
package it.weblink.augmentedrealitysdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wikitude.architect.ArchitectView;

import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.negozi.ActivityNegozioDettaglio;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MainARActivity extends AbstractArchitectCamActivity implements
		AugmentedRealityEventListener, View.OnClickListener {

	private final String WIKITUDE_SDK_LICENSE_KEY = "YOUR_WIKITUDE_SDK_LICENSE_KEY";
	/**
	 * Parsed shop list from the intent; setPois adds an "id" field to its objects in place, and
	 * later lookups index it by that id.
	 */
	private JSONArray listaNegozi;
	/**
	 * Index of the shop last selected in the AR view, shared by the popup and the detail intent.
	 */
	private int indexNegozio;
	private Context ctx;

	/**
	 * Starts at creation time, so no calibration toast can appear during the first five seconds.
	 */
	private long lastCalibrationToastShownTimeMillis = System
			.currentTimeMillis();

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		try {
			// A missing or malformed extra is only logged, which leaves listaNegozi null.
			listaNegozi = new JSONArray(
					getIntent().getStringExtra("listaNegozi"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Inizializza il context
		this.ctx = this;

		// Carica Punti
		caricaPuntiNellaVisuale();

		// Aggiunge il click della View dei Dettagli
		findViewById(R.id.infoNegozio).setOnClickListener(this);
	}

	/*
	 * Google Analytics
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsUtils.sendView(this, "Realtà aumentata");
	}

	/*
	 * 
	 * Carica i punti dentro l'augmented Reality
	 * 
	 */

	private void caricaPuntiNellaVisuale() {
		try {
			// poiData must be built before the call, because its text is the argument passed to
			// JavaScript.
			setPois(listaNegozi);
			callJavaScript("World.loadPoisFromJsonData",
					new String[] { poiData.toString() });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Points farther than 1000 metres are initially hidden by the AR view.
	 */
	@Override
	public float getInitialCullingDistanceMeters() {
		return 1000f;
	}

	@Override
	public String getActivityTitle() {
		return "";
	}

	@Override
	public String getARchitectWorldPath() {
		// Takes the first two letters of the language name in the default locale, e.g. "italiano"
		// gives index_it.html and "English" gives index_En.html.
		String language = Locale.getDefault().getDisplayLanguage()
				.substring(0, 2);

		String html = "index_" + language + ".html";
		String url = "ArchitectWorld" + File.separator + html;

		AssetManager assets = getResources().getAssets();

		try {
			// The path falls back to index.html when that page can't be opened.
			assets.open(url).close();
		} catch (IOException e) {
			url = "ArchitectWorld" + File.separator + "index.html";
		}

		return url;
	}

	@Override
	public ArchitectView.ArchitectUrlListener getUrlListener() {
		// register World URL Listener
		ArchitectView.ArchitectUrlListener mArchitectUrlListener = new ArchitectView.ArchitectUrlListener() {
			@Override
			public boolean urlWasInvoked(final String uriString) {
				boolean retVal = true;

				// pressed an url with architect starting scheme
				final Uri invokedUri = Uri.parse(uriString);

				// The id is parsed from the query text; it equals the shop's index because setPois
				// assigned it that way.
				if ("markerselected".equalsIgnoreCase(invokedUri.getHost())) {
					final int poiId = Integer.valueOf(String.valueOf(invokedUri
							.getQueryParameter("id")));
					MainARActivity.this.onPoiDetailsRequested(poiId);
				} else if ("radarselected"
						.equalsIgnoreCase(invokedUri.getHost())) {

					final float id = Float.valueOf(String.valueOf(invokedUri
							.getQueryParameter("id")));
					MainARActivity.this.onShowPoiInMapRequest(id);

				} else if ("novisibleshop".equalsIgnoreCase(invokedUri.getHost())) {
					Toast.makeText(ctx, getString(R.string.no_visible_shop),
							Toast.LENGTH_LONG).show();
				} else if ("backgroundPressed".equalsIgnoreCase(invokedUri
						.getHost())) {
					nascondiPopup();
				} else {
					// Returning false reports the URL as not handled by this listener.
					retVal = false;
				}

				return retVal;
			}
		};
		return mArchitectUrlListener;
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_realta_aumentata;
	}

	@Override
	public String getWikitudeSDKLicenseKey() {
		return WIKITUDE_SDK_LICENSE_KEY;
	}

	@Override
	public int getArchitectViewId() {
		return R.id.architectView;
	}

	@Override
	public ArchitectViewHolderInterface.ILocationProvider getLocationProvider(
			final LocationListener locationListener) {
		return new LocationProvider(this, locationListener);
	}

	@Override
	public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {
		return new ArchitectView.SensorAccuracyChangeListener() {
			// Shows the low-accuracy toast only below MEDIUM accuracy, and at most once every five
			// seconds.
			@Override
			public void onCompassAccuracyChanged(int accuracy) {
				/*
				 * UNRELIABLE = 0, LOW = 1, MEDIUM = 2, HIGH = 3
				 */
				if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM
						&& MainARActivity.this != null
						&& !MainARActivity.this.isFinishing()
						&& System.currentTimeMillis()
								- MainARActivity.this.lastCalibrationToastShownTimeMillis > 5 * 1000) {
					Toast.makeText(MainARActivity.this,
							R.string.compass_accuracy_low, Toast.LENGTH_LONG)
							.show();
					// Restarts the five-second window after each toast.
					MainARActivity.this.lastCalibrationToastShownTimeMillis = System
							.currentTimeMillis();
				}
			}
		};
	}

	// ////////// Bridge Methods from Java to JavaScript ////////////

	private void callJavaScript(final String methodName,
			final String[] arguments) {
		final StringBuilder argumentsString = new StringBuilder("");
		for (int i = 0; i < arguments.length; i++) {
			argumentsString.append(arguments[i]);
			if (i < arguments.length - 1) {
				argumentsString.append(", ");
			}
		}

		// When the view is null the call is dropped; for example ("f", ["a", "b"]) would otherwise
		// run "f( a, b );".
		if (architectView != null) {
			final String js = (methodName + "( " + argumentsString.toString() + " );");
			architectView.callJavascript(js);
		}
	}

	/**
	 * Array handed to the JavaScript world; it holds the same objects as listaNegozi, not copies.
	 */
	protected JSONArray poiData;

	/**
	 * Throws JSONException if an element is not an object, which leaves poiData only partly
	 * filled.
	 */
	private void setPois(JSONArray listaPuntiDaCaricare)
			throws JSONException {
		poiData = new JSONArray();
		for (int i = 0; i < listaPuntiDaCaricare.length(); i++) {
			// JSONObject.put returns the object itself, so the index is written into listaNegozi's
			// shop as well.
			poiData.put(listaPuntiDaCaricare.getJSONObject(i).put("id", i));
		}
	}

	// ////////// Implemented Methods (required by Interface) ////////////

	@Override
	public void onPoiDetailsRequested(int id) {
		// The id must be a valid index into listaNegozi; if it is not, visualizzaPopup's exception
		// is logged and the popup stays as it was.
		indexNegozio = id;
		visualizzaPopup();
	}

	/**
	 * Fills the popup from the selected shop: its name, a distance or location, and four badge
	 * icons chosen by boolean fields.
	 */
	private void visualizzaPopup() {
		try {
			TextView nome = (TextView) findViewById(R.id.nome);
			nome.setText(listaNegozi.getJSONObject(indexNegozio).getString(
					"name"));

			TextView dist = (TextView) findViewById(R.id.distanza);
			// Shops without "distanza" show their "location" text instead.
			if (listaNegozi.getJSONObject(indexNegozio).has("distanza")) {
				double d = listaNegozi.getJSONObject(indexNegozio).getDouble(
						"distanza");
				// Values of 1000 or more are shown in kilometres, so 1234.5 gives "1.23Km" and 850
				// gives "850m"; the decimal separator follows the default locale.
				if (d >= 1000) {
					dist.setText(String.format("%.2fKm",
							d / 1000.0));
				} else {
					dist.setText(String.format("%.0fm", d));
				}
			} else {
				dist.setText(listaNegozi.getJSONObject(indexNegozio).getString(
						"location"));
			}

			ImageView iconaMyShopping = (ImageView) findViewById(R.id.iconaMyShopping);
			iconaMyShopping.setImageResource((listaNegozi.getJSONObject(
					indexNegozio).getBoolean("usaMyShoppingCard")) ? R.drawable.badge_mycard_active
					: R.drawable.badge_mycard_inactive);
			ImageView iconaCoupon = (ImageView) findViewById(R.id.iconaCoupon);
			iconaCoupon.setImageResource((listaNegozi.getJSONObject(indexNegozio)
					.getBoolean("ha_coupon")) ? R.drawable.badge_coupon_active
					: R.drawable.badge_coupon_inactive);
			ImageView iconaECommerce = (ImageView) findViewById(R.id.iconaECommerce);
			iconaECommerce.setImageResource((listaNegozi.getJSONObject(indexNegozio)
					.getBoolean("usaECommerce")) ? R.drawable.badge_cart_active
					: R.drawable.badge_cart_inactive);
			ImageView iconaFidelityCard = (ImageView) findViewById(R.id.iconaFidelityCard);
			iconaFidelityCard.setImageResource((listaNegozi.getJSONObject(
					indexNegozio).getBoolean("usaFidelityCard")) ? R.drawable.badge_card_active
					: R.drawable.badge_card_inactive);

			// The popup becomes visible only after every field is set, so any JSON error leaves it
			// hidden or showing the previous shop.
			findViewById(R.id.infoNegozio).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * INVISIBLE keeps the popup's layout space while hiding it.
	 */
	private void nascondiPopup() {
		findViewById(R.id.infoNegozio).setVisibility(View.INVISIBLE);
	}

	// ////////// Implemented Methods (required by View.OnClickListener) ////////////

	@Override
	public void onClick(View v) {
		// The only listener registered on this activity is the popup view, so any click opens the
		// selected shop.
		openNegozio();
	}

	// ////////// Helper methods (Apri Intent) ////////////

	private void openNegozio() {
		try {
			// Passes the selected shop as JSON text, including the "id" field that setPois added.
			Intent i = new Intent(this, ActivityNegozioDettaglio.class);
			i.putExtra("dettagli_negozio", listaNegozi.getJSONObject(
					indexNegozio).toString());
			startActivity(i);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShowPoiInMapRequest(float id) {
		return;
	}
}
