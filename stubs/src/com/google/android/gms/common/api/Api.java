// Stand-in for Google Play services' Api: names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {

	private final String nome;

	public Api(String nome) {
		this.nome = nome;
	}

	@Override
	public String toString() {
		return nome;
	}
}
