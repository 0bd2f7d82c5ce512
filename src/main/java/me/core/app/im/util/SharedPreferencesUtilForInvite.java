package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.core.app.im.manager.DTApplication;

/**
 * Invite and lottery-group state: counters, shown dialogs, invite match times, the campaign's
 * auto-invite parameters and the social forward links already used.
 */
public class SharedPreferencesUtilForInvite {
    private static final String NAME = "invite_info";

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static boolean getB(String key) { return sp().getBoolean(key, false); }
    private static void putB(String key, boolean v) { sp().edit().putBoolean(key, v).apply(); }
    private static String getS(String key) { return sp().getString(key, ""); }
    private static void putS(String key, String v) { sp().edit().putString(key, v).apply(); }
    private static int getI(String key) { return sp().getInt(key, 0); }

    private static int increase(String key) {
        int n = getI(key) + 1;
        sp().edit().putInt(key, n).apply();
        return n;
    }

    public static int getFacebookLikeTaskState() { return sp().getInt("facebook_like_task_state", -1); }
    public static void setFacebookLikeTaskState(int state) { sp().edit().putInt("facebook_like_task_state", state).apply(); }
    public static long getInviteMatchFirstTime() { return sp().getLong("invite_match_first_time", 0); }
    public static void setInviteMatchFirstTime(long t) { sp().edit().putLong("invite_match_first_time", t).apply(); }
    public static long getInviteMatchEachTime() { return sp().getLong("invite_match_each_time", 0); }
    public static void setInviteMatchEachTime(long t) { sp().edit().putLong("invite_match_each_time", t).apply(); }
    public static int getInviteStepDialogShowCount() { return getI("invite_step_dialog_count"); }
    public static void increaseInviteStepDialogShowCount() { increase("invite_step_dialog_count"); }
    public static int getLotteryPurchasedJoinGroupCount() { return getI("lottery_purchased_join_group"); }
    public static void increaseLotteryPurchasedJoinGroupCount() { increase("lottery_purchased_join_group"); }
    public static int getLotteryWinJoinGroupCount() { return getI("lottery_win_join_group"); }
    public static void increaseLotteryWinJoinGroupCount() { increase("lottery_win_join_group"); }
    public static int getReceivePSTNMsgCount() { return getI("receive_pstn_msg_count"); }
    public static void increaseReceivePSTNMsgCount() { increase("receive_pstn_msg_count"); }
    public static int increaseSentPSTNSMSMsgCount() { return increase("sent_pstn_sms_count"); }
    public static String getPreFillContent() { return getS("pre_fill_content"); }
    public static void setPreFillContent(String s) { putS("pre_fill_content", s); }
    public static String getSocialForwardCountry() { return getS("social_forward_country"); }
    public static void setSocialForwardCountry(String s) { putS("social_forward_country", s); }
    public static String getUTMAutoInviteKey() { return getS("utm_auto_invite_key"); }
    public static void setUTMAutoInviteKey(String s) { putS("utm_auto_invite_key", s); }
    public static String getUTMAutoInviteUrl() { return getS("utm_auto_invite_url"); }
    public static void setUTMAutoInviteUrl(String s) { putS("utm_auto_invite_url", s); }
    public static boolean isInviteByPhoneDialogShow() { return getB("invite_by_phone_dialog"); }
    public static void setInviteByPhoneDialogShow(boolean b) { putB("invite_by_phone_dialog", b); }
    public static void setInviteFBGroupDialogShow(boolean b) { putB("invite_fb_group_dialog", b); }
    public static boolean isInviteStepHelpShow() { return getB("invite_step_help"); }
    public static void setIsInviteStepHelpShow(boolean b) { putB("invite_step_help", b); }
    public static boolean isLotteryGroupJoined() { return getB("lottery_group_joined"); }
    public static void setIsLotteryGroupJoined(boolean b) { putB("lottery_group_joined", b); }
    public static boolean isLotterySuccessPurchased() { return getB("lottery_success_purchased"); }
    public static void setIsLotterySuccessPurchased(boolean b) { putB("lottery_success_purchased", b); }

    /** The forward links of a share type and whether each was used; empty when none are stored. */
    public static Map<String, Boolean> getSocialForwardConfig(int shareType) {
        Map<String, Boolean> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(sp().getString("social_forward_" + shareType, "{}"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String url = it.next();
                map.put(url, json.getBoolean(url));
            }
        } catch (Exception e) {
            map.clear();
        }
        return map;
    }

    /** Stores the links of a share type; null clears them. */
    public static void updateSocialForwardConfig(Map<String, Boolean> map, int shareType) {
        putS("social_forward_" + shareType, map == null ? "{}" : new JSONObject(map).toString());
    }
}
