/*
 * Checks the start path against the in-memory BackendServer, each test from the state
 * Host.nuovoDispositivo() sets up. A first start reaches the menu and leaves an account named
 * after the push token. A start without a token still reaches the menu. A saved account logs in
 * and takes over the device's token.
 */
package it.weblink.ascomsaronnoadr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import it.alessio.DB.QueryDB;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicValues;
import it.weblink.home.FragmentHome;
import it.weblink.menu.ActivityMenu;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void nuovoDispositivo() throws Exception {
		Host.nuovoDispositivo();
	}

	@Test
	public void startReachesMenuWithSectionsAndHome() {
		ActivityMenu menu = StartApp.start();
		assertEquals(7, ((ListView) menu.findViewById(R.id.lista_menu)).getAdapter().getCount());
		assertTrue(Host.sezione(menu) instanceof FragmentHome);
		assertEquals("Clothing", Host.testo(menu, R.id.testo1));
		String token = GCMIntentService.getTokenID(ctx);
		// The answer is OK only if an account named after the token exists with this password.
		assertEquals("OK", HTTP.sendGetRequest("/login?username=" + token + "&password=passwordfittizia&token=" + token + "&idapp=1"));
		assertTrue(QueryDB.seNonRegistrato(ctx));
	}

	@Test
	public void startOpensMenuWhenNoTokenCanBeHad() throws Exception {
		Field f = GCMIntentService.class.getDeclaredField("tokenID");
		f.setAccessible(true);
		f.set(null, null); // getTokenID then fails and gives "", as when Play services can't give a token
		try {
			// Passing means only that start returns; the finally block resets the device even when
			// start throws.
			StartApp.start();
		} finally {
			Host.nuovoDispositivo();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void registeredUserLogsInWithSavedNameAndPassword() throws Exception {
		// nanoTime keeps the name unused, since createfromdevice answers USERNAME IN USE for an
		// existing one; the & must survive the app's URL encoding.
		String nome = "utente&start" + System.nanoTime() + "@example.com";
		Host.backend();
		// parametri decodes pw9%26%2B to pw9&+, the password saved below.
		assertEquals("OK", HTTP.sendGetRequest("/createfromdevice?username=" + Uri.encode(nome) + "&password=pw9%26%2B&token=altro&idapp=1"));
		assertEquals("OK", HTTP.sendGetRequest("/followshop?username=" + Uri.encode(nome) + "&idshop=102&delete=0"));
		QueryDB.salvaAccessoDB(ctx, nome, "pw9&+");
		StartApp.start();
		String token = GCMIntentService.getTokenID(ctx);
		Field f = BackendServer.class.getDeclaredField("utenti");
		f.setAccessible(true);
		assertEquals(token, ((Map<String, Map<String, Object>>) f.get(Host.backend())).get(nome).get("token"));
		// No account named after the token is left.
		assertEquals("USERNAME NOT EXIST", HTTP.sendGetRequest("/login?username=" + token + "&password=passwordfittizia&token=" + token + "&idapp=1"));
		// getshopsfromdevice sets preferito from the account's favourites.
		assertTrue(PublicValues.listaNegozi.getJSONObject(1).getBoolean("preferito"));
	}
}
