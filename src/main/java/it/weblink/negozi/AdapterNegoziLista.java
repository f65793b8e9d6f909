/*
 * Builds the shop list rows from a list of shop JSON objects. Each row shows the shop's name, then
 * a second line with either its distance and city or its city and location, and four badges that
 * are active or inactive. Recycled rows are refilled field by field, using defaults for any absent
 * value.
 */
package it.weblink.negozi;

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

/**
 * Rows of the shop list. Each object gives name, city and the four badge booleans, plus location
 * when there is no distanza.
 */
public class AdapterNegoziLista extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference from the caller, not copied.
     */
    private ArrayList<JSONObject> listaNegozi;

    public AdapterNegoziLista(Context ctx, ArrayList<JSONObject> listaNegozi) {
        if (ctx != null) {
            mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.listaNegozi = listaNegozi;
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero rows; this also covers a null context, since the list is stored
        // only when ctx is non-null.
        return listaNegozi == null ? 0 : listaNegozi.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            // Only inflated when there is no recycled view; otherwise every field below overwrites
            // the old row's content.
            v = mInflater.inflate(R.layout.cella_negozi_lista, parent, false);
        }

        TextView txtNome = (TextView) v.findViewById(R.id.nome);
        TextView txtDistanza = (TextView) v.findViewById(R.id.distanza);

        ImageView iconaMyShopping = (ImageView) v.findViewById(R.id.iconaMyShopping);
        ImageView iconaCoupon = (ImageView) v.findViewById(R.id.iconaCoupon);
        ImageView iconaECommerce = (ImageView) v.findViewById(R.id.iconaECommerce);
        ImageView iconaFidelity = (ImageView) v.findViewById(R.id.iconaFidelity);

        // A missing key shows an empty text or an inactive badge, not what the recycled view last
        // showed.
        try {
            txtNome.setText(listaNegozi.get(position).optString("name"));

            if (listaNegozi.get(position).has("distanza")) {
                double dist = listaNegozi.get(position).getDouble("distanza");
                String distanza;

                // Formatto e visualizzo la distanza in m o Km se è disponibile la posizione
                if (dist >= 1000) {
                    // Distances of 1000 or more become kilometres with two decimals, e.g. 1500
                    // gives "1.50Km - " plus the city; String.format uses the default locale, so
                    // the separator may be a comma.
                    distanza = String.format("%.2fKm - %s", dist / 1000, listaNegozi.get(position).optString("city"));
                } else {
                    // Below 1000, metres are rounded to a whole number, e.g. 850.4 gives "850m - "
                    // plus the city.
                    distanza = String.format("%.0fm - %s", dist, listaNegozi.get(position).optString("city"));
                }

                txtDistanza.setText(distanza);
            } else {
                // With no distance the line is "city, location"; absent keys become empty strings,
                // so a shop missing both shows just ", ".
                txtDistanza.setText(listaNegozi.get(position).optString("city") + ", " + listaNegozi.get(position).optString("location"));
            }

            // optBoolean gives false when the key is absent or not a boolean, so such a shop shows
            // the inactive badge.
            iconaMyShopping.setImageResource(listaNegozi.get(position).optBoolean("usaMyShoppingCard") ? R.drawable.badge_mycard_active : R.drawable.badge_mycard_inactive);
            iconaCoupon.setImageResource(listaNegozi.get(position).optBoolean("ha_coupon") ? R.drawable.badge_coupon_active : R.drawable.badge_coupon_inactive);
            iconaECommerce.setImageResource(listaNegozi.get(position).optBoolean("usaECommerce") ? R.drawable.badge_cart_active : R.drawable.badge_cart_inactive);
            iconaFidelity.setImageResource(listaNegozi.get(position).optBoolean("usaFidelityCard") ? R.drawable.badge_card_active : R.drawable.badge_card_inactive);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }
}
