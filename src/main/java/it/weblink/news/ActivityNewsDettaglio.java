/*
 * Shows one news item received as a JSON string under the "dettaglio" extra. onCreate parses it,
 * builds an HTML page with the image on top and the text below, and loads it into the WebView; the
 * progress bar stays visible until the page finishes. onResume reports the view with the title
 * parsed in onCreate, so that title is null if parsing failed. Any menu item, the Up arrow
 * included, closes the screen.
 */
package it.weblink.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import it.alessio.Utility.PublicProcedures;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ActivityNewsDettaglio extends AppCompatActivity{

	private String titolo,testo,immagine;
	private ProgressBar progressBar;
    private JSONObject dettaglio;
    private WebView webView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("all")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_dettaglio);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setTitle(R.string.news);
        
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        try {
            // getString throws when a key is missing, and the catch then skips everything after
            // it; e.g. an entry without "text" still sets image and title, but the WebView loads
            // nothing.
            dettaglio = new JSONObject(getIntent().getStringExtra("dettaglio"));
			immagine=dettaglio.getString("image");
			titolo=dettaglio.getString("title");
			testo=dettaglio.getString("text");

            // The client is installed before loadDataWithBaseURL so the first load's finish is
            // caught and the spinner is hidden.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

			// The image value and the raw text are spliced in unchanged, so any HTML markup inside
			// the text is rendered by the WebView.
			String contenuto="<html><body marginheight='0' marginwidth='0'><img src='"+immagine+"' width='100%'><br><br><table border='0' width='90%' align='center'><tr><td valing='top'>"+testo+"</td></tr></table></body></html>";
            testo = PublicProcedures.removeHTMLfromString(testo).trim();
            progressBar.setVisibility(View.VISIBLE);
            // The base URL is what relative references in the markup, such as the image src, are
            // resolved against.
            webView.loadDataWithBaseURL("http://portal.example", contenuto, "text/html", "utf-8", null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@SuppressWarnings("all")
	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsUtils.sendView(this,"News: "+titolo);
		GoogleAnalyticsUtils.sendEvent(this, "News", "Visualizzata", titolo);
	}

	@SuppressWarnings("all")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so the Up arrow and any other entry both finish the
		// activity.
		finish();
		return true;
	}

}
