/*
 * Singleton that answers yes/no questions about ad-driven number buying and US package plans:
 * whether the user still has a US free-number chance, whether a number is the new US free number
 * or a package ("unlimited plan") number, whether a call is free, and whether the user counts as a
 * US user. Most answers are read on demand from PrivatePhoneDataManager's new-free-number item,
 * shared preferences, CampaignConfigMgr and PrivatePhoneNumberBuyMethodModel's package check, so
 * results follow whatever those hold at call time. The only state kept here is the isFromAdGuide
 * flag, which callers set and read back.
 */
package me.core.app.im.phonenumberadbuy.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import me.core.app.im.googleplay.GooglePlayBillingClient;
import me.core.app.im.manager.ApplyPhoneFreeChanceManager;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.TelephonyUtil;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class AdBuyPhoneNumberManager {

    public static final int DEFAULT_PACKAGE_DISCOUNT_PERCENT = 33;

    private static final String TAG = "AdPhoneNumberManager";
    /**
     * Plain field on the singleton, so once set it stays until set again for as long as the
     * process lives.
     */
    private boolean isFromAdGuide;

    public enum GPSubscribeType {
        Month,
        Season,
        Year
    }


    /**
     * Holder idiom: INSTANCE is built when the holder class is first initialized, normally on the
     * first getInstance call, and JVM class initialization makes that creation happen once across
     * threads.
     */
    public static final class AdBuyNumberManagerHolder {
        public static final AdBuyPhoneNumberManager INSTANCE = new AdBuyPhoneNumberManager();

        private AdBuyNumberManagerHolder() {
        }
    }

    public static AdBuyPhoneNumberManager getInstance() {
        return AdBuyNumberManagerHolder.INSTANCE;
    }

    private AdBuyPhoneNumberManager() {
    }

    /**
     * Builds a new billing client on every call and starts its support check and purchase query;
     * isGPSubBillingSupport reads static state on GooglePlayBillingClient, not this local
     * instance.
     */
    public void checkGPSubBillingSupport(Context context) {
        GooglePlayBillingClient mGooglePlayBillingClient = new GooglePlayBillingClient();
        mGooglePlayBillingClient.checkGPBillingSupportAndQueryPurchase(context);
    }

    public boolean isGPSubBillingSupport() {
        return GooglePlayBillingClient.isSubsSupported();
    }

    public boolean disablePurchase200Credits() {
        // Only a config value of exactly 1 disables the 200-credit purchase; any other value,
        // including 0, leaves it enabled.
        return CampaignConfigMgr.getInstance().getDisablePurchase200Credits() == 1;
    }

    public boolean hasUSFreeNumberChance() {
        // True only when all three hold: the US free-phone dialog was not shown yet, no phone is
        // in the pool, and the stored free-chance value equals 1; any other path returns false.
        if (!SharedPreferencesUtil.isShowedGetFreePhoneDialogForUs()) {
            if (!ApplyPhoneFreeChanceManager.getInstance().getPhoneInPool()) {
                int useFreeChance = SharedPreferencesUtil.getQueryFreeChance();
                if (useFreeChance == 1) {
                    return true;
                }
            }

        }

        return false;
    }

    public boolean hasUSNewFreeNumber() {
        PrivatePhoneItemOfMine item = PrivatePhoneDataManager.getInstance().getNewFreeNumberItem();
        return item != null;
    }

    /**
     * US用户，带有免费电话，并且号码是主号码,但没有购买Unlimited plan，返回true
     */
    public boolean isAdBuyUserWithUSNewFreeNumberUnSubscribed() {
        PrivatePhoneItemOfMine itemOfMine = PrivatePhoneDataManager.getInstance().getNewFreeNumberItem();
        // No new free number gives false, a non-primary one gives false, and a primary one gives
        // true only when it is not a package number.
        if (null == itemOfMine) {
            return false;
        }
        if (itemOfMine.primaryFlag) {
            return !isUnlimitedPlanNumber(itemOfMine.getPhoneNumber());
        }
        return false;
    }

    public boolean isAdBuyUser() {
        return AdBuyPhoneNumberSPUtil.isAdBuyUser();
    }

    public boolean isAdBuyFinished() {
        return AdBuyPhoneNumberSPUtil.isAdBuyFinished();
    }

    //主叫号码是套餐号码，且被叫号码国家码为1时为免费通话
    public boolean isFreeCall(String fromNumber, String toNumber) {
        // Either number empty gives false before any lookup; the country code is compared as the
        // string "1".
        return !TextUtils.isEmpty(fromNumber) && !TextUtils.isEmpty(toNumber)
                && PrivatePhoneNumberBuyMethodModel.INSTANCE.isPackageNumber(fromNumber)
                && DtUtil.getCountryCodeByPhoneNumber(toNumber).equals("1");
    }

    public boolean isMonthlyUnlimitedPlanRecommend() {
        // Ad-buy users and other users read separate config fields, and each must equal 3 for the
        // monthly plan to be recommended.
        if (AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            return CampaignConfigMgr.getInstance().getPackageRecommendTypeForAdUser() == 3;
        }
        return CampaignConfigMgr.getInstance().getPackageRecommendTypeForNormalUser() == 3;
    }

    //拥有无限制的套餐,true，否则false
    public boolean isUnlimitedPlanSubscribed() {
        ArrayList<PrivatePhoneItemOfMine> allItems = PrivatePhoneDataManager.getInstance().getAllItems();
        // Stops at the first package number and logs each number it checks on the way; an empty
        // list returns false.
        for (PrivatePhoneItemOfMine item : allItems) {
            TZLog.i(TAG, "isUnlimitedPlanSubscribed number = " + item.getPhoneNumber());
            if (isUnlimitedPlanNumber(item.getPhoneNumber())) {
                return true;
            }
        }
        return false;
    }

    public boolean isUnlimitedPlanNumber(String number) {
        // Uses the same package-number check as isFreeCall, so "unlimited plan number" and
        // "package number" are one test here.
        return PrivatePhoneNumberBuyMethodModel.INSTANCE.isPackageNumber(number);
    }

    /**
     * 是新的US免费号码，主号码，但是没有unlimited plan
     */
    public boolean isPrimaryUsFreeNumberWithoutUnlimitedPlan(String phoneNumber) {
        // Needs the number to match the new free number, that item to be primary, and the number
        // not to be a package number; the free-number item is fetched twice, once in each helper.
        return isUSNewFreeNumber(phoneNumber) && isPrimaryUSNewFreeNumber()
                && !PrivatePhoneNumberBuyMethodModel.INSTANCE.isPackageNumber(phoneNumber);
    }

    public boolean isPrimaryUSNewFreeNumber() {

        PrivatePhoneItemOfMine item = PrivatePhoneDataManager.getInstance().getNewFreeNumberItem();
        if (item == null) {
            return false;
        }
        return item.primaryFlag;

    }

    /**
     * @param phoneNumber 是新US免费号码，是免费号码，但是没有unlimited plan
     */
    public boolean isUsFreeWithoutUnlimitedPlanNumber(String phoneNumber) {
        // Same as the primary variant without the primaryFlag check, so a non-primary free number
        // also passes.
        return isUSNewFreeNumber(phoneNumber) &&
                !PrivatePhoneNumberBuyMethodModel.INSTANCE.isPackageNumber(phoneNumber);
    }

    /**
     * 判断是否为US新用户的免费号码
     */
    public boolean isUSNewFreeNumber(String phoneNumber) {
        PrivatePhoneItemOfMine item = PrivatePhoneDataManager.getInstance().getNewFreeNumberItem();
        // A missing item or null number returns false; otherwise the match is exact string
        // equality with no normalization, so differently formatted forms of one number do not
        // match.
        if (item == null || phoneNumber == null) {
            TZLog.i(TAG, "isUSNewFreeNumber getUSNewFreeNumber is null");
            return false;
        }
        TZLog.i(TAG, "isUSNewFreeNumber item = " + item.getPhoneNumber());
        return phoneNumber.equals(item.getPhoneNumber());
    }

    /*
    是否为打包购号用户：依次检查服务器返回的国家码、IP国家码、时区国家码、SIM卡国家码，
    任一为US即返回true
    */
    public boolean isPackagePurchaseUSUser() {

        //Server告诉你是US用户，则不管之前的cc是多少，都认为是US用户
        String isoCountryCodeFromServer = AccountManager2.getInstance().getInviteCache();
        // Each source is skipped when empty and compared case-insensitively against "US", so "us"
        // also matches; the log line names the source that matched.
        if (!TextUtils.isEmpty(isoCountryCodeFromServer) && Locale.US.getCountry().equalsIgnoreCase(isoCountryCodeFromServer)) {
            TZLog.i(TAG, "isPackagePurchaseUser isoCountryCodeFromServer US");
            return true;
        }
        //特殊处理NotUS IP user.if ip country code is US.return true
        String ip2CountryCode = AccountManager2.getInstance().getLastCountry();
        if (!TextUtils.isEmpty(ip2CountryCode) && Locale.US.getCountry().equalsIgnoreCase(ip2CountryCode)) {
            TZLog.i(TAG, "isPackagePurchaseUser ip2CountryCode US");
            return true;
        }

        String timeZoneCountry = DtUtil.getLocalISOCountryCode();
        if (!TextUtils.isEmpty(timeZoneCountry) && Locale.US.getCountry().equalsIgnoreCase(timeZoneCountry)) {
            TZLog.i(TAG, "isPackagePurchaseUser timeZone US");
            return true;
        }
        String simCountryIso = TelephonyUtil.getSimCountryIso();
        if (!TextUtils.isEmpty(simCountryIso) && Locale.US.getCountry().equalsIgnoreCase(simCountryIso)) {
            TZLog.i(TAG, "isPackagePurchaseUser simCC US");
            return true;
        }
        return false;
    }

    public void setFromAdGuide(boolean fromAdGuide) {
        isFromAdGuide = fromAdGuide;
    }

    public boolean isFromAdGuide() {
        return isFromAdGuide;
    }

    /**
     * Delegates to DtUtil's own check rather than the four-source chain in
     * isPackagePurchaseUSUser, so the two can disagree.
     */
    public boolean isUSUser() {
        return DtUtil.isUSUser();
    }


}
