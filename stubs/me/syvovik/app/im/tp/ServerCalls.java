// Stand-in for the app's server behind libtzim, its part for calls: call requests, rates, conference calls, blocks and call history: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import apptype.UrlConstants;
import me.core.app.im.datatype.DTBuyUserCallRecordingCmd;
import me.core.app.im.datatype.DTDeletePstnCallRecordCmd;
import me.core.app.im.datatype.DTForwardCallRecordingCmd;
import me.core.app.im.datatype.DTGetUserCallRecordingsCmd;
import me.core.app.im.datatype.DTPSTNEndCallReportCmd;
import me.core.app.im.datatype.DTQueryPSTNCallRecordCmd;
import me.syvovik.app.im.datatype.DTBuyUserCallRecordingResponse;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.datatype.DTForwardCallRecordingResponse;
import me.syvovik.app.im.datatype.DTGetBlockUserListResponse;
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.DTQueryPSTNCallRecordResponse;
import me.syvovik.app.im.datatype.DtPstnCallDeleteRecordResponse;
import me.syvovik.app.im.datatype.PSTNCallRecord;
import me.syvovik.app.im.datatype.QueryPSTNCallRecordParam;
import me.syvovik.app.im.datatype.QueryPSTNCallRecordResponse;
import me.syvovik.app.im.datatype.DTQueryRateInfoCmd;
import me.syvovik.app.im.datatype.DTQueryRateInfoResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.PGSInfo;
import me.syvovik.app.im.datatype.RateCountryInfoItem;
import me.syvovik.app.im.datatype.RateInfoTargetPhoneNumber;
import me.syvovik.app.im.datatype.RatePhoneInfoItem;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallCommonMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestResponseMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallResultMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRingNotificationMessage;

final class ServerCalls implements ServerStandIn.Part {
	/** The user id of the server's gateway (PGS) that places calls to phone numbers. */
	static final String GATEWAY = "90001";
	static final int ERR_GATEWAY_LOW_BALANCE = 8196;
	/** The server's "country not supported": no country has the code asked for. */
	static final int ERR_NO_RATE = 50101;
	/** A recording's price above the balance: the code the recordings screen answers with its low-balance dialog. */
	static final int ERR_RECORDING_LOW_BALANCE = 431;
	/** A recording the account doesn't keep. */
	static final int ERR_NO_RECORDING = 432;
	/** A call recording is kept this long (seconds) from when it was made. */
	static final long RECORDING_LIFE = 7 * 24 * 3600;
	/** Where the HTTP stand-in serves recordings; the app takes a key's address from a playlist's address up to ".net". */
	static final String RECORDINGS = "/recordings.net/";
	/** A recording is played as silent MP3 frames (MPEG-1 layer III, 32 kbit/s, 32 kHz, mono): 144 bytes, 36 ms each. */
	private static final byte[] SILENT_FRAME_HEADER = { (byte) 0xFF, (byte) 0xFB, 0x18, (byte) 0xC0 };
	private static final int FRAME_BYTES = 144, FRAME_MS = 36;
	/** The callee's phone rings this long after the request, and answers this long after it. */
	static final long RING_AFTER_MS = 1000, ANSWER_AFTER_MS = 4000;
	/** Credits a minute, by world numbering zone: the first digit of the country code. */
	private static final double[] ZONE_RATES = { 5, 1, 8, 2, 2, 4, 3, 3, 2, 5 };
	/** Countries with a cheaper standard-quality line next to the premium one (rate levels 1 and 1001). */
	private static final int[] STANDARD_AREAS = { 1, 33, 44, 49, 52, 63, 91 };
	private static final Handler handler = new Handler(Looper.getMainLooper());

	static double rate(int countryCode) {
		return countryCode > 0 ? ZONE_RATES[String.valueOf(countryCode).charAt(0) - '0'] : ZONE_RATES[0];
	}

