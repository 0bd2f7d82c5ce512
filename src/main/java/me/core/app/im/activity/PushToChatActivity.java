/*
 * Trampoline activity opened from a chat push notification. It clears the notification state,
 * sends analytics, then routes the user. A non-empty conid opens that conversation through
 * ChatMgr.goChatForPush, msgType 3241 opens the secretary chat, and anything else just finishes.
 * Routing waits 1000 ms when no main activity exists, and the activity finishes inside the delayed
 * runnable.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.stats.GaTracker;

import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.ToolsForNotification;
import me.syvovik.app.im.log.TZLog;

public class PushToChatActivity extends DTActivity {
	private static String tag = "PushToChatActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaTracker.getInstance().trackScreen(tag);
		int delay = 0;
		if(DTApplication.getInstance().getMainActivity() == null) {
			delay = 1000;
		}
		TZLog.d(tag, "oncreate GoChatForPush");
		final Intent pushIntent = getIntent();
		if (pushIntent == null) {
			TZLog.w(tag, "invalid push chat intent: intent is null");
			finish();
			return;
		}
		if (pushIntent.getIntExtra(ToolsForNotification.CLOSE_NOTIFICATION_ID, -1) != -1) {
			// The push_misscall analytics event is sent only when a notification id was passed.
			GaTracker.getInstance().sendRoutedEvent("push_misscall", "click_send_msg", null, 0L);
			ToolsForNotification.clearNotification(this, pushIntent.getIntExtra(ToolsForNotification.CLOSE_NOTIFICATION_ID, -1));
		}
		if(pushIntent.getStringExtra(ToolsForNotification.NOTIFICATION_KEY) != null) {
			ToolsForNotification.removeMissCallRecord(pushIntent.getStringExtra(ToolsForNotification.NOTIFICATION_KEY));
		}
		// A NotificationType extra of 22 adds one more analytics event. It does not change
		// routing.
		if (pushIntent.getIntExtra("NotificationType", -1) == 22) {
			GaTracker.getInstance().sendRoutedEvent("user_wake_up", "second_day_has_call", "click", 0L);
		}
		final String conId = pushIntent.getStringExtra("conid");
		if(!TextUtils.isEmpty(conId)) {
			TZLog.d(tag, " onCreate GoChatForPush conId= " + conId);
			DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
				@Override
				public void run() {
					// Extras are read when the runnable runs, from the captured pushIntent.
					// Missing ones default to false, null or 0.
					ChatMgr.getInstance().goChatForPush(conId, PushToChatActivity.this,
							pushIntent.getBooleanExtra("isgroup", false),
							pushIntent.getStringExtra("msgId"),
							pushIntent.getStringExtra("sndId"),
							pushIntent.getIntExtra("conType", 0),
							isNeedStartProtection());
					finish();
				}
			}, delay);
		}else if (pushIntent.getIntExtra("msgType", 0) == 3241){
			DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
				@Override
				public void run() {
					TZLog.i(tag, "chanageViewToChat to secretary");
					ChatMgr.getInstance().changeViewToChat(UtilSecretary.SECRETARY_ID, PushToChatActivity.this);
					finish();
				}
			}, delay);
		}else {
			TZLog.w(tag, "invalid push chat intent: CONVERSATION_ID missing");
			finish();
			return;
		}
	}

	public static String getTag() {
		return tag;
	}

	@Override
	public void onStop() {
		TZLog.d(tag, "onStop GoChatForPush");
		super.onStop();
	}
}
