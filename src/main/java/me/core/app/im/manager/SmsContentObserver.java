/*
 * Watches the SMS provider and, on each change, looks for an activation access code in the newest
 * inbox messages. The first message whose body contains the configured marker text ends the scan.
 * If the app is connected and no pending ad info is set, its number is used to activate the phone
 * number later. If the app is not connected, the code is posted as an SMSContentObserverEvent for
 * the activation screen instead.
 */
package me.core.app.im.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import org.apache.commons.lang.exception.ExceptionUtils;

import stats.AnalyticsTracker;
import me.core.app.im.event.SMSContentObserverEvent;
import me.core.app.im.util.SpecialCharacterUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class SmsContentObserver extends ContentObserver {
    private final String smsUri = "content://sms";
    private Handler handler;
    private Context context;

    /**
     * Change callbacks are delivered through the given handler; the context is always the
     * application context.
     */
    public SmsContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
        this.context = DTApplication.getInstance().getApplicationContext();
    }

    @Override
    public void onChange(boolean selfChange) {
        TZLog.i("SMSContentObserver", "sms message onChange " + selfChange);

        String accessCode = "";
        String pendingAdInfo = AccountManager2.getInstance().getPendingAdInfo();
        // When connected and pending ad info is already present, no activation is needed, so the
        // query is skipped entirely.
        if (AccountManager2.getInstance().isConnected() && pendingAdInfo != null && (!"".equals(pendingAdInfo))) {
            TZLog.e("SMSContentObserver", "onChange receive when app is activated already");
            return;
        }

        Cursor cursor = null;
        try {
            // latest 10 inbox messages
            cursor = context.getContentResolver().query(Uri.parse(smsUri), new String[]{"_id", "type", "body", "read"},
                    "type=? ", new String[]{"1"}, "date desc limit 10");
            // Type "1" selects received (inbox) messages, and the sort clause also limits the
            // result to the newest ten.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String smsBody = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                    smsBody =new String(smsBody.getBytes(), "utf-8").trim();

                    // Messages without the marker text are skipped. The first one that has it
                    // stops the scan, whatever its outcome.
                    if (smsBody.contains(context.getString(R.string.sms_access_code_content))) {
                        TZLog.i("SMSContentObserver", "contains sms body"+context.getString(R.string.sms_access_code_content));
                        accessCode = SpecialCharacterUtil.findNumberFromSMS(smsBody);
                        // If the marker is found but no number can be extracted, the scan stops
                        // without trying older messages.
                        if (accessCode == null || accessCode.isEmpty()) {
                            break;
                        }

                        AnalyticsTracker.getInstance().sendEvent("activation_new", "intercepted_activation_code", null, 0);
                        TZLog.i("SMSContentObserver", "get the access code from sms " + accessCode);
                        if (AccountManager2.getInstance().isConnected()) {
                            if (!accessCode.isEmpty()) {
                                // Pending ad info is read again here instead of reusing the
                                // earlier value.
                                pendingAdInfo = AccountManager2.getInstance().getPendingAdInfo();
                                if (pendingAdInfo == null || "".equals(pendingAdInfo)) {
                                    TZLog.i("SMSContentObserver", "activatePhoneNumberLater by sms");
                                    // Integer.valueOf throws for a code that is not a valid int;
                                    // the catch below then logs the error and nothing is
                                    // activated.
                                    ActivationManager.getInstance().activatePhoneNumberLaterByCall(1, Integer.valueOf(accessCode), null);
                                    AnalyticsTracker.getInstance().sendEvent("activation_new", "auto_sms_activate_later", null, 0);
                                }
                            }
                        } else {
                            SMSContentObserverEvent smsContentObserverEvent = new SMSContentObserverEvent();
                            smsContentObserverEvent.setAccess_code(accessCode);
                            org.greenrobot.eventbus.EventBus.getDefault().post(smsContentObserverEvent);
                        }
                        break;
                    }
                }
            } else {
                TZLog.e("SMSContentObserver", "sms on change cursor is null");
            }
        } catch (Exception e) {
            // Any failure, including a denied SMS permission, is only logged; the finally block
            // still closes the cursor.
            TZLog.e("SMSContentObserver", " permission_errsms change exception e = " + ExceptionUtils.getStackTrace(e));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
