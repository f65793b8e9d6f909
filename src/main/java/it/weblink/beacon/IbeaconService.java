/*
 * Ranges nearby beacons in the background and turns matches into shop notifications. onCreate
 * registers a beacon layout on the application-wide BeaconManager and binds. When the binding
 * connects, ranging starts over a region matching any beacon. Each ranging batch is checked
 * against GestioneBeacon's listen list. A listed beacon triggers its shop's notification at most
 * once per day key, which is then saved for its id.
 */
package it.weblink.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import it.weblink.ascomsaronnoadr.GCMIntentService;

public class IbeaconService extends Service implements BeaconConsumer, RangeNotifier {

	private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
	private BeaconManager beaconManager;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			beaconManager = BeaconManager.getInstanceForApplication(getApplicationContext());
			BeaconParser parser = new BeaconParser().setBeaconLayout(IBEACON_LAYOUT);
			// The manager is shared across the app, so the parser is added only if an equal one is
			// not already registered, which avoids duplicates when the service is recreated.
			if (!beaconManager.getBeaconParsers().contains(parser)) {
				beaconManager.getBeaconParsers().add(parser);
			}
			beaconManager.bind(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onBeaconServiceConnect() {
		try {
			beaconManager.addRangeNotifier(this);
			// Null identifiers act as wildcards, so the region covers every beacon.
			beaconManager.startRangingBeaconsInRegion(new Region("tutti_i_beacon", null, null, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
		JSONObject daAscoltare = GestioneBeacon.getBeacons(this);
		String oggi = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		for (Beacon beacon : beacons) {
			try {
				// The key is the three identifiers joined by colons; the listen list and the sent
				// list are looked up by this same form.
				String id = beacon.getId1() + ":" + beacon.getId2() + ":" + beacon.getId3();
				if (daAscoltare.has(id) && !oggi.equals(GestioneBeacon.getBeaconsSent(this).optString(id))) {
					JSONObject dett = daAscoltare.getJSONObject(id);
					GCMIntentService.invia_notifica_negozio(this, dett.getString("testo"), Integer.parseInt(dett.getString("negozioID")));
					GestioneBeacon.salvaInvioNotificaBeacon(this, id, oggi);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (beaconManager != null) {
				beaconManager.removeRangeNotifier(this);
				beaconManager.unbind(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
