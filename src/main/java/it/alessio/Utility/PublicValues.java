/*
 * Holds app-wide static data: character whitelists built once at class load, plus the JSON lists
 * and app info that ActivityMenu fills after loading.
 */
package it.alessio.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicValues {

	private static final String LETTERE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String NUMERI = "0123456789";

	/**
	 * Each array holds one-character strings, suited to PublicProcedures.arrayContainsString; the
	 * email set has 52 letters, 10 digits and 4 symbols, 66 entries.
	 */
	public static String[] caratteriValidiLettereNumeri = caratteri(LETTERE + NUMERI);
	public static String[] caratteriValidiEmail = caratteri(LETTERE + NUMERI + "@._-");
	public static String[] caratteriValidiLettereSpazio = caratteri(LETTERE + " ");
	public static String[] caratteriValidiNumeri = caratteri(NUMERI);
	public static String[] caratteriValidiLettereNumeriSpazio = caratteri(LETTERE + NUMERI + " ");

	public static JSONArray listaNegozi, listaNegoziFiltrata, listaMacrocategorie, listaSottocategorie;
	public static JSONObject basicAppInfo;
	public static int listDividerHeight = 1;

	//un carattere per elemento
	private static String[] caratteri(String testo) {
		String[] lista = new String[testo.length()];
		for (int i = 0; i < testo.length(); i++)
			lista[i] = testo.substring(i, i + 1);
		return lista;
	}
}
