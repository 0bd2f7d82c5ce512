// Stand-in for the app's server behind libtzim, its part for accounts: email and phone links, devices, deactivation, passwords, head images, invite support: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

import android.content.Context;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import apptype.UrlConstants;
import me.core.app.im.datatype.DTActivatePhoneNumberCmd;
import me.core.app.im.datatype.DTActivatePrimaryPhoneNumberWithFacebookOrDevice;
import me.core.app.im.datatype.DTActivateReplacePrimaryPhoneNumberCmd;
import me.core.app.im.datatype.DTActivateEmailLaterCmd;
import me.core.app.im.datatype.DTActivationPasswardCmd;
import me.core.app.im.datatype.DTCheckActivatedUserCmd;
import me.core.app.im.datatype.DTDeactivateSpecifiedDeviceCmd;
import me.core.app.im.datatype.DTRegisterEmailLaterCmd;
import me.core.app.im.datatype.DTRegisterPhoneNumberCmd;
import me.core.app.im.datatype.DTRegisterPrimaryPhoneNumberWithFacebookOrDevice;
import me.core.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberCmd;
import me.core.app.im.datatype.DTUnregisterEmailCmd;
import me.core.app.im.datatype.DTUnregisterSecondPhoneNumberCmd;
import me.core.app.im.datatype.DTUpdateMyHeadImgCmd;
import me.core.app.im.manager.VoiceActivationManager;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTDeactivResponse;
import me.syvovik.app.im.datatype.DTDeviceElement;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.datatype.DTQueryBindedEmailResponse;
import me.syvovik.app.im.datatype.DTQueryEmailValidatedResponse;
import me.syvovik.app.im.datatype.DTQueryRegistedPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

final class ServerAccounts implements ServerStandIn.Part {
	static final int ERR_WRONG_CODE = 60203;
	static final int ERR_PHONE_TAKEN = 60211;
	static final int ERR_EMAIL_TAKEN = 80301;
	static final int ERR_INVALID_EMAIL = 60109;
	static final int ERR_WRONG_PASSWORD = 60303;
	static final int ERR_NO_ACCOUNT = 60011;
	static final int ERR_INVALID_ELRANIA_ID = 1000008;
	static final int ERR_INVITE_REWARDED = 1000010;
	static final int PASSWORD_TRIES = 5;
	static final int INVITE_SUPPORT_CREDITS = 20;
	/** Every account here belongs to this one app. */
	static final int APP_TYPE = 1;
	/** A register request's action asking for the verification call; an activation verified by that call. */
	static final int ACTION_CALL_ME = 2, VERIFY_BY_CALL = 2;
	/** The verification calls' line: the country code, these digits, then the code. */
	static final String CALLER_LINE = "800555";
	/** What the app's VoiceActivationManager masks caller ids and codes with. */
	static final String CALLER_ID_MASK_URL = "http://www.voxline.example";

