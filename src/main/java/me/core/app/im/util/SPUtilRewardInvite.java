package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;

/**
 * Invite codes: the user's own, the one typed in, the wallet point one, and whether the user was
 * validated.
 */
public class SPUtilRewardInvite {

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("reward_invite", Context.MODE_PRIVATE);
    }

    private static void put(String key, String v) {
        sp().edit().putString(key, v).apply();
    }

    public static String readInviteCode() { return sp().getString("invite_code", ""); }
    public static void saveInviteCode(String code) { put("invite_code", code); }
    public static String readInputInviteCode() { return sp().getString("input_invite_code", ""); }
    public static void saveInputInviteCode(String code) { put("input_invite_code", code); }
    public static String readWalletPointInviteCode() { return sp().getString("wallet_point_invite_code", ""); }
    public static void saveWalletPointInviteCode(String code) { put("wallet_point_invite_code", code); }
    public static String readSubStringInviteUrl() { return sp().getString("sub_invite_url", ""); }
    public static void saveSubStringInviteUrl(String url) { put("sub_invite_url", url); }
    public static boolean readIsValidatedUser() { return sp().getBoolean("validated_user", false); }
    public static void saveIsValidatedUser(boolean b) { sp().edit().putBoolean("validated_user", b).apply(); }
    public static void saveIsAddSecretary(boolean b) { sp().edit().putBoolean("add_secretary", b).apply(); }
}
