// Stand-in for the app's server behind libtzim, its part for private numbers: prices, settings, renewals, vanity numbers, and top-up: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.core.app.im.datatype.DTCheckNumberStatusCmd;
import me.core.app.im.datatype.DTDeletePrivateNumberCmd;
import me.core.app.im.datatype.DTLockSelectedNumberCmd;
import me.core.app.im.datatype.DTPrivateNumberSettingCmd;
import me.core.app.im.datatype.DTRequestNXXListCmd;
import me.core.app.im.datatype.DTRequestSpecialNumberListCmd;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.syvovik.app.im.datatype.DTGetPhoneNumberPriceListResponse;
import me.syvovik.app.im.datatype.DTRequestNXXListResponse;
import me.syvovik.app.im.datatype.DTRequestSpecialNumberListResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.NumberPrice;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;

final class ServerNumbers implements ServerStandIn.Part {
	static final int ERR_NO_FREE_CHANCE = 631;
	static final int ERR_TOPUP_COUNTRY = 50101;
	static final int ERR_TOPUP_NUMBER = 50111;
	static final int FREE_DAYS = 30;
	/** The use period of a number paid with credits, a year each, which the app reads as 365 days. */
	static final int USE_PERIOD_YEAR = 2;
	static final int PAY_TYPE_FREE = 3;
	/** The order pay flags that ask for the free number (0, and 1 for a number taken back from the pool with the free chance). */
	static final List<Integer> PAY_FLAGS_FREE = Arrays.asList(0, 1);
	/** The toll-free area codes, those the app's PrivatePhoneHelper.isTollFreeNumber names. */
	static final String[] TOLL_FREE = { "800", "855", "866", "877", "888" };
	/** The order price list: type 1 by the place of the new number among the held ones (start..end), type 2 added to each
	 *  new number and alone the price of the first while the free chance is unused, type 3 a toll-free number,
	 *  type 4 a year of the free number (what renewing it charges). */
	static final int[][] PRICES = { { 1, 350, 1, 2 }, { 1, 650, 3, 99 }, { 2, 150, 0, 0 }, { 3, 750, 0, 0 }, { 4, 200, 0, 0 } };
	/** The package numbers are offered in, a year each for credits: the service id the app reads as a year's access; a held number keeps
	 *  the package it was ordered in. */
	static final String YEAR_SERVICE_ID = "DT01001";
	/** Top-up amounts in US dollars offered for a number of any supported country. */
	static final int[] TOPUP_AMOUNTS = { 5, 10, 20 };
	/** Minutes a top-up order waits for the operator after it is made. */
	static final int TOPUP_PENDING_MINUTES = 30;

