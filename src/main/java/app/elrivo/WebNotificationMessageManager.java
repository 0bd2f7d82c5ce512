/*
 * Turns an incoming web message into a parsed notification and routes it either to a dialog on the
 * current activity or to an EventBus event. handleMessage reads the type from the metadata JSON,
 * builds the message through the factory and parses it. It then asks shouldShowDialog, which
 * combines app state, the stored SMS request time and the foreground activity.
 */
package app.elrivo;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.LinkSecondPhoneActivity;
import me.core.app.im.event.WebNotifictionMessageEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SharedPreferencesUtilCallId;
import me.syvovik.app.im.datatype.DtWebMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public abstract class WebNotificationMessageManager {

	public static void handleMessage(DtWebMessage msg) {
		String tag = "WebNotificationMessageManager";
		TZLog.i(tag, "handleWebNotificationMessage msgId = "
				+ msg.msgId + " content = " + msg.msgContent
				+ " metaData = " + msg.msgMeta);

		// Without metadata nothing happens; JSON errors and any other exception below are logged
		// and dropped.
		if (msg.msgMeta != null) {
			try {
				JSONObject metaData = new JSONObject(msg.msgMeta);
				
				int type = metaData.getInt("type");
				// Null for every type except 1, and such a message is neither shown nor posted.
				WebNotificationMessage message = WebNotificationMessageFactory.createMessage(type, msg);
				
				if (message != null) {
					message.parse();
					
					// When a dialog is due but there is no current activity, the message is
					// posted as an event instead.
					if (shouldShowDialog()) {
						DTActivity activity = DTApplication.getInstance()
								.getCurrentActivity();
						
						if (activity != null) {
							DialogUtil.showMessageDialog(activity, message);
							
							// Returning here skips the event post, so each message goes to exactly
							// one of dialog or event.
							return;
						}
						
					}
					WebNotifictionMessageEvent event = new WebNotifictionMessageEvent();
					event.setWebNotificationMessage(message);
					
					org.greenrobot.eventbus.EventBus.getDefault().post(event);
				}
			} catch (Exception exception) {
				String err = org.apache.commons.lang.exception.ExceptionUtils
						.getStackTrace(exception);
				TZLog.e(tag,
						"handleMessage exception = " + err);
			}
		}
	}

	public static boolean shouldShowDialog() {
		String pendingAdInfo = DtAppInfo.getInstance().getPendingAdInfo();
		boolean connected = DtAppInfo.getInstance().isConnected();
		String unverifiedPhone = DtAppInfo.getInstance().getUnverifiedPhone();
		long requestTime = SharedPreferencesUtilCallId.getSmsRequestTime();
		boolean showDialog = false;

		// Every condition must hold: a stored request time, a connection, no pending ad info, a
		// request under 24 hours old (86,400,000 ms, so 3 hours ago, 10,800,000 ms, passes), a
		// non-empty unverified phone, and a foreground activity other than
		// LinkSecondPhoneActivity.
		if (requestTime != 0) {
			if (connected) {
				if ((pendingAdInfo == null| "".equals(pendingAdInfo))
						&& (System.currentTimeMillis() - requestTime < 24 * 60 * 60 * 1000 )) {
					if (unverifiedPhone != null && !"".equals(unverifiedPhone)) {
						DTActivity activity = DTApplication.getInstance()
								.getCurrentActivity();

						if (!(activity instanceof LinkSecondPhoneActivity)) {
							showDialog = true;
						}
					}
				}
			}
		}

		return showDialog;
	}
}
