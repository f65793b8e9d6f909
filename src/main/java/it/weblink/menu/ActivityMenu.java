/*
 * Loads home info, shops and categories on a background thread, preferring the network and falling
 * back to the local database. It publishes them in PublicValues and only then shows Home. Startup,
 * drawer clicks and the profile broadcast all go through clickHome. clickHome swaps the content
 * fragment and records sezioneCorrente, so the options menu shows the coupon search only for
 * Promotions. A privacy alert is checked on every resume, and local broadcasts rebuild the drawer
 * rows or jump to the profile.
 */
package it.weblink.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.alessio.celle.CellaMore;
import it.weblink.account.ActivityTerminiUtilizzo;
import it.weblink.account.FragmentLogin;
import it.weblink.account.FragmentProfilo;
import it.weblink.alert.TwoOptionsAlert;
import it.weblink.alert.TwoOptionsAlertListener;
import it.weblink.ascomsaronnoadr.GCMIntentService;
import it.weblink.ascomsaronnoadr.GestionePush;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.beacon.GestioneBeacon;
import it.weblink.home.FragmentHome;
import it.weblink.intorno.FragmentIntornoTe;
import it.weblink.my_shopping_card.FragmentMyShoppingCard;
import it.weblink.negozi.FragmentMacrocategorie;
import it.weblink.news.FragmentNews;
import it.weblink.promozioni.FragmentCouponLista;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen: loads the app data, then shows one section at a time, chosen from the drawer list.
 * Sections: 0 Home, 1 Shops, 2 Around you, 3 News, 4 Promotions, 5 My Shopping Card, 6 Profile.
 */
public class ActivityMenu extends AppCompatActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, TwoOptionsAlertListener {

	/**
	 * Ends with a slash, so the endpoint names below are appended directly.
	 */
	private static final String URL_SERVIZIO = "http://portal.example/service.svc/";

