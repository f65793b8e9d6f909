/*
 * Robolectric tests of the Around you map section, opened from row 2 of the menu drawer. They
 * cover the shop markers, centring on a GPS fix, info windows with distance and badges that open
 * the shop detail, the filters, and the augmented-reality screen fed with the shops on the map.
 * Each test starts the app with StartApp, drives clicks and locations through Host, and waits on
 * the main looper until markers or screens settle. Some tests change PublicValues shop data before
 * opening the section.
 */
package it.weblink.ascomsaronnoadr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.wikitude.architect.ArchitectView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.alessio.Utility.PublicValues;
import it.weblink.augmentedrealitysdk.MainARActivity;
import it.weblink.intorno.FragmentIntornoTe;
import it.weblink.menu.ActivityMenu;
import it.weblink.negozi.ActivityNegozioDettaglio;

@RunWith(RobolectricTestRunner.class)
public class AroundYouTest {

	/**
	 * The four shops expected on the map after the fix at 45.6250, 9.0350. They are sorted
	 * alphabetically so the list can be compared with nomi().
	 */
	private static final List<String> SARONNO = Arrays.asList("Boutique Elena", "Casa & Stile", "Farmacia Centrale", "Panificio Bianchi");

	/**
	 * Set by apri and used by the helpers below, so each test must call apri, or assign these
	 * fields itself, first.
	 */
	private ActivityMenu menu;
	private FragmentIntornoTe intorno;
	private GoogleMap mappa;

	/** Opens Around you from the menu; the map's first camera (zoom 2 on 0,0) shows all six shops. */
	private void apri(int soloNegozio) throws Exception {
		menu = StartApp.start();
		// as the Shops screens leave it: the last list shown holds only that shop
		if (soloNegozio >= 0) PublicValues.listaNegoziFiltrata = new JSONArray().put(PublicValues.listaNegozi.get(soloNegozio));
		ListView sezioni = (ListView) menu.findViewById(R.id.lista_menu);
		sezioni.performItemClick(null, 2, 2);
		// The drawer click swaps the section asynchronously, so the test waits until the menu
		// actually shows the map fragment.
		Host.waitFor(() -> Host.sezione(menu) instanceof FragmentIntornoTe);
		intorno = (FragmentIntornoTe) Host.sezione(menu);
		mappa = ((SupportMapFragment) intorno.getChildFragmentManager().findFragmentById(R.id.mappa)).getMap();
		// All six shops get markers even when apri(5) has left a one-shop filtered list, so the
		// map reads the full list.
		Host.waitFor(() -> mappa.getMarkers().size() == 6);
	}

	/**
	 * Marker titles are sorted so the check does not depend on the order in which markers were
	 * added.
	 */
	private List<String> nomi() {
		List<String> nomi = new ArrayList<String>();
		for (Marker m : mappa.getMarkers()) nomi.add(m.getTitle());
		Collections.sort(nomi);
		return nomi;
	}

	private void attendiMarker(List<String> attesi) {
		// Host.waitFor gives up after 20 seconds with an AssertionError.
		Host.waitFor(() -> nomi().equals(attesi));
	}

	private View infoWindow(String nome) {
		View vista = intorno.getChildFragmentManager().findFragmentById(R.id.mappa).getView();
		// The marker's view is found under the map fragment's view with the Marker as its tag. If
		// several markers share the name, each one is clicked.
		for (Marker m : mappa.getMarkers()) if (m.getTitle().equals(nome)) vista.findViewWithTag(m).performClick();
		// The main looper is idled so the info window exists before it is looked up by its
		// "info_window" tag.
		shadowOf(Looper.getMainLooper()).idle();
		return vista.findViewWithTag("info_window");
	}

	/** The four badges (My Shopping Card, coupon, e-commerce, fidelity card): true where active. */
	private static List<Boolean> badge(View v) {
		// A badge counts as active only if its drawable came from the matching *_active resource;
		// any other drawable counts as false.
		return Arrays.asList(res(v, R.id.iconaMyShopping) == R.drawable.badge_mycard_active, res(v, R.id.iconaCoupon) == R.drawable.badge_coupon_active,
				res(v, R.id.iconaECommerce) == R.drawable.badge_cart_active, res(v, R.id.iconaFidelityCard) == R.drawable.badge_card_active);
	}

	private static int res(View v, int id) {
		// getCreatedFromResId returns the resource the drawable was loaded from, so badges are
		// compared by resource id and not by pixels.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void clickFiltro(String testo) {
		// Host.clicca picks the row by its visible text and fails if the row is missing or
		// disabled.
		Host.clicca((ListView) intorno.getView().findViewById(R.id.listaFiltri), testo);
	}

	private static String negozio(Intent i) throws Exception {
		// The intent must target the shop detail before its "dettagli_negozio" extra is parsed as
		// shop JSON to read "name".
		assertEquals(ActivityNegozioDettaglio.class.getName(), i.getComponent().getClassName());
		return new JSONObject(i.getStringExtra("dettagli_negozio")).getString("name");
	}

