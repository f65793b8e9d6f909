/*
 * Collects a new user's account details, filters what may be typed into each field, and registers
 * the account with a remote service once the user accepts the terms of use. The register button
 * hides the keyboard and runs validateFields; if every check passes, showTerminiUtilizzo(true)
 * opens ActivityTerminiUtilizzo for a result. Only a RESULT_OK answer in onActivityResult starts
 * register on a background thread. That thread builds a GET query from the field values and from
 * the gender set by validateFields, then posts one of the Runnable fields back to the UI thread
 * depending on the reply. The fromCoupon and fromProfilo extras decide which local broadcasts are
 * sent after a successful registration.
 */
package it.weblink.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.alessio.DB.QueryDB;
import it.alessio.Utility.DatePickerFragment;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.alessio.Utility.TextValidator;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.GCMIntentService;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.menu.ActivityMenu;

import java.util.Calendar;
import java.util.Date;

public class ActivityRegistrazione extends AppCompatActivity {

	private TextView buttonRegister;
	private Spinner sexSpinner;
	private EditText textEmail;
	private EditText textPassword, textRiPassword;
	private TextView textAge;
	private EditText textName, textSurname, textTelephone, textAddress;
	private Button selectDate;
	/**
	 * Spinner labels, man first then woman; validateFields compares the selected item with the man
	 * string to choose the gender code.
	 */
	private String[] arrSex;
	/**
	 * Set to "M" or "F" only by a successful validateFields and read by register's background
	 * thread, so register must not run before validation has passed.
	 */
	private String gender;
	private TextView textTerminiUtilizzo;
	
	/**
	 * Request code that ties the terms screen's answer back to onActivityResult; the read-only
	 * terms view is opened with startActivity and never reaches it.
	 */
	private final int PRIVACY_REQUEST = 46332;
	