	@Override
	public DTRestCallBase answer(Context context, JSONObject db, JSONObject account, int type, Object cmd) throws JSONException {
		String deviceId = TpClientForJNI.nativeGetDeviceId(0);
		switch (type) {
		case 543:
			return checkActivatedUser(db, (DTCheckActivatedUserCmd) cmd);
		case 779:
		case 2152:
			return registerEmail(db, account, deviceId, ((DTRegisterEmailLaterCmd) cmd).emailAddress);
		case 780:
		case 2153:
			DTActivateEmailLaterCmd activate = (DTActivateEmailLaterCmd) cmd;
			return linkEmail(db, account, deviceId, activate.emailAddress, activate.confirmCode);
		case 778:
			return new DTQueryEmailValidatedResponse();
		case 782:
			return unlinkEmail(db, account, ((DTUnregisterEmailCmd) cmd).emailAddress);
		case 1025: {
			DTRegisterPrimaryPhoneNumberWithFacebookOrDevice c = (DTRegisterPrimaryPhoneNumberWithFacebookOrDevice) cmd;
			DTRegisterPhoneNumberResponse resp = new DTRegisterPhoneNumberResponse();
			resp.phoneNumberType = registerPhone(db, account, deviceId, resp, "phone", c.wholePhoneNumber, c.countryCode, c.areaCode, c.isLoalPhone, c.actionType);
			resp.actionType = c.actionType;
			resp.howToGetAccessCode = c.howToGetCode;
			return resp;
		}
		case 524: {
			DTRegisterPhoneNumberCmd c = (DTRegisterPhoneNumberCmd) cmd;
			DTRegisterPhoneNumberResponse resp = new DTRegisterPhoneNumberResponse();
			resp.phoneNumberType = registerPhone(db, account, deviceId, resp, "phone2", c.wholephoneNum, c.countryCode, c.areaCode, c.isLoalPhone, c.actionType);
			resp.actionType = c.actionType;
			resp.howToGetAccessCode = c.howToGetCode;
			return resp;
		}
		case 2130: {
			DTReplaceRegisterPrimaryPhoneNumberCmd c = (DTReplaceRegisterPrimaryPhoneNumberCmd) cmd;
			DTReplaceRegisterPrimaryPhoneNumberResponse resp = new DTReplaceRegisterPrimaryPhoneNumberResponse();
			resp.phoneNumberType = registerPhone(db, account, deviceId, resp, "phone", c.wholePhoneNumber, c.countryCode, c.areaCode, c.isLoalPhone, c.actionType);
			resp.actionType = c.actionType;
			return resp;
		}
		case 1026: {
			DTActivatePrimaryPhoneNumberWithFacebookOrDevice c = (DTActivatePrimaryPhoneNumberWithFacebookOrDevice) cmd;
			return linkPhone(db, account, deviceId, c.confirmCode, c.verifyType, c.callerPhoneNumber);
		}
		case 525: {
			DTActivatePhoneNumberCmd c = (DTActivatePhoneNumberCmd) cmd;
			return linkPhone(db, account, deviceId, c.confirmCode, c.verifyType, c.callerPhoneNumber);
		}
		case 2131: {
			DTActivateReplacePrimaryPhoneNumberCmd c = (DTActivateReplacePrimaryPhoneNumberCmd) cmd;
			return linkPhone(db, account, deviceId, c.confirmCode, c.verifyType, c.callerPhoneNumber);
		}
		case 526:
			return unlinkSecondPhone(db, account, ((DTUnregisterSecondPhoneNumberCmd) cmd).wholePhoneNumber);
		case 1027:
			return deviceList(account);
		case 1029: {
			DTQueryBindedEmailResponse resp = new DTQueryBindedEmailResponse();
			resp.aRawEmails = new ArrayList<>();
			if (account != null && !account.optString("email").isEmpty()) {
				resp.aRawEmails.add(account.getString("email"));
			}
			resp.setResult(1);
			return resp;
		}
		case 527: {
			DTQueryRegistedPhoneNumberResponse resp = new DTQueryRegistedPhoneNumberResponse();
			resp.aRawWholePhoneNumbers = phones(account);
			resp.setResult(1);
			return resp;
		}
		case 512:
			return deactivate(db, account, deviceId);
		case 544: {
			// Another device leaves the account: its record goes; one the account doesn't hold is refused.
			DTRestCallBase resp = new DTRestCallBase();
			if (account == null || !ServerStandIn.child(account, "devices").has(((DTDeactivateSpecifiedDeviceCmd) cmd).deviceId)) {
				return ServerStandIn.fail(resp, ERR_NO_ACCOUNT, "device not activated");
			}
			ServerStandIn.child(account, "devices").remove(((DTDeactivateSpecifiedDeviceCmd) cmd).deviceId);
			resp.setResult(1);
			return resp;
		}
		case 565:
			return activateByPassword(db, deviceId, (DTActivationPasswardCmd) cmd);
		case 514: {
			// The head image the old way: the small picture in base64, kept as it came.
			DTUpdateMyHeadImgResponse resp = new DTUpdateMyHeadImgResponse();
			if (account == null) {
				return ServerStandIn.fail(resp, ERR_NO_ACCOUNT, "not activated");
			}
			account.put("headImg", ((DTUpdateMyHeadImgCmd) cmd).base64_imgStr);
			resp.setResult(1);
			return resp;
		}
		default:
			return null;
		}
	}

