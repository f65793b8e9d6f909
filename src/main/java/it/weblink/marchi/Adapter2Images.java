/*
 * Adapts two columns of image paths to list rows, each row loading up to two pictures from the
 * catalog host. The row count comes from the left column, so any right paths beyond that count are
 * never shown; ActivityBrands.open2Icone gives the right column the same number of paths or one
 * fewer.
 */
package it.weblink.marchi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.weblink.ascomsaronnoadr.R;

import java.util.ArrayList;

//Adattatore per le celle con due immagini affiancate
public class Adapter2Images extends ArrayAdapter<String> {
	private String[] immaginiSin, immaginiDes;
	private LayoutInflater mInflater;
	private int mIdRisorsaVista;
	/*---------------------------------------------------------------------------------------------
	 * Costruttori
	 */
	//Costruttore
	public Adapter2Images(Context ctx, int IdRisorsaVista, ArrayList<String> immaginiSin, ArrayList<String> immaginiDes) {
		super(ctx, IdRisorsaVista, immaginiSin);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.immaginiSin = immaginiSin.toArray(new String[immaginiSin.size()]);
		this.immaginiDes = immaginiDes.toArray(new String[immaginiDes.size()]);
		mIdRisorsaVista = IdRisorsaVista;
	}

	/*---------------------------------------------------------------------------------------------
	 * Metodi d'override
	 */
	//Se è possibile cliccare la cella
	@Override
	public boolean isEnabled(int position) {
		// Rows never take taps, so the list's item click listener is not called for them.
		return false;
	}

	//Estraggo la vista da mostrare per la riga nella lista
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(mIdRisorsaVista, null);
		//Render del contenuto (immagini)
		if (position < immaginiSin.length) {
			ImageView imageSinistra = (ImageView) view.findViewById(R.id.imageView2Sinistra);
			UrlImageViewHelper.setUrlDrawable(imageSinistra, "http://catalog.example" + immaginiSin[position]);
		}
		if (position < immaginiDes.length) {
			ImageView imageDestra = (ImageView) view.findViewById(R.id.imageView2Destra);
			UrlImageViewHelper.setUrlDrawable(imageDestra, "http://catalog.example" + immaginiDes[position]);
		}
		return view;
	}
}
