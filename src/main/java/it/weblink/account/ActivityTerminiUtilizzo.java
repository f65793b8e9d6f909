/*
 * Shows the privacy policy downloaded as HTML and, when started with deveAccettare true, asks the
 * user to accept or refuse it and returns the choice as the activity result. downloadDati fetches
 * the text on a background thread into the data field, then posts loadData to display it, or
 * mConnectionError to show a toast and close. In accept mode the Up arrow is hidden, Back is
 * ignored and the buttons appear only after loading, so the caller gets RESULT_OK only through
 * accettoClick.
 */
package it.weblink.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import it.alessio.JSON.JSON;
import it.alessio.Utility.PublicProcedures;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;

public class ActivityTerminiUtilizzo extends AppCompatActivity
{
	private ProgressBar progressBar;
	private WebView webView;
	private String data;
	private LinearLayout layoutPulsanti;
	private boolean deveAccettare;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termini_utilizzo);
        
        deveAccettare = getIntent().getBooleanExtra("deveAccettare", false);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(!deveAccettare);
		setTitle(R.string.privacy_policy);
		
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		layoutPulsanti = (LinearLayout) findViewById(R.id.layoutPulsanti);
        
        downloadDati();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsUtils.sendView(this, "Privacy policy");
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		finish();
	    return true;
    }
	
	@Override
	public void onBackPressed() { 
		// In accept mode Back does nothing, so the user must answer with one of the buttons.
		if(!deveAccettare)
			finish();
	} 
	
	private void downloadDati()
    {
    	progressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
    	new Thread()
    	{
    		public void run()
    		{
    			try
    			{
    				// The app's language picks the policy text; data is shared with loadData,
    				// which the UI thread runs after this assignment.
    				data = JSON.getJSONstring("http://portal.example/service.svc/getprivacy?idapp=1&language="+PublicProcedures.getLanguage());
    				
    				runOnUiThread(data != null ? loadData : mConnectionError);
    			}
    			catch(Exception ex){ex.printStackTrace();}
    		}
    	}.start();
    }
    
    Runnable loadData = new Runnable()
	{
		public void run()
		{
			progressBar.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.VISIBLE);
			// The base URL lets relative links and resources in the HTML resolve against the
			// portal host.
			webView.loadDataWithBaseURL("http://portal.example", data, "text/html", "UTF-8", null);
			if(deveAccettare) layoutPulsanti.setVisibility(View.VISIBLE);
		}
	};
	
	Runnable mConnectionError = new Runnable()
	{
		public void run()
		{
			Toast.makeText(ActivityTerminiUtilizzo.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
			finish();
		}
	};
	
	public void nonAccettoClick(View v)
	{
		Intent returnIntent = new Intent();
	    // Refusal returns RESULT_CANCELED, so the registration screen does not register.
	    setResult(RESULT_CANCELED, returnIntent);        
	    finish();
	}
	
	public void accettoClick(View v)
	{
		Intent returnIntent = new Intent();
	    setResult(RESULT_OK, returnIntent);        
	    finish();
	}
}
