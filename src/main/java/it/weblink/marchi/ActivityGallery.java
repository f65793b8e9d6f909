/*
 * Shows a swipeable gallery with one GalleryVisualizzatore fragment per image path. The paths
 * either arrive ready in the "immagini" extra, or are taken on a background thread from the
 * children of fatherID inside the JSON strings passed as "lista". Either way, mInitiateGallery
 * then builds the fragments and hands them, with the paths, to PagerAdapter.
 */
package it.weblink.marchi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGallery extends AppCompatActivity {
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private JSONObject[] listaOggetti;
	private int father;
	private ArrayList<Integer> id_father = null;
	private ArrayList<String> immagini = null;
	private List<Fragment> fragments = new Vector<>();
	/**
	 * Runs on the UI thread since it uses the fragment manager and the ViewPager; fragments and
	 * immagini stay aligned by index.
	 */
	Runnable mInitiateGallery = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < immagini.size(); i++)
				fragments.add(Fragment.instantiate(ActivityGallery.this, GalleryVisualizzatore.class.getName()));
			mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, immagini);
			//Si trova la viewPager e si imposta l'adattatore
			mPager = (ViewPager) findViewById(R.id.galleryPager);
			mPager.setAdapter(mPagerAdapter);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
		setSupportActionBar(toolbar);                   // Setting toolbar as the ActionBar with setSupportActionBar() call
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("");
		// When "immagini" is present, the "lista" and "fatherID" extras are not read.
		immagini = getIntent().getStringArrayListExtra("immagini");
		if (immagini == null) {
			father = getIntent().getIntExtra("fatherID", 0);
			// Without "immagini", the caller must supply "lista".
			String[] listaJSON = getIntent().getStringArrayExtra("lista");
			listaOggetti = new JSONObject[listaJSON.length];
			for (int i = 0; i < listaJSON.length; i++)
				try {
					listaOggetti[i] = new JSONObject(listaJSON[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			refreshGallery();
		} else {
			runOnUiThread(mInitiateGallery);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsUtils.sendView(this, "Vetrina");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	/**
	 * Unlike the list screen, it keeps every child of father whatever its visualStyle, and skips
	 * entries without a readable fatherID.
	 */
	private void refreshGallery() {
		Thread thread = new Thread() {
			public void run() {
				id_father = new ArrayList<>();
				immagini = new ArrayList<>();
				for (int i = 0; i < listaOggetti.length; i++) {
					String fatherID = null;
					try {
						fatherID = listaOggetti[i].getString("fatherID");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (fatherID == null)
						continue;
					// An empty fatherID counts as 0, the top level.
					int fad = fatherID.equals("") ? 0 : Integer.parseInt(fatherID);
					if (fad == father) {
						try {
							immagini.add(listaOggetti[i].getString("image"));
							id_father.add(listaOggetti[i].getInt("ID"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				runOnUiThread(mInitiateGallery);
			}
		};
		thread.start();
	}
}