	private static boolean known(int countryCode) {
		return !"ZZ".equals(PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode));
	}

	private static boolean standardArea(int countryCode) {
		for (int area : STANDARD_AREAS) {
			if (area == countryCode) {
				return true;
			}
		}
		return false;
	}

	@Override
	public DTRestCallBase answer(Context context, JSONObject db, JSONObject account, int type, Object cmd) throws JSONException {
		if (type != 784 && type != 785 && type != 2150 && type != 540 && type != 1032 && type != 786 && type != 1536 && type != 1537 && type != 1540) {
			return null;
		}
		if (account == null) {
			return ServerStandIn.fail(type == 784 ? new DTPstnCallRequestResponse() : type == 540 ? new DTGetBlockUserListResponse()
					: type == 2150 ? new DTQueryRateInfoResponse() : type == 1032 ? new DTQueryPSTNCallRecordResponse()
					: type == 786 ? new DtPstnCallDeleteRecordResponse() : type == 1536 ? new DTGetUserCallRecordingsResponse()
					: type == 1537 ? new DTBuyUserCallRecordingResponse() : type == 1540 ? new DTForwardCallRecordingResponse()
					: new DTRestCallBase(), ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		if (type == 784) {
			// The gateway for the number: it checks the balance when the request reaches it.
			DTPstnCallRequestResponse resp = new DTPstnCallRequestResponse();
			PGSInfo pgs = new PGSInfo();
			pgs.agentId = GATEWAY;
			pgs.sipProviderList.add("1");
			resp.pgsList = new ArrayList<>();
			resp.pgsList.add(pgs);
			resp.callRateVer = 1;
			resp.smsRateVer = 1;
			resp.result = 1;
			return resp;
		} else if (type == 785) {
			endCall(db, account, ((DTPSTNEndCallReportCmd) cmd).transactionId);
		} else if (type == 1536) {
			return recordings(account, ((DTGetUserCallRecordingsCmd) cmd).type);
		} else if (type == 1537) {
			return buyRecording(account, ((DTBuyUserCallRecordingCmd) cmd).recordID);
		} else if (type == 1540) {
			return forwardRecording(account, (DTForwardCallRecordingCmd) cmd);
		} else if (type == 2150) {
			return rates(db, (DTQueryRateInfoCmd) cmd);
		} else if (type == 1032) {
			return callRecords(account, ((DTQueryPSTNCallRecordCmd) cmd).queryPSTNCallRecordParam);
		} else if (type == 786) {
			for (Long transactionId : ((DTDeletePstnCallRecordCmd) cmd).cdrTransactionIdList) {
				ServerStandIn.child(account, "calls").remove(String.valueOf(transactionId));
			}
			DtPstnCallDeleteRecordResponse resp = new DtPstnCallDeleteRecordResponse();
			resp.result = 1;
			return resp;
		} else {
			DTGetBlockUserListResponse resp = new DTGetBlockUserListResponse();
			resp.blockUserList = ServerStandIn.gson.fromJson(blocks(account).toString(), new com.google.gson.reflect.TypeToken<ArrayList<Long>>() {}.getType());
			resp.blockUserListVersionCode = account.optLong("blockVer");
			resp.result = 1;
			return resp;
		}
		DTRestCallBase resp = new DTRestCallBase();
		resp.result = 1;
		return resp;
	}

	@Override
	public Consumer<TpClientForJNI.NativeCallback> callback(int type, DTRestCallBase resp) {
		if (type == 784) {
			return cb -> cb.onApplyPstnCallResponse((DTPstnCallRequestResponse) resp);
		}
		if (type == 1032) {
			return cb -> cb.onQueryPSTNCallRecordResponse((DTQueryPSTNCallRecordResponse) resp);
		}
		if (type == 786) {
			return cb -> cb.onDeletePstnCallRecordResponse((DtPstnCallDeleteRecordResponse) resp);
		}
		if (type == 1536) {
			return cb -> cb.onGetUserCallRecordingsResponse((DTGetUserCallRecordingsResponse) resp);
		}
		if (type == 1537) {
			return cb -> cb.onBuyUserCallRecordingResponse((DTBuyUserCallRecordingResponse) resp);
		}
		if (type == 1540) {
			return cb -> cb.onForwardCallRecordingResponse((DTForwardCallRecordingResponse) resp);
		}
		return type == 540 ? cb -> cb.onGetBlockUserList((DTGetBlockUserListResponse) resp) : null;
	}

	/** The charged calls that started in the month asked for ("yyyy-MM" in the caller's time zone). */
	private static DTQueryPSTNCallRecordResponse callRecords(JSONObject account, QueryPSTNCallRecordParam param) throws JSONException {
		SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.US);
		month.setTimeZone(TimeZone.getTimeZone(param.timezone == null ? "GMT" : param.timezone));
		QueryPSTNCallRecordResponse info = new QueryPSTNCallRecordResponse();
		info.month = param.month;
		info.creditExchangeRatio = 1;
		info.callRecordList = new ArrayList<>();
		JSONObject calls = ServerStandIn.child(account, "calls");
		for (Iterator<String> ids = calls.keys(); ids.hasNext();) {
			String id = ids.next();
			JSONObject call = calls.getJSONObject(id);
			if (call.has("charge") && month.format(new Date(call.getLong("connectedAt"))).equals(param.month)) {
				PSTNCallRecord record = new PSTNCallRecord();
				record.transactionId = Long.parseLong(id);
				record.startTime = call.getLong("connectedAt");
				record.targetPhoneNum = call.getString("number");
				record.duration = call.getInt("duration");
				record.rate = (float) call.getDouble("rate");
				record.cost = (float) call.getDouble("charge");
				record.callType = PSTNCallRecord.CALL_TYPE_INTERNET_CALL;
				info.callRecordList.add(record);
			}
		}
		DTQueryPSTNCallRecordResponse resp = new DTQueryPSTNCallRecordResponse();
		resp.queryInfo = info;
		resp.result = 1;
		return resp;
	}

	/** The account's recordings of the type asked for that are still kept, each with the seconds it and its address have left. */
	private static DTGetUserCallRecordingsResponse recordings(JSONObject account, int type) throws JSONException {
		JSONArray kept = account.optJSONArray("recordings");
		JSONArray list = new JSONArray();
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; kept != null && i < kept.length(); i++) {
			JSONObject recording = listed(kept.getJSONObject(i), now);
			if (recording.getInt("recordType") == type && recording.getLong("lifeTime") > 0) {
				list.put(recording);
			}
		}
		DTGetUserCallRecordingsResponse resp = new DTGetUserCallRecordingsResponse();
		resp.recordings = ServerStandIn.gson.fromJson(list.toString(), new TypeToken<ArrayList<DTCallRecording>>() {}.getType());
		resp.userId = account.getLong("userId");
		resp.result = 1;
		return resp;
	}

	/** A kept recording as the server lists it: with the seconds it and its address have left, and its address. */
	private static JSONObject listed(JSONObject kept, long now) throws JSONException {
		JSONObject recording = new JSONObject(kept.toString());
		long left = recording.getLong("createTime") + RECORDING_LIFE - now;
		return recording.put("lifeTime", left).put("signLifeTime", left)
				.put("url", UrlConstants.SERVER + RECORDINGS + recording.getLong("recordingId") + "/index.m3u8");
	}

	/** The account's kept recording with this id, or null. */
	private static JSONObject keptRecording(JSONObject account, String id) throws JSONException {
		JSONArray kept = account.optJSONArray("recordings");
		for (int i = 0; kept != null && i < kept.length(); i++) {
			if (kept.getJSONObject(i).getString("recordingId").equals(id)) {
				return kept.getJSONObject(i);
			}
		}
		return null;
	}

	/** A kept recording bought: its price is taken from the balance (refused when the balance is lower) and it is paid from now on. */
	private static DTBuyUserCallRecordingResponse buyRecording(JSONObject account, String id) throws JSONException {
		DTBuyUserCallRecordingResponse resp = new DTBuyUserCallRecordingResponse();
		JSONObject recording = keptRecording(account, id);
		if (recording == null) {
			return ServerStandIn.fail(resp, ERR_NO_RECORDING, "no such recording");
		}
		if (!recording.optBoolean("isPaid")) {
			if (account.getDouble("balance") < recording.getDouble("price")) {
				return ServerStandIn.fail(resp, ERR_RECORDING_LOW_BALANCE, "low balance");
			}
			account.put("balance", account.getDouble("balance") - recording.getDouble("price"));
			recording.put("isPaid", true).put("payTime", System.currentTimeMillis() / 1000);
		}
		resp.recordInfo = ServerStandIn.gson.fromJson(listed(recording, System.currentTimeMillis() / 1000).toString(), DTCallRecording.class);
		resp.userId = account.getLong("userId");
		resp.result = 1;
		return resp;
	}

	/** A kept recording forwarded by mail: the addresses, title and text (as the app encoded it, decoded) kept under the account's forwards. */
	private static DTForwardCallRecordingResponse forwardRecording(JSONObject account, DTForwardCallRecordingCmd cmd) throws JSONException {
		DTForwardCallRecordingResponse resp = new DTForwardCallRecordingResponse();
		if (keptRecording(account, cmd.recordID) == null) {
			return ServerStandIn.fail(resp, ERR_NO_RECORDING, "no such recording");
		}
		if (!account.has("forwards")) {
			account.put("forwards", new JSONArray());
		}
		account.getJSONArray("forwards").put(new JSONObject().put("recordingId", Long.parseLong(cmd.recordID)).put("mails", cmd.mails)
				.put("title", cmd.title).put("content", URLDecoder.decode(cmd.content, StandardCharsets.UTF_8)));
		resp.result = 1;
		return resp;
	}

	/** A connected call is charged by the started minute at its country's rate when the caller reports its end; a recording still running ends with it. */
	private static void endCall(JSONObject db, JSONObject account, long transactionId) throws JSONException {
		JSONObject call = ServerStandIn.child(account, "calls").optJSONObject(String.valueOf(transactionId));
		if (call == null || call.optBoolean("ended")) {
			return;
		}
		stopRecording(db, account, call, transactionId);
		call.put("ended", true);
		if (call.has("connectedAt")) {
			long seconds = Math.max(1, (System.currentTimeMillis() - call.getLong("connectedAt") + 999) / 1000);
			double charge = ((seconds + 59) / 60) * call.getDouble("rate");
			call.put("duration", seconds).put("charge", charge);
			account.put("balance", account.getDouble("balance") - charge);
		}
	}

	/**
	 * A running recording of the call ends now and is kept for the account, finished (status 1) with the key its
	 * file is encrypted with, to be bought at the call's rate for its started minutes.
	 */
	private static void stopRecording(JSONObject db, JSONObject account, JSONObject call, long transactionId) throws JSONException {
		if (!call.has("recordingFrom")) {
			return;
		}
		long from = call.getLong("recordingFrom");
		call.remove("recordingFrom");
		long seconds = Math.max(1, (System.currentTimeMillis() - from + 999) / 1000);
		long id = db.optLong("lastRecordingId", 7000) + 1;
		db.put("lastRecordingId", id);
		if (!account.has("recordings")) {
			account.put("recordings", new JSONArray());
		}
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		account.getJSONArray("recordings").put(new JSONObject().put("recordingId", id).put("transactionId", transactionId)
				.put("phoneNum", call.getString("number")).put("createTime", from / 1000).put("duration", seconds)
				.put("price", ((seconds + 59) / 60) * call.getDouble("rate")).put("recordType", DTGetUserCallRecordingsCmd.RECORDING_TYPE_CALLRECORDING)
				.put("status", 1).put("key", HexFormat.of().formatHex(key)));
	}

	/**
	 * A file of a kept recording at the HTTP stand-in (RECORDINGS, its id, then the name): its playlist of one part of
	 * the recorded length, its key, or that part, silence of the recorded length encrypted with the key (AES-128-CBC,
	 * zero IV), from the state the calls were kept in; null for another path.
	 */
	static byte[] recordingFile(String path) {
		Matcher file = Pattern.compile(Pattern.quote(RECORDINGS) + "(\\d+)/(index\\.m3u8|key|0\\.mp3)").matcher(path);
		if (!file.matches()) {
			return null;
		}
		try {
			JSONObject recording = null;
			synchronized (ServerStandIn.class) {
				JSONObject users = ServerStandIn.child(ServerStandIn.load(TpClientForJNI.INSTANCE.applicationContext), "users");
				for (Iterator<String> ids = users.keys(); ids.hasNext() && recording == null;) {
					JSONArray kept = users.getJSONObject(ids.next()).optJSONArray("recordings");
					for (int i = 0; kept != null && i < kept.length(); i++) {
						if (file.group(1).equals(kept.getJSONObject(i).getString("recordingId"))) {
							recording = kept.getJSONObject(i);
						}
					}
				}
			}
			if (recording == null) {
				return null;
			}
			long seconds = recording.getLong("duration");
			byte[] key = HexFormat.of().parseHex(recording.getString("key"));
			if (file.group(2).equals("index.m3u8")) {
				return ("#EXTM3U\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXT-X-KEY:METHOD=AES-128,URI=\"/" + file.group(1) + "/key\"\n#EXTINF:"
						+ seconds + ".000,\n0.mp3\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.US_ASCII);
			} else if (file.group(2).equals("key")) {
				return key;
			}
			byte[] silence = new byte[(int) ((seconds * 1000 + FRAME_MS - 1) / FRAME_MS) * FRAME_BYTES];
			for (int at = 0; at < silence.length; at += FRAME_BYTES) {
				System.arraycopy(SILENT_FRAME_HEADER, 0, silence, at, SILENT_FRAME_HEADER.length);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			return cipher.doFinal(silence);
		} catch (JSONException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The rates to a country (tag 1) or to each number asked for (tag 0, with what a text to it is taken); a country code no country has is refused. */
	private static DTQueryRateInfoResponse rates(JSONObject db, DTQueryRateInfoCmd cmd) throws JSONException {
		DTQueryRateInfoResponse resp = new DTQueryRateInfoResponse();
		if (cmd.mToCCode > 0 && !known(cmd.mToCCode)) {
			return ServerStandIn.fail(resp, ERR_NO_RATE, "no such country");
		}
		resp.result = 1;
		resp.mCallRateVersion = 1;
		resp.mSmsRateVersion = 1;
		resp.mCallFrom = String.valueOf(cmd.mCallFromCC);
		resp.mSmsFromISOCC = cmd.mSmsFromISOCC;
		resp.mToCCode = cmd.mToCCode;
		resp.mToISOCC = cmd.mToISOCC;
		resp.mPGId = cmd.mPGId;
		resp.mCallbackCC = cmd.mCallbackCC;
		resp.mCallbackPhoneNumber = cmd.mCallbackPhoneNumber;
		resp.mCountryRateList = new ArrayList<>();
		resp.mCountryCallbackRateList = new ArrayList<>();
		resp.mCountrySMSRateList = new ArrayList<>();
		resp.mNumberRateList = new ArrayList<>();
		if (cmd.mToCCode > 0) {
			boolean standard = standardArea(cmd.mToCCode);
			for (int phoneType = 1; phoneType <= 2; phoneType++) {
				resp.mCountryRateList.add(countryRate(cmd, phoneType, standard ? 1 : 0, rate(cmd.mToCCode)));
				if (standard) {
					resp.mCountryRateList.add(countryRate(cmd, phoneType, 1001, rate(cmd.mToCCode) / 2));
				}
			}
		}
		if (cmd.mTargetPhoneNumberList != null) {
			for (RateInfoTargetPhoneNumber target : cmd.mTargetPhoneNumberList) {
				if (!known(target.mCountryCode)) {
					continue;
				}
				RatePhoneInfoItem item = new RatePhoneInfoItem();
				item.mCallType = target.mCallType;
				item.mCountryCode = target.mCountryCode;
				item.mPhoneNumber = target.mPhoneNumber;
				item.mPgID = target.mPGId;
				item.mCallRate = (float) rate(target.mCountryCode);
				item.mSmsRate = (float) ServerMessages.textCost(db, cmd.mPrivatePhoneNumber == null, Collections.singletonList(target.mPhoneNumber));
				resp.mNumberRateList.add(item);
			}
		}
		return resp;
	}

	private static RateCountryInfoItem countryRate(DTQueryRateInfoCmd cmd, int phoneType, int level, double rate) {
		RateCountryInfoItem item = new RateCountryInfoItem();
		item.mCarrier = "";
		item.mRate = (float) rate;
		item.mPhoneType = phoneType;
		item.mIsoCountryCode = cmd.mToISOCC;
		item.mRateLevelId = level;
		item.mCountryCode = cmd.mToCCode;
		return item;
	}

	static JSONArray blocks(JSONObject account) throws JSONException {
		if (!account.has("blocks")) {
			account.put("blocks", new JSONArray());
		}
		return account.getJSONArray("blocks");
	}

	@Override
	public JSONObject common(Context context, JSONObject db, JSONObject account, int tag, Map<String, String> params) throws JSONException {
		boolean mine = tag == 305 && !"1".equals(params.get("newVersionFlg")) || tag >= 600 && tag <= 608 && tag != 607 || tag == 652;
		if (!mine) {
			return null;
		}
		JSONObject json = new JSONObject().put("Result", 1);
		if (account == null) {
			return json.put("Result", 0).put("ErrCode", ServerStandIn.ERR_NOT_ACTIVATED).put("Reason", "not activated");
		}
		if (tag == 305) {
			// 3 blocks the user, 2 unblocks him.
			String user = params.get("friendUserId");
			JSONArray blocks = blocks(account);
			for (int i = blocks.length() - 1; i >= 0; i--) {
				if (String.valueOf(blocks.getLong(i)).equals(user)) {
					blocks.remove(i);
				}
			}
			if ("3".equals(params.get("newVersionFlg"))) {
				blocks.put(Long.parseLong(user));
			}
			long version = account.optLong("blockVer") + 1;
			account.put("blockVer", version);
			return json.put("friendUserId", Long.parseLong(user)).put("newVersionFlg", ServerStandIn.toInt(params.get("newVersionFlg")))
					.put("blockVersionCode", version);
		}
		if (tag == 652) {
			JSONArray areas = new JSONArray();
			for (int area : STANDARD_AREAS) {
				areas.put(new JSONObject().put("countryCode", area));
			}
			return json.put("areas", areas);
		}
		return conference(db, account, tag, params, json);
	}

	/** Conference calls (600-606, 608): kept by id with the schedule the creator gave, the creator among its attendees. */
	private static JSONObject conference(JSONObject db, JSONObject account, int tag, Map<String, String> params, JSONObject json) throws JSONException {
		JSONObject conferences = ServerStandIn.child(db, "conferences");
		String userId = account.getString("userId");
		if (tag == 600) {
			JSONArray list = new JSONArray();
			for (Iterator<String> ids = conferences.keys(); ids.hasNext();) {
				JSONObject conference = conferences.getJSONObject(ids.next());
				if (conference.getString("creatorId").equals(userId) && conference.getInt("status") != 4) {
					list.put(withStatus(conference).toString());
				}
			}
			return json.put("conferenceList", list);
		}
		if (tag == 602) {
			long id = db.optLong("lastConferenceId", 5000) + 1;
			db.put("lastConferenceId", id);
			JSONObject conference = schedule(new JSONObject(), params, account).put("conferenceId", String.valueOf(id)).put("creatorId", userId)
					.put("creatorName", account.has("myInfo") ? account.getJSONObject("myInfo").optString("displayName") : "")
					.put("bridgeId", String.valueOf(100000 + id)).put("dialInNumber", "1" + (8005550000L + id % 10000))
					.put("status", 0).put("version", 1);
			conferences.put(String.valueOf(id), conference);
			return json.put("conferenceId", conference.getString("conferenceId")).put("bridgeId", conference.getString("bridgeId"))
					.put("dialInNumber", conference.getString("dialInNumber")).put("countryCode", "1")
					.put("platformType", conference.getInt("platformType")).put("maxAttendees", 10);
		}
		if (tag == 608) {
			return json;
		}
		JSONObject conference = conferences.optJSONObject(String.valueOf(params.get("conferenceId")));
		if (conference == null || !conference.getString("creatorId").equals(userId) && tag != 601) {
			return json.put("Result", 0).put("ErrCode", 1).put("Reason", "no such conference");
		}
		if (tag == 601) {
			JSONObject detail = new JSONObject(withStatus(conference).toString());
			for (Iterator<String> keys = detail.keys(); keys.hasNext();) {
				String key = keys.next();
				json.put(key, detail.get(key));
			}
		} else if (tag == 603 || tag == 604) {
			conference.put("status", tag == 603 ? 3 : 4);
		} else if (tag == 605) {
			schedule(conference, params, account).put("version", conference.getInt("version") + 1);
			json.put("maxAttendees", 10);
		} else {
			conference.put("reminded", conference.optInt("reminded") + 1);
		}
		return json;
	}

	/** The schedule the host (account) sent; the host is listed first among the app users, once. */
	private static JSONObject schedule(JSONObject conference, Map<String, String> params, JSONObject account) throws JSONException {
		String attendees = params.get("attendees");
		conference.put("theme", params.get("theme")).put("outline", params.get("outLine"))
				.put("planTime", Long.parseLong(params.get("planTime"))).put("remind", ServerStandIn.toInt(params.get("remind")))
				.put("platformType", ServerStandIn.toInt(params.get("platformType")))
				.put("attendees", new JSONObject(attendees == null || attendees.isEmpty() ? "{elraniaUser:[],phoneUser:[],emailUser:[]}" : attendees));
		String host = account.getString("userId");
		String name = account.has("myInfo") ? account.getJSONObject("myInfo").optString("displayName") : "";
		JSONArray users = new JSONArray().put(new JSONObject().put("userId", host).put("userName", name.isEmpty() ? account.getString("publicId") : name));
		JSONArray sent = conference.getJSONObject("attendees").optJSONArray("elraniaUser");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			if (!host.equals(sent.getJSONObject(i).optString("userId"))) {
				users.put(sent.get(i));
			}
		}
		conference.getJSONObject("attendees").put("elraniaUser", users);
		return conference;
	}

	/** A scheduled conference is on from its planned time (seconds) for an hour, then over. */
	private static JSONObject withStatus(JSONObject conference) throws JSONException {
		int status = conference.getInt("status");
		if (status == 0 || status == 1) {
			long now = System.currentTimeMillis() / 1000;
			long plan = conference.getLong("planTime");
			conference.put("status", now < plan ? 0 : now < plan + 3600 ? 1 : 2);
		}
		return conference;
	}

	/**
	 * The gateway's side of a call to a phone number: the caller's request is taken (or refused when
	 * the balance can't pay a minute), the phone rings, and it answers; from then on the call is
	 * charged. It starts (524) and stops (526) recording the call on request. Other messages are not the gateway's.
	 */
	static void gateway(Context context, DTMessage message) {
		if (GATEWAY.equals(message.getConversationUserId()) && (message.getMsgType() == 524 || message.getMsgType() == 526)) {
			record(context, (DtPstnCallCommonMessage) message);
		}
		if (!(message instanceof DtPstnCallRequestMessage) || !GATEWAY.equals(message.getConversationUserId())) {
			return;
		}
		long transactionId = ((DtPstnCallRequestMessage) message).getTransactionId();
		JsonElement callee = ServerStandIn.gson.toJsonTree(message).getAsJsonObject().get("calleePhoneNumber");
		String number = callee == null ? "" : callee.getAsString();
		double rate = rate(ServerStandIn.toInt(number.split("\\|")[0]));
		try {
			synchronized (ServerStandIn.class) {
				JSONObject db = ServerStandIn.load(context);
				JSONObject account = ServerStandIn.child(db, "users").optJSONObject(message.getSenderId());
				if (account == null || account.getDouble("balance") < rate) {
					reply(513, DtPstnCallRequestResponseMessage.class, transactionId, new JSONObject().put("errorCode", ERR_GATEWAY_LOW_BALANCE), 0);
					return;
				}
				ServerStandIn.child(account, "calls").put(String.valueOf(transactionId),
						new JSONObject().put("number", number.replace("|", "")).put("rate", rate));
				ServerStandIn.save(context, db);
			}
			reply(513, DtPstnCallRequestResponseMessage.class, transactionId,
					new JSONObject().put("errorCode", 0).put("pacUserId", Long.parseLong(GATEWAY)), 0);
			reply(520, DtPstnCallRingNotificationMessage.class, transactionId, new JSONObject(), RING_AFTER_MS);
			handler.postDelayed(() -> answered(context, message.getSenderId(), transactionId), ANSWER_AFTER_MS);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A connected call of the sender's starts or stops being recorded; the gateway confirms with 525 or 527. */
	private static void record(Context context, DtPstnCallCommonMessage message) {
		boolean start = message.getMsgType() == 524;
		long transactionId = message.getTransactionId();
		try {
			synchronized (ServerStandIn.class) {
				JSONObject db = ServerStandIn.load(context);
				JSONObject account = ServerStandIn.child(db, "users").optJSONObject(message.getSenderId());
				JSONObject call = account == null ? null : ServerStandIn.child(account, "calls").optJSONObject(String.valueOf(transactionId));
				if (call == null || !call.has("connectedAt") || call.optBoolean("ended") || start == call.has("recordingFrom")) {
					return;
				}
				if (start) {
					call.put("recordingFrom", System.currentTimeMillis());
				} else {
					stopRecording(db, account, call, transactionId);
				}
				ServerStandIn.save(context, db);
			}
			reply(start ? 525 : 527, DtPstnCallCommonMessage.class, transactionId, new JSONObject(), 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The callee picked up: unless the caller has ended the call meanwhile, it is connected and charged from now. */
	private static void answered(Context context, String userId, long transactionId) {
		try {
			synchronized (ServerStandIn.class) {
				JSONObject db = ServerStandIn.load(context);
				JSONObject call = ServerStandIn.child(ServerStandIn.child(db, "users").getJSONObject(userId), "calls")
						.getJSONObject(String.valueOf(transactionId));
				if (call.optBoolean("ended")) {
					return;
				}
				call.put("connectedAt", System.currentTimeMillis());
				ServerStandIn.save(context, db);
			}
			reply(514, DtPstnCallResultMessage.class, transactionId, new JSONObject().put("errorCode", 0)
					.put("pgsUserId", Long.parseLong(GATEWAY)).put("pgsName", "pgs-" + GATEWAY).put("hasRingtone", true), 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A message of the gateway about the call, handed to the app as the core hands every message in. */
	private static void reply(int msgType, Class<? extends DTMessage> type, long transactionId, JSONObject fields, long delayMs) throws JSONException {
		fields.put("msgType", msgType).put("msgId", String.valueOf(TpClientForJNI.nativeAllocMessageId(0))).put("senderId", GATEWAY)
				.put("conversationUserId", GATEWAY).put("transactionId", transactionId).put("sessionId", transactionId)
				.put("msgTimestamp", System.currentTimeMillis());
		DTMessage message = ServerStandIn.gson.fromJson(fields.toString(), type);
		handler.postDelayed(() -> TpClientForJNI.post(cb -> cb.onMessageIn(message)), delayMs);
	}
}
