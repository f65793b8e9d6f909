/*
 * Robolectric tests of the shop detail screen and of what its rows open: web pages, coupon and
 * news lists, e-mail, phone calls, map routes, the product catalogue with its PDF, the gallery and
 * the loyalty card section. dettaglio() fetches the shop list after Host.backend(), picks one
 * entry by ID and starts the detail activity with it as "dettagli_negozio". Rows are clicked by
 * their label through Host.clicca, and the activities they launch are read with prossima() or
 * Host.next(). Several tests set http.proxyPort to 1 and then call Host.backend() again, so both
 * the failing path and the working path are checked.
 */
package it.weblink.ascomsaronnoadr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.artifex.mupdf.MuPDFActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import it.alessio.JSON.JSON;
import it.weblink.marchi.ActivityBrands;
import it.weblink.marchi.ActivityGallery;
import it.weblink.marchi.Adapter2Images;
import it.weblink.marchi.AdapterHeaderImmagini;
import it.weblink.menu.ActivityMenu;
import it.weblink.my_shopping_card.FragmentMyShoppingCard;
import it.weblink.negozi.ActivityMappa;
import it.weblink.negozi.ActivityNegozioDettaglio;
import it.weblink.negozi.ActivityWebview;
import it.weblink.news.ActivityNewsNegozio;
import it.weblink.promozioni.ActivityCouponListaNegozio;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

	/**
	 * Base of every service request; the query in dettaglio() asks for app 1, the guest user and
	 * English.
	 */
	private static final String SERVIZIO = "http://portal.example/service.svc/";

	// the detail of a shop as the lists open it: the shop's JSON from getshopsfromdevice
	private static ActivityNegozioDettaglio dettaglio(int id) throws Exception {
		Host.backend();
		JSONArray negozi = JSON.getJSONarray(SERVIZIO + "getshopsfromdevice?idapp=1&username=ospite&language=en");
		// Stays null if no shop has the ID, and toString() below then throws a
		// NullPointerException; if several shops match, the last one wins.
		JSONObject negozio = null;
		for (int i = 0; i < negozi.length(); i++)
			if (negozi.getJSONObject(i).getInt("ID") == id) negozio = negozi.getJSONObject(i);
		return Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityNegozioDettaglio.class).putExtra("dettagli_negozio", negozio.toString()));
	}

	private static List<String> righe(ListView l) {
		List<String> r = new ArrayList<>();
		// Each row's texts are joined with no separator, one string per adapter position.
		for (int p = 0; p < l.getAdapter().getCount(); p++) r.add(Host.testi(Host.riga(l, p), ""));
		return r;
	}

	private static Intent prossima(Activity a, Class<?> c) {
		// getNextStartedActivity removes the intent it returns, so successive calls check launches
		// in order; if nothing was launched, n is null and getComponent throws.
		Intent n = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), n.getComponent().getClassName());
		return n;
	}

	@Test
	public void righeDelNegozioApronoLeLoroSchermate() throws Exception {
		ActivityNegozioDettaglio d = dettaglio(1);
		ListView l = Host.lista(d);
		Host.clicca(l, "Website");
		Activity web = Host.next(d);
		// The Website row opens an in-app WebView that loads the site.
		assertEquals("http://www.boutique-elena.example", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		Host.clicca(l, "Twitter");
		assertEquals("http://twitter.example/boutiqueelena", prossima(d, ActivityWebview.class).getStringExtra("link"));
		Host.clicca(l, "Coupon");
		assertEquals("101", prossima(d, ActivityCouponListaNegozio.class).getStringExtra("IDNegozio"));
		Host.clicca(l, "News");
		assertEquals("101", prossima(d, ActivityNewsNegozio.class).getStringExtra("IDNegozio"));
		// The card row opens a screen that contains btnSito.
		Host.clicca(l, "Sconto 10% con My Shopping Card");
		assertNotNull(Host.next(d).findViewById(R.id.btnSito));
	}

	@Test
	public void eCommerceEmailETelefono() throws Exception {
		ActivityNegozioDettaglio d = dettaglio(1);
		ListView l = Host.lista(d);
		Host.clicca(l, "Acquista online");
		// With no activity registered for the URL, the online-shop row opens the in-app
		// ActivityWebview.
		assertEquals("http://shop.boutique-elena.example", prossima(d, ActivityWebview.class).getStringExtra("link"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Once a handler is registered for this exact ACTION_VIEW and URL, the same click sends an
		// implicit intent with no component instead.
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.boutique-elena.example")), browser);
		Host.clicca(l, "Acquista online");
		Intent esterno = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, esterno.getAction());
		assertNull(esterno.getComponent());

		Host.clicca(l, "E-mail");
		Intent scelta = shadowOf(d).getNextStartedActivity();
		// E-mail goes through a chooser that wraps a SENDTO intent with a mailto URI carrying a
		// subject.
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent mail = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:info@boutique-elena.example?subject="));

		// The phone row asks first: the negative button launches nothing, while the positive one
		// launches ACTION_CALL with the number unchanged, space included.
		Host.clicca(l, "333 1112233");
		AlertDialog domanda = ShadowAlertDialog.getLatestAlertDialog();
		domanda.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// waitFor polls until the condition holds, since the dialog's dismissal and the call's
		// launch can happen after the click returns.
		Host.waitFor(() -> !domanda.isShowing());
		assertNull(shadowOf(d).getNextStartedActivity());
		Host.clicca(l, "333 1112233");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent chiama = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, chiama.getAction());
		assertEquals("tel:333 1112233", chiama.getDataString());
	}

	private static GoogleMap mappa(Activity m) {
		return ((MapFragment) m.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static void vicino(double lat, double lng, LatLng p) {
		// A tolerance of 1e-4 degrees is about 11 m of latitude.
		assertEquals(lat, p.latitude, 1e-4);
		assertEquals(lng, p.longitude, 1e-4);
	}

	@Test
	public void percorsoDallIndirizzoDelNegozio() throws Exception {
		ActivityNegozioDettaglio d = dettaglio(1);
		// The device position is set before the address row is clicked, so the route starts from
		// 45.62, 9.03.
		Host.posizione(d, 45.62, 9.03);
		Host.clicca(Host.lista(d), "Via Roma 12\nSaronno - 21047");
		Activity m = Host.next(d);
		// Item 0 of the dialog draws a route with a polyline; item 1, used in the next test, shows
		// only a marker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		GoogleMap g = mappa(m);
		Host.waitFor(() -> g.getMarkers().size() == 1);
		List<LatLng> punti = g.getPolylines().get(0).getPoints();
		vicino(45.62, 9.03, punti.get(0));
		vicino(45.6256, 9.0368, punti.get(punti.size() - 1));
		vicino(45.6256, 9.0368, g.getMarkers().get(0).getPosition());
		// The camera target is the midpoint of the route's ends: (45.62 + 45.6256) / 2 = 45.6228
		// and (9.03 + 9.0368) / 2 = 9.0334.
		vicino(45.6228, 9.0334, g.getCameraPosition().target);

		// After switching to the car route there is still one polyline and one marker, so the
		// earlier ones are removed rather than added to.
		shadowOf(m).clickMenuItem(R.id.btn_auto);
		View progresso = m.findViewById(R.id.progressBarMappa);
		Host.waitFor(() -> progresso.getVisibility() != View.VISIBLE);
		assertEquals(1, g.getPolylines().size());
		assertEquals(1, g.getMarkers().size());

		// without the shop's coordinates the route goes to its address, "&" and all
		GoogleMap perIndirizzo = mappa(Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityMappa.class).putExtra("my_latitudine", 45.62)
				.putExtra("my_longitudine", 9.03).putExtra("indirizzo", "Casa & Stile, Via Varese 8\nSaronno - 21047")));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.waitFor(() -> perIndirizzo.getMarkers().size() == 1);
		vicino(45.6279, 9.0315, perIndirizzo.getMarkers().get(0).getPosition());
	}

	@Test
	public void senzaPosizioneUnMarkerSulNegozio() {
		Host.backend();
		// "latitudine"/"longitudine" carry the shop's position; no "my_" device position is given.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityMappa.class).putExtra("latitudine", 45.6152).putExtra("longitudine", 9.0055)
				.putExtra("indirizzo", "Via Roma 20, Uboldo, 21040");
		GoogleMap g = mappa(Host.start(i));
		// Item 1 shows the shop's marker with no route, centred on it at zoom 15.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.waitFor(() -> !g.getMarkers().isEmpty());
		assertTrue(g.getPolylines().isEmpty());
		vicino(45.6152, 9.0055, g.getMarkers().get(0).getPosition());
		vicino(45.6152, 9.0055, g.getCameraPosition().target);
		assertEquals(15, g.getCameraPosition().zoom, 0);

		// putExtra changes i itself, so this start and the next one both carry the zero
		// coordinates; zero is treated as missing, and the address is geocoded to the same point.
		GoogleMap perIndirizzo = mappa(Host.start(i.putExtra("latitudine", 0.0).putExtra("longitudine", 0.0)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.waitFor(() -> !perIndirizzo.getMarkers().isEmpty());
		vicino(45.6152, 9.0055, perIndirizzo.getMarkers().get(0).getPosition());

		// An "&" in the address still geocodes to the shop.
		GoogleMap conE = mappa(Host.start(i.putExtra("indirizzo", "Casa & Stile, Via Varese 8, Saronno, 21047")));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.waitFor(() -> !conE.getMarkers().isEmpty());
		vicino(45.6279, 9.0315, conE.getMarkers().get(0).getPosition());
	}

	@Test
	public void catalogoLivelliEPdf() throws Exception {
		ActivityNegozioDettaglio d = dettaglio(1);
		// catalogue unreachable: an empty list
		System.setProperty("http.proxyPort", "1");
		// With the proxy port broken, the catalogue screen opens with an empty list.
		Host.clicca(Host.lista(d), "Products and services");
		assertEquals(0, Host.lista(Host.next(d)).getAdapter().getCount());
		Host.backend();
		Host.clicca(Host.lista(d), "Products and services");
		Activity radice = Host.next(d);
		ListView l = Host.lista(radice);
		// the code leaves out "galleria" nodes (Galleria, ID 1005)
		assertEquals("[Collezioni, Nuovi arrivi, Lookbook, La nostra storia, Sito web, Catalogo PDF]", righe(l).toString());
		// The first row is not enabled, and row 1 shows the disclosure mark that leads to a
		// sub-level.
		assertFalse(l.getAdapter().isEnabled(0));
		assertEquals(View.VISIBLE, Host.riga(l, 1).findViewById(R.id.cellaMoreDisclosure).getVisibility());

		Host.clicca(l, "Nuovi arrivi");
		ListView figli = Host.lista(Host.next(radice));
		assertEquals("[Giacche, Maglieria]", righe(figli).toString());
		// Leaf rows keep their disclosure mark INVISIBLE.
		assertEquals(View.INVISIBLE, Host.riga(figli, 0).findViewById(R.id.cellaMoreDisclosure).getVisibility());
		Host.clicca(l, "Lookbook");
		ListView look = Host.lista(Host.next(radice));
		// A Lookbook node uses Adapter2Images; a story node uses AdapterHeaderImmagini, with a
		// text row followed by two image rows that have no text.
		assertTrue(look.getAdapter() instanceof Adapter2Images);
		assertEquals(2, look.getAdapter().getCount());
		Host.clicca(l, "La nostra storia");
		ListView storia = Host.lista(Host.next(radice));
		assertTrue(storia.getAdapter() instanceof AdapterHeaderImmagini);
		assertEquals("[Dal 1978 vestiamo Saronno con capi scelti in Italia., , ]", righe(storia).toString());
		Host.clicca(l, "Sito web");
		Intent web = prossima(radice, ActivityWebview.class);
		assertEquals("http://www.boutique-elena.example/collezione", web.getStringExtra("link"));
		// The web row passes "Brands" as "daDove" along with the link.
		assertEquals("Brands", web.getStringExtra("daDove"));

		File pdf = new File("/mnt/sdcard/AppVendor/myShopping/catalog/pdf/elena_autunno.pdf");
		// The file is deleted first so that the download path runs; with the proxy broken, the
		// progress dialog closes, nothing is launched and no file is written.
		pdf.delete();
		System.setProperty("http.proxyPort", "1");
		Host.clicca(l, "Catalogo PDF");
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(radice).getNextStartedActivity());
		assertFalse(pdf.exists());
		Host.backend();
		Host.clicca(l, "Catalogo PDF");
		Host.waitFor(() -> shadowOf(radice).peekNextStartedActivity() != null);
		Activity lettore = Host.start(shadowOf(radice).getNextStartedActivity());
		// Once downloaded, the PDF reader shows the file name and the page count "1 / 1".
		assertEquals("elena_autunno.pdf\n1 / 1", Host.testi(lettore.getWindow().getDecorView(), ""));
		// Resetting makes the null-dialog check below prove that the third click, with the file
		// present, opens MuPDFActivity directly without a progress dialog.
		ShadowDialog.reset();
		Host.clicca(l, "Catalogo PDF");
		assertEquals(pdf.getPath(), prossima(radice, MuPDFActivity.class).getData().getPath());
		assertNull(ShadowDialog.getLatestDialog());
		// Removed so that a later run starts again from the download path.
		pdf.delete();
	}

	private static void pagine(Activity galleria, String... immagini) {
		ViewPager vp = (ViewPager) galleria.findViewById(R.id.galleryPager);
		Host.waitFor(() -> vp.getAdapter() != null);
		assertEquals(immagini.length, vp.getAdapter().getCount());
		for (int i = 0; i < immagini.length; i++) {
			// Making the page current before reading it ensures its fragment has a view.
			vp.setCurrentItem(i);
			ImageView pagina = (ImageView) ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView().findViewById(R.id.imageViewGallery);
			Host.waitFor(() -> pagina.getDrawable() != null);
			// The test expects each served image to be filled with the low 24 bits of its path's
			// hashCode, so the pixel at (100, 100) shows which image was loaded; a mismatch
			// reports the path.
			assertEquals(immagini[i], immagini[i].hashCode() & 0xffffff, ((BitmapDrawable) pagina.getDrawable()).getBitmap().getPixel(100, 100) & 0xffffff);
		}
	}

	@Test
	public void galleriaUnaPaginaPerImmagine() throws Exception {
		ActivityNegozioDettaglio d = dettaglio(1);
		Host.clicca(Host.lista(d), "Gallery");
		pagine(Host.next(d), "/images/products/elena_1.jpg", "/images/products/elena_2.jpg", "/images/products/elena_3.jpg");

		// a catalogue node, as ActivityBrands opens a "galleria" row
		JSONArray prodotti = JSON.getJSONarray("http://catalog.example/service.svc/getproductsfromdevice?idroom=101");
		// a node without fatherID is left out
		prodotti.getJSONObject(0).remove("fatherID");
		String[] lista = new String[prodotti.length()];
		for (int i = 0; i < lista.length; i++) lista[i] = prodotti.getJSONObject(i).toString();
		// "lista" holds the nodes as JSON strings; "fatherID" 1005 selects the gallery node's
		// children, which gives two pages.
		pagine(Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityGallery.class).putExtra("fatherID", 1005).putExtra("lista", lista)),
				"/catalog/galleria/vetrina1.jpg", "/catalog/galleria/vetrina2.jpg");
	}

	@Test
	public void myShoppingCardApreSitoEBanca() {
		ActivityMenu menu = StartApp.start();
		ListView sezioni = (ListView) menu.findViewById(R.id.lista_menu);
		// Position 5 of the menu list opens the card section; the view argument can be null here.
		sezioni.performItemClick(null, 5, 0);
		Host.waitFor(() -> Host.sezione(menu) instanceof FragmentMyShoppingCard);
		menu.findViewById(R.id.btnSito).performClick();
		assertEquals("http://www.loyalty.example/card", shadowOf(menu).getNextStartedActivity().getDataString());
		menu.findViewById(R.id.btnBanca).performClick();
		Intent banca = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, banca.getAction());
		// The bank button sends an implicit ACTION_VIEW for the bank's page instead of opening an
		// in-app screen.
		assertEquals("https://www.ubibanca.com/bpb", banca.getDataString());
	}
}
