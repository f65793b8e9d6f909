/*
 * Adapter for a menu list that mixes header rows and item rows, chosen per position by the header
 * flags. Header rows show only text, and isEnabled reports them as disabled so they cannot be
 * selected. Item rows show the icon at the same index in the TypedArray, the text, and an arrow or
 * check image when their disclosure flag is set. Every array is indexed by row position, so each
 * one must cover every position in strings.
 */
package it.alessio.celle;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.weblink.ascomsaronnoadr.R;

public class CellaMore extends ArrayAdapter<String> 
{
	private LayoutInflater mInflater;
	private String[] testi;
	private TypedArray immagini;
	private boolean[] seDisclosure;
	private boolean[] seHeader;

	public CellaMore(Context ctx,String[] strings,TypedArray icons,boolean[] disclosure,boolean[] header) 
	{
		// The resource id passed here is never used for inflation, because getView picks its own
		// two layouts.
		super(ctx,1,strings);
		mInflater=(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		testi=strings;
		immagini=icons;
		seDisclosure=disclosure;
		seHeader=header;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		return(!seHeader[position]);
	}

	public View getView(int position,View convertView,ViewGroup parent)
	{
		TextView tv;
		ImageView iv,dis;
		View view;
		
		if(seHeader[position])
		{
			view=mInflater.inflate(R.layout.cella_negozio_intestazione, null);
			tv=(TextView)view.findViewById(R.id.cellaHeaderTesto);
			tv.setText(testi[position]);
		}
		else
		{
			view=mInflater.inflate(R.layout.cella_more,null);
			iv=(ImageView)view.findViewById(R.id.cellaMoreImmagine);
			// Icons are looked up by row position, so header rows still use up a slot in the
			// TypedArray, for example the icon for row 3 sits at index 3 even when row 0 is a
			// header.
			iv.setImageDrawable(immagini.getDrawable(position));

			tv=(TextView)view.findViewById(R.id.cellaMoreTesto);
			tv.setText(testi[position]);

			dis=(ImageView)view.findViewById(R.id.cellaMoreDisclosure);
			if(seDisclosure!=null)
			{
				if(seDisclosure[position])
				{
					// the fifth row shows a check mark instead of the disclosure arrow
					if(position==4)
						dis.setImageDrawable(getContext().getResources().getDrawable(R.drawable.check));
					else
						dis.setImageDrawable(getContext().getResources().getDrawable(R.drawable.disclosure));

					// A null disclosure array hides the image on every item row.
					dis.setVisibility(View.VISIBLE);
				}
				else
					dis.setVisibility(View.INVISIBLE);
			}
			else
				dis.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
