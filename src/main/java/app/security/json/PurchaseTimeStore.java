/*
 * Persists the last purchase time as a long in the pay_to_purchase_config store through SPUtils,
 * under one fixed key, and reads it back with 0L passed as the default.
 */
package app.security.json;

import me.core.app.im.util.SPUtils;

public abstract class PurchaseTimeStore {
    public static final String PAY_TO_PURCHASE_CONFIG = "pay_to_purchase_config";
    public static final String LAST_PURCHASE_TIME_KEY = "last_purchase_time";

    public static long getLastPurchaseTime() {
        return (long) SPUtils.get(PAY_TO_PURCHASE_CONFIG, LAST_PURCHASE_TIME_KEY, 0L);
    }

    public static void setLastPurchaseTime(long time) {
        SPUtils.put(PAY_TO_PURCHASE_CONFIG, LAST_PURCHASE_TIME_KEY, time);
    }
}
