/*
 * Tracks a purchase limit and the amount already purchased, keeping each value in the
 * SharedPreferences file named by prefName. The constructor loads the saved values, and subclasses
 * supply fetchPurchaseQuota to request new ones. onQuotaResponse stores a successful reply, zeroes
 * the purchased amount, stamps the acquire time, saves, and reports the outcome to the callback.
 * canPurchase checks a new amount against the available quota. isQuotaExpired clears the purchased
 * amount once the expiration window measured from acquireTime has passed.
 */
package app.billing;

import android.content.SharedPreferences;

import java.util.ArrayList;

import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaResponse;
import me.syvovik.app.im.datatype.QuotaInfo;
import me.syvovik.app.im.log.TZLog;

public abstract class PurchaseQuota {
    public String prefName;
    public int availableQuota;
    /**
     * Length of the quota window in seconds; isQuotaExpired multiplies it by 1000 to compare with
     * milliseconds.
     */
    public int expiration;
    public int maxQuota;
    /**
     * Wall-clock time in milliseconds at which the current quota was received.
     */
    public long acquireTime;
    public int purchasedAmount;
    public QuotaCallback callback;

    public interface QuotaCallback {
        void onResult(boolean success);
    }

    public PurchaseQuota(String preferenceName) {
        prefName = preferenceName;
        // readConfig is final, so no subclass override can run here before the subclass is
        // constructed.
        readConfig();
    }

    public abstract void fetchPurchaseQuota();

    /**
     * Saves right after adding to the total. A negative value lowers the total.
     */
    public void addPurchasedCredits(int credits) {
        purchasedAmount += credits;
        TZLog.i("PurchaseQuota", "addPurchasedCredits credits = " + credits + " mPurchasedAmount = " + purchasedAmount);
        saveConfig();
    }

    public void clearConfig() {
        SPUtils.clear(prefName);
    }

    public int getPurchasedAmount() {
        return purchasedAmount;
    }

    /**
     * With availableQuota 100 and purchasedAmount 80, an amount of 20 is allowed (100 <= 100) but
     * 21 is not.
     */
    public boolean canPurchase(int amount) {
        return purchasedAmount + amount <= availableQuota;
    }

    public void requestIfExpired() {
        boolean isExpired = isQuotaExpired();
        TZLog.i("PurchaseQuota", "requestPurchaseQuota isExpired = " + isExpired);
        if (isExpired)
            fetchPurchaseQuota();
    }

    public boolean isQuotaExpired() {
        TZLog.i("PurchaseQuota", "isQuotaExpired quota = " + availableQuota + " mQuotaExpiration = " + expiration +
                " mQuotaAccquiredTime = " + acquireTime + " mPurchasedAmount = " + purchasedAmount);
        // A zero in any of these fields means no quota has been stored yet, as on a fresh install
        // where readConfig returns all defaults of 0.
        boolean isExpired = maxQuota == 0 || acquireTime == 0 || expiration == 0;
        long elapsedTime = System.currentTimeMillis() - acquireTime;
        // The 1000L makes the product a long. For example, an expiration of 3600 gives 3,600,000
        // ms, so a quota acquired an hour or more ago counts as expired.
        long expirationCompare = expiration * 1000L;
        TZLog.d("PurchaseQuota", "isQuotaExpired ellcpsed time = " + elapsedTime/1000);
        if (elapsedTime >= expirationCompare) {
            isExpired = true;
        }

        // Checking expiry has a side effect: when the quota is expired, the purchased amount is
        // zeroed and saved.
        if (isExpired) {
            purchasedAmount = 0;
            saveConfig();
        }
        return isExpired;
    }

    public void onQuotaResponse(DTGetPurchaseQuotaResponse response) {
        TZLog.i("PurchaseQuota", "onGetPurchaseQuota errCode = " + response.getErrCode());
        boolean getQuota = false;
        // Only the first QuotaInfo is used. An error code, or a null or empty list, leaves the
        // stored values unchanged and reports false.
        if (response.getErrCode() == 0 && response.quotas != null && response.quotas.size() > 0) {
                QuotaInfo quotaInfo = response.quotas.get(0);
            TZLog.i("PurchaseQuota", "onGetPurchaseQuota availableQuota = " + quotaInfo.availableQuota +
                    " maxQuota = " + quotaInfo.maxQuota +
                    " expiration = " + quotaInfo.expiration);
            setAvailableQuota(quotaInfo.availableQuota);
            setMaxQuota(quotaInfo.maxQuota);
            setExpiration(quotaInfo.expiration);
            setPurchasedAmount(0);
            setAcquireTime(System.currentTimeMillis());
            saveConfig();
            getQuota = true;
        }

        // The callback is told about failures as well as successes. With no callback set, the
        // result is dropped.
        if (callback != null) {
            callback.onResult(getQuota);
        }
    }

    public final void readConfig() {
        TZLog.d("PurchaseQuota", "readConfig preference name = " + prefName);
        SharedPreferences sp = SPUtils.getSharedPreferences(prefName);
        availableQuota = sp.getInt("availableQuota", 0);
        expiration = sp.getInt("expiration", 0);
        // The key spelling "accquireTime" must match the one used in saveConfig, or the value is
        // lost on reload.
        acquireTime = sp.getLong("accquireTime", 0L);
        purchasedAmount = sp.getInt("purchaseAmount", 0);
        maxQuota = sp.getInt("maxQuota", 0);
        TZLog.d("PurchaseQuota", "readConfig available quota = " + availableQuota + " mQuotaExpiration = " + expiration +
                " mQuotaAccquiredTime = " + acquireTime + " mPurchasedAmount = " + purchasedAmount);
    }

    public final void saveConfig() {
        TZLog.d("PurchaseQuota", "savPurchaseConfig quota = " + availableQuota + " mQuotaExpiration = " + expiration +
                " mQuotaAccquiredTime = " + acquireTime + " mPurchasedAmount = " + purchasedAmount + " maxQuota = " + maxQuota);
        SharedPreferences sp = SPUtils.getSharedPreferences(prefName);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("availableQuota", availableQuota);
        editor.putInt("expiration", expiration);
        editor.putLong("accquireTime", acquireTime);
        editor.putInt("purchaseAmount", purchasedAmount);
        editor.putInt("maxQuota", maxQuota);
        // apply writes to disk in the background, but the fields in memory are already up to date.
        editor.apply();
    }

    public void setAvailableQuota(int availableQuota) {
        this.availableQuota = availableQuota;
    }

    public void setMaxQuota(int maxQuota) {
        this.maxQuota = maxQuota;
    }

    public void setCallback(QuotaCallback callback) {
        this.callback = callback;
    }

    public void setPurchasedAmount(int purchasedAmount) {
        this.purchasedAmount = purchasedAmount;
    }

    public void setAcquireTime(long acquireTime) {
        this.acquireTime = acquireTime;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }

    public int getMaxQuota() {
        return maxQuota;
    }
}
