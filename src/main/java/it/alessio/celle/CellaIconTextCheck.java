/*
 * Adapter that builds list rows from three parallel sources: a text, an icon path loaded from a
 * URL, and a Boolean that shows or hides a check image. The constructor copies the lists into
 * arrays. isChecked and setCheck read and write the check array, and getView reads it again each
 * time a row is drawn, so a change from setCheck appears only once that row's getView runs again.
 * Every row is inflated fresh from the layout id given to the constructor.
 */
package it.alessio.celle;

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

public class CellaIconTextCheck extends ArrayAdapter<String> 
{
	private LayoutInflater mInflater;
	private String[] testo,immagini;
	private Boolean[] check;
	private int mIdRisorsaVista;

	public CellaIconTextCheck(Context ctx,int IdRisorsaVista,ArrayList<String> stringhe,ArrayList<String> icone,ArrayList<Boolean> check) 
	{
		super(ctx,IdRisorsaVista,stringhe);
		mInflater=(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The superclass keeps stringhe and takes its row count from it, while every array here is
		// indexed by row position, so icone and check must be at least as long as stringhe.
		testo=stringhe.toArray(new String[stringhe.size()]);
		immagini=icone.toArray(new String[icone.size()]);
		this.check=check.toArray(new Boolean[check.size()]);
		mIdRisorsaVista=IdRisorsaVista;
	}
	
	public boolean isChecked(int item)
	{
		return(check[item]);
	}
	
	public void setCheck(int item,boolean value)
	{
		check[item]=value;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		ImageView iv,dis;
		TextView tv;

		// convertView is ignored, so each call creates a new row view.
		View view=mInflater.inflate(mIdRisorsaVista,null);

		if(immagini!=null)
		{
			// The path is appended to the host with no separator, so an entry such as "/a.png"
			// must carry its own leading slash.
			iv=(ImageView)view.findViewById(R.id.cellaCheckIconImmagine);
			// icon paths are relative to the image server
			UrlImageViewHelper.setUrlDrawable(iv,"http://images.example"+immagini[position]);
		}

		tv=(TextView)view.findViewById(R.id.cellaCheckIconTesto);
		tv.setText(testo[position]);

		dis=(ImageView)view.findViewById(R.id.cellaCheckIconCheckbox);
		if(check!=null)
		{
			// Unboxing means every check entry must be non-null.
			if(check[position])
				dis.setVisibility(View.VISIBLE);
			else
				dis.setVisibility(View.INVISIBLE);
		}
		else
			dis.setVisibility(View.INVISIBLE);

		return(view);
	}
}
