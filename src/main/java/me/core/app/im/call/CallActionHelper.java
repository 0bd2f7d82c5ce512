package me.core.app.im.call;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import app.contact2.DialInNumberManager;
import app.dialog.FullscreenCallbackDialog;
import apptype.UrlConstants;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.core.app.im.util.SharedPreferencesUtilForCallerId;
import me.core.app.im.util.TelephonyUtil;
import me.core.app.im.util.ToolsForCallerIdSetting;
import me.syvovik.app.im.datatype.DTDialInNumberInfo;

/**
 * Places calls to phone numbers by the route the user chose: over the internet (call type 0),
 * through a local dial-in number (1, the phone dials the access number and then the target), or
 * by callback (2, the server rings the user's own phone first).
 */
public class CallActionHelper {

	public static int getCallType() {
		if (DtAppInfo.getInstance().isFirstOpen()) {
			return 0;
		}
		return DtAppInfo.getInstance().isDisabled() ? 1 : 2;
	}

	/** The other route the pre-call test offers: 1 dial-in, 2 callback (with a callback number), else 0: none. */
	public static int getCallTestDialogType() {
		return DtAppInfo.getInstance().isDisabled() ? 1 : TextUtils.isEmpty(getCallbackNumber()) ? 0 : 2;
	}

	/** The user's own number the server rings for a callback call. */
	public static String getCallbackNumber() {
		return DtAppInfo.getInstance().getCallerWholeNumber();
	}

	public static String getCallerNumber() {
		return getCallbackNumber();
	}

	/** The caller ID chosen in the settings, or null when none is. */
	public static String getSelectedCallerId() {
		String callerId = DtAppInfo.getInstance().getCallerId();
		return TextUtils.isEmpty(callerId) ? null : callerId;
	}

	/** The caller ID set for the contact, else the one picked for this number, else the one chosen in the settings. */
	public static String resolveCallerId(String number, ContactListItemModel contact) {
		String callerId = contact == null ? null : SharedPreferencesUtilForCallerId.getCallerIdFromContact(String.valueOf(contact.getContactId()));
		if (TextUtils.isEmpty(callerId)) {
			callerId = ToolsForCallerIdSetting.getCallerIdFromMap(number);
		}
		return TextUtils.isEmpty(callerId) ? getSelectedCallerId() : callerId;
	}

