/*
 * Robolectric tests of the coupon section, opened from row 4 of the menu drawer. They cover the
 * list with its "Found N coupons" label, the detail screen with validity, codes and the confirmed
 * "use" action, the filters and toolbar search, a push flag that opens one coupon, and a shop's
 * own coupon list. Backend failures come from pointing the JVM's http.proxyPort at a port that
 * refuses connections, and Host.backend() points it back at the backend.
 */
package it.weblink.ascomsaronnoadr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.weblink.menu.ActivityMenu;
import it.weblink.news.FragmentNews;
import it.weblink.promozioni.ActivityCouponDettaglio;
import it.weblink.promozioni.ActivityCouponLista;
import it.weblink.promozioni.ActivityCouponListaNegozio;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	@Before
	public void nuovoDispositivo() throws Exception {
		// uses are counted per user: the push-token user of a new install
		Host.nuovoDispositivo();
	}

	/** "N found" label and the shop names of the rows. */
	private static String righe(View v) {
		// Builds text like "Found 1 coupons | Trattoria Da Gino": the label, then " | " and the
		// shop name of each row.
		StringBuilder b = new StringBuilder(Host.testo(v, R.id.lblRisultati));
		ListView l = (ListView) v.findViewById(R.id.lista);
		// Rows are built straight from the adapter, so rows not laid out on screen are read too.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			b.append(" | ").append(Host.testo(Host.riga(l, i), R.id.negozio));
		return b.toString();
	}

	private static Activity apri(Activity da, View lista, int riga) {
		// Clicking a row must start the coupon detail, which Host.next creates and resumes.
		Host.clicca((ListView) lista.findViewById(R.id.lista), riga);
		Activity d = Host.next(da);
		assertTrue(d instanceof ActivityCouponDettaglio);
		return d;
	}

	private static void cerca(ActivityMenu menu, String testo) {
		((SearchView) ((Toolbar) menu.findViewById(R.id.toolbar_menu)).getMenu().findItem(R.id.action_cerca_coupon).getActionView()).setQuery(testo, false);
		// The condition is true at once, so this only idles the main looper after the query.
		Host.waitFor(() -> true);
	}

	private static boolean usabile(Activity d) {
		// A coupon counts as usable exactly when the toolbar's use item is visible.
		return ((Toolbar) d.findViewById(R.id.toolbar)).getMenu().findItem(R.id.btn_utilizza).isVisible();
	}

	private static void usa(Activity d) {
		assertTrue(shadowOf(d).clickMenuItem(R.id.btn_utilizza));
		// The use item first asks for confirmation, and the dialog's message is checked before the
		// positive button is pressed.
		AlertDialog conferma = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(d.getString(R.string.confirm_coupon_used), shadowOf(conferma).getMessage().toString());
		conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void couponDetailUseReloadsListAndShopCoupons() throws Exception {
		ActivityMenu menu = StartApp.start();
		View lista = Host.sezione(menu, 4);
		assertEquals("Found 4 coupons | Boutique Elena | Casa & Stile | Farmacia Centrale | Trattoria Da Gino", righe(lista));

		Activity d = apri(menu, lista, 3);
		assertEquals("Trattoria Da Gino", Host.testo(d, R.id.negozio));
		assertEquals("Free coffee", Host.testo(d, R.id.titolo));
		assertEquals("After the set lunch.", Host.testo(d, R.id.descrizione));
		assertEquals("8009876543210", Host.testo(d, R.id.codice));
		// Before any use, 3 uses remain.
		assertEquals("Valid until 31/12/2030\nYou can use it 3 more times", Host.testo(d, R.id.validita));
		// This coupon shows a barcode and hides the QR code. The push-opened coupon further down
		// shows the QR code instead.
		assertEquals(View.VISIBLE, d.findViewById(R.id.imgBarCode).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.imgQRCode).getVisibility());
		assertTrue(usabile(d));

		// backend down: an error toast and the coupon stays open
		ServerSocket chiusa = new ServerSocket(0);
		chiusa.close();
		System.setProperty("http.proxyPort", String.valueOf(chiusa.getLocalPort()));
		try {
			usa(d);
			Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		} finally {
			// Inside finally, the proxy is always pointed back at the backend, even if the wait
			// times out.
			Host.backend();
		}
		assertEquals(d.getString(R.string.errore_utilizzo_coupon), ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());

		usa(d);
		// A successful use closes the detail.
		Host.waitFor(d::isFinishing);
		// back on the menu the list reloads
		ListAdapter prima = ((ListView) lista.findViewById(R.id.lista)).getAdapter();
		// Pausing and resuming the menu is what reloads the list. The wait then checks that the
		// adapter was replaced.
		Instrumentation strumenti = InstrumentationRegistry.getInstrumentation();
		strumenti.callActivityOnPause(menu);
		strumenti.callActivityOnResume(menu);
		Host.waitFor(() -> ((ListView) lista.findViewById(R.id.lista)).getAdapter() != prima);
		d = apri(menu, lista, 3);
		// After one successful use, the remaining count drops from 3 to 2.
		assertEquals("Valid until 31/12/2030\nYou can use it 2 more times", Host.testo(d, R.id.validita));

		// the shop name opens the shop, whose coupons row lists only its coupons
		d.findViewById(R.id.negozio).performClick();
		// The shop detail opens, and its "Coupon" row leads to that shop's own coupon list.
		Activity negozio = Host.next(d);
		Host.clicca((ListView) negozio.findViewById(R.id.lista), "Coupon");
		Activity listaNegozio = Host.next(negozio);
		assertTrue(listaNegozio instanceof ActivityCouponListaNegozio);
		View contenuto = listaNegozio.findViewById(android.R.id.content);
		// Waits until the shop's coupon list has an adapter.
		Host.lista(contenuto);
		assertEquals("Found 1 coupons | Trattoria Da Gino", righe(contenuto));
		// The shop list shows the same remaining uses as the section list.
		assertEquals("Valid until 31/12/2030\nYou can use it 2 more times", Host.testo(apri(listaNegozio, contenuto, 0), R.id.validita));
	}

	@Test
	public void filtersAfterLocationFixAndTextSearch() {
		ActivityMenu menu = StartApp.start();
		View lista = Host.sezione(menu, 4);
		// The fix comes before the filters so that sorting by distance has a position to measure
		// from.
		Host.posizione(menu, 45.6137, 9.0081);

		lista.findViewById(R.id.btnFiltro).performClick();
		Host.waitFor(() -> true);
		assertEquals(View.VISIBLE, lista.findViewById(R.id.layoutFiltri).getVisibility());
		ListView filtri = (ListView) lista.findViewById(R.id.listaFiltri);
		// a header opens its options
		Host.clicca(filtri, "Sort by");
		// Sorted by distance from the fix, Trattoria Da Gino comes first.
		Host.clicca(filtri, "Distance");
		assertEquals("Found 4 coupons | Trattoria Da Gino | Casa & Stile | Farmacia Centrale | Boutique Elena", righe(lista));
		Host.clicca(filtri, "Town");
		Host.clicca(filtri, "Uboldo");
		assertEquals("Found 1 coupons | Trattoria Da Gino", righe(lista));
		// Reset after each filter so the next one is checked alone rather than combined.
		lista.findViewById(R.id.btnAzzera).performClick();
		Host.clicca(filtri, "Category");
		Host.clicca(filtri, "Children");
		assertEquals("Found 1 coupons | Farmacia Centrale", righe(lista));
		lista.findViewById(R.id.btnAzzera).performClick();
		assertEquals("Found 4 coupons | Boutique Elena | Casa & Stile | Farmacia Centrale | Trattoria Da Gino", righe(lista));

		SearchView cerca = (SearchView) ((Toolbar) menu.findViewById(R.id.toolbar_menu)).getMenu().findItem(R.id.action_cerca_coupon).getActionView();
		// A padded upper-case query is expected to match two coupons, so surrounding spaces and
		// case do not count.
		cerca.setQuery(" TILL ", false);
		Host.waitFor(() -> true);
		assertEquals("Found 2 coupons | Boutique Elena | Casa & Stile", righe(lista));
		// An empty query brings back all four coupons.
		cerca.setQuery("", false);
		Host.waitFor(() -> true);
		assertEquals("Found 4 coupons | Boutique Elena | Casa & Stile | Farmacia Centrale | Trattoria Da Gino", righe(lista));
	}

	@Test
	public void pushFlagOpensCouponOnceAndAllCouponsScreen() {
		ActivityMenu menu = StartApp.start();
		// With the "coupon" flag set to 3, opening the section starts that coupon's detail by
		// itself.
		GestionePush.setFlag(menu, "coupon", 3);
		Host.sezione(menu, 4);
		Activity d = Host.next(menu);
		assertTrue(d instanceof ActivityCouponDettaglio);
		assertEquals("Free sun cream", Host.testo(d, R.id.titolo));
		// used up: no remaining-uses line and no "use"
		assertEquals("Valid until 31/08/2030", Host.testo(d, R.id.validita));
		assertEquals(View.VISIBLE, d.findViewById(R.id.imgQRCode).getVisibility());
		assertFalse(usabile(d));
		// The flag is cleared to 0 after use, so opening the section again starts nothing.
		assertEquals(0, GestionePush.getFlag(menu, "coupon"));
		Host.sezione(menu, 4);
		assertNull(shadowOf(menu).getNextStartedActivity());

		// the all-coupons notification's screen
		Activity tutti = Host.start(new Intent(menu, ActivityCouponLista.class));
		// The list lives in R.id.contenitore, where ActivityCouponLista adds its fragment.
		View contenuto = tutti.findViewById(R.id.contenitore);
		Host.lista(contenuto);
		assertEquals("Found 4 coupons | Boutique Elena | Casa & Stile | Farmacia Centrale | Trattoria Da Gino", righe(contenuto));
	}

	@Test
	public void fixResetAndSearchBeforeCouponsLoad() {
		ActivityMenu menu = StartApp.start();
		// With the proxy on port 1, the first load fails.
		System.setProperty("http.proxyPort", "1");
		((ListView) menu.findViewById(R.id.lista_menu)).performItemClick(null, 4, 0);
		Host.waitFor(() -> true);
		View lista = Host.sezione(menu).getView();
		// The progress bar hiding marks the end of the failed load.
		Host.waitFor(() -> lista.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
		// The proxy is restored so the fix, reset and search run against a list that never loaded.
		Host.backend();
		Host.posizione(menu, 45.6137, 9.0081);
		lista.findViewById(R.id.btnAzzera).performClick();
		cerca(menu, "TILL");
		// None of these creates an adapter for a list that failed to load.
		assertNull(((ListView) lista.findViewById(R.id.lista)).getAdapter());
	}

	@Test
	public void fixAfterSearchAndLeavingBeforeAFix() {
		ActivityMenu menu = StartApp.start();
		View lista = Host.sezione(menu, 4);
		cerca(menu, "COFFEE");
		Host.posizione(menu, 45.6137, 9.0081);
		// a row opens the coupon it shows
		String negozio = Host.testo(Host.riga((ListView) lista.findViewById(R.id.lista), 0), R.id.negozio);
		// The opened detail belongs to the shop shown in the tapped row of the search result.
		assertEquals(negozio, Host.testo(apri(menu, lista, 0), R.id.negozio));

		// a list left before its fix gets no more fixes
		Host.sezione(menu, 4);
		// Section 4 is reopened and then left for section 3 before any fix. The fix that follows
		// must leave the news section in place.
		Host.sezione(menu, 3);
		Host.posizione(menu, 45.62, 9.03);
		assertTrue(Host.sezione(menu) instanceof FragmentNews);
	}
}