	@Override
	public JSONObject common(Context context, JSONObject db, JSONObject account, int tag, Map<String, String> params) throws JSONException {
		if (tag != 2 && tag != 200 && tag != 202 && tag != 203 && tag != 204 && tag != 302 && tag != 304 && tag != 2510) {
			return null;
		}
		JSONObject json = new JSONObject().put("Result", 1);
		if (tag == 2 && account != null) {
			// The invite page is on the app's web server; the app adds the inviter's key to it.
			return json.put("InviteUrl", UrlConstants.SERVER + "/i/").put("InviteKey", account.optString("deviceId"));
		} else if (tag == 202 || tag == 203) {
			return recover(db, TpClientForJNI.nativeGetDeviceId(0), tag, params);
		} else if (tag == 304) {
			return hdImage(db, params.get("targetUserId"));
		} else if (account == null) {
			return failed(ERR_NO_ACCOUNT, "not activated");
		} else if (tag == 200) {
			account.put("password", params.get("password"));
		} else if (tag == 204) {
			String stored = account.optString("password");
			String current = params.get("currentPassword");
			boolean reset = !account.optString("resetToken").isEmpty() && account.optString("resetToken").equals(current);
			if (!reset && (stored.isEmpty() || !stored.equals(current) && !stored.equals(params.get("currentPwd2")))) {
				return failed(ERR_WRONG_PASSWORD, "wrong password");
			}
			account.put("password", params.get("newPassword")).remove("resetToken");
		} else if (tag == 302) {
			return newHdImage(account, params);
		} else {
			JSONObject inviter = byPublicId(db, params.get("elraniaId"));
			if (inviter == null || inviter.getLong("userId") == account.getLong("userId")) {
				return failed(ERR_INVALID_ELRANIA_ID, "no such user");
			}
			if (account.has("inviteSupported")) {
				return failed(ERR_INVITE_REWARDED, "already rewarded");
			}
			account.put("inviteSupported", inviter.getLong("publicId")).put("balance", account.getDouble("balance") + INVITE_SUPPORT_CREDITS);
			json.put("amount", INVITE_SUPPORT_CREDITS);
		}
		return json;
	}

	@Override
	public Consumer<TpClientForJNI.NativeCallback> callback(int type, DTRestCallBase resp) {
		switch (type) {
		case 514:
			return cb -> cb.onUpdateMyHeadImgResponse((DTUpdateMyHeadImgResponse) resp);
		case 779:
			return cb -> cb.onRegisterEmailLaterResponse(resp);
		case 2152:
			return cb -> cb.onRegisterEmailReplaceResponse(resp);
		case 780:
			return cb -> cb.onActivateEmailLaterResponse(resp);
		case 2153:
			return cb -> cb.onActivateEmailReplaceResponse(resp);
		case 778:
			return cb -> cb.onQueryEmailValidatedResponse((DTQueryEmailValidatedResponse) resp);
		case 782:
			return cb -> cb.onUnregisterEmailResponse(resp);
		case 1025:
			return cb -> cb.onRegisterPrimaryPhoneNumberResponse((DTRegisterPhoneNumberResponse) resp);
		case 524:
			return cb -> cb.onRegisterPhoneNumberResponse((DTRegisterPhoneNumberResponse) resp);
		case 2130:
			return cb -> cb.onReplaceRegisterPrimaryPhoneNumberResponse((DTReplaceRegisterPrimaryPhoneNumberResponse) resp);
		case 1026:
			return cb -> cb.onActivatePrimaryPhoneNumberResponse(resp);
		case 525:
			return cb -> cb.onActivatePhoneNumberResponse(resp);
		case 2131:
			return cb -> cb.onActivateReplacePrimaryPhoneNumberResponse(resp);
		case 526:
			return cb -> cb.onUnregisterSecondPhoneNumberResponse(resp);
		case 1027:
			return cb -> cb.onGetDeviceListResponse((DTGetDeviceListResponse) resp);
		case 1029:
			return cb -> cb.onQueryBindedEmailResponse((DTQueryBindedEmailResponse) resp);
		case 527:
			return cb -> cb.onQueryRegistedPhoneNumberResponse((DTQueryRegistedPhoneNumberResponse) resp);
		case 512:
			return cb -> cb.onDeactiveResponse((DTDeactivResponse) resp);
		default:
			return null;
		}
	}

