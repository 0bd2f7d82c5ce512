/*
 * Background service that runs new-offer work for three intent actions: popup-offer validation,
 * reactivation, and cached-offer handling. Each path first calls initializeDatabase on
 * SuperOfferwallMgr, then posts a runnable to that manager's background thread, so onHandleIntent
 * returns before NewOfferManager does the work. The cached-offer path checks the network first.
 * When offline, it records an analytics event and schedules a repeating alarm with this service's
 * pending intent.
 */
package me.core.app.im.ad;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import app.stats.GaTracker;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.util.Android12ToolsKt;
import me.syvovik.app.im.log.TZLog;

public class HandleCachedNewOfferService extends IntentService {
    private final static String NAME = "HandleCachedNewOfferService";

    private final String tag = "NewOfferManager";

    /**
     * Built when the service instance is created. It targets this service class with request code
     * 0 and the flags from getPendingIntentFlags, and is handed to the repeating alarm below.
     */
    private PendingIntent pending = PendingIntent.getService(DTApplication.getInstance(), 0, new Intent(DTApplication.getInstance(), HandleCachedNewOfferService.class), Android12ToolsKt.getPendingIntentFlags());

    public HandleCachedNewOfferService() {
        super(NAME);
        // With redelivery off, an intent is dropped, not sent again, if the process is killed
        // before its handling finishes.
        setIntentRedelivery(false);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        TZLog.i(tag, "onHandleIntent, action:" + action);
        if ("newoff.handle.valid".equals(action)) {
            SuperOfferwallMgr.getInstance().initializeDatabase();
            SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    // The handler runs only when a popup offer is stored; otherwise the posted
                    // task does nothing.
                    if (NewOfferManager.getInstance().getPopupOffer() != null) {
                        NewOfferManager.getInstance().handlePopupNewOfferValid();
                    }
                }
            });
        } else if ("newoff.handle.reactivate".equals(action)) {
            SuperOfferwallMgr.getInstance().initializeDatabase();
            SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    if (NewOfferManager.getInstance().getReactivateOffer() != null) {
                        NewOfferManager.getInstance().handleReactivateOffer();
                    }
                }
            });
        } else if ("newoff.handle.cached.newoffer".equals(action)) {
            SuperOfferwallMgr.getInstance().initializeDatabase();

            SuperOfferwallMgr.getInstance().postOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    // Reachability is read on the background thread when the task runs, not when
                    // the intent arrived.
                    if (!DTApplication.getInstance().getNetworkMonitor().isReachable()) {
                        TZLog.i(tag, "HandleCachedNewOfferService, has not network");
                        GaTracker.getInstance().sendEvent("new_offer_push", "new_offer_push_service_no_network", null, 0L);
                        NewOfferManager.getInstance().startRepeatAlarmForTodayTimeZone(DTApplication.getInstance(), pending);
                    } else {
                        NewOfferManager.getInstance().handleCachedNewOffer(true);
                    }
                }
            });

        } else if ("actionClearAdCache".equals(action)) {
            // nothing to do for this action
        }
    }
}
