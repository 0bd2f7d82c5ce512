/*
 * Applies a finished pushed-promotion sync on the main thread. It gives the unexpired promotions
 * to the manager. If filtering removed any stored promotion, it also writes the shorter list back
 * to the billing database. PushedPromSyncTask creates it after reading and filtering the stored
 * list.
 */
package billing;

import java.util.ArrayList;

import app.billing.BillingDatabase;

import me.core.app.im.telbezo.TelbeZoPromotion;

public class PushedPromSyncCallback implements Runnable{

    public final PushedPromSyncTask task;
    /**
     * Subset of dbList, so its size can only be equal to or smaller than dbList's.
     */
    public final ArrayList validList;
    public final ArrayList dbList;

    public PushedPromSyncCallback(PushedPromSyncTask task,
                                   ArrayList<TelbeZoPromotion> validList,
                                   ArrayList pushedPromotionsInDB) {
        this.task = task;
        this.validList = validList;
        this.dbList = pushedPromotionsInDB;
    }

    @Override
    public void run() {
        TelbeZoManager telbeZoManager = task.telbeZoManager;
        telbeZoManager.setPushedPromotions(validList);

        // Equal sizes mean nothing expired, so the database write is skipped. For example, 5
        // stored and 3 valid triggers a save of the 3.
        if (validList.size() < dbList.size()) {
            //Expired promotions were dropped, so persist the valid list.
            BillingDatabase.getInstance().savePromotions(validList);
        }
    }


}
