// Stand-in for Google Play services' Person: name, age range and birthday of the account picked on the
// stand-in sign-in screen.
package com.google.android.gms.plus.model.people;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class Person {

	private final Bundle dati;

	public Person(Bundle dati) {
		this.dati = dati;
	}

	public Name getName() {
		return new Name(dati.getString(SignInHubActivity.NOME), dati.getString(SignInHubActivity.COGNOME));
	}

	public boolean hasAgeRange() {
		return !TextUtils.isEmpty(dati.getString(SignInHubActivity.ETA_MINIMA));
	}

	public AgeRange getAgeRange() {
		return new AgeRange(Integer.parseInt(dati.getString(SignInHubActivity.ETA_MINIMA)));
	}

	public boolean hasBirthday() {
		return !TextUtils.isEmpty(dati.getString(SignInHubActivity.NASCITA));
	}

	public String getBirthday() {
		return dati.getString(SignInHubActivity.NASCITA);
	}

	public static final class Name {
		private final String nome, cognome;

		Name(String nome, String cognome) {
			this.nome = nome;
			this.cognome = cognome;
		}

		public String getGivenName() {
			return nome;
		}

		public String getFamilyName() {
			return cognome;
		}
	}

	public static final class AgeRange {
		private final int minimo;

		AgeRange(int minimo) {
			this.minimo = minimo;
		}

		/**
		 * Always true here, since an AgeRange is only made from a stored minimum; the real hasMin
		 * can be false.
		 */
		public boolean hasMin() {
			return true;
		}

		public int getMin() {
			return minimo;
		}
	}
}
