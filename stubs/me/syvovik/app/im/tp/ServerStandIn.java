// Stand-in for the app's server behind libtzim: builds each answer from the request and the accounts it keeps in the app's preferences.
package me.syvovik.app.im.tp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.core.app.im.datatype.DTActivationCmd;
import me.core.app.im.datatype.DTDownloadProfileCmd;
import me.core.app.im.datatype.DTOrderPrivateNumberCmd;
import me.core.app.im.datatype.DTRegisterCmd;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.syvovik.app.im.datatype.DTLoginCmd;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRegisterResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.im.core.edgehttp.SealRestCallTypePool;

public final class ServerStandIn {
	/** Every request as it came in: its type, then the command. */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	static final double CHECKIN_CREDITS = 2;
	static final int ERR_WRONG_ACCESS_CODE = 60023;
	static final int ERR_NOT_ACTIVATED = 60011;
	static final int ERR_NUMBER_TAKEN = 630;
	static final int ERR_LOW_BALANCE = 632;
	static final int PAY_BY_CREDITS = 2;

	static final Random random = new Random();
	static final Gson gson = new Gson();
	/** A message's fields as kept (properties); a device's own objects in them (a Uri, a Bitmap) don't travel. */
	static final Gson messageJson = new GsonBuilder()
			.setExclusionStrategies(new ExclusionStrategy() {
				public boolean shouldSkipField(FieldAttributes field) {
					return field.getDeclaredClass().getName().startsWith("android.");
				}

				public boolean shouldSkipClass(Class<?> type) {
					return false;
				}
			}).create();

	/** One part of the server: it answers the requests that are its own and gives null for the others. */
	interface Part {
		/** The answer to a request of the native core's type, or null when the type isn't this part's. */
		default DTRestCallBase answer(Context context, JSONObject db, JSONObject account, int type, Object cmd) throws JSONException {
			return null;
		}

		/** The JSON answer to a common rest call (2304) with this tag, or null when the tag isn't this part's. */
		default JSONObject common(Context context, JSONObject db, JSONObject account, int tag, Map<String, String> params) throws JSONException {
			return null;
		}

		/** The JSON answer to a call of the app's HTTP API at this path (HttpStandIn, or an edge request through the core), or null when the path isn't this part's. */
		default JSONObject http(Context context, JSONObject db, JSONObject account, String path, Map<String, String> params) throws JSONException {
			return null;
		}

		/** How the core hands this part's answer of the type on, or null for onRestCallResponse. */
		default Consumer<TpClientForJNI.NativeCallback> callback(int type, DTRestCallBase resp) {
			return null;
		}
	}

	static final Part[] PARTS = { new ServerAccounts(), new ServerMessages(), new ServerCalls(), new ServerNumbers(),
			new ServerCredits(), new ServerStorage(), new ServerPeople() };

	/** The server's address: the setting tzim.server.host / tzim.server.port, this machine unless set. */
	static String host() {
		return System.getProperty("tzim.server.host", InetAddress.getLoopbackAddress().getHostName());
	}

	static int port() {
		return Integer.getInteger("tzim.server.port", 443);
	}

