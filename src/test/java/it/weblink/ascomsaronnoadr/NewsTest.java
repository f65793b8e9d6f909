/*
 * Robolectric tests for the news section. They cover the list's row layout by position, the detail
 * page built as HTML in a WebView, and the fallback to a saved list when the backend is
 * unreachable. They also cover leaving the section while its download is held, a push flag that
 * opens one news item once, and a shop's own news list. news opens the section and returns its
 * list; pagina checks the screen type and returns the HTML the detail loaded.
 */
package it.weblink.ascomsaronnoadr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.alessio.Utility.PublicValues;
import it.weblink.home.FragmentHome;
import it.weblink.menu.ActivityMenu;
import it.weblink.negozi.ActivityNegozioDettaglio;
import it.weblink.news.ActivityNewsDettaglio;
import it.weblink.news.AdapterNews;
import it.weblink.special_adapter.AdapterNoContent;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/** Picks the News section in the drawer and waits for its list. */
	private static ListView news(ActivityMenu menu) {
		return Host.lista(Host.sezione(menu, 3));
	}

	private static String titolo(View riga) {
		return Host.testo(riga, R.id.titolo);
	}

	private static String pagina(Activity dettaglio) {
		assertTrue(dettaglio instanceof ActivityNewsDettaglio);
		// The detail page is checked through the HTML last loaded into its WebView.
		return shadowOf((WebView) dettaglio.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void newsListByPositionOpensDetail() {
		ActivityMenu menu = StartApp.start();
		ListView lista = news(menu);
		assertEquals(5, lista.getAdapter().getCount());
		// position 1: big image on top; 2 and 3: image beside the text; others: text only
		View prima = Host.riga(lista, 0);
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) prima).getOrientation());
		assertEquals("White night in Saronno", titolo(prima));
		assertEquals("21/06/2025", Host.testo(prima, R.id.data));
		for (int i = 1; i <= 2; i++)
			assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) Host.riga(lista, i)).getOrientation());
		assertNull(Host.riga(lista, 3).findViewById(R.id.immagine));
		assertEquals("Farmers' market in the square", titolo(Host.riga(lista, 3)));

		// Clicking position 1 opens the second news item, and its HTML carries that item's image
		// and paragraph.
		shadowOf(lista).performItemClick(1);
		String html = pagina(Host.next(menu));
		assertTrue(html.contains("<img src='/images/news/elena_collezione.jpg'"));
		assertTrue(html.contains("<p>The new autumn clothes have arrived at Boutique Elena.</p>"));
	}

	@Test
	public void savedListShowsWhenBackendIsDown() throws Exception {
		ActivityMenu menu = StartApp.start();
		try {
			// The socket is closed right away, so nothing listens on its port and every request
			// through the proxy fails.
			ServerSocket chiusa = new ServerSocket(0);
			chiusa.close();
			System.setProperty("http.proxyPort", String.valueOf(chiusa.getLocalPort()));
			ListView lista = news(menu);
			// No news list has been saved yet, so the section shows the no-content placeholder
			// with a single text item.
			assertTrue(lista.getAdapter() instanceof AdapterNoContent);
			assertEquals("No content found", lista.getAdapter().getItem(0));

			// One successful load while the backend is reachable saves the list. With the backend
			// cut off again, those 5 saved items are shown.
			Host.backend();
			news(menu);
			System.setProperty("http.proxyPort", String.valueOf(chiusa.getLocalPort()));
			lista = news(menu);
			assertTrue(lista.getAdapter() instanceof AdapterNews);
			assertEquals(5, lista.getAdapter().getCount());
			assertEquals("Longer opening hours on Saturdays", titolo(Host.riga(lista, 4)));
		} finally {
			Host.backend();
		}
	}

	@Test
	public void leavingNewsWhileItLoads() throws Exception {
		ActivityMenu menu = StartApp.start();
		ListView sezioni = (ListView) menu.findViewById(R.id.lista_menu);
		// the download fails once News shows; the user opens Home before the list is shown
		try (Socket s = Host.trattenuta(() -> {
			sezioni.performItemClick(null, 3, 0);
			Host.waitFor(() -> true);
		})) {
			// The held request is answered with a 500 only after the switch to News has been
			// processed.
			s.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n".getBytes());
		}
		// This polls up to 1000 times, 10 ms apart, until the main looper has pending work, so the
		// failure result is already queued when the user opens Home.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
		sezioni.performItemClick(null, 0, 0);
		// Executing pending transactions applies the switch to Home immediately, while the failed
		// download is still waiting to be handled.
		menu.getSupportFragmentManager().executePendingTransactions();
		Host.waitFor(() -> true);
		assertTrue(Host.sezione(menu) instanceof FragmentHome);
	}

	@Test
	public void pushFlagOpensThatNewsOnce() throws Exception {
		ActivityMenu menu = StartApp.start();
		// Flag value 4 names the news item whose detail mentions local produce. Opening the
		// section starts that detail and resets the flag to 0.
		GestionePush.setFlag(menu, "news", 4);
		news(menu);
		assertTrue(pagina(Host.next(menu)).contains("local produce"));
		assertEquals(0, GestionePush.getFlag(menu, "news"));
		news(menu);
		// With the flag at 0, a second opening starts no detail activity.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void shopNewsListsOnlyThatShop() throws Exception {
		ActivityMenu menu = StartApp.start();
		JSONObject negozio = null;
		// If no shop has contentID "101", negozio stays null and the toString call below throws.
		for (int i = 0; i < PublicValues.listaNegozi.length(); i++)
			if (PublicValues.listaNegozi.getJSONObject(i).getString("contentID").equals("101"))
				negozio = PublicValues.listaNegozi.getJSONObject(i);
		Activity scheda = Host.start(new Intent(menu, ActivityNegozioDettaglio.class).putExtra("dettagli_negozio", negozio.toString()));
		Host.clicca((ListView) scheda.findViewById(R.id.lista), "News");
		Activity lista = Host.next(scheda);
		ListView news = Host.lista(lista);
		// Only the two news items of shop 101 are listed, in this order.
		assertEquals(2, news.getAdapter().getCount());
		assertEquals("New autumn collection", titolo(Host.riga(news, 0)));
		assertEquals("Longer opening hours on Saturdays", titolo(Host.riga(news, 1)));
		shadowOf(news).performItemClick(1);
		assertTrue(pagina(Host.next(lista)).contains("open until 8 pm"));
	}
}