	@Test
	public void fixCentresMapMarkersShowInfoWindowAndOpenDetail() throws Exception {
		// -1 leaves the filtered shop list as StartApp set it.
		apri(-1);
		Host.posizione(menu, 45.6250, 9.0350);
		attendiMarker(SARONNO);
		// After a fix, the camera is expected to centre on it at zoom 15.
		assertEquals(45.6250, mappa.getCameraPosition().target.latitude, 1e-9);
		assertEquals(15f, mappa.getCameraPosition().zoom, 0);

		View finestra = infoWindow("Casa & Stile");
		assertEquals("Casa & Stile", Host.testo(finestra, R.id.nome));
		// Under a kilometre, the distance is expected in whole metres followed by "m". Compare the
		// "d.ddKm" format checked for the farther shop.
		assertEquals("422m", Host.testo(finestra, R.id.distanza));
		// For Casa & Stile, only the coupon and fidelity card badges are active.
		assertEquals(Arrays.asList(false, true, false, true), badge(finestra));
		finestra.performClick();
		assertEquals("Casa & Stile", negozio(shadowOf(menu).getNextStartedActivity()));

		// leaving Around you for Home stops the location updates
		((ListView) menu.findViewById(R.id.lista_menu)).performItemClick(null, 0, 0);
		Host.waitFor(() -> !(Host.sezione(menu) instanceof FragmentIntornoTe));
		// No listener left on the LocationManager means the section stopped its location updates
		// when it was replaced.
		assertEquals(0, shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size());
	}

	@Test
	public void shopWithoutPositionLeavesTheOthersOnTheMap() throws Exception {
		menu = StartApp.start();
		// Removing the first shop's latitude must cost only that marker: five of the six still
		// appear.
		PublicValues.listaNegozi.getJSONObject(0).remove("latitude");
		((ListView) menu.findViewById(R.id.lista_menu)).performItemClick(null, 2, 2);
		Host.waitFor(() -> Host.sezione(menu) instanceof FragmentIntornoTe);
		mappa = ((SupportMapFragment) Host.sezione(menu).getChildFragmentManager().findFragmentById(R.id.mappa)).getMap();
		Host.waitFor(() -> mappa.getMarkers().size() == 5);
	}

	@Test
	public void filtersNarrowMarkersOfAllShopsAndResetRestoresThem() throws Exception {
		// Index 5 is the one shop left in the filtered list. Viaggi Sole still appears among the
		// six markers, which shows the map ignores that list.
		apri(5);
		// A distance of a kilometre or more is expected with two decimals and "Km", for example
		// "12.34Km".
		assertTrue(Host.testo(infoWindow("Viaggi Sole"), R.id.distanza).matches("\\d+\\.\\d\\dKm"));
		Host.posizione(menu, 45.6250, 9.0350);
		attendiMarker(SARONNO);

		// Within the filter panel, a header row is clicked first to show its options, then an
		// option is clicked.
		intorno.getView().findViewById(R.id.btnFiltro).performClick();
		clickFiltro(menu.getString(R.string.categoria));
		clickFiltro("Bakeries");
		attendiMarker(Arrays.asList("Panificio Bianchi"));
		View finestra = infoWindow("Panificio Bianchi");
		assertEquals("124m", Host.testo(finestra, R.id.distanza));
		// Panificio Bianchi has only the My Shopping Card badge active.
		assertEquals(Arrays.asList(true, false, false, false), badge(finestra));
		finestra.performClick();
		assertEquals("Panificio Bianchi", negozio(shadowOf(menu).getNextStartedActivity()));

		// Reset must bring back all four nearby markers before the next filter is tried.
		intorno.getView().findViewById(R.id.btnAzzera).performClick();
		attendiMarker(SARONNO);
		clickFiltro(menu.getString(R.string.sconti));
		clickFiltro(menu.getString(R.string.coupons));
		// The discounts/coupons filter keeps three of the four shops.
		attendiMarker(Arrays.asList("Boutique Elena", "Casa & Stile", "Farmacia Centrale"));
		intorno.getView().findViewById(R.id.btnAzzera).performClick();
		attendiMarker(SARONNO);
	}

