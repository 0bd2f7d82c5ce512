/*
 * Trampoline activity opened from a missed-call notification. It clears the notification and its
 * missed-call record, checks that the intent carries a DTCallSignalMessage, then hands the message
 * and user id to ChatMgr.onMissedCallClicked and finishes. If no main activity exists yet, the
 * hand-off runs on the main thread after 1000 ms instead of right away.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;

import app.stats.GaTracker;

import java.io.Serializable;

import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForNotification;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.log.TZLog;

public class PushToCallActivity extends DTActivity {
	private static String tag = "PushToCallActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaTracker.getInstance().trackScreen(tag);
		int delay = 0;
		if(DTApplication.getInstance().getMainActivity() == null) {
			delay = 1000;
		}
		final Intent intent = getIntent();
		if(intent == null){
			TZLog.w(tag, "invalid push call intent: intent is null");
			finish();
			return;
		}
		// -1 is the default that means no notification id was passed. Any other value is cleared.
		if (intent.getIntExtra(ToolsForNotification.CLOSE_NOTIFICATION_ID, -1) != -1) {

			ToolsForNotification.clearNotification(this, intent.getIntExtra(ToolsForNotification.CLOSE_NOTIFICATION_ID, -1));
		}
		if(intent.getStringExtra(ToolsForNotification.NOTIFICATION_KEY) != null) {
			ToolsForNotification.removeMissCallRecord(intent.getStringExtra(ToolsForNotification.NOTIFICATION_KEY));
		}
		ToolsForNotification.collapsingNotification(DTApplication.getInstance().getApplicationContext());
		Serializable obj = intent.getSerializableExtra(ToolsForNotification.DT_CALL_SIGNAL_MESSAGE);
		// instanceof also rejects a null extra, so a missing or wrongly typed message ends the
		// activity with no further work.
		if(!(obj instanceof DTCallSignalMessage)){
			TZLog.w(tag, "invalid push call intent: missing DTCallSignalMessage");
			finish();
			return;
		}
		final DTCallSignalMessage callMessage = (DTCallSignalMessage) obj;
		final String userId = intent.getStringExtra(ToolsForNotification.USER_ID);
		DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
			@Override
			public void run() {
				ChatMgr.getInstance().onMissedCallClicked(PushToCallActivity.this, callMessage, userId);
				// Finishing inside the runnable keeps this activity alive as the context ChatMgr
				// receives until the delayed call has run.
				finish();
			}
		}, delay);
	}
}
