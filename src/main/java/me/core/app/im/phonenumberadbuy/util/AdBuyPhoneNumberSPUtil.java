/*
 * Keeps ad-buy state in one named preference store, behind static getters and setters. Each getter
 * and setter pair shares one key constant. Reads pass a typed default to SPUtils.get and cast the
 * result to that type: an empty string for text, false for flags and 0L for the dialog show time.
 * toDeActive works on the whole store rather than on single keys.
 */
package me.core.app.im.phonenumberadbuy.util;

import me.core.app.im.util.SPUtils;

public class AdBuyPhoneNumberSPUtil {

    /**
     * Every key below lives in the store named by SHARED_PREFERENCE_NAME. Changing a key string
     * means values already saved under the old string are no longer read.
     */
    private static final String KEY_AD_BUY_PHONE_NUMBER = "ad_buy_phone_number";
    private static final String KEY_IS_AD_BUY_USER = "is_ad_buy_user";
    private static final String KEY_IS_AD_BUY_FINISHED = "is_ad_buy_finished";
    private static final String KEY_FREE_CHANCE_FOR_US_USED = "freeChanceForUSUsed";
    private static final String KEY_receiveFreeTrialToSubPush = "receiveFreeTrialToSubPush";
    private static final String KEY_lockNumberGuideDialogShowTime = "lockNumberGuideDialogShowTime";

    private static final String KEY_AF_REPORT_CONTENT = "af_report_content";
    private static final String KEY_FB_REPORT_CONTENT = "fb_report_content";
    private static final String KEY_ADJUST_REPORT_CONTENT = "adjust_report_content";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_CAMPAIGN = "campaign";

    /**
     * Every accessor passes this name, so all keys share one store and toDeActive reaches them
     * all.
     */
    private static final String SHARED_PREFERENCE_NAME = "sp_ad_buy_phone_number";

    /**
     * Returns the empty string when nothing was saved. The cast assumes a String is stored under
     * this key, and any other type throws ClassCastException.
     */
    public static String getAFReportContent() {
        return (String) SPUtils.get(SHARED_PREFERENCE_NAME, KEY_AF_REPORT_CONTENT, "");
    }

    public static void setAFReportContent(String reportContent) {
        SPUtils.put(SHARED_PREFERENCE_NAME, KEY_AF_REPORT_CONTENT, reportContent);
    }

    public static String getFBReportContent() {
        return (String) SPUtils.get(SHARED_PREFERENCE_NAME, KEY_FB_REPORT_CONTENT, "");
    }

    public static void setFBReportContent(String reportContent) {
        SPUtils.put(SHARED_PREFERENCE_NAME, KEY_FB_REPORT_CONTENT, reportContent);
    }

    public static String getAdjustReportContent() {
        return (String) SPUtils.get(SHARED_PREFERENCE_NAME, KEY_ADJUST_REPORT_CONTENT, "");
    }

    public static void setAdjustReportContent(String reportContent) {
        SPUtils.put(SHARED_PREFERENCE_NAME, KEY_ADJUST_REPORT_CONTENT, reportContent);
    }


    public static String getConfig() {
        return (String) SPUtils.get(SHARED_PREFERENCE_NAME, KEY_CONFIG, "");
    }

    public static void setConfig(String config) {
        SPUtils.put(SHARED_PREFERENCE_NAME, KEY_CONFIG, config);
    }

    public static String getCampaign() {
        return (String) SPUtils.get(SHARED_PREFERENCE_NAME, KEY_CAMPAIGN, "");
    }

    public static void setCampaign(String campaign) {
        SPUtils.put(SHARED_PREFERENCE_NAME, KEY_CAMPAIGN, campaign);
    }

    public static void setAdBuyPhoneNumber(String adBuyPhoneNumber) {
        SPUtils.put(SHARED_PREFERENCE_NAME, KEY_AD_BUY_PHONE_NUMBER, adBuyPhoneNumber);
    }

    public static String getAdBuyPhoneNumber() {
        return (String) SPUtils.get(SHARED_PREFERENCE_NAME, KEY_AD_BUY_PHONE_NUMBER, "");
    }

    public static void setReceiveFreeTrialToSubPush(boolean isReceived) {
        SPUtils.put(SHARED_PREFERENCE_NAME, KEY_receiveFreeTrialToSubPush, isReceived);
    }

    public static boolean isReceiveFreeTrialToSubPush() {
        // The (boolean) cast unboxes a Boolean; a value of another type under this key throws
        // ClassCastException.
        return (boolean) SPUtils.get(SHARED_PREFERENCE_NAME, KEY_receiveFreeTrialToSubPush, false);
    }

    /**
     * Only ever writes true. No member of this class writes false to this key; toDeActive is the
     * only other member that reaches it.
     */
    public static void setFreeChanceForUSUsed() {
        SPUtils.put(SHARED_PREFERENCE_NAME, KEY_FREE_CHANCE_FOR_US_USED, true);
    }

    public static boolean isFreeChanceForUSUsed() {
        return (boolean) SPUtils.get(SHARED_PREFERENCE_NAME, KEY_FREE_CHANCE_FOR_US_USED, false);
    }

    public static void setAdBuyUser(boolean isAddBuyUser) {
        SPUtils.put(SHARED_PREFERENCE_NAME, KEY_IS_AD_BUY_USER, isAddBuyUser);
    }

    public static boolean isAdBuyUser() {
        return (boolean) SPUtils.get(SHARED_PREFERENCE_NAME, KEY_IS_AD_BUY_USER, false);
    }

    public static void setAdBuyFinished(boolean isAdBuyFinished) {
        SPUtils.put(SHARED_PREFERENCE_NAME, KEY_IS_AD_BUY_FINISHED, isAdBuyFinished);
    }

    public static boolean isAdBuyFinished() {
        return (boolean) SPUtils.get(SHARED_PREFERENCE_NAME, KEY_IS_AD_BUY_FINISHED, false);
    }

    public static void setLockNumberGuideDialogShowTime(long lockNumberGuideDialogShowTime) {
        SPUtils.put(SHARED_PREFERENCE_NAME, KEY_lockNumberGuideDialogShowTime, lockNumberGuideDialogShowTime);
    }

    public static long getLockNumberGuideDialogShowTime() {
        // The default is written 0l so the boxed default is a Long. With an int 0, the (long) cast
        // would receive an Integer and throw ClassCastException.
        return (long) SPUtils.get(SHARED_PREFERENCE_NAME, KEY_lockNumberGuideDialogShowTime, 0l);
    }

    /**
     * Passes the store name, not a key, to SPUtils.clear, so one call covers every value above.
     */
    public static void toDeActive() {
        SPUtils.clear(SHARED_PREFERENCE_NAME);
    }
}
