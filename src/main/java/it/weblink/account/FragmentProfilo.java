/*
 * Shows and edits the signed-in user's profile inside a fragment. refresh_profile fetches the
 * profile JSON on a worker thread, stores each value in the string fields and hands them to
 * mSetFields on the UI thread. Each tappable field opens a dialog, spinner or date picker, and the
 * chosen value goes through inviaModificheAlServer, which sends one GET edit and then reloads the
 * whole profile. The photo flow runs through onActivityResult: a camera shot or gallery image is
 * written to one shared temporary file, cropped, shrunk to a thumbnail and uploaded, and the
 * temporary files are deleted afterwards.
 */
package it.weblink.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import eu.janmuller.android.simplecropimage.CropImage;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.DatePickerFragment;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.alessio.Utility.TextValidator;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.GCMIntentService;
import it.weblink.ascomsaronnoadr.GestionePush;
import it.weblink.ascomsaronnoadr.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfilo extends Fragment {

	/**
	 * The fields below hold the last loaded profile; the worker thread in refresh_profile writes
	 * them and mSetFields reads them on the UI thread.
	 */
	private ImageView imageView;
	private TextView txtNome,txtCognome,txtSesso,txtData,txtEmail,txtNumero,txtIndirizzo,btnLogout,textCambioPassword,textTerminiUtilizzo;
	private String nome,cognome,sesso,data,email,numero,indirizzo,pathImage;
	private boolean seNotifica;
	private CheckBox checkNotifiche;
	
	/**
	 * The three request codes are distinct so that onActivityResult can tell the camera, gallery
	 * and crop results apart.
	 */
	private static final int CROP_FROM_CAMERA = 2000;
	private static final int PICK_IMAGE = 1900;
	private static final int CAMERA_REQUEST = 1888;	
	
	/**
	 * Holds the dialog opened by the latest refresh_profile call so that its worker thread can
	 * dismiss it.
	 */
	private ProgressDialog progressDialog;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_profilo, container, false);
		
		imageView = (ImageView)view.findViewById(R.id.imageViewProfile);
		txtNome = (TextView)view.findViewById(R.id.textProfileName);
		txtCognome = (TextView)view.findViewById(R.id.textProfileSurname);
		txtSesso = (TextView)view.findViewById(R.id.textProfileSex);
		txtData = (TextView)view.findViewById(R.id.textProfileDate);
		txtEmail = (TextView)view.findViewById(R.id.textProfileEmail);
		txtNumero = (TextView)view.findViewById(R.id.textProfilePhone);
		txtIndirizzo = (TextView)view.findViewById(R.id.textProfileAddress);
		btnLogout = (TextView)view.findViewById(R.id.buttonLogout);
		textCambioPassword = (TextView)view.findViewById(R.id.textCambioPassword);
		textTerminiUtilizzo = (TextView)view.findViewById(R.id.textTermini);
		checkNotifiche = (CheckBox)view.findViewById(R.id.checkNotifiche);
        
		
		// Any component that broadcasts "refresh-profile" makes this fragment reload, including
		// the photo upload thread in onActivityResult; onDestroy removes the registration.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
			      new IntentFilter("refresh-profile"));
		
		aggiungiListener();
		
		// Listeners are set before the first load, so a field tapped while the profile is still
		// loading already opens its editor.
		refresh_profile();
        
		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		GoogleAnalyticsUtils.sendView(getActivity(), "Profilo");
	}
	
	@Override
	public void onDestroy(){
		// Pairs with the registration in onCreateView, so a destroyed fragment no longer receives
		// refresh broadcasts.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  refresh_profile();
		  }
		};	
		
    	
	/**
	 * Wires each profile view to its editor; the third argument of show_input_dialog selects the
	 * allowed characters (1 letters and spaces, 2 letters, digits and spaces, 3 digits).
	 */
	private void aggiungiListener(){
		
		imageView.setOnClickListener(new OnClickListener(){
			 
			@Override
			public void onClick(View v) {	

						show_dialog();
					
				}
			});
		
		txtNome.setOnClickListener(new OnClickListener(){
			 
				@Override
				public void onClick(View v) {
					
					show_input_dialog(getString(R.string.insert_name),"name",1);
					
				}
			});
		
		txtCognome.setOnClickListener(new OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				
				show_input_dialog(getString(R.string.insert_surname),"surname",1);
				
			}
		});
		
		txtSesso.setOnClickListener(new OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				
				show_spinner(getString(R.string.insert_sex),"gender");
				
			}
		});
		
		txtData.setOnClickListener(new OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				
				show_date_picker(getString(R.string.insert_birth),"birth");
				
			}
		});
		
		txtNumero.setOnClickListener(new OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				
				show_input_dialog(getString(R.string.insert_telephone),"phone",3);
				
			}
		});
		
		txtIndirizzo.setOnClickListener(new OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				
				show_input_dialog(getString(R.string.insert_address),"address",2);
				
			}
		});
		
		btnLogout.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				logout();
				
			}
		});
		
		textCambioPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(),ActivityCambioPassword.class));
			}
		});
		
		textTerminiUtilizzo.setOnClickListener(new OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				
				showTerminiUtilizzo();
				
			}
		});
		
		checkNotifiche.setOnClickListener(new OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				
				// isChecked already holds the state after the tap, so checking the box enables
				// push both locally and on the server as notifyOk=true.
				if(checkNotifiche.isChecked()){
					
					//attiva
					GestionePush.attivaDisattivaNotifichePush(getActivity(), true);
					inviaModificheAlServer("notifyOk","true");
					
				}else{
					
					//disattiva
					GestionePush.attivaDisattivaNotifichePush(getActivity(), false);
					inviaModificheAlServer("notifyOk","false");
					
				}
				
			}
		});	
	}
	    		
	/**
	 * Must run on the UI thread because it opens a ProgressDialog; for this reason the callers on
	 * worker threads post mRefreshProfile rather than calling it directly.
	 */
	private void refresh_profile(){
		
		//mostra progress dialog
		progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, true);
		
		//carica profilo
	     Thread thread = new Thread()  {
	          public void run() {
	        	  
	           try {
	        	   
	        	  // The username comes from the local database and is URL-encoded before it is
	        	  // appended to the query.
	        	  JSONObject obj = JSON.getJSONobject("http://profile-service.example/service.svc/profiledetailforshop?username=" 
	        			  +Uri.encode(QueryDB.nickDaDB(getActivity()))+"&idapp=1");
	        	  // If the fragment has been detached while the request ran, getActivity is null,
	        	  // so the method returns before touching the dialog or the views.
	        	  if(getActivity() == null) return;
	        	  progressDialog.dismiss();
	        	  // A null response still dismisses the dialog but leaves the fields and views as
	        	  // they were.
	        	  if(obj == null) return;
	        	  
	        	  nome = obj.getString("name");
	        	  cognome = obj.getString("surname");
	        	  // Any gender value other than "M" is shown as the woman string.
	        	  sesso = obj.getString("gender").equals("M") ? getString(R.string.man) : getString(R.string.woman);
	        	  // "01/01/0001" stands for an unset birth date and is shown as an empty string;
	        	  // any other date is shown as received.
	        	  data = obj.getString("birth").equals("01/01/0001") ? "" : obj.getString("birth");
	        	  email = obj.getString("username");
	        	  numero = obj.getString("phone");
	        	  indirizzo = obj.getString("address");
	        	  pathImage = obj.getString("image");
	        	  seNotifica = obj.getBoolean("notifyOk");
	        	  
	        	  // A missing key throws JSONException before this line, so on a partial response
	        	  // the earlier fields are updated but the views are not.
	        	  getActivity().runOnUiThread(mSetFields);
	        	  
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
	    	}
	    };
	    
	    thread.start();
	    
	   }
    
    Runnable mSetFields = new Runnable() {
		   
			public void run() {
				
				txtNome.setText(nome);
				txtCognome.setText(cognome);
				txtSesso.setText(sesso);
				txtData.setText(data);
				txtEmail.setText(email);
				txtNumero.setText(numero);
				txtIndirizzo.setText(indirizzo);
				checkNotifiche.setChecked(seNotifica);
				// The image URL is the service host plus the server-relative path plus ".png"; the
				// placeholder shows until the download finishes.
				UrlImageViewHelper.setUrlDrawable(imageView, "http://profile-service.example"+pathImage+".png",
			             R.drawable.placeholder);
			}
		}; 
    
    /**
     * Lets worker threads start a new load on the UI thread once an edit has been sent.
     */
    Runnable mRefreshProfile = new Runnable() {
		   
		public void run() {
			
			refresh_profile();

		}
	};
		
	
