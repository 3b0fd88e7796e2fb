/*
 * Stand-in for the app's data server (championship data, house ads, match flags, prediction
 * statistics), for use on this machine only: it listens on the loopback address over HTTPS and
 * keeps submitted predictions in memory.
 */
package it.ixtelix.UCL2014.server;

import it.ixtelix.UCL2014.CodeString;
import it.ixtelix.UCL2014.CryptoHashing;
import it.ixtelix.UCL2014.Utils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataServer {

	public static final String CHAMPIONSHIP_FILE = "src/main/assets/dati.xml";
	public static final String HOUSEADS_FILE = "stubs/server/houseads.xml";
	public static final String HOUSEADS_IMAGE = "stubs/server/houseads.png";

	/** A match stays open for predictions until this many milliseconds before kick-off. */
	private static final long CLOSE_BEFORE_MS = 5 * 60 * 1000L;
	private static final String SIGNS = "1X2";
	private static final String RESULT_CHARS = "012345O";

	private final HttpsServer server;
	private final ExecutorService executor;
	private final String base;
	private volatile String championship;
	private volatile String houseAds;
	private final byte[] houseAdsImage;
	/** "APP-MATCH" (upper case) -> counts for signs 1, X, 2. */
	private final Map<String, int[]> signCounts = new HashMap<String, int[]>();
	/** "APP-MATCH" (upper case) -> result ("21", "O0", ...) -> count. */
	private final Map<String, TreeMap<String, Integer>> resultCounts = new HashMap<String, TreeMap<String, Integer>>();
	private int submitted;
	/** Requests for this path wait, up to ten seconds, until release() is called. */
	private volatile String heldPath;
	private volatile CountDownLatch held;

	private DataServer(int port, String championshipFile) throws Exception {
		championship = readText(championshipFile);
		houseAds = readText(HOUSEADS_FILE);
		Path img = Paths.get(HOUSEADS_IMAGE);
		houseAdsImage = Files.exists(img) ? Files.readAllBytes(img) : null;
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "DataServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		base = "https://localhost:" + server.getAddress().getPort();
		System.setProperty("ucl2014.server", base);
	}

	public static DataServer start(int port) throws Exception {
		return new DataServer(port, CHAMPIONSHIP_FILE);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		String file = args.length > 1 ? args[1] : CHAMPIONSHIP_FILE;
		DataServer s = new DataServer(port, file);
		System.out.println("Data server listening on " + s.base);
	}

	public void setChampionship(String xmlText) {
		championship = xmlText;
	}

	public String getChampionship() {
		return championship;
	}

	public void setHouseAds(String xmlText) {
		houseAds = xmlText;
	}

	public void hold(String path) {
		held = new CountDownLatch(1);
		heldPath = path;
	}

	public void release() {
		held.countDown();
	}

	/** How many prediction submissions were counted. */
	public synchronized int submitted() {
		return submitted;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private static String readText(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.equals(heldPath))
				held.await(10, TimeUnit.SECONDS);
			if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 404, "text/plain", "Not found");
			} else if (path.equals("/dati.xml")) {
				send(ex, 200, "text/xml", withHash(championship));
			} else if (path.equals("/houseads.xml")) {
				send(ex, 200, "text/xml", houseAds.replace("urlImg=\"/", "urlImg=\"" + base + "/"));
			} else if (path.equals("/houseads.png") && houseAdsImage != null) {
				send(ex, 200, "image/png", houseAdsImage);
			} else if (path.equals("/flags.xml")) {
				send(ex, 200, "text/xml", flags(q.get("MID")));
			} else if (path.equals("/getstat.xml")) {
				send(ex, 200, "text/xml", statistics(q.get("APP"), q.get("MID")));
			} else if (path.equals("/submitstat")) {
				boolean ok = submit(q.get("QRY"));
				send(ex, ok ? 200 : 400, "text/plain", ok ? "OK" : "Bad query");
			} else {
				send(ex, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", "Error: " + e);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	// ---------------------------------------------------------------- championship

	/**
	 * Fills the first hash element the way the app checks it: SHA-512 of the UTF-8 text with that
	 * element emptied. Anything before the first '<' is dropped, as the app drops it too.
	 */
	static String withHash(String text) throws Exception {
		int lt = text.indexOf('<');
		if (lt > 0) text = text.substring(lt);
		if (!text.contains("<hash>")) text = text.replaceFirst("<hash\\s*/>", "<hash></hash>");
		int start = text.indexOf("<hash>");
		int end = text.indexOf("</hash>");
		if (start < 0 || end < start) return text;
		String head = text.substring(0, start + 6);
		String tail = text.substring(end);
		String hash = CryptoHashing.sha512HexHash((head + tail).getBytes(StandardCharsets.UTF_8));
		return head + hash.toUpperCase(Locale.ROOT) + tail;
	}

	private static String attr(Element e, String name) {
		return e.getAttribute(name);
	}

	// ---------------------------------------------------------------- flags

	private String flags(String mid) throws Exception {
		Document doc = Utils.initWithData(championship);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		NodeList groups = doc.getElementsByTagName("girone");
		for (int i = 0; i < groups.getLength(); i++) {
			NodeList children = groups.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				addFlag(sb, children.item(j), "partita", mid);
			}
		}
		NodeList rootChildren = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < rootChildren.getLength(); i++) {
			addFlag(sb, rootChildren.item(i), "finale", mid);
		}
		return sb.append("</root>").toString();
	}

	private void addFlag(StringBuilder sb, Node n, String tag, String mid) throws Exception {
		if (n.getNodeType() != Node.ELEMENT_NODE || !n.getNodeName().equals(tag)) return;
		Element m = (Element) n;
		String id = attr(m, "Id");
		if (id.isEmpty() || (mid != null && !mid.equals(id)) || !isOpen(m)) return;
		String t1 = teamAt(m, "1");
		String t2 = teamAt(m, "2");
		if (t1 == null || t2 == null) return;
		sb.append("<partita").append(id).append('>').append(openKey(id, t1, t2))
				.append("</partita").append(id).append('>');
	}

	/** Open while kick-off is more than five minutes ahead; an unreadable date counts as closed. */
	private static boolean isOpen(Element m) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			Date kickOff = sdf.parse(attr(m, "Data"));
			return kickOff.getTime() - System.currentTimeMillis() > CLOSE_BEFORE_MS;
		} catch (Exception e) {
			return false;
		}
	}

	private static String teamAt(Element m, String pos) {
		NodeList teams = m.getElementsByTagName("squadraP");
		for (int i = 0; i < teams.getLength(); i++) {
			Element t = (Element) teams.item(i);
			if (attr(t, "Pos").trim().equals(pos)) return attr(t, "Id");
		}
		return null;
	}

	static String openKey(String matchId, String t1, String t2) throws Exception {
		String f01 = Utils.getMatchTypeGF(matchId).equals("F") ? "1" : "0";
		String code = new CodeString("OPE" + f01 + t1 + t2).Encode();
		return CryptoHashing.sha1HexHash(code.getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.ROOT);
	}

	// ---------------------------------------------------------------- predictions

	/**
	 * Counts "bundle-match-I-sign-result" or "bundle-match-U-sign-result-oldSign-oldResult" for
	 * that bundle's app; returns false when the query does not decode to either shape.
	 */
	private boolean submit(String qry) {
		if (qry == null) return false;
		String text;
		try {
			text = new CodeString(qry).Decode();
		} catch (RuntimeException e) {
			return false;
		}
		String[] p = text.split("-", -1);
		boolean insert = p.length == 5 && p[2].equals("I");
		boolean update = p.length == 7 && p[2].equals("U");
		if (!(insert || update) || p[0].isEmpty() || p[1].isEmpty()) return false;
		if (!validPrediction(p[3], p[4])) return false;
		if (update && !validPrediction(p[5], p[6])) return false;
		synchronized (this) {
			if (update) count(p[0] + "-" + p[1], p[5], p[6], -1);
			count(p[0] + "-" + p[1], p[3], p[4], 1);
			submitted++;
		}
		return true;
	}

	private static boolean validPrediction(String sign, String result) {
		return sign.length() == 1 && SIGNS.contains(sign) && result.length() == 2
				&& RESULT_CHARS.indexOf(result.charAt(0)) >= 0 && RESULT_CHARS.indexOf(result.charAt(1)) >= 0;
	}

	private void count(String matchId, String sign, String result, int delta) {
		int[] signs = signCounts.computeIfAbsent(matchId, k -> new int[3]);
		int s = SIGNS.indexOf(sign);
		signs[s] = Math.max(0, signs[s] + delta);
		TreeMap<String, Integer> results = resultCounts.computeIfAbsent(matchId, k -> new TreeMap<String, Integer>());
		int n = Math.max(0, results.getOrDefault(result, 0) + delta);
		if (n == 0) results.remove(result);
		else results.put(result, n);
	}

	// ---------------------------------------------------------------- statistics

	/**
	 * The app's statistics. With MID: that match only (zeros if nobody predicted it); without:
	 * every predicted match.
	 */
	private synchronized String statistics(String app, String mid) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		String prefix = (app + "-").toUpperCase(Locale.ROOT);
		if (mid != null) {
			matchStatistics(sb, prefix, mid);
		} else {
			for (String key : new TreeMap<String, int[]>(signCounts).keySet())
				if (key.startsWith(prefix)) matchStatistics(sb, prefix, key.substring(prefix.length()));
		}
		return sb.append("</root>").toString();
	}

	private void matchStatistics(StringBuilder sb, String prefix, String id) {
		// The app upper-cases the whole query, so counts are kept under upper-case ids.
		String key = prefix + id.toUpperCase(Locale.ROOT);
		int[] signs = signCounts.getOrDefault(key, new int[3]);
		TreeMap<String, Integer> results = resultCounts.getOrDefault(key, new TreeMap<String, Integer>());
		int total = signs[0] + signs[1] + signs[2];
		int resultTotal = 0;
		for (int n : results.values()) resultTotal += n;
		sb.append("<Match").append(id).append('>');
		element(sb, "FinalResult1", share(signs[0], total));
		element(sb, "FinalResultX", share(signs[1], total));
		element(sb, "FinalResult2", share(signs[2], total));
		element(sb, "NumberOfPredictions", total);
		for (Map.Entry<String, Integer> r : results.entrySet()) {
			element(sb, "Result" + r.getKey(), share(r.getValue(), resultTotal));
		}
		sb.append("\n</Match").append(id).append('>');
	}

	/** Share in tenths of a percent, e.g. 453 for 45.3%. */
	private static long share(int count, int total) {
		return total == 0 ? 0 : Math.round(count * 1000.0 / total);
	}

	private static void element(StringBuilder sb, String name, long value) {
		sb.append("\n\t<").append(name).append('>').append(value).append("</").append(name).append('>');
	}
}