	private DrawerLayout drawer;
	private ListView listaMenu;
	private String[] titoli;
	/**
	 * Stays -1 until the first section is shown, so the search item starts hidden.
	 */
	private int sezioneCorrente = -1;
	/**
	 * Keeps onResume from opening a second privacy alert while one is showing; both alert buttons
	 * reset it.
	 */
	private boolean popupAperto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_menu);
		setSupportActionBar(toolbar);

		drawer = (DrawerLayout) findViewById(R.id.drawer_menu);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_aperto, R.string.drawer_chiuso);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		titoli = getResources().getStringArray(R.array.arrSezioniMenu);
		listaMenu = (ListView) findViewById(R.id.lista_menu);
		listaMenu.setOnItemClickListener(this);
		aggiornaMenu();

		LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshIcone, new IntentFilter("refresh_icone_menu"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mClickProfilo, new IntentFilter("menu_click_profilo"));

		// The content area stays empty until the thread posts mostraPrimaSezione.
		caricaDati();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// also back from the privacy policy, until it is accepted
		if (GestionePush.visualizzaPopupPrivacy(this) && !popupAperto) {
			popupAperto = true;
			new TwoOptionsAlert(this, getString(R.string.popup_privacy_titolo), getString(R.string.popup_privacy_testo),
					getString(R.string.popup_privacy_ok), getString(R.string.popup_privacy_leggi), this, "privacy");
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshIcone);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mClickProfilo);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and leaves the activity only when the drawer is closed.
		if (drawer.isDrawerOpen(GravityCompat.START))
			drawer.closeDrawers();
		else
			super.onBackPressed();
	}

	private void caricaDati() {
		Thread thread = new Thread() {
			public void run() {
				Context ctx = ActivityMenu.this;
				String lingua = PublicProcedures.getLanguage();
				// Unregistered users are identified by the push token, registered ones by their
				// nickname, URI-encoded for the query string.
				String utente = QueryDB.seNonRegistrato(ctx) ? GCMIntentService.getTokenID(ctx) : Uri.encode(QueryDB.nickDaDB(ctx));

				// dati da internet se possibile, altrimenti dal db
				JSONObject home = JSON.getJSONobject(URL_SERVIZIO + "getbasicappinfo?idapp=1&language=" + lingua);
				// All four resources follow the same rule: a successful download refreshes the
				// database copy, and a failed one (null) is replaced by the last saved copy.
				if (home != null) QueryDB.salvaHomeNelDB(ctx, home.toString());
				else home = QueryDB.getHomeDalDB(ctx);

				JSONArray negozi = JSON.getJSONarray(URL_SERVIZIO + "getshopsfromdevice?idapp=1&username=" + utente + "&language=" + lingua);
				if (negozi != null) QueryDB.salvaShopsNelDB(ctx, negozi);
				else negozi = QueryDB.getShopsDalDB(ctx);

				JSONArray macro = JSON.getJSONarray(URL_SERVIZIO + "getmacrocategoriesfromdevice?idapp=1&language=" + lingua);
				if (macro != null) QueryDB.salvaMacrocategorieNelDB(ctx, macro.toString());
				else macro = QueryDB.getMacrocategorieDalDB(ctx);

				JSONArray sotto = JSON.getJSONarray(URL_SERVIZIO + "getcategoriesfromdevice?idapp=1&language=" + lingua);
				if (sotto != null) QueryDB.salvaSottocategorieNelDB(ctx, sotto.toString());
				else sotto = QueryDB.getSottocategorieDalDB(ctx);

				// Published only after all four are loaded; the filtered shop list starts as the
				// same array as the full list.
				PublicValues.basicAppInfo = home;
				PublicValues.listaNegozi = negozi;
				PublicValues.listaNegoziFiltrata = negozi;
				PublicValues.listaMacrocategorie = macro;
				PublicValues.listaSottocategorie = sotto;
				// The beacon listen list is rebuilt from the shops just loaded.
				GestioneBeacon.aggiungiBeaconDaAscoltare(ctx, negozi);

				runOnUiThread(mostraPrimaSezione);
			}
		};
		thread.start();
	}

	Runnable mostraPrimaSezione = new Runnable() {
		public void run() {
			// The activity may have closed during loading, in which case no fragment transaction
			// is started.
			if (!isFinishing())
				clickHome(0);
			// Opening the drawer shows the marked News or Promotions rows when notifications are
			// pending.
			if (GestionePush.haNotifiche(ActivityMenu.this))
				drawer.openDrawer(GravityCompat.START);
		}
	};

	/** A notification's intent brings the menu back: the drawer shows the marked News or Promotions row. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (GestionePush.haNotifiche(this))
			drawer.openDrawer(GravityCompat.START);
	}

	/** Shows a section (0 Home ... 6 Profile); any other index shows Home. */
	public void clickHome(int sezione) {
		Fragment fragment;
		switch (sezione) {
		case 1: fragment = new FragmentMacrocategorie(); break;
		case 2: fragment = new FragmentIntornoTe(); break;
		case 3: fragment = new FragmentNews(); break;
		case 4: fragment = new FragmentCouponLista(); break;
		case 5: fragment = new FragmentMyShoppingCard(); break;
		case 6:
			// Profile shows FragmentProfilo for registered users; others get FragmentLogin with
			// fromProfilo set to true.
			if (!QueryDB.seNonRegistrato(this)) {
				fragment = new FragmentProfilo();
			} else {
				fragment = new FragmentLogin();
				Bundle argomenti = new Bundle();
				argomenti.putBoolean("fromProfilo", true);
				fragment.setArguments(argomenti);
			}
			break;
		// Out-of-range indexes are normalized to 0, so the title and sezioneCorrente match Home;
		// for example, clickHome(9) shows Home titled titoli[0].
		default: sezione = 0; fragment = new FragmentHome();
		}
		sezioneCorrente = sezione;
		// the broadcasts can arrive while another activity is in front
		getSupportFragmentManager().beginTransaction().replace(R.id.contenuto_menu, fragment).commitAllowingStateLoss();
		// arrSezioniMenu needs at least seven titles, one per section index.
		setTitle(titoli[sezione]);
		drawer.closeDrawers();
		// Rebuilds the options menu so the coupon search follows the new section.
		supportInvalidateOptionsMenu();
	}

	private void aggiornaMenu() {
		// Rows 3 and 4 get a marker when their counters are positive; the last array passed to
		// CellaMore is all false.
		boolean[] disclosure = new boolean[titoli.length];
		disclosure[3] = GestionePush.getFlag(this, "news") > 0;
		disclosure[4] = GestionePush.getFlag(this, "coupon") > 0;
		listaMenu.setAdapter(new CellaMore(this, titoli, getResources().obtainTypedArray(R.array.arrIconeMenu), disclosure, new boolean[titoli.length]));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions map straight to section indexes, so the drawer order must match the switch
		// in clickHome.
		clickHome(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_menu, menu);
		MenuItem cerca = menu.findItem(R.id.action_cerca_coupon);
		cerca.setVisible(sezioneCorrente == 4);
		SearchView searchView = (SearchView) cerca.getActionView();
		searchView.setQueryHint(getString(R.string.cerca_coupon_hint));
		searchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String testo) {
		// Every text change is broadcast as "filter-text-coupons" with the text in "testo", so
		// filtering can follow each keystroke.
		Intent intent = new Intent("filter-text-coupons");
		intent.putExtra("testo", testo);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling; filtering has
		// already followed each change.
		return false;
	}

	@Override
	public void alertButtonOkPressed(String id) {
		popupAperto = false;
		GestionePush.disattivaPopupPrivacy(this);
	}

	@Override
	public void alertButtonNoPressed(String id) {
		// Reset before leaving, so the onResume check on return is not blocked.
		popupAperto = false;
		startActivity(new Intent(this, ActivityTerminiUtilizzo.class));
	}

	private BroadcastReceiver mRefreshIcone = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			aggiornaMenu();
		}
	};

	private BroadcastReceiver mClickProfilo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Section 6 checks registration on each call, so the profile or login screen is chosen
			// at that moment.
			clickHome(6);
		}
	};
}