	/** Whether the number is one of the user's own: a bound phone or a private number. */
	public static boolean isSelfNumber(String number, int type) {
		String digits = digitsOf(number);
		if (digits.isEmpty()) {
			return false;
		}
		if (digits.equals(digitsOf(DtAppInfo.getInstance().getPendingAdInfo()))
				|| digits.equals(digitsOf(DtAppInfo.getInstance().getAdwordsCampaign()))) {
			return true;
		}
		for (PrivatePhoneItemOfMine item : PrivatePhoneDataManager.getInstance().ownedItems) {
			if (digits.equals(digitsOf(item.getPhoneNumber()))) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkDialable(String number, int type, ContactListItemModel contact) {
		return !TextUtils.isEmpty(number) && PSTNCallManager.getInstance().isValidPhoneNumber(number);
	}

	/** The digits of a number from a tel: link, or null when it has none. */
	public static String parseCallNumber(String number) {
		String digits = digitsOf(Uri.decode(number));
		return digits.isEmpty() ? null : digits;
	}

	private static String digitsOf(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}

	/** Calls by the chosen route. */
	public static void startCall(DTActivity activity, String number, ContactListItemModel contact, boolean fromContact) {
		switch (getCallType()) {
			case 0:
				CallStarter.startCheapCall(activity, number, contact);
				break;
			case 1:
				makeDinCall(number, contact, null);
				break;
			default:
				makeLocalCall(number, contact);
				break;
		}
	}

	public static void callPhoneNumber(DTActivity activity, String number, ContactListItemModel contact, boolean fromHistory) {
		startCall(activity, number, contact, fromHistory);
	}

	public static void callContact(Activity activity, ContactListItemModel contact) {
		CallStarter.startCheapCall(activity, contact.getContactNum(), contact);
	}

	/** Dials straight away, without the rate pop-up the caller has just shown. */
	public static void startDirectCall(Activity activity, String number, ContactListItemModel contact, boolean withPopup) {
		CallStarter.startCheapCallWithoutCallback(activity, number, contact);
	}

	/** A callback call: the server rings the user's callback number, then the target; the call is recorded and the waiting screen shows once the server took it. */
	public static void makeLocalCall(String number, ContactListItemModel contact) {
		PSTNCallManager.getInstance().startCallbackAndRecord(contact, number, success -> {
			if (success) {
				new FullscreenCallbackDialog(DTApplication.getInstance().getCurrentActivity()).show();
			}
		}, getCallbackNumber());
	}

	public static void startCall(String number, ContactListItemModel contact) {
		makeLocalCall(number, contact);
	}

	public static void callByNumber(String number, ContactListItemModel contact) {
		makeLocalCall(number, contact);
	}

	public static void callPhoneNumber(String number, ContactListItemModel contact) {
		makeLocalCall(number, contact);
	}

	public static void callByCallback(String number, ContactListItemModel contact) {
		makeLocalCall(number, contact);
	}

	public static void startLocalCall(String number, ContactListItemModel contact, String extra) {
		makeLocalCall(number, contact);
	}

	public static void startCallbackCall(Activity activity, String number, String callbackNumber) {
		PSTNCallManager.getInstance().startCallbackCall(null, number, callbackNumber);
	}

	/** A callback call that shows the given private number as caller ID. */
	public static void startCallbackAction(String number, String callerId) {
		PSTNCallManager.getInstance().setCallerId(callerId);
		makeLocalCall(number, null);
	}

	/** An internet call that shows the given private number as caller ID. */
	public static void startCallAction(String number, ContactListItemModel contact, String callerId) {
		CallStarter.startPstnCallWithCallerId(number, callerId, null);
	}

	/**
	 * The phone dials the user's dial-in access number and then, after a pause, the target.
	 * Without an access number one is requested first.
	 */
	public static void makeDinCall(String number, ContactListItemModel contact, String extra) {
		DTDialInNumberInfo dialIn = DtAppInfo.getInstance().getDialInNumber();
		if (dialIn == null || TextUtils.isEmpty(dialIn.phoneNumber)) {
			DialInNumberManager.requestDialInNum0();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialIn.phoneNumber + Uri.encode("," + digitsOf(number) + "#")));
		TelephonyUtil.startSystemCall(intent);
	}

	public static void callByLocalDialIn(String number, ContactListItemModel contact, String extra) {
		makeDinCall(number, contact, extra);
	}

	public static void startCallFromChat(Activity activity, String number) {
		makeDinCall(number, null, null);
	}

	public static void startPhoneCall(DTActivity activity, String number) {
		makeDinCall(number, null, null);
	}

	public static void callWithActivity(Activity activity, String number) {
		makeDinCall(number, null, null);
	}

	public static void startCallWithNumber(Activity activity, String number) {
		makeDinCall(number, null, null);
	}

	/** The call servers the test screen can pick from: the configured server. */
	public static ArrayList<ServerInfo> getServerList(boolean all) {
		ArrayList<ServerInfo> list = new ArrayList<>();
		ServerInfo server = new ServerInfo();
		server.setName("Server");
		server.setIp(Uri.parse(UrlConstants.SERVER).getHost());
		server.setDomain(UrlConstants.SERVER);
		list.add(server);
		return list;
	}

	/** The media routes known for the current call; none are kept on this side. */
	public static ArrayList<CallInfo> getRouteList(boolean all) {
		return new ArrayList<>();
	}

	public static String getRouteTag(String localId) {
		return "Route " + localId;
	}
}