	/**
	 * Read from the starting intent and used by mBack to decide which broadcasts to send after
	 * registration.
	 */
	private boolean fromCoupon;
	private boolean fromProfilo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registrazione);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.registrazione);
		
		fromCoupon = getIntent().getBooleanExtra("fromCoupon", false);
		fromProfilo = getIntent().getBooleanExtra("fromProfilo", false);
		
		textName = (EditText) findViewById(R.id.editRegisterName);
		textSurname = (EditText) findViewById(R.id.editRegisterSurname);
		textTelephone = (EditText) findViewById(R.id.editRegisterTelephone);
		textAddress = (EditText) findViewById(R.id.editRegisterAddress);
		textAge = (TextView) findViewById(R.id.editRegisterAge);
		buttonRegister = (TextView) findViewById(R.id.buttonRegisterRegister);
		selectDate = (Button) findViewById(R.id.buttonSelectDateRegister);
		
		textEmail = (EditText) findViewById(R.id.editRegisterEmail);
		textPassword = (EditText) findViewById(R.id.editRegisterPassword);
		textRiPassword = (EditText) findViewById(R.id.editRegisterRiPassword);
		// The password fields take the email field's typeface so that every input shares one font.
		textPassword.setTypeface(textEmail.getTypeface());
		textRiPassword.setTypeface(textEmail.getTypeface());
		
		arrSex = new String[] { getResources().getString(R.string.man), getResources().getString(R.string.woman) };
		
		sexSpinner = (Spinner) findViewById(R.id.spinnerRegisterSex);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.textview_spinner, arrSex);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setAdapter(adapter);
		
		validatoriText();
		eventiClick();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsUtils.sendView(this, "Registrazione");
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    // Any menu item, the Up arrow included, closes the screen without registering.
	    finish();
	    return true;
    }
	
	/**
	 * Each listener scans the text one character at a time and, on finding a character outside its
	 * allowed set, removes every copy of it and writes the shorter text back into the field.
	 * Example: typing "ab!c" into the email field, with "!" outside the email set, leaves "abc".
	 * Email, password, name, surname, telephone and address each use their own set; the
	 * repeat-password field has no filter.
	 */
	private void validatoriText()
	{
		textEmail.addTextChangedListener(new TextValidator(textEmail) {
		    @Override
		    public void validate(EditText editText, String text) {
		    	for(int i = 0; i < text.length(); i++)
		    	{
		    		String carattere = text.substring(i, i+1);
		    		if(!PublicProcedures.arrayContainsString(PublicValues.caratteriValidiEmail, carattere))
		    		{
		    			// replace removes all copies of the rejected character at once, and the
		    			// loop bound follows the shortened text because it re-reads text.length().
		    			text = text.replace(carattere, "");
		    			editText.setText(text);
		    		}
		    	}
		    }
		});
		
		textPassword.addTextChangedListener(new TextValidator(textPassword) {
		    @Override
		    public void validate(EditText editText, String text) {
		    	for(int i = 0; i < text.length(); i++)
		    	{
		    		String carattere = text.substring(i, i+1);
		    		if(!PublicProcedures.arrayContainsString(PublicValues.caratteriValidiLettereNumeri, carattere))
		    		{
		    			text = text.replace(carattere, "");
		    			editText.setText(text);
		    		}
		    	}
		    }
		});
		
		textName.addTextChangedListener(new TextValidator(textName) {
		    @Override
		    public void validate(EditText editText, String text) {
		    	for(int i = 0; i < text.length(); i++)
		    	{
		    		String carattere = text.substring(i, i+1);
		    		if(!PublicProcedures.arrayContainsString(PublicValues.caratteriValidiLettereSpazio, carattere))
		    		{
		    			text = text.replace(carattere, "");
		    			editText.setText(text);
		    		}
		    	}
		    }
		});
		
		textSurname.addTextChangedListener(new TextValidator(textSurname) {
		    @Override
		    public void validate(EditText editText, String text) {
		    	for(int i = 0; i < text.length(); i++)
		    	{
		    		String carattere = text.substring(i, i+1);
		    		if(!PublicProcedures.arrayContainsString(PublicValues.caratteriValidiLettereSpazio, carattere))
		    		{
		    			text = text.replace(carattere, "");
		    			editText.setText(text);
		    		}
		    	}
		    }
		});
		
		textTelephone.addTextChangedListener(new TextValidator(textTelephone) {
		    @Override
		    public void validate(EditText editText, String text) {
		    	for(int i = 0; i < text.length(); i++)
		    	{
		    		String carattere = text.substring(i, i+1);
		    		if(!PublicProcedures.arrayContainsString(PublicValues.caratteriValidiNumeri, carattere))
		    		{
		    			text = text.replace(carattere, "");
		    			editText.setText(text);
		    		}
		    	}
		    }
		});
		
		textAddress.addTextChangedListener(new TextValidator(textAddress) {
		    @Override
		    public void validate(EditText editText, String text) {
		    	for(int i = 0; i < text.length(); i++)
		    	{
		    		String carattere = text.substring(i, i+1);
		    		if(!PublicProcedures.arrayContainsString(PublicValues.caratteriValidiLettereNumeriSpazio, carattere))
		    		{
		    			text = text.replace(carattere, "");
		    			editText.setText(text);
		    		}
		    	}
		    }
		});
	}
	
	private void eventiClick()
	{
		buttonRegister.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The soft keyboard is closed first, so it goes down whether or not validation
				// passes.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textEmail.getWindowToken(), 0);
				if(validateFields())
				{
					// Passing true makes the terms screen demand acceptance and report back;
					// registration waits for that answer.
					showTerminiUtilizzo(true);
				}
			}
		});
		
		selectDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
		
		textTerminiUtilizzo = (TextView) findViewById(R.id.textTermini);
		textTerminiUtilizzo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing false opens the same terms as read-only, with no result expected.
				showTerminiUtilizzo(false);
			}
		});
	}
	
	/**
	 * Trims every field in place, then checks in order: email, password and repeat password
	 * present; password at least 6 characters; both passwords equal; birth date present; user at
	 * least 18. The first failing check shows its toast, clears the affected fields where it does
	 * so, and skips the rest, returning false. Only when every check passes is gender set and true
	 * returned.
	 */
	private boolean validateFields()
	{
		boolean valid = false;
		
		// Trimming writes back into the fields, so the values register later sends are the trimmed
		// ones.
		textEmail.setText(textEmail.getText().toString().trim());
		textPassword.setText(textPassword.getText().toString().trim());
		textRiPassword.setText(textRiPassword.getText().toString().trim());
		textName.setText(textName.getText().toString().trim());
		textSurname.setText(textSurname.getText().toString().trim());
		textTelephone.setText(textTelephone.getText().toString().trim());
		textAddress.setText(textAddress.getText().toString().trim());
		textAge.setText(textAge.getText().toString().trim());
		
		if(textEmail.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), R.string.insert_email, Toast.LENGTH_SHORT).show();
			textEmail.setText("");
		}
		else if(textPassword.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), R.string.insert_password, Toast.LENGTH_SHORT).show();
			textPassword.setText("");
		}
		else if(textRiPassword.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), R.string.reinsert_password, Toast.LENGTH_SHORT).show();
			textRiPassword.setText("");
		}
		else if(textPassword.length() < 6){
			Toast.makeText(getApplicationContext(), R.string.password_lenght, Toast.LENGTH_SHORT).show();
			textPassword.setText("");
			textRiPassword.setText("");
		}
		else if(!textPassword.getText().toString().equals(textRiPassword.getText().toString())){
			textPassword.setText("");
			textRiPassword.setText("");
			Toast.makeText(getApplicationContext(), R.string.insert_two_correct_password, Toast.LENGTH_SHORT).show();
		}
		else if(textAge.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), R.string.insert_birth, Toast.LENGTH_SHORT).show();
		}
		else if(!seMaggiorenne(textAge.getText().toString())){
			Toast.makeText(getApplicationContext(), R.string.errore_maggiorenne, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Any selection other than the man label, that is woman, yields "F".
			if(sexSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.man)))
				gender = "M";
			else gender = "F";
			
			valid = true;
		}

		return valid;
	}
	
	/**
	 * Computes age in whole years from a dd/MM/yyyy string: the difference in years, minus one if
	 * this year's birthday is still ahead. Example: today is the 10th of month 3 and the birth is
	 * the 15th of month 3 eighteen years back, so diff starts at 18, the months match and 15 > 10,
	 * so diff becomes 17 and the result is false. On the birthday itself the day test is not
	 * greater, so 18 counts.
	 */
	private boolean seMaggiorenne(String dataNascita)
	{
		Date nascita = PublicProcedures.getDateFromString(dataNascita, "dd/MM/yyyy");
		
		Calendar calOggi = Calendar.getInstance();
		Calendar calNascita = Calendar.getInstance();
		calNascita.setTime(nascita);

		int diff = calOggi.get(Calendar.YEAR) - calNascita.get(Calendar.YEAR);

		// Il compleanno di quest'anno non è ancora arrivato
		if ((calNascita.get(Calendar.MONTH) > calOggi.get(Calendar.MONTH)) || ((calNascita.get(Calendar.MONTH) == calOggi.get(Calendar.MONTH)) && (calNascita.get(Calendar.DAY_OF_MONTH) > calOggi.get(Calendar.DAY_OF_MONTH)))){
			diff--;
		}

		// True for an age of 18 or more.
		return diff < 18 ? false : true;
	}
	
	/**
	 * Runs the network call off the UI thread and reads the view values from that thread while
	 * building the query. The device token from GCMIntentService is sent both as username and as
	 * token, the email goes as newUsername, and idapp is fixed at 1. A null reply posts
	 * mConnectionError, "OK" stores the credentials locally, logs an analytics event and posts
	 * mBack, "USERNAME IN USE" posts mEmailInUse; other replies post nothing.
	 */
	private void register()
	{
		Thread splashTread = new Thread() {
	        @Override
	        public void run() {
	        	String query = "/ReplaceExisting?username="+GCMIntentService.getTokenID(ActivityRegistrazione.this)+
    					"&password="+Uri.encode(textPassword.getText().toString())+"&token="+GCMIntentService.getTokenID(ActivityRegistrazione.this)+
    					"&gender="+gender+"&idapp=1&phone="+Uri.encode(textTelephone.getText().toString())+
    					"&name="+Uri.encode(textName.getText().toString())+"&surname="+Uri.encode(textSurname.getText().toString())+
    					"&newUsername="+Uri.encode(textEmail.getText().toString())+"&address="+Uri.encode(textAddress.getText().toString());
				// birth is appended only when non-empty; validateFields already requires a birth
				// date before this path can start.
				if(!textAge.getText().toString().equals(""))
					query += "&birth="+textAge.getText().toString();
        		// Blocking request; a null reply is treated as a connection failure.
        		String risposta = HTTP.sendGetRequest(query);
        		if(risposta == null)
        			runOnUiThread(mConnectionError);
        		else if(risposta.equals("OK"))
        		{
        			// Credentials are stored only after a confirmed "OK", so a refused attempt
        			// leaves no saved login.
        			QueryDB.salvaAccessoDB(ActivityRegistrazione.this, textEmail.getText().toString(), textPassword.getText().toString());
        			GoogleAnalyticsUtils.sendEvent(ActivityRegistrazione.this, "Registrazione", "Registrazione standard avvenuta", "");
        			runOnUiThread(mBack);
        		}
        		else if(risposta.equals("USERNAME IN USE"))
        		{
        			runOnUiThread(mEmailInUse);
        		}
	        }};
		splashTread.start();
	}
	
	Runnable mEmailInUse = new Runnable() {
		public void run() {
			Toast.makeText(ActivityRegistrazione.this, R.string.email_in_use, Toast.LENGTH_SHORT).show();
			// Clearing the email makes the user enter a different address before trying again.
			textEmail.setText("");
		}
	};
	
	Runnable mConnectionError = new Runnable() {
		public void run() {
			Toast.makeText(ActivityRegistrazione.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
		}
	};
	
	Runnable mCreated = new Runnable() {
		public void run() {
			Toast.makeText(ActivityRegistrazione.this, R.string.created, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Notifies the screens named by the starting extras through local broadcasts, then returns to
	 * ActivityMenu; CLEAR_TOP with SINGLE_TOP reuses an existing ActivityMenu instance and
	 * finishes the activities above it, this one included.
	 */
	Runnable mBack = new Runnable() {
		public void run() {
			if(fromProfilo)
			{
				Intent profilo = new Intent("menu_click_profilo");
				LocalBroadcastManager.getInstance(ActivityRegistrazione.this).sendBroadcast(profilo);
			}
			if(fromCoupon)
			{
				Intent coupon = new Intent("refresh-coupons");
				LocalBroadcastManager.getInstance(ActivityRegistrazione.this).sendBroadcast(coupon);
			}
			Intent i = new Intent(ActivityRegistrazione.this,ActivityMenu.class);
	    	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(i);
		}
	};
	
	public void showDatePickerDialog() {
        // The picker fills editRegisterAge, the same view as textAge, which validateFields later
        // parses as dd/MM/yyyy.
        DialogFragment newFragment = new DatePickerFragment(this, (EditText) findViewById(R.id.editRegisterAge));
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
	
	private void showTerminiUtilizzo(boolean deveAccettare)
	{
		Intent i = new Intent(this, ActivityTerminiUtilizzo.class);
		i.putExtra("deveAccettare", deveAccettare);
		if(deveAccettare)
			startActivityForResult(i, PRIVACY_REQUEST);
		else startActivity(i);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only acceptance triggers registration; RESULT_CANCELED, from refusing or from the terms
	    // screen closing, leaves the form as it is.
	    if(requestCode == PRIVACY_REQUEST) {
	        if(resultCode == RESULT_OK) {
	        	register();
	        }
	    }
	}
}
