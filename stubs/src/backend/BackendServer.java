// Stand-in for the app's backend servers (portal.example, api.example, coupons.example, catalog.example,
// images.example, profile-service.example, service.example, app-host.example) and for Google's directions and
// geocoding web services (maps.googleapis.com): one local HTTP server on 127.0.0.1 that the app reaches through
// the JVM's proxy setting (useAsProxy), so requests arrive with absolute URIs and no host name in the app changes.
// It starts from the seed data in stubs/seed/backend.json (or the file named by system property backend.seed) and
// keeps accounts, favourites, coupon uses and uploaded photos in memory. JSON is read and written here with the
// JDK only, so the server also runs alone: java backend.BackendServer [port].
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class BackendServer implements HttpHandler {

	private static final String[] PROFILO = {"name", "surname", "gender", "birth", "phone", "address", "notifyOk"};
	private static final Pattern FOTO = Pattern.compile("/images/profiles/(\\d+)_\\d+\\.png");

	private HttpServer server;
	private Map<String, Object> seed;
	// username -> account: password, token, profile fields, preferiti (shop contentIDs), utilizzi (coupon ID -> uses left)
	private final Map<String, Map<String, Object>> utenti = new HashMap<>();
	private final Map<String, byte[]> foto = new HashMap<>();
	private int ultimoIdUtente;

	public static BackendServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		BackendServer b = new BackendServer();
		String file = System.getProperty("backend.seed", "stubs/seed/backend.json");
		b.seed = (Map<String, Object>) parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), new int[1]);
		for (Object u : b.lista("utenti"))
			b.nuovoUtente((Map<String, Object>) u, "username", "password", "preferiti", "name", "surname", "gender", "birth", "phone", "address", "notifyOk");
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b);
		b.server.start();
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void useAsProxy() {
		for (String protocollo : new String[] {"http", "https"}) {
			System.setProperty(protocollo + ".proxyHost", "127.0.0.1");
			System.setProperty(protocollo + ".proxyPort", String.valueOf(port()));
		}
	}

	public static void main(String[] args) throws IOException {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("BackendServer listening on 127.0.0.1:" + b.port() + " (set it as the HTTP proxy)");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Map<String, String> q = parametri(uri.getRawQuery());
			String lingua = q.containsKey("language") ? q.get("language") : "en";
			Object risposta = null;
			if (path.startsWith("/service.svc/"))
				risposta = servizio(path.substring(13).toLowerCase(Locale.ROOT), q, lingua, ex);
			else if (path.equals("/maps/api/directions/json"))
				risposta = percorso(q);
			else if (path.equals("/maps/api/geocode/json"))
				risposta = geocodifica(q);
			else if (path.endsWith(".pdf")) {
				invia(ex, 200, "application/pdf", pdf(path));
				return;
			} else if (path.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|gif|bmp)")) {
				invia(ex, 200, "image/png", immagine(path));
				return;
			}
			if (risposta == null)
				invia(ex, 404, "text/plain", "NOT FOUND".getBytes(StandardCharsets.UTF_8));
			else if (risposta instanceof String)
				invia(ex, 200, ((String) risposta).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8", ((String) risposta).getBytes(StandardCharsets.UTF_8));
			else {
				StringBuilder b = new StringBuilder();
				scrivi(risposta, b);
				invia(ex, 200, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			invia(ex, 500, "text/plain", "ERROR".getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object servizio(String nome, Map<String, String> q, String lingua, HttpExchange ex) throws IOException {
		Map<String, Object> u = utenti.get(q.get("username"));
		switch (nome) {
			case "createfromdevice":
				if (u != null)
					return "USERNAME IN USE";
				nuovoUtente(q, "username", "password", "token");
				return "OK";
			case "login":
			case "loginwithdelete":
				if (u == null)
					return "USERNAME NOT EXIST";
				if (!u.get("password").equals(q.get("password")))
					return "PASSWORD INCORRECT";
				u.put("token", q.get("token"));
				// the account takes the place of the device's anonymous user (username = push token)
				if (nome.equals("loginwithdelete") && !q.get("username").equals(q.get("usernameToDelete")))
					utenti.remove(q.get("usernameToDelete"));
				return "OK";
			case "replaceexisting":
				// registration: the device's anonymous user becomes the account newUsername, favourites and coupon uses kept
				String nuovo = q.get("newUsername");
				if (utenti.containsKey(nuovo))
					return "USERNAME IN USE";
				if (u == null)
					u = nuovoUtente(q, "username");
				utenti.remove(u.get("username"));
				aggiorna(u, q, "password", "token", "name", "surname", "gender", "birth", "phone", "address");
				u.put("username", nuovo);
				utenti.put(nuovo, u);
				return "OK";
			case "recoverpassword":
				if (!utenti.containsKey(q.get("email")))
					return "NOT EXIST";
				System.out.println("BackendServer: password reminder mailed to " + q.get("email"));
				return "OK";
			case "changepassword":
				if (u == null)
					return "USERNAME NOT EXIST";
				if (!u.get("password").equals(q.get("oldpassword")))
					return "PASSWORD INCORRECT";
				u.put("password", q.get("newpassword"));
				return "OK";
			case "editfromdevice":
				if (u == null)
					return "USERNAME NOT EXIST";
				aggiorna(u, q, PROFILO);
				return "OK";
			case "uploadphoto":
				if (u == null)
					return "USERNAME NOT EXIST";
				foto.put((String) u.get("id"), leggi(ex.getRequestBody()));
				u.put("versioneFoto", (Integer) u.get("versioneFoto") + 1);
				return "OK";
			case "profiledetailforshop":
				if (u == null)
					return "USERNAME NOT EXIST";
				Map<String, Object> profilo = mappa("username", u.get("username"));
				aggiorna(profilo, u, PROFILO);
				if (profilo.get("birth").equals(""))
					profilo.put("birth", "01/01/0001");
				// the app shows "http://profile-service.example" + image + ".png"; the version changes with each upload
				profilo.put("image", "/images/profiles/" + u.get("id") + "_" + u.get("versioneFoto"));
				return profilo;
			case "followshop":
				if (u == null)
					return "USERNAME NOT EXIST";
				if (trova("negozi", "contentID", q.get("idshop")) == null)
					return "NOT EXIST";
				List<Object> preferiti = (List<Object>) u.get("preferiti");
				preferiti.remove(q.get("idshop"));
				if ("0".equals(q.get("delete")))
					preferiti.add(q.get("idshop"));
				return "OK";
			case "oncouponused":
				if (u == null)
					return "USERNAME NOT EXIST";
				Map<String, Object> coupon = trova("coupons", "ID", q.get("idcoupon"));
				if (coupon == null)
					return "NOT EXIST";
				int rimasti = utilizzi(u, coupon);
				if (rimasti <= 0)
					return "USED UP";
				((Map<String, Object>) u.get("utilizzi")).put((String) coupon.get("ID"), rimasti - 1);
				return "OK";
			case "getprivacy":
				return loc(seed.get("privacy"), lingua);
			case "getbasicappinfo":
				return loc(seed.get("basicappinfo"), lingua);
			case "getmacrocategoriesfromdevice":
				return loc(seed.get("macrocategorie"), lingua);
			case "getcategoriesfromdevice":
				return loc(seed.get("categorie"), lingua);
			case "getshopsfromdevice":
				List<Object> negozi = filtra("negozi", "contentID", null, lingua);
				for (Object o : negozi) {
					Map<String, Object> n = (Map<String, Object>) o;
					Object id = n.get("contentID");
					n.put("ha_coupon", trova("coupons", "idroom", id) != null);
					n.put("ha_news", trova("news", "idroom", id) != null);
					n.put("ha_vetrina", trova("prodotti", "idroom", id) != null);
					n.put("preferito", u != null && ((List<Object>) u.get("preferiti")).contains(id));
				}
				return negozi;
			case "getnewsfromdevice":
				return filtra("news", "idroom", null, lingua);
			case "getnewsfromdeviceforroom":
				return filtra("news", "idroom", q.get("idroom"), lingua);
			case "getcouponsfromdevice":
			case "getcouponsroomfromdevice":
				List<Object> lista = filtra("coupons", "idroom", q.get("idroom"), lingua);
				for (Object o : lista) {
					Map<String, Object> c = (Map<String, Object>) o;
					Map<String, Object> n = trova("negozi", "contentID", c.get("idroom"));
					c.putAll(mappa("negozioID", n.get("contentID"), "negozioNome", n.get("name"), "negozioCitta", n.get("city"),
							"negozioLat", n.get("latitude"), "negozioLon", n.get("longitude")));
					for (int i = 1; i <= 5; i++)
						c.put("negozioCategoryID" + i, n.get("CategoryID" + i));
					if (u != null)
						c.put("numero_utilizzi", String.valueOf(utilizzi(u, c)));
				}
				return lista;
			case "getproductsfromdevice":
				return filtra("prodotti", "idroom", q.get("idroom"), lingua);
			default:
				return null;
		}
	}

	private Map<String, Object> nuovoUtente(Map<String, ?> dati, String... campi) {
		Map<String, Object> u = mappa("id", String.valueOf(++ultimoIdUtente), "versioneFoto", 0,
				"preferiti", new ArrayList<Object>(), "utilizzi", new HashMap<String, Object>());
		for (String campo : PROFILO)
			u.put(campo, "");
		u.put("notifyOk", true);
		aggiorna(u, dati, campi);
		utenti.put((String) u.get("username"), u);
		return u;
	}

	private static void aggiorna(Map<String, Object> u, Map<String, ?> dati, String... campi) {
		for (String campo : campi)
			if (dati.containsKey(campo)) {
				Object v = dati.get(campo);
				u.put(campo, campo.equals("notifyOk") ? Boolean.valueOf(String.valueOf(v)) : v instanceof List ? new ArrayList<Object>((List<?>) v) : v);
			}
	}

	private static int utilizzi(Map<String, Object> u, Map<String, Object> coupon) {
		Object rimasti = ((Map<String, Object>) u.get("utilizzi")).get(coupon.get("ID"));
		return rimasti != null ? (Integer) rimasti : Integer.parseInt((String) coupon.get("numero_utilizzi"));
	}

	private List<Object> lista(String nome) {
		return (List<Object>) seed.get(nome);
	}

	private Map<String, Object> trova(String nome, String campo, Object valore) {
		for (Object o : lista(nome))
			if (String.valueOf(((Map<String, Object>) o).get(campo)).equals(String.valueOf(valore)))
				return (Map<String, Object>) o;
		return null;
	}

	// copies (in the language) of the seed entries whose campo equals valore; all of them when valore is null
	private List<Object> filtra(String nome, String campo, String valore, String lingua) {
		List<Object> risultato = new ArrayList<>();
		for (Object o : lista(nome))
			if (valore == null || valore.equals(String.valueOf(((Map<String, Object>) o).get(campo))))
				risultato.add(loc(o, lingua));
		return risultato;
	}

	// deep copy where each {"it": ..., "en": ...} becomes the text in the language (en when it is missing)
	private static Object loc(Object v, String lingua) {
		if (v instanceof Map) {
			Map<String, Object> m = (Map<String, Object>) v;
			if (m.containsKey("it") && m.containsKey("en"))
				return m.containsKey(lingua) ? m.get(lingua) : m.get("en");
			Map<String, Object> copia = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : m.entrySet())
				copia.put(e.getKey(), loc(e.getValue(), lingua));
			return copia;
		}
		if (v instanceof List) {
			List<Object> copia = new ArrayList<>();
			for (Object o : (List<?>) v)
				copia.add(loc(o, lingua));
			return copia;
		}
		return v;
	}

	// ---------------------------------------------------------------- maps.googleapis.com

	private Object percorso(Map<String, String> q) {
		double[] da = coordinate(q.get("origin")), a = coordinate(q.get("destination"));
		if (da == null || a == null)
			return mappa("routes", new ArrayList<Object>(), "status", "NOT_FOUND");
		String modo = q.containsKey("mode") ? q.get("mode") : "driving";
		// Google's Directions service follows the actual roads and timetables, but here every
		// route is the same three straight steps timed at a fixed speed per mode. For example,
		// 1000 m driving takes 1000 / 11 ≈ 91 s, shown as 2 mins.
		double velocita = modo.equals("walking") ? 1.4 : modo.equals("bicycling") ? 4.2 : modo.equals("transit") ? 8 : 11;
		// along the streets of a grid: half way east-west, then north-south, then the rest
		double lonMezzo = (da[1] + a[1]) / 2;
		double[][] punti = {da, {da[0], lonMezzo}, {a[0], lonMezzo}, a};
		List<Object> passi = new ArrayList<>();
		double totale = 0;
		for (int i = 1; i < punti.length; i++) {
			double metri = distanza(punti[i - 1], punti[i]);
			totale += metri;
			passi.add(mappa("start_location", latLng(punti[i - 1]), "end_location", latLng(punti[i]), "distance", distanzaTesto(metri),
					"duration", durata(metri / velocita), "travel_mode", modo.toUpperCase(Locale.ROOT)));
		}
		Map<String, Object> tratto = mappa("distance", distanzaTesto(totale), "duration", durata(totale / velocita),
				"start_location", latLng(da), "end_location", latLng(a), "steps", passi);
		Map<String, Object> limiti = mappa("northeast", latLng(new double[] {Math.max(da[0], a[0]), Math.max(da[1], a[1])}),
				"southwest", latLng(new double[] {Math.min(da[0], a[0]), Math.min(da[1], a[1])}));
		Map<String, Object> route = mappa("bounds", limiti, "legs", Arrays.asList(tratto),
				"overview_polyline", mappa("points", polyline(punti)), "summary", "", "warnings", new ArrayList<Object>());
		return mappa("routes", Arrays.asList(route), "status", "OK");
	}

	private Object geocodifica(Map<String, String> q) {
		// Google geocodes any address or point, but here only seed shops can be found: an address
		// by its street text and a point by the nearest shop within 50 km. At most one result
		// comes back, and its location_type is always ROOFTOP.
		Map<String, Object> n = q.containsKey("latlng") ? vicino(coordinate(q.get("latlng"))) : perIndirizzo(q.get("address"));
		List<Object> risultati = new ArrayList<>();
		if (n != null)
			risultati.add(mappa("formatted_address", n.get("location") + ", " + n.get("cap") + " " + n.get("city") + ", Italy",
					"geometry", mappa("location", latLng(posizione(n)), "location_type", "ROOFTOP"), "types", Arrays.asList("street_address")));
		return mappa("results", risultati, "status", risultati.isEmpty() ? "ZERO_RESULTS" : "OK");
	}

	// "lat,lng", or an address matched against the shops
	private double[] coordinate(String testo) {
		if (testo == null)
			return null;
		String[] parti = testo.split(",");
		try {
			if (parti.length == 2)
				return new double[] {Double.parseDouble(parti[0].trim()), Double.parseDouble(parti[1].trim())};
		} catch (NumberFormatException e) {
			// an address
		}
		Map<String, Object> n = perIndirizzo(testo);
		return n == null ? null : posizione(n);
	}

	// the shop nearest the point, within 50 km
	private Map<String, Object> vicino(double[] punto) {
		if (punto == null)
			return null;
		Map<String, Object> migliore = null;
		double minima = 50000;
		for (Object o : lista("negozi")) {
			double d = distanza(punto, posizione((Map<String, Object>) o));
			if (d < minima) {
				minima = d;
				migliore = (Map<String, Object>) o;
			}
		}
		return migliore;
	}

	// the shop whose street and number are in the text; its city and postcode break ties
	private Map<String, Object> perIndirizzo(String testo) {
		if (testo == null)
			return null;
		String t = normalizza(testo);
		Map<String, Object> migliore = null;
		int massimo = 0;
		for (Object o : lista("negozi")) {
			Map<String, Object> n = (Map<String, Object>) o;
			String via = normalizza((String) n.get("location"));
			if (via.trim().isEmpty() || !t.contains(via))
				continue;
			int punti = 1 + (t.contains(normalizza((String) n.get("city"))) ? 1 : 0) + (t.contains(normalizza((String) n.get("cap"))) ? 1 : 0);
			if (punti > massimo) {
				massimo = punti;
				migliore = n;
			}
		}
		return migliore;
	}

	private static String normalizza(String s) {
		return " " + s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim() + " ";
	}

	private static double[] posizione(Map<String, Object> negozio) {
		return new double[] {Double.parseDouble(String.valueOf(negozio.get("latitude"))), Double.parseDouble(String.valueOf(negozio.get("longitude")))};
	}

	private static Map<String, Object> latLng(double[] p) {
		return mappa("lat", p[0], "lng", p[1]);
	}

	private static double distanza(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static Map<String, Object> distanzaTesto(double metri) {
		return mappa("text", metri >= 1000 ? String.format(Locale.ROOT, "%.1f km", metri / 1000) : Math.round(metri) + " m", "value", Math.round(metri));
	}

	private static Map<String, Object> durata(double secondi) {
		// The text is always in minutes with "mins", even for one minute or for more than an hour,
		// whereas Google writes "1 min" and uses hours for long trips.
		return mappa("text", Math.max(1, Math.round(secondi / 60)) + " mins", "value", Math.round(secondi));
	}

	// Google's encoded polyline format
	private static String polyline(double[][] punti) {
		StringBuilder b = new StringBuilder();
		long latPrima = 0, lonPrima = 0;
		for (double[] p : punti) {
			long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
			for (long v : new long[] {lat - latPrima, lon - lonPrima}) {
				v = v < 0 ? ~(v << 1) : v << 1;
				for (; v >= 0x20; v >>= 5)
					b.append((char) ((0x20 | (v & 0x1f)) + 63));
				b.append((char) (v + 63));
			}
			latPrima = lat;
			lonPrima = lon;
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- images and PDF files

	private byte[] immagine(String path) throws IOException {
		Matcher m = FOTO.matcher(path);
		if (m.matches() && foto.containsKey(m.group(1)))
			return foto.get(m.group(1));
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.drawRect(8, 8, 303, 223);
		g.drawLine(8, 8, 311, 231);
		g.drawLine(8, 231, 311, 8);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// a one-page PDF that shows the file name
	private static byte[] pdf(String path) {
		String contenuto = "BT /F1 24 Tf 72 760 Td (" + path.substring(path.lastIndexOf('/') + 1).replaceAll("[^\\w. -]", "") + ") Tj ET";
		String[] oggetti = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + contenuto.length() + " >>\nstream\n" + contenuto + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder s = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < oggetti.length; i++) {
			xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", s.length()));
			s.append(i + 1).append(" 0 obj\n").append(oggetti[i]).append("\nendobj\n");
		}
		int inizioXref = s.length();
		s.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(inizioXref).append("\n%%EOF\n");
		return s.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	// ---------------------------------------------------------------- HTTP and JSON

	private static Map<String, String> parametri(String query) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (query != null)
			for (String coppia : query.split("&")) {
				int uguale = coppia.indexOf('=');
				if (uguale > 0)
					q.put(URLDecoder.decode(coppia.substring(0, uguale).replace("+", "%2B"), "UTF-8"),
							URLDecoder.decode(coppia.substring(uguale + 1).replace("+", "%2B"), "UTF-8"));
			}
		return q;
	}

	private static byte[] leggi(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int letti; (letti = in.read(buffer)) != -1; )
			out.write(buffer, 0, letti);
		return out.toByteArray();
	}

	private static void invia(HttpExchange ex, int codice, String tipo, byte[] corpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codice, corpo.length);
		ex.getResponseBody().write(corpo);
		ex.close();
	}

	private static Map<String, Object> mappa(Object... chiaviValori) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < chiaviValori.length; i += 2)
			m.put((String) chiaviValori[i], chiaviValori[i + 1]);
		return m;
	}

	// JSON text -> Map / List / String / Long / Double / Boolean / null
	private static Object parse(String s, int[] i) {
		while (Character.isWhitespace(s.charAt(i[0])))
			i[0]++;
		char c = s.charAt(i[0]);
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			i[0]++;
			while (Character.isWhitespace(s.charAt(i[0])))
				i[0]++;
			if (s.charAt(i[0]) == '}' || s.charAt(i[0]) == ']') {
				i[0]++;
			} else {
				do {
					if (c == '{') {
						String chiave = (String) parse(s, i);
						while (s.charAt(i[0]++) != ':')
							;
						m.put(chiave, parse(s, i));
					} else
						l.add(parse(s, i));
					while (Character.isWhitespace(s.charAt(i[0])))
						i[0]++;
				} while (s.charAt(i[0]++) == ',');
			}
			return c == '{' ? m : l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (i[0]++; s.charAt(i[0]) != '"'; i[0]++) {
				char d = s.charAt(i[0]);
				if (d == '\\') {
					d = s.charAt(++i[0]);
					if (d == 'u') {
						d = (char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16);
						i[0] += 4;
					} else if ("nrtbf".indexOf(d) >= 0)
						d = "\n\r\t\b\f".charAt("nrtbf".indexOf(d));
				}
				b.append(d);
			}
			i[0]++;
			return b.toString();
		}
		int inizio = i[0];
		while (i[0] < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i[0])) < 0)
			i[0]++;
		String t = s.substring(inizio, i[0]);
		if (t.equals("true") || t.equals("false"))
			return Boolean.valueOf(t);
		if (t.equals("null"))
			return null;
		return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
	}

	private static void scrivi(Object v, StringBuilder b) {
		if (v instanceof Map) {
			String separatore = "{";
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				b.append(separatore);
				scrivi(e.getKey(), b);
				b.append(':');
				scrivi(e.getValue(), b);
				separatore = ",";
			}
			b.append(separatore.equals("{") ? "{}" : "}");
		} else if (v instanceof List) {
			b.append('[');
			for (int i = 0; i < ((List<?>) v).size(); i++) {
				if (i > 0)
					b.append(',');
				scrivi(((List<?>) v).get(i), b);
			}
			b.append(']');
		} else if (v instanceof String) {
			b.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		} else
			b.append(v);
	}
}
