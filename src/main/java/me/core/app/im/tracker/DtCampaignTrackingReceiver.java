/*
 * Reacts to an install referrer broadcast. Once the app core is loaded, it logs the intent, sends
 * an analytics event, and then either saves auto-invite data from the referrer or sends the whole
 * referrer as a report. The two paths exclude each other: handleAutoInvite is tried first, and the
 * report is sent only when it returns false.
 */
package me.core.app.im.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.stats.GaTracker;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DtCampaignTrackingReceiver extends BroadcastReceiver {
	public final String TAG = "DtCampaignTrackingReceiver";
	private static final String UTM_CONTENT_AUTO_INVITE = "utm_content=autoinvite_";
	private static final String UTM_SOURCE = "utm_source";
	private static final String UTM_URL = "utm_url";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// All handling in doOnReceiver runs only through this runnable, on the main thread, after
		// the core load.
		DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {

			@Override
			public void run() {
				doOnReceiver(context, intent);

			}
		});

	}

	private void doOnReceiver(Context context, Intent intent) {
		TZLog.i(TAG, "DtCampaignTrack Action  " + intent.getAction());
		TZLog.i(TAG, "DataString " + intent.getDataString());
		TZLog.i(TAG, "intent.toString " + intent.toString());
		TZLog.i(TAG, "referrer " + intent.getStringExtra("referrer"));
		GaTracker.getInstance().sendRoutedEvent("install_referrer_key", "install_referrer", null, 0);
		TZLog.i(TAG, "referrer2 " + intent.getStringExtra("referrer"));
		// Referrers that are recognised as auto-invite stop here and are not reported as campaign
		// data.
		if (handleAutoInvite(intent.getStringExtra("referrer"))) return;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("googleAdWordsReport", intent.getStringExtra("referrer"));
			// Ampersands become commas after JSON encoding, e.g. referrer "a=1&b=2" gives
			// {"googleAdWordsReport":"a=1,b=2"}.
			String report = jsonObject.toString().replaceAll("&", ",");
			TZLog.i(TAG, "report " + report);
			AccountManager2.sendAdwordsReport(context, "GoogleAdWords", report);
			// The same report string is also kept on the AccountManager2 singleton.
			AccountManager2.getInstance().adwordsCampaignInfo = report;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the referrer contains the auto-invite marker and yields a non-empty
	 * utm_source and key. Any exception, such as a null referrer or a matching parameter with no
	 * "=", is swallowed and gives false.
	 */
	private boolean handleAutoInvite(String referrer) {
		try {
			if (!referrer.contains(UTM_CONTENT_AUTO_INVITE)) {
				return false;
			}
			String utm_source = "";
			String autoInviteKey = "";
			String autoInviteUrl = "";

			String[] params = referrer.split("&");
			for (String param : params) {
				if (param.contains(UTM_SOURCE)) {
					utm_source = param.split("=")[1];
				} else if (param.contains(UTM_CONTENT_AUTO_INVITE)) {
					// The key is the second underscore-separated piece of the value, e.g.
					// "utm_content=autoinvite_k1" gives "autoinvite_k1" and then "k1".
					autoInviteKey = param.split("=")[1].split("_")[1];
				} else if (param.contains(UTM_URL)) {
					// the url is everything in the referrer after "utm_url="
					autoInviteUrl = referrer.substring(referrer.indexOf(UTM_URL) + UTM_URL.length() + 1);
				}
			}

			// A missing source or key rejects the referrer even though the marker was present, so
			// it is reported as campaign data instead.
			if (StringUtils.isEmpty(utm_source) || StringUtils.isEmpty(autoInviteKey)) {
				return false;
			}
			TZLog.i(TAG, "UTM, autoInviteType: " + utm_source + " autoInviteKey: " + autoInviteKey + " autoInviteUrl: " + autoInviteUrl);
			SharedPreferencesUtilForInvite.setUTMAutoInviteKey(autoInviteKey);
			SharedPreferencesUtilForInvite.setUTMAutoInviteUrl(autoInviteUrl);
			return true;
		} catch (Exception e) {
		}
		return false;
	}
}
