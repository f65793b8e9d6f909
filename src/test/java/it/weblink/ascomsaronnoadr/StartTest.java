package it.weblink.ascomsaronnoadr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.weblink.home.FragmentHome;
import it.weblink.menu.ActivityMenu;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesMenuWithSectionsAndHome() {
		ActivityMenu menu = StartApp.start();
		assertEquals(7, ((ListView) menu.findViewById(R.id.lista_menu)).getAdapter().getCount());
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.contenuto_menu) instanceof FragmentHome);
		assertEquals("Clothing", ((TextView) menu.findViewById(R.id.testo1)).getText().toString());
	}
}
