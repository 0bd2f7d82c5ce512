/*
 * Holds the state for a free private-number chance in one shared instance and acts on it in two
 * ways. applyPhoneInPool derives an area code from a given number, submits a private-number order
 * through TpClient, and records that the order was handed over. showApplyPhoneDialog shows a
 * one-time dialog offering a free number when the first login is at least 35 days old, the number
 * is not marked as in the pool, and no private number exists. The pool flag, number and chance
 * flag are plain fields that callers set through setters and these methods read.
 */
package me.core.app.im.manager;

import android.app.Activity;

import app.stats.GaTracker;
import app.telbezo.views.GetFreeNumberDialog;
import me.core.app.im.datatype.DTOrderPrivateNumberCmd;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.log.TZLog;

public class ApplyPhoneFreeChanceManager {

    /**
     * Starts at -1 until setApplyStatus stores a value; nothing in this class interprets it.
     */
    public int applyStatus = -1;
    public String phoneNumber = "";
    public boolean hasFreeChance = false;
    public boolean dialogShown = false;
    public boolean autoBuyPending = false;
    public boolean orderSubmitted = false;
    public boolean newUserFlag = false;
    public boolean phoneInPool = false;

    /**
     * The JVM creates the instance when this nested class is first initialized, which happens on
     * the first getInstance call, and only once per class loader.
     */
    public abstract static class SingletonHolder {
        public static final ApplyPhoneFreeChanceManager instance = new ApplyPhoneFreeChanceManager();

        public static ApplyPhoneFreeChanceManager getInstance() {
            return instance;
        }
    }

    public static ApplyPhoneFreeChanceManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }


    public boolean getPhoneInPool() {
        return phoneInPool;
    }

    public boolean getHasFreeChance() {
        return hasFreeChance;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public boolean getDialogShown() {
        return dialogShown;
    }


    /**
     * Orders the number only when an area code can be derived. A null or empty number leaves
     * areaCode at 0, as does a parser result of 0, and then nothing is ordered, no flag changes
     * and only the log entry is written.
     */
    public void applyPhoneInPool(final String phoneNumber) {
        int areaCode = 0;
        if (!org.apache.commons.lang.StringUtils.isEmpty(phoneNumber)) {
            GaTracker.getInstance().sendRoutedEvent("private_phone", "phone_expired_inpool_auto_buy_get_areacode", null, 0L);
            areaCode = PhoneNumberParser.getAreaCodeByPhoneNumber(phoneNumber);
        }
        TZLog.i("ApplyPhoneFreeChanceMgr", "freeChance applyPhoneInPool phone = " + phoneNumber + "  areaCode= " + areaCode);
        if (areaCode != 0) {
            GaTracker.getInstance().sendRoutedEvent("private_phone", "phone_expired_inpool_auto_buy_areacode", "1", 0L);
            // Apart from area code and number, the order always carries the same constant fields,
            // so changing the product or term means editing these assignments.
            DTOrderPrivateNumberCmd orderPhone = new DTOrderPrivateNumberCmd();
            orderPhone.countryCode = 1;
            orderPhone.areaCode = areaCode;
            orderPhone.phoneNumber = phoneNumber;
            orderPhone.payFlag = 1;
            orderPhone.phoneType = 2;
            orderPhone.payYears = 1;
            orderPhone.providerId = "2000";
            orderPhone.specialNumberType = 0;
            orderPhone.packageServiceId="DT01001";
            TpClient.getInstance().orderPrivateNumber(orderPhone);
            GaTracker.getInstance().sendRoutedEvent("private_phone", "phone_expired_inpool_auto_buy", null, 0L);


            // Set after orderPrivateNumber returns, so it records that the request was handed to
            // TpClient, not that the order succeeded; nothing here resets it.
            orderSubmitted = true;
            TZLog.i("ApplyPhoneFreeChanceMgr", "freeChance applyPhoneInPool");
        }
    }

    /**
     * Shows the free-number dialog at most once. A first-login time of 0 or less, meaning none was
     * recorded, skips it entirely.
     */
    public void showApplyPhoneDialog(Activity mActivity) {

        //未弹过提示框，号码不在池中，没有私有号，并且首次登录时间超过35天，则弹框让用户申请一个
        if (!SharedPreferencesUtil.isShowedApplyPhoneDialog() && SharedPreferencesUtil.getNewUserFirstLoginTime() > 0 && !ApplyPhoneFreeChanceManager.getInstance().getPhoneInPool()) {

            long firstLoginTime = SharedPreferencesUtil.getNewUserFirstLoginTime();
            // 35 days is 3,024,000,000 ms, above Integer.MAX_VALUE, so the L suffix keeps the
            // product in long arithmetic; as int multiplication it would wrap to a negative value.
            // The private-number check runs only after the time test passes.
            if (System.currentTimeMillis() - firstLoginTime >= 35L * 24 * 60 * 60 * 1000 && !PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()) {
                // Persisting the flag before showing makes the dialog a one-time event across
                // launches, while dialogShown records it only for this process.
                SharedPreferencesUtil.setIsShowedApplyPhoneDialog();
                dialogShown = true;
                new GetFreeNumberDialog(mActivity).show();
                TZLog.i("ApplyPhoneFreeChanceMgr", "freeChance canShowApplyPhoneDialog show for login more 35 days");
            }


        }

    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneInPool(boolean isPhoneInPool) {
        this.phoneInPool = isPhoneInPool;
    }

    public void setHasFreeChance(boolean hasFreeChance) {
        this.hasFreeChance = hasFreeChance;
    }

}
