/*
 * Shows one level of a product tree that is fetched as a JSON array for the room in IDRoom, and
 * lets the user go deeper into it. When sePrimaVolta is set, the array is downloaded on a
 * background thread into the static listaOggetti. mRefreshTree then keeps the entries whose
 * fatherID equals father, fills six parallel lists from them and picks one of three adapters by
 * type. Tapping a row that has children either starts another level of this screen or a web page
 * with the chosen ID and the whole list, or opens a PDF, downloading it first if needed and
 * finishing in onTaskComplete.
 */
package it.weblink.marchi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.artifex.mupdf.MuPDFActivity;

import it.alessio.JSON.JSON;
import it.alessio.Utility.FileDownloader;
import it.alessio.Utility.FileDownloaderCallback;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.negozi.ActivityWebview;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBrands extends AppCompatActivity implements FileDownloaderCallback<String>, AdapterView.OnItemClickListener {
	/**
	 * Room ID, appended unchanged to the catalog query in downloadTree.
	 */
	public static String IDRoom;
	/**
	 * When true, onCreate clears it and downloads the tree. When false, the instance reuses the
	 * static listaOggetti from an earlier download, so that array must already be non-null.
	 */
	public static boolean sePrimaVolta;
	/**
	 * Static so that deeper levels opened with this same class share the tree downloaded once;
	 * entries that fail to parse stay null.
	 */
	private static JSONObject[] listaOggetti;
	private JSONArray dati;
	/**
	 * ID whose children are listed; 0, the default extra, matches entries whose fatherID is empty,
	 * that is, the top level.
	 */
	private int father;
	/**
	 * Layout style for this level: "icona + testo", "2 icone" or "header + immagini"; any other
	 * value leaves the list without an adapter.
	 */
	private String type;
	//Lista degli elementi In questo caso (oggetti in ListView)
	private ListView lista;
	private ProgressBar progressBar;
	private FileDownloaderCallback<String> clb; //Interfaccia per la callback degli ascolotiri
	//Array usati per accedere alle immagini
	private ArrayList<String> titoli = new ArrayList<>();
	/**
	 * The six lists are parallel: index i in each describes the i-th shown row, and onItemClick
	 * reads them by list position.
	 */
	private ArrayList<Integer> id_father = new ArrayList<>();
	private ArrayList<String> immagini = new ArrayList<>();
	private ArrayList<Integer> disclosure = new ArrayList<>();
	private ArrayList<String> tipo = new ArrayList<>();
	private ArrayList<String> descrizione = new ArrayList<>();
	/**
	 * Rebuilds the row lists from listaOggetti and sets the adapter; it runs on the UI thread
	 * because it touches the ListView and the progress bar.
	 */
	Runnable mRefreshTree = new Runnable() {
		@Override
		public void run() {
			titoli.clear();
			id_father.clear();
			immagini.clear();
			disclosure.clear();
			tipo.clear();
			descrizione.clear();
			//Aggiungo i pulsanti per la categoria selezionata
			for (int i = 0; i < listaOggetti.length; i++) {
				//Scarto i dati non validi
				try {
					String fatherID = listaOggetti[i].getString("fatherID");
					int fad = fatherID.equals("") ? 0 : Integer.parseInt(fatherID);
					// Only direct children of father are kept, and gallery entries never become
					// rows here. Example: with father 5, an entry with fatherID "5" and
					// visualStyle "icona + testo" is added, while one with fatherID "" (read as 0)
					// is not.
					if (fad == father && !listaOggetti[i].getString("visualStyle").equals("galleria")) {
						try {
							immagini.add(listaOggetti[i].getString("image"));
							titoli.add(listaOggetti[i].getString("name"));
							id_father.add(listaOggetti[i].getInt("ID"));
							// 1 when some entry names this ID as its parent, else 0; it drives the
							// arrow and whether the row reacts to taps.
							disclosure.add(seHaFigli(listaOggetti[i].getInt("ID")));
							tipo.add(listaOggetti[i].getString("visualStyle"));
							descrizione.add(listaOggetti[i].getString("description"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//Apro in relazione al tipo
			if (type.equals("icona + testo"))
				openIconaTesto();
			if (type.equals("2 icone"))
				open2Icone();
			if (type.equals("header + immagini"))
				openHeaderImmagini();
			//Termino di mostrare il caricamento
			progressBar.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
		setSupportActionBar(toolbar);                   // Setting toolbar as the ActionBar with setSupportActionBar() call
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		lista = (ListView) findViewById(R.id.lista);
		lista.setOnItemClickListener(this);
		clb = this;
		// Missing extras give father 0, the top level; type has no default and must be passed.
		father = getIntent().getIntExtra("fatherID", 0);
		type = getIntent().getStringExtra("type");
		if (sePrimaVolta) {
			sePrimaVolta = false;
			downloadTree();
		} else
			runOnUiThread(mRefreshTree);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsUtils.sendView(this, "Vetrina");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation and any other menu item close only this level.
		finish();
		return true;
	}

	private void downloadTree() {
		//Mostro il caricamento
		progressBar.setVisibility(View.VISIBLE);
		// The network read must not run on the UI thread, so the array is built here and only the
		// refresh is posted back.
		Thread thread = new Thread() {
			public void run() {
				//Se connesso scarteso il nuovo file JSON
				if (PublicProcedures.isNetworkAvailable(ActivityBrands.this))
					dati = JSON.getJSONarray("http://catalog.example/service.svc/getproductsfromdevice?idroom=" + IDRoom);
				//Senza rete o se il download fallisce l'albero resta vuoto
				if (dati == null)
					dati = new JSONArray();
				// Sized by the response, so an empty array gives zero rows; an element that is not
				// an object leaves a null slot.
				listaOggetti = new JSONObject[dati.length()];
				for (int i = 0; i < dati.length(); i++) {
					try {
						listaOggetti[i] = dati.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(mRefreshTree);
			}
		};
		thread.start();
	}

	private void open2Icone() {
		ArrayList<String> immSin = new ArrayList<>();
		ArrayList<String> immDes = new ArrayList<>();
		// Rows pair even-indexed images on the left with odd-indexed ones on the right. With five
		// images the left column gets 0, 2, 4 and the right gets 1, 3, so the third row has only a
		// left image.
		for (int i = 0; i < immagini.size(); i = i + 2)
			immSin.add(immagini.get(i));
		for (int i = 1; i < immagini.size(); i = i + 2)
			immDes.add(immagini.get(i));
		lista.setAdapter(new Adapter2Images(getApplicationContext(), R.layout.cella_two_images, immSin, immDes));
		lista.setDividerHeight(0);
	}

	private void openIconaTesto() {
		lista.setAdapter(new AdapterBrands(getApplicationContext(), titoli, immagini, disclosure, tipo));
		lista.setDivider(getResources().getDrawable(R.drawable.listview_divider));
		lista.setDividerHeight(PublicValues.listDividerHeight);
	}

	private void openHeaderImmagini() {
		ArrayList<String> immaginiConHeader = new ArrayList<>();
		// Placeholder so that image i sits at list position i+1, leaving position 0 for the header
		// cell.
		immaginiConHeader.add("");
		for (int i = 0; i < immagini.size(); i++)
			immaginiConHeader.add(immagini.get(i));
		String header = "";
		try {
			// The header text is the description of the entry whose ID equals father.
			header = getFather().getString("description");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lista.setAdapter(new AdapterHeaderImmagini(getApplicationContext(), R.layout.cella_header_immagini, header, immaginiConHeader, getCellHeight()));
		lista.setDividerHeight(0);
	}

	private float getCellHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = getResources().getDisplayMetrics().density;
		float dpWidth = outMetrics.widthPixels / density;
		// Cell height in pixels is two thirds of the screen width. At 1080 px and density 3,
		// dpWidth is 360, 400*360/600 = 240 dp, and 240 times 3 gives 720 px.
		float altezza = (400 * dpWidth / 600) * density;
		return altezza;
	}

	private JSONObject getFather() {
		// Returns the first entry whose ID equals father, or null when none does.
		int fad = 0;
		for (int i = 0; i < listaOggetti.length; i++) {
			try {
				fad = listaOggetti[i].getInt("ID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (fad == father)
				return listaOggetti[i];
		}
		return null;
	}

	/**
	 * Returns 1 on the first entry whose parent is the given ID, 0 otherwise; entries without a
	 * readable fatherID are skipped, and an empty one counts as the root 0.
	 */
	private int seHaFigli(int father) {
		for (int j = 0; j < listaOggetti.length; j++) {
			String fatherID = null;
			try {
				fatherID = listaOggetti[j].getString("fatherID");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (fatherID == null)
				continue;
			int fad = fatherID.equals("") ? 0 : Integer.parseInt(fatherID);
			if (fad == father)
				return 1;
		}
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//Se ascolatbile (ha figli)
		if (type.equals("icona + testo") && disclosure.get(position) == 1) {
			//Mando come extra l'ID del padre
			Bundle bundle = new Bundle();
			bundle.putInt("fatherID", id_father.get(position));
			bundle.putString("type", tipo.get(position));
			// The whole tree travels as JSON strings so the next screen can filter it again
			// without downloading.
			String[] jsonString = new String[listaOggetti.length];
			for (int i = 0; i < listaOggetti.length; i++)
				jsonString[i] = listaOggetti[i].toString();
			bundle.putStringArray("lista", jsonString);
			Intent intent;
			// The next screen is chosen by the tapped row's visualStyle, which also becomes that
			// screen's type.
			if (tipo.get(position).equals("galleria")) {
				intent = new Intent(getApplicationContext(), ActivityGallery.class);
			} else if (tipo.get(position).equals("pagina web")) {
				intent = new Intent(getApplicationContext(), ActivityWebview.class);
				// For a web page the URL is the name field of the row's first child, found by
				// getSitoURL.
				intent.putExtra("link", getSitoURL(id_father.get(position)));
				intent.putExtra("daDove", "Brands");
			} else if (tipo.get(position).equals("lettore PDF")) {
				downloadPDF(id_father.get(position));
				return;
			} else
				intent = new Intent(getApplicationContext(), ActivityBrands.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void downloadPDF(int idPadre) {
		// The PDF path is the image field of the row's first child, appended both to the local
		// folder and to the catalog host.
		String link = getPDFURL(idPadre);
		File file = new File("/mnt/sdcard/AppVendor/myShopping" + link);
		// Canonical paths resolve any ".." in the link, so a path that leaves the folder, or names
		// the folder itself, is neither opened nor downloaded. If no child is found, link is null
		// and the path becomes ".../myShoppingnull", which also fails this check.
		if (!isInsideFolder(new File("/mnt/sdcard/AppVendor/myShopping"), file))
			return;
		// A copy already on disk is opened directly; otherwise FileDownloader fetches it and
		// onTaskComplete opens it.
		if (file.exists())
			openPDF("/mnt/sdcard/AppVendor/myShopping" + link);
		else
			new FileDownloader(this, clb, "http://catalog.example" + link, "/mnt/sdcard/AppVendor/myShopping" + link, true).execute();
	}

	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator keeps a sibling such as "myShopping2" from passing as inside.
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void openPDF(String link) {
		// The plain path parses to a URI without a scheme, which MuPDFActivity receives as the
		// data of a view intent.
		Uri uri = Uri.parse(link);
		Intent intent = new Intent(this, MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}

	//Ritorna il link del pdf
	private String getPDFURL(int idPadre) {
		// Returns null when no entry has idPadre as parent, or when the first such child has no
		// image field.
		String s = null;
		for (int i = 0; i < listaOggetti.length; i++) {
			String fatherID = null;
			try {
				fatherID = listaOggetti[i].getString("fatherID");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (fatherID == null)
				continue;
			int fad = fatherID.equals("") ? 0 : Integer.parseInt(fatherID);
			if (fad == idPadre) {
				try {
					s = listaOggetti[i].getString("image");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return s;
	}

	//Ritorna il sito
	private String getSitoURL(int idPadre) {
		// Same search as getPDFURL but reads name; null when nothing matches.
		String s = null;
		for (int i = 0; i < listaOggetti.length; i++) {
			String fatherID = null;
			try {
				fatherID = listaOggetti[i].getString("fatherID");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (fatherID == null)
				continue;
			int fad = fatherID.equals("") ? 0 : Integer.parseInt(fatherID);
			if (fad == idPadre) {
				try {
					s = listaOggetti[i].getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return s;
	}

	@Override
	public void onTaskComplete(String result) {
		// A null result opens nothing; any other string is taken as the path of the downloaded
		// PDF.
		if (result != null)
			openPDF(result);
	}
}
