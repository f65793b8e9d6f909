/*
 * Adapter for rows of text with a check image beside each one, inflated from the layout id given
 * to the constructor. That layout must contain the cellaCheckTesto and cellaCheckCheckbox views.
 * The image is visible only where the matching flag is true, and a null flag array hides it on
 * every row.
 */
package it.alessio.celle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.weblink.ascomsaronnoadr.R;

public class CellaTextCheck extends ArrayAdapter<String> 
{
	private LayoutInflater mInflater;
	private String[] testi;
	private boolean[] seDisclosure;
	private int mIdRisorsaVista;

	public CellaTextCheck(Context ctx,int IdRisorsaVista,String[] strings,boolean[] disclosure) 
	{
		super(ctx,IdRisorsaVista,strings);
		mInflater=(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		testi=strings;
		seDisclosure=disclosure;
		mIdRisorsaVista=IdRisorsaVista;
	}

	/**
	 * The count comes from the array length, so the flags array must be at least this long.
	 */
	public int getCount()
	{
		return testi.length;
	}

	@Override
	public String getItem(int position)
	{
		return testi[position];
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		ImageView dis;
		TextView tv;

		// convertView is ignored, so each call creates a new row view.
		View view=mInflater.inflate(mIdRisorsaVista,null);
		tv=(TextView)view.findViewById(R.id.cellaCheckTesto);
		tv.setText(testi[position]);

		dis=(ImageView)view.findViewById(R.id.cellaCheckCheckbox);
		if(seDisclosure!=null)
		{
			if(seDisclosure[position])
				dis.setVisibility(View.VISIBLE);
			else
				dis.setVisibility(View.INVISIBLE);
		}
		else
			dis.setVisibility(View.INVISIBLE);

		return(view);
	}
}