	static String clientIp() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	static synchronized DTRestCallBase answer(Context context, int type, Object cmd, long userId, String token, String deviceId) {
		received.add(type + " " + cmd);
		try {
			JSONObject db = load(context);
			JSONObject account = child(db, "users").optJSONObject(String.valueOf(userId));
			DTRestCallBase resp;
			switch (type) {
			case 256:
			case 776:
				resp = register(db, (DTRegisterCmd) cmd, deviceId, type == 776);
				break;
			case 257:
			case 777:
				resp = activate(db, (DTActivationCmd) cmd, deviceId);
				break;
			case 258:
				resp = login(db, account, token, deviceId, (DTLoginCmd) cmd);
				break;
			case 274:
				resp = uploadProfile(account, (DTUploadMyProfileCmd) cmd);
				break;
			case 276:
				resp = downloadProfile(db, (DTDownloadProfileCmd) cmd);
				break;
			case 2050:
				resp = orderNumber(db, account, (DTOrderPrivateNumberCmd) cmd, System.currentTimeMillis());
				break;
			case 2051:
				resp = numberList(db, account);
				break;
			case 2304:
				resp = common(context, db, account, (DTCommonRestCallCmd) cmd);
				break;
			default:
				resp = null;
				for (Part part : PARTS) {
					if (resp == null) {
						resp = part.answer(context, db, account, type, cmd);
					}
				}
				if (resp == null) {
					return null;
				}
			}
			save(context, db);
			return resp;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized String token(Context context, long userId) {
		try {
			return child(load(context), "users").getJSONObject(String.valueOf(userId)).getString("token");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Keeps a one-to-one message for its receiver, seen from the receiver's side, with the sender's info (user id, Elrania ID and
	 * country code) as the core hands it on; a group's message for each other member.
	 * Each is kept in the app's own message form ({type, properties}), type naming its class in full, so it comes back as
	 * the class its sender made.
	 */
	static synchronized void deliver(Context context, DTMessage message, long senderId) {
		received.add("message " + message);
		try {
			JSONObject db = load(context);
			String to = message.getConversationUserId();
			JSONObject group = message.isGroupChat() ? child(db, "groups").optJSONObject(to) : null;
			JSONArray members = group == null ? null : group.getJSONArray("members");
			for (int i = 0; members != null && i < members.length(); i++) {
				if (members.getLong(i) != senderId && child(db, "users").has(members.getString(i))) {
					inbox(db, members.getString(i)).put(kept(message, members.getString(i)));
				}
			}
			save(context, db);
			if (message.isGroupChat() || !child(db, "users").has(to) || to.equals(String.valueOf(senderId))) {
				return;
			}
			JSONObject json = kept(message, to);
			json.getJSONObject("properties").put("conversationId", String.valueOf(senderId)).put("conversationUserId", String.valueOf(senderId));
			JSONObject sender = child(db, "users").optJSONObject(String.valueOf(senderId));
			if (sender != null) {
				json.getJSONObject("properties").put("messageSenderInfo", new JSONObject().put("userId", senderId)
						.put("elraniaId", sender.getLong("publicId")).put("countryCode", sender.optInt("countryCode")));
			}
			inbox(db, to).put(json);
			save(context, db);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The message as kept for the receiver: {type: its class's full name, properties: its fields}, with the server's time as it
	 * takes it (msgTime, the clock of the login's currentServerTime); one held while the receiver's
	 * app isn't connected and logged in is handed on offline at its next login, as the core marks it.
	 */
	static JSONObject kept(DTMessage message, String receiver) throws JSONException {
		return new JSONObject().put("type", message.getClass().getName()).put("properties", new JSONObject(messageJson.toJson(message))
				.put("msgTime", System.currentTimeMillis()).put("offline", !receiver.equals(String.valueOf(TpClientForJNI.loggedInUserId))));
	}

	static synchronized List<DTMessage> takeMessages(Context context, long userId) {
		List<DTMessage> messages = new ArrayList<>();
		try {
			JSONObject db = load(context);
			JSONArray inbox = inbox(db, String.valueOf(userId));
			for (int i = 0; i < inbox.length(); i++) {
				JSONObject kept = inbox.getJSONObject(i);
				messages.add((DTMessage) messageJson.fromJson(kept.getString("properties"), Class.forName(kept.getString("type"))));
			}
			child(db, "inbox").remove(String.valueOf(userId));
			save(context, db);
		} catch (JSONException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return messages;
	}

	static synchronized void setMyInfo(Context context, long userId, String displayName, String headPhotoURL, String userStatus, long birthday) {
		received.add("myInfo " + displayName);
		try {
			JSONObject db = load(context);
			JSONObject account = child(db, "users").optJSONObject(String.valueOf(userId));
			if (account != null) {
				account.put("myInfo", new JSONObject().put("displayName", displayName).put("headPhotoURL", headPhotoURL)
						.put("userStatus", userStatus).put("birthday", birthday));
				save(context, db);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new access code for this device: handed back on the device path, held for the phone path. */
	private static DTRegisterResponse register(JSONObject db, DTRegisterCmd cmd, String deviceId, boolean device) throws JSONException {
		int code = 1000 + random.nextInt(9000);
		child(db, "pending").put(deviceId, new JSONObject().put("code", code).put("countryCode", cmd.countryCode)
				.put("iso", cmd.simCC).put("phone", device || cmd.wholephoneNum == null ? "" : cmd.wholephoneNum).put("deviceName", cmd.deviceName));
		DTRegisterResponse resp = new DTRegisterResponse();
		resp.result = 1;
		resp.howToGetCode = cmd.howToGetAccessCode;
		if (device) {
			resp.returnedAccessCode = code;
		}
		return resp;
	}

	/** The right code binds this device to the phone's account, or to a new account with a new user id. */
	private static DTActivationResponse activate(JSONObject db, DTActivationCmd cmd, String deviceId) throws JSONException {
		DTActivationResponse resp = new DTActivationResponse();
		JSONObject pending = child(db, "pending").optJSONObject(deviceId);
		if (pending == null || pending.getInt("code") != cmd.confirmCode) {
			resp.errCode = ERR_WRONG_ACCESS_CODE;
			resp.reason = "wrong access code";
			return resp;
		}
		child(db, "pending").remove(deviceId);
		JSONObject users = child(db, "users");
		JSONObject phones = child(db, "phones");
		String phone = pending.getString("phone");
		long userId = phones.optLong(phone);
		if (userId != 0) {
			resp.deviceBaseId = 1;
		} else {
			userId = db.optLong("lastUserId", 1000) + 1;
			db.put("lastUserId", userId);
			users.put(String.valueOf(userId), new JSONObject().put("userId", userId).put("publicId", 10000000 + userId)
					.put("countryCode", pending.getInt("countryCode")).put("iso", pending.optString("iso"))
					.put("phone", phone).put("balance", 0));
			if (!phone.isEmpty()) {
				phones.put(phone, userId);
			}
		}
		JSONObject account = users.getJSONObject(String.valueOf(userId));
		account.put("deviceId", deviceId).put("token", UUID.randomUUID().toString());
		ServerAccounts.addDevice(account, deviceId, pending.optString("deviceName"));
		resp.result = 1;
		resp.userID = userId;
		resp.publicUserID = account.getLong("publicId");
		return resp;
	}

	/** Logs the device in; the presence it logs in with is the one its friends see (ServerPeople.friendList) until 562 sets another. */
	private static DTLoginResponse login(JSONObject db, JSONObject account, String token, String deviceId, DTLoginCmd cmd) throws JSONException {
		DTLoginResponse resp = new DTLoginResponse();
		if (account == null || !token.equals(account.getString("token")) || !deviceId.equals(account.getString("deviceId"))) {
			resp.errCode = ERR_NOT_ACTIVATED;
			resp.reason = "device not activated";
			return resp;
		}
		account.put("presence", cmd.presenceStatus);
		resp.result = 1;
		resp.countryCode = account.getInt("countryCode");
		resp.isoCountryCode = account.optString("iso");
		resp.profileVersionCode = account.optInt("profileVer");
		resp.password = account.optString("password");
		resp.bindedEmailCount = account.optString("email").isEmpty() ? 0 : 1;
		resp.aBindMultipleNumbers = ServerAccounts.phones(account).size();
		resp.clientIp = clientIp();
		resp.currentServerTime = System.currentTimeMillis();
		resp.user_offlineMsgCount = inbox(db, account.getString("userId")).length();
		return resp;
	}

	private static DTUploadMyProfileResponse uploadProfile(JSONObject account, DTUploadMyProfileCmd cmd) throws JSONException {
		DTUploadMyProfileResponse resp = new DTUploadMyProfileResponse();
		if (account == null || cmd.myProfile == null) {
			return fail(resp, ERR_NOT_ACTIVATED, "no profile");
		}
		int version = account.optInt("profileVer") + 1;
		DTUserProfileInfo profile = cmd.myProfile;
		if (profile.updateFlag == 1 && account.has("profile")) {
			// An update carries only the fields it changes: those that differ from a new profile's.
			com.google.gson.JsonObject stored = gson.fromJson(account.getString("profile"), com.google.gson.JsonObject.class);
			com.google.gson.JsonObject unset = gson.toJsonTree(new DTUserProfileInfo()).getAsJsonObject();
			for (Map.Entry<String, com.google.gson.JsonElement> field : gson.toJsonTree(profile).getAsJsonObject().entrySet()) {
				if (!field.getValue().equals(unset.get(field.getKey()))) {
					stored.add(field.getKey(), field.getValue());
				}
			}
			profile = gson.fromJson(stored, DTUserProfileInfo.class);
		}
		profile.userID = account.getLong("userId");
		profile.elraniaID = account.getLong("publicId");
		profile.profileVerCode = version;
		account.put("profile", gson.toJson(profile)).put("profileVer", version);
		resp.result = 1;
		resp.LatestProfileVerCode = version;
		return resp;
	}

	/** An unknown user gives a profile without user id. */
	private static DTDownloadProfileResponse downloadProfile(JSONObject db, DTDownloadProfileCmd cmd) throws JSONException {
		DTDownloadProfileResponse resp = new DTDownloadProfileResponse();
		JSONObject account = child(db, "users").optJSONObject(String.valueOf(cmd.userID));
		DTUserProfileInfo profile = new DTUserProfileInfo();
		if (account != null) {
			if (account.has("profile")) {
				profile = gson.fromJson(account.getString("profile"), DTUserProfileInfo.class);
			}
			profile.userID = cmd.userID;
			profile.elraniaID = account.getLong("publicId");
		}
		resp.result = 1;
		resp.profileInfo = profile;
		return resp;
	}

	/** Paid with credits (the year's price leaves the balance) or, once, free; other pay flags are refused unpaid. An owned number is renewed from its expiry. now: the time of the order. */
	private static DTOrderPrivateNumberResponse orderNumber(JSONObject db, JSONObject account, DTOrderPrivateNumberCmd cmd, long now) throws JSONException {
		DTOrderPrivateNumberResponse resp = new DTOrderPrivateNumberResponse();
		if (account == null) {
			return fail(resp, ERR_NOT_ACTIVATED, "not activated");
		}
		JSONObject numbers = child(db, "numbers");
		JSONObject owned = ServerNumbers.owned(account, cmd.phoneNumber);
		resp.phoneNumber = cmd.phoneNumber;
		if (ServerNumbers.takenByOther(db, account, cmd.phoneNumber)) {
			return fail(resp, ERR_NUMBER_TAKEN, "number not available");
		}
		boolean free = ServerNumbers.PAY_FLAGS_FREE.contains(cmd.payFlag);
		if (!free && cmd.payFlag != PAY_BY_CREDITS) {
			return fail(resp, -1, "order not paid");
		}
		if (free && (owned != null || ServerNumbers.freeChance(account) == 0)) {
			return fail(resp, ServerNumbers.ERR_NO_FREE_CHANCE, "no free number left");
		}
		int years = Math.max(1, cmd.payYears);
		int yearPrice = ServerNumbers.price(account, cmd.areaCode, owned);
		double price = free ? 0 : yearPrice * years;
		double balance = account.getDouble("balance");
		if (balance < price) {
			return fail(resp, ERR_LOW_BALANCE, "balance too low");
		}
		double from = owned == null ? now : Math.max(now, owned.getDouble("expireTime"));
		double expire = from + (free ? ServerNumbers.FREE_DAYS : years * 365L) * 24 * 3600 * 1000;
		account.put("balance", balance - price);
		if (owned == null) {
			numbers.put(cmd.phoneNumber, account.getLong("userId"));
			if (!account.has("numbers")) {
				account.put("numbers", new JSONArray());
			}
			owned = new JSONObject().put("phoneNumber", cmd.phoneNumber).put("countryCode", cmd.countryCode).put("areaCode", cmd.areaCode)
					.put("payType", free ? ServerNumbers.PAY_TYPE_FREE : cmd.payFlag).put("gainTime", (double) now).put("orderPrice", free ? ServerNumbers.PRICES[4][1] : yearPrice)
					.put("providerId", toInt(cmd.providerId)).put("packageServiceId", cmd.packageServiceId);
			account.getJSONArray("numbers").put(owned);
			account.put("freeTaken", account.optBoolean("freeTaken") || free);
		}
		owned.put("expireTime", expire).put("payTime", (double) now).put("usePeriod", free ? 0 : ServerNumbers.USE_PERIOD_YEAR);
		resp.result = 1;
		resp.payType = owned.getInt("payType");
		resp.payFlag = cmd.payFlag;
		resp.payYears = years;
		resp.gainTime = owned.getDouble("gainTime");
		resp.payTime = now;
		resp.expireTime = expire;
		return resp;
	}

	/**
	 * The numbers the account holds. At its expiry a number renews as the app's renewal order does, while the balance covers it and
	 * its auto-renew setting (on unless 2052 turns it off) is on; else it is marked expired once its time is past, and stays so.
	 */
	private static DTGetPrivateNumberListResponse numberList(JSONObject db, JSONObject account) throws JSONException {
		DTGetPrivateNumberListResponse resp = new DTGetPrivateNumberListResponse();
		if (account == null) {
			return fail(resp, ERR_NOT_ACTIVATED, "not activated");
		}
		JSONArray numbers = account.optJSONArray("numbers");
		for (int i = 0; numbers != null && i < numbers.length(); i++) {
			JSONObject number = numbers.getJSONObject(i);
			number.put("autoRenew", number.optInt("autoRenew", 1));
			while (number.getInt("autoRenew") == 1 && number.optInt("isExpire") == 0 && number.optDouble("expireTime") < System.currentTimeMillis()) {
				if (orderNumber(db, account, renewal(number), (long) number.getDouble("expireTime")).result != 1) {
					break;
				}
			}
			number.put("isExpire", number.optDouble("expireTime") < System.currentTimeMillis() ? 1 : 0);
		}
		resp.result = 1;
		resp.privatePhoneList = gson.fromJson(numbers == null ? "[]" : numbers.toString(), new TypeToken<ArrayList<PrivatePhoneItemOfMine>>() {}.getType());
		return resp;
	}

	/** The order the app sends to renew a held number with credits (PrivatePhoneNumberManager.renewNumber). */
	private static DTOrderPrivateNumberCmd renewal(JSONObject number) {
		DTOrderPrivateNumberCmd cmd = new DTOrderPrivateNumberCmd();
		cmd.phoneNumber = number.optString("phoneNumber");
		cmd.countryCode = number.optInt("countryCode");
		cmd.areaCode = number.optInt("areaCode");
		cmd.providerId = number.optString("providerId");
		cmd.packageServiceId = number.optString("packageServiceId", null);
		cmd.payFlag = PAY_BY_CREDITS;
		return cmd;
	}

	/** The common rest calls: their answer is the JSON the tag's decoder reads. */
	private static DTCommonRestCallResponse common(Context context, JSONObject db, JSONObject account, DTCommonRestCallCmd cmd) throws JSONException {
		Map<String, String> params = params(cmd.getApiParams());
		JSONObject json = new JSONObject().put("Result", 1);
		int tag = cmd.getCommandTag();
		if (SealRestCallTypePool.INSTANCE.getRestCallTypes().contains(tag)) {
			JSONObject http = HttpStandIn.answer(context, db, account, cmd.getApiName(), params);
			return answer(http != null ? http : HttpStandIn.fail(404, "no such api"));
		}
		for (Part part : PARTS) {
			JSONObject own = part.common(context, db, account, tag, params);
			if (own != null) {
				return answer(own);
			}
		}
		if (tag == 3 || tag == 4 || tag == 6 || tag == 2103 || tag == 2104 || tag == 2105) {
			json.put("Result", 0).put("Reason", "purchase not paid");
		} else if (tag != 104 && tag != 607 && tag != 653 && tag != 654) {
			return null;
		} else if (account == null) {
			json.put("Result", 0).put("ErrCode", ERR_NOT_ACTIVATED).put("Reason", "not activated");
		} else if (tag == 104) {
			json.put("balance", account.getDouble("balance")).put("creditExchangeRatio", 1).put("callPlans", new JSONArray());
		} else if (tag == 607) {
			// Without an area code or exchange, numbers of the whole country that the search names.
			String area = params.containsKey("areaCode") ? params.get("areaCode") : params.containsKey("npanxx") ? params.get("npanxx") : "";
			String providers = params.containsKey("providerList") ? params.get("providerList") : "";
			// A city search (useStateCity 1) offers the codes the table gives that city in the state of the code asked, each row with the city's name.
			Map<String, String> areas = new LinkedHashMap<>();
			boolean byCity = "1".equals(params.get("useStateCity"));
			List<String[]> rows = byCity ? HttpStandIn.areaTable(context, params.get("isoCountryCode")) : null;
			rows = rows == null ? new ArrayList<String[]>() : rows;
			String state = null;
			for (String[] row : rows) {
				state = area.startsWith(row[1]) ? row[0] : state;
			}
			for (String[] row : rows) {
				if (row[0].equals(state) && row[2].equalsIgnoreCase(params.get("city"))) {
					areas.put(row[1], row[2]);
				}
			}
			if (areas.isEmpty()) {
				areas.put(area, byCity ? params.get("city") : null);
			}
			JSONArray phones = new JSONArray();
			for (Map.Entry<String, String> code : areas.entrySet()) {
				for (String number : ServerNumbers.offer(db, toInt(params.get("countryCode")), code.getKey(), area.isEmpty() ? params.get("isoCountryCode") : null, 5)) {
					phones.put(new JSONObject().put("phoneNumber", number).put("countryCode", toInt(params.get("countryCode")))
							.put("areaCode", toInt(area.isEmpty() ? number.substring(number.length() - 10, number.length() - 7)
									: code.getKey().substring(0, Math.min(3, code.getKey().length()))))
							.put("isoCountryCode", params.get("isoCountryCode")).put("providerId", toInt(providers.split(",")[0]))
							.put("packageServiceId", ServerNumbers.YEAR_SERVICE_ID)
							.putOpt("cityName", code.getValue()));
				}
			}
			json.put("freeChance", ServerNumbers.freeChance(account)).put("phones", phones);
		} else if (tag == 653) {
			account.put("settings", params.get("userSettingContent")).put("settingsVer", account.optInt("settingsVer") + 1);
		} else {
			json.put("userSettingContent", account.optString("settings", "{}")).put("userSettingVerId", account.optInt("settingsVer"));
		}
		return answer(json);
	}

	static DTCommonRestCallResponse answer(JSONObject json) {
		DTCommonRestCallResponse resp = new DTCommonRestCallResponse();
		resp.responseData = json.toString();
		return resp;
	}

	static <T extends DTRestCallBase> T fail(T resp, int errCode, String reason) {
		resp.errCode = errCode;
		resp.reason = reason;
		return resp;
	}

	/** "&a=1&b=x" as a map; values are url-decoded where they can be. */
	static Map<String, String> params(String apiParams) {
		Map<String, String> map = new HashMap<>();
		for (String pair : (apiParams == null ? "" : apiParams).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (Exception e) {
					// not encoded: kept as sent
				}
				map.put(pair.substring(0, eq), value);
			}
		}
		return map;
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static JSONArray inbox(JSONObject db, String userId) throws JSONException {
		JSONObject inboxes = child(db, "inbox");
		if (!inboxes.has(userId)) {
			inboxes.put(userId, new JSONArray());
		}
		return inboxes.getJSONArray(userId);
	}

	static JSONObject child(JSONObject parent, String key) throws JSONException {
		if (!parent.has(key)) {
			parent.put(key, new JSONObject());
		}
		return parent.getJSONObject(key);
	}

	/** All the server keeps is one JSON document in the app's preferences. */
	static JSONObject load(Context context) throws JSONException {
		return new JSONObject(prefs(context).getString("db", "{}"));
	}

	static void save(Context context, JSONObject db) {
		prefs(context).edit().putString("db", db.toString()).apply();
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("tzim_server", Context.MODE_PRIVATE);
	}
}
