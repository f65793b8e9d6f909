/*
 * Shows the subcategories that belong to one macrocategory, whose ID comes in the "ID" extra, and
 * opens the shop list for a chosen subcategory or search tag. onCreate reads the extras and gives
 * both lists the same click handler. It then builds the filtered subcategory list from the shared
 * PublicValues.listaSottocategorie. A row click or a search submission first rewrites the shared
 * PublicValues.listaNegoziFiltrata and only then starts ActivityNegoziLista, which receives just a
 * title extra. As the user types, tag suggestions appear in a second list that overlays the first.
 */
package it.weblink.negozi;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.alessio.Utility.PublicValues;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.ricerca.RicercaNegozi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySottocategorie extends AppCompatActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    /**
     * Subcategories whose FatherID equals IDMacro, kept in the order of the shared array; a
     * position in lista indexes straight into this list because it is the list handed to the
     * adapter.
     */
    private ArrayList<JSONObject> listaSottocategorieFiltrate;
    private ListView lista;
    private ListView searchList;
    /**
     * Parent macrocategory ID from the "ID" extra; if the extra is absent it is null, and no
     * subcategory matches because equals(null) is false.
     */
    private String IDMacro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sottocategorie);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("titolo"));

        // The same listener is set on both lists below, so onItemClick tells them apart by
        // comparing the parent reference.
        lista = (ListView) findViewById(R.id.lista);
        lista.setOnItemClickListener(this);

        searchList = (ListView) findViewById(R.id.listaSearch);
        searchList.setOnItemClickListener(this);

        IDMacro = getIntent().getStringExtra("ID");

        // Must run after IDMacro and lista are assigned, since creaDatasource reads both.
        creaDatasource();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.sendView(this, "Negozi: lista sottocategorie");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.expandActionView();
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));

        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(true);
        // Keeps the search field from taking focus when the menu is built, so the keyboard does
        // not open on arrival.
        searchView.clearFocus();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than search, including the up arrow enabled in onCreate, closes the
        // activity; the search item is consumed without further action here.
        if (item.getItemId() != R.id.search) {
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void creaDatasource() {
        try {
            listaSottocategorieFiltrate = new ArrayList<>();

            // Linear scan of the shared array; if an element lacks FatherID, getString throws, the
            // catch below is reached and setAdapter is skipped, so lista gets no adapter.
            for (int i=0; i<PublicValues.listaSottocategorie.length(); i++) {
                if (PublicValues.listaSottocategorie.getJSONObject(i).getString("FatherID").equals(IDMacro)) {
                    listaSottocategorieFiltrate.add(PublicValues.listaSottocategorie.getJSONObject(i));
                }
            }

            lista.setAdapter(new AdapterSottocategorie(this, listaSottocategorieFiltrate));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent i = new Intent(this, ActivityNegoziLista.class);

            // For lista the position maps to listaSottocategorieFiltrate; for searchList it is
            // passed to RicercaNegozi.getTag, so it indexes whatever tag list the last text change
            // produced.
            if (parent == lista) {
                // Filtro la lista degli negozi in base alla sottocategoria
                filtraNegoziPerCategoria(listaSottocategorieFiltrate.get(position).getString("ID"));
                i.putExtra("titolo", listaSottocategorieFiltrate.get(position).getString("name"));
            } else if (parent == searchList) {
                // Filtro la lista dei negozi in base ai parametri di ricerca
                RicercaNegozi.filtraNegoziSingoloParametro(RicercaNegozi.getTag(position));
                i.putExtra("titolo", getString(R.string.risultati_ricerca));
            }

            // If filtering throws, control jumps to the catch and the shop list is not opened.
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shared filtered array with every shop that has categoria in any of its five
     * CategoryID fields, e.g. categoria "12" takes a shop whose CategoryID3 is "12" and adds it
     * once even if CategoryID1 is also "12". A missing field makes getString throw mid-loop; the
     * array then holds only shops accepted before that one, and the exception reaches onItemClick,
     * which skips startActivity.
     */
    private void filtraNegoziPerCategoria(String categoria) throws JSONException {
        PublicValues.listaNegoziFiltrata = new JSONArray();
        String cat1, cat2, cat3, cat4, cat5;

        for (int i=0; i<PublicValues.listaNegozi.length(); i++) {
            cat1 = PublicValues.listaNegozi.getJSONObject(i).getString("CategoryID1");
            cat2 = PublicValues.listaNegozi.getJSONObject(i).getString("CategoryID2");
            cat3 = PublicValues.listaNegozi.getJSONObject(i).getString("CategoryID3");
            cat4 = PublicValues.listaNegozi.getJSONObject(i).getString("CategoryID4");
            cat5 = PublicValues.listaNegozi.getJSONObject(i).getString("CategoryID5");

            if (categoria.equals(cat1) || categoria.equals(cat2) || categoria.equals(cat3) || categoria.equals(cat4) || categoria.equals(cat5)) {
                PublicValues.listaNegoziFiltrata.put(PublicValues.listaNegozi.getJSONObject(i));
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query hides the suggestions with INVISIBLE, which keeps the list's layout
        // space; returning false leaves the SearchView its default handling.
        if (newText.equals("")) {
            searchList.setVisibility(View.INVISIBLE);
        } else {
            // Cerco i tag in base al testo inserito
            RicercaNegozi.cercaTags(newText);
            // A new adapter is built on every change, so the list shows the tag list as
            // RicercaNegozi.cercaTags left it for this text.
            searchList.setAdapter(new ArrayAdapter<>(this, R.layout.cella_testo, R.id.testo, RicercaNegozi.getListaTags()));
            searchList.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            // Filtro la lista degli negozi in base ai tag trovati
            RicercaNegozi.filtraNegoziMultiParametro(RicercaNegozi.getListaTags());

            Intent i = new Intent(this, ActivityNegoziLista.class);
            i.putExtra("titolo", getString(R.string.risultati_ricerca));

            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning false tells the SearchView the submit was not fully handled, so it also
        // performs its default action.
        return false;
    }
}
