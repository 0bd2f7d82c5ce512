// Stand-in for the app's server behind libtzim, its part for credits: check-in levels and history, redeem codes, lottery, gifts, offer walls, products, ad lists: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.core.app.im.datatype.DTGetAdListCmd;
import me.core.app.im.datatype.DTGetAdOfferwallCmd;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaCmd;
import me.core.app.im.datatype.DTGetVirtualProductListCmd;
import me.core.app.im.datatype.DTGiftSendCmd;
import me.syvovik.app.im.datatype.DTAdOfferInfo;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.DTGetAdListResponse;
import me.syvovik.app.im.datatype.DTGetAdOfferwallResponse;
import me.syvovik.app.im.datatype.DTGetConfigPropertyListResponse;
import me.syvovik.app.im.datatype.DTGetCouponListResponse;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaResponse;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTGiftSendResponse;
import me.syvovik.app.im.datatype.DTNotifyAdServerPrepareOfferwallResponse;
import me.syvovik.app.im.datatype.DTQueryHasPurchasedCreditsResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.datatype.QuotaInfo;
import me.syvovik.app.im.datatype.message.DTMessage;

public final class ServerCredits implements ServerStandIn.Part {
	static final long DAY = 24L * 3600 * 1000;
	/** Check-in levels: "upgrade" is what a week of check-ins must reach to rise from the level, "keep" what holds it. */
	static final String CHECKIN_RULES = "{\"0\":{\"upgrade\":{\"minCheckInTimes\":1,\"minCreditsEarn\":1}},"
			+ "\"1\":{\"upgrade\":{\"minCheckInTimes\":3,\"minCreditsEarn\":6}},"
			+ "\"2\":{\"upgrade\":{\"minCheckInTimes\":5,\"minCreditsEarn\":10},\"keep\":[{\"minCheckInTimes\":3,\"minCreditsEarn\":6}]},"
			+ "\"3\":{\"keep\":[{\"minCheckInTimes\":5,\"minCreditsEarn\":10}]}}";
	/** The credit packs on sale: id, credits, price in US dollars. */
	static final Object[][] CREDIT_PACKS = { { "credits_001", 200, 1.99f }, { "credits_002", 500, 4.99f }, { "credits_003", 1000, 9.99f } };
	/** The version of the server's config (789), named in the login's info bus (105) so the app asks for it. */
	static final int CONFIG_VERSION = 1;
	/** The app's common config (789) while the state's "config" holds none as "appCommonConfig". */
	static final String APP_COMMON_CONFIG = "{}";
	/** The lottery is open in every country; a round is drawn each day at 20:00 GMT. */
	static final String LOTTERY_CONFIG = "{\"isOnLine\":1,\"isOpenAllCountries\":1}";
	static final String LOTTERY_SETTING = "{\"oneLotteryLimit\":10,\"lotteryTicketPriceCredits\":2,\"lottery_lifeDays\":7,\"onePurchaseLimit\":5,"
			+ "\"oneLotteryCostRate\":0.5,\"start_time\":{\"hour\":0,\"minute\":0,\"gmt\":0},\"end_time\":{\"hour\":19,\"minute\":30,\"gmt\":0},"
			+ "\"run_time\":{\"hour\":20,\"minute\":0,\"gmt\":0},\"prize_credits\":{\"prize_1_credits\":1000,\"prize_2_credits\":100,\"prize_3_credits\":10}}";
	/** Credits one may buy with Google Play per quota period (seconds). */
	static final int PURCHASE_QUOTA = 5000;
	static final int QUOTA_PERIOD = 24 * 3600;
	static final int ERR_PRODUCT_NOT_EXIST = 40;
	static final int ERR_CODE_UNKNOWN = 102;
	static final int ERR_CODE_USED = 84002;
	static final int ERR_OWN_GIFT = 101;

