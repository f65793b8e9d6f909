/*
 * Stateless helpers for string lookup, date parsing and age, screen density, connectivity and HTML
 * stripping, each independent of the others.
 */
package it.alessio.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PublicProcedures {

	public static boolean arrayContainsString(String[] array, String stringa) {
		// Matching uses equals, so it is exact and case-sensitive; an empty array gives false.
		for (String s : array)
			if (s.equals(stringa))
				return true;
		return false;
	}

	//null se la data non rispetta il pattern
	public static Date getDateFromString(String data, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//anni compiuti
	public static int getAge(Date nascita) {
		Calendar oggi = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(nascita);
		// Calendar.MONTH is zero-based for both dates, so the comparison below still orders months
		// correctly; on the birthday itself the year difference is kept.
		int eta = oggi.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
		//il compleanno di quest'anno non è ancora arrivato
		if (oggi.get(Calendar.MONTH) < cal.get(Calendar.MONTH) || (oggi.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && oggi.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH)))
			eta--;
		return eta;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static int DPtoPX(Context ctx, int dp) {
		// Rounds to the nearest pixel: at density 1.5, 3 dp is 4.5 and becomes 5 px.
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False both when no network is active and when the active one is not connected.
		return info != null && info.isConnected();
	}

	@SuppressWarnings("deprecation")
	public static String removeHTMLfromString(String testo) {
		return Html.fromHtml(testo).toString();
	}
}
