/*
 * Process-wide holder of free-call policy: whether the account supports free calls, the daily
 * limit, high-cost destination prefixes, banner visibility and several call-state flags.
 * updateFromCallMode fills this state from a server DTUserCallMode reply; the daily used count and
 * the selected call mode are kept through SharedPreferencesUtil, while the other fields live only
 * in memory on the shared instance. isFreeCallSupported and updateFreeCallSupport combine these
 * checks for an outgoing number, and isNumberSupportFreeCall runs a narrower check against the
 * app-config list. sendChangeCallMode and sendRestCallRequest forward commands through TpClient
 * and WalkieTalkieManager.
 */
package me.core.app.im.call;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.config.AppConfigClientHelper;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.DTChangeCallModeCmd;
import me.core.app.im.datatype.DTUserCallMode;
import me.core.app.im.manager.AccountManager;
import me.core.app.im.manager.WalkieTalkieManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class FreeCallPolicyManager {
    private final static String TAG = "FreeCallPolicyManager";

    public boolean supportFreeCall = false;
    public boolean showBanner = false;
    public boolean hasFreeCallToday = false;
    /**
     * Default daily limit, used until updateFromCallMode supplies the server value.
     */
    public int freeLimitPerDay = 5;
    /**
     * Raw list from the server reply; entries are compared by their String.valueOf form as number
     * prefixes.
     */
    public ArrayList highDesCodeList;
    public boolean freeCallAllowed = false;
    public boolean freeCallFlag = false;
    public boolean freeCallConnecting = false;
    public boolean freeCallPending = false;
    public boolean freeCallAvailable = false;
    public String pendingNumber;

    /**
     * Holds the single shared instance, created when the holder class is first initialized.
     */
    public abstract static class FreeCallPolicyManagerHolder {
        public static final FreeCallPolicyManager INSTANCE = new FreeCallPolicyManager();

        public static FreeCallPolicyManager getInstance() {
            return INSTANCE;
        }
    }


    public static FreeCallPolicyManager getInstance() {
        return FreeCallPolicyManagerHolder.getInstance();
    }


    public void setFreeCallAllowed(boolean allowed) {
        this.freeCallAllowed = allowed;
    }

    public void setFreeCallConnecting(boolean connecting) {
        this.freeCallConnecting = connecting;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    public void setSupportFreeCall(boolean supportFreeCall) {
        this.supportFreeCall = supportFreeCall;
    }

    public void setTodayUsedCount(int count) {
        SharedPreferencesUtil.setTodayUsedCount(count);
    }

    /**
     * Reads the stored count, adds one and stores it; reaching the limit clears hasFreeCallToday.
     * Example: limit 5 and stored 4 gives 5, so free calls for today are marked used up.
     */
    public void incrementTodayUsedCount() {
        int todayCount = getTodayUsedCount();
        todayCount++;
        setTodayUsedCount(todayCount);
        if (todayCount >= freeLimitPerDay) {
            setHasFreeCallToday(false);
        }
    }

    /**
     * Counts stored uses of the free policy call, treating a stored -1 as 0. While fewer than two
     * are stored it records one more use and returns false; from then on it returns true without
     * writing. Example: stored 0 gives false and stores 1, stored 1 gives false and stores 2,
     * stored 2 gives true.
     */
    public boolean tryConsumeFreePolicyCall() {
        int count = SharedPreferencesUtil.getUseFreePolicyCallCount();
        if (count == -1) count = 0;

        if (count >= 2) {
            return true;
        }


        count++;
        SharedPreferencesUtil.saveUseFreePolicyCallCount(count);
        return false;
    }

    public void sendChangeCallMode(int mode) {
        DTChangeCallModeCmd cmd = new DTChangeCallModeCmd();
        // Long.parseLong throws NumberFormatException if the stored user id is not a plain number.
        cmd.userId = Long.parseLong(AccountManager.getInstance().getUserIdValue());
        cmd.deviceId = AccountManager.getInstance().getInviteSender();
        cmd.targetMode = mode;
        TpClient.getInstance().changeCallMode(cmd);
    }

    /**
     * Prefix match against the free-call high-cost list from AppConfigClientHelper. Example: with
     * 1900 in the list, "19005551234" matches because indexOf returns 0, while "11900555" does
     * not.
     */
    public final boolean isInFreeHighDesCodeList(String buildDestcode) {
        if (org.apache.commons.lang.StringUtils.isEmpty(buildDestcode)) {
            return false;
        }

        List<Long> highFreeList;
        highFreeList = AppConfigClientHelper.INSTANCE.getFreeHighDesCodeList();

        for (int i = 0; i < highFreeList.size(); ++i) {
            Long current = highFreeList.get(i);
            if (buildDestcode.indexOf(String.valueOf(current)) == 0) {
                return true;
            }
        }

        return false;
    }

    public final boolean isInHighDesCodeList(String buildDestcode) {
        if (org.apache.commons.lang.StringUtils.isEmpty(buildDestcode)) {
            return false;
        }
        // Before a list is received from the server, no number counts as high-cost.
        if (highDesCodeList == null) return false;

        for (int i = 0; i < highDesCodeList.size(); ++i) {
            Object current = highDesCodeList.get(i);
            if (buildDestcode.indexOf(String.valueOf(current)) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the outcome of isFreeCallSupported in freeCallAllowed and also returns it.
     */
    public boolean updateFreeCallSupport(String phoneNumber) {
        if (isFreeCallSupported(phoneNumber)) {
            setFreeCallAllowed(true);
            TZLog.i(TAG, "checkSupportFreeCall -> user support free call");
            return true;
        }

        setFreeCallAllowed(false);
        TZLog.i(TAG, "checkSupportFreeCall -> user don't support free call");
        return false;
    }

    /**
     * The number must have country code 1 and avoid the high-cost prefixes, and the account must
     * support free calls with some left today. Each of these checks runs and logs its reason, so
     * one call can log several failures; only an unselected free-call mode returns at once.
     */
    public boolean isFreeCallSupported(String phoneNumber) {
        boolean result = true;

        if (!isSupportFreeCall()) {
            // not support free call
            TZLog.i(TAG, "checkSupportFreeCall -> isSupportFreeCall = false");
            result = false;
        }

        if (!DtUtil.getCountryCodeByPhoneNumber(phoneNumber).equals("1")) {
            // not us and ca
            TZLog.i(TAG, "checkSupportFreeCall -> The phone number is not us or canada");
            result = false;
        }

        if (isInHighDesCodeList(phoneNumber)) {
            // high des code
            TZLog.i(TAG, "checkSupportFreeCall -> The destCode is in high destCodeList");
            result = false;
        }

        if (!hasFreeCallToday()) {
            // no free call today
            TZLog.i(TAG, "checkSupportFreeCall -> Today don't has free call count");
            result = false;
        }

        if (!isFreeCallModeSelected()) {
            // no select free call mode
            TZLog.i(TAG, "checkSupportFreeCall -> call setting not select free call mode");
            return false;
        }
        return result;
    }

    /**
     * Looks only at the number: country code 1 and not in the app-config high-cost list. Account
     * support, daily quota and mode selection are not checked here, unlike isFreeCallSupported.
     */
    public boolean isNumberSupportFreeCall(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        if (!DtUtil.getCountryCodeByPhoneNumber(phoneNumber).equals("1")) {
            // not us and ca
            TZLog.d(TAG, "checkNumberSupportFreeCall -> SubUpgrade, toPhoneNumber not us and ca");
            return false;
        }

        if (isInFreeHighDesCodeList(phoneNumber)) {
            // high des
            TZLog.d(TAG, "checkNumberSupportFreeCall -> SubUpgrade, toPhoneNumber in high dest");
            return false;
        }

        return true;
    }

    /**
     * Acts only when free calls are supported and the mode is on: it clears the stored selection
     * and asks the server to switch to mode 0.
     */
    public void resetFreeCallMode() {
        if (getInstance().isSupportFreeCall() &&
                getInstance().isFreeCallModeSelected()) {
            getInstance().setFreeCallModeSelected(false);
            getInstance().sendChangeCallMode(0);
        }
    }

    public boolean isFreeCallModeSelected() {
        return SharedPreferencesUtil.getCallSettingSelectFreeCallMode();
    }

    public boolean hasFreeCallToday() {
        return this.hasFreeCallToday;
    }

    public int getTodayUsedCount() {
        return SharedPreferencesUtil.getTodayUsedCount();
    }

    public boolean isFreeCallAvailable() {
        return this.freeCallAvailable;
    }

    public boolean isFreeCallAllowed() {
        return this.freeCallAllowed;
    }

    public boolean isFreeCallConnecting() {
        return this.freeCallConnecting;
    }

    public boolean isSupportFreeCall() {
        return supportFreeCall;
    }

    public void sendRestCallRequest(DTRestCallBase command) {
        WalkieTalkieManager.getInstance().dispatch(2305,
                command);
    }

    public void setFreeCallPending(boolean pending) {
        this.freeCallPending = pending;
    }

    public void setFreeCallModeSelected(boolean selected) {
        SharedPreferencesUtil.setCallSettingSelectFreeCallMode(selected);
    }

    /**
     * Replies whose result is not BOOL.TRUE are ignored and the previous state stays. On success
     * the quota flag is derived from the counts: limit 5 with 5 used gives hasFreeCallToday false,
     * 4 used gives true.
     */
    public void updateFromCallMode(final DTUserCallMode result) {
        if(result.result == BOOL.TRUE) {
            setFreeLimitPerDay(result.freeLimitPerDay);
            setHighDesCodeList(result.highDesCodeList);
            // Writes the server's count to preferences, replacing any count kept by
            // incrementTodayUsedCount.
            setTodayUsedCount(result.todayUsedCount);
            if (result.todayUsedCount >= result.freeLimitPerDay) {
                setHasFreeCallToday(false);
            } else {
                setHasFreeCallToday(true);
            }

            if (result.showBanner == BOOL.TRUE) {
                setShowBanner(true);
            } else {
                setShowBanner(false);
            }

            // The server's current mode overwrites the locally stored free-call selection.
            if (result.currentCallMode == BOOL.TRUE) {
                setFreeCallModeSelected(true);
            } else {
                setFreeCallModeSelected(false);
            }

            if (result.supportFreeCallMode == BOOL.TRUE) {
                setSupportFreeCall(true);
            } else {
                setSupportFreeCall(false);
            }
        }
    }

    public void setPendingNumber(String number) {
        this.pendingNumber = number;
    }

    public void setFreeLimitPerDay(int count) {
        freeLimitPerDay = count;
    }

    public void setHasFreeCallToday(boolean hasFreeCall) {
        this.hasFreeCallToday = hasFreeCall;
    }

    public void setHighDesCodeList(ArrayList list) {
        this.highDesCodeList = list;
    }

    public void setFreeCallAvailable(boolean released) {
        this.freeCallAvailable = released;
    }

}
