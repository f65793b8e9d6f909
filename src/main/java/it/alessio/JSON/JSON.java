/*
 * Performs a blocking GET and returns the body as UTF-8 text, or parsed as a JSONObject or
 * JSONArray. The parsing methods reuse getJSONstring, so a failed request gives them null text,
 * the constructor throws, and the catch returns null. Callers must run these off the main thread.
 */
package it.alessio.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

//Ogni metodo ritorna null se la richiesta o il parse falliscono
public class JSON {

	//testo della risposta (GET); gli spazi dell'url diventano %20
	public static String getJSONstring(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			try {
				// For HTTP error statuses getInputStream throws, so error responses also end as
				// null.
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int letti;
				while ((letti = in.read(buffer)) != -1)
					out.write(buffer, 0, letti);
				in.close();
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONObject getJSONobject(String url) {
		try {
			return new JSONObject(getJSONstring(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONArray getJSONarray(String url) {
		try {
			return new JSONArray(getJSONstring(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
