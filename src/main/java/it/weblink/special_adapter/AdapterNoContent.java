/*
 * Adapter for a list that shows a single, non-clickable row with the message given to the
 * constructor.
 */
package it.weblink.special_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.weblink.ascomsaronnoadr.R;

//Una sola riga con il messaggio
public class AdapterNoContent extends BaseAdapter {

	private Context ctx;
	private String messaggio;

	public AdapterNoContent(Context ctx, String messaggio) {
		this.ctx = ctx;
		this.messaggio = messaggio;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return messaggio;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A disabled row is not clickable and is not highlighted when touched.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, whatever convertView holds.
		View view = LayoutInflater.from(ctx).inflate(R.layout.cella_no_content, parent, false);
		((TextView) view.findViewById(R.id.testoNoContent)).setText(messaggio);
		return view;
	}
}
