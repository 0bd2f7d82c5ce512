/*
 * Shows a local notification promoting one of two apps when an alarm fires. The intent carries a
 * NOTIFY_TYPE extra naming one of four checks. doOnReceiver maps each check to delWithNotify,
 * passing true for Godap or false for SkyVpn, and delWithNotify builds the message from string
 * resources and hands it to ToolsForNotification. The matching manager's shouldShowOffer decides
 * whether anything is shown.
 */
package me.core.app.im.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import godap.GodapManager;
import app.promote.SkyVpnOfferManager;

public class NotifyTodoOfferReceiver extends BroadcastReceiver {
	private final String TAG = "NotifyTodoOfferReceiver";
	
	/**
	 * Key of the string extra read in doOnReceiver; the four constants below are its possible
	 * values.
	 */
	public final static String NOTIFY_TYPE = "NOTIFY_TYPE";
	public final static String NOTIFY_TYPE_SKYVPN_32_DAY_CHECK = "notify_skyvpn_32_day_check";
	public final static String NOTIFY_TYPE_SKYVPN_9_DAY_CHECK = "notify_skyvpn_9_day_check";
	public final static String NOTIFY_TYPE_GODAP_32_DAY_CHECK = "notify_godap_32_day_check";
	public final static String NOTIFY_TYPE_GODAP_9_DAY_CHECK = "notify_godap_9_day_check";
	
	@Override
	public void onReceive(Context context, final Intent intent) {
		DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {

			@Override
			public void run() {
				doOnReceiver(intent);
			}
		});
	}

	/**
	 * The 9-day types go straight to delWithNotify, while the 32-day types check shouldShowOffer
	 * first. Because delWithNotify checks it again, both paths need it to be true. An extra that
	 * matches none of the four values does nothing.
	 */
	private void doOnReceiver(Intent intent) {
		if (intent.getStringExtra(NOTIFY_TYPE).equals(NOTIFY_TYPE_GODAP_9_DAY_CHECK)) {
			TZLog.i(TAG, "show NOTIFY_TYPE_GODAP_9_DAY_CHECK");
			delWithNotify(true);
		} else if (intent.getStringExtra(NOTIFY_TYPE).equals(NOTIFY_TYPE_GODAP_32_DAY_CHECK)) {
			if(GodapManager.getInstance().shouldShowOffer()){
				TZLog.i(TAG, "show NOTIFY_TYPE_GODAP_32_DAY_CHECK");
				delWithNotify(true);
			}
		} else if(intent.getStringExtra(NOTIFY_TYPE).equals(NOTIFY_TYPE_SKYVPN_9_DAY_CHECK)) {
			TZLog.i(TAG, "show NOTIFY_TYPE_SKYVPN_9_DAY_CHECK");
			delWithNotify(false);
		} else if (intent.getStringExtra(NOTIFY_TYPE).equals(NOTIFY_TYPE_SKYVPN_32_DAY_CHECK)) {
			if(SkyVpnOfferManager.getInstance().shouldShowOffer()){
				TZLog.i(TAG, "show NOTIFY_TYPE_SKYVPN_32_DAY_CHECK");
				delWithNotify(false);
			}
		}
	}
	
	private void delWithNotify(boolean isCompetePromote){
		TZLog.i(TAG, "isCompetePromote" + (isCompetePromote ? "Godap" : "SkyVpn") + "Offer=false,do not show the secretary");
		String promoteAppName=null;
		if(isCompetePromote){
			if(GodapManager.getInstance().shouldShowOffer()){
				promoteAppName = DTApplication.getInstance().getString(R.string.godap_name);
			}else{
				return;
			}
		}else{
			if(SkyVpnOfferManager.getInstance().shouldShowOffer()){
				promoteAppName = DTApplication.getInstance().getString(R.string.skyvpn_name);
			}else{
				return;
			}
		}
		// The app name from R.string.godap_name or R.string.skyvpn_name fills the placeholder of
		// R.string.promote_notify_to_do and is also passed on to the notification as the app name.
		String message = DTApplication.getInstance().getString(R.string.promote_notify_to_do,
				promoteAppName);
		ToolsForNotification.generateLocalPromoteAppDoTaskNotification(promoteAppName, message);
	}
	
}
