/*
 * Launch screen that waits about a second and then gets the GCM token on a background thread. With
 * a token it registers the device with the server if needed, logs in and opens the menu; without
 * one it opens the menu directly. It also starts the beacon service, and Back is ignored so the
 * splash cannot be left early.
 */
package it.weblink.ascomsaronnoadr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import it.alessio.DB.QueryDB;
import it.alessio.Utility.HTTP;
import it.weblink.beacon.IbeaconService;
import it.weblink.menu.ActivityMenu;

public class SplashScreen extends Activity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash_screen);
		startSplash(this);

		Intent beaconService = new Intent(this, IbeaconService.class);
		startService(beaconService); // WAKE UP ME

	}


	private void startSplash(final Context context){
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				int splashTime = 1000;
				try {
					// Splash screen pause time
					while (waited< splashTime) {
						// Ten steps of 100 ms make up the 1000 ms pause.
						sleep(100);
						waited += 100;
					}
				} catch(InterruptedException e) {
					// an interrupted pause just ends the splash early
				} finally {
					// Runs in finally, so an interrupted pause still moves on to the token and the
					// menu.
					try{
						String token = GCMIntentService.getTokenID(SplashScreen.this);
						// REGISTRAZIONE SE NON REGISTRATO
						if(!token.equals("")){
							fintaRegistrazione(context);
						}else{
							// SENZA TOKEN APRO COMUNQUE IL MENU
							openMenu();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		splashTread.start();
	}



	private void fintaRegistrazione(final Context context){
		Thread th = new Thread(){
			@Override
			public void run() {

				if(QueryDB.seNonRegistrato(context)){
					// The token serves as both the username and the token for the device account.
					String query="/createfromdevice?username="+GCMIntentService.getTokenID(SplashScreen.this)+"&password=passwordfittizia&token="+GCMIntentService.getTokenID(SplashScreen.this)+"&idapp=1";
					String risposta = HTTP.sendGetRequest(query);
					System.out.println("Risultato registrazione: "+risposta);
				}		
				// LANCIO FINTO LOGIN
				fintoLogin(context);
			}
		};

		th.start();

	}

	private void fintoLogin(final Context context){
		Thread th = new Thread(){
			@Override
			public void run() {
				
				// Until a registration is stored locally, the token and the fixed password are
				// sent; after that, the stored nickname and password are sent URI-encoded.
				String query="/login?username="+(QueryDB.seNonRegistrato(context) ? GCMIntentService.getTokenID(SplashScreen.this) : Uri.encode(QueryDB.nickDaDB(context)))+"&password="+(QueryDB.seNonRegistrato(context) ? "passwordfittizia" : Uri.encode(QueryDB.passwordDaDB(context)))+"&token="+GCMIntentService.getTokenID(SplashScreen.this)+"&idapp="+1;
				String risposta = HTTP.sendGetRequest(query);
				System.out.println("Risultato login: "+risposta);
				// APRO MENU
				openMenu();
			}
		};

		th.start();

	}


	private void openMenu(){
		Intent intent = new Intent(SplashScreen.this,ActivityMenu.class);
		startActivity(intent);
		// Finishing removes the splash, so Back from the menu does not return to it.
		finish();
	}
	@Override
	public void onBackPressed() {
		return;
	}
}
