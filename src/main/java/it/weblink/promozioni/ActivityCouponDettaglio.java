/*
 * Shows one coupon, passed as a JSON string in the "dettaglio" intent extra, and lets the user
 * mark it as used. onCreate parses that extra into dettaglio before disegnaCoupon fills the texts
 * and loads a QR code or a barcode image; the options menu, analytics, the use request and the
 * shop lookup all read the same object. Confirming use runs a GET request on a background thread.
 * A reply of "OK" broadcasts "refresh-coupons" and closes the screen, and every other outcome
 * shows an error toast on the UI thread. apriNegozio finds the coupon's shop in the shared
 * PublicValues.listaNegozi and opens its detail screen.
 */
package it.weblink.promozioni;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.alessio.DB.QueryDB;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.GCMIntentService;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.negozi.ActivityNegozioDettaglio;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCouponDettaglio extends AppCompatActivity
{
	private TextView txtNegozio;
	private TextView txtTitolo;
	private TextView txtDescrizione;
	private TextView txtCodice;
	private TextView txtValido;
	private ImageView imgQRCode,imgBarCode;

	/**
	 * Parsed coupon record. It stays null if the extra cannot be parsed, and each later reader
	 * wraps its access in a try block.
	 */
	private JSONObject dettaglio;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_dettaglio);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.coupon);

		txtNegozio=(TextView)findViewById(R.id.negozio);
		txtTitolo=(TextView)findViewById(R.id.titolo);
		txtDescrizione=(TextView)findViewById(R.id.descrizione);
		txtValido=(TextView)findViewById(R.id.validita);
		txtCodice=(TextView)findViewById(R.id.codice);
		imgQRCode=(ImageView)findViewById(R.id.imgQRCode);
		imgBarCode=(ImageView)findViewById(R.id.imgBarCode);

		try
		{
			// A parse error is only logged, so the screen still opens with its views unfilled.
			dettaglio=new JSONObject(getIntent().getStringExtra("dettaglio"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		disegnaCoupon();
	}

	protected void onResume()
	{
		super.onResume();
		try
		{
			GoogleAnalyticsUtils.sendView(this, "Coupon: Dettaglio");
			// The event label is the coupon title. Any failure here, including a missing title, is
			// only logged.
			GoogleAnalyticsUtils.sendEvent(this, "Coupon", "Visualizzato il coupon", dettaglio.getString("titolo"));
		}
		catch(Exception e)
		{e.printStackTrace();}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_coupon_dettaglio, menu);

		//se il coupon è utilizzabile mostro il bottone di utilizzo
		try
		{
			// The count arrives as a string and is parsed. For example "2" shows the use button
			// and "0" hides it. A non-numeric value leaves the item as the menu resource defines
			// it.
			int utilizzi = Integer.parseInt(dettaglio.getString("numero_utilizzi"));
			menu.findItem(R.id.btn_utilizza).setVisible(utilizzi > 0);
		}
		catch(Exception e)
		{ e.printStackTrace(); }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		switch(item.getItemId())
		{
			case R.id.btn_utilizza:
				confermaUtilizzoCoupon();
				break;
			// Covers the toolbar's up arrow, which has no id of its own in this switch.
			default:
				finish();
				break;
		}

		return true;
	}

	private void disegnaCoupon()
	{
		try
		{
			txtNegozio.setText(dettaglio.getString("negozioNome"));
			txtTitolo.setText(dettaglio.getString("titolo"));
			txtDescrizione.setText(dettaglio.getString("descrizione"));
			txtCodice.setText(dettaglio.getString("testo_codice"));
			txtValido.setText(getString(R.string.valido_fino)+" "+dettaglio.getString("data_fine"));

			// Parsed again here to build the remaining-uses text. A parse failure skips every line
			// after this one, including the code image.
			int utilizzi = Integer.parseInt(dettaglio.getString("numero_utilizzi"));

			//se si possono usare dei coupon
			if(utilizzi>0)
			{
				// Appends a second line to the validity text. With 1 use it reads
				// "<utilizzabile_coupon_1> 1 <singolare>", and with 3 it uses the plural string.
				txtValido.setText(
				txtValido.getText().toString() + "\n" +
				getString(R.string.utilizzabile_coupon_1) + " " + utilizzi + " " +
				(utilizzi>1 ? getString(R.string.utilizzabile_coupon_2_plurale) : getString(R.string.utilizzabile_coupon_2_singolare)));
			}

			// The image URL is a fixed host joined with path_codice. Only the matching view is
			// shown, and the other is made INVISIBLE so it keeps its space in the layout.
			if(dettaglio.getBoolean("usa_qrcode"))
			{
				UrlImageViewHelper.setUrlDrawable(imgQRCode, "http://coupons.example" + dettaglio.getString("path_codice"));
				imgBarCode.setVisibility(View.INVISIBLE);
				imgQRCode.setVisibility(View.VISIBLE);
			}
			else
			{
				UrlImageViewHelper.setUrlDrawable(imgBarCode, "http://coupons.example" + dettaglio.getString("path_codice"));
				imgBarCode.setVisibility(View.VISIBLE);
				imgQRCode.setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void confermaUtilizzoCoupon()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
		// setCancelable(false) makes the user pick yes or no; back does not dismiss the dialog.
		builder.setMessage(R.string.confirm_coupon_used).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int id)
			{
				utilizzaCoupon();
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int id)
			{
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void utilizzaCoupon()
	{
		// The network request runs off the main thread, so every UI change from it goes through
		// runOnUiThread.
		Thread t=new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if(PublicProcedures.isNetworkAvailable(ActivityCouponDettaglio.this))
					{
						// username is the GCM token for an unregistered user, otherwise the
						// URL-encoded nickname stored in the local database.
						String response = HTTP.sendGetRequest("/oncouponused?idapp=1&username=" + (QueryDB.seNonRegistrato(ActivityCouponDettaglio.this)?GCMIntentService.getTokenID(ActivityCouponDettaglio.this):Uri.encode(QueryDB.nickDaDB(ActivityCouponDettaglio.this))) + "&idcoupon=" + dettaglio.getString("ID"));

						if(response.equals("OK"))
						{
							//signal to refresh the list
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("refresh-coupons"));

							finish();
						}
						else
							runOnUiThread(erroreCoupon);

					}
					else
						runOnUiThread(erroreCoupon);
				}
				catch(Exception e)
				{
					// Any exception, such as a missing "ID" field, ends in the same toast as a
					// non-OK reply.
					e.printStackTrace();
					runOnUiThread(erroreCoupon);
				}
			}
		};
		t.start();
	}

	/**
	 * Shared by the three failure paths of utilizzaCoupon: no network, a non-OK reply and an
	 * exception.
	 */
	Runnable erroreCoupon = new Runnable()
	{
		public void run()
		{
			Toast.makeText(ActivityCouponDettaglio.this, getString(R.string.errore_utilizzo_coupon), Toast.LENGTH_LONG).show();
		}
	};

	public void apriNegozio(View v)
	{
		try
		{
			// Linear scan comparing each shop's contentID with negozioID. The first match opens,
			// and no match does nothing.
			int idNegozio = dettaglio.getInt("negozioID");

			for(int i=0; i<PublicValues.listaNegozi.length(); i++)
				if(PublicValues.listaNegozi.getJSONObject(i).getInt("contentID") == idNegozio)
				{
					Intent intent=new Intent(this, ActivityNegozioDettaglio.class);
					intent.putExtra("dettagli_negozio", PublicValues.listaNegozi.get(i).toString());
					startActivity(intent);
					return;
				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
