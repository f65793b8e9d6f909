/*
 * Lists the coupons of one shop, whose id comes in the "IDNegozio" extra. It fetches them on a
 * background thread and shows them through AdapterCouponLista, and tapping a row opens
 * ActivityCouponDettaglio with that coupon's JSON. The seAggiornare flag decides whether onResume
 * fetches again. It is set at creation and whenever a "refresh-coupons" local broadcast arrives,
 * and it is cleared once settaAdapter runs. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package it.weblink.promozioni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.PublicProcedures;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.GCMIntentService;
import it.weblink.ascomsaronnoadr.R;

import org.json.JSONArray;

public class ActivityCouponListaNegozio extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	private ListView lista;
	private AdapterCouponLista adapter;
	private ProgressBar progressBar;
	private String IDNegozio;
	private TextView lblRisultati;

	private JSONArray listaCoupon;

	/**
	 * When true, the next onResume reloads the list.
	 */
	private boolean seAggiornare;

	private BroadcastReceiver mRefreshCoupon = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only sets the flag. The broadcast arrives while the detail screen is on top, so
			// reloading waits until this activity resumes.
			seAggiornare=true;
		}
	};

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_coupon);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.menu_promozioni);

		lista=(ListView)findViewById(R.id.lista);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		lblRisultati=(TextView)findViewById(R.id.lblRisultati);
		IDNegozio=getIntent().getStringExtra("IDNegozio");
		lista.setOnItemClickListener(this);

		// Makes the first onResume perform the initial load.
		seAggiornare=true;

		//ascolta i messaggi per aggiornare la lista
		LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshCoupon, new IntentFilter("refresh-coupons"));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(seAggiornare)
			aggiornaListaCoupon();

		GoogleAnalyticsUtils.sendView(this, "Coupon: Lista");
	}

	@Override
	public void onDestroy()
	{
		// Unregister since the activity is about to be closed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshCoupon);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu item, including up, closes the screen.
		finish();
		return true;
	}

	private void aggiornaListaCoupon()
	{
		// The list stays hidden behind the progress bar until settaAdapter runs on the UI thread.
		lista.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if(PublicProcedures.isNetworkAvailable(ActivityCouponListaNegozio.this))
					{
						// Without a network listaCoupon keeps its previous value (null on first
						// load), yet settaAdapter is still posted below.
						listaCoupon = JSON.getJSONarray("http://coupons.example/service.svc/GetCouponsRoomFromDevice?idapp=1&idroom=" + IDNegozio + "&username=" + (QueryDB.seNonRegistrato(ActivityCouponListaNegozio.this)?GCMIntentService.getTokenID(ActivityCouponListaNegozio.this):Uri.encode(QueryDB.nickDaDB(ActivityCouponListaNegozio.this))) + "&language=" + PublicProcedures.getLanguage());
					}
					runOnUiThread(settaAdapter);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	Runnable settaAdapter = new Runnable()
	{
		public void run()
		{
			seAggiornare=false;
			// Null means nothing has been loaded yet, so the count label and the adapter are left
			// as they are.
			if(listaCoupon!=null)
			{
				// For example, 3 coupons produce "<trovati_coupon_1> 3 <trovati_coupon_2>".
				lblRisultati.setText(getString(R.string.trovati_coupon_1) + " " + listaCoupon.length() + " " + getString(R.string.trovati_coupon_2));

				adapter = new AdapterCouponLista(ActivityCouponListaNegozio.this, listaCoupon);
				lista.setAdapter(adapter);
			}

			progressBar.setVisibility(View.INVISIBLE);
			lista.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			Intent i=new Intent(this, ActivityCouponDettaglio.class);
			// position indexes listaCoupon directly, matching the order the adapter draws rows in.
			i.putExtra("dettaglio", listaCoupon.getJSONObject(position).toString());
			startActivity(i);
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
}
