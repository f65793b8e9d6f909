/*
 * Turns parallel lists of titles, image paths, child flags and styles into list rows. A row whose
 * style is "titolo" becomes a plain section header that cannot be tapped. Every other row shows a
 * remote icon, its title and a disclosure arrow when the entry has children.
 */
package it.weblink.marchi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.weblink.ascomsaronnoadr.R;

import java.util.ArrayList;

//Adattatore per le celle icona + testo, con intestazioni per i titoli
public class AdapterBrands extends ArrayAdapter<String> {
	private String[] immagini, titoli, tipi;
	private Integer[] seDisclosure;
	private LayoutInflater mInflater;
	/*---------------------------------------------------------------------------------------------
	 * Costruttori
	 */
	//Costruttore
	public AdapterBrands(Context ctx, ArrayList<String> titoli, ArrayList<String> immagini, ArrayList<Integer> disclosure, ArrayList<String> tipo) {
		// The row count is taken from titoli, so the other lists must be at least as long.
		super(ctx, 1, titoli);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.titoli = titoli.toArray(new String[titoli.size()]);
		this.immagini = immagini.toArray(new String[immagini.size()]);
		seDisclosure = disclosure.toArray(new Integer[disclosure.size()]);
		tipi = tipo.toArray(new String[immagini.size()]);
	}

	/*---------------------------------------------------------------------------------------------
	 * Metodi d'override
	 */
	//Se è possibile cliccare la cella
	@Override
	public boolean isEnabled(int position) {
		// Header rows are disabled, so taps on them never reach the activity's click listener.
		return !tipi[position].equals("titolo");
	}

	//Estraggo la vista da mostrare per la riga nella lista
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		//Se titolo mostro l'header
		if (tipi[position].equals("titolo")) {
			view = mInflater.inflate(R.layout.cella_negozio_intestazione, null);
			TextView tv = (TextView) view.findViewById(R.id.cellaHeaderTesto);
			tv.setText(titoli[position]);
		} else {
			view = mInflater.inflate(R.layout.cella_more, null);
			if (immagini != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.cellaMoreImmagine);
				// Paths are relative and are joined to the catalog host.
				UrlImageViewHelper.setUrlDrawable(iv, "http://catalog.example" + immagini[position]);
			}
			TextView tv = (TextView) view.findViewById(R.id.cellaMoreTesto);
			tv.setText(titoli[position]);
			//Nascondo/mostro la disclouser
			ImageView dis = (ImageView) view.findViewById(R.id.cellaMoreDisclosure);
			if (seDisclosure != null) {
				// 1 shows the arrow; 0 hides it with INVISIBLE, which keeps its space in the row.
				if (seDisclosure[position] == 1)
					dis.setVisibility(View.VISIBLE);
				else
					dis.setVisibility(View.INVISIBLE);
			} else
				dis.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
