/*
 * Lists the news of one shop, whose id arrives as the "IDNegozio" extra. onCreate starts a
 * background thread that fetches a JSON array from the service when the network is up, then posts
 * settaAdapter to the UI thread to bind it through AdapterNews and hide the spinner. A tapped
 * row's entry is turned back into a JSON string and handed to ActivityNewsDettaglio. listaNews is
 * shared between the worker thread, the adapter and click handling.
 */
package it.weblink.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import it.alessio.JSON.JSON;
import it.alessio.Utility.PublicProcedures;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;

import org.json.JSONArray;

public class ActivityNewsNegozio extends AppCompatActivity implements AdapterView.OnItemClickListener{
	
	private ListView listView;
	private JSONArray listaNews;
	private ProgressBar progressBar;
	private String IDNegozio;
	
	@SuppressWarnings("all")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_news);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setTitle(R.string.menu_news);

        progressBar = (ProgressBar) findViewById(R.id.progressBarListViewHeader);
		listView = (ListView) findViewById(R.id.lista);
		listView.setOnItemClickListener(this);

		// Concatenated directly into the query string; a missing extra becomes the text "null" in
		// the URL.
		IDNegozio = getIntent().getStringExtra("IDNegozio");
		
		downloadNews();
	}
	
	@SuppressWarnings("all")
	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsUtils.sendView(this, "News: Lista");
	}
	
	@SuppressWarnings("all")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
	
	//----------------------------------------------------------------------------------------------------------------------------
	
	private void downloadNews(){
		progressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {		
			public void run(){
				// Without network listaNews stays null and the adapter is still set, giving an
				// empty list because AdapterNews counts a null array as zero rows.
				if(PublicProcedures.isNetworkAvailable(ActivityNewsNegozio.this)){
                    listaNews = JSON.getJSONarray("http://portal.example/service.svc/getnewsfromdeviceforroom?idroom=" + IDNegozio + "&language="+PublicProcedures.getLanguage());
				}
				// Views may only be changed on the UI thread, so binding is posted there instead
				// of done on this worker.
				runOnUiThread(settaAdapter);
			}
		};
		thread.start();
	}
	
	Runnable settaAdapter = new Runnable(){
		public void run(){
			listView.setAdapter(new AdapterNews(ActivityNewsNegozio.this, listaNews));
			progressBar.setVisibility(View.INVISIBLE);
		}
	};
	
	//----------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		apriNews(position);
	}
	
	private void apriNews(int position){
		try {
			Intent i = new Intent(this, ActivityNewsDettaglio.class);
			// position indexes listaNews directly, which matches AdapterNews showing one row per
			// array entry in array order.
			i.putExtra("dettaglio", listaNews.getJSONObject(position).toString());
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
