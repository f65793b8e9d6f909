/*
 * Screen for changing the account password. Three fields are filtered to letters and digits as the
 * user types. okPressed first checks the fields on the device, then sends a GET request on a
 * background thread with the stored username and the old and new passwords. An "OK" reply saves
 * the new credentials locally and closes the screen. Any other outcome is shown as a toast, posted
 * to the UI thread through one of the three Runnable fields.
 */
package it.weblink.account;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import it.alessio.DB.QueryDB;
import it.alessio.Utility.HTTP;
import it.alessio.Utility.PublicProcedures;
import it.alessio.Utility.PublicValues;
import it.alessio.Utility.TextValidator;
import it.weblink.ascomsaronnoadr.R;

public class ActivityCambioPassword extends Activity
{
	private EditText edtOldPassword,edtNewPassword,edtNewPassword2;

	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cambio_password);

		this.edtOldPassword=(EditText)findViewById(R.id.edtOldPassword);
		this.edtNewPassword=(EditText)findViewById(R.id.edtNewPassword);
		this.edtNewPassword2=(EditText)findViewById(R.id.edtNewPassword2);

		// The cursor starts in the old password field.
		this.edtOldPassword.requestFocus();
		this.addListener();
	}

	// each password field accepts only letters and digits
	private void addListener(){
		this.edtOldPassword.addTextChangedListener(new TextValidator(this.edtOldPassword) {

			@Override
			public void validate(EditText editText, String text) 
			{
				// Each character not in the allowed set is removed everywhere it occurs, and the
				// cleaned text is written back, for example "ab!c" becomes "abc". Calling setText
				// fires this watcher again on the new text.
				for(int x=0;x<text.length();x++)
				{
					String carattere=text.substring(x,x+1);
					if(!PublicProcedures.arrayContainsString(PublicValues.caratteriValidiLettereNumeri,carattere))
					{
						text=text.replace(carattere,"");
						editText.setText(text);
					}
				}
			}
		});

		this.edtNewPassword.addTextChangedListener(new TextValidator(this.edtNewPassword) {

			@Override
			public void validate(EditText editText, String text) {
				for(int x=0;x<text.length();x++)
				{
					String carattere=text.substring(x,x+1);
					if(!PublicProcedures.arrayContainsString(PublicValues.caratteriValidiLettereNumeri,carattere))
					{
						text=text.replace(carattere,"");
						editText.setText(text);
					}
				}
			}
		});

		this.edtNewPassword2.addTextChangedListener(new TextValidator(this.edtNewPassword2) {

			@Override
			public void validate(EditText editText, String text) {
				for(int x=0;x<text.length();x++)
				{
					String carattere=text.substring(x,x+1);
					if(!PublicProcedures.arrayContainsString(PublicValues.caratteriValidiLettereNumeri,carattere))
					{
						text=text.replace(carattere,"");
						editText.setText(text);
					}
				}
			}
		});
	}

	public void annullaPressed(View v) 
	{
		this.finish();
	}

	public void okPressed(View v) 
	{
		// Nothing is sent unless validateFields passes.
		if(this.validateFields())
		{
			Thread thread=new Thread()
			{
				@Override 
				public void run()
				{
					// The username comes from the local database, not from a field. Each value is
					// trimmed and encoded, so characters such as '&' cannot split the query
					// string.
					String query="/changePassword?idapp=1&username="+Uri.encode(QueryDB.nickDaDB(ActivityCambioPassword.this))+"&oldpassword="+Uri.encode(ActivityCambioPassword.this.edtOldPassword.getText().toString().trim())+"&newpassword="+Uri.encode(ActivityCambioPassword.this.edtNewPassword.getText().toString().trim());
					String risposta=HTTP.sendGetRequest(query);

					// A null reply is treated as a connection failure. Only the exact replies
					// "PASSWORD INCORRECT" and "OK" get their own handling.
					if(risposta==null)
						runOnUiThread(mConnectionError);
					else if(risposta.equals("PASSWORD INCORRECT"))
						runOnUiThread(mPasswordIncorrect);
					else if(risposta.equals("OK")) 
					{
						// The stored login is updated with the new password so later logins use
						// it. The screen then closes without a toast.
						QueryDB.salvaAccessoDB(ActivityCambioPassword.this,QueryDB.nickDaDB(ActivityCambioPassword.this),ActivityCambioPassword.this.edtNewPassword.getText().toString().trim());
						finish();
					}
					else
						runOnUiThread(mError);
				}
			};
			thread.start();
		}
	}

	/**
	 * The checks run in order and only the first failure shows a toast. Empty fields come first.
	 * Next, an old or new password shorter than 6 characters clears all three fields. Last, a
	 * mismatch clears only the two new fields, for example "abc123" with new "abcdef" and repeat
	 * "abcdeg". The repeat field has no length check of its own, but it must equal the new
	 * password.
	 */
	private boolean validateFields() 
	{
		String oldPassword,newPassword,newPassword2;
		boolean valido=false;

		oldPassword=this.edtOldPassword.getText().toString().trim();
		newPassword=this.edtNewPassword.getText().toString().trim();
		newPassword2=this.edtNewPassword2.getText().toString().trim();

		if(oldPassword.equals(""))
			Toast.makeText(this,R.string.insert_password,Toast.LENGTH_LONG).show();
		else if (newPassword.equals(""))
			Toast.makeText(this,R.string.insert_password,Toast.LENGTH_LONG).show();
		else if(newPassword2.equals(""))
			Toast.makeText(this,R.string.reinsert_password,Toast.LENGTH_LONG).show();
		else if(oldPassword.length()<6 || newPassword.length()<6)
		{
			Toast.makeText(this,R.string.password_lenght,Toast.LENGTH_LONG).show();
			this.edtOldPassword.setText("");
			this.edtNewPassword.setText("");
			this.edtNewPassword2.setText("");
		}
		else if(!newPassword.equals(newPassword2))
		{
			Toast.makeText(this,R.string.insert_two_correct_password,Toast.LENGTH_LONG).show();
			this.edtNewPassword.setText("");
			this.edtNewPassword2.setText("");
		}
		else
			valido=true;

		return(valido);
	}

	/**
	 * These Runnables are passed to runOnUiThread from the request thread, because toasts must be
	 * shown on the UI thread.
	 */
	Runnable mConnectionError=new Runnable()
	{
		public void run()
		{
			Toast.makeText(ActivityCambioPassword.this,R.string.connection_error,Toast.LENGTH_LONG).show();
		}
	};

	Runnable mError=new Runnable()
	{
		public void run()
		{
			Toast.makeText(ActivityCambioPassword.this,R.string.try_again_later,Toast.LENGTH_LONG).show();
		}
	};

	Runnable mPasswordIncorrect=new Runnable()
	{
		public void run()
		{
			Toast.makeText(ActivityCambioPassword.this,R.string.password_incorrect,Toast.LENGTH_LONG).show();
		}
	};
}
