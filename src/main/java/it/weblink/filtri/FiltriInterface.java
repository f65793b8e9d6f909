/*
 * Callback through which filter code hands back the list that is left after filtering.
 */
package it.weblink.filtri;

public interface FiltriInterface {
	public void getListaFiltrata(Object listaFiltrata);
}
