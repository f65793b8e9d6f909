/*
 * Shows a page in a WebView with JavaScript on, keeps a progress bar visible while each page
 * loads, and reports a screen view to Analytics on every resume.
 */
package it.weblink.negozi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;

/**
 * Apre l'extra "link" in una WebView. Con l'extra "daDove" = "Brands" (pagina web della vetrina)
 * il titolo e la schermata di Analytics sono quelli della vetrina, altrimenti quelli del sito web.
 */
public class ActivityWebview extends AppCompatActivity {

	/**
	 * Set once in onCreate and read again in onResume, so the Analytics screen name always matches
	 * the title chosen here.
	 */
	private boolean daVetrina;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Calling equals on the literal makes a missing "daDove" extra (null) count as false,
		// which gives the web-site title.
		daVetrina = "Brands".equals(getIntent().getStringExtra("daDove"));
		setTitle(daVetrina ? R.string.util_vetrina : R.string.util_sito_web);

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links load inside this WebView. The bar is shown when each
		// page starts and made INVISIBLE, keeping its space, when it finishes.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("link"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when the user comes back from another screen, so a view is sent each
		// time, not only once per opening.
		GoogleAnalyticsUtils.sendView(this, daVetrina ? "Vetrina: pagina web" : "Sito web");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, the up arrow included, just closes the screen.
		finish();
		return true;
	}
}
