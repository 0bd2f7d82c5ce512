/*
 * Listens for the unlock broadcast and looks up the popup offer that NewOfferManager holds from a
 * push. If that offer was pushed less than an hour ago, it initializes the offer-wall database and
 * posts a background task whose only work is a log line. Otherwise, or when no offer is stored, it
 * just logs.
 */
package me.core.app.im.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.syvovik.app.im.log.TZLog;

public class ScreenPresentReceiver extends BroadcastReceiver {
    /**
     * Same string as Intent.ACTION_USER_PRESENT, which the system sends once the user unlocks the
     * device.
     */
    private final String SCREEN_PRESENT = "android.intent.action.USER_PRESENT";

    private final String tag = "ScreenPresentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (SCREEN_PRESENT.equals(action)) {
            TZLog.d(tag, "ScreenPresentReceiver, onReceive");
            //Show this offer only in limit time from push.
            NewOfferManager.NewOfferRecord popupOfferData = NewOfferManager.getInstance().getPopupOffer();
            if (popupOfferData == null) {
                TZLog.d(tag, "ScreenPresentReceiver, popupOfferData == null");
                return;
            }

            long currentTime = System.currentTimeMillis();
            // Example: a push at 1,000,000 ms gives showMaxTime 4,600,000 ms, since 1000 * 60 * 60
            // = 3,600,000.
            long showMaxTime = popupOfferData.getPushTime() + 1000 * 60 * 60;
            // At or past the hour only a log line is written. Within it, offer data is reloaded.
            if (currentTime >= showMaxTime) {
                TZLog.d(tag, "ScreenPresentReceiver, show time not less than 60 min");
            } else {
                SuperOfferwallMgr.getInstance().initializeDatabase();

                SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        TZLog.d(tag, "ScreenPresentReceiver, handlePopopNewOffer start");
                    }
                });
            }
        }
    }
}
