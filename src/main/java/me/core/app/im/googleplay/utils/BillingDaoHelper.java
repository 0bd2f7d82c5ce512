/*
 * Static helpers that pass Google Play order records to the billing manager and the billing
 * database. An order is first added through BillingMgr with purchase state "init" and the current
 * time. Later it is saved as purchased or consumed in BillingDatabase under the same order id.
 * Queries then return orders by state. In the methods that take it, the subscription flag picks
 * which BillingDatabase method is called.
 */
package me.core.app.im.googleplay.utils;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import app.billing.BillingDatabase;
import app.billing.BillingInfo;
import app.billing.BillingMgr;

import java.util.ArrayList;
import java.util.List;

public class BillingDaoHelper {
    /**
     * Stamps the creation time from the device clock and sets the purchase state to "init" before
     * handing the record to BillingMgr.
     */
    public static void insertOrder(String orderId, String productID, String type){
        BillingInfo info = new BillingInfo(orderId, productID, 2, type, 1);
        info.setOrderCreateTime(System.currentTimeMillis());
        info.setPurchaseState("init");
        BillingMgr.getInstance().addBillingInfo(info);
    }

    public static void setOrderStatePurchased(String orderId, Purchase purchase, boolean subscription) {
        // True stores the Purchase as a subscription purchase; false stores it as a one-time
        // purchase. Both are keyed by orderId.
        if (subscription) {
            BillingDatabase.getInstance().saveSubscriptionPurchase(orderId, purchase);
        } else {
            BillingDatabase.getInstance().savePurchase(orderId, purchase);
        }
    }

    public static void setInAppOrderStateConsumed(String orderId, Purchase purchase){
        BillingDatabase.getInstance().saveConsumedPurchase(orderId, purchase);
    }

    public static void deleteOrder(String orderId){
        // A null or empty orderId is ignored, so nothing is deleted in that case.
        if (!TextUtils.isEmpty(orderId)){
            BillingMgr.getInstance().deleteBillingInfoByPaymentId(orderId);
        }
    }

    public static void updatePurchaseResponseCode(String orderId, int responseCode) {
        BillingDatabase.getInstance().updateInvalidPurchase(orderId, responseCode);
    }

    public static List<BillingInfo> getPurchasedStateOrders(boolean subscription){
        if (subscription) {
            return BillingDatabase.getInstance().getSubscriptionPurchases();
        } else {
            return BillingDatabase.getInstance().getPurchasedItems();
        }
    }

    public static ArrayList<BillingInfo> getAllInitStateOrder(){
        return BillingDatabase.getInstance().getInitItems();
    }

    /**
     * True reads getConsumedItems and false reads getConsumedPurchases.
     */
    public static List<BillingInfo> getConsumedStateOrders(boolean subscription) {
        if (subscription) {
            return BillingDatabase.getInstance().getConsumedItems();
        } else {
            return BillingDatabase.getInstance().getConsumedPurchases();
        }
    }
}
