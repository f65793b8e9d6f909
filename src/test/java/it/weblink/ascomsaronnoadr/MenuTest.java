/*
 * Robolectric tests for the main ActivityMenu. They check that drawer rows open each section with
 * its title, and that home buttons and the banner lead to categories and promotions. They check
 * that data saved on the device refills the shared PublicValues lists when the backend is
 * unreachable, and that push flags set markers on drawer rows. They also check that the privacy
 * alert returns until it is accepted, that the promotions search filters coupons, and that the
 * cell adapters render their rows. clickRiga and apri open a section or a fresh menu and wait
 * until the new section has finished loading.
 */
package it.weblink.ascomsaronnoadr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import it.alessio.DB.QueryDB;
import it.alessio.Utility.PublicValues;
import it.alessio.celle.CellaIconTextCheck;
import it.alessio.celle.CellaMore;
import it.alessio.celle.CellaOnlyText;
import it.alessio.celle.CellaTextCheck;
import it.weblink.account.ActivityTerminiUtilizzo;
import it.weblink.account.FragmentLogin;
import it.weblink.account.FragmentProfilo;
import it.weblink.beacon.GestioneBeacon;
import it.weblink.home.FragmentHome;
import it.weblink.intorno.FragmentIntornoTe;
import it.weblink.menu.ActivityMenu;
import it.weblink.my_shopping_card.FragmentMyShoppingCard;
import it.weblink.negozi.ActivitySottocategorie;
import it.weblink.negozi.FragmentMacrocategorie;
import it.weblink.news.FragmentNews;
import it.weblink.promozioni.FragmentCouponLista;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static void clickRiga(ActivityMenu menu, int riga) {
		ListView lista = (ListView) menu.findViewById(R.id.lista_menu);
		// The click passes the row's own view from Host.riga, as a real tap would.
		lista.performItemClick(Host.riga(lista, riga), riga, 0);
		Host.waitFor(() -> true); // the new section replaces the old one first
		// a section that loads its list finishes before the next one opens, as a user waits for it
		Host.waitFor(() -> Host.sezione(menu).getView() != null && !visibile(Host.sezione(menu).getView(), R.id.progressBar)
				&& !visibile(Host.sezione(menu).getView(), R.id.progressBarListViewHeader));
	}

	/**
	 * Returns false when the view has no child with that id, so sections without a progress bar
	 * count as loaded.
	 */
	private static boolean visibile(View v, int id) {
		return v.findViewById(id) != null && v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static ListView couponDopoCaricamento(ActivityMenu menu) {
		// Row 4 is the promotions section (FragmentCouponLista in the section list test). The wait
		// below uses that section's own progress bar before the coupon list is returned.
		clickRiga(menu, 4);
		View v = Host.sezione(menu).getView();
		Host.waitFor(() -> v.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
		return (ListView) v.findViewById(R.id.lista);
	}

	private static void cerca(ActivityMenu menu, String testo) {
		Toolbar toolbar = (Toolbar) menu.findViewById(R.id.toolbar_menu);
		assertTrue(toolbar.getMenu().findItem(R.id.action_cerca_coupon).isVisible());
		((SearchView) toolbar.getMenu().findItem(R.id.action_cerca_coupon).getActionView()).setQuery(testo, false);
		Host.waitFor(() -> true);
	}

	private static ActivityMenu apri(Context ctx) {
		// A second ActivityMenu starts from ctx and sees whatever state the earlier one left, such
		// as saved data or an accepted privacy popup.
		ActivityMenu menu = Host.start(new Intent(ctx, ActivityMenu.class));
		Host.waitFor(() -> Host.sezione(menu) != null);
		return menu;
	}

	@Test
	public void homeButtonOpensItsCategoryAndBannerOpensSection() {
		ActivityMenu menu = StartApp.start();
		// The second home button opens the Food subcategory list, which has two entries.
		menu.findViewById(R.id.btn2).performClick();
		Activity a = Host.next(menu);
		assertTrue(a instanceof ActivitySottocategorie);
		assertEquals("Food", a.getTitle());
		assertEquals(2, ((ListView) a.findViewById(R.id.lista)).getAdapter().getCount());
		int[] pulsanti = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
		String[] nomi = {"Clothing", "Food", "Home", "Health and beauty"};
		for (int i = 0; i < 4; i++) {
			menu.findViewById(pulsanti[i]).performClick();
			// Button i sends ID i+1 as a string with its category name; for example btn4 sends "4"
			// and "Health and beauty".
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(String.valueOf(i + 1), intent.getStringExtra("ID"));
			assertEquals(nomi[i], intent.getStringExtra("titolo"));
		}
		menu.findViewById(R.id.banner).performClick();
		// The banner switches the menu to the promotions section instead of starting a new
		// activity.
		Host.waitFor(() -> Host.sezione(menu) instanceof FragmentCouponLista);
		assertEquals("Promotions", menu.getTitle());
	}

	@Test
	public void dataIsSavedAndUsedWhenBackendIsDown() throws Exception {
		ActivityMenu menu = StartApp.start();
		assertEquals(6, PublicValues.listaNegozi.length());
		// Until a filter is applied, the filtered shop list is the same object as the full list,
		// not a copy.
		assertSame(PublicValues.listaNegozi, PublicValues.listaNegoziFiltrata);
		assertEquals("101", GestioneBeacon.getBeacons(menu).getJSONObject("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6:1:101").getString("negozioID"));
		assertEquals(3, GestioneBeacon.getBeacons(menu).length());
		// Clearing the in-memory lists means only data saved by the first start can refill them in
		// the offline menu.
		PublicValues.listaNegozi = PublicValues.listaMacrocategorie = PublicValues.listaSottocategorie = null;
		PublicValues.basicAppInfo = null;
		// Port 1 for the proxy leaves the backend unreachable for the menu opened next.
		System.setProperty("http.proxyPort", "1");
		try {
			ActivityMenu offline = apri(menu);
			assertEquals(6, PublicValues.listaNegozi.length());
			assertEquals("Boutique Elena", PublicValues.listaNegoziFiltrata.getJSONObject(0).getString("name"));
			assertEquals(6, PublicValues.listaMacrocategorie.length());
			assertEquals(13, PublicValues.listaSottocategorie.length());
			assertEquals(4, PublicValues.basicAppInfo.getInt("menu_da_aprire"));
			// The label of home button 4 comes from the saved data and matches the name btn4 sends
			// above.
			assertEquals("Health and beauty", Host.testo(offline.findViewById(R.id.contenuto_menu), R.id.testo4));
		} finally {
			Host.backend();
		}
	}

	@Test
	public void sectionsOpenFromListAndProfileFollowsLogin() {
		ActivityMenu menu = StartApp.start();
		// attese[i] and titoli[i] are the section class and title that drawer row i must produce.
		Class<?>[] attese = {FragmentHome.class, FragmentMacrocategorie.class, FragmentIntornoTe.class, FragmentNews.class,
				FragmentCouponLista.class, FragmentMyShoppingCard.class, FragmentLogin.class};
		String[] titoli = menu.getResources().getStringArray(R.array.arrSezioniMenu);
		for (int i = 0; i < 7; i++) {
			clickRiga(menu, i);
			assertEquals(attese[i], Host.sezione(menu).getClass());
			assertEquals(titoli[i], menu.getTitle());
		}
		// With no user saved, row 6 opened the login section, and the fromProfilo argument marks
		// it as opened from the profile row.
		assertTrue(Host.sezione(menu).getArguments().getBoolean("fromProfilo"));
		// Once credentials are saved, the menu_click_profilo broadcast must switch the section to
		// the profile.
		QueryDB.salvaAccessoDB(menu, "mario.rossi@example.com", "password1");
		LocalBroadcastManager.getInstance(menu).sendBroadcast(new Intent("menu_click_profilo"));
		Host.waitFor(() -> Host.sezione(menu) instanceof FragmentProfilo);
	}

	@Test
	public void markersFollowPushFlags() {
		ActivityMenu menu = StartApp.start();
		ListView lista = (ListView) menu.findViewById(R.id.lista_menu);
		GestionePush.setFlag(menu, "news", 7);
		GestionePush.setFlag(menu, "coupon", 3);
		LocalBroadcastManager.getInstance(menu).sendBroadcast(new Intent("refresh_icone_menu"));
		Host.waitFor(() -> true);
		// Index i is drawer row i. The news flag marks row 3 with the disclosure icon and the
		// coupon flag marks row 4 with the check icon. 0 means no marker, shown as INVISIBLE
		// rather than GONE.
		int[] attesi = {0, 0, 0, R.drawable.disclosure, R.drawable.check, 0, 0};
		for (int i = 0; i < 7; i++) {
			ImageView marker = (ImageView) Host.riga(lista, i).findViewById(R.id.cellaMoreDisclosure);
			assertEquals(attesi[i] != 0 ? View.VISIBLE : View.INVISIBLE, marker.getVisibility());
			if (attesi[i] != 0) assertEquals(attesi[i], shadowOf(marker.getDrawable()).getCreatedFromResId());
		}
		// A flag back at 0 hides its marker again after the next refresh broadcast.
		GestionePush.setFlag(menu, "news", 0);
		LocalBroadcastManager.getInstance(menu).sendBroadcast(new Intent("refresh_icone_menu"));
		Host.waitFor(() -> true);
		assertEquals(View.INVISIBLE, Host.riga(lista, 3).findViewById(R.id.cellaMoreDisclosure).getVisibility());
	}

	@Test
	public void privacyAlertUntilAcceptedAndItsPolicy() {
		ActivityMenu menu = StartApp.start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(menu.getString(R.string.popup_privacy_titolo), shadowOf(alert).getTitle().toString());
		// Declining opens the terms activity and leaves the popup pending, so it must show again
		// in the next menu.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.next(menu) instanceof ActivityTerminiUtilizzo);
		assertTrue(GestionePush.visualizzaPopupPrivacy(menu));
		// The reset drops the old dialog, so getLatestAlertDialog can only return one shown by the
		// menu opened next; the null at the end proves no alert appeared.
		ShadowAlertDialog.reset();
		apri(menu);
		alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> !GestionePush.visualizzaPopupPrivacy(menu));
		ShadowAlertDialog.reset();
		apri(menu);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void promotionsSearchFiltersCoupons() {
		ActivityMenu menu = StartApp.start();
		ListView coupon = couponDopoCaricamento(menu);
		assertEquals(4, coupon.getAdapter().getCount());
		// Upper case and surrounding spaces in the query still match exactly one coupon.
		cerca(menu, "  COFFEE ");
		assertEquals(1, coupon.getAdapter().getCount());
		assertEquals("Found 1 coupons", Host.testo(Host.sezione(menu).getView(), R.id.lblRisultati));
		// A query containing & still filters correctly to one coupon.
		cerca(menu, "casa & stile");
		assertEquals(1, coupon.getAdapter().getCount());
		// An empty query restores all four coupons.
		cerca(menu, "");
		assertEquals(4, coupon.getAdapter().getCount());
	}

	@Test
	public void cellsRenderTheirRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		ViewGroup padre = new ListView(ctx);
		String[] voci = {"Negozi", "Home", "News"};
		// In the flag array, true at index 0 goes with row 0 being a header: it is not enabled and
		// shows its text in the header view.
		ListAdapter more = new CellaMore(ctx, voci, ctx.getResources().obtainTypedArray(R.array.arrIconeMenu), null, new boolean[] {true, false, false});
		assertFalse(more.isEnabled(0));
		assertEquals("Negozi", Host.testo(more.getView(0, null, padre), R.id.cellaHeaderTesto));
		View riga = more.getView(1, null, padre);
		assertEquals("Home", Host.testo(riga, R.id.cellaMoreTesto));
		// Row 1 shows its text and an icon from the typed array; with its flag false, its marker
		// is INVISIBLE.
		assertEquals(R.drawable.menu_negozi, shadowOf(((ImageView) riga.findViewById(R.id.cellaMoreImmagine)).getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, riga.findViewById(R.id.cellaMoreDisclosure).getVisibility());

		// The checkbox of each row is VISIBLE where the flag array holds true and INVISIBLE where
		// it holds false.
		CellaTextCheck tc = new CellaTextCheck(ctx, R.layout.cella_text_check, voci, new boolean[] {false, true, false});
		assertEquals("Home", Host.testo(tc.getView(1, null, padre), R.id.cellaCheckTesto));
		assertEquals(View.VISIBLE, tc.getView(1, null, padre).findViewById(R.id.cellaCheckCheckbox).getVisibility());
		assertEquals(View.INVISIBLE, tc.getView(2, null, padre).findViewById(R.id.cellaCheckCheckbox).getVisibility());

		CellaIconTextCheck itc = new CellaIconTextCheck(ctx, R.layout.cella_icon_text_check, new ArrayList<>(Arrays.asList(voci)),
				new ArrayList<>(Arrays.asList("/a.png", "/b.png", "/c.png")), new ArrayList<>(Arrays.asList(true, false, false)));
		// setCheck turns on row 1 after construction, while row 2 stays unchecked and its checkbox
		// INVISIBLE.
		itc.setCheck(1, true);
		assertEquals("News", Host.testo(itc.getView(2, null, padre), R.id.cellaCheckIconTesto));
		assertEquals(View.VISIBLE, itc.getView(1, null, padre).findViewById(R.id.cellaCheckIconCheckbox).getVisibility());
		assertEquals(View.INVISIBLE, itc.getView(2, null, padre).findViewById(R.id.cellaCheckIconCheckbox).getVisibility());

		CellaOnlyText ot = new CellaOnlyText(ctx, new ArrayList<>(Arrays.asList(voci)));
		assertEquals(3, ot.getCount());
		assertEquals("News", Host.testo(ot.getView(2, null, padre), R.id.text));
	}
}