	@Test
	public void augmentedRealityShowsVisibleShopsAndTheirPopup() throws Exception {
		apri(-1);
		Host.posizione(menu, 45.6250, 9.0350);
		attendiMarker(SARONNO);
		// With the camera feature declared, the AR button starts the AR activity instead of the
		// toast checked in the next test.
		shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		intorno.getView().findViewById(R.id.btnRealtaAumentata).performClick();
		MainARActivity ar = (MainARActivity) Host.next(menu);
		ArchitectView vista = (ArchitectView) ar.findViewById(R.id.architectView);
		// Opening the asset named by getWorld throws if the world page is not packaged.
		ar.getAssets().open(vista.getWorld()).close(); // the world page exists

		// Exactly one JavaScript call is expected: loading the points of interest.
		assertEquals(1, vista.getJavascriptCalls().size());
		String js = vista.getJavascriptCalls().get(0);
		assertTrue(js.startsWith("World.loadPoisFromJsonData( ["));
		// The JSON array argument is cut out from the first '[' to the last ']' and parsed.
		JSONArray poi = new JSONArray(js.substring(js.indexOf('['), js.lastIndexOf(']') + 1));
		List<String> nomi = new ArrayList<String>();
		int casa = -1;
		for (int i = 0; i < poi.length(); i++) {
			nomi.add(poi.getJSONObject(i).getString("name"));
			// The id of Casa & Stile is kept so the markerselected URL below can select it.
			if (nomi.get(i).equals("Casa & Stile")) casa = poi.getJSONObject(i).getInt("id");
		}
		Collections.sort(nomi);
		assertEquals(SARONNO, nomi);

		// These architectsdk URLs stand for the page calling back into the activity. The assertion
		// needs invokeUrl to report true.
		assertTrue(vista.invokeUrl("architectsdk://markerselected?id=" + casa));
		View popup = ar.findViewById(R.id.infoNegozio);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("Casa & Stile", Host.testo(popup, R.id.nome));
		assertEquals("422m", Host.testo(popup, R.id.distanza));
		assertEquals(Arrays.asList(false, true, false, true), badge(popup));
		popup.performClick();
		assertEquals("Casa & Stile", negozio(shadowOf(ar).getNextStartedActivity()));
		vista.invokeUrl("architectsdk://backgroundPressed");
		// A background press hides the shop popup, leaving its space (INVISIBLE).
		assertEquals(View.INVISIBLE, popup.getVisibility());
		vista.invokeUrl("architectsdk://novisibleshop");
		// When no shop is in view, the world's callback shows a toast.
		assertEquals(ar.getString(R.string.no_visible_shop), ShadowToast.getTextOfLatestToast());

		// A new fix while AR is open must reach the ArchitectView's own location.
		Host.posizione(ar, 45.6261, 9.0371);
		assertEquals(45.6261, vista.getLatitude(), 1e-9);
		assertEquals(9.0371, vista.getLongitude(), 1e-9);
	}

	@Test
	public void augmentedRealityNeedsCameraAndWarnsOfCompassAtMostEveryFiveSeconds() throws Exception {
		apri(-1);
		intorno.getView().findViewById(R.id.btnRealtaAumentata).performClick();
		// Without a camera, only a toast appears and no activity starts.
		assertEquals(menu.getString(R.string.no_fotocamera), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// before any fix, the shops of the first camera go to the AR world
		shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		intorno.getView().findViewById(R.id.btnRealtaAumentata).performClick();
		MainARActivity ar = (MainARActivity) Host.next(menu);
		ArchitectView vista = (ArchitectView) ar.findViewById(R.id.architectView);
		// Viaggi Sole is not among the four nearby shops, so its presence shows that the whole
		// first camera's shops were sent.
		assertTrue(vista.getJavascriptCalls().get(0).contains("Viaggi Sole"));
		ShadowToast.reset();
		// An UNRELIABLE reading right after opening shows no toast, so the five seconds already
		// run from before this first warning.
		vista.onAccuracyChanged(null, SensorManager.SENSOR_STATUS_UNRELIABLE);
		assertEquals(0, ShadowToast.shownToastCount());
		// The test sleeps past the five-second interval in real time.
		Thread.sleep(5100);
		// MEDIUM accuracy triggers no warning at all.
		vista.onAccuracyChanged(null, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
		assertEquals(0, ShadowToast.shownToastCount());
		vista.onAccuracyChanged(null, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
		vista.onAccuracyChanged(null, SensorManager.SENSOR_STATUS_UNRELIABLE);
		// After the interval, LOW shows one compass warning. The UNRELIABLE reading that follows
		// at once is held back, so the count stays 1.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(ar.getString(R.string.compass_accuracy_low), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void augmentedRealityTappedBeforeTheMapsFirstCameraOpensWithNoShops() throws Exception {
		menu = StartApp.start();
		shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		((ListView) menu.findViewById(R.id.lista_menu)).performItemClick(null, 2, 2);
		// Running the pending transactions attaches the section without idling the looper, so the
		// map has no first camera yet.
		menu.getSupportFragmentManager().executePendingTransactions(); // the map not laid out yet
		Host.sezione(menu).getView().findViewById(R.id.btnRealtaAumentata).performClick();
		ArchitectView vista = (ArchitectView) Host.next(menu).findViewById(R.id.architectView);
		// With no camera yet, an empty array of shops is sent to the world.
		assertEquals("World.loadPoisFromJsonData( [] );", vista.getJavascriptCalls().get(0));
	}
}
