/*
 * Reads the stored pushed promotions away from the main thread and keeps only those whose end time
 * is still in the future. It then queues a PushedPromSyncCallback on the main thread with both the
 * filtered and the original list. TelbeZoManager.readPushedPromotions posts this task to the
 * MainLooperThread. The callback updates the manager's in-memory list and trims the database.
 */
package billing;

import java.util.ArrayList;

import app.billing.BillingDatabase;

import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class PushedPromSyncTask implements Runnable {

    public final TelbeZoManager telbeZoManager;

    public PushedPromSyncTask(TelbeZoManager telbeZoManager,
                              TelbeZoManager.ReadCallback callback) {
        this.telbeZoManager = telbeZoManager;
    }

    @Override
    public void run() {
        TZLog.i("TelbeZoManager", "readPushedPromSync");

        ArrayList pushedPromotionsInDB = BillingDatabase.getInstance().queryPromotions();
        TZLog.i("TelbeZoManager",
                "readPushedPromSync, pushed prom size in db:" + pushedPromotionsInDB.size());

        ArrayList<TelbeZoPromotion> validPromList = new ArrayList();
        if (pushedPromotionsInDB.size() > 0) {
            for (Object obj : pushedPromotionsInDB) {
                TelbeZoPromotion promotiontemp = (TelbeZoPromotion) obj;
                // A promotion whose end time equals the current millisecond counts as expired and
                // is dropped.
                if (promotiontemp.getDateTo() > System.currentTimeMillis()) {
                    validPromList.add(promotiontemp);
                }
            }
        }

        TZLog.i("TelbeZoManager", "readPushedPromSync, valid Prom List size:" +
                validPromList.size());

        // Both lists are handed over so the callback can tell from their sizes whether anything
        // was removed.
        DTApplication.getInstance().executeInMainthread(
                new PushedPromSyncCallback(this, validPromList, pushedPromotionsInDB));
    }


}
