/*
 * Shows the home list of macrocategories through AdapterMacrocategorie and decides where each
 * click leads. A category row opens ActivitySottocategorie with that category's ID and name. The
 * latest-shops row first rewrites the shared PublicValues.listaNegoziFiltrata with the 30 shops
 * that have the highest IDs, then opens ActivityNegoziLista. The favourites row opens
 * ActivityNegoziLista with usaPreferiti set to true and leaves the filtered array untouched.
 */
package it.weblink.negozi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.alessio.Utility.PublicValues;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMacrocategorie extends Fragment implements AdapterView.OnItemClickListener {
    private ListView lista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_macrocategorie, container, false);

        lista = (ListView) v.findViewById(R.id.lista);
        lista.setOnItemClickListener(this);

        // Built with the host activity as context; the adapter reads the shared category array
        // each time it counts or draws rows.
        lista.setAdapter(new AdapterMacrocategorie(getActivity()));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.sendView(getActivity(), "Negozi: lista macrocategorie");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Uses the same position mapping as the adapter: with n categories, n is latest shops
            // and n+1 is favourites.
            if (position == PublicValues.listaMacrocategorie.length()) {
                // Ultimi esercizi
                // Filtro gli ultimi negozi inseriti
                filtraUltimiNegozi(30);

                apriListaNegozi(getString(R.string.ultimi_esercizi), false);
            } else if (position == PublicValues.listaMacrocategorie.length() + 1) {
                // Preferiti
                // Apro direttamente la lista dei negozi indicando di usare i preferiti
                apriListaNegozi(getString(R.string.preferiti), true);
            } else {
                // Macrocategorie normali
                Intent i = new Intent(getActivity(), ActivitySottocategorie.class);
                // Passes the category ID that ActivitySottocategorie compares with each
                // subcategory's FatherID.
                i.putExtra("ID", PublicValues.listaMacrocategorie.getJSONObject(position).getString("ID"));
                i.putExtra("titolo", PublicValues.listaMacrocategorie.getJSONObject(position).getString("name"));
                i.putExtra("usaPreferiti", false);
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every shop, sorts the copy by numeric ID in descending order and keeps the first
     * quantita, e.g. IDs 7, 12 and 3 with quantita 2 leave 12 then 7; with fewer shops than
     * quantita, all are kept.
     */
    private void filtraUltimiNegozi(int quantita) throws Exception {
        // Estraggo la lista degli negozi
        ArrayList<JSONObject> listaNegozi = new ArrayList<JSONObject>();
        for (int i=0; i<PublicValues.listaNegozi.length(); i++) {
            listaNegozi.add(PublicValues.listaNegozi.getJSONObject(i));
        }
        // Ordino la lista per ID decrescente
        Collections.sort(listaNegozi, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject first, JSONObject second) {
                // An ID that is missing or not numeric counts as 0.
                double IDA = 0, IDB = 0;
                try {
                    IDA = first.optInt("ID");
                    IDB = second.optInt("ID");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns 1 when the first ID is smaller, so larger IDs sort first;
                // Collections.sort is stable, so shops with equal IDs keep their original order.
                return IDA < IDB ? 1 : ((IDA > IDB) ? -1 : 0);
            }
        });

        // Salvo gli ultimi 'quantita' negozi nella "listaNegoziFiltrata"
        PublicValues.listaNegoziFiltrata = new JSONArray();
        // Stops at whichever limit comes first, quantita or the number of shops.
        for (int i=0; i<quantita && i<listaNegozi.size(); i++) {
            PublicValues.listaNegoziFiltrata.put(listaNegozi.get(i));
        }
    }

    /**
     * Opens the shop list with a title; usaPreferiti is true only for the favourites row.
     */
    private void apriListaNegozi(String title, boolean usaPreferiti) {
        Intent i = new Intent(getActivity(), ActivityNegoziLista.class);
        i.putExtra("titolo", title);
        i.putExtra("usaPreferiti", usaPreferiti);
        startActivity(i);
    }
}
