/*
 * Stand-in for the three servers the app talks to and that can't be had here, all on one port:
 *   /baidu/  the Baidu web APIs: place search, place detail, groupon events, the place web page and the
 *            weather (with its day and night icons);
 *   /scene/  the app's own backend: device login, user info and avatar, feedback, update check,
 *            nearby promotions and promotions added by merchants;
 *   /View/   the phone-account backend: login, SMS code, register, password reset.
 * Its data are the TSV files beside this file (stubs/server/stub/ under the working directory, or the
 * folder named by -Dstub.data). What clients add is kept in memory only. A sent SMS code is printed on
 * standard output in place of the SMS.
 * Run from the project root: java stubs/server/stub/StubServer.java PORT
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

	/** Centre of the place data and its city (defaults for a device's fix). */
	public static final double CENTRE_LAT = 39.915, CENTRE_LNG = 116.404;
	public static final String CITY = "北京";

	private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	private static final double NEARBY = 3000;

	private final HttpServer http;
	private final ExecutorService pool;
	private final Random random = new Random();

	private final List<Map<String, String>> places, groupons, promotions, weather;
	private final Map<String, Map<String, String>> placeById = new HashMap<>();
	private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	private final Map<String, String> accounts = new HashMap<>(), codes = new HashMap<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private int nextUserId = 1, nextPromotionId = 1;
	private String latestVersion = "1.1", latestUrl = "";

	private record Reply(int status, String type, byte[] body) {
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("Stub server on http://127.0.0.1:" + s.port() + "/ (baidu/, scene/, View/)");
	}

	/** Starts the server on the loopback address; port 0 picks a free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	private StubServer(int port) throws IOException {
		Path dir = Paths.get(System.getProperty("stub.data", "stubs/server/stub"));
		places = load(dir, "places.tsv");
		groupons = load(dir, "groupons.tsv");
		promotions = load(dir, "promotions.tsv");
		weather = load(dir, "weather.tsv");
		for (Map<String, String> p : places)
			placeById.put(p.get("uid"), p);
		for (Map<String, String> u : load(dir, "users.tsv")) {
			u.put("avatar_path", "");
			users.put(u.get("uuid"), u);
			nextUserId = Math.max(nextUserId, Integer.parseInt(u.get("id")) + 1);
		}
		for (Map<String, String> p : promotions)
			nextPromotionId = Math.max(nextPromotionId, Integer.parseInt(p.get("id")) + 1);
		for (Map<String, String> a : load(dir, "accounts.tsv"))
			accounts.put(a.get("phone"), a.get("password"));
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last code sent to this phone and not used yet, or null. */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	/** Makes the update check answer this version and download address. */
	public synchronized void release(String version, String url) {
		latestVersion = version;
		latestUrl = url;
	}

	/** The feedback texts received so far. */
	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	private static List<Map<String, String>> load(Path dir, String name) throws IOException {
		List<String> lines = Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8);
		String[] head = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank())
				continue;
			String[] f = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < head.length; i++)
				row.put(head[i], i < f.length ? f[i] : "");
			rows.add(row);
		}
		return rows;
	}

	// ---- HTTP plumbing ----

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null)
				form(query, p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/"))
				multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
			else
				form(new String(body, StandardCharsets.UTF_8), p);
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
			synchronized (this) {
				r = route(ex.getRequestURI().getPath(), p, files, base);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
		ex.getResponseBody().write(r.body());
		ex.close();
	}

	private static void form(String s, Map<String, String> p) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
		int i = s.indexOf(delim);
		while (i >= 0) {
			int start = i + delim.length();
			if (s.startsWith("--", start))
				break;
			int headEnd = s.indexOf("\r\n\r\n", start), next = s.indexOf("\r\n" + delim, headEnd + 4);
			if (headEnd < 0 || next < 0)
				break;
			String head = s.substring(start, headEnd);
			byte[] content = s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
			if (head.toLowerCase().contains("filename="))
				files.put(name, content);
			else
				p.put(name, new String(content, StandardCharsets.UTF_8));
			i = next + 2;
		}
	}

	private Reply route(String path, Map<String, String> p, Map<String, byte[]> files, String base) throws IOException {
		switch (path) {
		// No ak key and no output format are read on any /baidu/ path, so these replies are never
		// refused for a missing key and always come back as XML or HTML, unlike the Baidu web
		// APIs, which require an ak and answer in JSON when output=json is asked for.
		case "/baidu/place/v2/search": return placeSearch(p);
		case "/baidu/place/v2/detail": return placeDetail(p, base);
		case "/baidu/place/v2/eventdetail": return eventDetail(p, base);
		case "/baidu/place/v2/eventsearch": return eventSearch(p, base);
		case "/baidu/place/detail": return placePage(p, base);
		case "/baidu/telematics/v3/weather": return weather(p, base);
		case "/scene/user/login": return login(p);
		case "/scene/user/setInfo": return setInfo(p, files);
		case "/scene/other/userFeedback": feedback.add(p.getOrDefault("content", "")); return json(obj("data", "ok"));
		case "/scene/other/checkUpdate": return json(obj("data", obj("version", latestVersion, "url", latestUrl)));
		case "/scene/promotion/getNearby": return nearbyPromotions(p);
		case "/scene/merchant/addPromotion": return addPromotion(p);
		case "/View/userlogin": return accountLogin(p);
		case "/View/usersendcode": return sendCode(p);
		case "/View/userregist": return register(p);
		case "/View/userfindpwd": return resetPassword(p);
		default:
		}
		if (path.startsWith("/baidu/groupon/") && path.endsWith(".html"))
			return grouponPage(path.substring(15, path.length() - 5), base);
		if (path.endsWith(".png") && (path.startsWith("/baidu/images/") || path.startsWith("/scene/images/")))
			return new Reply(200, "image/png", png(path.contains("/night/") ? 0x283c8c
					: path.contains("/day/") ? 0xffb400 : 0x808080 | (path.hashCode() & 0x7f7f7f)));
		if (path.startsWith("/scene/") && avatars.containsKey(path.substring(7)))
			return new Reply(200, "image/jpeg", avatars.get(path.substring(7)));
		return new Reply(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
	}

	// ---- /baidu/: places, groupons, weather ----

	private Reply placeSearch(Map<String, String> p) {
		double[] at = latLng(p.get("location"));
		if (at == null)
			return xml("<PlaceSearchResponse><status>2</status><message>Parameter Invalid</message></PlaceSearchResponse>");
		List<Map<String, String>> found = near(p.get("query"), at, number(p.get("radius"), NEARBY));
		int size = (int) Math.max(1, Math.min(20, number(p.get("page_size"), 10)));
		int from = (int) Math.max(0, number(p.get("page_num"), 0)) * size;
		StringBuilder sb = new StringBuilder("<PlaceSearchResponse><status>0</status><message>ok</message><total>")
				.append(found.size()).append("</total><results>");
		for (Map<String, String> pl : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())))
			place(sb, pl, null);
		return xml(sb.append("</results></PlaceSearchResponse>").toString());
	}

	private Reply placeDetail(Map<String, String> p, String base) {
		Map<String, String> pl = placeById.get(p.get("uid"));
		if (pl == null)
			return xml("<PlaceDetailResponse><status>2</status><message>Parameter Invalid</message></PlaceDetailResponse>");
		StringBuilder sb = new StringBuilder("<PlaceDetailResponse><status>0</status><message>ok</message>");
		place(sb, pl, base + "/baidu/place/detail?uid=" + pl.get("uid"));
		return xml(sb.append("</PlaceDetailResponse>").toString());
	}

	private Reply eventDetail(Map<String, String> p, String base) {
		Map<String, String> pl = placeById.get(p.get("uid"));
		if (pl == null)
			return xml("<PlaceEventDetailResponse><status>2</status><message>Parameter Invalid</message></PlaceEventDetailResponse>");
		StringBuilder sb = new StringBuilder("<PlaceEventDetailResponse><status>0</status><message>ok</message><result>");
		events(sb.append("<uid>").append(pl.get("uid")).append("</uid>"), pl, base);
		return xml(sb.append("</result></PlaceEventDetailResponse>").toString());
	}

	private Reply eventSearch(Map<String, String> p, String base) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> pl : near(p.get("query"), latLng(p.get("location")), number(p.get("radius"), NEARBY)))
			if (!grouponsOf(pl.get("uid")).isEmpty())
				found.add(pl);
		int size = (int) Math.max(1, Math.min(20, number(p.get("page_size"), 10)));
		StringBuilder sb = new StringBuilder("<PlaceEventSearchResponse><status>0</status><message>ok</message><total>")
				.append(found.size()).append("</total><results>");
		for (Map<String, String> pl : found.subList(0, Math.min(size, found.size()))) {
			sb.append("<result><name>").append(esc(pl.get("name"))).append("</name><location><lat>").append(pl.get("lat"))
					.append("</lat><lng>").append(pl.get("lng")).append("</lng></location><address>")
					.append(esc(pl.get("address"))).append("</address><uid>").append(pl.get("uid")).append("</uid>");
			events(sb, pl, base);
			sb.append("</result>");
		}
		return xml(sb.append("</results></PlaceEventSearchResponse>").toString());
	}

	/** Places matching any of the $-separated keywords (all when none), within radius of at (if given), nearest first. */
	private List<Map<String, String>> near(String query, double[] at, double radius) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> pl : places)
			if (matches(pl, query) && (at == null || distance(at, pl) <= radius))
				found.add(pl);
		if (at != null)
			found.sort(Comparator.comparingDouble(pl -> distance(at, pl)));
		return found;
	}

	private static boolean matches(Map<String, String> pl, String query) {
		if (query == null || query.isBlank())
			return true;
		for (String key : query.split("\\$")) {
			key = key.trim();
			if (!key.isEmpty() && (pl.get("name").contains(key) || pl.get("tags").contains(key)))
				return true;
		}
		return false;
	}

	private void place(StringBuilder sb, Map<String, String> pl, String detailUrl) {
		sb.append("<result><name>").append(esc(pl.get("name"))).append("</name><location><lat>").append(pl.get("lat"))
				.append("</lat><lng>").append(pl.get("lng")).append("</lng></location><address>")
				.append(esc(pl.get("address"))).append("</address><telephone>").append(esc(pl.get("telephone")))
				.append("</telephone><uid>").append(pl.get("uid")).append("</uid><detail_info><tag>")
				.append(esc(pl.get("tags"))).append("</tag><groupon_num>").append(grouponsOf(pl.get("uid")).size())
				.append("</groupon_num>");
		if (detailUrl != null)
			sb.append("<detail_url>").append(esc(detailUrl)).append("</detail_url>");
		sb.append("</detail_info></result>");
	}

	private void events(StringBuilder sb, Map<String, String> pl, String base) {
		sb.append("<events>");
		for (Map<String, String> g : grouponsOf(pl.get("uid")))
			sb.append("<event><cn_name>").append(esc(pl.get("name"))).append("</cn_name><groupon_id>")
					.append(esc(g.get("groupon_id"))).append("</groupon_id><groupon_title>").append(esc(g.get("title")))
					.append("</groupon_title><groupon_image>").append(esc(absolute(base, g.get("image"))))
					.append("</groupon_image><groupon_start>").append(esc(g.get("start"))).append("</groupon_start><groupon_end>")
					.append(esc(g.get("end"))).append("</groupon_end><groupon_url_mobile>").append(esc(absolute(base, g.get("url"))))
					.append("</groupon_url_mobile><groupon_price>").append(esc(g.get("price")))
					.append("</groupon_price><regular_price>").append(esc(g.get("regular_price"))).append("</regular_price></event>");
		sb.append("</events>");
	}

	private List<Map<String, String>> grouponsOf(String uid) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> g : groupons)
			if (g.get("uid").equals(uid))
				list.add(g);
		return list;
	}

	private static String absolute(String base, String path) {
		return path.isEmpty() || path.startsWith("http") ? path : base + "/baidu/" + path;
	}

	private Reply placePage(Map<String, String> p, String base) {
		Map<String, String> pl = placeById.get(p.get("uid"));
		if (pl == null)
			return new Reply(404, "text/html; charset=utf-8", "<html><body>没有这个地点</body></html>".getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(pl.get("name")))
				.append("</title></head><body><h1>").append(esc(pl.get("name"))).append("</h1><p>地址：")
				.append(esc(pl.get("address"))).append("</p><p>电话：").append(esc(pl.get("telephone"))).append("</p><p>标签：")
				.append(esc(pl.get("tags"))).append("</p><ul>");
		for (Map<String, String> g : grouponsOf(pl.get("uid")))
			sb.append("<li><a href=\"").append(esc(absolute(base, g.get("url")))).append("\">").append(esc(g.get("title")))
					.append("</a> ").append(esc(g.get("price"))).append("元</li>");
		return html(sb.append("</ul></body></html>").toString());
	}

	private Reply grouponPage(String id, String base) {
		for (Map<String, String> g : groupons)
			if (g.get("groupon_id").equals(id)) {
				Map<String, String> pl = placeById.get(g.get("uid"));
				return html("<html><head><meta charset=\"utf-8\"><title>" + esc(g.get("title")) + "</title></head><body><h1>"
						+ esc(g.get("title")) + "</h1><p>" + esc(pl.get("name")) + "</p><p>团购价 " + esc(g.get("price"))
						+ "元，原价 " + esc(g.get("regular_price")) + "元</p><p>" + esc(g.get("start")) + " 至 "
						+ esc(g.get("end")) + "</p><img src=\"" + esc(absolute(base, g.get("image"))) + "\"></body></html>");
			}
		return new Reply(404, "text/html; charset=utf-8", "<html><body>没有这个团购</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	private Reply weather(Map<String, String> p, String base) {
		String city = p.getOrDefault("location", "");
		LocalDate today = LocalDate.now();
		List<Map<String, String>> days = new ArrayList<>();
		for (Map<String, String> w : weather)
			if (!city.isEmpty() && cityName(w.get("city")).equals(cityName(city)))
				days.add(w);
		StringBuilder sb = new StringBuilder("<CityWeatherResponse><status>");
		if (days.isEmpty())
			return xml(sb.append("No result available</status><date>").append(today).append("</date></CityWeatherResponse>").toString());
		sb.append("success</status><date>").append(today).append("</date><results><currentCity>").append(esc(city))
				.append("</currentCity><weather_data>");
		days.sort(Comparator.comparingInt(w -> Integer.parseInt(w.get("day"))));
		for (Map<String, String> w : days) {
			LocalDate d = today.plusDays(Integer.parseInt(w.get("day")));
			String date = WEEK[d.getDayOfWeek().getValue() - 1];
			if (d.equals(today))
				date += " " + d.getMonthValue() + "月" + d.getDayOfMonth() + "日 (实时：" + w.get("now") + ")";
			sb.append("<date>").append(date).append("</date><dayPictureUrl>").append(base).append("/baidu/images/weather/day/")
					.append(w.get("icon")).append(".png</dayPictureUrl><nightPictureUrl>").append(base)
					.append("/baidu/images/weather/night/").append(w.get("icon")).append(".png</nightPictureUrl><weather>")
					.append(esc(w.get("weather"))).append("</weather><wind>").append(esc(w.get("wind")))
					.append("</wind><temperature>").append(esc(w.get("temperature"))).append("</temperature>");
		}
		return xml(sb.append("</weather_data></results></CityWeatherResponse>").toString());
	}

	private static String cityName(String s) {
		s = s.trim();
		return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
	}

	// ---- /scene/: the app's backend ----

	private Reply login(Map<String, String> p) {
		String uuid = p.getOrDefault("uuid", "");
		if (uuid.isEmpty())
			return error("uuid is empty", "ParamException", "400");
		Map<String, String> u = users.get(uuid);
		if (u == null) {
			u = new LinkedHashMap<>();
			u.put("uuid", uuid);
			u.put("id", String.valueOf(nextUserId++));
			u.put("type", "user");
			u.put("username", "");
			u.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			u.put("poi_id", "");
			u.put("avatar_path", "");
			users.put(uuid, u);
		}
		return json(obj("data", obj("id", u.get("id"), "avatar_path", u.get("avatar_path"), "type", u.get("type"),
				"access_token", u.get("access_token"), "username", u.get("username"))));
	}

	/** The user with this id and token, or null. */
	private Map<String, String> user(Map<String, String> p) {
		String token = p.getOrDefault("access_token", "");
		for (Map<String, String> u : users.values())
			if (!token.isEmpty() && u.get("access_token").equals(token) && u.get("id").equals(p.get("user_id")))
				return u;
		return null;
	}

	private Reply setInfo(Map<String, String> p, Map<String, byte[]> files) {
		Map<String, String> u = user(p);
		if (u == null)
			return error("invalid access_token", "OAuthException", "401");
		if (p.containsKey("username"))
			u.put("username", p.get("username"));
		if (files.containsKey("avatar_file")) {
			String path = "avatar/" + u.get("id") + ".jpg";
			avatars.put(path, files.get("avatar_file"));
			u.put("avatar_path", path);
		}
		return json(obj("data", "ok"));
	}

	private Reply nearbyPromotions(Map<String, String> p) {
		double[] at = latLng(p.get("latitude") + "," + p.get("longitude"));
		if (at == null)
			return error("longitude and latitude are required", "ParamException", "400");
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> g : promotions)
			if (distance(at, g.get("latitude"), g.get("longitude")) <= NEARBY)
				found.add(g);
		found.sort(Comparator.comparingDouble(g -> distance(at, g.get("latitude"), g.get("longitude"))));
		List<Object> data = new ArrayList<>();
		for (Map<String, String> g : found) {
			Map<String, Object> o = new LinkedHashMap<>(g);
			o.put("longitude", Double.parseDouble(g.get("longitude")));
			o.put("latitude", Double.parseDouble(g.get("latitude")));
			o.put("category", Integer.parseInt(g.get("category")));
			data.add(o);
		}
		return json(obj("data", data));
	}

	private Reply addPromotion(Map<String, String> p) {
		Map<String, String> u = user(p);
		if (u == null)
			return error("invalid access_token", "OAuthException", "401");
		if (!"merchant".equals(u.get("type")))
			return error("only merchants may add promotions", "PermissionException", "403");
		Map<String, String> pl = placeById.get(u.get("poi_id"));
		double[] at = latLng(p.get("latitude") + "," + p.get("longitude"));
		long now = System.currentTimeMillis() / 1000;
		Map<String, String> g = new LinkedHashMap<>();
		g.put("id", String.valueOf(nextPromotionId++));
		g.put("poi_id", u.get("poi_id"));
		for (String k : new String[] {"title", "detail"})
			g.put(k, p.getOrDefault(k, ""));
		g.put("image_path", "");
		g.put("start_time", String.valueOf(now));
		g.put("end_time", String.valueOf(now + 30L * 24 * 3600));
		for (String k : new String[] {"price", "full_price", "count"})
			g.put(k, p.getOrDefault(k, ""));
		g.put("longitude", at != null ? String.valueOf(at[1]) : pl.get("lng"));
		g.put("latitude", at != null ? String.valueOf(at[0]) : pl.get("lat"));
		g.put("category", "0");
		promotions.add(g);
		return json(obj("data", g.get("id")));
	}

	// ---- /View/: phone accounts ----

	private Reply accountLogin(Map<String, String> p) {
		String phone = p.getOrDefault("phone", ""), password = p.getOrDefault("password", "");
		if (phone.isEmpty() || password.isEmpty())
			return result(1);
		return result(password.equals(accounts.get(phone)) ? 0 : 2);
	}

	private Reply sendCode(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "");
		if (!phone.matches("1\\d{10}"))
			return result(2);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": code " + code);
		return result(0);
	}

	private Reply register(Map<String, String> p) {
		String phone = p.getOrDefault("phone", ""), password = p.getOrDefault("password", ""), code = p.getOrDefault("code", "");
		if (phone.isEmpty() || password.isEmpty() || code.isEmpty())
			return result(2);
		if (accounts.containsKey(phone))
			return result(3);
		if (!code.equals(codes.get(phone)))
			return result(4);
		codes.remove(phone);
		accounts.put(phone, password);
		return result(0);
	}

	private Reply resetPassword(Map<String, String> p) {
		String phone = p.getOrDefault("phone", ""), password = p.getOrDefault("password", ""), code = p.getOrDefault("code", "");
		if (phone.isEmpty() || password.isEmpty() || code.isEmpty())
			return result(1);
		if (!code.equals(codes.get(phone)))
			return result(2);
		if (!accounts.containsKey(phone))
			return result(1);
		codes.remove(phone);
		accounts.put(phone, password);
		return result(0);
	}

	// ---- helpers ----

	private static double number(String s, double otherwise) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** "lat,lng" as {lat, lng}, or null. */
	private static double[] latLng(String s) {
		try {
			String[] f = s.split(",");
			return new double[] {Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())};
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double distance(double[] at, Map<String, String> pl) {
		return distance(at, pl.get("lat"), pl.get("lng"));
	}

	/** Great-circle metres. */
	private static double distance(double[] at, String lat, String lng) {
		double la1 = Math.toRadians(at[0]), la2 = Math.toRadians(Double.parseDouble(lat));
		double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(lng) - at[1]);
		double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String toJson(Object o) {
		if (o instanceof Map<?, ?> m) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : m.entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
			return sb.append('}').toString();
		}
		if (o instanceof List<?> l) {
			StringBuilder sb = new StringBuilder("[");
			for (Object e : l)
				sb.append(sb.length() > 1 ? "," : "").append(toJson(e));
			return sb.append(']').toString();
		}
		if (o instanceof Number)
			return o.toString();
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}

	private static Reply error(String msg, String type, String code) {
		return json(obj("error", obj("msg", msg, "type", type, "code", code)));
	}

	private static Reply result(int code) {
		return json(obj("result", String.valueOf(code)));
	}

	private static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply xml(String s) {
		return new Reply(200, "text/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n" + s).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String s) {
		return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	/** A small PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