/**
 * Item 0 of arrTakePhoto starts the camera, and any other index opens the gallery picker.
 */
private void show_dialog(){
		
		//Dialog con elenco opzioni
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
		builder.setTitle(R.string.take_photo)
		       .setItems(R.array.arrTakePhoto, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   
		              if(which==0){
		            	  
		            	  	   Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				       		   // The camera writes its full-size shot into this external-storage
				       		   // file, and onActivityResult later reads the same path for
				       		   // cropping.
				       		   Uri mImageCaptureUri1 = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				       	                "myShoTmp.bmp"));
				       	       cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri1);
				       	       cameraIntent.putExtra("return-data", true);
				       	       startActivityForResult(cameraIntent, CAMERA_REQUEST);
		            	  
		              }else{
		            	  
		            	  Intent intent = new Intent();
		          		  intent.setType("image/*");
		          		  intent.setAction(Intent.ACTION_GET_CONTENT);
		          		  startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
		            	  
		              }
		              
		           }
		    });
		builder.show();
		
	}
    
    /**
     * The parameter name is added as it is and only the value is URL-encoded; for example
     * ("phone","0123") builds "/editfromdevice?username=<nick>&idapp=1&phone=0123". After the
     * request the profile is reloaded, so the screen shows whatever the server now holds.
     */
    private void inviaModificheAlServer(final String parametro,final String valore){
  		
  		   //invia la modifica al server
  		     Thread thread = new Thread()  {
  		          public void run() {
  		        	  
  		        	 String query = "/editfromdevice?username="+Uri.encode(QueryDB.nickDaDB(getActivity()))+"&idapp=1&"+parametro+"="+Uri.encode(valore);
  		        	 HTTP.sendGetRequest(query);
  		        	 // getActivity is null once the fragment is detached, and in that case the
  		        	 // reload is skipped.
  		        	 if(getActivity() != null)
  		        		 getActivity().runOnUiThread(mRefreshProfile);
  		  	     
  		    	}
  		    };
  		    
  		    thread.start();
  		    
  	}
    
    @SuppressWarnings("deprecation")
	private void show_input_dialog(String title, final String parametro, int tipoTastiera){

		 final EditText input = new EditText(getActivity());
		 input.setTextColor(getResources().getColor(android.R.color.black));
		 
		 // Codes other than 1, 2 and 3 leave the set null.
		 String[]caratteriValidi = null;
		 if(tipoTastiera==1)
			 caratteriValidi = PublicValues.caratteriValidiLettereSpazio;
		 if(tipoTastiera==2)
			 caratteriValidi = PublicValues.caratteriValidiLettereNumeriSpazio;
		 if(tipoTastiera==3)
			 caratteriValidi = PublicValues.caratteriValidiNumeri;
		 
		 final String[] caratteri = caratteriValidi;
		 
		 // For each character that is not in the allowed set, every occurrence of it is removed
		 // and the text is written back; for example "ab1" in letters-only mode becomes "ab".
		 // setText fires the watcher again, so the check runs once more on the shortened text.
		 input.addTextChangedListener(new TextValidator(input) {
		        @Override
		        public void validate(EditText editText, String text) {
		            //text contiene in ogni momento il valore dell'edittext
		        	for(int i=0;i<text.length();i++){
		        		
		        		String carattere = text.substring(i, i+1);
		        		
		        		if(!PublicProcedures.arrayContainsString(caratteri, carattere)){
		        			
		        			text = text.replace(carattere, "");
		        			editText.setText(text);
		        		}
		        		
		        	}
		        }
		    });

		 new AlertDialog.Builder(getActivity(), R.style.DialogStyle)

		    .setTitle(title)
		    .setView(input)
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            // The value is trimmed, and an empty or whitespace-only entry closes the
		            // dialog without sending a request.
		            String testo = input.getText().toString().trim();
		            
		            if(!testo.equals("")){
		            	//invia il valore al server
		            	inviaModificheAlServer(parametro,testo);
		            }
		        }
		    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	//nessun salvataggio
		        }
		    }).show(); 
	}
	
	private void show_cambio_password(){
		
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.dialog_cambio_password, null);

		 final EditText edtOldPassword = (EditText)ll.findViewById(R.id.edtOldPassword);
		 edtOldPassword.setTextColor(getResources().getColor(android.R.color.black));
		 
		 final EditText edtNewPassword = (EditText)ll.findViewById(R.id.edtNewPassword);
		 edtNewPassword.setTextColor(getResources().getColor(android.R.color.black));
		 
		 final EditText edtNewPassword2 = (EditText)ll.findViewById(R.id.edtNewPassword2);
		 edtNewPassword2.setTextColor(getResources().getColor(android.R.color.black));

		 new AlertDialog.Builder(getActivity(), R.style.DialogStyle)

		    .setView(ll)
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {

		            
		        }
		    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	//nessun salvataggio
		        }
		    }).show(); 
			       
			
	}
	
	/**
	 * When true, the next text change on txtData is sent to the server; the first change after a
	 * picker opens sets it back to false.
	 */
	private boolean sendDateToServer;
	
	private void show_date_picker(String title,final String parametro){
		
		// The picker is given txtData, and the watcher added below sends txtData's text once it
		// changes. Later changes, such as mSetFields refilling the view after the reload, find the
		// flag false and are not sent again.
		DialogFragment newFragment = new DatePickerFragment(getActivity(), txtData);
		newFragment.show(getFragmentManager(), "datePicker");
		sendDateToServer = true;
		
		txtData.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    @Override
		    public void afterTextChanged(Editable s) {
			    
			    // Clearing the flag before sending means that if repeated calls have attached more
			    // than one watcher, only the first watcher to run sends the date.
			    if(sendDateToServer){
			    	sendDateToServer = false;
			    	//invia la data al server
	            	inviaModificheAlServer(parametro,txtData.getText().toString());
			    }
		        
		    }
		});
	}
	
	private void show_spinner(String title,final String parametro){
		
		String arrSex[] = {getResources().getString(R.string.man),getResources().getString(R.string.woman)}; 
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.textview_spinner,arrSex);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner sexSpinner = new Spinner(getActivity());
		sexSpinner.setAdapter(adapter);
		
		 new AlertDialog.Builder(getActivity(), R.style.DialogStyle)

		    .setTitle(title)
		    .setView(sexSpinner)
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	
		        	String valore;
		        	// The localized label chosen in the spinner is turned back into the server
		        	// code, "M" for the man string and "F" for anything else.
		        	if(sexSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.man)))
		        		valore = "M";
		        	else
		        		valore = "F";
		        	
		        	//invia modifiche
		        	inviaModificheAlServer(parametro,valore);
		            
		        }
		    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	//nessun salvataggio
		        }
		    }).show(); 
		 
		 //imposta margini destro e sinistro
		 FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		 lp.setMargins(PublicProcedures.DPtoPX(getActivity(), 30), 0, PublicProcedures.DPtoPX(getActivity(), 30), 0);
		 sexSpinner.setLayoutParams(lp);
	}
	
	
	/**
	 * Clears the local login and the Facebook session, then sends a create request on a worker
	 * thread with the push token as both username and token. The "menu_click_profilo" broadcast
	 * goes out straight away, without waiting for that request.
	 */
	public void logout(){
		
		QueryDB.logout(getActivity());
		
		LoginManager.getInstance().logOut();
		
		//aggiorna db con utente fittizio
		Thread th = new Thread(){
			
			@Override
			public void run(){
				
				String query = "/createfromdevice?username="+GCMIntentService.getTokenID(getActivity())+
						"&password=passwordfittizia"+
					"&token="+GCMIntentService.getTokenID(getActivity())+"&idapp=1";
			        HTTP.sendGetRequest(query);
			        
			
			}
		};
		th.start();
        
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("menu_click_profilo"));     	
		
	}
	
	private void showTerminiUtilizzo() {

		// apri activity termini utilizzo
		Intent i = new Intent(getActivity(), ActivityTerminiUtilizzo.class);
		startActivity(i);

	}
	
	
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);

		// Camera and gallery results both end in send_intent_crop on the same temporary file. The
		// crop result is decided by reqCode alone, so a cancelled crop, or a cancelled camera or
		// gallery pick, does nothing.
		if (reqCode == CAMERA_REQUEST && resCode ==  Activity.RESULT_OK){
    		
    		Uri mImageCaptureUri2 = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
       	             "myShoTmp.bmp"));
    		send_intent_crop(mImageCaptureUri2);
    		
    	}else if(reqCode==CROP_FROM_CAMERA){
    		
    		if(resCode==Activity.RESULT_OK){
    			
    			//percorso dell'immagine ritagliata
           	 	String path = data.getStringExtra("image-path");
               	if(path != null){
               		
               		try {
						// If the thumbnail cannot be written, the method returns before the upload
						// starts and the temporary files are left in place.
						create_thumbnail(path);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
               		
               		//invia foto al server
               		Thread th = new Thread(){
     			
               					@Override
               					public void run(){
               						
               						// sendPhotoToServer receives only the encoded username, so the
               						// upload depends on the thumbnail file written just before.
               						HTTP.sendPhotoToServer(Uri.encode(QueryDB.nickDaDB(getActivity())));
               						
               						//aggiorna la foto profilo nell'applicazione
               						Intent intent = new Intent("refresh-profile");
               						if(getActivity() != null)
               							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
               			            
               						
               						//elimina le due immagini dalla cartella
               						delete_provvisory_images();
               						
               					}
               					
               			};
               			th.start();
               		
               	}
    		}
    		
    	}else if(reqCode==PICK_IMAGE && resCode==Activity.RESULT_OK){
        	Uri uri = data.getData();
        	Bitmap bitmap;
			try {
				
				 // The gallery image is decoded in full and rewritten to the temporary file, so
				 // cropping always starts from the same local path as a camera shot; any failure
				 // while decoding or writing stops the flow.
				 bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
				 copy_file(bitmap);
				
			} catch (Exception e) {
				
				e.printStackTrace();
				return;
			}
   	
        	Uri mImageCaptureUri2 = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
       	             "myShoTmp.bmp"));
    		send_intent_crop(mImageCaptureUri2);
    		
    	}
    	
 	}
	
	/**
	 * Both files are checked first, so calling this when one or both are already gone does
	 * nothing.
	 */
	private void delete_provvisory_images(){
		
		Uri uri1 = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
       	             "myShoTmp.bmp"));
		Uri uri2 = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
  	             "myShoTmp_thumb.bmp"));

		
		File f1 = new File(uri1.getPath());
		File f2 = new File(uri2.getPath());
		
		if(f1.exists())
			f1.delete();
		if(f2.exists())
			f2.delete();
		
	}
		
	private void send_intent_crop(Uri uri){
		
		Intent intent = new Intent(getActivity(), CropImage.class);
		 
		 String filePath = uri.toString();
		 filePath = filePath.replaceAll("file://", "");
		 intent.putExtra("image-path",filePath);
		 intent.putExtra("scale", true);
		 intent.putExtra("aspectX", 2);
		 intent.putExtra("aspectY", 2);
		 startActivityForResult(intent, CROP_FROM_CAMERA); 
		
	}
		
	/**
	 * The file name ends in .bmp, but the bytes written are PNG; for PNG the quality value of 100
	 * is ignored because the format is lossless. FileOutputStream truncates an existing file, so
	 * an older temporary image is replaced.
	 */
	private void copy_file(Bitmap bmp) throws IOException{
		
		 String root = Environment.getExternalStorageDirectory()
				    .getAbsolutePath();

				
				File file = new File(root + File.separator + "myShoTmp.bmp");
				file.createNewFile();
				OutputStream out = new FileOutputStream(file);

		 			ByteArrayOutputStream stream = new ByteArrayOutputStream();
               	    bmp.compress(CompressFormat.PNG, 100, stream) ;
                    byte[] byteArray = stream.toByteArray();
                    
                    out.write(byteArray);
                    out.close();
	}

	private void create_thumbnail(String path) throws IOException{

		 // The cropped image is scaled to exactly 100 by 100 pixels with filtering; since the crop
		 // is square, its proportions do not change.
		 Bitmap bmp = BitmapFactory.decodeFile(path);
 		 Bitmap thumb = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		
		 String root = Environment.getExternalStorageDirectory()
				    .getAbsolutePath();

				
				// The thumbnail goes to its own temporary file next to the full image, and
				// delete_provvisory_images removes both after the upload.
				File file = new File(root + File.separator + "myShoTmp_thumb.bmp");
				file.createNewFile();
				OutputStream out = new FileOutputStream(file);

		 			ByteArrayOutputStream stream = new ByteArrayOutputStream();
               	   thumb.compress(CompressFormat.PNG, 100, stream) ;
                    byte[] byteArray = stream.toByteArray();
                    
                    out.write(byteArray);
                    out.close();
                    
	}
		
}