	/** Issues a redeem code worth the credits; the server issues none by itself. */
	public static synchronized void issueCode(Context context, String code, double credits) {
		try {
			JSONObject db = ServerStandIn.load(context);
			ServerStandIn.child(db, "codes").put(code, new JSONObject().put("credits", credits));
			ServerStandIn.save(context, db);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public DTRestCallBase answer(Context context, JSONObject db, JSONObject account, int type, Object cmd) throws JSONException {
		switch (type) {
		case 546:
			DTGetPurchaseQuotaResponse quota = new DTGetPurchaseQuotaResponse();
			quota.quotas = new ArrayList<>();
			for (int i = 0; i < ((DTGetPurchaseQuotaCmd) cmd).types.size(); i++) {
				QuotaInfo info = new QuotaInfo();
				info.maxQuota = PURCHASE_QUOTA;
				info.availableQuota = PURCHASE_QUOTA - (account == null ? 0 : (int) account.optDouble("purchased", 0));
				info.expiration = QUOTA_PERIOD;
				quota.quotas.add(info);
			}
			return ok(quota);
		case 788:
			return adList((DTGetAdListCmd) cmd);
		case 789:
			DTGetConfigPropertyListResponse config = new DTGetConfigPropertyListResponse();
			config.versionCode = CONFIG_VERSION;
			config.lotterySettingConfig = LOTTERY_CONFIG;
			config.lotterySetting = LOTTERY_SETTING;
			config.appCommonConfig = ServerStandIn.child(db, "config").optString("appCommonConfig", APP_COMMON_CONFIG);
			return ok(config);
		case 1285:
			DTGetCouponListResponse coupons = new DTGetCouponListResponse();
			coupons.coupons = new ArrayList<DTCouponType>();
			return ok(coupons);
		case 1287:
			return gift(db, account, (DTGiftSendCmd) cmd);
		case 1290:
			return ServerStandIn.fail(new DTBrainTreePurchaseResponse(), -1, "purchase not paid");
		case 1296:
			return products((DTGetVirtualProductListCmd) cmd);
		case 2088:
			return ok(new DTNotifyAdServerPrepareOfferwallResponse());
		case 2089:
			return offers((DTGetAdOfferwallCmd) cmd);
		case 2133:
			DTQueryHasPurchasedCreditsResponse purchased = new DTQueryHasPurchasedCreditsResponse();
			purchased.hasPurchased = account != null && account.optDouble("purchased", 0) > 0;
			return ok(purchased);
		default:
			return null;
		}
	}

	@Override
	public JSONObject common(Context context, JSONObject db, JSONObject account, int tag, Map<String, String> params) throws JSONException {
		if (tag != 5 && tag != 105 && (tag < 850 || tag > 856) && tag != 952 && tag != 3201 && (tag < 1001 || tag > 1003)) {
			return null;
		} else if (tag == 105) {
			// The login's info bus: no ad type is barred, and the config versions the app compares with its own.
			return new JSONObject().put("Result", 1).put("blackAdTypes", new JSONArray())
					.put("getConfigVersionCodeListResponse", new JSONObject().put("configVerCode", CONFIG_VERSION));
		}
		JSONObject json = new JSONObject().put("Result", 1);
		if (account == null) {
			return json.put("Result", 0).put("ErrCode", ServerStandIn.ERR_NOT_ACTIVATED).put("Reason", "not activated");
		}
		long now = System.currentTimeMillis();
		draw(db, now);
		if (tag == 5) {
			// A Google Play purchase of the order ended unpaid: the order keeps the store's response code.
			JSONObject order = ServerStandIn.child(db, "orders").optJSONObject(String.valueOf(params.get("developerPayload")));
			if (order == null) {
				return json.put("Result", 0).put("ErrCode", -1).put("Reason", "no such order");
			}
			order.put("responseCode", ServerStandIn.toInt(params.get("response_code")));
			return json.put("developerPayload", params.get("developerPayload"));
		} else if (tag == 850) {
			return buyTickets(account, ServerStandIn.toInt(params.get("ticketsCount")), json, now);
		} else if (tag == 851) {
			return json.put("currentLotteryID", lotteryId(now)).put("correctingTimeGMT", now).put("lotteryList", records(account, "lotteries"));
		} else if (tag == 852) {
			return json;
		} else if (tag == 853 || tag == 854) {
			return result(account, record(account, ServerStandIn.toInt(params.get("lotteryID"))), tag == 854, !"1".equals(params.get("status")), json);
		} else if (tag == 855 || tag == 856) {
			return lotteryStatistic(db, tag == 855 ? lotteryId(now) : ServerStandIn.toInt(params.get("lotteryID")), tag == 856, json);
		} else if (tag == 3201) {
			return taskStatus(account, ServerStandIn.toInt(params.get("lotteryID")), json, now);
		} else if (tag == 952) {
			return redeem(db, account, params.get("code"), json);
		} else if (tag == 1001) {
			return checkin(account, params, json, now);
		} else if (tag == 1002) {
			return json.put("level", account.optInt("checkinLevel")).put("checkInRules", new JSONObject(CHECKIN_RULES));
		}
		JSONArray checkins = records(account, "checkins");
		double earned = 0;
		for (int i = 0; i < checkins.length(); i++) {
			JSONObject c = checkins.getJSONObject(i);
			earned += c.getLong("checkinTime") > now - 7 * DAY ? c.getDouble("earnedCredits") : 0;
		}
		return json.put("earnedCredits", earned).put("purchasedCredits", account.optDouble("purchased", 0))
				.put("checkinRecords", checkins).put("levelChangedRecords", records(account, "levelChanges"));
	}

	/**
	 * Google Play orders: an order is made for a product on sale, and reports of failed purchases are
	 * taken; nothing was paid, so no purchase verifies or is delivered.
	 */
	@Override
	public JSONObject http(Context context, JSONObject db, JSONObject account, String path, Map<String, String> params) throws JSONException {
		boolean inApp = path.equals("/billing/gpiab/createOrder");
		if (!inApp && !path.equals("/dtpay/api/v1/trade/create")) {
			return path.startsWith("/billing/gpiab/") || path.startsWith("/dtpay/api/") ? new JSONObject().put("Result", 0).put("success", false)
					.put("ErrCode", -1).put("Reason", "purchase not paid") : null;
		} else if (account == null) {
			return new JSONObject().put("Result", 0).put("ErrCode", ServerStandIn.ERR_NOT_ACTIVATED).put("Reason", "not activated");
		}
		boolean onSale = !inApp;
		for (Object[] pack : CREDIT_PACKS) {
			onSale |= pack[0].equals(params.get("productId"));
		}
		if (!onSale) {
			return new JSONObject().put("Result", 0).put("ErrCode", ERR_PRODUCT_NOT_EXIST).put("Reason", "no such product");
		}
		String payload = UUID.randomUUID().toString();
		ServerStandIn.child(db, "orders").put(payload, new JSONObject().put("userId", account.getLong("userId"))
				.put("productId", params.get("productId")).put("time", System.currentTimeMillis()));
		JSONObject order = new JSONObject().put("developerPayload", payload).put("maxQuota", PURCHASE_QUOTA)
				.put("usedQuota", (int) account.optDouble("purchased", 0));
		return inApp ? order.put("Result", 1) : new JSONObject().put("success", true).put("data", order);
	}

	@Override
	public Consumer<TpClientForJNI.NativeCallback> callback(int type, DTRestCallBase resp) {
		switch (type) {
		case 788:
			return cb -> cb.onGetAdListResponse((DTGetAdListResponse) resp);
		case 789:
			return cb -> cb.onGetConfigPropertyListResponse((DTGetConfigPropertyListResponse) resp);
		case 1285:
			return cb -> cb.onGetCouponListResponse((DTGetCouponListResponse) resp);
		case 1287:
			return cb -> cb.onGiftSendResponse((DTGiftSendResponse) resp);
		case 1296:
			return cb -> cb.onGetVirtualProductListResponse((DTGetVirtualProductListResponse) resp);
		default:
			return null;
		}
	}

	/** Once a day (in the user's time zone) the check-in credits join the balance; the week's check-ins set the level. */
	private static JSONObject checkin(JSONObject account, Map<String, String> params, JSONObject json, long now) throws JSONException {
		TimeZone zone = TimeZone.getTimeZone(params.containsKey("tz") ? params.get("tz") : "GMT");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(zone);
		String today = format.format(new Date(now));
		boolean duplicated = today.equals(account.optString("checkinDay"));
		double reward = duplicated ? 0 : ServerStandIn.CHECKIN_CREDITS;
		account.put("checkinDay", today).put("balance", account.getDouble("balance") + reward);
		if (!duplicated) {
			float timezone = zone.getRawOffset() / 3600000f;
			JSONArray checkins = records(account, "checkins");
			checkins.put(new JSONObject().put("checkinTime", now).put("timezone", timezone).put("earnedCredits", reward));
			int level = level(checkins, now);
			int last = account.optInt("checkinLevel");
			if (level != last) {
				records(account, "levelChanges").put(new JSONObject().put("changedTime", now).put("timezone", timezone)
						.put("changedType", level > last ? 1 : -1).put("currentLevel", level));
				account.put("checkinLevel", level);
			}
			json.put("userLevel", new JSONObject().put("level", level).put("lastLevel", last).put("levelChangeTriggered", level != last));
		}
		return json.put("rewardCredits", reward).put("isDuplicated", duplicated).put("autoFlag", "1".equals(params.get("auto")))
				.put("mode", ServerStandIn.toInt(params.get("mode")));
	}

	/** The lottery on sale: the one of the next draw, named by the day (GMT) it is drawn on; after the sales end (end_time) the next day's. */
	static long lotteryId(long now) throws JSONException {
		JSONObject end = new JSONObject(LOTTERY_SETTING).getJSONObject("end_time");
		return (now + DAY - (end.getInt("hour") * 60 + end.getInt("minute")) * 60000L) / DAY;
	}

	/** The buyer's record of the lottery, or null when he bought none of its tickets. */
	private static JSONObject record(JSONObject account, long id) throws JSONException {
		JSONArray lotteries = records(account, "lotteries");
		JSONObject lottery = null;
		for (int i = 0; i < lotteries.length(); i++) {
			lottery = lotteries.getJSONObject(i).getLong("lotteryID") == id ? lotteries.getJSONObject(i) : lottery;
		}
		return lottery;
	}

	/**
	 * Each lottery whose draw time has passed is drawn once, among the tickets bought into it: the setting's prizes, the
	 * first (highest) first, each to the buyer of a ticket drawn by chance among those of buyers not yet winning. A drawn
	 * lottery expires lottery_lifeDays after its draw.
	 */
	private static void draw(JSONObject db, long now) throws JSONException {
		Map<Long, List<JSONObject>> tickets = new HashMap<>();
		JSONObject users = ServerStandIn.child(db, "users");
		for (Iterator<String> it = users.keys(); it.hasNext();) {
			JSONArray lotteries = users.getJSONObject(it.next()).optJSONArray("lotteries");
			for (int i = 0; lotteries != null && i < lotteries.length(); i++) {
				JSONObject lottery = lotteries.getJSONObject(i);
				if ("waiting".equals(lottery.getString("runStatus")) && lottery.getLong("runTime") <= now) {
					tickets.putIfAbsent(lottery.getLong("lotteryID"), new ArrayList<JSONObject>());
					tickets.get(lottery.getLong("lotteryID")).addAll(Collections.nCopies(lottery.getInt("totalCount"), lottery));
					lottery.put("runStatus", "complete").put("isWinPrize", false);
				}
				lottery.put("isExpired", "complete".equals(lottery.getString("runStatus")) && lottery.getLong("expireTime") < now);
			}
		}
		JSONObject prizes = new JSONObject(LOTTERY_SETTING).getJSONObject("prize_credits");
		for (List<JSONObject> drawn : tickets.values()) {
			Collections.shuffle(drawn, ServerStandIn.random);
			for (int p = 1; prizes.has("prize_" + p + "_credits") && !drawn.isEmpty(); p++) {
				JSONObject winner = drawn.get(0).put("isWinPrize", true).put("prizeName", "prize_" + p).put("prizeCredits", prizes.getInt("prize_" + p + "_credits"));
				drawn.removeIf(ticket -> ticket == winner);
			}
		}
	}

	/**
	 * A drawn lottery's result for its buyer, which he has now queried (853), or the prize he won (854), received unless the
	 * claim is only announced (status 1): credited once, and not once expired.
	 */
	private static JSONObject result(JSONObject account, JSONObject lottery, boolean prize, boolean receive, JSONObject json) throws JSONException {
		if (lottery == null || !"complete".equals(lottery.getString("runStatus")) || prize && !lottery.optBoolean("isWinPrize")) {
			return json.put("Result", 0).put("ErrCode", -1).put("Reason", lottery == null ? "no tickets in the lottery"
					: "complete".equals(lottery.getString("runStatus")) ? "no prize won" : "not drawn yet");
		}
		lottery.put("hasQueriedResult", true);
		if (prize && receive && !lottery.getBoolean("isExpired") && !lottery.optBoolean("hasReceivedPrize")) {
			account.put("balance", account.getDouble("balance") + lottery.getInt("prizeCredits"));
			lottery.put("hasReceivedPrize", true);
		}
		return json.put("lotteryID", lottery.getLong("lotteryID")).put("isExpired", lottery.getBoolean("isExpired"))
				.put("isWinPrize", lottery.optBoolean("isWinPrize")).put("expireTime", lottery.getLong("expireTime"))
				.put("prizeName", lottery.optString("prizeName")).put("prizeCredits", lottery.optInt("prizeCredits"))
				.put("hasReceivedPrize", lottery.optBoolean("hasReceivedPrize") ? 1 : 0);
	}

	/** The buyer's lottery tasks: his tickets of the lottery, the last seven days' check-ins and whether he checked in today (GMT). */
	private static JSONObject taskStatus(JSONObject account, long id, JSONObject json, long now) throws JSONException {
		JSONObject lottery = record(account, id);
		JSONArray checkins = records(account, "checkins");
		int week = 0;
		int today = 0;
		for (int i = 0; i < checkins.length(); i++) {
			week += checkins.getJSONObject(i).getLong("checkinTime") > now - 7 * DAY ? 1 : 0;
			today = checkins.getJSONObject(i).getLong("checkinTime") / DAY == now / DAY ? 1 : today;
		}
		return json.put("lotteryID", id).put("buyTicketCount", lottery == null ? 0 : lottery.getInt("totalCount"))
				.put("checkinCount", week).put("isTodayCheckin", today);
	}

	/** Tickets of the lottery on sale, paid with credits at the ticket price; refused when the balance can't pay them. */
	private static JSONObject buyTickets(JSONObject account, int count, JSONObject json, long now) throws JSONException {
		JSONObject setting = new JSONObject(LOTTERY_SETTING);
		double cost = count * setting.getDouble("lotteryTicketPriceCredits");
		if (count < 1) {
			return json.put("Result", 0).put("ErrCode", -1).put("Reason", "no tickets");
		} else if (account.getDouble("balance") < cost) {
			return json.put("Result", 0).put("ErrCode", ServerStandIn.ERR_LOW_BALANCE).put("Reason", "balance too low");
		}
		account.put("balance", account.getDouble("balance") - cost);
		long id = lotteryId(now);
		JSONObject lottery = record(account, id);
		if (lottery == null) {
			long runTime = id * DAY + setting.getJSONObject("run_time").getInt("hour") * 3600000L;
			lottery = new JSONObject().put("lotteryID", id).put("runTime", runTime).put("expireTime", runTime + setting.getInt("lottery_lifeDays") * DAY)
					.put("totalCount", 0).put("runStatus", "waiting");
			records(account, "lotteries").put(lottery);
		}
		lottery.put("totalCount", lottery.getInt("totalCount") + count);
		return json.put("lotteryID", id).put("runTime", lottery.getLong("runTime")).put("totalCount", lottery.getInt("totalCount")).put("couponUseFlag", "false");
	}

	/** Who holds tickets of the lottery, most tickets first, and the credits spent on it; or (prizes) who won in its draw, the highest prize first, and the credits won (in each row's ticketsCount, where the app reads them). */
	private static JSONObject lotteryStatistic(JSONObject db, long id, boolean prizes, JSONObject json) throws JSONException {
		List<JSONObject> holders = new ArrayList<>();
		JSONObject users = ServerStandIn.child(db, "users");
		int credits = 0;
		for (Iterator<String> it = users.keys(); it.hasNext();) {
			JSONObject user = users.getJSONObject(it.next());
			JSONArray lotteries = user.optJSONArray("lotteries");
			for (int i = 0; lotteries != null && i < lotteries.length(); i++) {
				JSONObject lottery = lotteries.getJSONObject(i);
				if (lottery.getLong("lotteryID") == id && (!prizes || lottery.optBoolean("isWinPrize"))) {
					holders.add(new JSONObject().put("elraniaID", user.optString("publicId")).put("ticketsCount", lottery.getInt(prizes ? "prizeCredits" : "totalCount"))
							.putOpt("prizeName", lottery.opt("prizeName")).putOpt("prizeCredits", lottery.opt("prizeCredits")));
					credits += prizes ? lottery.getInt("prizeCredits") : lottery.getInt("totalCount") * new JSONObject(LOTTERY_SETTING).getInt("lotteryTicketPriceCredits");
				}
			}
		}
		String by = prizes ? "prizeCredits" : "ticketsCount";
		holders.sort((a, b) -> b.optInt(by) - a.optInt(by));
		JSONArray top = new JSONArray();
		for (JSONObject holder : holders) {
			top.put(holder.put("ranking", top.length() + 1));
		}
		return json.put("totalUser", holders.size()).put("totalCredits", credits).put("topUsers", top);
	}

	/** The highest level whose upgrade rule the last seven days' check-ins meet. */
	private static int level(JSONArray checkins, long now) throws JSONException {
		int times = 0;
		double credits = 0;
		for (int i = 0; i < checkins.length(); i++) {
			JSONObject c = checkins.getJSONObject(i);
			if (c.getLong("checkinTime") > now - 7 * DAY) {
				times++;
				credits += c.getDouble("earnedCredits");
			}
		}
		JSONObject rules = new JSONObject(CHECKIN_RULES);
		int level = 0;
		while (rules.getJSONObject(String.valueOf(level)).has("upgrade")) {
			JSONObject up = rules.getJSONObject(String.valueOf(level)).getJSONObject("upgrade");
			if (times < up.getInt("minCheckInTimes") || credits < up.getDouble("minCreditsEarn")) {
				break;
			}
			level++;
		}
		return level;
	}

	/** A code the server issued gives its credits once; any other code is unknown. */
	private static JSONObject redeem(JSONObject db, JSONObject account, String code, JSONObject json) throws JSONException {
		JSONObject issued = ServerStandIn.child(db, "codes").optJSONObject(code == null ? "" : code.trim());
		json.put("Code", code);
		if (issued == null) {
			return json.put("Result", 0).put("ErrCode", ERR_CODE_UNKNOWN);
		} else if (issued.has("usedBy")) {
			return json.put("Result", 0).put("ErrCode", ERR_CODE_USED);
		}
		issued.put("usedBy", account.getLong("userId"));
		account.put("balance", account.getDouble("balance") + issued.getDouble("credits"));
		return json.put("InviteeBonus", issued.getInt("credits")).put("InviteeUserId", account.getString("userId"));
	}

	/**
	 * The sender's credits go to the receiver, and a gift message (14) from the sender with the amount: handed to the app at
	 * once when the receiver is its logged-in user, else kept in the receiver's inbox; a receiver the server keeps no account
	 * for is refused.
	 */
	private static DTGiftSendResponse gift(JSONObject db, JSONObject account, DTGiftSendCmd cmd) throws JSONException {
		DTGiftSendResponse resp = new DTGiftSendResponse();
		JSONObject receiver = ServerStandIn.child(db, "users").optJSONObject(String.valueOf(cmd.toUserId));
		if (account == null) {
			return ServerStandIn.fail(resp, ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		} else if (cmd.toUserId == account.getLong("userId") || cmd.amount <= 0) {
			return ServerStandIn.fail(resp, ERR_OWN_GIFT, "no such gift");
		} else if (receiver == null) {
			return ServerStandIn.fail(resp, ServerAccounts.ERR_NO_ACCOUNT, "no such user");
		} else if (account.getDouble("balance") < cmd.amount) {
			return ServerStandIn.fail(resp, ServerStandIn.ERR_LOW_BALANCE, "balance too low");
		}
		account.put("balance", account.getDouble("balance") - cmd.amount);
		receiver.put("balance", receiver.getDouble("balance") + cmd.amount);
		DTMessage message = new DTMessage();
		message.setMsgType(14);
		message.setMsgId(String.valueOf(TpClientForJNI.nativeAllocMessageId(0)));
		message.setSenderId(account.getString("userId"));
		message.setConversationUserId(account.getString("userId"));
		message.setMsgTimestamp(System.currentTimeMillis());
		message.setMsgTime(System.currentTimeMillis());
		message.setContent(String.valueOf(cmd.amount));
		if (cmd.toUserId == TpClientForJNI.loggedInUserId) {
			TpClientForJNI.post(cb -> cb.onMessageIn(message));
		} else {
			ServerStandIn.inbox(db, String.valueOf(cmd.toUserId)).put(ServerStandIn.kept(message, String.valueOf(cmd.toUserId)));
		}
		return ok(resp);
	}

	/** The ad networks the server offers, for every country; the request's cookie is the ad list version. */
	private static DTGetAdListResponse adList(DTGetAdListCmd cmd) {
		DTGetAdListResponse resp = new DTGetAdListResponse();
		resp.nonIncentiveAdList = new ArrayList<Integer>();
		resp.nonIncentiveAdList.add(28);
		resp.refreshPriodInSeconds = 30;
		resp.videoList = "36,4,3";
		resp.videoExList = resp.videoList;
		resp.videoLimitPeriod = 24;
		resp.videoLimit = "36-5,4-5,3-5"; // plays a day for each video network
		resp.screenADList = "28,1239";
		resp.offerWallWeightList = new ArrayList<>();
		resp.appWallProviders = "34,39";
		resp.adConfig = "{}";
		resp.nativeAdConfig = "{}";
		resp.commonConfig = "{}";
		return ok(resp);
	}

	/** The credit packs, as the server's own products and as Google Play products of the same ids. */
	private static DTGetVirtualProductListResponse products(DTGetVirtualProductListCmd cmd) {
		DTGetVirtualProductListResponse resp = new DTGetVirtualProductListResponse();
		resp.gpInAppProductList = new ArrayList<>();
		resp.selfProductList = new ArrayList<>();
		resp.paymentTypes = new ArrayList<>();
		resp.paymentTypes.add(cmd.productType);
		for (Object[] pack : cmd.virtualProductType == 1 ? CREDIT_PACKS : new Object[0][]) {
			DTVirtualProduct product = new DTVirtualProduct();
			product.productId = (String) pack[0];
			product.name = pack[1] + " Credits";
			product.subject = product.name;
			product.type = cmd.virtualProductType;
			product.amount = (Integer) pack[1];
			product.price = (Float) pack[2];
			product.priceUSD = product.price;
			product.currency = "USD";
			product.isoCountryCode = cmd.isoCountryCode;
			resp.selfProductList.add(product);
			DTGPInAppProduct gp = new DTGPInAppProduct();
			gp.productId = product.productId;
			gp.gpProductId = product.productId;
			gp.name = product.name;
			gp.type = product.type;
			gp.amount = product.amount;
			resp.gpInAppProductList.add(gp);
		}
		return ok(resp);
	}

	/** The offers the app submitted that are not yet completed, named by provider and offer id. */
	private static DTGetAdOfferwallResponse offers(DTGetAdOfferwallCmd cmd) throws JSONException {
		DTGetAdOfferwallResponse resp = new DTGetAdOfferwallResponse();
		JSONObject json = new JSONObject(cmd.json == null ? "{}" : cmd.json);
		resp.downloadOfferList = offerList(json.optJSONArray("downloadOffer"));
		resp.otherOfferList = offerList(json.optJSONArray("otherOffer"));
		return ok(resp);
	}

	private static ArrayList<DTAdOfferInfo> offerList(JSONArray submitted) {
		ArrayList<DTAdOfferInfo> list = new ArrayList<>();
		for (int i = 0; submitted != null && i < submitted.length(); i++) {
			JSONObject o = submitted.optJSONObject(i);
			if (o != null && !o.optBoolean("completed")) {
				DTAdOfferInfo offer = new DTAdOfferInfo();
				offer.adProviderId = o.optInt("adprovider_id");
				offer.offerId = o.optString("offerid");
				offer.offerName = o.optString("name");
				offer.md5Name = o.optString("md5Name");
				offer.amount = (int) o.optDouble("rewards", 0);
				list.add(offer);
			}
		}
		return list;
	}

	private static JSONArray records(JSONObject account, String key) throws JSONException {
		if (!account.has(key)) {
			account.put(key, new JSONArray());
		}
		return account.getJSONArray(key);
	}

	private static <T extends DTRestCallBase> T ok(T resp) {
		resp.result = 1;
		return resp;
	}
}
