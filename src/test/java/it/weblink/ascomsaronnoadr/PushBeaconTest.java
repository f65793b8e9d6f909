/*
 * Robolectric tests of the app's push handling and beacon ranging, checking the notifications
 * posted, the screens they open and the analytics hits recorded. push() finds the service the
 * manifest declares for the receive action, starts it with the message extras and reads back the
 * one posted notification. range() does the same for an IbeaconService instance fed with built
 * beacons. Both helpers cancel all notifications first, so what notifica() reads comes from that
 * call alone.
 */
package it.weblink.ascomsaronnoadr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.analytics.Tracker;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.weblink.beacon.GestioneBeacon;
import it.weblink.beacon.IbeaconService;
import it.weblink.menu.ActivityMenu;
import it.weblink.negozi.ActivityNegozioDettaglio;
import it.weblink.news.ActivityNewsDettaglio;
import it.weblink.promozioni.ActivityCouponDettaglio;
import it.weblink.promozioni.ActivityCouponLista;

@RunWith(RobolectricTestRunner.class)
public class PushBeaconTest {

	/**
	 * Used as id1 of every beacon built in range() and as the prefix of the key given to
	 * salvaInvioNotificaBeacon, where UUID + ":1:101" matches the beacon range(s, "1:101") builds.
	 */
	private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Delivers a push as the push host does: to the service the manifest declares for the RECEIVE action. */
	@SuppressWarnings("unchecked")
	private Notification push(String opcode, String id) throws Exception {
		// Setting the package limits resolution to this app's own declarations; if none matches,
		// resolveService returns null and the next line fails with a NullPointerException.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		// Loading the class by its resolved name means the test follows whatever service the
		// manifest declares for this action.
		Class<? extends Service> c = (Class<? extends Service>) Class.forName(app.getPackageManager().resolveService(i, 0).serviceInfo.name);
		// "alert" becomes the notification text ("Avviso 7" is checked below); "id" is always
		// sent, while "opcode" is left out when null, which models a plain message.
		i.putExtra("from", "123456").putExtra("alert", "Avviso " + opcode).putExtra("id", id);
		if (opcode != null) i.putExtra("opcode", opcode);
		// Clearing first makes the at-most-one check in notifica() apply to this push only.
		nm.cancelAll();
		Robolectric.buildService(c, i).create().startCommand(0, 1);
		return notifica();
	}

	private Notification notifica() {
		// Runs pending main-looper tasks so notifications posted from them are in the list read
		// next.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<Notification> l = shadowOf(nm).getAllNotifications();
		// A handler that posts twice fails here; an empty list returns null, which the tests use
		// to assert that a push was suppressed.
		assertTrue(l.size() <= 1);
		return l.isEmpty() ? null : l.get(0);
	}

	private static Intent apre(Notification n) {
		// The intent stored in the notification's PendingIntent, that is, what a tap would launch.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static String titolo(Notification n) {
		return n.extras.getString(Notification.EXTRA_TITLE);
	}

	/**
	 * Each id is "id2:id3", so "1:101" builds a beacon with id2 1 and id3 101; an id without ":"
	 * throws ArrayIndexOutOfBoundsException at p[1].
	 */
	private Notification range(IbeaconService s, String... ids) {
		nm.cancelAll();
		Beacon[] b = new Beacon[ids.length];
		for (int i = 0; i < ids.length; i++) {
			String[] p = ids[i].split(":");
			b[i] = new Beacon.Builder().setId1(UUID).setId2(p[0]).setId3(p[1]).build();
		}
		s.didRangeBeaconsInRegion(Arrays.asList(b), null);
		return notifica();
	}

	@Test
	public void pushesOpenShopNewsAndCoupon() throws Exception {
		ActivityMenu menu = StartApp.start();
		// Opcode 7 with id 101 gives a notification titled with the shop's name that opens that
		// shop's detail.
		Notification n = push("7", "101");
		assertEquals("Boutique Elena", titolo(n));
		assertEquals("Avviso 7", n.extras.getString(Notification.EXTRA_TEXT));
		Activity det = Host.start(apre(n));
		assertTrue(det instanceof ActivityNegozioDettaglio);
		assertTrue(Host.testi(det.findViewById(R.id.lista), "|").contains("Boutique Elena|"));

		// Opcode 3 targets the menu; delivering its intent to the running menu through onNewIntent
		// is what must open the drawer.
		n = push("3", "1");
		assertEquals(app.getString(R.string.app_name), titolo(n));
		assertEquals(ActivityMenu.class.getName(), apre(n).getComponent().getClassName());
		DrawerLayout drawer = (DrawerLayout) menu.findViewById(R.id.drawer_menu);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu, apre(n));
		// Advancing the clock by a second lets the drawer's slide run; computeScroll and the
		// second idle then settle its open state.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll(); // a frame drawn once the drawer's slide is over
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		ListView sezioni = (ListView) menu.findViewById(R.id.lista_menu);
		// Row 3 shows its disclosure mark; clicking it opens news 1, and afterwards the "news"
		// flag reads 0.
		assertEquals(View.VISIBLE, sezioni.getChildAt(3).findViewById(R.id.cellaMoreDisclosure).getVisibility());
		sezioni.performItemClick(sezioni.getChildAt(3), 3, 3);
		Activity news = Host.next(menu);
		assertTrue(news instanceof ActivityNewsDettaglio);
		assertEquals(1, new JSONObject(news.getIntent().getStringExtra("dettaglio")).getInt("id"));
		assertEquals(0, GestionePush.getFlag(app, "news"));

