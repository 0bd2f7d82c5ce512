// Stand-in for the app's HTTP APIs (the hosts that UrlConstants.local points at this machine, and the paths the core's edge requests carry): answers each path from the request and the state ServerStandIn keeps, and keeps the pictures uploaded to its storage.
package me.syvovik.app.im.tp;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import apptype.UrlConstants;
import me.core.app.im.manager.DTApplication;

public final class HttpStandIn {
	/** One API path: the JSON answer to a request's parameters (query, form or JSON body), from the state ServerStandIn keeps. */
	interface Api {
		JSONObject answer(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException;
	}

	/** The paths answered here; ServerStandIn's parts answer others through Part.http. */
	static final Map<String, Api> APIS = new HashMap<>();

	static {
		APIS.put("/number/areacode/getAreaCode", HttpStandIn::areaCodes);
		APIS.put("/number/query/list", HttpStandIn::numbers);
		APIS.put("/number/lock", HttpStandIn::lockNumber);
		APIS.put("/pstn/v2/getNumberPrice", HttpStandIn::numberPrice);
		APIS.put("/plan/query/productinfos", (context, db, account, params) -> ok(plans()));
		APIS.put("/telosWeb/number/getUpdateProductList", (context, db, account, params) -> ok(plans()));
		APIS.put("/plan/query/number/getSubList", HttpStandIn::subscriptions);
		APIS.put("/plan/query/upgrade/product", (context, db, account, params) -> ok(new JSONArray()));
		APIS.put("/plan/subscription/getBurnInfo", HttpStandIn::burns);
		APIS.put("/auth/grayswitch", HttpStandIn::graySwitches);
		APIS.put("/telosWeb/number/ad/sub/detail", HttpStandIn::adSubscription);
		APIS.put("/plan/freeTrial/reportSecondLineEmail", HttpStandIn::secondLineEmail);
		APIS.put("/websvr/getCountryAppAuthConfig", HttpStandIn::authConfig);
		APIS.put("/config/client", HttpStandIn::clientConfig);
		APIS.put("/gwebsvr/GetConfigPropertyListEx", HttpStandIn::configProperties);
		APIS.put("/report/log/async", (context, db, account, params) -> ok(null));
	}

	/** The web pages the app opens (UrlConstants' and the assistance pages), by path, with their titles. */
	static final Map<String, String> PAGES = new HashMap<>();

	static {
		String[] pages = { "/", "Elrania website", "/help", "Help", "/faq", "FAQ", "/faq/credits", "Credits FAQ", "/tips", "Tips and tricks",
				"/tips/check", "Check Tips", "/terms", "Terms of Service", "/privacy", "Privacy Policy", "/privacy/help", "Privacy help",
				"/fair-use", "Fair Use Policy", "/fair-use/policy", "Fair Use Policy", "/subscriptions", "Manage subscriptions",
				"/topup/help", "Top-Up Help", "/topup/detail", "Top-Up details", "/topup/result", "Top-Up result",
				"/lottery/rules", "Lottery rules", "/identity/verify", "Identity verification", "/assistance/credits", "Get credits",
				"/assistance/number", "Number help" };
		for (int i = 0; i < pages.length; i += 2) {
			PAGES.put(pages[i], pages[i + 1]);
		}
	}

	/** The chat backgrounds the background screens offer, numbered from 1 (/chatbg/<screen width>/<n>.jpg). */
	static final int CHAT_BACKGROUNDS = 15;

	/** The greeting the app downloads from its CDN (the wake-up voicemail's): the placeholder recording GREETING. */
	static final Pattern GREETINGS = Pattern.compile("/indicate/UserWakeupKeepEnjoy\\.mp3");
	/** The placeholder recording (test resources): 3 s of silence as MP3 (MPEG-2 layer III, 8 kbit/s, 16 kHz, mono). */
	static final String GREETING = "/cdn/greeting.mp3";

	/** The number plans on sale: product id, type (1 year, 2 quarter, 3 month), days, dollars. */
	static final Object[][] PLANS = { { "numgp_plan_w_2999_q_1", 2, 90, 29.99 }, { "numgp_plan_w_999_1", 3, 30, 9.99 } };
	static final double NUMBER_DOLLARS_PER_YEAR = 19.99;

	private static HttpServer server;

