/*
 * Binds the coupon JSONArray to ListView rows, showing the shop name and the coupon title in each
 * row.
 */
package it.weblink.promozioni;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.weblink.ascomsaronnoadr.R;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterCouponLista extends BaseAdapter
{
	// Declaring variables
	private JSONArray listaCoupon;
	private LayoutInflater inflater = null;

	public AdapterCouponLista(Context mContext, JSONArray listaCoupon)
	{
		// With a null context both fields stay null.
		if(mContext!=null)
		{
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.listaCoupon = listaCoupon;
		}
	}

	public int getCount()
	{
		return listaCoupon.length();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Declaring Variables
		View vi = convertView;
		// Reuses a recycled row when one is given and inflates a new one only otherwise.
		if (convertView == null)
			vi = inflater.inflate(R.layout.cella_coupon_lista, parent, false);
		try
		{
			//		Negozio
			TextView nome = (TextView) vi.findViewById(R.id.negozio);
			// getJSONObject(position) is called once per field. A JSON error is only logged, and
			// the row is still returned.
			nome.setText(listaCoupon.getJSONObject(position).getString("negozioNome"));

			//Titolo
			TextView descrizione = (TextView) vi.findViewById(R.id.descrizione);
			descrizione.setText(listaCoupon.getJSONObject(position).getString("titolo"));
		}
		catch(JSONException e)
		{e.printStackTrace();}

		return vi;
	}
}
