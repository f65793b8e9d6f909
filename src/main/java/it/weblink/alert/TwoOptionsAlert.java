/*
 * Builds and shows, as soon as it is constructed, a non-cancelable dialog with a confirm and a
 * decline button, and reports the chosen button, tagged with the caller's alertID, to an optional
 * TwoOptionsAlertListener.
 */
package it.weblink.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import it.weblink.ascomsaronnoadr.R;

public class TwoOptionsAlert {

	private String title;
	private String message;
	private String buttonOk;
	private String buttonNo;
	private Context ctx;
	/**
	 * Passed back to the listener so one listener can tell several alerts apart.
	 */
	private String alertID;
	private TwoOptionsAlertListener cb;


	public TwoOptionsAlert(Context ctx, String title, String message, String buttonOK, String buttonNo, TwoOptionsAlertListener cb, String alertID) {
		this.title=title;
		this.message=message;
		buttonOk=buttonOK;
		this.buttonNo=buttonNo;
		this.ctx=ctx;
		this.cb=cb;
		this.alertID=alertID;

		// The dialog is shown inside the constructor, so ctx must be able to host a dialog, such
		// as an Activity.
		show();
	}


	private void show(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx,R.style.DialogStyle);

		if(title!=null){
			builder.setTitle(title);
		}
		if(message!=null){
			builder.setMessage(message);
		}
		
		

		builder.setPositiveButton(buttonOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(cb!=null){
					cb.alertButtonOkPressed(alertID);
				}
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {


				if(cb!=null){
					cb.alertButtonNoPressed(alertID);
				}
				dialog.dismiss();
			}
		});
		// With cancel turned off, Back and taps outside do nothing, so only the two buttons close
		// the dialog.
		builder.setCancelable(false);
		AlertDialog ad=builder.create();
		ad.show();
	}

}
