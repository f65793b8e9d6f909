/*
 * Static tag search over PublicValues.listaNegozi. cercaTags keeps the matching tag names here for
 * getListaTags and getTag, while the filter methods write the matching shops into
 * PublicValues.listaNegoziFiltrata.
 */
package it.weblink.ricerca;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import it.alessio.Utility.PublicValues;

//Ricerca dei negozi per tag (campo "tags" di ogni negozio, separati da ";")
public class RicercaNegozi {

	/**
	 * Holds the result of the last cercaTags and is empty until the first one. It is replaced, not
	 * changed, so a list returned earlier keeps its old contents.
	 */
	private static ArrayList<String> listaTags = new ArrayList<>();

	//tag distinti che contengono il testo, senza distinzione di maiuscole
	public static void cercaTags(String testo) {
		ArrayList<String> trovati = new ArrayList<>();
		// An empty text matches every tag, since contains("") is always true.
		String cerca = testo.toLowerCase();
		for (int i = 0; i < PublicValues.listaNegozi.length(); i++)
			for (String tag : tagsNegozio(PublicValues.listaNegozi.optJSONObject(i)))
				if (tag.toLowerCase().contains(cerca) && !trovati.contains(tag))
					trovati.add(tag);
		listaTags = trovati;
	}

	public static ArrayList<String> getListaTags() {
		return listaTags;
	}

	/**
	 * position must fall within the last search result, or get throws IndexOutOfBoundsException.
	 */
	public static String getTag(int position) {
		return listaTags.get(position);
	}

	public static void filtraNegoziSingoloParametro(String tag) {
		filtraNegoziMultiParametro(Collections.singletonList(tag));
	}

	//negozi con almeno uno dei tag
	public static void filtraNegoziMultiParametro(List<String> tags) {
		JSONArray filtrati = new JSONArray();
		// The break makes each shop appear at most once, in the order of the full list.
		for (int i = 0; i < PublicValues.listaNegozi.length(); i++) {
			JSONObject negozio = PublicValues.listaNegozi.optJSONObject(i);
			for (String tag : tagsNegozio(negozio))
				if (contieneIgnoreCase(tags, tag)) {
					filtrati.put(negozio);
					break;
				}
		}
		PublicValues.listaNegoziFiltrata = filtrati;
	}

	/**
	 * For example, "Bar; Cafe;;" gives ["Bar", "Cafe"]. A missing "tags" field gives "" from
	 * optString, and so an empty list, as does a null shop.
	 */
	private static ArrayList<String> tagsNegozio(JSONObject negozio) {
		ArrayList<String> tags = new ArrayList<>();
		if (negozio != null)
			for (String tag : negozio.optString("tags").split(";"))
				if (!tag.trim().equals(""))
					tags.add(tag.trim());
		return tags;
	}

	/**
	 * Matches whole tags, ignoring case, unlike the substring match in cercaTags.
	 */
	private static boolean contieneIgnoreCase(List<String> lista, String testo) {
		for (String s : lista)
			if (s.equalsIgnoreCase(testo))
				return true;
		return false;
	}
}
