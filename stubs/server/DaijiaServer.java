// Stand-in for the designated-driver service's server (commands 101-127 over a socket), which
// cannot be had. Written from the app's threads (com.miraRen.thread.*): a plain ServerSocket on
// loopback; each connection carries one request "<X>[{json}]</X>" and gets "<K>{json}</K>".
// Its state lives in memory, seeded from one data file (stubs/server-data.json: base info,
// drivers with positions, coupons, a registered customer with past orders and comments);
// every answer is computed from that state and the request.
// Runs by itself: DaijiaServer.main(port, dataFile); in-process: DaijiaServer.start(0).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DaijiaServer {
	/** Kilometres a broadcast round reaches, times the round's number. */
	public static final double ROUND_RADIUS_KM = 3;
	/** Kilometres around the customer that the nearby-driver search (104) covers. */
	public static final double NEAR_RADIUS_KM = 10;

	public final JSONObject base;
	public final Map<String, JSONObject> customers = new HashMap<String, JSONObject>();
	public final List<JSONObject> drivers = new ArrayList<JSONObject>();
	public final Map<String, JSONObject> coupons = new HashMap<String, JSONObject>();
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	public final Map<String, String> codes = new HashMap<String, String>();
	public final List<JSONObject> callRecords = new ArrayList<JSONObject>();
	public final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	/** Broadcast rounds at most (ubc) and seconds to choose drivers (scd). */
	public int rounds;
	public int chooseSeconds;

	private final Random random = new Random();
	private ServerSocket serverSocket;
	private int nextOrder = 1000;
	private int nextKey = 1;

	public DaijiaServer(String data) throws Exception {
		JSONObject d = new JSONObject(data);
		base = d.getJSONObject("base");
		rounds = d.getInt("rounds");
		chooseSeconds = d.getInt("chooseSeconds");
		JSONArray a = d.getJSONArray("customers");
		for (int i = 0; i < a.length(); i++) {
			customers.put(a.getJSONObject(i).getString("pn"), a.getJSONObject(i));
		}
		a = d.getJSONArray("drivers");
		for (int i = 0; i < a.length(); i++) {
			JSONObject driver = a.getJSONObject(i);
			if (!driver.has("comments")) {
				driver.put("comments", new JSONArray());
			}
			drivers.add(driver);
		}
		a = d.getJSONArray("coupons");
		for (int i = 0; i < a.length(); i++) {
			coupons.put(a.getJSONObject(i).getString("pc"), a.getJSONObject(i));
		}
		a = d.getJSONArray("orders");
		for (int i = 0; i < a.length(); i++) {
			orders.add(a.getJSONObject(i));
		}
	}

	/** Starts a server on loopback (port 0: a free one), seeded from the shipped data file. */
	public static DaijiaServer start(int port) throws Exception {
		InputStream in = DaijiaServer.class.getResourceAsStream("/server-data.json");
		DaijiaServer server = new DaijiaServer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		server.listen(port);
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 5150);
		String file = args.length > 1 ? args[1] : "stubs/server-data.json";
		DaijiaServer server = new DaijiaServer(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		server.listen(port);
		System.out.println("server stand-in listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	public void listen(int port) throws Exception {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread("server stand-in") {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						serve(serverSocket.accept());
					} catch (Exception e) {
						if (!serverSocket.isClosed()) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws Exception {
		serverSocket.close();
	}

	private void serve(Socket socket) throws Exception {
		try {
			socket.setSoTimeout(10000);
			InputStream in = socket.getInputStream();
			byte[] buf = new byte[8192];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			String text = "";
			while (!text.toUpperCase().endsWith("</X>")) {
				int n = in.read(buf);
				if (n < 0) {
					break;
				}
				bytes.write(buf, 0, n);
				text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
			}
			JSONObject request = new JSONArray(text.substring(3, text.length() - 4)).getJSONObject(0);
			JSONObject reply = handle(request);
			OutputStream out = socket.getOutputStream();
			out.write(("<K>" + reply.toString() + "</K>").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} finally {
			socket.close();
		}
	}

	/** Answers one request. */
	public synchronized JSONObject handle(JSONObject q) throws Exception {
		String cmd = q.getString("cmd");
		JSONObject r = new JSONObject();
		r.put("cmd", cmd);
		switch (Integer.parseInt(cmd)) {
		case 101:
			r.put("rs", register(q.optString("pn"), q.optString("nk"), q.optString("se"), q.optString("ce"), q.optString("pe")));
			break;
		case 102:
			r.put("rs", sendCode(q.optString("pn")));
			break;
		case 104:
			r.put("fs", drivers(q.optString("gs"), q.optString("on")));
			break;
		case 106:
			callRecords.add(q);
			r.put("rs", "01");
			break;
		case 108:
			r.put("fs", comments(q.optString("dn"), q.optInt("pg", 5), q.optInt("ps", 1)));
			break;
		case 110:
			r.put("rs", comment(q));
			break;
		case 111:
			driverPosition(q.optString("dn"), q.optString("gs"), r);
			break;
		case 114:
			r.put("fs", orderList(q.optString("pn"), q.optInt("pg", 2), q.optInt("ps", 1)));
			break;
		case 115:
			orderDetails(q.optString("pn"), q.optString("on"), r);
			break;
		case 116:
			r.put("rs", "01");
			r.put("fs", base);
			break;
		case 117:
			clientInfo(q.optString("pn"), r);
			break;
		case 119:
			feedbacks.add(q);
			r.put("rs", "01");
			break;
		case 121:
			order(q, r);
			break;
		case 122:
			r.put("rs", coupon(q));
			break;
		case 124:
			orderStatus(q.optString("on"), r);
			break;
		case 126:
			r.put("rs", cancel(q.optString("on")));
			break;
		case 127:
			r.put("rs", makeSure(q.optString("on"), q.optInt("od", 0)));
			break;
		default:
			r.put("rs", "99");
		}
		return r;
	}

	// ---- customers ----

	private String sendCode(String pn) {
		if (!pn.matches("\\d{11}")) {
			return "02";
		}
		String code = String.format("%05d", random.nextInt(100000));
		codes.put(pn, code);
		System.out.println("SMS to " + pn + ": 验证码 " + code);
		return "01";
	}

	private boolean rightCode(String pn, String ce) {
		return ce != null && !ce.equals("") && ce.equals(codes.get(pn));
	}

	private String register(String pn, String nk, String se, String ce, String pe) throws Exception {
		if (customers.containsKey(pn)) {
			return "19";
		}
		if (!rightCode(pn, ce)) {
			return "03";
		}
		codes.remove(pn);
		JSONObject c = new JSONObject();
		c.put("pn", pn);
		c.put("nk", nk);
		c.put("se", se);
		c.put("re", "");
		c.put("dc", "");
		c.put("ie", "");
		c.put("jf", "0");
		c.put("pk", "");
		String sn;
		do {
			sn = String.format("%06d", random.nextInt(1000000));
		} while (customerByInvite(sn) != null);
		c.put("sn", sn);
		JSONObject inviter = pe == null || pe.equals("") ? null : customerByInvite(pe);
		c.put("bound", inviter == null ? "" : inviter.getString("pn"));
		customers.put(pn, c);
		return "01";
	}

	private JSONObject customerByInvite(String sn) throws Exception {
		for (JSONObject c : customers.values()) {
			if (c.getString("sn").equals(sn)) {
				return c;
			}
		}
		return null;
	}

	private void clientInfo(String pn, JSONObject r) throws Exception {
		JSONObject c = customers.get(pn);
		if (c == null) {
			r.put("rs", "02");
			return;
		}
		int bound = 0;
		for (JSONObject other : customers.values()) {
			if (other.optString("bound").equals(pn)) {
				bound++;
			}
		}
		JSONObject fs = new JSONObject();
		for (String k : new String[] { "se", "nk", "re", "dc", "ie", "jf", "sn", "pk" }) {
			fs.put(k, c.getString(k));
		}
		fs.put("fc", "" + bound);
		r.put("rs", "01");
		r.put("fs", fs);
	}

	private String coupon(JSONObject q) throws Exception {
		String pn = q.optString("pn");
		JSONObject coupon = coupons.get(q.optString("pc"));
		if (coupon == null || !coupon.getString("pw").equals(q.optString("pw"))) {
			return "07";
		}
		if (!coupon.optString("usedBy").equals("")) {
			return "08";
		}
		if (!customers.containsKey(pn)) {
			String rs = register(pn, q.optString("nk"), q.optString("se"), q.optString("ce"), "");
			if (!rs.equals("01")) {
				return "03";
			}
		}
		coupon.put("usedBy", pn);
		return "01";
	}

	// ---- drivers ----

	static double[] point(String gs) {
		String[] p = gs.split(",");
		return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
	}

	/** Kilometres between two "lon,lat" points. */
	static double km(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[1]);
		double dLat = lat2 - lat1, dLon = Math.toRadians(b[0] - a[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private JSONObject driver(String dn) throws Exception {
		for (JSONObject d : drivers) {
			if (d.getString("dn").equals(dn)) {
				return d;
			}
		}
		return null;
	}

	private JSONObject driverRow(JSONObject d, double[] from) throws Exception {
		double km = km(from, point(d.getString("gs")));
		JSONObject row = new JSONObject();
		for (String k : new String[] { "na", "ss", "xj", "dn", "dc", "ag", "jg", "ln", "gs", "im", "pn", "jn", "um" }) {
			row.put(k, d.getString(k));
		}
		row.put("km", String.format("%.1f", km));
		// 30 km/h through the city, at least one minute
		row.put("yh", "" + Math.max(1, Math.round(km * 2)));
		return row;
	}

	private JSONArray drivers(String gs, String on) throws Exception {
		final double[] from = point(gs);
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONObject order = on.equals("") ? null : order(on);
		for (JSONObject d : drivers) {
			if (order != null ? contains(order.getJSONArray("signed"), d.getString("dn"))
					: km(from, point(d.getString("gs"))) <= NEAR_RADIUS_KM) {
				found.add(d);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(km(from, point(a.optString("gs"))), km(from, point(b.optString("gs"))));
			}
		});
		JSONArray fs = new JSONArray();
		for (JSONObject d : found) {
			fs.put(driverRow(d, from));
		}
		return fs;
	}

	private void driverPosition(String dn, String gs, JSONObject r) throws Exception {
		JSONObject d = driver(dn.split(",")[0]);
		if (d == null) {
			r.put("rs", "02");
			return;
		}
		JSONObject row = driverRow(d, point(gs));
		JSONObject fs = new JSONObject();
		for (String k : new String[] { "ss", "ln", "km", "gs" }) {
			fs.put(k, row.getString(k));
		}
		r.put("rs", "01");
		r.put("fs", fs);
	}

	private JSONArray comments(String dn, int pg, int ps) throws Exception {
		JSONObject d = driver(dn);
		JSONArray fs = new JSONArray();
		if (d == null) {
			return fs;
		}
		JSONArray all = d.getJSONArray("comments");
		// newest first
		for (int i = all.length() - 1 - (ps - 1) * pg, n = 0; i >= 0 && n < pg; i--, n++) {
			fs.put(all.getJSONObject(i));
		}
		return fs;
	}

	private String comment(JSONObject q) throws Exception {
		JSONObject order = order(q.optString("on"));
		if (order == null || !order.getString("pn").equals(q.optString("an")) || order.optString("me").equals("1")
				|| !"07 08 09".contains(order.getString("ss"))) {
			return "02";
		}
		order.put("me", "1");
		String dn = q.optString("ta").equals("") ? order.getString("dn") : q.optString("ta");
		JSONObject d = driver(dn);
		if (d != null) {
			JSONObject c = new JSONObject();
			c.put("ot", order.getString("ti"));
			c.put("et", now());
			c.put("ta", dn);
			c.put("an", q.optString("an"));
			c.put("ec", q.optString("ec"));
			c.put("er", q.optString("er"));
			c.put("ke", "k" + (nextKey++));
			d.getJSONArray("comments").put(c);
		}
		return "01";
	}

	// ---- orders ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static boolean contains(JSONArray a, String s) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(s)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject order(String on) throws Exception {
		for (JSONObject o : orders) {
			if (o.getString("on").equals(on)) {
				return o;
			}
		}
		return null;
	}

	/** Gives the order to the drivers named, marks them busy. */
	private void assign(JSONObject order, List<String> dns) throws Exception {
		List<String> assigned = new ArrayList<String>();
		for (String dn : dns) {
			JSONObject d = driver(dn.trim());
			if (d != null) {
				d.put("ss", "忙碌中");
				assigned.add(dn.trim());
			}
		}
		order.put("dn", String.join(",", assigned));
		order.put("ss", "03");
	}

	private void order(JSONObject q, JSONObject r) throws Exception {
		String pn = q.optString("pn");
		if (!customers.containsKey(pn)) {
			String rs = register(pn, q.optString("lm"), q.optString("se"), q.optString("ce"), q.optString("pe"));
			if (!rs.equals("01")) {
				r.put("rs", rs);
				return;
			}
		}
		String dn = q.optString("dn").trim();
		String on = q.optString("on").trim();
		JSONObject order = on.equals("") ? null : order(on);
		if (order == null) {
			order = new JSONObject();
			order.put("on", "" + (++nextOrder));
			order.put("pn", pn);
			order.put("os", q.optString("os"));
			order.put("ti", q.optString("ti"));
			order.put("sa", q.optString("sa"));
			order.put("fa", q.optString("fa"));
			order.put("ea", q.optString("ea"));
			order.put("sg", q.optString("sg"));
			order.put("ds", Math.max(1, q.optInt("ds", 1)));
			order.put("ss", "20");
			order.put("dn", "");
			order.put("me", "0");
			order.put("obc", 0);
			order.put("signed", new JSONArray());
			order.put("created", now());
			orders.add(order);
		}
		if (!dn.equals("")) {
			List<String> dns = new ArrayList<String>();
			Collections.addAll(dns, dn.split(","));
			assign(order, dns);
		}
		r.put("rs", "01");
		r.put("on", order.getString("on"));
	}

	private void orderStatus(String on, JSONObject r) throws Exception {
		JSONObject order = order(on);
		if (order == null || order.getString("ss").equals("10")) {
			r.put("rs", "1");
			return;
		}
		int obc = order.getInt("obc");
		JSONArray signed = order.getJSONArray("signed");
		if (obc < rounds && (order.getString("ss").equals("20") || order.getString("ss").equals("21"))) {
			obc++;
			order.put("obc", obc);
			double[] from = point(order.getString("sg"));
			for (JSONObject d : drivers) {
				if (d.getString("ss").equals("空闲") && !contains(signed, d.getString("dn"))
						&& km(from, point(d.getString("gs"))) <= ROUND_RADIUS_KM * obc) {
					signed.put(d.getString("dn"));
				}
			}
			if (signed.length() > 0) {
				order.put("ss", "21");
			}
			int ds = order.getInt("ds");
			if (order.getString("os").equals("一键下单") && signed.length() >= ds) {
				List<String> first = new ArrayList<String>();
				for (int i = 0; i < ds; i++) {
					first.add(signed.getString(i));
				}
				assign(order, first);
			}
		}
		r.put("rs", "0");
		r.put("dc", signed.length());
		r.put("obc", obc);
		r.put("ubc", rounds);
		r.put("scd", chooseSeconds);
	}

	private String makeSure(String on, int od) throws Exception {
		JSONObject order = order(on);
		if (order == null || order.getString("ss").equals("10")) {
			return "0";
		}
		JSONArray signed = order.getJSONArray("signed");
		List<String> dns = new ArrayList<String>();
		for (int i = 0; i < signed.length() && i < od; i++) {
			dns.add(signed.getString(i));
		}
		assign(order, dns);
		return "1";
	}

	private String cancel(String on) throws Exception {
		JSONObject order = order(on);
		if (order == null) {
			return "0";
		}
		order.put("ss", "10");
		return "1";
	}

	private JSONArray orderList(String pn, int pg, int ps) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (o.getString("pn").equals(pn)) {
				mine.add(0, o);
			}
		}
		JSONArray fs = new JSONArray();
		for (int i = (ps - 1) * pg; i < mine.size() && i < ps * pg; i++) {
			JSONObject o = mine.get(i);
			JSONObject d = driver(o.getString("dn").split(",")[0]);
			JSONObject row = new JSONObject();
			for (String k : new String[] { "on", "os", "ss", "ti", "sa", "fa", "ea", "me" }) {
				row.put(k, o.optString(k));
			}
			row.put("ot", o.optString("created"));
			row.put("mr", "");
			row.put("mn", customers.get(pn).getString("nk"));
			row.put("mt", o.optString("ti"));
			row.put("dn", o.getString("dn"));
			row.put("dr", driverNames(o.getString("dn")));
			row.put("im", d == null ? "" : d.getString("im"));
			row.put("jg", d == null ? "" : d.getString("jg"));
			row.put("dt", d == null ? "" : d.getString("pn"));
			fs.put(row);
		}
		return fs;
	}

	private String driverNames(String dns) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String dn : dns.split(",")) {
			JSONObject d = driver(dn.trim());
			if (d != null) {
				sb.append(sb.length() == 0 ? "" : ",").append(d.getString("na"));
			}
		}
		return sb.toString();
	}

	private void orderDetails(String pn, String on, JSONObject r) throws Exception {
		JSONObject o = order(on);
		if (o == null || !o.getString("pn").equals(pn)) {
			r.put("rs", "02");
			return;
		}
		JSONObject fs = new JSONObject();
		for (String k : new String[] { "on", "ss", "sa", "fa", "ea", "ti", "dn" }) {
			fs.put(k, o.optString(k));
		}
		fs.put("dr", driverNames(o.getString("dn")));
		JSONObject bill = o.optJSONObject("bill");
		for (String k : new String[] { "rt", "st", "bt", "cw", "dth", "ch", "eh", "ee", "py", "re", "pt", "pc", "rr" }) {
			fs.put(k, bill == null ? "" : bill.optString(k));
		}
		fs.put("ul", base.getString("we") + "track?on=" + on);
		r.put("rs", "01");
		r.put("fs", fs);
	}
}