	/** The accounts that hold the email (conditionType 1, its MD5 as typed or lowercased), the phone number (2) or the device (8). */
	private static DTCheckActivatedUserResponse checkActivatedUser(JSONObject db, DTCheckActivatedUserCmd cmd) throws JSONException {
		JSONObject condition = new JSONObject(cmd.jsonCondition);
		DTCheckActivatedUserResponse resp = new DTCheckActivatedUserResponse();
		resp.activatedUserList = new ArrayList<>();
		JSONObject users = ServerStandIn.child(db, "users");
		for (Iterator<String> it = users.keys(); it.hasNext();) {
			JSONObject user = users.getJSONObject(it.next());
			boolean match;
			if (condition.optInt("conditionType") == 1) {
				String email = md5(user.optString("email"));
				match = !user.optString("email").isEmpty()
						&& (email.equals(condition.optString("firstCondition")) || email.equals(condition.optString("secondCondition")));
			} else if (condition.optInt("conditionType") == 8) {
				match = ServerStandIn.child(user, "devices").has(condition.optString("firstCondition"));
			} else {
				String phone = condition.optString("thirdCondition");
				match = !phone.isEmpty() && (phone.equals(user.optString("phone")) || phone.equals(user.optString("phone2")));
			}
			if (match) {
				DTCheckActivatedUserResponse.ActivatedUser found = new DTCheckActivatedUserResponse.ActivatedUser();
				found.userId = user.getLong("userId");
				found.elraniaId = user.getLong("publicId");
				found.displayName = profile(user).fullName;
				found.appType = APP_TYPE;
				resp.activatedUserList.add(found);
			}
		}
		resp.setResult(1);
		return resp;
	}

