// Stand-in for Google Play services' ConnectionResult: the error code of a failed connection.
package com.google.android.gms.common;

public final class ConnectionResult {

	private final int codice;

	public ConnectionResult(int codice) {
		this.codice = codice;
	}

	public int getErrorCode() {
		return codice;
	}
}
