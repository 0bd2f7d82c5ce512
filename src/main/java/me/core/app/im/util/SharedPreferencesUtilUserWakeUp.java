package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.datatype.DTGetCreditForWakeUpCmd;
import me.core.app.im.datatype.DTGetCreditForWakeUpResponse;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import wakeup.WakeUpPushManager;

/**
 * What the wake-up pushes need to know about a new user: which pushes fired, what the user has
 * done, and a free-credit request waiting to be sent to the server.
 */
public class SharedPreferencesUtilUserWakeUp {
    private static final String NAME = "user_wake_up";
    private static final String PENDING_OP = "pending_credit_op_tag";
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    private static SharedPreferences sp() {
        return (context != null ? context : DTApplication.getInstance()).getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static boolean get(String key) {
        return sp().getBoolean(key, false);
    }

    private static void set(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    private static void now(String key) {
        sp().edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public static boolean hasFirstDayPushTriggeredBefore() { return get("first_day_push"); }
    public static void setHasFirstDayPushTriggeredBefore(boolean b) { set("first_day_push", b); }
    public static boolean hasSecondDayPushTriggeredBefore() { return get("second_day_push"); }
    public static void setHasSecondDayPushTriggeredBefore(boolean b) { set("second_day_push", b); }
    public static boolean hasThirdDayPushTriggeredBefore() { return get("third_day_push"); }
    public static void setHasThirdDayPushTriggeredBefore(boolean b) { set("third_day_push", b); }
    public static boolean hasOneWeekPushTriggeredBefore() { return get("one_week_push"); }
    public static void setHasOneWeekPushTriggeredBefore() { set("one_week_push", true); }
    public static boolean hasMadeCall() { return get("made_call"); }
    public static void setHasMadeCall(boolean b) { set("made_call", b); }
    public static boolean hasMadePstnCall() { return get("made_pstn_call"); }
    public static void setHasMadePstnCall(boolean b) { set("made_pstn_call", b); }
    public static boolean hasSentSmsMsg() { return get("sent_sms"); }
    public static void setHasSentSmsMsg(boolean b) { set("sent_sms", b); }
    public static boolean hasUserGotFreeCredit() { return get("got_free_credit"); }
    public static void setHasUserGotFreeCredit() { set("got_free_credit", true); }
    public static boolean hasClickedCompletedOffer() { return get("clicked_completed_offer"); }
    public static boolean hasClickedInvitedFriendToGetCredit() { return get("clicked_invite_friend"); }
    public static boolean hasClickedWatchVideo() { return get("clicked_watch_video"); }
    public static void setLastTimeClickSuperOfferWallDialogButton() { now("click_superofferwall_dialog_time"); }
    public static void setFreeCreditForOnePushTriggerTime() { now("free_credit_push_1"); }
    public static void setFreeCreditForTwoPushTriggerTime() { now("free_credit_push_2"); }
    public static void setFreeCreditForFourPushTriggerTime() { now("free_credit_push_4"); }
    public static void setFreeCreditForFivePushTriggerTime() { now("free_credit_push_5"); }
    public static long getFreeCreditForFivePushTriggerTime() { return sp().getLong("free_credit_push_5", 0); }

    /** The country code chosen on the wake-up test screen, 0 when none. */
    public static int getUserWakeupTestSelectedCountryCode() {
        return sp().getInt("test_country_code", 0);
    }

    public static void setUserWakeupTestSelectedCountryCode(int code) {
        sp().edit().putInt("test_country_code", code).apply();
    }

    /** Keeps the daily wake-up push scheduled once the app goes to the background. */
    public static void checkLocalPushForSecondDay() {
        WakeUpPushManager.scheduleDailyPush(DTApplication.getInstance());
    }

    /** Records the free credits a push promised and asks for them when the app is in front. */
    public static void getCreditForWakeUp(String reason) {
        int opTag = "first_day_has_made_pstn_call_or_sent_sms".equals(reason) ? 1
                : "first_two_days_made_pstn_call_but_got_no_credits".equals(reason) ? 2
                : "one_week_not_used".equals(reason) ? 4 : 5;
        sp().edit().putInt(PENDING_OP, opTag).apply();
        getCreditForWakeUp();
    }

    /** Sends the request waiting, if any. */
    public static void getCreditForWakeUp() {
        int opTag = sp().getInt(PENDING_OP, 0);
        if (opTag != 0) {
            DTGetCreditForWakeUpCmd cmd = new DTGetCreditForWakeUpCmd();
            cmd.opTag = opTag;
            TpClient.getInstance().getCreditForWakeUp(cmd);
        }
    }

    public static void onGetCreditForWakeUpResponse(DTGetCreditForWakeUpResponse response) {
        if (response.getErrCode() == 0 && response.opTag == sp().getInt(PENDING_OP, 0)) {
            sp().edit().remove(PENDING_OP).apply();
        }
    }
}
