/*
 * Supplies the subcategory rows for ActivitySottocategorie, with one text cell per object in the
 * list it receives, showing that object's "name".
 */
package it.weblink.negozi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.weblink.ascomsaronnoadr.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterSottocategorie extends BaseAdapter {
    // Variabili private
    private LayoutInflater inflater;
    /**
     * The same list object the activity built, not a copy; a null context leaves it null.
     */
    private ArrayList<JSONObject> listaSottocategorieFiltrate;

    /*************************************************************
     * Costruttore della classe
     *************************************************************/
    public AdapterSottocategorie(Context ctx, ArrayList<JSONObject> listaSottocategorieFiltrate) {
        if (ctx != null) {
            inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.listaSottocategorieFiltrate = listaSottocategorieFiltrate;
        }
    }

    /*************************************************************
     * Conteggio celle
     *************************************************************/
    @Override
    public int getCount() {
        // Returns the size of the list given to the constructor.
        return listaSottocategorieFiltrate.size();
    }

    /*************************************************************
     * Funzioni generali dell'adapter
     *************************************************************/
    @Override
    public Object getItem(int position) {
        // Rows carry no item object or ID; the activity reads its own list by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /*************************************************************
     * (Ri)disegna la cella
     *************************************************************/
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Scongelo dal file XML la grafica della cella
        if (v == null) {
            // Inflated only when there is no recycled view; otherwise the text below replaces the
            // previous row's text.
            v = inflater.inflate(R.layout.cella_sottocategoria, parent, false);
        }

        try {
            TextView testo = (TextView) v.findViewById(R.id.testo);
            // A missing "name" shows an empty cell, not an earlier row's text.
            testo.setText(listaSottocategorieFiltrate.get(position).optString("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }
}
