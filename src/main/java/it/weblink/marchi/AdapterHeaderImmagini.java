/*
 * Shows a text header in the first row and one remote image per following row, each sized to a
 * fixed pixel height. The image list is expected to carry a placeholder at index 0, as
 * openHeaderImmagini adds, so that image paths line up with row positions.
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

//Adattatore con una cella di intestazione seguita da celle con immagini
public class AdapterHeaderImmagini extends ArrayAdapter<String> {
	private String[] pathImmagini;
	private String header;
	//In px
	private int height;
	private LayoutInflater mInflater;
	private int mIdRisorsaVista;
	/*---------------------------------------------------------------------------------------------
	 * Costruttori
	 */
	//Costruttore
	public AdapterHeaderImmagini(Context ctx, int IdRisorsaVista, String header, ArrayList<String> immagini, float cellHeight) {
		super(ctx, IdRisorsaVista, immagini);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.header = header;
		pathImmagini = immagini.toArray(new String[immagini.size()]);
		// Rounded once here; ActivityBrands passes two thirds of the screen width, for example
		// 720.0 px on a 1080 px screen.
		height = Math.round(cellHeight);
		mIdRisorsaVista = IdRisorsaVista;
	}

	/*---------------------------------------------------------------------------------------------
	 * Metodi d'override
	 */
	//Se è possibile cliccare la cella
	@Override
	public boolean isEnabled(int position) {
		// No row responds to taps.
		return false;
	}

	//Estraggo la vista da mostrare per la riga nella lista
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(mIdRisorsaVista, null);
		ImageView image = (ImageView) view.findViewById(R.id.imageViewHeaderImmagini);
		TextView header = (TextView) view.findViewById(R.id.textViewHeaderImmagini);
		// The same layout serves both kinds of row, and the view that a row does not use is set to
		// GONE so it takes no space.
		if (position == 0) {
			header.setText(this.header);
			header.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
		} else {
			UrlImageViewHelper.setUrlDrawable(image, "http://catalog.example" + pathImmagini[position]);
			header.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = image.getLayoutParams();
			// Fixes the image height to the value computed from the screen width.
			params.height = height;
		}
		return view;
	}
}
