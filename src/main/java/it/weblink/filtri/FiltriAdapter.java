/*
 * Lists only the entries of a shared list of JSON objects whose "visible" flag is true, and maps
 * each shown row back to its position in that list. getCount rebuilds this mapping each time it
 * runs, and getView and getIndex read it, so getCount must run before either of them. Entries of
 * type "intestazione" get a header row with an up or down arrow taken from "open". Every other
 * entry gets a lower row with a radio icon taken from "active".
 */
package it.weblink.filtri;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.weblink.ascomsaronnoadr.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FiltriAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context ctx;
	private ArrayList<JSONObject> datasource;
	private ArrayList<Integer> listIndex;
	
	/**
	 * With a null context nothing is stored, so datasource stays null and getCount returns 0.
	 */
	public FiltriAdapter(Context ctx, ArrayList<JSONObject> datasource) {
		if (ctx != null) {
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.ctx = ctx;
			this.datasource = datasource;
		}
	}
	
    @Override
    public int getCount() {
    	try {
    		int count = 0;
    		if (datasource != null){
	    		// listIndex[row] holds the source index: visible flags false, true, true give a
	    		// count of 2 and listIndex [1, 2], so row 0 shows item 1.
	    		listIndex = new ArrayList<Integer>();
	    		for (int i = 0; i < datasource.size(); i++) {
		    		if (datasource.get(i).getBoolean("visible")){
		    			count++;
		    			listIndex.add(i);
		    		}
	    		}
    		}
    		return count;
			
		} catch (Exception e) {
			// An entry without a boolean "visible" ends up here, and the whole list then counts as
			// empty instead of partly filled.
			e.printStackTrace();
		}
    	
    	return 0;
    }
	
	@Override
	public Object getItem(int position) {
		// No item object is exposed; getIndex gives the source index for a row instead.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Throws if getCount has not yet built listIndex, or if position is past the last visible row.
	 */
	public int getIndex(int position) {
		return listIndex.get(position);
	}
	
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		try {
			int index = listIndex.get(position);
			if(datasource.get(index).getString("type").equals("intestazione")){
				// A fresh row is inflated on every call, and convertview is replaced rather than
				// reused.
				convertview = inflater.inflate(R.layout.cella_filtro_top, parent, false);
				TextView txt = (TextView) convertview.findViewById(R.id.text);
				txt.setText(datasource.get(index).getString("text"));
				ImageView img = (ImageView) convertview.findViewById(R.id.icona);
				if (datasource.get(index).getBoolean("open"))
					img.setImageResource(R.drawable.arrow_gray_up);
				else
					img.setImageResource(R.drawable.arrow_gray_down);
				
			} else {
				convertview = inflater.inflate(R.layout.cella_filtro_bottom, parent, false);
				TextView txt = (TextView) convertview.findViewById(R.id.text);
				txt.setText(datasource.get(index).getString("text"));
				
				ImageView img = (ImageView) convertview.findViewById(R.id.icona);
				if (datasource.get(index).getBoolean("active"))
					img.setImageResource(R.drawable.radio_active);
				else
					img.setImageResource(R.drawable.radio_inactive);
			}
		} catch (Exception e) {
			// On a JSON error the view returned is the one inflated so far, or the passed-in
			// convertview if nothing was inflated.
			e.printStackTrace();
		}
		return convertview;
	}

	
}
