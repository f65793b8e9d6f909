/*
 * Renders the shop detail screen from four parallel string lists: the row text, the row type, a
 * click flag and an extra value. The type string picks the cell layout for each row. A click flag
 * of "no" both disables the row and hides the disclosure arrow on button rows. On the shop name
 * row, the extra value picks the favourite icon, and tapping that icon calls back into the owning
 * activity's settaPreferito. refresh swaps in new lists and asks the ListView to redraw.
 */
package it.weblink.negozi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.weblink.ascomsaronnoadr.R;

import java.util.ArrayList;

public class AdapterNegoziDettaglio extends BaseAdapter {
    // Variabili private
    private LayoutInflater mInflater;

    private Context ctx;
    /**
     * May be null, in which case tapping the favourite icon does nothing.
     */
    private ActivityNegozioDettaglio delegate;

    /**
     * Parallel arrays: index i of each describes row i, so tipi, click and evento need at least as
     * many entries as testi, which alone sets the row count.
     */
    private String testi[], tipi[], click[], evento[];

    /*************************************************************
     * Costruttore della classe
     *************************************************************/
    public AdapterNegoziDettaglio(Context ctx, ArrayList<String> testi, ArrayList<String> tipi, ArrayList<String> click, ArrayList<String> evento, ActivityNegozioDettaglio delegate) {
        if (ctx != null) {
            mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.ctx = ctx;
            this.delegate = delegate;
            // The lists are copied into arrays, so later edits to the ArrayLists are not seen
            // until refresh is called.
            this.testi = testi.toArray(new String[testi.size()]);
            this.tipi = tipi.toArray(new String[tipi.size()]);
            this.click = click.toArray(new String[click.size()]);
            this.evento = evento.toArray(new String[evento.size()]);
        }
    }

    @Override
    public int getCount() {
        // The row count comes from testi only.
        return testi.length;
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
    public boolean isEnabled(int position) {
        // Only the exact string "no" disables a row; any other value, including an empty string,
        // leaves it clickable.
        return !click[position].equals("no");
    }

    /*************************************************************
     * Aggiorno la lista dei valori e dei tipi di cella
     *************************************************************/
    public void refresh(ArrayList<String> testi, ArrayList<String> tipi, ArrayList<String> click, ArrayList<String> evento) {
        this.testi = testi.toArray(new String[testi.size()]);
        this.tipi = tipi.toArray(new String[tipi.size()]);
        this.click = click.toArray(new String[click.size()]);
        this.evento = evento.toArray(new String[evento.size()]);

        // Makes the ListView request every visible row again through getView with the new arrays.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // convertView is never reused; a fresh view is inflated for every row, so a recycled cell
        // of another layout cannot receive this row's type.
        if (tipi[position].equals("immagine")) {
            // Immagine
            v = mInflater.inflate(R.layout.cella_negozio_immagine, parent, false);

            ImageView img = (ImageView) v.findViewById(R.id.imageViewNegozio);
            // For image rows testi holds a path that is appended to a fixed base address, and
            // UrlImageViewHelper loads the image from the combined address into img.
            UrlImageViewHelper.setUrlDrawable(img, "http://images.example" + testi[position]);
        } else if (tipi[position].equals("nome_negozio")) {
            // Nome del negozio
            v = mInflater.inflate(R.layout.cella_negozio_nome, parent, false);

            TextView txt = (TextView) v.findViewById(R.id.text);
            txt.setText(testi[position]);

            ImageView img = (ImageView) v.findViewById(R.id.icon);
            // The icon is the drawable named "preferito_" plus this row's evento value, e.g.
            // evento "x" looks up preferito_x.
            img.setImageResource(idImmagine("preferito_" + evento[position]));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delegate is set only by the constructor and only when ctx is non-null,
                    // so it can be null here.
                    if (delegate != null) {
                        // Chiamo la funzione per settare e resettare il preferito
                        delegate.settaPreferito();
                    }
                }
            });
        } else if (tipi[position].equals("confcommercio")) {
            // Cella del logo
            v = mInflater.inflate(R.layout.cella_confcommercio, parent, false);

            TextView txt = (TextView) v.findViewById(R.id.text);
            txt.setText(testi[position]);
        } else if (tipi[position].equals("header")) {
            // Intestazione della cella
            v = mInflater.inflate(R.layout.cella_negozio_intestazione, parent, false);

            TextView txt = (TextView) v.findViewById(R.id.cellaHeaderTesto);
            txt.setText(testi[position]);
        } else if (tipi[position].equals("descrizione") || tipi[position].equals("prescrizioni")) {
            // Descrizione o prescrizioni
            v = mInflater.inflate(R.layout.cella_negozio_descrizione, parent, false);

            TextView txt = (TextView) v.findViewById(R.id.textViewDescrizioneNegozio);
            txt.setText(testi[position]);
        } else {
            // Pulsanti
            v = mInflater.inflate(R.layout.cella_negozio_pulsanti, parent, false);

            ImageView img = (ImageView) v.findViewById(R.id.cellaMarketImmagine);
            // Any type not matched above is a button row whose icon is the drawable with the same
            // name as the type, e.g. type "abc" loads drawable abc.
            img.setImageResource(idImmagine(tipi[position]));

            TextView txt = (TextView) v.findViewById(R.id.cellaMarketTesto);
            txt.setText(testi[position]);

            ImageView dis = (ImageView) v.findViewById(R.id.cellaMarketDisclosure);
            // INVISIBLE hides the arrow but keeps its space, so text stays aligned across
            // clickable and non-clickable rows.
            if (click[position].equals("no")) {
                dis.setVisibility(View.INVISIBLE);
            } else {
                dis.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    /*************************************************************
     * Funzione per ritornare l'ID della risorsa drawable con il nome dato
     *************************************************************/
    private int idImmagine(String tipo) {
        // Resolves a drawable by name in this app's package; getIdentifier returns 0 when no
        // drawable has that name.
        return ctx.getResources().getIdentifier(tipo, "drawable", ctx.getPackageName());
    }
}
