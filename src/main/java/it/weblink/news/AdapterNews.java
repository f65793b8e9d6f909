/*
 * Adapts a JSON array of news objects to list rows, one row per entry, in array order. getView
 * reads each entry's "position" number to pick a layout: 1 gets the first image layout, 2 or 3 the
 * second image layout, and any other value a text-only row. Each builder inflates a new view and
 * fills date and title from "happenDate" and "title"; the image rows also hand the portal host
 * plus the entry's "image" value to UrlImageViewHelper. convertView is never reused, so every call
 * inflates afresh.
 */
package it.weblink.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.weblink.ascomsaronnoadr.R;

import org.json.JSONArray;

public class AdapterNews extends BaseAdapter {
	
	private LayoutInflater inflater;
	private JSONArray listaNews;
	
    /**
     * With a null context nothing is assigned, so listaNews stays null and getCount returns 0,
     * meaning no row is ever requested.
     */
    public AdapterNews(Context ctx, JSONArray listaNews){
		if(ctx!=null){		
			inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.listaNews=listaNews;
		}
	}
	@Override
	public int getCount() {
		// A null array, as after a failed download, counts as an empty list instead of throwing.
		return listaNews==null ? 0 : listaNews.length();
	}
	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed; the activity and the fragment read listaNews by position
		// themselves when a row is tapped.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view=null;
        try {
        	// Example: an entry with "position" 3 fails this test and goes to cella2, one with 7
        	// falls through to the text-only cella.
        	if(listaNews.getJSONObject(position).getInt("position") == 1){
        		view = cella1(position, parent);
        	}
        	else if(listaNews.getJSONObject(position).getInt("position") == 2 || listaNews.getJSONObject(position).getInt("position") == 3){
        		view = cella2(position, parent);
        	}
        	else {
				view = cella(position, parent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	// position 1: cella con immagine
	private View cella1(int position, ViewGroup parent){
		View view=inflater.inflate(R.layout.cella_lista_news1, parent,false);	
		
		try {						
			ImageView image = (ImageView) view.findViewById(R.id.immagine);
			// The "image" value is appended to the host, so it is used as a path on the portal
			// server.
			UrlImageViewHelper.setUrlDrawable(image, "http://portal.example"+listaNews.getJSONObject(position).getString("image"));
				
			TextView data = (TextView) view.findViewById(R.id.data);
			data.setText(listaNews.getJSONObject(position).getString("happenDate"));
			
			TextView titolo = (TextView) view.findViewById(R.id.titolo);
			titolo.setText(listaNews.getJSONObject(position).getString("title"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
		
	}
	
	// position 2 o 3: cella con immagine
	private View cella2(int position, ViewGroup parent){
		View view=inflater.inflate(R.layout.cella_lista_news2, parent,false);
		
		try {				
			ImageView image = (ImageView) view.findViewById(R.id.immagine);
			UrlImageViewHelper.setUrlDrawable(image, "http://portal.example"+listaNews.getJSONObject(position).getString("image"));
				
			TextView data = (TextView) view.findViewById(R.id.data);
			data.setText(listaNews.getJSONObject(position).getString("happenDate"));
			
			TextView titolo = (TextView) view.findViewById(R.id.titolo);
			titolo.setText(listaNews.getJSONObject(position).getString("title"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
		
	}
	
	// altre position: cella senza immagine
	private View cella(int position, ViewGroup parent){
        // Same steps as the image rows without the ImageView, so only the date and title are set.
        View view=inflater.inflate(R.layout.cella_lista_news, parent, false);
        try {				
			TextView data = (TextView) view.findViewById(R.id.data);
			data.setText(listaNews.getJSONObject(position).getString("happenDate"));
			
			TextView titolo = (TextView) view.findViewById(R.id.titolo);
			titolo.setText(listaNews.getJSONObject(position).getString("title"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

}