	/** A code for the email, held for this device until it is entered. */
	private static DTRestCallBase registerEmail(JSONObject db, JSONObject account, String deviceId, String email) throws JSONException {
		DTRestCallBase resp = new DTRestCallBase();
		if (account == null) {
			return ServerStandIn.fail(resp, ERR_NO_ACCOUNT, "not activated");
		}
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return ServerStandIn.fail(resp, ERR_INVALID_EMAIL, "invalid email");
		}
		ServerStandIn.child(db, "pending").put(deviceId, new JSONObject().put("code", newCode()).put("email", email.toLowerCase(Locale.US)));
		resp.setResult(1);
		return resp;
	}

	private static DTRestCallBase linkEmail(JSONObject db, JSONObject account, String deviceId, String email, int code) throws JSONException {
		DTRestCallBase resp = new DTRestCallBase();
		JSONObject pending = ServerStandIn.child(db, "pending").optJSONObject(deviceId);
		if (account == null) {
			return ServerStandIn.fail(resp, ERR_NO_ACCOUNT, "not activated");
		}
		if (pending == null || email == null || !email.toLowerCase(Locale.US).equals(pending.optString("email")) || pending.getInt("code") != code) {
			return ServerStandIn.fail(resp, ERR_WRONG_CODE, "wrong access code");
		}
		email = pending.getString("email");
		JSONObject emails = ServerStandIn.child(db, "emails");
		if (emails.has(email) && emails.getLong(email) != account.getLong("userId")) {
			return ServerStandIn.fail(resp, ERR_EMAIL_TAKEN, "email linked to another account");
		}
		ServerStandIn.child(db, "pending").remove(deviceId);
		emails.remove(account.optString("email"));
		emails.put(email, account.getLong("userId"));
		account.put("email", email);
		resp.setResult(1);
		return resp;
	}

	private static DTRestCallBase unlinkEmail(JSONObject db, JSONObject account, String email) throws JSONException {
		DTRestCallBase resp = new DTRestCallBase();
		if (account == null || email == null || !email.equalsIgnoreCase(account.optString("email"))) {
			return ServerStandIn.fail(resp, ERR_NO_ACCOUNT, "email not linked");
		}
		ServerStandIn.child(db, "emails").remove(account.getString("email"));
		account.remove("email");
		resp.setResult(1);
		return resp;
	}

	/**
	 * Holds a code for the number; the first request for this device's own line (isLocalPhone) is
	 * verified by a call to it (phone number type 1), every other one by the code (type 0). The call
	 * comes from a caller id that ends in the code (kept as callerId): the answer tells how many of
	 * its last digits are the code and the caller id's mask, and the call request that follows
	 * (action 2) keeps the code held. A number another account holds, or the account's own number in
	 * the other slot (its main number asked for as its second), is refused.
	 */
	private static int registerPhone(JSONObject db, JSONObject account, String deviceId, DTRestCallBase resp, String slot,
			String phone, int countryCode, int areaCode, int isLocalPhone, int actionType) throws JSONException {
		if (account == null) {
			ServerStandIn.fail(resp, ERR_NO_ACCOUNT, "not activated");
			return 0;
		}
		long owner = ServerStandIn.child(db, "phones").optLong(phone == null ? "" : phone);
		String otherSlot = account.optString("phone".equals(slot) ? "phone2" : "phone");
		if (phone == null || phone.isEmpty() || owner != 0 && owner != account.getLong("userId") || phone.equals(otherSlot)) {
			ServerStandIn.fail(resp, ERR_PHONE_TAKEN, "phone number already linked");
			return 0;
		}
		JSONObject held = ServerStandIn.child(db, "pending").optJSONObject(deviceId);
		if (actionType != ACTION_CALL_ME || held == null || !phone.equals(held.optString("phone"))) {
			int code = newCode();
			held = new JSONObject().put("code", code).put("phone", phone).put("slot", slot).put("countryCode", countryCode).put("areaCode", areaCode);
			if (isLocalPhone == 1 && actionType == 1) {
				held.put("callerId", countryCode + CALLER_LINE + code);
			}
			ServerStandIn.child(db, "pending").put(deviceId, held);
		}
		resp.setResult(1);
		if (!held.has("callerId") || actionType != 1) {
			return 0;
		}
		String callerId = held.getString("callerId");
		String mask = VoiceActivationManager.computeMaskedId(callerId.substring(callerId.length() - 5), CALLER_ID_MASK_URL);
		int length = String.valueOf(held.getInt("code")).length();
		if (resp instanceof DTRegisterPhoneNumberResponse) {
			((DTRegisterPhoneNumberResponse) resp).callerIdLength = length;
			((DTRegisterPhoneNumberResponse) resp).maskCallPhoneNumber = mask;
		} else {
			((DTReplaceRegisterPrimaryPhoneNumberResponse) resp).callerIdLength = length;
			((DTReplaceRegisterPrimaryPhoneNumberResponse) resp).maskCallPhoneNumber = mask;
		}
		return 1;
	}

	/** The code typed, or (verify type 2) the mask of the code the verification call's caller id ended in. */
	private static DTRestCallBase linkPhone(JSONObject db, JSONObject account, String deviceId, int code, int verifyType,
			String callerMask) throws JSONException {
		DTRestCallBase resp = new DTRestCallBase();
		JSONObject pending = ServerStandIn.child(db, "pending").optJSONObject(deviceId);
		if (account == null) {
			return ServerStandIn.fail(resp, ERR_NO_ACCOUNT, "not activated");
		}
		boolean right = pending != null && (verifyType == VERIFY_BY_CALL
				? VoiceActivationManager.computeMaskedId(pending.getString("code"), CALLER_ID_MASK_URL).equals(callerMask)
				: pending.optInt("code") == code);
		if (!right || !pending.has("slot")) {
			return ServerStandIn.fail(resp, ERR_WRONG_CODE, "wrong access code");
		}
		ServerStandIn.child(db, "pending").remove(deviceId);
		JSONObject phones = ServerStandIn.child(db, "phones");
		String slot = pending.getString("slot");
		phones.remove(account.optString(slot));
		phones.put(pending.getString("phone"), account.getLong("userId"));
		account.put(slot, pending.getString("phone"));
		resp.setResult(1);
		return resp;
	}

	/** Takes the account's second number off it, so another account may link it. */
	private static DTRestCallBase unlinkSecondPhone(JSONObject db, JSONObject account, String phone) throws JSONException {
		DTRestCallBase resp = new DTRestCallBase();
		if (account == null || phone == null || phone.isEmpty() || !phone.equals(account.optString("phone2"))) {
			return ServerStandIn.fail(resp, ERR_NO_ACCOUNT, "phone number not linked");
		}
		ServerStandIn.child(db, "phones").remove(phone);
		account.remove("phone2");
		resp.setResult(1);
		return resp;
	}

	/** The account's linked numbers, the primary one first. */
	static ArrayList<String> phones(JSONObject account) {
		ArrayList<String> phones = new ArrayList<>();
		for (String slot : new String[] { "phone", "phone2" }) {
			if (account != null && !account.optString(slot).isEmpty()) {
				phones.add(account.optString(slot));
			}
		}
		return phones;
	}

	/** Records a device that activated the account, with its name and time. */
	static void addDevice(JSONObject account, String deviceId, String name) throws JSONException {
		ServerStandIn.child(account, "devices").put(deviceId, new JSONObject().put("name", name == null || name.isEmpty() ? deviceId : name)
				.put("time", System.currentTimeMillis()));
	}

	private static DTGetDeviceListResponse deviceList(JSONObject account) throws JSONException {
		DTGetDeviceListResponse resp = new DTGetDeviceListResponse();
		if (account == null) {
			return ServerStandIn.fail(resp, ERR_NO_ACCOUNT, "not activated");
		}
		resp.aDevicesAlreadyActived = new ArrayList<>();
		JSONObject devices = ServerStandIn.child(account, "devices");
		for (Iterator<String> it = devices.keys(); it.hasNext();) {
			DTDeviceElement device = new DTDeviceElement();
			device.deviceId = it.next();
			device.deviceName = devices.getJSONObject(device.deviceId).getString("name");
			device.activatedTime = String.valueOf(devices.getJSONObject(device.deviceId).getLong("time"));
			resp.aDevicesAlreadyActived.add(device);
		}
		resp.setResult(1);
		return resp;
	}

	/** This device leaves the account: its login token is void from now on and its login ends. */
	private static DTDeactivResponse deactivate(JSONObject db, JSONObject account, String deviceId) throws JSONException {
		DTDeactivResponse resp = new DTDeactivResponse();
		resp.deactive_flag = 1;
		if (account == null || !deviceId.equals(account.optString("deviceId"))) {
			return ServerStandIn.fail(resp, ERR_NO_ACCOUNT, "device not activated");
		}
		ServerStandIn.child(account, "devices").remove(deviceId);
		account.put("deviceId", "").put("token", "");
		if (account.getLong("userId") == TpClientForJNI.loggedInUserId) {
			TpClientForJNI.loggedInUserId = 0;
		}
		resp.restDeviceCount = ServerStandIn.child(account, "devices").length();
		resp.setResult(1);
		return resp;
	}

	/** The account's password (its MD5, as set) activates this device; wrong ones count down the tries left. */
	private static DTActivationResponse activateByPassword(JSONObject db, String deviceId, DTActivationPasswardCmd cmd) throws JSONException {
		DTActivationResponse resp = new DTActivationResponse();
		JSONObject account = ServerStandIn.child(db, "users").optJSONObject(String.valueOf(cmd.userId));
		String stored = account == null ? "" : account.optString("password");
		if (stored.isEmpty()) {
			return ServerStandIn.fail(resp, ERR_NO_ACCOUNT, "no password set");
		}
		int fails = account.optInt("passwordFails");
		if (fails >= PASSWORD_TRIES || !stored.equals(md5(cmd.password)) && !stored.equals(md5(cmd.urlEncodedPwd))) {
			fails = Math.min(PASSWORD_TRIES, fails + 1);
			account.put("passwordFails", fails);
			resp.remainNum = PASSWORD_TRIES - fails;
			return ServerStandIn.fail(resp, ERR_WRONG_PASSWORD, "wrong password");
		}
		account.put("passwordFails", 0).put("deviceId", deviceId).put("token", UUID.randomUUID().toString());
		addDevice(account, deviceId, cmd.deviceName);
		resp.setResult(1);
		resp.userID = account.getLong("userId");
		resp.publicUserID = account.getLong("publicId");
		return resp;
	}

	/** 202 sends a code to the account's email or phone; 203 checks it and hands back a one-time key that replaces the password. */
	private static JSONObject recover(JSONObject db, String deviceId, int tag, Map<String, String> params) throws JSONException {
		JSONObject which;
		try {
			which = new JSONObject(params.get("json"));
		} catch (JSONException | NullPointerException e) {
			return failed(ERR_NO_ACCOUNT, "no email or phone number given");
		}
		String email = which.optString("email").toLowerCase(Locale.US);
		JSONObject index = ServerStandIn.child(db, email.isEmpty() ? "phones" : "emails");
		long userId = index.optLong(email.isEmpty() ? which.optString("phoneNumber") : email);
		JSONObject account = ServerStandIn.child(db, "users").optJSONObject(String.valueOf(userId));
		if (account == null) {
			return failed(ERR_NO_ACCOUNT, "no account with this email or phone number");
		}
		JSONObject pending = ServerStandIn.child(db, "pending");
		if (tag == 202) {
			pending.put(deviceId, new JSONObject().put("code", newCode()).put("recover", userId));
			return new JSONObject().put("Result", 1);
		}
		JSONObject held = pending.optJSONObject(deviceId);
		if (held == null || held.optLong("recover") != userId || held.getInt("code") != ServerStandIn.toInt(params.get("accessCode"))) {
			return failed(ERR_WRONG_CODE, "wrong access code");
		}
		pending.remove(deviceId);
		String key = UUID.randomUUID().toString();
		account.put("resetToken", key);
		return new JSONObject().put("Result", 1).put("password", key);
	}

	private static JSONObject hdImage(JSONObject db, String userId) throws JSONException {
		JSONObject user = ServerStandIn.child(db, "users").optJSONObject(userId == null ? "" : userId);
		if (user == null) {
			return failed(ERR_NO_ACCOUNT, "no such user");
		}
		JSONObject image = ServerStandIn.child(user, "hdImage");
		return new JSONObject().put("Result", 1).put("UserId", user.getLong("userId")).put("HdVer", profile(user).hdHeadImgVersion)
				.put("smallImage", image.optString("small")).put("bigImage", image.optString("big"));
	}

	/** The user's new head image: its urls are kept and the profile's head image version goes one up. */
	private static JSONObject newHdImage(JSONObject user, Map<String, String> params) throws JSONException {
		DTUserProfileInfo profile = profile(user);
		profile.hdHeadImgVersion++;
		user.put("profile", ServerStandIn.gson.toJson(profile));
		ServerStandIn.child(user, "hdImage").put("small", params.get("smallImage")).put("big", params.get("bigImage"));
		return new JSONObject().put("Result", 1).put("UserId", user.getLong("userId")).put("HdVer", profile.hdHeadImgVersion);
	}

	private static JSONObject byPublicId(JSONObject db, String publicId) throws JSONException {
		JSONObject users = ServerStandIn.child(db, "users");
		for (Iterator<String> it = users.keys(); it.hasNext();) {
			JSONObject user = users.getJSONObject(it.next());
			if (String.valueOf(user.getLong("publicId")).equals(publicId)) {
				return user;
			}
		}
		return null;
	}

	static DTUserProfileInfo profile(JSONObject user) {
		return user.has("profile") ? ServerStandIn.gson.fromJson(user.optString("profile"), DTUserProfileInfo.class) : new DTUserProfileInfo();
	}

	private static JSONObject failed(int errCode, String reason) throws JSONException {
		return new JSONObject().put("Result", 0).put("ErrCode", errCode).put("Reason", reason);
	}

	private static int newCode() {
		return 1000 + ServerStandIn.random.nextInt(9000);
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