	@Override
	public DTRestCallBase answer(Context context, JSONObject db, JSONObject account, int type, Object cmd) throws JSONException {
		if (type != 537 && type != 538 && type != 563 && type != 2049 && type != 2052 && type != 2053 && type != 2132) {
			return null;
		}
		DTRestCallBase resp = type == 563 ? new DTGetPhoneNumberPriceListResponse() : type == 537 ? new DTRequestNXXListResponse()
				: type == 538 ? new DTRequestSpecialNumberListResponse() : new DTRestCallBase();
		if (account == null) {
			return ServerStandIn.fail(resp, ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		resp.result = 1;
		if (type == 563) {
			DTGetPhoneNumberPriceListResponse list = (DTGetPhoneNumberPriceListResponse) resp;
			list.priceVersion = 1;
			list.numberPriceList = new java.util.ArrayList<>();
			for (int[] p : PRICES) {
				NumberPrice price = new NumberPrice();
				price.priceType = p[0];
				price.price = p[1];
				price.start = p[2];
				price.end = p[3];
				price.extraChargeMonthsCount = 12;
				price.extraChargeMonthsPrice = p[1];
				price.yearDollarPrice = dollars(p[1]);
				list.numberPriceList.add(price);
			}
		} else if (type == 537) {
			// The exchange codes of free US numbers of the area code, each once, in order.
			DTRequestNXXListResponse nxx = (DTRequestNXXListResponse) resp;
			nxx.npa = String.valueOf(((DTRequestNXXListCmd) cmd).npa);
			TreeSet<String> codes = new TreeSet<>();
			for (String number : offer(db, 1, nxx.npa, "US", 20)) {
				codes.add(number.substring(4, 7));
			}
			nxx.nxxList = new ArrayList<>(codes);
		} else if (type == 538) {
			// Vanity (premium) US numbers: a like search (xy*) the toll-free ones of the codes that begin so, a code that begins
			// with * those that end as its rest (* any digit), another code those that begin with it.
			DTRequestSpecialNumberListCmd search = (DTRequestSpecialNumberListCmd) cmd;
			DTRequestSpecialNumberListResponse list = (DTRequestSpecialNumberListResponse) resp;
			String code = search.code == null ? "" : search.code;
			List<String> starts = new ArrayList<>();
			for (String free : TOLL_FREE) {
				if (search.likeSearch && free.startsWith(code.replace("*", ""))) {
					starts.add(free);
				}
			}
			if (!search.likeSearch) {
				starts.add(code.startsWith("*") ? "**********".substring(Math.min(10, code.length() - 1)) + code.substring(1) : code);
			}
			list.phoneNumberList = new ArrayList<>();
			for (String start : starts) {
				for (String number : offer(db, 1, start, "US", 10)) {
					PrivatePhoneInfoCanApply row = new PrivatePhoneInfoCanApply();
					row.phoneNumber = number;
					row.countryCode = 1;
					row.areaCode = ServerStandIn.toInt(number.substring(1, 4));
					row.isoCountryCode = "US";
					row.category = 1;
					row.packageServiceId = YEAR_SERVICE_ID;
					list.phoneNumberList.add(row);
				}
			}
			list.freeChance = freeChance(account) == 1;
		} else if (type == 2049 || type == 2053) {
			String number = type == 2049 ? ((DTLockSelectedNumberCmd) cmd).phoneNumber : ((DTCheckNumberStatusCmd) cmd).phoneNumber;
			if (takenByOther(db, account, number)) {
				return ServerStandIn.fail(resp, ServerStandIn.ERR_NUMBER_TAKEN, "number not available");
			}
		} else if (type == 2052) {
			JSONObject item = new JSONObject(ServerStandIn.gson.toJson(((DTPrivateNumberSettingCmd) cmd).item));
			JSONObject own = owned(account, item.optString("phoneNumber"));
			if (own == null) {
				return ServerStandIn.fail(resp, ServerStandIn.ERR_NUMBER_TAKEN, "not your number");
			}
			// The plan stays the server's: only the user's settings are taken.
			for (String key : new String[] { "expireTime", "gainTime", "payTime", "payType", "orderPrice", "productId", "packageServiceId", "isExpire" }) {
				item.remove(key);
			}
			for (Iterator<String> it = item.keys(); it.hasNext();) {
				String key = it.next();
				own.put(key, item.get(key));
			}
			if (item.optBoolean("primaryFlag")) {
				JSONArray numbers = account.getJSONArray("numbers");
				for (int i = 0; i < numbers.length(); i++) {
					numbers.getJSONObject(i).put("primaryFlag", numbers.getJSONObject(i) == own);
				}
			}
		} else {
			String number = ((DTDeletePrivateNumberCmd) cmd).phoneNumber;
			JSONArray numbers = account.optJSONArray("numbers");
			for (int i = 0; numbers != null && i < numbers.length(); i++) {
				if (number != null && number.equals(numbers.getJSONObject(i).optString("phoneNumber"))) {
					numbers.remove(i);
					ServerStandIn.child(db, "numbers").remove(number);
					return resp;
				}
			}
			return ServerStandIn.fail(resp, ServerStandIn.ERR_NUMBER_TAKEN, "not your number");
		}
		return resp;
	}

	@Override
	public Consumer<TpClientForJNI.NativeCallback> callback(int type, DTRestCallBase resp) {
		if (type == 537) {
			return cb -> cb.onRequestNXXList((DTRequestNXXListResponse) resp);
		} else if (type == 538) {
			return cb -> cb.onRequestSpecialNumberList((DTRequestSpecialNumberListResponse) resp);
		} else if (type == 2049) {
			return cb -> cb.onLockSelectedNumberResponse(resp);
		} else if (type == 2052) {
			return cb -> cb.onPrivateNumberSettingResponse(resp);
		}
		return type == 2053 ? cb -> cb.onCheckNumberStatusResponse(resp) : null;
	}

	@Override
	public JSONObject common(Context context, JSONObject db, JSONObject account, int tag, Map<String, String> params) throws JSONException {
		if (tag != 706 && tag != 801 && (tag < 500 || tag > 506 || tag == 503 || tag == 504)) {
			return null;
		}
		JSONObject json = new JSONObject().put("Result", 1);
		if (account == null) {
			return json.put("Result", 0).put("ErrCode", ServerStandIn.ERR_NOT_ACTIVATED).put("Reason", "not activated");
		}
		String iso = params.get("isoCountryCode");
		if (tag == 706) {
			String number = params.get("phoneNumber");
			if (takenByOther(db, account, number)) {
				return fail(json, ServerStandIn.ERR_NUMBER_TAKEN, "number not available");
			}
			int price = price(account, ServerStandIn.toInt(params.get("areaCode")), owned(account, number));
			json.put("price", price).put("isMonth", false).put("yearDollarPrice", dollars(price)).put("monthDollarPrice", dollars(price / 12))
					.put("productId", "private_number_" + price);
		} else if (tag == 801) {
			json.put("freeChance", freeChance(account)).put("isInPool", 0);
		} else if (tag == 506) {
			json.put("enable", 1);
		} else if (tag == 505) {
			json.put("historyList", topups(account));
		} else if (iso == null || !Arrays.asList(Locale.getISOCountries()).contains(iso.toUpperCase(Locale.US))) {
			return fail(json, ERR_TOPUP_COUNTRY, "country not supported");
		} else if (tag == 501 || tag == 502) {
			String target = params.get("targetNumber");
			if (target == null || !target.matches("\\d{7,15}")) {
				return fail(json, ERR_TOPUP_NUMBER, "number can't be charged");
			}
			JSONArray products = new JSONArray();
			for (int amount : TOPUP_AMOUNTS) {
				products.put(new JSONObject().put("productId", iso.toUpperCase(Locale.US) + "_" + amount).put("platformId", "1")
						.put("carrier", carrier(target, iso)).put("amount", amount).put("currencyCode", "USD").put("localAmount", amount).put("localCurrency", "USD")
						.put("commission", 0).put("takeCommission", 0));
			}
			if (tag == 501) {
				return json.put("Product", products);
			}
			// A chosen product must be one of the offered ones.
			String chosen = new JSONObject(params.containsKey("productInfo") ? params.get("productInfo") : "{}").optString("productId");
			if (!products.toString().contains("\"productId\":\"" + chosen + "\"") || chosen.isEmpty()) {
				return fail(json, ERR_TOPUP_NUMBER, "no such product");
			}
			// An order (not the check of a choice) is kept until it is paid.
			if ("order".equals(params.get("action"))) {
				if (!account.has("topups")) {
					account.put("topups", new JSONArray());
				}
				account.getJSONArray("topups").put(new JSONObject().put("transactionId", UUID.randomUUID().toString()).put("status", 2)
						.put("createTime", System.currentTimeMillis()).put("product", new JSONObject(params.get("productInfo")))
						.put("customer", new JSONObject().put("countryCode", params.get("countryCode")).put("isoCode", iso).put("targetPhoneNumber", target)));
			}
		}
		return json;
	}

	/** The account's top-up orders, each a pending one with the minutes it still waits. */
	private static JSONArray topups(JSONObject account) throws JSONException {
		JSONArray kept = account.optJSONArray("topups");
		JSONArray list = new JSONArray();
		for (int i = 0; kept != null && i < kept.length(); i++) {
			JSONObject order = new JSONObject(kept.getJSONObject(i).toString());
			if (order.optInt("status") == 2) {
				long left = order.optLong("createTime") + TOPUP_PENDING_MINUTES * 60000L - System.currentTimeMillis();
				order.put("pendingTime", Math.max(1, (left + 59999) / 60000));
			}
			list.put(order);
		}
		return list;
	}

	/** The operator of a number to top up: here the one network of its country ("<country> Telecom"). */
	private static String carrier(String number, String iso) {
		String region = iso.toUpperCase(Locale.US);
		try {
			Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse("+" + number, null);
			String own = PhoneNumberUtil.getInstance().getRegionCodeForNumber(parsed);
			region = own == null ? region : own;
		} catch (NumberParseException e) {
			// not a whole number: the country asked for
		}
		return new Locale("", region).getDisplayCountry(Locale.US) + " Telecom";
	}

	/**
	 * Up to count numbers of the country, beginning with area (an area code, or it and the exchange; none: any), national numbers of
	 * ten digits (or area and four more), that are valid numbers (of the region iso, when given) and that no one holds.
	 * An area with a * (any digit) is the whole national number.
	 */
	static List<String> offer(JSONObject db, int countryCode, String area, String iso, int count) throws JSONException {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		JSONObject held = ServerStandIn.child(db, "numbers");
		List<String> numbers = new ArrayList<>();
		int length = area.contains("*") ? area.length() : Math.max(10, area.length() + 4);
		for (int tries = 0; numbers.size() < count && tries < count * 100; tries++) {
			StringBuilder national = new StringBuilder();
			for (char digit : area.toCharArray()) {
				national.append(digit == '*' ? Character.forDigit(ServerStandIn.random.nextInt(10), 10) : digit);
			}
			while (national.length() < length) {
				national.append(ServerStandIn.random.nextInt(10));
			}
			String number = countryCode + national.toString();
			try {
				Phonenumber.PhoneNumber parsed = util.parse("+" + number, null);
				if (util.isValidNumber(parsed) && (iso == null || iso.equalsIgnoreCase(util.getRegionCodeForNumber(parsed)))
						&& !held.has(number) && !numbers.contains(number)) {
					numbers.add(number);
				}
			} catch (NumberParseException e) {
				// not a number: drawn again
			}
		}
		return numbers;
	}

	/** A US account that never had a number gets one for free. */
	static int freeChance(JSONObject account) {
		JSONArray numbers = account.optJSONArray("numbers");
		return account.optInt("countryCode") == 1 && !account.optBoolean("freeTaken") && (numbers == null || numbers.length() == 0) ? 1 : 0;
	}

	/** The credits a year of the number costs: an owned one what it was bought for (the free one the type 4 price), a new one by its kind, the free chance and how many
	 *  unexpired ones are held (as the app's buy page reads them: a vanity (special) number as an ordinary one, a toll-free one the type 3 price). */
	static int price(JSONObject account, int areaCode, JSONObject owned) {
		if (owned != null && owned.optInt("orderPrice") > 0) {
			return owned.optInt("orderPrice");
		}
		if (PrivatePhoneHelper.isTollFreeNumber(String.valueOf(areaCode))) {
			return PRICES[3][1];
		}
		if (freeChance(account) == 1) {
			return PRICES[2][1];
		}
		JSONArray numbers = account.optJSONArray("numbers");
		int place = 1;
		for (int i = 0; numbers != null && i < numbers.length(); i++) {
			place += numbers.optJSONObject(i).optInt("isExpire") == 0 ? 1 : 0;
		}
		return PRICES[2][1] + (place <= PRICES[0][3] ? PRICES[0][1] : PRICES[1][1]);
	}

	static JSONObject owned(JSONObject account, String number) throws JSONException {
		JSONArray numbers = account.optJSONArray("numbers");
		for (int i = 0; numbers != null && i < numbers.length(); i++) {
			if (numbers.getJSONObject(i).optString("phoneNumber").equals(number)) {
				return numbers.getJSONObject(i);
			}
		}
		return null;
	}

	static boolean takenByOther(JSONObject db, JSONObject account, String number) throws JSONException {
		JSONObject numbers = ServerStandIn.child(db, "numbers");
		return number == null || numbers.has(number) && numbers.getLong(number) != account.getLong("userId");
	}

	/** What credits cost in dollars, as the store sells them (100 credits a dollar). */
	private static float dollars(int credits) {
		return credits / 100f;
	}

	private static JSONObject fail(JSONObject json, int errCode, String reason) throws JSONException {
		return json.put("Result", 0).put("ErrCode", errCode).put("Reason", reason);
	}
}
