/*
 * Stores two JSON maps in the private "BEACON_PREFERENCES" store: beacons to watch under
 * "beacons", and beacons already notified under "beacons_sent", each keyed by beacon id.
 * aggiungiBeaconDaAscoltare builds the first map from a shop list and overwrites it through
 * salvaBeacons. salvaInvioNotificaBeacon reads the second map through getBeaconsSent, adds one
 * entry and writes it back. Both readers return an empty object when the key is absent or its text
 * fails to parse.
 */
package it.weblink.beacon;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GestioneBeacon {

    public static void aggiungiBeaconDaAscoltare (Context ctx, JSONArray listaNegozi) {

        try {

            JSONObject beacons = new JSONObject();

            for (int i = 0; i < listaNegozi.length(); i++) {

                // Shops with an empty BeaconId or TestoNotifica are skipped. A missing key throws
                // JSONException, which stops the whole loop, so nothing is saved.
                if (!listaNegozi.getJSONObject(i).getString("BeaconId").equals("") &&
                        !listaNegozi.getJSONObject(i).getString("TestoNotifica").equals("")) {

                    JSONObject dett = new JSONObject();

                    dett.put("testo", listaNegozi.getJSONObject(i).getString("TestoNotifica"));
                    dett.put("negozioID", listaNegozi.getJSONObject(i).getString("contentID"));

                    // When two shops share a BeaconId, the later one overwrites the earlier one.
                    beacons.put(listaNegozi.getJSONObject(i).getString("BeaconId"), dett);

                }

            }

            // Replaces the stored map whole, so beacons absent from this list are dropped; an
            // empty list stores "{}".
            salvaBeacons(ctx, beacons);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void salvaInvioNotificaBeacon (Context ctx, String beacon, String data) {

        try {

            JSONObject sent = getBeaconsSent(ctx);

            // Replaces any earlier value for the same beacon.
            sent.put(beacon, data);

            SharedPreferences preferences = ctx.getSharedPreferences("BEACON_PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("beacons_sent", sent.toString());

            // commit writes synchronously before returning.
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void salvaBeacons (Context ctx, JSONObject beacons) {

        SharedPreferences preferences = ctx.getSharedPreferences("BEACON_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("beacons", beacons.toString());

        editor.commit();

    }

    public static JSONObject getBeacons (Context ctx) {

        JSONObject beacons = new JSONObject();

        try {

            SharedPreferences preferences = ctx.getSharedPreferences("BEACON_PREFERENCES", Context.MODE_PRIVATE);

            if (preferences.contains("beacons")) {
                // Text that does not parse throws, and the empty object created above is returned
                // instead.
                beacons = new JSONObject(preferences.getString("beacons", ""));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return beacons;

    }

    public static JSONObject getBeaconsSent (Context ctx) {

        JSONObject beacons = new JSONObject();

        try {

            SharedPreferences preferences = ctx.getSharedPreferences("BEACON_PREFERENCES", Context.MODE_PRIVATE);

            if (preferences.contains("beacons_sent")) {
                beacons = new JSONObject(preferences.getString("beacons_sent", ""));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return beacons;

    }


}