	/**
	 * Listens at the address of the setting app.server (UrlConstants.SERVER), or at a free port of this
	 * machine when that one is taken, and sets app.server to where it listens. Once per process; started
	 * before the app, the app's SERVER is that address too.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		URI address = URI.create(System.getProperty("app.server", UrlConstants.DEFAULT_SERVER));
		try {
			server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
		} catch (BindException e) {
			server = HttpServer.create(new InetSocketAddress(address.getHost(), 0), 0);
		}
		server.createContext("/", HttpStandIn::handle);
		server.start();
		System.setProperty("app.server", address.getScheme() + "://" + address.getHost() + ":" + server.getAddress().getPort());
	}

	/** This stand-in's answer to path, or a part's; null when no one answers it. Each is printed, as a server's log. */
	static JSONObject answer(Context context, JSONObject db, JSONObject account, String path, Map<String, String> params) throws JSONException {
		ServerStandIn.received.add("http " + path + " " + params);
		Api api = APIS.get(path);
		JSONObject json = api == null ? null : api.answer(context, db, account, params);
		for (ServerStandIn.Part part : ServerStandIn.PARTS) {
			if (json == null) {
				json = part.http(context, db, account, path, params);
			}
		}
		String answer = String.valueOf(json);
		System.out.println("HttpStandIn: " + path + " " + params + " -> " + (answer.length() > 300 ? answer.substring(0, 300) + "…" : answer));
		return json;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		if (stored(exchange) || served(exchange)) {
			return;
		}
		int status = 200;
		JSONObject json;
		try {
			Map<String, String> params = ServerStandIn.params(exchange.getRequestURI().getRawQuery());
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (body.startsWith("{")) {
				JSONObject fields = new JSONObject(body);
				for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
					String key = keys.next();
					params.put(key, fields.get(key).toString());
				}
			} else {
				params.putAll(ServerStandIn.params(body));
			}
			// ServerStandIn's state: kept where the core keeps it (the app the core was started in).
			Context context = TpClientForJNI.INSTANCE.applicationContext != null ? TpClientForJNI.INSTANCE.applicationContext : DTApplication.getInstance();
			synchronized (ServerStandIn.class) {
				JSONObject db = ServerStandIn.load(context);
				JSONObject account = ServerStandIn.child(db, "users").optJSONObject(String.valueOf(params.get("userId")));
				json = answer(context, db, account, exchange.getRequestURI().getPath(), params);
				if (json != null) {
					ServerStandIn.save(context, db);
				}
			}
			if (json == null) {
				status = 404;
				json = fail(404, "no such api");
			}
		} catch (JSONException | RuntimeException e) {
			status = 500;
			json = fail(500, e.toString());
		}
		byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/**
	 * The storage (the S3 API with the bucket in the path): a PUT keeps the object's bytes in the app's files
	 * and answers their MD5 as the ETag; a GET of a kept object answers its bytes. False for other requests.
	 */
	private static boolean stored(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		File object = new File(DTApplication.getInstance().getFilesDir(), "storage" + exchange.getRequestURI().getPath());
		byte[] body;
		if ("PUT".equals(method)) {
			body = exchange.getRequestBody().readAllBytes();
			if (exchange.getRequestHeaders().containsKey("x-amz-decoded-content-length")) {
				body = unchunk(body);
			}
			ServerStandIn.received.add("http PUT " + exchange.getRequestURI().getPath() + " " + body.length + " bytes");
			object.getParentFile().mkdirs();
			Files.write(object.toPath(), body);
			try {
				String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
				exchange.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
			exchange.sendResponseHeaders(200, -1);
		} else if ("GET".equals(method) && object.isFile()) {
			body = Files.readAllBytes(object.toPath());
			ServerStandIn.received.add("http GET " + exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} else {
			return false;
		}
		exchange.close();
		return true;
	}

	/**
	 * A GET of a web page the app opens (a plain HTML page with its title), of a chat background for a
	 * screen width (a plain picture of the background's own colour, hues apart), of a greeting (GREETINGS) or of a
	 * call recording's file (ServerCalls.recordingFile). False for other requests.
	 */
	private static boolean served(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher background = Pattern.compile("/chatbg/(\\d{1,4})/(\\d{1,2})\\.jpg").matcher(path);
		int number = background.matches() ? Integer.parseInt(background.group(2)) : 0;
		byte[] body;
		if (!"GET".equals(exchange.getRequestMethod())) {
			return false;
		} else if (PAGES.containsKey(path)) {
			String title = PAGES.get(path);
			body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		} else if (number >= 1 && number <= CHAT_BACKGROUNDS) {
			int width = Math.max(1, Integer.parseInt(background.group(1)));
			BufferedImage picture = new BufferedImage(width, width * 16 / 9, BufferedImage.TYPE_INT_RGB);
			Arrays.fill(((DataBufferInt) picture.getRaster().getDataBuffer()).getData(),
					Color.HSBtoRGB((number - 1) / (float) CHAT_BACKGROUNDS, 0.3f, 0.95f));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(picture, "jpg", out);
			body = out.toByteArray();
			exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
		} else if (GREETINGS.matcher(path).matches()) {
			try (InputStream in = HttpStandIn.class.getResourceAsStream(GREETING)) {
				body = in.readAllBytes();
			}
			exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
		} else if ((body = ServerCalls.recordingFile(path)) != null) {
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
		} else {
			return false;
		}
		ServerStandIn.received.add("http GET " + path);
		System.out.println("HttpStandIn: GET " + path + " -> " + body.length + " bytes");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
		return true;
	}

	/** An aws-chunked body ("size;chunk-signature=…\r\ndata\r\n" … "0;…\r\n\r\n") as its data. */
	private static byte[] unchunk(byte[] chunked) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int at = 0;;) {
			int end = indexOf(chunked, (byte) '\n', at);
			int size = Integer.parseInt(new String(chunked, at, end - at, StandardCharsets.US_ASCII).split(";")[0].trim(), 16);
			if (size == 0) {
				return out.toByteArray();
			}
			out.write(chunked, end + 1, size);
			at = end + 1 + size + 2;
		}
	}

