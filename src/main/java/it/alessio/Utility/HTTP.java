package it.alessio.Utility;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import it.alessio.JSON.JSON;

/**
 * Richieste al servizio account (http://portal.example/service.svc).
 * sendGetRequest: GET di base + query, ritorna il testo della risposta senza le virgolette che la
 * circondano (OK e "OK" danno entrambi OK), null se il server non risponde o risponde con un errore.
 * sendPhotoToServer: POST a base + "/uploadphoto?username=" + username; il corpo sono i byte grezzi
 * del file myShoTmp_thumb.bmp della memoria esterna (il PNG 100x100 di FragmentProfilo.create_thumbnail),
 * Content-Type: application/octet-stream; ritorna true se il server risponde 200.
 */
public class HTTP {

	private static final String URL_SERVIZIO = "http://portal.example/service.svc";

	public static String sendGetRequest(String query) {
		String risposta = JSON.getJSONstring(URL_SERVIZIO + query);
		if (risposta == null)
			return null;
		risposta = risposta.trim();
		if (risposta.length() >= 2 && risposta.startsWith("\"") && risposta.endsWith("\""))
			risposta = risposta.substring(1, risposta.length() - 1);
		return risposta;
	}

	public static boolean sendPhotoToServer(String username) {
		File foto = new File(Environment.getExternalStorageDirectory(), "myShoTmp_thumb.bmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL((URL_SERVIZIO + "/uploadphoto?username=" + username).replace(" ", "%20")).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode((int) foto.length());
			InputStream in = new FileInputStream(foto);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[4096];
			int letti;
			while ((letti = in.read(buffer)) != -1)
				out.write(buffer, 0, letti);
			in.close();
			out.close();
			boolean inviata = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			conn.disconnect();
			return inviata;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
