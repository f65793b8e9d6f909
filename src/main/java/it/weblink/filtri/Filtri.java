/*
 * Builds and drives a collapsible filter panel over a list of shops or coupons held as JSON
 * objects. One of the three creaFiltri methods must run first. It keeps the incoming list as
 * listaBase, fills datasource with header rows ("intestazione") each followed by hidden option
 * rows, and wraps datasource in the FiltriAdapter that getAdapter returns. click then either opens
 * or closes a header section or toggles an option. For an option it records the chosen value in
 * one of four filter fields, rebuilds listaModificata from listaBase and passes it to the
 * delegate. The seCoupon flag given to click and resetFiltri picks the coupon path, which reads
 * keys prefixed with negozio, or the shop path, which reads city and CategoryID keys.
 */
package it.weblink.filtri;

import android.content.Context;

import it.alessio.DB.QueryDB;
import it.alessio.Utility.PublicValues;
import it.weblink.ascomsaronnoadr.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filtri {

    /**
     * Used to read localized labels from resources and to load the subcategory table in
     * aggiungiCategoria.
     */
    private Context ctx;
    /**
     * Receives the filtered list at the end of every successful filtering pass.
     */
    private FiltriInterface delegate;
    /**
     * Null until a creaFiltri method runs, and replaced by a new adapter on every rebuild.
     */
    private FiltriAdapter adapter;
    /**
     * Rows drawn by the adapter. Every row has type, visible and text. Headers also carry open,
     * and options carry active plus one of orderby, id or sconto.
     */
    private ArrayList<JSONObject> datasource;
    /**
     * Source list, never altered here; each filtering pass restarts from it, so turning a filter
     * off brings removed items back.
     */
    private ArrayList<JSONObject> listaBase;
    /**
     * Rebuilt from scratch on every pass; it holds the same JSONObject references as listaBase.
     */
    private ArrayList<JSONObject> listaModificata;

    // filtri
    private String filtroOrdinamento;
    /**
     * Null or empty string means no location filter.
     */
    private String filtroComune;
    /**
     * Zero means no category filter, because the filtering methods only test it when it is greater
     * than 0.
     */
    private int filtroIDCategoria;
    /**
     * Holds the name of a boolean field read from each shop, for example usaECommerce; null or
     * empty means no such filter.
     */
    private String filtroSconti;

    /**
     * Stores the collaborators only; no rows or adapter exist until a creaFiltri method is called.
     */
    public Filtri(Context context, FiltriInterface delegate)
    {
        this.ctx = context;
        this.delegate = delegate;
    }

    /**
     * Handles a tap on the panel. On a header it toggles that section; on an option it updates the
     * filter state and refilters with the coupon or shop rules according to seCoupon.
     */
    public void click(int index, boolean seCoupon)
    {
        try
        {
            // The tapped position is passed through the adapter's getIndex before being used as a
            // datasource index.
            int pos = adapter.getIndex(index);

            // controllo se sono su di un'intestazione
            if(datasource.get(pos).getString("type").equals("intestazione"))
            {
                // inverto la visibilita'
                datasource.get(pos).put("open", !datasource.get(pos).getBoolean("open"));

                // Walks forward from the header and flips visible on each option until the next
                // header or the end of the list. For example, with headers at 3 and 6, rows 4 and
                // 5 are flipped. Flipping rather than setting works because the builders and
                // resetFiltri always leave children hidden while their header is closed.
                int i = pos + 1;
                while (i < datasource.size() && !datasource.get(i).getString("type").equals("intestazione"))
                {
                    datasource.get(i).put("visible", !datasource.get(i).getBoolean("visible"));

                    i = i + 1;
                }
            }
            else
            {
                // attivo il filtro e disattivo gli altri appartenenti al suo gruppo
                attivaFiltro(pos, datasource.get(pos).getString("type"));

                // capisco quale filtro e' stato cliccato
                if(datasource.get(pos).getString("type").equals("ordinamento"))
                {
                    // Example: tapping the Distanza row stores its orderby value; tapping it again
                    // makes active false and the field returns to null, so no sorting is applied.
                    if(datasource.get(pos).getBoolean("active"))
                        filtroOrdinamento = datasource.get(pos).getString("orderby");
                    else
                        filtroOrdinamento = null;
                }
                else if(datasource.get(pos).getString("type").equals("comune"))
                {
                    // The filter value is the row's display text, which the builders copy verbatim
                    // from each item's city field.
                    if(datasource.get(pos).getBoolean("active"))
                        filtroComune = datasource.get(pos).getString("text");
                    else
                        filtroComune = null;
                }
                else if(datasource.get(pos).getString("type").equals("categoria"))
                {
                    // Clearing sets the ID back to 0, which the filtering methods treat as no
                    // category filter.
                    if(datasource.get(pos).getBoolean("active"))
                        filtroIDCategoria = datasource.get(pos).getInt("id");
                    else
                        filtroIDCategoria = 0;
                }
                else if(datasource.get(pos).getString("type").equals("sconti"))
                {
                    // Stores the boolean key name from the row's sconto entry, not its label.
                    if(datasource.get(pos).getBoolean("active"))
                        filtroSconti = datasource.get(pos).getString("sconto");
                    else
                        filtroSconti = null;
                }

                // prima di notificare applico i filtri
                if(seCoupon)
                    filtraCoupon();
                else
                    filtraNegozi();
            }
        }
        catch (Exception e)
        {
            // A JSONException here skips the rest of the pass and the delegate call. Flags already
            // changed on datasource stay changed.
            e.printStackTrace();
        }

        // Reached on both branches and after a caught exception, so the panel always redraws with
        // the current open, visible and active flags.
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps at most one active option per group. Example: with Alfabetico active, tapping Distanza
     * sets Alfabetico false and flips Distanza to true. Headers are never reset here, because
     * their type "intestazione" never equals an option type.
     */
    private void attivaFiltro(int index, String campo) throws JSONException {
        for (int i = 0; i < datasource.size(); i++)
        {
            if(i == index)
                datasource.get(i).put("active", !datasource.get(i).getBoolean("active"));
            else if(datasource.get(i).getString("type").equals(campo))
                datasource.get(i).put("active", false);
        }
    }

    /**
     * Filters coupons by location and category only, with no sconti check, then sorts if a sort
     * key is set. The result is copied into a JSONArray before reaching the delegate.
     */
    private void filtraCoupon() throws JSONException {
        listaModificata = new ArrayList<JSONObject>();

        for (int j = 0; j < listaBase.size(); j++)
        {
            // filtro per citta'?
            if((filtroComune != null && !filtroComune.equals(""))
            && !listaBase.get(j).getString("negozioCitta").equals(filtroComune))
                continue;

            // filtro per categoria?
            if(filtroIDCategoria > 0)
            {
                // An item passes when any of its five category slots equals the chosen ID.
                // Example: slots 7, 12, -1, -1, -1 pass for filter 7 and fail for filter 3.
                if(listaBase.get(j).getInt("negozioCategoryID1") != filtroIDCategoria
                && listaBase.get(j).getInt("negozioCategoryID2") != filtroIDCategoria
                && listaBase.get(j).getInt("negozioCategoryID3") != filtroIDCategoria
                && listaBase.get(j).getInt("negozioCategoryID4") != filtroIDCategoria
                && listaBase.get(j).getInt("negozioCategoryID5") != filtroIDCategoria)
                continue;
            }

            // Items are appended in listaBase order, which sorting below may change.
            listaModificata.add(listaBase.get(j));
        }

        // ordino
        if(filtroOrdinamento != null && !filtroOrdinamento.equals(""))
        {
            // negozioNome is the only text sort key on this path; any other key, such as
            // negozioDistanza, is compared as a number.
            if(filtroOrdinamento.equals("negozioNome"))
                ordinaStringa(listaModificata, filtroOrdinamento);
            else
                ordinaNumero(listaModificata, filtroOrdinamento);
        }

        // Called even when no item matches, in which case the delegate gets an empty array.
        delegate.getListaFiltrata(ArrayListToJSONArray(listaModificata));
    }

    /**
     * Same rules as filtraCoupon over the shop keys, plus the sconti check, which reads the item
     * field named by filtroSconti with getBoolean. A shop without that field throws JSONException,
     * which ends the pass in the caller's catch block. The delegate here receives the ArrayList
     * itself.
     */
    private void filtraNegozi() throws JSONException {
        listaModificata = new ArrayList<JSONObject>();

        for (int j = 0; j < listaBase.size(); j++)
        {
            // filtro per citta'?
            if ((filtroComune != null && !filtroComune.equals("")) && !listaBase.get(j).getString("city").equals(filtroComune))
                continue;

            // filtro per categoria?
            if (filtroIDCategoria > 0) {
                // Same five-slot rule as the coupon path, applied to the CategoryID1 to
                // CategoryID5 keys.
                if (listaBase.get(j).getInt("CategoryID1") != filtroIDCategoria
                && listaBase.get(j).getInt("CategoryID2") != filtroIDCategoria
                && listaBase.get(j).getInt("CategoryID3") != filtroIDCategoria
                && listaBase.get(j).getInt("CategoryID4") != filtroIDCategoria
                && listaBase.get(j).getInt("CategoryID5") != filtroIDCategoria)
                continue;
            }

            // filtro per sconto/servizio/coupon?
            if((filtroSconti != null && !filtroSconti.equals("")) && !listaBase.get(j).getBoolean(filtroSconti))
                continue;

            listaModificata.add(listaBase.get(j));
        }

        // ordino
        if(filtroOrdinamento != null && !filtroOrdinamento.equals(""))
        {
            // name is sorted as text; the other shop sort key, distanza, is sorted as a number.
            if(filtroOrdinamento.equals("name"))
                ordinaStringa(listaModificata, filtroOrdinamento);
            else
                ordinaNumero(listaModificata, filtroOrdinamento);
        }

        delegate.getListaFiltrata(listaModificata);
    }

    /**
     * Collapses the whole panel, clears every filter and sends the unfiltered list, in listaBase
     * order, to the delegate.
     */
    public void resetFiltri(boolean seCoupon)
    {
        try
        {
            // chiudo gli elementi aperti e rendo invisibili i filtri e tolgo tutte le selezioni
            for (int i = 0; i < datasource.size(); i++)
            {
                // Headers are only closed and options are hidden and deactivated. This restores
                // the state in which children are hidden under closed headers, which the flip
                // logic in click relies on.
                if (datasource.get(i).getString("type").equals("intestazione"))
                {
                    datasource.get(i).put("open", false);
                }
                else
                {
                    datasource.get(i).put("visible", false);
                    datasource.get(i).put("active", false);
                }
            }
            // Notified before filtering, so the collapsed panel is drawn even if the filtering
            // pass throws.
            adapter.notifyDataSetChanged();

            // azzero il filtro
            filtroOrdinamento = null;
            // Together these four assignments match the no-filter values tested by both filtering
            // methods.
            filtroComune = null;
            filtroIDCategoria = 0;
            filtroSconti = null;

            // filtro la lista (visto che tutti i filtri sono stati tolti la lista rimarra tale e quale a quella iniziale)
            if(seCoupon)
                filtraCoupon();
            else
                filtraNegozi();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the coupon panel in three sections: sort with two options, location with one row per
     * distinct negozioCitta, and category with one row per known category ID. There is no sconti
     * section, which matches filtraCoupon ignoring filtroSconti. The filter fields are not
     * touched, so a previous selection still applies until click or resetFiltri changes it.
     */
    public void creaFiltriCoupon(JSONArray listaDaFiltrare) throws JSONException {
        // assegno la lista di partenza
        listaBase = JSONArrayToArrayList(listaDaFiltrare);

        datasource = new ArrayList<JSONObject>();

        // intestazione ordinamento
        JSONObject obj = new JSONObject();
        obj.put("type", "intestazione");
        obj.put("open", false);
        obj.put("visible", true);
        // Headers start closed and visible; their options start hidden and inactive, consistent
        // with the toggle logic in click.
        obj.put("text", ctx.getString(R.string.ordinamento));
        datasource.add(obj);

        // ------------

        obj = new JSONObject();
        obj.put("type", "ordinamento");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.alfabetico));
        // orderby names the item key that the sort reads, and it must equal the literal that
        // filtraCoupon checks to choose text sorting.
        obj.put("orderby", "negozioNome");
        datasource.add(obj);

        obj = new JSONObject();
        obj.put("type", "ordinamento");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.distanza));
        obj.put("orderby", "negozioDistanza");
        datasource.add(obj);

        // ---------------

        // intestazione citta'
        obj = new JSONObject();
        obj.put("type", "intestazione");
        obj.put("open", false);
        obj.put("visible", true);
        obj.put("text", ctx.getString(R.string.localita));
        datasource.add(obj);

        // cerco le citta' dei negozi
        ArrayList<String> arrTmpCitta = new ArrayList<String>();
        // arrTmpCitta remembers names already seen, and arrTmpCitta2 collects one row per new
        // name. For example, cities A, B, A yield two rows.
        ArrayList<JSONObject> arrTmpCitta2 = new ArrayList<JSONObject>();

        for(int i = 0; i < listaDaFiltrare.length(); i++)
        {
            // Matching is exact, so names that differ only in case or spacing get separate rows.
            if(!arrTmpCitta.contains(listaDaFiltrare.getJSONObject(i).getString("negozioCitta")))
            {
                arrTmpCitta.add(listaDaFiltrare.getJSONObject(i).getString("negozioCitta"));

                obj = new JSONObject();
                obj.put("type", "comune");
                obj.put("active", false);
                obj.put("visible", false);
                obj.put("text", listaDaFiltrare.getJSONObject(i).getString("negozioCitta"));
                arrTmpCitta2.add(obj);
            }
        }

        // ordino le citta' in ordine alfabetico
        ordinaStringa(arrTmpCitta2, "text");

        // aggiungo i comuni all'array dei dati
        datasource.addAll(arrTmpCitta2);

        // ----------------

        // intestazione
        obj = new JSONObject();
        obj.put("type", "intestazione");
        obj.put("open", false);
        obj.put("visible", true);
        obj.put("text", ctx.getString(R.string.categoria));
        datasource.add(obj);

        // cerco le categorie dei negozi
        ArrayList<Integer> arrTmpCategoria = new ArrayList<Integer>();
        ArrayList<JSONObject> arrTmpCategoria2 = new ArrayList<JSONObject>();

        // cerco le categorie
        int catID = 0;
        for(int i = 0; i < listaDaFiltrare.length(); i++)
        {
            catID = listaDaFiltrare.getJSONObject(i).getInt("negozioCategoryID1");
            // -1 marks an empty category slot and never produces a row.
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                // The ID is recorded even if aggiungiCategoria finds no name for it, so that ID is
                // never looked up again and gets no row.
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("negozioCategoryID2");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("negozioCategoryID3");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("negozioCategoryID4");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("negozioCategoryID5");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }
        }

        // ordino le categorie in ordine alfabetico
        ordinaStringa(arrTmpCategoria2, "text");

        // aggiungo le categorie all'array dei dati
        datasource.addAll(arrTmpCategoria2);

        // Created last, over the finished datasource. Callers holding the old adapter need
        // getAdapter again after a rebuild.
        adapter = new FiltriAdapter(ctx, datasource);
    }

    /**
     * Builds the shop panel with the same sort, location and category sections as the coupon
     * panel, using the keys name, distanza, city and CategoryID1 to CategoryID5. It then appends a
     * fourth section of four sconti options.
     */
    public void creaFiltriNegozi(JSONArray listaDaFiltrare) throws JSONException {

        // assegno la lista di partenza
        listaBase = JSONArrayToArrayList(listaDaFiltrare);

        datasource = new ArrayList<JSONObject>();

        // intestazione ordinamento
        JSONObject obj = new JSONObject();
        obj.put("type", "intestazione");
        obj.put("open", false);
        obj.put("visible", true);
        obj.put("text", ctx.getString(R.string.ordinamento));
        datasource.add(obj);

        // ------------

        obj = new JSONObject();
        obj.put("type", "ordinamento");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.alfabetico));
        // Must equal the literal that filtraNegozi tests to choose text sorting.
        obj.put("orderby", "name");
        datasource.add(obj);

        obj = new JSONObject();
        obj.put("type", "ordinamento");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.distanza));
        // Any key other than name is sorted numerically, with missing values counted as 0.
        obj.put("orderby", "distanza");
        datasource.add(obj);

        // ---------------

        // intestazione citta'
        obj = new JSONObject();
        obj.put("type", "intestazione");
        obj.put("open", false);
        obj.put("visible", true);
        obj.put("text", ctx.getString(R.string.localita));
        datasource.add(obj);

        // cerco le citta' dei negozi
        ArrayList<String> arrTmpCitta = new ArrayList<String>();
        ArrayList<JSONObject> arrTmpCitta2 = new ArrayList<JSONObject>();

        for(int i = 0; i < listaDaFiltrare.length(); i++)
        {
            // Reads city, the key filtraNegozi compares against filtroComune.
            if(!arrTmpCitta.contains(listaDaFiltrare.getJSONObject(i).getString("city")))
            {
                arrTmpCitta.add(listaDaFiltrare.getJSONObject(i).getString("city"));

                obj = new JSONObject();
                obj.put("type", "comune");
                obj.put("active", false);
                obj.put("visible", false);
                obj.put("text", listaDaFiltrare.getJSONObject(i).getString("city"));
                arrTmpCitta2.add(obj);
            }
        }

        // ordino le citta' in ordine alfabetico
        ordinaStringa(arrTmpCitta2, "text");

        // aggiungo i comuni all'array dei dati
        datasource.addAll(arrTmpCitta2);

        // ----------------

        // intestazione
        obj = new JSONObject();
        obj.put("type", "intestazione");
        obj.put("open", false);
        obj.put("visible", true);
        obj.put("text", ctx.getString(R.string.categoria));
        datasource.add(obj);

        // cerco le categorie dei negozi
        ArrayList<Integer> arrTmpCategoria = new ArrayList<Integer>();
        ArrayList<JSONObject> arrTmpCategoria2 = new ArrayList<JSONObject>();

        // cerco le categorie
        int catID = 0;
        for(int i = 0; i < listaDaFiltrare.length(); i++)
        {
            catID = listaDaFiltrare.getJSONObject(i).getInt("CategoryID1");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("CategoryID2");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("CategoryID3");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("CategoryID4");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("CategoryID5");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }
        }

        // ordino le categorie in ordine alfabetico
        ordinaStringa(arrTmpCategoria2, "text");

        // aggiungo le categorie all'array dei dati
        datasource.addAll(arrTmpCategoria2);

        // intestazione Sconti, Servizi e Coupon
        obj = new JSONObject();
        obj.put("type", "intestazione");
        obj.put("open", false);
        obj.put("visible", true);
        obj.put("text", ctx.getString(R.string.sconti));
        // The section header for the four boolean options below.
        datasource.add(obj);

        obj = new JSONObject();
        obj.put("type", "sconti");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.my_shopping_card));
        // Each sconto value names a boolean field that filtraNegozi reads on every shop, so every
        // shop in the list needs all four fields for these options to filter without error.
        obj.put("sconto", "usaMyShoppingCard");
        datasource.add(obj);

        obj = new JSONObject();
        obj.put("type", "sconti");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.coupons));
        obj.put("sconto", "ha_coupon");
        datasource.add(obj);

        obj = new JSONObject();
        obj.put("type", "sconti");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.ecommerce));
        obj.put("sconto", "usaECommerce");
        datasource.add(obj);

        obj = new JSONObject();
        obj.put("type", "sconti");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.fidelitycard));
        obj.put("sconto", "usaFidelityCard");
        datasource.add(obj);

        adapter = new FiltriAdapter(ctx, datasource);
    }

    /**
     * Builds a reduced panel with only the category and sconti sections, with no sort or location
     * rows. Its category keys and sconti fields are the ones filtraNegozi reads.
     */
    public void creaFiltriIntornoTe(JSONArray listaDaFiltrare) throws JSONException {

        // assegno la lista di partenza
        listaBase = JSONArrayToArrayList(listaDaFiltrare);

        datasource = new ArrayList<JSONObject>();

        // intestazione
        JSONObject obj = new JSONObject();
        obj.put("type", "intestazione");
        obj.put("open", false);
        obj.put("visible", true);
        obj.put("text", ctx.getString(R.string.categoria));
        datasource.add(obj);

        // cerco le categorie dei negozi
        ArrayList<Integer> arrTmpCategoria = new ArrayList<Integer>();
        ArrayList<JSONObject> arrTmpCategoria2 = new ArrayList<JSONObject>();

        // cerco le categorie
        int catID = 0;
        for(int i = 0; i < listaDaFiltrare.length(); i++)
        {
            catID = listaDaFiltrare.getJSONObject(i).getInt("CategoryID1");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("CategoryID2");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("CategoryID3");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("CategoryID4");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }

            catID = listaDaFiltrare.getJSONObject(i).getInt("CategoryID5");
            if(catID != -1 && !arrTmpCategoria.contains(catID))
            {
                arrTmpCategoria.add(catID);
                aggiungiCategoria(catID, arrTmpCategoria2);
            }
        }

        // ordino le categorie in ordine alfabetico
        ordinaStringa(arrTmpCategoria2, "text");

        // aggiungo le categorie all'array dei dati
        datasource.addAll(arrTmpCategoria2);

        // intestazione Sconti, Servizi e Coupon
        obj = new JSONObject();
        obj.put("type", "intestazione");
        obj.put("open", false);
        obj.put("visible", true);
        obj.put("text", ctx.getString(R.string.sconti));
        datasource.add(obj);

        obj = new JSONObject();
        obj.put("type", "sconti");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.my_shopping_card));
        obj.put("sconto", "usaMyShoppingCard");
        datasource.add(obj);

        obj = new JSONObject();
        obj.put("type", "sconti");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.coupons));
        obj.put("sconto", "ha_coupon");
        datasource.add(obj);

        obj = new JSONObject();
        obj.put("type", "sconti");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.ecommerce));
        obj.put("sconto", "usaECommerce");
        datasource.add(obj);

        obj = new JSONObject();
        obj.put("type", "sconti");
        obj.put("active", false);
        obj.put("visible", false);
        obj.put("text", ctx.getString(R.string.fidelitycard));
        obj.put("sconto", "usaFidelityCard");
        datasource.add(obj);

        adapter = new FiltriAdapter(ctx, datasource);
    }

    private void aggiungiCategoria(int catID, ArrayList<JSONObject> arrTmp) throws JSONException {
        // Loaded on first use into a shared static field, so later calls and other users of
        // PublicValues reuse the same table.
        if(PublicValues.listaSottocategorie == null)
            PublicValues.listaSottocategorie = QueryDB.getSottocategorieDalDB(ctx);

        for(int j = 0; j < PublicValues.listaSottocategorie.length(); j++)
        {
            // The first subcategory with a matching ID gives the row its name, and the method
            // returns at once. When no entry matches, no row is added.
            if(PublicValues.listaSottocategorie.getJSONObject(j).getInt("ID") == catID)
            {
                JSONObject obj = new JSONObject();
                obj.put("type", "categoria");
                obj.put("active", false);
                obj.put("visible", false);
                obj.put("text", PublicValues.listaSottocategorie.getJSONObject(j).getString("name"));
                obj.put("id", catID);
                arrTmp.add(obj);

                return;
            }
        }
    }

    /**
     * If reading an element fails, the exception is printed and the elements read so far are
     * returned.
     */
    private ArrayList<JSONObject> JSONArrayToArrayList(JSONArray array)
    {
        ArrayList<JSONObject> aList = new ArrayList<JSONObject>();
        try
        {
            for(int i = 0; i < array.length(); i++)
                aList.add(array.getJSONObject(i));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return aList;
    }

    /**
     * Wraps the same JSONObject references into a JSONArray for the coupon path's delegate call.
     */
    private JSONArray ArrayListToJSONArray(ArrayList<JSONObject> list)
    {
        JSONArray array = new JSONArray();
        try
        {
            for(int k = 0; k < list.size(); k++)
                array.put(list.get(k));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Returns null before any creaFiltri call.
     */
    public FiltriAdapter getAdapter() {
        return adapter;
    }

    /**
     * Sorts in place by String.compareTo, which is case-sensitive and compares UTF-16 code units.
     * For example, "Zeta" sorts before "alfa". Collections.sort is stable, so rows with equal text
     * keep their order.
     */
    private void ordinaStringa(ArrayList<JSONObject> arr, final String campo)
    {
        Collections.sort(arr, new Comparator<JSONObject>()
        {
            @Override
            public int compare(JSONObject a, JSONObject b)
            {
                // A row lacking the field is compared as the empty string and sorts before any
                // non-empty text.
                String A = "";
                String B = "";
                try
                {
                    A = a.getString(campo);
                    B = b.getString(campo);
                } catch (Exception e) {e.printStackTrace();}
                return A.compareTo(B);
            }
        });
    }

    /**
     * Sorts in place in ascending numeric order, for example shortest distance first; the sort is
     * stable for equal values.
     */
    private void ordinaNumero(ArrayList<JSONObject> arr, final String campo)
    {
        Collections.sort(arr, new Comparator<JSONObject>()
        {
            @Override
            public int compare(JSONObject a, JSONObject b)
            {
                double num1 = 0;
                double num2 = 0;
                try
                {
                    // A row without the field counts as 0, on either side.
                    num1 = a.optDouble(campo, 0);
                    num2 = b.optDouble(campo, 0);
                } catch (Exception e) {e.printStackTrace();}
                // Example: values 2.5 and 0.8 return 1, so the 0.8 row comes first. Equal values
                // return 0 and keep their order.
                return num1 > num2 ? 1 : (num1 < num2) ? -1 : 0;
            }
        });
    }
}
