/*
 * Supplies the macrocategory list, with one row for each entry of the shared
 * PublicValues.listaMacrocategorie plus two fixed rows after them: latest shops and favourites.
 * With n categories, positions 0 to n-1 map to array entries and n and n+1 map to the fixed rows.
 * FragmentMacrocategorie.onItemClick uses the same mapping to decide what a click opens. Category
 * icons are found by a resource name built from each category's ID.
 */
package it.weblink.negozi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.alessio.Utility.PublicValues;
import it.weblink.ascomsaronnoadr.R;

public class AdapterMacrocategorie extends BaseAdapter {
    // Variabili private
    private LayoutInflater inflater;

    /**
     * Stays null, like inflater, when the constructor receives a null context.
     */
    private Context ctx;

    /*************************************************************
     * Costruttore
     *************************************************************/
    public AdapterMacrocategorie(Context ctx) {
        if (ctx != null) {
            inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.ctx = ctx;
        }
    }

    /*************************************************************
     * Conteggio celle
     *************************************************************/
    @Override
    public int getCount() {
        // Example: 5 categories give 7 rows; if listaMacrocategorie is null, length() throws and
        // the count stays 0, so even the fixed rows are not shown.
        int count = 0;

        try {
            // La grandezza è definita dalla lunghezza della lista delle macrocategorie + le due celle fisse (ultimi esercizi e preferiti)
            count = PublicValues.listaMacrocategorie.length() + 2;
        } catch (Exception e) {

        }

        return count;
    }

    /*************************************************************
     * Funzioni generali dell'adapter
     *************************************************************/
    @Override
    public Object getItem(int position) {
        // Rows carry no item object or ID here; callers work from the position alone.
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
            // A recycled view keeps its old icon and text, so every branch below sets both.
            v = inflater.inflate(R.layout.cella_macrocategoria, parent, false);
        }

        try {
            // With 5 categories, position 5 is latest shops, 6 is favourites and 0-4 are array
            // entries; a category with ID "3" uses the drawable named home_3, and getIdentifier
            // returns 0 when no drawable has that name.
            if (position == PublicValues.listaMacrocategorie.length()) {
                // Ultimi esercizi
                ((ImageView) v.findViewById(R.id.icona)).setImageResource(R.drawable.ultimi_esercizi);
                ((TextView) v.findViewById(R.id.testo)).setText(ctx.getString(R.string.ultimi_esercizi));
            } else if (position == PublicValues.listaMacrocategorie.length() + 1) {
                // Preferiti
                ((ImageView) v.findViewById(R.id.icona)).setImageResource(R.drawable.preferiti);
                ((TextView) v.findViewById(R.id.testo)).setText(ctx.getString(R.string.preferiti));
            } else {
                ((ImageView) v.findViewById(R.id.icona)).setImageResource(ctx.getResources().getIdentifier("home_" + PublicValues.listaMacrocategorie.getJSONObject(position).getString("ID"), "drawable", ctx.getPackageName()));
                ((TextView) v.findViewById(R.id.testo)).setText(PublicValues.listaMacrocategorie.getJSONObject(position).getString("name"));
            }
        } catch (Exception e) {
            // On a JSON error the row is returned with whatever had been set before the failure.
            e.printStackTrace();
        }

        return v;
    }
}
