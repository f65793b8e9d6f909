// Stand-in for Google Play services' Scope: an OAuth scope name.
package com.google.android.gms.common.api;

public final class Scope {

	private final String nome;

	public Scope(String nome) {
		this.nome = nome;
	}

	@Override
	public String toString() {
		return nome;
	}
}