	private static int indexOf(byte[] bytes, byte b, int from) {
		while (bytes[from] != b) {
			from++;
		}
		return from;
	}

	static JSONObject ok(Object data) throws JSONException {
		JSONObject json = new JSONObject().put("Result", 1).put("ErrCode", 0);
		return data == null ? json : json.put("data", data);
	}

	static JSONObject fail(int errCode, String reason) {
		try {
			return new JSONObject().put("Result", 0).put("ErrCode", errCode).put("Reason", reason);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The country's area codes nearest the one asked for first (so an exact one leads); none for a country without a table. */
	private static JSONObject areaCodes(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		List<String[]> rows = areaTable(context, params.get("isoCc"));
		if (rows == null) {
			return fail(500, "no area code table");
		}
		List<String> codes = new ArrayList<>();
		for (String[] row : rows) {
			if (!codes.contains(row[1])) {
				codes.add(row[1]);
			}
		}
		int asked = ServerStandIn.toInt(params.get("areaCode"));
		codes.sort(Comparator.comparingInt(code -> Math.abs(ServerStandIn.toInt(code) - asked)));
		return ok(new JSONArray(codes));
	}

	/** The rows (state, code, city) of the packed area-code table of the country iso (US or CA; none for another), or null when it can't be read. */
	static List<String[]> areaTable(Context context, String iso) {
		String table = "US".equalsIgnoreCase(iso) ? "usareacode.txt" : "CA".equalsIgnoreCase(iso) ? "caareacode.txt" : null;
		List<String[]> rows = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(context.getAssets().open("AreaCode/usareacode.zip"))) {
			for (ZipEntry entry; table != null && (entry = zip.getNextEntry()) != null;) {
				if (entry.getName().endsWith("/" + table)) {
					BufferedReader lines = new BufferedReader(new InputStreamReader(zip, StandardCharsets.UTF_8));
					for (String line; (line = lines.readLine()) != null;) {
						String[] parts = line.split("\t");
						if (parts.length == 3) {
							rows.add(parts);
						}
					}
				}
			}
		} catch (IOException e) {
			return null;
		}
		return rows;
	}

	/** Ten valid numbers of the country (and area code, when given) that no one holds. */
	private static JSONObject numbers(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		String iso = params.containsKey("isoCC") ? params.get("isoCC").toUpperCase() : "US";
		int countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso);
		if (countryCode == 0) {
			return fail(-1, "unknown country");
		}
		String area = params.containsKey("areaCode") ? params.get("areaCode") : "";
		JSONArray phones = new JSONArray();
		for (String number : ServerNumbers.offer(db, countryCode, area, iso, 10)) {
			phones.put(new JSONObject().put("phoneNumber", number).put("countryCode", countryCode)
					.put("areaCode", ServerStandIn.toInt(area)).put("isoCountryCode", iso).put("packageServiceId", ServerNumbers.YEAR_SERVICE_ID));
		}
		return ok(phones);
	}

	/** Holds a number for this user while it is paid for: true for a free one or the user's own, false when someone else holds or locked it. */
	private static JSONObject lockNumber(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		String number = params.get("phoneNumber");
		if (account == null || number == null || number.isEmpty()) {
			return fail(ServerStandIn.ERR_NOT_ACTIVATED, "not activated or no number");
		}
		JSONObject locks = ServerStandIn.child(db, "locks");
		String user = account.getString("userId");
		JSONObject held = ServerStandIn.child(db, "numbers");
		boolean free = held.has(number) ? user.equals(held.getString(number)) : user.equals(locks.optString(number, user));
		if (free) {
			locks.put(number, user);
		}
		return ok(free);
	}

