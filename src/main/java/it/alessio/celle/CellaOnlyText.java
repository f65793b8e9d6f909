/*
 * Adapter that shows one text per row, read from the given list on every call rather than from a
 * copy. Rows added to that list show up once the list view refreshes. Every row reports id 0.
 */
package it.alessio.celle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.weblink.ascomsaronnoadr.R;

import java.util.ArrayList;

public class CellaOnlyText extends ArrayAdapter<String> 
{
	private LayoutInflater mInflater;
	private ArrayList<String> testi;
	
	public CellaOnlyText(Context ctx,ArrayList<String> strings) 
	{
		super(ctx,1,strings);
		mInflater=(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		testi=strings;
	}
	
	/**
	 * The count is read live from the list, so it follows later additions and removals.
	 */
	public int getCount()
	{
		return testi.size();
	}

	@Override
	public String getItem(int position)
	{
		return testi.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// All rows share id 0, so the id cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		TextView tv;

		View view=mInflater.inflate(R.layout.cella_only_text,null);
		tv=(TextView)view.findViewById(R.id.text);
		tv.setText(testi.get(position));
		return(view);
	}
}