		// Opcode 5 opens the menu and raises the "coupon" flag to 1; opcode 4 with id 0 opens the
		// coupon list, whose next screen is coupon "1".
		n = push("5", "1");
		assertEquals(ActivityMenu.class.getName(), apre(n).getComponent().getClassName());
		assertEquals(1, GestionePush.getFlag(app, "coupon"));
		n = push("4", "0");
		assertEquals(ActivityCouponLista.class.getName(), apre(n).getComponent().getClassName());
		Activity lista = Host.start(apre(n));
		Activity coupon = Host.next(lista);
		assertTrue(coupon instanceof ActivityCouponDettaglio);
		assertEquals("1", new JSONObject(coupon.getIntent().getStringExtra("dettaglio")).getString("ID"));
	}

	@Test
	public void plainUnknownAndSwitchedOffPushes() throws Exception {
		// A null opcode and the opcode "6" both give an app-named notification that opens the
		// menu; for null the text is "Avviso null", since string concatenation turns null into
		// "null".
		for (String opcode : new String[] { null, "6" }) {
			Notification n = push(opcode, "0");
			assertEquals(app.getString(R.string.app_name), titolo(n));
			assertEquals("Avviso " + opcode, n.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(ActivityMenu.class.getName(), apre(n).getComponent().getClassName());
		}
		// Both pushes return null here; the first test sent the same opcode 7 push only after
		// StartApp.start().
		assertNull(push("9", "1"));
		assertNull(push("7", "101"));
		// With pushes switched off, even plain and opcode 3 pushes post nothing and the "news"
		// flag stays 0.
		GestionePush.attivaDisattivaNotifichePush(app, false);
		assertNull(push(null, "0"));
		assertNull(push("3", "1"));
		assertEquals(0, GestionePush.getFlag(app, "news"));
	}

	@Test
	public void shopBeaconNotifiesOncePerDay() throws Exception {
		StartApp.start();
		// Starting the app starts IbeaconService first, and GestioneBeacon then lists three
		// beacons.
		assertEquals(IbeaconService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(3, GestioneBeacon.getBeacons(app).length());
		// The service is created but never started; range() calls its ranging callback directly.
		IbeaconService s = Robolectric.buildService(IbeaconService.class).create().get();
		Notification n = range(s, "1:101");
		assertEquals("Boutique Elena", titolo(n));
		assertEquals("Benvenuto da Boutique Elena: scopri la nuova collezione!", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("101", new JSONObject(apre(n).getStringExtra("dettagli_negozio")).getString("contentID"));
		// A second sighting of 1:101 is not notified again, and 1:102 and 3:101 add no
		// notification either.
		assertNull(range(s, "1:101", "1:102", "3:101"));
		assertEquals("Trattoria Da Gino", titolo(range(s, "2:105")));
		// Storing an earlier send stamp for this key lets the next sighting of 1:101 notify again.
		GestioneBeacon.salvaInvioNotificaBeacon(app, UUID + ":1:101", "20000101");
		assertEquals("Boutique Elena", titolo(range(s, "1:101")));
	}

	@Test
	public void screensAndEventsReachAnalytics() throws Exception {
		// hits is static and shared by all tests, so it is cleared to keep earlier hits from
		// satisfying these checks.
		Tracker.hits.clear();
		StartApp.start();
		assertTrue(hit("screenview", "&cd", "Home"));
		Intent i = new Intent(app, ActivityNegozioDettaglio.class);
		// Index 2 of listaNegozi is the shop whose name the event label check expects.
		i.putExtra("dettagli_negozio", it.alessio.Utility.PublicValues.listaNegozi.getJSONObject(2).toString());
		Host.start(i);
		assertTrue(hit("screenview", "&cd", "Negozi: Dettaglio"));
		assertTrue(hit("event", "&el", "Casa & Stile"));
	}

	private static boolean hit(String tipo, String chiave, String valore) {
		// Iteration holds the list's lock, so writers that synchronize on the same list cannot
		// change it mid-loop.
		synchronized (Tracker.hits) {
			// A hit matches when its "&t" type equals tipo and its chiave field equals valore; the
			// first match returns true.
			for (Map<String, String> h : Tracker.hits)
				if (tipo.equals(h.get("&t")) && valore.equals(h.get(chiave))) return true;
		}
		return false;
	}
}
