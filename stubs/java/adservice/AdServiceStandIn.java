/*
 * STAND-IN, not the real ad service: a small HTTP server on 127.0.0.1 that answers every path the
 * SDK calls, in the shapes the SDK reads, from stubs/adservice-data.json. It keeps its own state
 * while it runs: points per user id, joins and installs per device, uploaded screenshots. Images
 * are PNGs of one solid colour, made here. LocalRedirect points the SDK's hosts at it.
 */
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServiceStandIn {

	/** The host the stand-in writes into the URLs it hands out; LocalRedirect serves them here. */
	static final String BASE = "http://adservice.example";

	private static HttpServer server = null;
	private static JSONObject data;
	private static final Map<String, Integer> points = new HashMap<>();
	private static final Map<String, Set<String>> joins = new HashMap<>();
	private static final Map<String, Set<String>> installs = new HashMap<>();
	private static final Set<String> screenshots = new HashSet<>();
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static final Set<String> posted = Collections.synchronizedSet(new HashSet<String>());

	private AdServiceStandIn() {
	}

	/** Starts the server once, points the SDK's URLs at it, and returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			reset();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", AdServiceStandIn::handle);
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
		}
		LocalRedirect.install(server.getAddress().getPort());
		return server.getAddress().getPort();
	}

	/** Forgets every point change, join, install, upload and request. */
	public static synchronized void reset() throws IOException {
		try (InputStream in = AdServiceStandIn.class.getResourceAsStream("/adservice-data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		points.clear();
		joins.clear();
		installs.clear();
		screenshots.clear();
		requests.clear();
		posted.clear();
	}

	/** Path and query of every request so far, in order. */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** Whether a request to this path came with the POST method. */
	public static boolean posted(String path) {
		return posted.contains(path);
	}

	/** The URL the stand-in serves an image of its data under. */
	public static String imageUrl(String name) {
		return BASE + "/img/" + name + ".png";
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(path + (query == null ? "" : "?" + query));
		if ("POST".equals(ex.getRequestMethod())) {
			posted.add(path);
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> q = parseQuery(query);
		Object reply;
		try {
			synchronized (AdServiceStandIn.class) {
				reply = answer(path, q, ex.getRequestHeaders().getFirst("Content-Type"), body);
			}
		} catch (JSONException e) {
			reply = null;
		}
		if (reply == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (reply instanceof byte[]) {
			send(ex, 200, "image/png", (byte[]) reply);
		} else if (reply instanceof String) {
			send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Object answer(String path, Map<String, String> q, String contentType, byte[] body) throws JSONException {
		String appKey = q.getOrDefault("ap", "");
		String device = q.getOrDefault("u", "");
		switch (path) {
			case "/nas/ow/json/app/rootcheckinfo.json.asp":
				return data.getJSONObject("rootCheck");
			case "/nas/ow/init_10.asp":
				return knownApp(appKey) ? wallInit(appKey, device, q) : result(-1);
			case "/nas/ow/init_NoReward.asp":
				if (!knownApp(appKey)) {
					return result(-1);
				}
				return new JSONObject()
						.put("jurl", BASE + "/nas/ow/jump.asp?ap=" + appKey + "&u=" + device)
						.put("curl", BASE + "/nas/ow/click.asp?ap=" + appKey + "&u=" + device);
			case "/nas/ow/json/app/AdList.json.asp":
				return knownApp(appKey) ? code(0).put("items", adList(device)) : code(-1);
			case "/nas/ow/json/app/AdListMoney.json.asp":
				if (!knownApp(appKey)) {
					return code(-1);
				}
				int money = 0;
				JSONArray list = adList(device);
				for (int i = 0; i < list.length(); i++) {
					money += list.getJSONObject(i).getInt("REWARD");
				}
				return code(0).put("money", money).put("unit", data.getString("pointUnit"));
			case "/nas/ow/json/app/AdInfo.json.asp": {
				JSONObject ad = find(data.getJSONArray("ads"), q.get("a"));
				if (!knownApp(appKey) || ad == null) {
					return code(-10);
				}
				return code(0).put("info", new JSONObject()
						.put("DESCRIPTION", ad.getString("DESCRIPTION"))
						.put("REVIEW_MARKET_ID", ad.getInt("REVIEW_MARKET_ID")));
			}
			case "/nas/ow/json/app/AppUser_Money.json.asp": {
				String user = q.getOrDefault("uid", "");
				if (!knownApp(appKey) || user.isEmpty()) {
					return code(-2);
				}
				return code(0).put("m", pointsOf(user)).put("u", data.getString("pointUnit"));
			}
			case "/nas/ow/json/app/AppUser_Use.json.asp":
				return purchase(appKey, q.getOrDefault("uid", ""), q.get("aid"), q.getOrDefault("aic", "1"));
			case "/nas/ow/json/InstallCheckList.json.asp":
				return installCheckList(appKey, device);
			case "/nas/ow/join.asp":
				return join(device, q.get("a"));
			case "/nas/ow/click.asp":
			case "/nas/ow/instchk.asp":
				// a click or install report of an installed app completes its join
				if (q.get("a") != null) {
					installs.computeIfAbsent(device, k -> new HashSet<>()).add(q.get("a"));
				}
				return result(0);
			case "/nas/ow/jump.asp": {
				JSONObject ad = find(data.getJSONArray("noRewardAds"), q.get("a"));
				if (ad == null) {
					ad = find(data.getJSONArray("serviceAds"), q.get("a"));
				}
				return ad == null ? result(-40) : result(0).put("url", ad.getString("LANDING"));
			}
			case "/nas/ow/json/app/NoRewardAdList_2.json.asp":
				return knownApp(appKey) ? code(0).put("items", slotAds(q.get("nrdtid"))) : code(-1);
			case "/nas/ow/json/app/ServiceAdList.json.asp":
				return knownApp(appKey) ? code(0).put("items", withImages(data.getJSONArray("serviceAds"))) : code(-1);
			case "/nas/ow/json/app/AdShow_2.json.asp":
				return result(find(data.getJSONArray("noRewardAds"), q.get("a")) == null ? -40 : 0);
			case "/nas/bat/init.json.asp": {
				JSONObject bat = data.getJSONObject("bat");
				return new JSONObject()
						.put("use", bat.getBoolean("use") && !"0".equals(q.get("bat_use")))
						.put("bg", imageUrl(bat.getString("bg")))
						.put("bg_star", imageUrl(bat.getString("bg_star")));
			}
			case "/uploadScreenShot.asp":
				return upload(contentType, body);
			case "/nas/api/pre_charge.json.asp":
				if (!screenshots.contains(q.getOrDefault("pd", ""))) {
					return result(-3).put("msg", "등록된 스크린샷이 없습니다.");
				}
				return result(1).put("msg", "리뷰 적립 신청이 접수되었습니다.");
			case "/nas/ow/wall.asp":
			case "/nas/ow/cs.asp":
				return page(path.endsWith("cs.asp") ? "고객센터" : "무료 충전소", adList(device));
			default:
				if (path.startsWith("/img/") && path.endsWith(".png")) {
					JSONObject image = data.getJSONObject("images").optJSONObject(path.substring(5, path.length() - 4));
					return image == null ? null : png(image.getInt("w"), image.getInt("h"), Integer.parseInt(image.getString("color").substring(1), 16));
				}
				return null;
		}
	}

	private static JSONObject wallInit(String appKey, String device, Map<String, String> q) throws JSONException {
		String user = q.getOrDefault("uid", "");
		return new JSONObject()
				.put("curl", BASE + "/nas/ow/click.asp?ap=" + appKey + "&u=" + device)
				.put("jurl", BASE + "/nas/ow/join.asp?ap=" + appKey + "&u=" + device + "&uid=" + user)
				.put("rfn", "refreshWall()")
				.put("url", BASE + "/nas/ow/wall.asp?ap=" + appKey + "&u=" + device + "&uid=" + user)
				.put("csurl", BASE + "/nas/ow/cs.asp?ap=" + appKey + "&u=" + device)
				.put("cbtn", new JSONObject().put("u", imageUrl("close")).put("w", 40).put("h", 40).put("t", 8).put("r", 12));
	}

	// The reward ads with this device's join state: 0 not joined, 1 joined, 2 installed
	private static JSONArray adList(String device) throws JSONException {
		JSONArray ads = data.getJSONArray("ads");
		JSONArray list = new JSONArray();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
			String key = ad.getString("AD_KEY");
			boolean installed = installs.getOrDefault(device, Collections.emptySet()).contains(key);
			boolean joined = joins.getOrDefault(device, Collections.emptySet()).contains(key);
			ad.put("AD_JOIN_STATUS_ID", installed ? 2 : joined ? 1 : 0);
			ad.put("IS_APP_RUN", installed);
			ad.put("IS_OVER_CHARGE_LIMIT_TIME", false);
			ad.put("ICON", imageUrl(ad.getString("ICON")));
			ad.remove("DESCRIPTION");
			ad.remove("LANDING");
			list.put(ad);
		}
		return list;
	}

	private static JSONObject purchase(String appKey, String user, String itemId, String count) throws JSONException {
		JSONObject item = data.getJSONObject("shopItems").optJSONObject(itemId == null ? "" : itemId);
		if (!knownApp(appKey) || user.isEmpty()) {
			return code(-2);
		}
		if (item == null) {
			return code(-20);
		}
		int cost = item.getInt("price") * Integer.parseInt(count);
		int have = pointsOf(user);
		if (have < cost) {
			return code(-100);
		}
		points.put(user, have - cost);
		return code(0).put("m", have - cost).put("u", item.getString("name"));
	}

	// The joined install ads of this device whose install was not reported yet
	private static JSONObject installCheckList(String appKey, String device) throws JSONException {
		JSONArray items = new JSONArray();
		JSONArray ads = data.getJSONArray("ads");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			String key = ad.getString("AD_KEY");
			if (ad.getInt("AD_TYPE_CHARGE_ID") == 11 && joins.getOrDefault(device, Collections.emptySet()).contains(key)
					&& !installs.getOrDefault(device, Collections.emptySet()).contains(key)) {
				items.put(new JSONObject().put("PACKAGE_ID", ad.getString("PACKAGE_ID")).put("AD_KEY", key));
			}
		}
		return new JSONObject().put("curl", BASE + "/nas/ow/instchk.asp?ap=" + appKey + "&u=" + device).put("items", items);
	}

	private static JSONObject join(String device, String adKey) throws JSONException {
		JSONObject ad = find(data.getJSONArray("ads"), adKey);
		if (ad == null) {
			return result(-30);
		}
		joins.computeIfAbsent(device, k -> new HashSet<>()).add(adKey);
		return result(0).put("url", ad.getString("LANDING"));
	}

	private static JSONArray slotAds(String slot) throws JSONException {
		JSONArray all = withImages(data.getJSONArray("noRewardAds"));
		JSONArray ads = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (String.valueOf(all.getJSONObject(i).getInt("SLOT")).equals(slot)) {
				ads.put(all.getJSONObject(i));
			}
		}
		return ads;
	}

	private static JSONArray withImages(JSONArray ads) throws JSONException {
		JSONArray copy = new JSONArray(ads.toString());
		for (int i = 0; i < copy.length(); i++) {
			JSONObject ad = copy.getJSONObject(i);
			ad.put("IMAGE_1", imageUrl(ad.getString("IMAGE_1")));
			ad.put("AD_JOIN_STATUS_ID", 0);
			ad.put("IS_OVER_CHARGE_LIMIT_TIME", false);
			ad.remove("LANDING");
		}
		return copy;
	}

	// Accepts a screenshot for a review ad (charge type 42); an empty file or another ad is refused
	private static JSONObject upload(String contentType, byte[] body) throws JSONException {
		Map<String, byte[]> parts = multipart(contentType, body);
		byte[] file = parts.get("fileupload");
		String adKey = parts.containsKey("AD_KEY") ? new String(parts.get("AD_KEY"), StandardCharsets.UTF_8) : "";
		JSONObject ad = find(data.getJSONArray("ads"), adKey);
		if (file == null || file.length == 0) {
			return result(-1);
		}
		if (ad == null || ad.getInt("AD_TYPE_CHARGE_ID") != 42) {
			return result(-2);
		}
		String url = BASE + "/screenshots/" + adKey + "-" + (screenshots.size() + 1) + ".jpg";
		screenshots.add(url);
		return result(1).put("ImgUrl", url);
	}

	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return parts;
		}
		// ISO-8859-1 keeps every byte as one char, so the file survives the split
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headerEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	// The wall page: one join link per ad, as the SDK's web view client reads them
	private static String page(String title, JSONArray ads) throws JSONException {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
				.append("</title><script>function refreshWall(){location.reload();}</script></head><body><h1>")
				.append(title).append("</h1><ul>");
		JSONObject guides = data.getJSONObject("reviewGuides");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			html.append("<li><a href=\"naswallprotocol://join?a=").append(ad.getString("AD_KEY"))
					.append("&atcid=").append(ad.getInt("AD_TYPE_CHARGE_ID"))
					.append("&ajsid=").append(ad.getInt("AD_JOIN_STATUS_ID"))
					.append("&t=").append(encode(ad.getString("TITLE")))
					.append("&r=").append(ad.getInt("REWARD")).append(encode(ad.getString("REWARD_UNIT")))
					.append("&i=").append(encode(ad.getString("ICON")))
					.append("&ss_g=").append(encode(imageUrl(guides.getString("2"))))
					.append("&ss_t=").append(encode(imageUrl(guides.getString("3"))))
					.append("&ss_n=").append(encode(imageUrl(guides.getString("6"))))
					.append("&cb=joined\">").append(ad.getString("TITLE")).append("</a></li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	private static String encode(String value) {
		return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static boolean knownApp(String appKey) throws JSONException {
		JSONArray keys = data.getJSONArray("appKeys");
		for (int i = 0; i < keys.length(); i++) {
			if (keys.getString(i).equals(appKey)) {
				return true;
			}
		}
		return false;
	}

	private static int pointsOf(String user) throws JSONException {
		if (!points.containsKey(user)) {
			points.put(user, data.getJSONObject("points").optInt(user, 0));
		}
		return points.get(user);
	}

	private static JSONObject find(JSONArray ads, String adKey) throws JSONException {
		for (int i = 0; i < ads.length(); i++) {
			if (ads.getJSONObject(i).getString("AD_KEY").equals(adKey)) {
				return ads.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject code(int c) throws JSONException {
		return new JSONObject().put("r", new JSONObject().put("c", c));
	}

	private static JSONObject result(int c) throws JSONException {
		return new JSONObject().put("result", c);
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> q = new HashMap<>();
		if (query == null) {
			return q;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				q.put(key, URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				q.put(key, value);
			}
		}
		return q;
	}

	// An RGB PNG of one colour
	static byte[] png(int width, int height, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + width * 3];
				for (int x = 0; x < width; x++) {
					row[1 + x * 3] = (byte) (rgb >> 16);
					row[2 + x * 3] = (byte) (rgb >> 8);
					row[3 + x * 3] = (byte) rgb;
				}
				for (int y = 0; y < height; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", new byte[] { (byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
					(byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0 });
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
		int n = content.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes);
		out.write(content);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(content);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
