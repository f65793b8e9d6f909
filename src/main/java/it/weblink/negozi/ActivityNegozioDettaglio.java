/*
 * Shows the detail sheet of one shop, which arrives as a JSON string in the launching intent, as a
 * list of typed rows. Taps on those rows open other screens, the browser, the mail client, the
 * dialer or a map. refreshMarket flattens the JSON into four parallel lists (text, row type,
 * clickable flag, action payload); the adapter renders them and onItemClick reads them back by
 * position. A location client is built in onCreate and, once connected, keeps the device position
 * current so the map screen receives both the user's and the shop's coordinates. settaPreferito
 * flips the favourite flag locally at once, then reports it to a web service on a background
 * thread, and either saves it or reverts it depending on the reply.
 */
package it.weblink.negozi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.PublicValues;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.GCMIntentService;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.marchi.ActivityBrands;
import it.weblink.marchi.ActivityGallery;
import it.weblink.my_shopping_card.ActivityMyShoppingCard;
import it.weblink.news.ActivityNewsNegozio;
import it.weblink.promozioni.ActivityCouponListaNegozio;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity serves as its own list click listener, location listener and location client
 * callback target, so all these roles share the fields below.
 */
public class ActivityNegozioDettaglio extends AppCompatActivity implements AdapterView.OnItemClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * The four lists are parallel: index i in each describes the same row, so every add or remove
     * must touch all four together, or rows would show the wrong text or run the wrong action.
     */
    private ArrayList<String> testi = new ArrayList<>();
    /**
     * Row type, which onItemClick switches on to choose an action; "header" rows may be pruned
     * after the build.
     */
    private ArrayList<String> tipi = new ArrayList<>();
    /**
     * Either "si" or "no", marking whether the row is meant to react to taps.
     */
    private ArrayList<String> click = new ArrayList<>();
    /**
     * Action payload per row: a URL, an address, a phone number, a shop ID or an "ID|ID" pair; for
     * the name row it holds the favourite state "si"/"no"; empty when unused.
     */
    private ArrayList<String> evento = new ArrayList<>();
    /**
     * Shop JSON parsed from the intent; null if parsing fails, in which case refreshMarket builds
     * no rows. settaPreferito changes its "preferito" key in place.
     */
    private JSONObject dettaglio;
    private ListView lista;
    private AdapterNegoziDettaglio adapter;
    /**
     * Shop coordinates are parsed through Float, so they carry only float precision before being
     * widened to double.
     */
    private double latitude_negozio;
    private double longitude_negozio;
    /**
     * Device position, written by onConnected and onLocationChanged; it stays 0.0 until a fix
     * arrives and is passed to the map as is.
     */
    private double my_latitude = 0.0;
    private double my_longitude = 0.0;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_negozio_dettaglio);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(R.string.scheda_negozio);

        lista = (ListView) findViewById(R.id.lista);
        lista.setDividerHeight(0);
        // onItemClick indexes the tipi list by position, so adapter positions must match list
        // indices.
        lista.setOnItemClickListener(this);

        try {
            // Only a JSONException is handled here; it leaves dettaglio null, so refreshMarket
            // adds nothing and the list stays empty.
            dettaglio = new JSONObject(getIntent().getExtras().getString("dettagli_negozio"));
        } catch (JSONException e) {
            dettaglio = null;
        }

        // The location client starts connecting before the list is built; refreshMarket(true)
        // creates the adapter that later refreshes depend on.
        getMyLocation();
        refreshMarket(true);
    }

    /**
     * On the first resume the client is usually not yet connected, so avviaGPS does nothing and
     * onConnected starts the updates itself; later resumes restart updates that onPause stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //richiedo posizione
        avviaGPS();

        //Google Analytics
        try {
            GoogleAnalyticsUtils.sendView(this, "Negozi: Dettaglio");
            // Any exception from reading the name is caught and logged, so the analytics calls
            // cannot stop the screen from resuming.
            GoogleAnalyticsUtils.sendEvent(this, "Negozi", "Visualizzato", dettaglio.getString("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates run only while the activity is in the foreground; avviaGPS restarts
        // them in onResume.
        stoppaGPS();
    }

    @Override
    protected void onDestroy() {
        stoppaGPS();
        // Updates are removed first because stoppaGPS only acts while the client is still
        // connected.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar up arrow enabled in onCreate, just closes the
        // screen.
        finish();
        return true;
    }

    /**
     * Rebuilds the rows from dettaglio in display order: image, name, membership label, discounts
     * section with badges, description, information section, contacts section, and other section.
     * Section headers are always added and pruned afterwards when their section turns out empty.
     * With creazione true it creates and attaches the adapter; otherwise it hands the lists to the
     * existing adapter, which must come from an earlier true call. A JSON error such as a missing
     * key or wrong type stops the build at that point, skips the adapter step and is only logged.
     */
    private void refreshMarket(boolean creazione){

        //pulisco gli array
        testi.clear();
        // Clearing all four keeps them aligned; settaPreferito reuses this method to redraw after
        // toggling.
        tipi.clear();
        click.clear();
        evento.clear();

        //se esiste l'oggetto JSON
        if(dettaglio!=null && dettaglio.length()>0) {
            // getString and getBoolean throw on a missing key, so every key read below must be
            // present in the shop JSON.
            try {

                //immagine
                String strImmagine = dettaglio.getString("image");
                // An empty image string adds no row; otherwise the row text is the image value
                // itself.
                if (!strImmagine.equals("")) {
                    testi.add(strImmagine);
                    tipi.add("immagine");
                    click.add("no");
                    evento.add("");
                }

                //nome
                testi.add(dettaglio.getString("name"));
                tipi.add("nome_negozio");
                click.add("no");
                // The name row's payload carries the favourite state, so the adapter can show it;
                // settaPreferito flips the JSON flag and redraws.
                evento.add(dettaglio.getBoolean("preferito")?"si" : "no");

                //header esercizio associato
                testi.add(getString(R.string.esercizio_associato));
                // Fixed label row, added for every shop regardless of the JSON content.
                tipi.add("confcommercio");
                click.add("no");
                evento.add("");

                //header sconti e promozioni
                testi.add(getString(R.string.sconti));
                // Header of the discounts section; removed later if neither a badge nor a kept
                // prescription follows it.
                tipi.add("header");
                click.add("no");
                evento.add("");

                //prescrizioni
                String strPrescrizioni = dettaglio.getString("prescrizioni");
                // The prescription row survives pruning only if no description row comes directly
                // after it.
                if (!strPrescrizioni.equals("")) {
                    testi.add(strPrescrizioni);
                    tipi.add("prescrizioni");
                    click.add("no");
                    evento.add("");
                }

                //badges
                if( dettaglio.getBoolean("usaMyShoppingCard") ) {
                    // Badge rows use the badge_* types that onItemClick maps to the shopping card,
                    // the coupon list, the external browser or the web view.
                    testi.add(dettaglio.getString("myShoppingCardTesto"));
                    tipi.add("badge_mycard_active");
                    // Always clickable; the tap opens the shopping card screen, and the empty
                    // payload is not used.
                    click.add("si");
                    evento.add("");
                }
                if( dettaglio.getBoolean("ha_coupon") ) {
                    testi.add(getString(R.string.coupon));
                    tipi.add("badge_coupon_active");
                    click.add("si");
                    // contentID becomes the shop ID passed to the coupon list.
                    evento.add(dettaglio.getString("contentID"));
                }
                if( dettaglio.getBoolean("usaECommerce") ) {
                    testi.add(dettaglio.getString("ECommerceTesto"));
                    tipi.add("badge_cart_active");
                    // Marked clickable only when the link is non-empty; the tap sends the link to
                    // the external browser.
                    click.add( dettaglio.getString("ECommerceLink").equals("") ? "no" : "si");
                    evento.add(dettaglio.getString("ECommerceLink"));
                }
                if( dettaglio.getBoolean("usaFidelityCard") ) {
                    testi.add(dettaglio.getString("FidelityCardTesto"));
                    tipi.add("badge_card_active");
                    // The fidelity card link opens in the in-app web view, unlike the e-commerce
                    // link.
                    click.add( dettaglio.getString("FidelityCardLink").equals("") ? "no" : "si");
                    evento.add(dettaglio.getString("FidelityCardLink"));
                }

                //descrizione
                String strDescrizione = dettaglio.getString("description");
                // The description row also controls pruning: a header directly before it is
                // dropped, and so is a prescription directly before it.
                if (!strDescrizione.equals("")) {
                    testi.add(strDescrizione);
                    tipi.add("descrizione");
                    click.add("no");
                    evento.add("");
                }

                //header Informazioni
                testi.add(getString(R.string.informations));
                tipi.add("header");
                click.add("no");
                evento.add("");

                //orari
                String strOrari = dettaglio.getString("openingHours");
                if (!strOrari.equals("")) {
                    // Each ";" becomes a line break, so "A;B" is shown as A and B on two lines.
                    strOrari = strOrari.replace(";", "\n");
                    testi.add(strOrari);
                    tipi.add("orari");
                    click.add("no");
                    evento.add("");
                }



                //indirizzo
                String strIndirizzo = dettaglio.getString("location");
                if (!strIndirizzo.equals("")) {
                    // The comma form goes into the payload and is what the map receives; the
                    // two-line form is only displayed. For location L, city C and cap P this gives
                    // "L, C, P" for the map and "L" over "C - P" on screen.
                    String indirizzoCompleto = dettaglio.getString("location") + ", " + dettaglio.getString("city") + ", " + dettaglio.getString("cap");
                    String indirizzoFormattato = dettaglio.getString("location") + "\n" + dettaglio.getString("city") + " - " + dettaglio.getString("cap");
                    testi.add(indirizzoFormattato);
                    tipi.add("indirizzo");
                    click.add("si");
                    evento.add(indirizzoCompleto);
                }

                //sito
                String strSito = dettaglio.getString("webSite");
                if (!strSito.equals("")) {
                    // The row shows a fixed label; the actual URL travels in the payload.
                    testi.add(getResources().getString(R.string.website));
                    tipi.add("website");
                    click.add("si");
                    evento.add(strSito);
                }

                //header contatti
                testi.add(getString(R.string.contacts));
                tipi.add("header");
                click.add("no");
                evento.add("");

                //telefoni
                String strNumeri = dettaglio.getString("telephone");
                if (!strNumeri.equals("")) {
                    // One row per ";"-separated number, e.g. "111;222" gives two telefono rows,
                    // each tap dialing its own number; split drops trailing empty pieces.
                    String[] arrNumeri = strNumeri.split(";");
                    for(int i=0; i<arrNumeri.length; i++){
                        testi.add(arrNumeri[i]);
                        tipi.add("telefono");
                        click.add("si");
                        evento.add(arrNumeri[i]);
                    }
                }

                //email
                String strEmail = dettaglio.getString("email");
                if (!strEmail.equals("")) {
                    // The row shows a fixed label, and the address is kept in the payload for
                    // openEmail.
                    testi.add(getString(R.string.email));
                    tipi.add("email");
                    click.add("si");
                    evento.add(strEmail);
                }

                //facebook
                String strFacebook = dettaglio.getString("facebook");
                if (!strFacebook.equals("")) {
                    testi.add(getString(R.string.facebook));
                    tipi.add("facebook");
                    click.add("si");
                    evento.add(strFacebook);
                }

                //twitter
                String strTwitter = dettaglio.getString("twitter");
                if (!strTwitter.equals("")) {
                    testi.add(getString(R.string.twitter));
                    tipi.add("twitter");
                    click.add("si");
                    evento.add(strTwitter);
                }

                //google
                String strGoogle = dettaglio.getString("google");
                if (!strGoogle.equals("")) {
                    testi.add(getString(R.string.googleplus));
                    tipi.add("googleplus");
                    click.add("si");
                    evento.add(strGoogle);
                }

                //linkedin
                String strLinkedin = dettaglio.getString("linkedin");
                if (!strLinkedin.equals("")) {
                    testi.add(getString(R.string.linkedin));
                    tipi.add("linkedin");
                    click.add("si");
                    evento.add(strLinkedin);
                }

                //youtube
                String strYoutube = dettaglio.getString("youtube");
                if (!strYoutube.equals("")) {
                    testi.add(getString(R.string.youtube));
                    tipi.add("youtube");
                    click.add("si");
                    evento.add(strYoutube);
                }

                //eventuale header altro
                testi.add(getString(R.string.other));
                tipi.add("header");
                click.add("no");
                evento.add("");

                //gallery
                if( dettaglio.getJSONArray("gallery").length()>0 ) {
                    // Only the gallery's length matters here; openGallery reads the array again
                    // when tapped.
                    testi.add(getString(R.string.gallery));
                    tipi.add("gallery");
                    click.add("si");
                    evento.add("");
                }

                //vetrina
                if( dettaglio.getBoolean("ha_vetrina") ) {
                    testi.add(getString(R.string.prodotti_servizi));
                    tipi.add("vetrina");
                    click.add("si");
                    // Packs the room ID and the numeric shop ID into one string, e.g. contentID
                    // "R" and ID 7 give "R|7"; openProdotti splits it back on "|".
                    evento.add(dettaglio.getString("contentID") + "|" + dettaglio.getInt("ID"));
                }

                //news
                if( dettaglio.getBoolean("ha_news") ) {
                    testi.add(getString(R.string.news));
                    tipi.add("feed");
                    click.add("si");
                    // The news screen receives contentID as the shop identifier.
                    evento.add(dettaglio.getString("contentID"));
                }

                //salvo la latitudine e la longitudine del negozio (senza, restano 0 e la mappa usa l'indirizzo)
                try {
                    // The nested try means bad or missing coordinates do not abort the rest of the
                    // build.
                    latitude_negozio = Float.parseFloat(dettaglio.getString("latitude"));
                    longitude_negozio = Float.parseFloat(dettaglio.getString("longitude"));
                } catch (Exception e) {e.printStackTrace();}

                //elimino le intestazioni sbagliate
                for(int i=0; i<tipi.size(); i++){
                    // Rows are removed in place, and i steps back after each removal so the row
                    // that slides into position i is checked too. Headers can only be judged once
                    // their whole section exists, which is why this pass runs last. The
                    // last-element test comes first, so i+1 is read only when that row exists.
                    // Trace: [header, header, telefono] drops the first header because the next
                    // row is a header, then keeps the second because a phone row follows.
                    if ( tipi.get(i).equals("header") ) {
                        // a) se l'intestazione è l'ultimo elemento della lista
                        // b) se l'elemento successivo all'intestazione è un'altra intestazione
                        // c) se l'elemento seguente all'intestazione è una descrizione
                        // d) se l'elemento seguente all'intestazione è una prescrizione e quello successivo una descrizione
                        if ((i == tipi.size() - 1) ||
                            (tipi.get(i).equals(tipi.get(i + 1))) ||
                            (tipi.get(i + 1).equals("descrizione")) ||
                            ((tipi.get(i + 1).equals("prescrizioni")) && (tipi.get(i + 2).equals("descrizione")))) {
                            // The same index is removed from all four lists to keep them parallel.
                            testi.remove(i);
                            tipi.remove(i);
                            click.remove(i);
                            evento.remove(i);
                            i--;
                        }
                    }
                    else if (tipi.get(i).equals("prescrizioni")) {
                        //Cerca se c'è descrizione dopo di essa
                        if( tipi.get(i+1).equals("descrizione") ){
                            //se è presente la descrizione non va mostrata la prescrizione
                            testi.remove(i);
                            // When a header precedes a prescription followed by a description,
                            // rule d has already removed the header, and then this branch removes
                            // the prescription, leaving only the description of that section.
                            tipi.remove(i);
                            click.remove(i);
                            evento.remove(i);
                            i--;
                        }
                    }
                }

                //costruisco la lista
                if (creazione) {
                    // Only the first build creates the adapter; later calls pass the same list
                    // objects to refresh.
                    adapter = new AdapterNegoziDettaglio(this, testi, tipi, click, evento, this);
                    lista.setAdapter(adapter);
                } else
                    adapter.refresh(testi, tipi, click, evento);

                //Google Analytics
                GoogleAnalyticsUtils.sendEvent(this, "Negozi", "Visualizzato", dettaglio.getString("name"));

            } catch (Exception e) {e.printStackTrace();}
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes the pruned lists directly. Row types without a branch below, such
        // as headers, the name, opening hours or the description, do nothing on tap.
        String azione = tipi.get(position);

        if (azione.equals("badge_mycard_active")) {
            openMyShoppingCard();
        }

        else if ( azione.equals("badge_cart_active") ) {
            // The e-commerce link goes to an external browser app; openExternalBrowser falls back
            // to the web view.
            openExternalBrowser(evento.get(position));
        }

        else if ( azione.equals("badge_card_active")) {
            // The fidelity card link opens inside the app, not in an external browser.
            openSite( evento.get(position) );
        }

        else if ( azione.equals("badge_coupon_active")) {
            openCoupons(evento.get(position) );
        }

        else if ( azione.equals("website") ) {
            openSite(evento.get(position));
        }

        else if ( azione.equals("email")) {
            openEmail(evento.get(position));
        }

        else if ( azione.equals("facebook") ) {
            openSite(evento.get(position));
        }

        else if ( azione.equals("twitter") ) {
            openSite(evento.get(position));
        }

        else if ( azione.equals("googleplus") ) {
            openSite(evento.get(position));
        }

        else if ( azione.equals("linkedin") ) {
            openSite(evento.get(position));
        }

        else if ( azione.equals("youtube") ) {
            openSite(evento.get(position));
        }

        else if ( azione.equals("vetrina") ) {
            // The payload here is the "contentID|ID" pair built in refreshMarket.
            openProdotti(evento.get(position));
        }

        else if ( azione.equals("feed") ) {
            openNews(evento.get(position));
        }

        else if ( azione.equals("indirizzo") ) {
            // The payload here is the comma-joined address, not the two-line text shown in the
            // row.
            openMap(evento.get(position));
        }

        else if ( azione.equals("telefono") ) {
            telefona(evento.get(position));
        }

        else if ( azione.equals("gallery") ) {
            openGallery();
        }
    }

    private void openMyShoppingCard() {
        this.startActivity(new Intent(this,ActivityMyShoppingCard.class));
    }

    /**
     * Both positions are passed as they stand; either may be 0 when there is no fix yet or the
     * shop JSON lacked coordinates.
     */
    private void openMap(String indirizzo) {
        Intent i = new Intent(this, ActivityMappa.class);
        i.putExtra("my_latitudine", my_latitude);
        i.putExtra("my_longitudine", my_longitude);
        i.putExtra("latitudine", latitude_negozio);
        i.putExtra("longitudine", longitude_negozio);
        i.putExtra("indirizzo", indirizzo);
        this.startActivity(i);
    }

    private void openSite(String link){
        //Apro la finestra interna dell'applicazione
        Intent i = new Intent(this, ActivityWebview.class);
        i.putExtra("link", link);
        this.startActivity(i);
    }

    private void openExternalBrowser(String link){
        //Apro la finestra esterna nel browser del dispositivo
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity returns null when no installed app handles the URI; the in-app web view
        // then opens the link instead, so the tap still opens something.
        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            this.startActivity(browserIntent);
        } else
            openSite(link);
    }

    private void openEmail(String email) {
        // Builds a mailto URI with the address, a fixed subject from resources and an empty body.
        String uriText = "mailto:" + email + "?subject=" + getString(R.string.a_mail_from) + "&body=";
        Uri uri = Uri.parse(uriText);

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        // The chooser asks the user which mail app to use instead of relying on a default.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_email)));
    }

    private void telefona(final String numero) {
        // Asks for confirmation first because ACTION_CALL places the call directly; the dialog is
        // not cancelable, so only Yes or No closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setMessage(R.string.want_to_call)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // The number piece from the telephone split goes after "tel:" exactly as
                        // stored.
                        callIntent.setData(Uri.parse("tel:" + numero));
                        startActivity(callIntent);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void openGallery() {
        try {
            ArrayList<String> lista = new ArrayList<>();
            for (int i = 0; i < dettaglio.getJSONArray("gallery").length(); i++) {
                // Each gallery entry gets a fixed path prefix, e.g. "a.jpg" becomes
                // "/images/products/a.jpg", so the gallery screen receives relative paths.
                lista.add("/images/products/" + dettaglio.getJSONArray("gallery").getString(i));
            }

            Intent intent = new Intent(getApplicationContext(), ActivityGallery.class);
            intent.putStringArrayListExtra("immagini", lista);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the "room|id" string from the vetrina row; the second token must parse as an int.
     * ActivityBrands reads the static fields set here, so they must be assigned before
     * startActivity.
     */
    private void openProdotti(String indici){
        //decodifico gli indici
        StringTokenizer tokens = new StringTokenizer(indici, "|");
        String idroom = tokens.nextToken();
        String idfather = tokens.nextToken();

        //imposto prima volta
        ActivityBrands.IDRoom = idroom;
        ActivityBrands.sePrimaVolta = true;

        //apro la nuova activity
        Intent i = new Intent(this, ActivityBrands.class);
        i.putExtra("fatherID", Integer.parseInt(idfather));
        i.putExtra("type", "icona + testo");
        this.startActivity(i);
    }

    private void openNews(String idRoom) {
        Intent i = new Intent(this, ActivityNewsNegozio.class);
        // The news screen takes the contentID under the IDNegozio key.
        i.putExtra("IDNegozio", idRoom);
        this.startActivity(i);
    }

    private void openCoupons(String IDNegozio) {
        Intent i = new Intent(this, ActivityCouponListaNegozio.class);
        // The coupon list also takes the contentID under the IDNegozio key.
        i.putExtra("IDNegozio", IDNegozio);
        this.startActivity(i);
    }


    //setto il preferito
    //-------------------------------------------------------------------------------------------------------
    public void settaPreferito(){
        // Optimistic toggle: flips preferito and redraws at once, then reports the change to the
        // server off the UI thread. Only a reply of exactly "OK" counts as success; the shop with
        // the same numeric ID in the shared list is then updated, the list is saved to the
        // database and a "refresh-preferiti" local broadcast goes out. Any other reply flips the
        // flag back and shows a retry message. An exception inside the thread is only logged and
        // leaves the toggled state in place.
        try{
            // aggiungi is the new state: true when the shop was not yet a favourite.
            final boolean aggiungi;
            if( dettaglio.getBoolean("preferito"))
                aggiungi = false;
            else aggiungi = true;

            //setto il preferito nel json
            dettaglio.put("preferito", aggiungi);

            //refresh dell'adapter
            refreshMarket(false);

            // The network call and database save run on a plain background thread so the UI thread
            // is not blocked.
            new Thread(){
                public void run(){
                    try{
                        // Unregistered users are identified by their push token, registered users
                        // by the nickname stored in the database.
                        final String nick = QueryDB.seNonRegistrato(ActivityNegozioDettaglio.this)? GCMIntentService.getTokenID(ActivityNegozioDettaglio.this):QueryDB.nickDaDB(ActivityNegozioDettaglio.this);
                        // delete=0 adds and delete=1 removes, matching aggiungi; the user name and
                        // contentID are URL-encoded before being added to the query.
                        String jsonTxt = JSON.getJSONstring("http://service.example/service.svc/FollowShop?idapp=1&username=" + URLEncoder.encode(nick, "UTF-8") + "&idshop=" + URLEncoder.encode(dettaglio.getString("contentID"), "UTF-8") + "&delete=" +(aggiungi?"0":"1"));
                        if( "OK".equals(jsonTxt)) {

                            //aggiorno il preferito nella lista globale dei negozi
                            for(int i=0; i<PublicValues.listaNegozi.length(); i++){
                                // Shops are matched by numeric ID, so duplicates with the same ID
                                // would all be updated.
                                if( PublicValues.listaNegozi.getJSONObject(i).getInt("ID") == dettaglio.getInt("ID") )
                                    PublicValues.listaNegozi.getJSONObject(i).put("preferito", aggiungi);
                            }

                            //aggiorno il DB
                            QueryDB.salvaShopsNelDB(ActivityNegozioDettaglio.this, PublicValues.listaNegozi);
                            LocalBroadcastManager.getInstance(ActivityNegozioDettaglio.this).sendBroadcast(new Intent("refresh-preferiti"));

                        } else {
                            // The toast and refreshMarket touch views and the adapter, so they are
                            // posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        Toast.makeText(ActivityNegozioDettaglio.this, getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                                        // Reverts to the previous state, so the screen matches the
                                        // server again.
                                        dettaglio.put("preferito", !aggiungi);
                                        refreshMarket(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds the request and the client and starts an asynchronous connect; the result arrives in
     * onConnected or onConnectionFailed.
     */
    private void getMyLocation(){
        mLocationRequest = LocationRequest.create();
        // Asks for updates every 1000 ms at high accuracy, accepting them as often as every 1 ms
        // when other requesters trigger fixes.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1); // in milliseconds

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(ActivityNegozioDettaglio.this)
                .addOnConnectionFailedListener(ActivityNegozioDettaglio.this)
                .build();

        //Now that this object is set up, we can connect.
        mGoogleApiClient.connect();

    }

    /**
     * Connection failure and suspension are ignored, so the device position keeps its last value,
     * or 0.0 if none was ever received.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {}

    @Override
    public void onConnectionSuspended(int cause) {}

    @Override
    public void onConnected(Bundle connectionHint) {
        //call FusedLocationApi methods
        Location ultimaPosizione = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (ultimaPosizione != null) {
            my_latitude = ultimaPosizione.getLatitude();
            my_longitude = ultimaPosizione.getLongitude();
        }

        // Starts updates here because the call in onResume usually runs before the connection is
        // ready.
        avviaGPS();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the previous one; openMap reads whichever value is current when
        // the address row is tapped.
        my_latitude = location.getLatitude();
        my_longitude = location.getLongitude();
    }

    /**
     * requestLocationUpdates needs a connected client, so of the calls from onResume and
     * onConnected, only the one made after connecting registers the listener.
     */
    private void avviaGPS() {
        // richiedo gli aggiornamenti della posizione
        if( mGoogleApiClient != null && mGoogleApiClient.isConnected() )
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    private void stoppaGPS(){
        // Same guard as avviaGPS, so this can be called from onPause and onDestroy even before the
        // client is connected.
        if( mGoogleApiClient != null && mGoogleApiClient.isConnected() )
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }
}
