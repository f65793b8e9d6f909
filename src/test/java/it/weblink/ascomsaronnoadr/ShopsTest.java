/*
 * Robolectric tests of the shop lists, the shop detail and the filter panel, comparing screens as
 * "|"-joined strings built by texts(), rows() and filters(). shops() opens the shops section from
 * the menu; positions 0, 6 and 7 there lead to a category, the latest shops and the favourites.
 * detail() starts the detail activity from EMPTY_SHOP with chosen fields overwritten, so single
 * rows can be switched on one at a time. rows() reduces each detail row to its icon's resource
 * name or its text through the recursive icon() and text() walks.
 */
package it.weblink.ascomsaronnoadr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import it.alessio.DB.QueryDB;
import it.alessio.Utility.PublicValues;
import it.weblink.menu.ActivityMenu;
import it.weblink.negozi.ActivityNegoziLista;
import it.weblink.negozi.ActivityNegozioDettaglio;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	/**
	 * Order with no device position; NEAR_GINO is the order by distance once a position near that
	 * shop is set.
	 */
	private static final String LATEST = "Viaggi Sole|Trattoria Da Gino|Farmacia Centrale|Casa & Stile|Panificio Bianchi|Boutique Elena";
	private static final String NEAR_GINO = "Trattoria Da Gino|Viaggi Sole|Panificio Bianchi|Casa & Stile|Farmacia Centrale|Boutique Elena";
	private static final String HEADERS = "Sort by|Town|Category|Discounts and promotions";
	/**
	 * Every text field is empty, every flag is false and the gallery is empty; only latitude and
	 * longitude are set, and detail() overwrites whatever fields a test needs.
	 */
	private static final String EMPTY_SHOP = "{ID:9,contentID:'999',name:'X',preferito:false,image:'',prescrizioni:'',description:'',openingHours:'',"
			+ "location:'',city:'',cap:'',webSite:'',telephone:'',email:'',facebook:'',twitter:'',google:'',linkedin:'',youtube:'',gallery:[],"
			+ "usaMyShoppingCard:false,ha_coupon:false,usaECommerce:false,usaFidelityCard:false,ha_vetrina:false,ha_news:false,latitude:'45.6',longitude:'9.0'}";

	@Test
	public void subCategoryListsShopsWithDistanceAndOpensDetail() {
		ActivityMenu menu = StartApp.start();
		Host.clicca(shops(menu), 0);
		Activity sotto = Host.next(menu);
		assertEquals("Clothing", sotto.getTitle().toString());
		assertEquals("Women's fashion|Men's fashion|Children", texts(list(sotto), R.id.testo));
		Host.clicca(list(sotto), 0);
		Activity negozi = Host.next(sotto);
		assertEquals("Found 1 shops", label(negozi));
		// Without a position the distance field shows town and address; after the position is set,
		// it shows metres and town, such as "57m - Saronno".
		assertEquals("Saronno, Via Roma 12", texts(list(negozi), R.id.distanza));
		Host.posizione(negozi, 45.6259, 9.0362);
		assertEquals("57m - Saronno", texts(list(negozi), R.id.distanza));
		Host.clicca(list(negozi), 0);
		Activity dettaglio = Host.next(negozi);
		// The first row becomes "img" only once the shop's picture has loaded, so the check waits
		// for it.
		Host.waitFor(() -> rows(dettaglio).startsWith("img|"));
		assertEquals("img|preferito_no|Associated business|Discounts and promotions|badge_mycard_active|badge_coupon_active|badge_cart_active|"
				+ "badge_card_active|Women's and men's clothing, new collections every season.|Information|orari|indirizzo|website|Contacts|"
				+ "telefono|telefono|email|facebook|twitter|youtube|Other|gallery|vetrina|feed", rows(dettaglio));
		// The shop's name is the second text in the detail list.
		assertEquals("Boutique Elena", texts(list(dettaglio), R.id.text).split("\\|")[1]);
	}

	@Test
	public void headersWithoutRowsAreDropped() throws Exception {
		Host.backend();
		// Each case gives the expected rows for the fields it sets; a section header appears only
		// above a row that is present.
		assertEquals("preferito_no|Associated business|D|Contacts|telefono", rows(detail("prescrizioni", "P", "description", "D", "telephone", "1")));
		assertEquals("preferito_no|Associated business|D|Contacts|email", rows(detail("description", "D", "email", "e@x")));
		assertEquals("preferito_no|Associated business|Discounts and promotions|P|Information|indirizzo", rows(detail("prescrizioni", "P", "location", "Via A")));
		assertEquals("preferito_no|Associated business|Information|indirizzo", rows(detail("location", "Via A", "latitude", "")));
	}

	@Test
	public void latestShopsAndFavouriteStar() throws Exception {
		ActivityMenu menu = StartApp.start();
		Host.clicca(shops(menu), 6);
		Activity latest = Host.next(menu);
		assertEquals("Latest shops", latest.getTitle().toString());
		assertEquals(LATEST, texts(list(latest), R.id.nome));
		Host.posizione(latest, 45.6152, 9.0055);
		assertEquals(NEAR_GINO, texts(list(latest), R.id.nome));
		// Distances under 1 km are shown in whole metres and longer ones in km with two decimals,
		// from the position at 45.6152, 9.0055.
		assertEquals("0m - Uboldo|263m - Uboldo|2.43Km - Saronno|2.47Km - Saronno|2.67Km - Saronno|2.70Km - Saronno", texts(list(latest), R.id.distanza));
		Host.clicca(shops(menu), 7);
		Activity preferiti = Host.next(menu);
		// The favourites list is opened before the star is pressed, and its count then follows
		// each change without being reopened.
		assertEquals("Found 0 shops", label(preferiti));
		Host.clicca(list(latest), 5);
		Activity dettaglio = Host.next(latest);
		star(dettaglio);
		Host.waitFor(() -> label(preferiti).equals("Found 1 shops"));
		assertEquals("Boutique Elena", texts(list(preferiti), R.id.nome));
		assertEquals("preferito_si", rows(dettaglio).split("\\|")[1]);
		// The favourite flag is stored in the database and, once cleared, in
		// PublicValues.listaNegozi as well.
		assertEquals(true, QueryDB.getShopsDalDB(dettaglio).getJSONObject(0).getBoolean("preferito"));
		star(dettaglio);
		Host.waitFor(() -> label(preferiti).equals("Found 0 shops"));
		assertEquals(false, PublicValues.listaNegozi.getJSONObject(0).getBoolean("preferito"));
	}

	@Test
	public void latestKeepsTheThirtyHighestIds() throws Exception {
		ActivityMenu menu = StartApp.start();
		PublicValues.listaNegozi = new JSONArray();
		// Shop i sits at latitude 45 + (40 - i) / 1000, so S35 is at 45.005 and S6 at 45.034, and
		// higher IDs are nearer (45, 9); S20 has no position.
		for (int i = 1; i <= 35; i++) PublicValues.listaNegozi.put(new JSONObject("{ID:" + i + ",name:'S" + i + "'" + (i == 20 ? "" : ",latitude:" + (45 + (40 - i) / 1000.0) + ",longitude:9") + "}"));
		Host.clicca(shops(menu), 6);
		Activity latest = Host.next(menu);
		assertEquals("Found 30 shops", label(latest));
		String[] nomi = texts(list(latest), R.id.nome).split("\\|");
		// Latest keeps IDs 35 down to 6, highest first.
		assertEquals("S35 S6", nomi[0] + " " + nomi[29]);
		// the higher the ID the nearer, but S20 has no position: it goes last
		Host.posizione(latest, 45, 9);
		nomi = texts(list(latest), R.id.nome).split("\\|");
		// By distance, IDs 35 to 21 fill positions 0 to 14, so S19 is at 15, S6 at 28 and S20,
		// without a position, at 29.
		assertEquals("30 S35 S19 S6 S20", nomi.length + " " + nomi[0] + " " + nomi[15] + " " + nomi[28] + " " + nomi[29]);
	}

	@Test
	public void closedListAndDetailReleaseTheLocationClient() throws Exception {
		// An empty filtered list lets the list activity start with nothing to show.
		PublicValues.listaNegoziFiltrata = new JSONArray();
		Intent negozio = new Intent().putExtra("dettagli_negozio", EMPTY_SHOP);
		// Each activity runs through setup and then pause, stop and destroy; afterwards no
		// location listener may remain and the client read by reflection must be disconnected.
		for (ActivityController<?> c : Arrays.asList(Robolectric.buildActivity(ActivityNegoziLista.class), Robolectric.buildActivity(ActivityNegozioDettaglio.class, negozio))) {
			Activity a = c.setup().get();
			Field client = a.getClass().getDeclaredField("mGoogleApiClient");
			client.setAccessible(true);
			c.pause().stop().destroy();
			assertTrue(shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
			assertFalse(((GoogleApiClient) client.get(a)).isConnected());
		}
	}

	@Test
	public void refusedStarGoesBackWithToast() throws Exception {
		Host.backend();
		ActivityNegozioDettaglio dettaglio = detail();
		star(dettaglio);
		// EMPTY_SHOP has no image row, so the star is row 0; it turns on at once, then a toast
		// appears and it turns back off.
		assertEquals("preferito_si", rows(dettaglio).split("\\|")[0]);
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast());
		assertEquals("preferito_no", rows(dettaglio).split("\\|")[0]);
	}

	@Test
	public void tagSearchListsTagsAndOpensTheirShops() {
		ActivityMenu menu = StartApp.start();
		Host.clicca(shops(menu), 0);
		Activity sotto = Host.next(menu);
		SearchView cerca = (SearchView) ((Toolbar) sotto.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
		ListView tags = (ListView) sotto.findViewById(R.id.listaSearch);
		// Without submitting, the query only shows matching tags; all four contain "ar", so the
		// match ignores case.
		cerca.setQuery("AR", false);
		assertEquals(View.VISIBLE, tags.getVisibility());
		assertEquals("alimentari|arredamento|farmacia|bar", texts(tags, R.id.testo));
		Host.clicca(tags, 2);
		Activity trovati = Host.next(sotto);
		assertEquals("Search results", trovati.getTitle().toString());
		assertEquals("Farmacia Centrale", texts(list(trovati), R.id.nome));
		// Submitting the query opens a results screen listing every shop that matches.
		cerca.setQuery("AR", true);
		trovati = Host.next(sotto);
		assertEquals("Panificio Bianchi|Casa & Stile|Farmacia Centrale|Trattoria Da Gino", texts(list(trovati), R.id.nome));
		cerca.setQuery("", false);
		// Clearing the query hides the tag list again.
		assertEquals(View.INVISIBLE, tags.getVisibility());
	}

	@Test
	public void filtersSortNarrowAndReset() {
		ActivityMenu menu = StartApp.start();
		Host.clicca(shops(menu), 6);
		Activity a = Host.next(menu);
		Host.posizione(a, 45.6152, 9.0055);
		a.findViewById(R.id.btnFiltro).performClick();
		// The panel fades in, so the checks wait until its alpha reaches 1.
		Host.waitFor(() -> a.findViewById(R.id.layoutFiltri).getAlpha() == 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutFiltri).getVisibility());
		assertEquals(HEADERS, filters(a));
		pick(a, "Sort by");
		assertEquals("Sort by|Alphabetical|Distance|Town|Category|Discounts and promotions", filters(a));
		pick(a, "Alphabetical");
		assertEquals("Boutique Elena|Casa & Stile|Farmacia Centrale|Panificio Bianchi|Trattoria Da Gino|Viaggi Sole", texts(list(a), R.id.nome));
		pick(a, "Distance");
		assertEquals(NEAR_GINO, texts(list(a), R.id.nome));
		pick(a, "Sort by");
		pick(a, "Town");
		assertEquals("Sort by|Town|Saronno|Uboldo|Category|Discounts and promotions", filters(a));
		pick(a, "Saronno");
		assertEquals("Panificio Bianchi|Casa & Stile|Farmacia Centrale|Boutique Elena", texts(list(a), R.id.nome));
		pick(a, "Category");
		pick(a, "Children");
		assertEquals("Found 1 shops", label(a));
		assertEquals("Farmacia Centrale", texts(list(a), R.id.nome));
		// Picking Children a second time switches that filter off before the promotions filter is
		// tried.
		pick(a, "Children");
		pick(a, "Discounts and promotions");
		pick(a, "E-commerce");
		assertEquals("Boutique Elena", texts(list(a), R.id.nome));
		a.findViewById(R.id.btnAzzera).performClick();
		assertEquals(HEADERS, filters(a));
		// Resetting restores the headers and the latest order, even though a device position is
		// set.
		assertEquals(LATEST, texts(list(a), R.id.nome));
		a.findViewById(R.id.layoutFiltri).performClick();
		Host.waitFor(() -> a.findViewById(R.id.layoutFiltri).getVisibility() == View.INVISIBLE);
	}

	private static ListView shops(ActivityMenu menu) {
		// Position 1 of the menu list is the shops section.
		Host.clicca((ListView) menu.findViewById(R.id.lista_menu), 1);
		return list(menu);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lista);
	}

	private static String label(Activity a) {
		return Host.testo(a, R.id.lblRisultati);
	}

	private static String texts(ListView l, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			TextView t = (TextView) Host.riga(l, i).findViewById(id);
			// A row without the view adds an empty slot, so positions in the string stay aligned
			// with the list.
			s.append(i > 0 ? "|" : "").append(t == null ? "" : t.getText());
		}
		return s.toString();
	}

	private static String filters(Activity a) {
		return texts((ListView) a.findViewById(R.id.listaFiltri), R.id.text);
	}

	private static void pick(Activity a, String testo) {
		Host.clicca((ListView) a.findViewById(R.id.listaFiltri), testo);
	}

	private static ActivityNegozioDettaglio detail(String... campi) throws Exception {
		JSONObject negozio = new JSONObject(EMPTY_SHOP);
		// Arguments are taken as key, value pairs; an odd count throws at campi[i + 1].
		for (int i = 0; i < campi.length; i += 2) negozio.put(campi[i], campi[i + 1]);
		return Host.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityNegozioDettaglio.class)
				.putExtra("dettagli_negozio", negozio.toString()));
	}

	/**
	 * Clicks the first row that has R.id.icon, which is the star; if there is none, nothing
	 * happens.
	 */
	private static void star(Activity dettaglio) {
		ListView l = list(dettaglio);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View icona = Host.riga(l, i).findViewById(R.id.icon);
			if (icona != null) {
				icona.performClick();
				return;
			}
		}
	}

	// each detail row as its icon's drawable name ("img" for a loaded picture), else its text
	private static String rows(Activity a) {
		ListView l = list(a);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = Host.riga(l, i);
			String icona = icon(v);
			s.append(i > 0 ? "|" : "").append(icona != null ? icona : text(v) != null ? text(v) : "");
		}
		return s.toString();
	}

	private static String icon(View v) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			// Drawables made from a resource report its ID; a loaded picture reports none and is
			// returned as "img". The walk is depth-first, so the first icon found wins.
			int id = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			return id > 0 ? v.getResources().getResourceEntryName(id) : "img";
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (icon(((ViewGroup) v).getChildAt(i)) != null) return icon(((ViewGroup) v).getChildAt(i));
		return null;
	}

	private static String text(View v) {
		// Depth-first as well: the first TextView found gives the row's text.
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (text(((ViewGroup) v).getChildAt(i)) != null) return text(((ViewGroup) v).getChildAt(i));
		return null;
	}
}
