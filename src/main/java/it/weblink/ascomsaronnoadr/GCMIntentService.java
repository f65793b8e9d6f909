/*
 * Receives GCM push messages and turns them into system notifications whose tap opens the menu,
 * the coupon list or a shop's detail screen. onMessageReceived first checks the opt-in setting
 * stored by GestionePush and then dispatches on the "opcode" string. News and coupon pushes also
 * store their id through GestionePush and send the local "refresh_icone_menu" broadcast. The
 * registration token is fetched once and cached in a static field.
 */
package it.weblink.ascomsaronnoadr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceID;

import it.alessio.DB.QueryDB;
import it.weblink.menu.ActivityMenu;
import it.weblink.negozi.ActivityNegozioDettaglio;
import it.weblink.promozioni.ActivityCouponLista;

import org.json.JSONArray;

public class GCMIntentService extends GcmListenerService {

	private static final String GCM_KEY = "YOUR_GCM_SENDER_ID";
	/**
	 * Empty means the token has not been fetched yet; a failed fetch leaves it empty, so the next
	 * call tries again.
	 */
	private static String tokenID="";
	public static String getTokenID(Context ctx){
		try{
			if(tokenID.equals("")){
				InstanceID instanceID = InstanceID.getInstance(ctx);
				// getToken blocks on the network and must not run on the main thread.
				tokenID = instanceID.getToken(GCM_KEY, "GCM", null);
			}
			return tokenID;
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		if(GestionePush.ricevoNotifichePush(getApplicationContext())){
			String alert = data.getString("alert");
			String opcode = data.getString("opcode");
			// A missing opcode or opcode "6" falls through to the plain notification below; any
			// code other than 3, 4, 5 and 7 shows nothing.
			if(opcode!=null && !opcode.equals("6")){
				if(opcode.equals("3")){
					invia_notifica_normale(getApplicationContext(),alert);
					// The notification is already posted at this point, so a missing or
					// non-numeric id throws here before the flag and the broadcast.
					int ID = Integer.parseInt(data.getString("id"));
					GestionePush.setFlag(getApplicationContext(), "news", ID);
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("refresh_icone_menu"));
				}else if (opcode.equals("4")){
					invia_notifica_tutti_coupon(getApplicationContext(),alert);
				}else if (opcode.equals("5")){
					invia_notifica_normale(getApplicationContext(),alert);
					int ID = Integer.parseInt(data.getString("id"));
					GestionePush.setFlag(getApplicationContext(), "coupon", ID);
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("refresh_icone_menu"));
				}else if(opcode.equals("7")){
					// push generica negozio!!!!!!
					invia_notifica_negozio(getApplicationContext(),alert,Integer.parseInt(data.getString("id")));
				}
			}else{
				invia_notifica_normale(getApplicationContext(),alert);
			}
		}
	}


	private void invia_notifica_normale(Context ctx,String testo){
		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_stat_name).setDefaults(Notification.DEFAULT_ALL).setContentTitle(ctx.getString(R.string.app_name)).setContentText(testo).setStyle(new NotificationCompat.BigTextStyle().bigText(testo));
		Intent notificationIntent = new Intent(ctx, ActivityMenu.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A distinct action per notification makes each Intent unequal under filterEquals, so with
		// request code 0 a new PendingIntent is made instead of FLAG_UPDATE_CURRENT rewriting the
		// one behind an earlier notification.
		notificationIntent.setAction(Long.toString(System.currentTimeMillis())); 
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		mBuilder.setContentIntent(pendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id means each new plain notification replaces the previous one; the coupon list
		// uses MAX_VALUE and shops use their own id.
		mNotificationManager.notify(Integer.MAX_VALUE-1, mBuilder.build());
	}


	/**
	 * Finds the shop whose contentID equals id in the local shop list, titles the notification
	 * with the shop's name and passes the shop JSON to the detail screen; if no shop matches or
	 * reading fails, nothing is posted.
	 */
	public static void invia_notifica_negozio(Context ctx, String testo, int id){
		try{
			JSONArray lista = QueryDB.getShopsDalDB(ctx);
			for(int i=0;i<lista.length();i++){
				if(lista.getJSONObject(i).getInt("contentID")==id){
					NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_stat_name).setDefaults(Notification.DEFAULT_ALL).setContentTitle(lista.getJSONObject(i).getString("name")).setContentText(testo).setStyle(new NotificationCompat.BigTextStyle().bigText(testo));
					Intent notificationIntent = new Intent(ctx, ActivityNegozioDettaglio.class);
					notificationIntent.putExtra("dettagli_negozio", lista.getJSONObject(i).toString());
					notificationIntent.setAction(Long.toString(System.currentTimeMillis())); 
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
					mBuilder.setContentIntent(pendingIntent);
					NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
					// Keyed by shop id, so a later push for the same shop replaces its
					// notification, while pushes for different shops stack.
					mNotificationManager.notify(id, mBuilder.build());
					return;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	private void invia_notifica_tutti_coupon(Context ctx,String testo){
		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_stat_name).setDefaults(Notification.DEFAULT_ALL).setContentTitle(ctx.getString(R.string.app_name)).setContentText(testo).setStyle(new NotificationCompat.BigTextStyle().bigText(testo));
		Intent notificationIntent = new Intent(ctx, ActivityCouponLista.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.setAction(Long.toString(System.currentTimeMillis())); 
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		mBuilder.setContentIntent(pendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(Integer.MAX_VALUE, mBuilder.build());
	}
}
