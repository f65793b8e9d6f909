package it.weblink.ascomsaronnoadr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import backend.BackendServer;
import it.weblink.menu.ActivityMenu;

/**
 * The host's part, shared by the start (StartApp) and the tests: starts the backend stand-in once and points the
 * JVM proxy at it (or at a server that holds a request), waits on the app's worker threads while running the main looper, and starts each activity the
 * app asks for. Also what the tests share: a new device's token, a location fix, the menu's sections, reading texts
 * on screen and clicking list rows.
 */
public final class Host {

	private static BackendServer backend;

	public static synchronized BackendServer backend() {
		if (backend == null) {
			try {
				backend = BackendServer.start(0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
		}
		backend.useAsProxy();
		return backend;
	}

	/** Runs the main looper until the condition holds (worker threads post back with runOnUiThread). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs apri with the proxy pointed at a server that takes the next request and holds it, then points the proxy back
	 * at the backend and returns that request, its headers read, for the test to answer when it likes.
	 */
	public static Socket trattenuta(Runnable apri) throws IOException {
		ServerSocket lento = new ServerSocket(0);
		try {
			lento.setSoTimeout(20000);
			System.setProperty("http.proxyPort", String.valueOf(lento.getLocalPort()));
			apri.run();
			Socket richiesta = lento.accept();
			BufferedReader domanda = new BufferedReader(new InputStreamReader(richiesta.getInputStream()));
			while (!domanda.readLine().isEmpty()) ;
			return richiesta;
		} finally {
			lento.close();
			backend();
		}
	}

	/** Waits until the activity starts another one, then creates, starts and resumes it as the system would. */
	public static Activity next(Activity from) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T a = Robolectric.buildActivity(c, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Forgets the push token the app keeps in a static: the next start registers a new one, as a new device does. */
	public static void nuovoDispositivo() throws Exception {
		java.lang.reflect.Field f = GCMIntentService.class.getDeclaredField("tokenID");
		f.setAccessible(true);
		f.set(null, "");
	}

	/** A GPS fix now at lat, lon, then runs the main looper. */
	public static void posizione(Activity a, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment the menu shows. */
	public static Fragment sezione(ActivityMenu menu) {
		return menu.getSupportFragmentManager().findFragmentById(R.id.contenuto_menu);
	}

	/** Picks row p of the drawer and returns the view of the section it opens, once its list is loaded. */
	public static View sezione(ActivityMenu menu, int p) {
		((ListView) menu.findViewById(R.id.lista_menu)).performItemClick(null, p, 0);
		waitFor(() -> true);
		View v = sezione(menu).getView();
		lista(v);
		return v;
	}

	/** The list R.id.lista under v, once it has an adapter. */
	public static ListView lista(View v) {
		ListView l = (ListView) v.findViewById(R.id.lista);
		waitFor(() -> l.getAdapter() != null);
		return l;
	}

	public static ListView lista(Activity a) {
		return lista(a.getWindow().getDecorView());
	}

	/** The text of the TextView with that id under v; null if there is none. */
	public static String testo(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	public static String testo(Activity a, int id) {
		return testo(a.getWindow().getDecorView(), id);
	}

	/** The texts of all TextViews under v, in order, each followed by fine. */
	public static String testi(View v, String fine) {
		if (v instanceof TextView) return ((TextView) v).getText() + fine;
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += testi(((ViewGroup) v).getChildAt(i), fine);
		return s;
	}

	/** The view the adapter makes for row p. */
	public static View riga(ListView l, int p) {
		return l.getAdapter().getView(p, null, l);
	}

	/** Clicks row p, then runs the main looper. */
	public static void clicca(ListView l, int p) {
		l.performItemClick(riga(l, p), p, 0);
		waitFor(() -> true);
	}

	/** Clicks the first row whose texts make just the given one; it must be there and enabled. */
	public static void clicca(ListView l, String testo) {
		int p = 0;
		while (p < l.getAdapter().getCount() && !testi(riga(l, p), "").equals(testo)) p++;
		if (p == l.getAdapter().getCount() || !l.getAdapter().isEnabled(p)) throw new AssertionError(testo);
		clicca(l, p);
	}
}