	/** A number's prices: a year with credits (what ordering it takes) or once in dollars, and the monthly and quarterly plans. */
	private static JSONObject numberPrice(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		if (ServerStandIn.child(db, "numbers").has(String.valueOf(params.get("phoneNumber")))) {
			return fail(ServerStandIn.ERR_NUMBER_TAKEN, "number not available");
		}
		JSONArray subscriptions = new JSONArray();
		for (Object[] plan : PLANS) {
			subscriptions.put(new JSONObject().put("productId", plan[0]).put("type", plan[1]).put("dollarPrice", plan[3]).put("subscribeType", 1));
		}
		JSONObject once = new JSONObject().put("type", 1).put("creditPrice", account == null ? 0
				: ServerNumbers.price(account, ServerStandIn.toInt(params.get("areaCode")), null))
				.put("dollarPrice", NUMBER_DOLLARS_PER_YEAR).put("productId", "");
		return ok(new JSONObject().put("oncePayPrice", new JSONArray().put(once)).put("subscriptionPrice", subscriptions));
	}

	static JSONArray plans() throws JSONException {
		JSONArray plans = new JSONArray();
		for (Object[] plan : PLANS) {
			plans.put(new JSONObject().put("productId", plan[0]).put("type", plan[1]).put("expire", plan[2]).put("_price", plan[3]));
		}
		return plans;
	}

	/** The user's number subscriptions: whatever purchases put in the account's "subscriptions". */
	private static JSONObject subscriptions(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		if (account == null) {
			return fail(ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		JSONArray subs = account.optJSONArray("subscriptions");
		return ok(subs == null ? new JSONArray() : subs);
	}

	/** The numbers the user burned: whatever the account's "burns" holds. */
	private static JSONObject burns(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		if (account == null) {
			return fail(ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		JSONArray burns = account.optJSONArray("burns");
		return ok(new JSONObject().put("currentBindCount", 0).put("burns", burns == null ? new JSONArray() : burns));
	}

	/** Of the feature keys asked for, those the state's "config" opens ("openKeys"); none at first. */
	private static JSONObject graySwitches(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		JSONArray open = ServerStandIn.child(db, "config").optJSONArray("openKeys");
		JSONArray keys = new JSONArray();
		for (String key : String.valueOf(params.get("keys")).split(",")) {
			if (open != null && open.toString().contains("\"" + key + "\"")) {
				keys.put(key);
			}
		}
		return ok(new JSONObject().put("openKeys", keys));
	}

	/** The remove-ads subscription: status 1 while the account's "adSub" runs, else 0. */
	private static JSONObject adSubscription(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		if (account == null) {
			return fail(ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		JSONObject sub = account.optJSONObject("adSub");
		long expire = sub == null ? 0 : sub.optLong("expireTime");
		return ok(new JSONObject().put("status", expire > System.currentTimeMillis() ? 1 : 0).put("expireTime", expire)
				.put("productDetail", sub == null ? new JSONObject() : new JSONObject().put("productId", sub.optString("productId"))));
	}

	/** Keeps the email a user leaves when cancelling a subscription. */
	private static JSONObject secondLineEmail(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		String email = params.get("email");
		if (account == null) {
			return fail(ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail(-1, "invalid email");
		}
		account.put("secondLineEmail", email);
		return ok(true);
	}

	/** No country is held for fraud here, and none asks for an extra check or action before a call. */
	private static JSONObject authConfig(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		if (account == null) {
			return fail(ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		return ok(null).put("fraudFlag", 0).put("authMethods", new JSONArray()).put("callPreActions", new JSONArray());
	}

	/** The remote config of the group asked for (ad, common): what the state's "config" holds for it, empty at first. */
	private static JSONObject clientConfig(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		JSONObject group = ServerStandIn.child(db, "config").optJSONObject(String.valueOf(params.get("group")));
		JSONObject config = group == null ? null : group.optJSONObject("config");
		return ok(new JSONObject().put("version", group == null ? "0" : group.optString("version", "0")).put("config", config == null ? new JSONObject() : config));
	}

	/** The config property asked for by key, when the state's "config" holds it. */
	private static JSONObject configProperties(Context context, JSONObject db, JSONObject account, Map<String, String> params) throws JSONException {
		JSONObject properties = ServerStandIn.child(ServerStandIn.child(db, "config"), "properties");
		String key = String.valueOf(params.get("key"));
		return properties.has(key) ? ok(null).put(key, properties.getString(key)) : ok(null);
	}
}
