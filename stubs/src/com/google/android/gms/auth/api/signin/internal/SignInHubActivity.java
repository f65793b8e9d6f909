// Stand-in for Google Play services' sign-in screen: an account picker built in code. The user types the
// account (email, given_name, family_name, birthday yyyy-MM-dd, age_min); OK (android.R.id.button1) returns
// them as String extras of the same names with RESULT_OK; Cancel (android.R.id.button2) returns RESULT_CANCELED.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInHubActivity extends Activity {

	public static final String EMAIL = "email", NOME = "given_name", COGNOME = "family_name", NASCITA = "birthday", ETA_MINIMA = "age_min";
	private final String titolo;
	private final String[] campi;

	public SignInHubActivity() {
		this("Choose an account", EMAIL, NOME, COGNOME, NASCITA, ETA_MINIMA);
	}

	protected SignInHubActivity(String titolo, String... campi) {
		this.titolo = titolo;
		this.campi = campi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(titolo);
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String campo : campi) {
			EditText testo = new EditText(this);
			testo.setHint(campo);
			testo.setTag(campo);
			layout.addView(testo);
		}
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dati = new Intent();
				for (String campo : campi)
					dati.putExtra(campo, ((EditText) layout.findViewWithTag(campo)).getText().toString().trim());
				setResult(RESULT_OK, dati);
				finish();
			}
		});
		layout.addView(ok);
		Button annulla = new Button(this);
		annulla.setId(android.R.id.button2);
		annulla.setText(android.R.string.cancel);
		annulla.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(annulla);
		setContentView(layout);
	}
}
