/*
 * Static helpers for invite and share flows. They decide which share channels are allowed from
 * server invite config and account risk flags, and keep per-network lists of post times to decide
 * whether a social post still earns a bonus. They also build invite links from wallet point
 * config, compose ACTION_SEND text intents opened through a chooser, and draw an invite code onto
 * a poster bitmap. Several senders follow one order: report the share with sendToInvitee, which
 * passes a DTSendToInviteeCmd to TpClient and records analytics, start the chooser inside a try,
 * then ask TpClient for a fresh invite link. Bonus checks compare the {interval, weekly maximum}
 * pair from getCycleArray with the time list and the separate recent-post time stored under a
 * social key such as lastPostFacebookTimeArray; canHaveBonusForPostOnSocialAfterCurrentBonusPost
 * writes both and then calls hasBonusForSocialPost, and showPreFillDialog stores text that
 * shareTextToSNS and shareToSNSWithInviteKey read later.
 */
package me.core.app.im.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.lzy.imagepicker.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.stats.GaTracker;
import app.invite.messages.InviteMessages;
import me.core.app.im.activity.InviteActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.datatype.DTGetInviteLinkCmd;
import me.core.app.im.datatype.DTSendToInviteeCmd;
import me.core.app.im.datatype.DTWalletPointInviteConfigResponse;
import me.core.app.im.dialog.SharePreFillDialog;
import me.core.app.im.entity.AppCommonConfig;
import me.core.app.im.entity.AppInviteConfig;
import me.core.app.im.entity.BonusSharedConfig;
import me.core.app.im.entity.CountryBonusSharedConfigList;
import me.core.app.im.entity.CountryInviteShareConfigList;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConfigManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.mvp.modules.point.manager.PointManager;
import me.core.app.im.support.InviterSupport;
import me.core.app.im.support.ShareSupport;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtilRewardInvite;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.TimeUtil;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.elrania.baseadlibrary.utils.NetUtils;
import me.syvovik.app.im.datatype.SendToInviteeParam;
import me.syvovik.app.im.log.TZLog;

/**
 * Only static members and one nested interface live here, so callers use the class without an
 * instance; being abstract, it cannot be created with new.
 */
public abstract class InviteUtil {

    /**
     * Adds an InviterSupport entry for the activated device id before the install check, so the
     * entry is recorded even when the com.whatsapp package is missing. When the app is installed,
     * the share is reported as type 10 with the link from DtUtil.getLinkUrlWithInviteKey(10), and
     * the intent is then built with includeInviteCode true. groupId reaches only sendToInvitee,
     * where a non-zero value switches the analytics label and saves the invite key for that group.
     */
    public static void shareWhatsApp(final Activity activity, boolean needBonus, long groupId, String inviteShareContent) {
        SupportManager.getInstance().addItem(new InviterSupport("whatsapp", needBonus, AccountManager2.getInstance().getActivatedDeviceId()));

        // The install check comes first, so no invite is reported and no intent is built for a
        // missing app; the else branch instead offers the download page through DialogUtil.
        if (DtUtil.isPackageInstalled("com.whatsapp", activity)) {
            sendToInvitee(10, 1, needBonus, groupId, DtUtil.getLinkUrlWithInviteKey(10));
            shareToSNSWithInviteKey("com.whatsapp", activity, true, needBonus);
        } else {
            DialogUtil.showAppNotInstalledDailog(activity, "WhatsApp", "http://www.whatsapp.com/download/");
        }
    }

    /**
     * Reports the share as type 10 with no bonus and no group, using the same link source as
     * shareWhatsApp, but the text sent is the conference notice built by shareConferenceNotify,
     * not invite content. Nothing is added to SupportManager here.
     */
    public static void shareWhatsAppConference(Activity activity, String confId, String confSessionId, long mCurrentSessionId, String confStartTime, String confName) {
        if (DtUtil.isPackageInstalled("com.whatsapp", activity)) {
            sendToInvitee(10, 1, false, 0, DtUtil.getLinkUrlWithInviteKey(10));
            shareConferenceNotify("com.whatsapp", activity, confId, confSessionId, mCurrentSessionId, confStartTime, confName);
        } else {
            DialogUtil.showAppNotInstalledDailog(activity, "WhatsApp", "http://www.whatsapp.com/download/");
        }
    }


    /**
     * Passing groupId 0 makes sendToInvitee log the plain invite_friends event and skip
     * GroupMgr.saveInviteKey.
     */
    public static void shareWhatsAppDefault(final Activity activity, boolean needBonus) {
        shareWhatsApp(activity, needBonus, 0, "");
    }

    /**
     * Returns true unconditionally; no config or account state is consulted.
     */
    public static boolean isInviteEnabled() {
        return true;
    }

    /**
     * True when any one of the three flags holds. Because isFacebookShareInBlack returns true when
     * no AppInviteConfig is loaded, a missing invite config alone is enough to restrict. The
     * result also drives isPreFillDisabled and the first check of hasBonusForSocialPost, so it
     * affects more than the com.facebook.katana share.
     */
    public static boolean isFbShareRestricted() {
        boolean isRiskRegionOfAPR = AccountManager2.getInstance().hasBindWait();
        boolean isAdInBlackList = AdConfig.getInstance().isAdInBlackList(39);
        boolean isFacebookShareInBlack = isFacebookShareInBlack();
        TZLog.d("InviteUtil", "FBOpts, isRiskRegionOfAPR: " + isRiskRegionOfAPR + " isAdInBlackList: " + isAdInBlackList + " isFacebookShareInBlack: " + isFacebookShareInBlack);
        return isRiskRegionOfAPR || isAdInBlackList || isFacebookShareInBlack;
    }

    /**
     * A missing config counts as disabled. When config exists, only the exact value 1 disables;
     * any other integer enables.
     */
    public static boolean isFacebookShareDisabled() {
        AppInviteConfig appInviteConfig = AppConfigManager.getInstance().getAppInviteConfig();
        if (appInviteConfig == null)  // set to default value
            return true;
        else
            return (appInviteConfig.facebookShareDisabled == 1);
    }

    /**
     * Both conditions must hold. With no config loaded, isFacebookShareDisabled is true, so this
     * is false even when the app is installed.
     */
    public static boolean isFacebookShareAvailable(Context context) {
        boolean isFacebookInstalled = DtUtil.isAppInstalled("com.facebook.katana", context);
        boolean isFacebookShareEnabled = !isFacebookShareDisabled();
        TZLog.d("InviteUtil", "FBOpts, isFacebookInstalled: " + isFacebookInstalled + " isFacebookShareEnabled: " + isFacebookShareEnabled);
        return (isFacebookInstalled && isFacebookShareEnabled);
    }


    /**
     * Same null default as isFacebookShareDisabled: no config counts as in black, which in turn
     * makes isFbShareRestricted true.
     */
    public static boolean isFacebookShareInBlack() {
        AppInviteConfig appInviteConfig = AppConfigManager.getInstance().getAppInviteConfig();
        if (appInviteConfig == null)  // set to default value
            return true;
        else
            return (appInviteConfig.facebookShareInBlack == 1);
    }

    /**
     * Any one of four signals marks payment as risky. The compliance signal counts only when
     * isGpCompliance is set and CommonUtil.isCurrVersionAboveConfigVersion accepts
     * gpComplianceVersion, so the flag has no effect while the app has not passed that version.
     * The VPN check uses the application context, not an activity.
     */
    public static boolean isGpPayInRisk() {
        boolean isRiskRegionOfAPR = AccountManager2.getInstance().hasBindWait();
        boolean isBAP = AccountManager2.getInstance().hasPendingAd();
        AppCommonConfig appCommonConfig = AppConfigManager.getInstance().getAppCommonConfig();
        boolean isGpCompaliance = appCommonConfig.isGpCompliance && CommonUtil.isCurrVersionAboveConfigVersion(appCommonConfig.gpComplianceVersion);
        boolean isVpnConnected = NetUtils.checkVPN(DTApplication.getInstance().getApplicationContext());
        TZLog.i("InviteUtil", "isGPPayInRisk, isRiskRegionOfAPR = " + isRiskRegionOfAPR + ",isBAP = " + isBAP + ", isGpCompaliance = " + appCommonConfig.isGpCompliance + ",gpComplianceVersion = " + appCommonConfig.gpComplianceVersion + ", isVpnConnected = " + isVpnConnected);
        return isRiskRegionOfAPR || isBAP || isGpCompaliance || isVpnConnected;
    }

    /**
     * A null config counts as disabled, as with the Facebook flags; otherwise only the value 1
     * disables.
     */
    public static boolean isMessengerShareDisabled() {
        AppInviteConfig appInviteConfig = AppConfigManager.getInstance().getAppInviteConfig();
        if (appInviteConfig == null)  // set to default value
            return true;
        else
            return (appInviteConfig.messengerShareDisabled == 1);
    }

    /**
     * Checks the com.facebook.orca package and the config flag; both must hold.
     */
    public static boolean isMessengerShareAvailable(Context context) {
        boolean isMessengerInstalled = DtUtil.isAppInstalled("com.facebook.orca", context);
        boolean isMessengerShareEnabled = !isMessengerShareDisabled();
        TZLog.d("InviteUtil", "FBOpts, isMessengerInstalled: " + isMessengerInstalled + " isMessengerShareEnabled: " + isMessengerShareEnabled);
        return (isMessengerInstalled && isMessengerShareEnabled);
    }

    /**
     * Accepts an optional single leading plus followed only by digits, with a total length from 4
     * to 18 characters inclusive, the plus counted. For example "+123" passes, "123" fails the
     * length check, "12-34" fails the pattern, and "++12" fails because only one plus is allowed.
     */
    public static boolean isValidPhoneNumber(String phone) {
        if (phone == null || "".equals(phone)) {
            return false;
        }

        int len = phone.length();
        // Lengths of 3 or less and above 18 are rejected before the regex runs.
        if (len <= 3 || len > 18) {
            return false;
        }

        // matches() requires the whole string to fit, so trailing letters fail; the pattern is
        // compiled on each call.
        Pattern pattern = Pattern.compile("\\+?[0-9]*");
        Matcher mc = pattern.matcher(phone);
        return mc.matches();
    }

    /**
     * Returns whether a post on the network named by the social key would earn a bonus now. It
     * returns false at once when sharing is restricted, config is missing or no cycle pair exists,
     * then prunes week-old entries from the stored time list. A bonus is allowed when the list is
     * under the weekly maximum and the newest entry is at least one interval old, or when the list
     * is empty and the maximum is above zero. A later recent-post time can then narrow a true
     * result, and a parse failure in the list gives false.
     */
    public static boolean hasBonusForSocialPost(String postContentListHasTimeMillis) {
        if (InviteUtil.isFbShareRestricted()) {
            TZLog.i("InviteUtil", "InviteShare, isPostOnSocialHasBonus FacebookInRisk so hide top item");
            return false;
        }
        TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialHasBonus socialKey:" + postContentListHasTimeMillis);
        AppInviteConfig appInviteConfig = AppConfigManager.getInstance().getAppInviteConfig();
        if (appInviteConfig == null) {
            return false;
        }

        // getCycleArray returns null here only when the key fails StringUtils.isEmpty, since the
        // config was checked just above. Index 0 is the interval given to
        // TimeUtil.isSatisfyCycleTime and index 1 the weekly maximum.
        int[] postCycleArray = getCycleArray(appInviteConfig, postContentListHasTimeMillis);
        if (postCycleArray == null) {
            return false;
        }

        boolean isSatisfiedPostTime = false;
        try {
            // The list holds time strings in append order, oldest at index 0 and newest last,
            // because canHaveBonusForPostOnSocialAfterCurrentBonusPost adds to the end and drops
            // from the front.
            List<String> postTimeStrList = SharedPreferencesUtil.getLastPostSocialTimeArray(postContentListHasTimeMillis);

            TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialHasBonus postTimeStrList before:" + StrUtils.getStringFromList(postTimeStrList));
            int postSize = StrUtils.size(postTimeStrList);
            boolean needUpdate = false;
            if (postSize > 0) {
                // The cutoff is seven days back from now, as TimeUtil computes it. Stored entries
                // below it are dropped so the weekly maximum counts only the last week.
                long weekMillis = TimeUtil.getTimeSecondsBeforeDays(System.currentTimeMillis(), 7);
                // A non-positive cutoff skips pruning, and the list is judged as stored.
                if (weekMillis > 0) {
                    // Removing through the iterator avoids ConcurrentModificationException. A
                    // non-numeric entry makes Long.parseLong throw, which the outer catch turns
                    // into false.
                    Iterator item = postTimeStrList.listIterator();
                    while (item.hasNext()) {
                        long timeItem = Long.parseLong(item.next().toString());
                        if (timeItem < weekMillis) {
                            item.remove();
                            needUpdate = true;
                        }
                    }
                }

                TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialHasBonus hasRemoved: " + needUpdate);
                // Writes back only when something was pruned, so a check that changes nothing
                // costs no preference write.
                if (needUpdate) {
                    SharedPreferencesUtil.saveLastPostSocialTimeArray(postContentListHasTimeMillis, postTimeStrList);
                }

                TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialHasBonus postTimeStrList after:" + StrUtils.getStringFromList(postTimeStrList));
                // Recounted after pruning; this value is reused in the recent-time check further
                // down.
                postSize = StrUtils.size(postTimeStrList);
                if (postSize != 0) {
                    // With a weekly maximum of 3, two remaining entries lead to the interval check
                    // from the newest one; three or more leave the result false with no time
                    // check.
                    if (postSize < postCycleArray[1]) {
                        TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialHasBonus less postMaxCount");
                        long lastPostSocialTime = Long.parseLong(postTimeStrList.get(postSize - 1));
                        // The last element is the newest post, so the interval is measured from it
                        // to now.
                        isSatisfiedPostTime = TimeUtil.isSatisfyCycleTime(lastPostSocialTime, System.currentTimeMillis(), postCycleArray[0]);
                        TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialHasBonus isSatisfyCycleTime:" + isSatisfiedPostTime);
                    }
                } else {
                    TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialHasBonus update to no post");
                    // A weekly maximum of 0 keeps the result false even when all entries were
                    // pruned, so config can switch the bonus off.
                    if (postCycleArray[1] > 0) {
                        isSatisfiedPostTime = true;
                    }
                }
            } else {
                TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialHasBonus not post before");
                // Same rule as the pruned-to-empty case: no stored posts earns a bonus only if the
                // maximum is above zero.
                if (postCycleArray[1] > 0) {
                    isSatisfiedPostTime = true;
                }
            }

            // saveRecentPostTime stores the recent time apart from the list, and only the three
            // listed keys have one. Any other key leaves it "" and returns below with the
            // list-based answer.
            if (isSatisfiedPostTime) {
                String recentPostTime = "";
                if (postContentListHasTimeMillis.equals("lastPostTwitterTimeArray")) {
                    recentPostTime = SharedPreferencesUtil.getRecentPostTwitterTime();
                } else if (postContentListHasTimeMillis.equals("lastPostFacebookTimeArray")) {
                    recentPostTime = SharedPreferencesUtil.getRecentPostFacebookTime();
                } else if (postContentListHasTimeMillis.equals("lastPostWechatTimeArray")) {
                    recentPostTime = SharedPreferencesUtil.getRecentPostWeChatTime();
                }

                TZLog.i("InviteUtil", "Invite optimize, check no bonus recentPostTime:" + recentPostTime);
                // When StringUtils.isEmpty holds for the separately stored recent time, the list-based answer is
                // returned unchanged.
                if (org.apache.commons.lang.StringUtils.isEmpty(recentPostTime)) {
                    return isSatisfiedPostTime;
                }
                try {
                    // postSize is the count after pruning, so a list emptied by pruning takes the
                    // else branch even though entries were stored earlier.
                    if (postSize > 0) {
                        String lastPost = postTimeStrList.get(postSize - 1);
                        long recentPostTimeLong = Long.parseLong(recentPostTime);
                        long lastPostTime = Long.parseLong(lastPost);
                        TZLog.i("InviteUtil", "Invite optimize, check no bonus recentPostTime:" + recentPostTime + " lastPost:" + lastPostTime);
                        // Only a strictly newer recent time replaces the result. When it equals
                        // the newest list entry, as after
                        // canHaveBonusForPostOnSocialAfterCurrentBonusPost writes both with the
                        // same value, the list-based answer stands.
                        if (recentPostTimeLong > lastPostTime) {
                            isSatisfiedPostTime = TimeUtil.isSatisfyCycleTime(recentPostTimeLong, System.currentTimeMillis(), postCycleArray[0]);
                            TZLog.i("InviteUtil", "Invite optimize, check no bonus isSatisfyCycleTime:" + isSatisfiedPostTime);
                        }
                    } else {
                        long recentPostTimeLong = Long.parseLong(recentPostTime);
                        TZLog.i("InviteUtil", "Invite optimize, check no bonus recentPostTime:" + recentPostTime);
                        // A zero or negative recent time is ignored and the earlier true stays.
                        if (recentPostTimeLong > 0) {
                            isSatisfiedPostTime = TimeUtil.isSatisfyCycleTime(recentPostTimeLong, System.currentTimeMillis(), postCycleArray[0]);
                            TZLog.i("InviteUtil", "Invite optimize, check no bonus isSatisfyCycleTime:" + isSatisfiedPostTime);
                        }
                    }
                } catch (Exception ex) {
                    // A parse failure of the recent time leaves the list-based true in place,
                    // unlike the outer catch, which forces false.
                    TZLog.e("InviteUtil", "Invite optimize, check no bonus, Exception:" + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(ex));
                }
            }
        } catch (Exception e) {
            TZLog.e("InviteUtil", "Invite optimize, isPostOnSocialHasBonus e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            // Any failure reading or parsing the list means no bonus.
            isSatisfiedPostTime = false;
        }
        return isSatisfiedPostTime;
    }

    /**
     * Unlike hasBonusForSocialPost, this ignores the share restriction and the weekly maximum and
     * does not prune old entries. With stored posts, it is true only when a recent time exists, is
     * at least the newest listed entry, and one interval has passed since it. With no stored
     * posts, it is true when no recent time exists, and otherwise when one interval has passed
     * since the recent time.
     */
    public static boolean isSocialPostWithNoBonus(String postContentListHasTimeMillis) {
        boolean isSatisfiedPostTime = false;
        TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialWithNoBonus socialKey:" + postContentListHasTimeMillis);
        // An empty key gives false before any config is read.
        if (org.apache.commons.lang.StringUtils.isEmpty(postContentListHasTimeMillis)) {
            return isSatisfiedPostTime;
        }

        AppInviteConfig appInviteConfig = AppConfigManager.getInstance().getAppInviteConfig();
        if (appInviteConfig == null) {
            return isSatisfiedPostTime;
        }

        // Only index 0 of the cycle pair, the interval, is used below.
        int[] postCycleArray = getCycleArray(appInviteConfig, postContentListHasTimeMillis);
        if (postCycleArray == null) {
            return isSatisfiedPostTime;
        }

        // Constant true, used only for the case with no listed posts and no recent time.
        boolean hasBonus = true;
        List<String> postTimeStrList = SharedPreferencesUtil.getLastPostSocialTimeArray(postContentListHasTimeMillis);
        int postSize = StrUtils.size(postTimeStrList);
        TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialWithNoBonus postTimeStrList:" + postTimeStrList);
        // Old entries are not pruned here, so a post older than a week still counts as the newest
        // listed one.
        if (postSize > 0) {
            String lastPost = postTimeStrList.get(postSize - 1);
            String recentPostTime = "";
            if (postContentListHasTimeMillis.equals("lastPostTwitterTimeArray")) {
                recentPostTime = SharedPreferencesUtil.getRecentPostTwitterTime();
            } else if (postContentListHasTimeMillis.equals("lastPostFacebookTimeArray")) {
                recentPostTime = SharedPreferencesUtil.getRecentPostFacebookTime();
            } else if (postContentListHasTimeMillis.equals("lastPostWechatTimeArray")) {
                recentPostTime = SharedPreferencesUtil.getRecentPostWeChatTime();
            }
            TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialWithNoBonus recentPostTime:" + recentPostTime);
            // Listed posts with no recent time give false.
            if (org.apache.commons.lang.StringUtils.isEmpty(recentPostTime)) {
                return isSatisfiedPostTime;
            }
            try {
                long recentPostTimeLong = Long.parseLong(recentPostTime);
                long lastPostTime = Long.parseLong(lastPost);
                TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialWithNoBonus recentPostTime:" + recentPostTime + " lastPost:" + lastPostTime);
                // Uses >=, not the > of hasBonusForSocialPost, so a recent time equal to the
                // newest listed entry is still timed; a recent time older than that entry leaves
                // false.
                if (recentPostTimeLong >= lastPostTime) {
                    isSatisfiedPostTime = TimeUtil.isSatisfyCycleTime(recentPostTimeLong, System.currentTimeMillis(), postCycleArray[0]);
                    TZLog.i("InviteUtil", "Invite optimize, isPostOnSocialWithNoBonus isSatisfyCycleTime:" + isSatisfiedPostTime);
                }
            } catch (Exception ex) {
                // A parse failure leaves the result false.
                TZLog.e("InviteUtil", "Invite optimize, isPostOnSocialWithNoBonus, Exception:" + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(ex));
            }
        } else {
            // Same key-to-getter choice as above. A key other than the three known ones leaves
            // recentPostTime empty and so returns true below, since getCycleArray still supplies
            // its default pair for such a key.
            String recentPostTime = "";
            if (postContentListHasTimeMillis.equals("lastPostTwitterTimeArray")) {
                recentPostTime = SharedPreferencesUtil.getRecentPostTwitterTime();
            } else if (postContentListHasTimeMillis.equals("lastPostFacebookTimeArray")) {
                recentPostTime = SharedPreferencesUtil.getRecentPostFacebookTime();
            } else if (postContentListHasTimeMillis.equals("lastPostWechatTimeArray")) {
                recentPostTime = SharedPreferencesUtil.getRecentPostWeChatTime();
            }
            // This is the only path that returns true without a time check: there are no listed
            // posts and StringUtils.isEmpty holds for the recent time.
            if (org.apache.commons.lang.StringUtils.isEmpty(recentPostTime)) {
                return hasBonus;
            }
            try {
                long recentPostTimeLong = Long.parseLong(recentPostTime);
                // The interval is measured from the recent time to now; a parse failure leaves
                // false.
                isSatisfiedPostTime = TimeUtil.isSatisfyCycleTime(recentPostTimeLong, System.currentTimeMillis(), postCycleArray[0]);
                TZLog.d("InviteUtil", "Invite optimize, isPostOnSocialWithNoBonus isSatisfyCycleTime:" + isSatisfiedPostTime);
            } catch (Exception ex) {
                TZLog.e("InviteUtil", "Invite optimize, isPostOnSocialWithNoBonus, Exception:" + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(ex));
            }
        }
        return isSatisfiedPostTime;
    }

    /**
     * Only the four listed types can have pre-fill disabled, and for them the answer is
     * isFbShareRestricted; every other type, and an empty one, gives false. For example,
     * "com.whatsapp" with the risk region flag set gives true, while "com.twitter.android" always
     * gives false.
     */
    public static boolean isPreFillDisabled(String shareType) {
        if (org.apache.commons.lang.StringUtils.isEmpty(shareType)) {
            return false;
        }

        boolean isShareWithPreFill = false;
        // type_copy_link is covered here but not by isPreFillShareType, so the senders give it
        // empty text instead of stored pre-fill content.
        if (shareType.equals("com.facebook.katana") || shareType.equals("com.facebook.orca") || shareType.equals("com.whatsapp")
                || shareType.equals("type_copy_link")) {
            isShareWithPreFill = true;
        }
        if (isShareWithPreFill) {
            return isFbShareRestricted();
        } else {
            return false;
        }
    }

    /**
     * Only the two types the pre-fill dialog supports; type_copy_link and com.facebook.katana are
     * excluded.
     */
    public static boolean isPreFillShareType(String shareType) {
        if (org.apache.commons.lang.StringUtils.isEmpty(shareType)) {
            return false;
        }
        return shareType.equals("com.facebook.orca") || shareType.equals("com.whatsapp");
    }

    /**
     * shareType must be non-null because equals is called on it. Types other than the two pre-fill
     * ones give "", which makes showPreFillDialog complete without a dialog.
     */
    public static String getShareTypeName(Activity activity, String shareType) {
        String typeStr = "";
        if (shareType.equals("com.facebook.orca")) {
            typeStr = activity.getString(R.string.share_alert_title_messenger);
        } else if (shareType.equals("com.whatsapp")) {
            typeStr = activity.getString(R.string.whatsapp);
        }
        return typeStr;
    }

    /**
     * Reports one outgoing invite. The analytics event for the share place is sent first, so it is
     * recorded even when the request is then dropped. With an empty activated device id, it sends
     * a keyempty event, asks for an invite link and returns without a DTSendToInviteeCmd.
     * Otherwise it fills the param, sends it through TpClient, saves the key for a group share and
     * hands the encoded URL to InviteTracker.
     */
    public static void sendToInvitee(int type, int size, boolean needBonus, long groupId, String linkUrlWithInviteKey) {
        DTSendToInviteeCmd sendToInviteeCmd = new DTSendToInviteeCmd();
        SendToInviteeParam param = new SendToInviteeParam();

        param.inviteType = type;
        String inviteKey = AccountManager2.getInstance().getActivatedDeviceId();
        TZLog.i("InviteUtil", "New SendToInvitee key=" + inviteKey + " url=" + linkUrlWithInviteKey + " type=" + type + " needBonus=" + needBonus + " size=" + size + " groupId=" + groupId);
        // getInviteTypeName gives "" for unlisted types, so type 205 yields the label
        // "_invite_friends" while type 10 yields "whatapp_invite_friends"; changing those names
        // changes analytics labels.
        String sharePlaceName = getInviteTypeName(type) + "_";
        // A non-zero groupId picks the group label here and also triggers GroupMgr.saveInviteKey
        // below.
        if (groupId != 0) {
            GaTracker.getInstance().sendRoutedEvent("invite_friends", sharePlaceName + "invite_friends_group", needBonus ? "bonus" : "nobonus", 0);

        } else {
            GaTracker.getInstance().sendRoutedEvent("invite_friends", sharePlaceName + "invite_friends", needBonus ? "bonus" : "nobonus", 0);
        }
        // The device id doubles as the invite key. When it is empty, the link request is the only
        // recovery, and callers such as shareWhatsApp still go on to open the share.
        if (inviteKey.isEmpty()) {
            TZLog.e("InviteUtil", "New SendToInvitee invite url is empty");
            GaTracker.getInstance().sendRoutedEvent("invite_friends", sharePlaceName + "invite_friends_keyempty", needBonus ? "bonus" : "nobonus", 0);
            DTGetInviteLinkCmd getInviteLinkCmd = new DTGetInviteLinkCmd();
            TpClient.getInstance().getInviteLink(getInviteLinkCmd);
            return;
        }

        param.inviteKey = inviteKey;
        // No invitee list is sent; inviteCount carries the size argument, which is 1 in every call
        // here.
        param.inviteeList = null;
        param.inviteCount = size;
        param.needBonus = needBonus;
        // Uri.encode percent-encodes reserved characters so the full link, including its "?" and
        // "&", travels as one value; an empty or null link is sent as "".
        param.inviteUrl = TextUtils.isEmpty(linkUrlWithInviteKey) ? "" : Uri.encode(linkUrlWithInviteKey);
        sendToInviteeCmd.param = param;

        TpClient.getInstance().SendToInvitee(sendToInviteeCmd);

        // The group mapping is saved only after the command has been handed to TpClient.
        if (groupId != 0) {
            GroupMgr.saveInviteKey(inviteKey, groupId);
        }
        // The tracker gets the encoded URL, the same value sent in the command.
        InviteTracker.trackInviteFriend(param.inviteUrl, param.inviteType, param.needBonus);
    }

    /**
     * Builds the lottery text with DtUtil.getLotteryWinShareKey(lotteryType, 9) and shares it to
     * com.tencent.mobileqq; no invite is reported.
     */
    public static void shareLotteryWinToQQ(boolean needBonus, Activity context, int lotteryType) {
        shareLotteryWinToSNS("com.tencent.mobileqq", context, DtUtil.getLotteryWinShareKey(lotteryType, 9));
    }

    public static void shareLotteryWinToSNS(String type, Activity activity, String linkFromLotteryWin) {
        if (activity == null){
            TZLog.e("InviteUtil", "shareToSNS error");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // These are substring tests, so any package name containing qq or whatsapp matches, not
        // only the exact ones.
        if (type.contains("qq") || type.contains("whatsapp")) {
            intent.setType("text/*");
        } else {
            intent.setType("image/*");
        }
        // A whatsapp target gets no subject extra; all others get "Share".
        if (!type.contains("whatsapp")){
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        }
        // Limits resolution to that package, so the chooser lists only its activities.
        intent.setPackage(type);

        if (type.equals("com.tencent.mobileqq")){
            intent.putExtra(Intent.EXTRA_TEXT, linkFromLotteryWin);
        } else if (type.equals("com.sina.weibo")){
            intent.putExtra(Intent.EXTRA_TEXT, linkFromLotteryWin);
        } else if (type.equals("com.twitter.android")){
            intent.putExtra(Intent.EXTRA_TEXT, linkFromLotteryWin);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, linkFromLotteryWin);
        }
        // NEW_TASK lets the target start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Nested substring tests pick the ShareSupport label, and the first match in the order qq,
        // weibo, twitter, facebook, whatsapp wins. For example, com.sina.weibo gives sinaweibo,
        // com.whatsapp gives whatsapp, and a package matching none gives "".
        String typeStr = "qq";
        if (!type.contains("qq")){
            typeStr = "sinaweibo";
            if (!type.contains("weibo")){
                typeStr = "twitter";
                if (!type.contains("twitter")){
                    typeStr = "facebook";
                    if (!type.contains("facebook")){
                        typeStr = "";
                        if (type.contains("whatsapp")) {
                            typeStr = "whatsapp";
                        }
                    }
                }
            }
        }
        SupportManager.getInstance().addItem(new ShareSupport(typeStr));
        try {
            // A failure from startActivity, such as no matching activity, is only logged, and the
            // link request below still runs.
            Intent shareIntent = Intent.createChooser(intent, "");
            activity.startActivity(shareIntent);
        } catch (Exception ex) {
            TZLog.e("InviteUtil", "startActivity method in shareLotteryWinToSNS errors. exception is: " + ex.toString());
        }
        // A fresh invite link is requested after every attempt, whether or not the chooser opened.
        DTGetInviteLinkCmd getInviteLinkCmd = new DTGetInviteLinkCmd();
        TpClient.getInstance().getInviteLink(getInviteLinkCmd);
    }

    /**
     * Same flow as the QQ variant, with DtUtil.getLotteryWinShareKey(lotteryType, 4) and
     * com.sina.weibo.
     */
    public static void shareLotteryToWeibo(boolean needBonus, Activity context, int lotteryType) {
        shareLotteryWinToSNS("com.sina.weibo", context, DtUtil.getLotteryWinShareKey(lotteryType, 4));
    }

    /**
     * Shares invite text from DtUtil.getSharePostContent. When pre-fill is disabled for the
     * package, the text becomes the stored pre-fill content for com.facebook.orca or com.whatsapp
     * and "" for the others, and no invite is reported. Otherwise the share is reported with a
     * link built from getInviteUrlFromReplace(type) plus the device id. An empty packageName opens
     * the chooser over all text senders.
     */
    public static void shareTextToSNS(int type, String packageName, Activity activity, boolean needBonus, long groupId) {
        if (activity == null) {
            TZLog.e("InviteUtil", "shareToSNS error");
            return;
        }
        String content = DtUtil.getSharePostContent(type, needBonus);
        TZLog.d("InviteUtil", "shareToSNS content:" + content);

        if (isPreFillDisabled(packageName)) {
            if (isPreFillShareType(packageName)) {
                content = SharedPreferencesUtilForInvite.getPreFillContent();
            } else {
                content = "";
            }
        }
        else {
            // This link is only reported to sendToInvitee; the text sent to the app is still the
            // content from DtUtil.getSharePostContent.
            String baseUrl = AccountManager2.getInstance().getInviteUrlFromReplace(type);
            String deviceToken = AccountManager2.getInstance().getActivatedDeviceId();
            String linkUrlWithInviteKey = baseUrl + deviceToken;
            sendToInvitee(type, 1, needBonus, groupId, linkUrlWithInviteKey);
        }
        // A text/plain intent with one EXTRA_TEXT, possibly "" when pre-fill is disabled for a
        // non-pre-fill type.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Without a package, any ACTION_SEND handler for text/plain can be picked.
        if (!org.apache.commons.lang.StringUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start is logged, and the invite link is requested below anyway.
        try {
            Intent shareIntent = Intent.createChooser(intent, "");
            activity.startActivity(shareIntent);
        } catch (Exception ex) {
            TZLog.e("InviteUtil", "startActivity method in shareTOSNS errors, exception is: " + ex.toString());
        }
        DTGetInviteLinkCmd getInviteLinkCmd = new DTGetInviteLinkCmd();
        TpClient.getInstance().getInviteLink(getInviteLinkCmd);
    }

    /**
     * Opens a chooser for plain text with the given title and returns early on a null context or
     * empty text. It reports no invite and requests no link, and the startActivity call is not
     * inside a try, so a failure there reaches the caller.
     */
    public static void shareTextChooser(Context context, String title, String text) {
        if (context == null) {
            TZLog.e("InviteUtil", "shareToSNS error");
            return;
        }
        if (org.apache.commons.lang.StringUtils.isEmpty(text)) {
            TZLog.e("InviteUtil", "shareToSNS text empty");
            return;
        }

        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Builds invite text for one package, then applies two overrides in order, since the last
     * putExtra of EXTRA_TEXT wins. Any whatsapp package gets
     * DtUtil.getWhatsAppShareContentWithInviteKey(needBonus) whatever includeInviteCode says, and
     * when pre-fill is disabled the text becomes the stored pre-fill content for the two pre-fill
     * types or "" for others. It adds a ShareSupport entry and requests a link but does not report
     * the invite itself; shareWhatsApp does that first.
     */
    public static void shareToSNSWithInviteKey(String type, Activity activity, boolean includeInviteCode, boolean needBonus) {
        if (activity == null){
            TZLog.e("InviteUtil", "shareToSNS error");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (type.contains("qq") || type.contains("whatsapp")) {
            intent.setType("text/*");
        } else {
            intent.setType("image/*");
        }
        if (!type.contains("whatsapp")){
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        }
        intent.setPackage(type);

        // com.twitter.android gets DtUtil.getTwitterPostContent in both branches; only the
        // com.tencent.mobileqq, com.sina.weibo and default texts differ by includeInviteCode.
        if (includeInviteCode){
            if (type.equals("com.tencent.mobileqq")){
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getCNQQShareContentWithInviteKey());
            } else if (type.equals("com.sina.weibo")){
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getCNShareContentWithInviteKey());
            } else if (type.equals("com.twitter.android")){
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getTwitterPostContent());
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getShareContentWithInviteKey());
            }
        }else{
            if (type.equals("com.tencent.mobileqq")){
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getCNQQShareContentWithoutInviteKey());
            } else if (type.equals("com.sina.weibo")){
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getCNShareContentWithoutInviteKey());
            } else if (type.equals("com.twitter.android")){
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getTwitterPostContent());
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getShareContentWithoutInviteKey());
            }
        }

        // Runs after the texts above, so it replaces them for whatsapp packages.
        if (type.contains("whatsapp")) {
            intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getWhatsAppShareContentWithInviteKey(needBonus));
        }

        // This is the last override. With pre-fill disabled, the text is blanked first so
        // non-pre-fill types send "", then refilled for com.facebook.orca and com.whatsapp.
        if (isPreFillDisabled(type)) {
            intent.putExtra(Intent.EXTRA_TEXT, "");
            if (isPreFillShareType(type)) {
                String content = SharedPreferencesUtilForInvite.getPreFillContent();
                TZLog.d("InviteUtil", "FBOpts, intent share pre fill content:" + content);
                intent.putExtra(Intent.EXTRA_TEXT, content);
            }
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Same label cascade as shareLotteryWinToSNS, with a messenger case after whatsapp; for
        // example, com.whatsapp gives whatsapp and com.twitter.android gives twitter.
        String typeStr = "qq";
        if (!type.contains("qq")){
            typeStr = "sinaweibo";
            if (!type.contains("weibo")){
                typeStr = "twitter";
                if (!type.contains("twitter")){
                    typeStr = "facebook";
                    if (!type.contains("facebook")){
                        typeStr = "";
                        if (type.contains("whatsapp")) {
                            typeStr = "whatsapp";
                        } else if (type.contains("com.facebook.orca")) {
                            typeStr = "messenger";
                        }
                    }
                }
            }
        }
        SupportManager.getInstance().addItem(new ShareSupport(typeStr));
        // A failed start is logged, and the link request still follows.
        try {
            Intent shareIntent = Intent.createChooser(intent, "");
            activity.startActivity(shareIntent);
        } catch (Exception ex) {
            TZLog.e("InviteUtil", "startActivity method in shareTOSNS errors. exception is: " + ex.toString());
        }
        DTGetInviteLinkCmd getInviteLinkCmd = new DTGetInviteLinkCmd();
        TpClient.getInstance().getInviteLink(getInviteLinkCmd);
    }

    /**
     * Shares the conference text built by DtUtil.getConferenceNotifyContentWithInviteKey, passing
     * 10 for whatsapp packages and 9 for any other. It adds no ShareSupport entry and requests no
     * new invite link; its callers report the invite before calling.
     */
    public static void shareConferenceNotify(String type, Activity activity, String confId, String confSessionId, long mCurrentSessionId, String confStartTime, String confName) {
        if (activity == null){
            TZLog.e("InviteUtil", "shareToSNS error");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (type.contains("qq") || type.contains("whatsapp")) {
            intent.setType("text/*");
        } else {
            intent.setType("image/*");
        }
        if (!type.contains("whatsapp")){
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        }
        intent.setPackage(type);
        // The last argument selects the link type, 10 for whatsapp and 9 otherwise, matching the
        // types the callers pass to sendToInvitee.
        if (type.contains("whatsapp")) {
            intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getConferenceNotifyContentWithInviteKey(confId, confSessionId, mCurrentSessionId, confStartTime, confName, 10));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getConferenceNotifyContentWithInviteKey(confId, confSessionId, mCurrentSessionId, confStartTime, confName, 9));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A failure to start is only logged.
        try {
            Intent shareIntent = Intent.createChooser(intent, "");
            activity.startActivity(shareIntent);
        } catch (Exception ex) {
            TZLog.e("InviteUtil", "startActivity method in shareTOSNS errors. exception is: " + ex.toString());
        }
    }

    /**
     * Called when the caller may go on with the share, either at once or after the dialog returns
     * non-empty text.
     */
    public interface FeedbackCallback {
        void onComplete();
    }
    /**
     * Decides whether the user must type the share text. If pre-fill is not disabled, the type is
     * not com.facebook.orca or com.whatsapp, or no display name exists, it clears the stored
     * pre-fill and calls onComplete synchronously. Otherwise it shows SharePreFillDialog, and
     * onComplete runs later from its listener. Callers must therefore do the share inside the
     * callback, where shareTextToSNS or shareToSNSWithInviteKey reads the stored text.
     */
    public static void showPreFillDialog(Activity activity, String messageType, final FeedbackCallback feedbackCallback) {
        if (!isPreFillDisabled(messageType)) {
            TZLog.d("InviteUtil", "FBOpts, showPreFillDialog isPreFillDisable false");
            // Clearing keeps text from an earlier dialog from being sent by a share that did not
            // ask for it.
            SharedPreferencesUtilForInvite.setPreFillContent("");
            feedbackCallback.onComplete();
            return;
        }
        if (!isPreFillShareType(messageType)) {
            TZLog.d("InviteUtil", "FBOpts, showPreFillDialog isPreFillShareType false");
            SharedPreferencesUtilForInvite.setPreFillContent("");
            feedbackCallback.onComplete();
            return;
        }
        // Display name for the title; it is "" only for types other than the two pre-fill ones,
        // which the check above already sent back.
        String typeStr = getShareTypeName(activity, messageType);
        if (org.apache.commons.lang.StringUtils.isEmpty(typeStr)) {
            TZLog.d("InviteUtil", "FBOpts, showPreFillDialog typeStr empty");
            SharedPreferencesUtilForInvite.setPreFillContent("");
            feedbackCallback.onComplete();
            return;
        }

        // The title string is formatted with the type name, and that name is colored with
        // app_theme_base_blue.
        SpannableString title = StrUtils.getSpannableString(activity, activity.getString(R.string.share_alert_title, typeStr),
                R.color.app_theme_base_blue, new String[] { typeStr });

        SharePreFillDialog tipDialog = new SharePreFillDialog(activity, R.style.dialog, title, new SharePreFillDialog.OnShareListener() {
            @Override
            public void onShare(String content) {
                TZLog.d("InviteUtil", "FBOpts, showPreFillDialog feedback content: " + content);
                // The content is saved before the check, but the callback fires only when StringUtils.isEmpty
                // does not hold for it. The dialog stays open to outside touches, so closing it is
                // up to SharePreFillDialog.
                SharedPreferencesUtilForInvite.setPreFillContent(content);
                if (!org.apache.commons.lang.StringUtils.isEmpty(content)) {
                    feedbackCallback.onComplete();
                }
            }
        });
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }

    /**
     * Stores the recent-post time for one of the three known keys. It returns false and stores
     * nothing for an empty key or time or an unknown key;
     * canHaveBonusForPostOnSocialAfterCurrentBonusPost saves its list only when this returns true.
     */
    public static boolean saveRecentPostTime(String socialKey, String lastPostTime) {
        TZLog.i("InviteUtil", "Invite optimize, saveRecentPostTime socialKey:" + socialKey + " lastPostTime:" + lastPostTime);
        if (org.apache.commons.lang.StringUtils.isEmpty(socialKey) || org.apache.commons.lang.StringUtils.isEmpty(lastPostTime)) {
            TZLog.i("InviteUtil", "Invite optimize, saveRecentPostTime empty");
            return false;
        }
        if (socialKey.equals("lastPostTwitterTimeArray")) {
            SharedPreferencesUtil.saveRecentPostTwitterTime(lastPostTime);
        } else  if (socialKey.equals("lastPostFacebookTimeArray")) {
            SharedPreferencesUtil.saveRecentPostFacebookTime(lastPostTime);
        } else if (socialKey.equals("lastPostWechatTimeArray")) {
            SharedPreferencesUtil.saveRecentPostWeChatTime(lastPostTime);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds the share text from before, the URL with the device id, and after. The URL from
     * getPointInviteUrl ends with "&i=", so the device id fills that parameter; after is appended
     * with no separator, and before is joined with one space. With before "Hi", URL U, id D and
     * after "!", the result is "Hi UD!". An empty URL gives "", so no text without a link is
     * shared.
     */
    public static String buildInviteShareText(int type, String before, String after) {
        String url = InviteUtil.getPointInviteUrl(type);
        if (TextUtils.isEmpty(url)) {
            TZLog.e("InviteUtil", "InviteShare, buildInviteShare invite url null");
            return "";
        }
        String str = url + AccountManager2.getInstance().getActivatedDeviceId();
        if (!TextUtils.isEmpty(after)) {
            str += after;
        }
        if (!TextUtils.isEmpty(before)) {
            str = before + " " + str;
        }
        TZLog.d("InviteUtil", "InviteShare, buildInviteShare result = " + str);
        return str;
    }

    /**
     * Records a bonus post and returns whether a further post could still earn one. The new time
     * is appended and the list is capped at seven by dropping the oldest. Then the recent time is
     * saved, the list is saved, hasBonusForSocialPost is evaluated against the updated state, and
     * the list is synced to other devices. An empty argument or unknown key returns false, and for
     * an unknown key nothing is stored.
     */
    public static boolean canHaveBonusForPostOnSocialAfterCurrentBonusPost(String postContentTypeWithTime, String lastPostTime) {
        TZLog.i("InviteUtil", "Invite optimize, canHasBonusForPostOnSocialAfterCurrentBonusPost socialKey:" + postContentTypeWithTime + " lastPostTime:" + lastPostTime);
        if (org.apache.commons.lang.StringUtils.isEmpty(postContentTypeWithTime) || org.apache.commons.lang.StringUtils.isEmpty(lastPostTime)) {
            return false;
        }

        boolean hasBonusNextTime = false;
        List<String> postTimeStrList = SharedPreferencesUtil.getLastPostSocialTimeArray(postContentTypeWithTime);
        int postSize = StrUtils.size(postTimeStrList);
        if (postSize > 0) {
            // Drops one entry only when exactly seven are stored; for example, seven entries
            // become six, then the append makes seven again.
            if (postSize == 7) {
                postTimeStrList.remove(0);
            }
        } else {
            // A missing or empty stored list starts fresh, so the append below always has a list.
            postTimeStrList = new ArrayList<>();
        }

        postTimeStrList.add(lastPostTime);
        // The recent time is written before the list, so hasBonusForSocialPost sees both values
        // for this post, equal to each other; the sync happens only on this path.
        if (saveRecentPostTime(postContentTypeWithTime, lastPostTime)) {
            SharedPreferencesUtil.saveLastPostSocialTimeArray(postContentTypeWithTime, postTimeStrList);
            hasBonusNextTime = hasBonusForSocialPost(postContentTypeWithTime);
            TZLog.i("InviteUtil", "Invite optimize, canHasBonusForPostOnSocialAfterCurrentBonusPost sync postTimeStrList:" + StrUtils.getStringFromList(postTimeStrList) + " hasBonusNextTime:" + hasBonusNextTime);
            MultipleDeviceSyncManager.getInstance().syncBonusSharedTimeRecord(postContentTypeWithTime, postTimeStrList);
        }
        return hasBonusNextTime;
    }

    /**
     * Uses the given URL, or the type 3 invite link when StringUtils.isEmpty holds for it. The Facebook text
     * rotates through the invite_fb_content strings, formatted with the user id.
     */
    public static void shareToFacebookSystem(Activity context, String mURL, boolean mNeedBonus) {
        // Only logs; a given URL is used as is.
        if (!org.apache.commons.lang.StringUtils.isEmpty(mURL)) {
            TZLog.i("InviteUtil", "Invite optimize, checkInFBSystemShare re facebook url=" + mURL + " needBonus=" + mNeedBonus);
        } else {
             // Falls back to the type 3 link with the invite key; this URL is what sendToInvitee
             // reports later.
             mURL = DtUtil.getLinkUrlWithInviteKey(3);
             TZLog.i("InviteUtil", "Invite optimize, checkInFBSystemShare facebook post url=" + mURL + " needBonus=" + mNeedBonus);
        }

        String content = null;

        String[] contentsArray = DTApplication.getInstance().getResources().getStringArray(R.array.invite_fb_content);
        // -1 means no index is stored yet, so the first share starts at a random entry.
        int currentDeafultIndex = SharedPreferencesUtil.getCurrentFacebookShareContentIndex();
        if (currentDeafultIndex == -1) {
            // Math.random() is in [0, 1), so the index lands in [0, length).
            currentDeafultIndex = (int)(Math.random() * contentsArray.length);
        }
        // Each array entry is a format string that takes the user id.
        content = String.format(contentsArray[currentDeafultIndex], AccountManager2.getInstance().getUserId());
        // Stores the next index modulo the array length, so with four entries index 3 is used now
        // and 0 next time.
        SharedPreferencesUtil.setCurrentFacebookShareContentIndex((currentDeafultIndex + 1) % contentsArray.length);

        // Uses type 3 and com.facebook.katana; if that package is missing,
        // shareUrlWithContentForEvent switches to type 310 and the general chooser.
        shareUrlWithContentForEvent(context, 3, "com.facebook.katana", mURL, content, mNeedBonus);
    }

    public static boolean isValidEmail(String email) {
        if (email == null || "".equals(email)) {
            return false;
        } else {
            // The length limit applies before the regex.
            if (email.length() > 32) {
                return false;
            }


            Pattern pattern = Pattern.compile( "[a-zA-Z0-9]+([-+._][a-zA-Z0-9]+)*@[a-zA-Z0-9]+([-.+_][a-zA-Z0-9]+)*\\.[a-zA-Z0-9]+([-.+_][a-zA-Z0-9]+)*" );
            Matcher mc = pattern.matcher(email);

            return mc.matches();
        }
    }

    /**
     * Writes the stored invite code onto a poster image and saves it as PNG. The background comes
     * from the poster file when present, else from the drawable resource. The configured font size
     * and centre point are in the poster's configured width units and are scaled by the bitmap
     * width over that width. The result is shown in imageView when one is given, and the PNG Uri
     * is returned; null comes back for a null context or poster data, an empty path, or any
     * exception while drawing or saving.
     */
    public static Uri drawPoster(Activity context, ImageView imageView, DTWalletPointInviteConfigResponse.PosterBean.PosterConfigInfoBean.PosterListBean posterData, String shareFilePath) {
        if (context == null || posterData == null || org.apache.commons.lang.StringUtils.isEmpty(shareFilePath)){
            return null;
        }
        TZLog.i("InviteUtil", "Wallet, drawPoster, posterData" +
                " w=" + posterData.getWidth() +
                " h=" + posterData.getHeight() +
                " x=" + posterData.getCenterX() +
                " y=" + posterData.getCenterY() +
                " url=" + posterData.getPostUrl() +
                " font=" + posterData.getFont() +
                " fontColor=" + posterData.getFontColor()
                );
        // Read from SPUtilRewardInvite; this is the only text drawn.
        String inviteCodeStr = SPUtilRewardInvite.readWalletPointInviteCode();
        TZLog.i("InviteUtil", "Wallet, drawPoster, inviteCodeStr: " + inviteCodeStr);
        // Display metrics are only logged; the layout depends on the bitmap size alone.
        DisplayMetrics display = Utils.getScreenPix(context);
        TZLog.d("InviteUtil", "Wallet, drawPoster, screenWidthPixels: " + display.widthPixels + " screenHeightPixels: " + display.heightPixels
                + " density: " + display.density + " densityDpi: " + display.densityDpi + " scaledDensity: " + display.scaledDensity
                );
        try {
            Bitmap srcBitmap;
            File file = posterData.getFile();
            int drawableRes = posterData.getDrawableRes();
            // A poster file takes priority; the resource id is used only without one.
            if (file != null) {
                srcBitmap = ToolsForImage.GetPicFromFile(file.getPath());
            } else {
                srcBitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
            }

            int bgWidth = srcBitmap.getWidth();
            int bgHeight = srcBitmap.getHeight();
            // A 1080 pixel wide bitmap with a configured width of 360 gives scale 3. Vertical
            // positions use the same factor, since there is no height ratio.
            float scale = bgWidth * 1.0f / posterData.getWidth();

            TZLog.d("InviteUtil", "Wallet, drawPoster, bgWidth: " + bgWidth + " bgHeight: " + bgHeight
                + " scale: " + scale
                );

            //新建一个和背景图片一样大的位图
            Bitmap outBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            // The output is a fresh ARGB_8888 bitmap of the background's size, so the source
            // bitmap itself is not drawn on.
            Canvas canvas = new Canvas(outBitmap);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);

            // Source and destination rects match, so the background is copied at 1:1.
            canvas.drawBitmap(srcBitmap, new Rect(0, 0, bgWidth, bgHeight), new Rect(0, 0, bgWidth, bgHeight), paint);
            canvas.save();


            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
            // With scale 3, a configured font of 20 gives a 60 pixel text size.
            float textSize = posterData.getFont() * scale;
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // The font color is configured as hex digits without the "#". A value Color.parseColor
            // rejects throws, and the catch returns null.
            textPaint.setColor(Color.parseColor("#" + posterData.getFontColor()));
            // CENTER alignment makes start_x the horizontal middle of the code.
            textPaint.setTextAlign(Paint.Align.CENTER);

            // With scale 3, a configured centre of (180, 400) becomes (540, 1200).
            float start_x = posterData.getCenterX() * scale;
            float start_y = posterData.getCenterY() * scale;
            TZLog.d("InviteUtil", "Wallet, drawPoster, start_x: " + start_x + " start_y: " + start_y + " textSize: " + textSize);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Offset from the vertical centre to the baseline. With top -50 and bottom 14, (14 +
            // 50) / 2 - 14 = 18, so the baseline sits 18 below start_y and the glyph box spans
            // start_y - 32 to start_y + 32, centred on start_y.
            float mDistance = (fontMetrics.bottom - fontMetrics.top)/2 - fontMetrics.bottom;
            float baseLine = start_y + mDistance;
            TZLog.d("InviteUtil", "Wallet, drawPoster, fontMetrics.bottom: " + fontMetrics.bottom + " fontMetrics.top: " + fontMetrics.top
                    + " distance: " + mDistance + " baseline: " + baseLine
                    );
            // drawText takes the baseline as y, which is why the offset above is added.
            canvas.drawText(inviteCodeStr, start_x, baseLine, textPaint);

            // The Uri comes from ToolsForImage.SaveBitmapToPNGFile; the image view is updated
            // whatever it returns.
            Uri uri = ToolsForImage.SaveBitmapToPNGFile(shareFilePath, outBitmap);
            if (imageView != null) {
                imageView.setImageBitmap(outBitmap);
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps the locale from ToolsForTime to a short language code for invite links. The prefixes
     * es, pt, fr and tr map to themselves, zh-CN to cn, any other zh- to cnt, and everything else
     * to en. The formatted string is language, hyphen, country, so pt-BR gives pt, zh-TW gives
     * cnt, de-DE gives en, and a Chinese locale with no country formats as "zh-" and gives cnt.
     */
    public static String getAppLanguage() {
        String localeFormatted;
        Locale currentLocale = ToolsForTime.getCurrentLocale();
        localeFormatted = String.format("%s-%s", currentLocale.getLanguage(), currentLocale.getCountry());
        TZLog.d("InviteUtil", "getAppLanguage localeFormatted:" + localeFormatted);
        String appLanguage = "en";
        if (TextUtils.isEmpty(localeFormatted)) {
            appLanguage = "en";
        } else if (localeFormatted.startsWith("es")) {
            appLanguage = "es";
        } else if (localeFormatted.startsWith("pt")) {
            appLanguage = "pt";
        } else if (localeFormatted.startsWith("fr")) {
            appLanguage = "fr";
        } else if (localeFormatted.startsWith("tr")) {
            appLanguage = "tr";
        } else if (localeFormatted.startsWith("zh-")) {
            appLanguage = "cnt";
            // Checked inside the zh- branch, so only zh-CN overrides the cnt default.
            if (localeFormatted.startsWith("zh-CN")) {
                appLanguage = "cn";
            }
        }
        return appLanguage;
    }

    /**
     * Returns {interval, weekly maximum} for a social key. A country group whose list contains the
     * server ISO code is tried first, then the global bonusSharedConfig, then the app-wide
     * check-in fields. Null is returned only when the key fails StringUtils.isEmpty or the config is null.
     */
    public static int[] getCycleArray(AppInviteConfig appInviteConfig, String postContentListHasTimeMillis) {
        int[] postCycleArray = null;
        if (org.apache.commons.lang.StringUtils.isEmpty(postContentListHasTimeMillis) || appInviteConfig == null) {
            return postCycleArray;
        }

        // The server-provided ISO code from getInviteCache; an empty one skips the country groups.
        String isoCodeFromServer = AccountManager2.getInstance().getInviteCache();
        List<CountryBonusSharedConfigList> bonusSharedConfigLists = appInviteConfig.countryBonusSharedConfigList;
        if (StrUtils.size(bonusSharedConfigLists) > 0 && !org.apache.commons.lang.StringUtils.isEmpty(isoCodeFromServer)) {
            for (CountryBonusSharedConfigList sharedConfigList : bonusSharedConfigLists) {
                // The first group whose country list contains the code wins, and the loop stops
                // there.
                if (sharedConfigList != null && StrUtils.size(sharedConfigList.getSupportBonusSharedCountryList()) > 0 && sharedConfigList.getSupportBonusSharedCountryList().contains(isoCodeFromServer)) {
                    postCycleArray = getBonusCycleArray(sharedConfigList.getBonusSharedConfig(), postContentListHasTimeMillis);
                    break;
                }
            }
            // A matched group without a bean for this key leaves null, which falls through to the
            // global config instead of trying later country groups.
            if (postCycleArray != null) {
                TZLog.i("InviteUtil", "Invite optimize, getCycleArray by country socialKey:" + postContentListHasTimeMillis +
                    " cycleArray:" + postCycleArray[0] + "," + postCycleArray[1] + " isoCodeFromServer:" + isoCodeFromServer);
                return postCycleArray;
            }
        }

        postCycleArray = getBonusCycleArray(appInviteConfig.bonusSharedConfig, postContentListHasTimeMillis);
        if (postCycleArray != null) {
            TZLog.i("InviteUtil", "Invite optimize, getCycleArray by default socialKey:" + postContentListHasTimeMillis +
                " cycleArray:" + postCycleArray[0] + "," + postCycleArray[1]);
            return postCycleArray;
        }

        // Last resort for every key, unknown ones included, so for a non-empty key and a loaded
        // config the result is never null.
        int[] defaultCycleArray = new int[2];
        defaultCycleArray[0] = appInviteConfig.checkInSharedIntervalTime;
        defaultCycleArray[1] = appInviteConfig.maxBonusSharedWeekly;
        return defaultCycleArray;
    }

    /**
     * Picks the bean for one of three keys and returns {sharedIntervalTime, maximumBonusWeekly}.
     * It returns null for a null config, an empty key, an unknown key or a null bean for the key,
     * which lets getCycleArray move to its next source.
     */
    public static int[] getBonusCycleArray(BonusSharedConfig configBonusShared, String postContentListHasTimeMillis) {
        if (configBonusShared == null || org.apache.commons.lang.StringUtils.isEmpty(postContentListHasTimeMillis)) {
            return null;
        }

        int[] postCycleArray = new int[2];
        BonusSharedConfig.TwitterBean twitter = configBonusShared.getTwitter();
        BonusSharedConfig.FacebookBean facebook = configBonusShared.getFacebook();
        BonusSharedConfig.WechatBean wechat = configBonusShared.getWechat();
        if (postContentListHasTimeMillis.equals("lastPostTwitterTimeArray")) {
            if (twitter != null) {
                postCycleArray[0] = twitter.getSharedIntervalTime();
                postCycleArray[1] = twitter.getMaximumBonusWeekly();
                return postCycleArray;
            }
        } else  if (postContentListHasTimeMillis.equals("lastPostFacebookTimeArray")) {
            if (facebook != null) {
                postCycleArray[0] = facebook.getSharedIntervalTime();
                postCycleArray[1] = facebook.getMaximumBonusWeekly();
                return postCycleArray;
            }
        } else if (postContentListHasTimeMillis.equals("lastPostWechatTimeArray")) {
            if (wechat != null) {
                postCycleArray[0] = wechat.getSharedIntervalTime();
                postCycleArray[1] = wechat.getMaximumBonusWeekly();
                return postCycleArray;
            }
        }
        return null;
    }

    /**
     * Short channel code for a path segment of the link built by buildInviteUrlByConfig. Several
     * type numbers share one code; for example, 3, 203 and 312 all give ff, and any type not
     * listed gives fl.
     */
    public static String getInviteChannelCode(int type) {
        String code;
        switch (type) {
            case 1:              // sms
                code = "fs";
                break;
            case 2:              // email
                code = "fe";
                break;
            case 3:              // facebook
            case 203:
            case 206:
            case 212:
            case 220:
            case 312:
                code = "ff";
                break;
            case 6:              // twitter
            case 207:
            case 213:
            case 313:
                code = "ft";
                break;
            case 7:              // we chat friend
            case 37:
            case 314:
                code = "fwf";
                break;
            case 8:              // we chat group
                code = "fwg";
                break;
            case 10:             // whatsapp
            case 205:
            case 211:
            case 311:
                code = "fwa";
                break;
            case 11:             // facebook messenger
                code = "fm";
                break;
            case 20:
                code = "fsnap";
                break;
            case 21:
                code = "fhangt";
                break;
            case 22:
                code = "fline";
                break;
            case 23:
                code = "ftruec";
                break;
            case 24:
                code = "fsignal";
                break;
            case 25:
                code = "fkik";
                break;
            case 26:
                code = "fviber";
                break;
            case 27:
                code = "fshac";
                break;
            case 28:
                code = "fskyp";
                break;
            case 29:
                code = "fmel";
                break;
            case 30:
                code = "ffal";
                break;
            case 32:
                code = "ftele";
                break;
            case 33:
                code = "flinkin";
                break;
            case 34:
                code = "fimo";
                break;
            case 35:
                code = "fimobe";
                break;
            case 36:
                code = "fkaka";
                break;
            default:
                code = "fl";
                break;
        }
        return code;
    }

    /**
     * Returns up to four share items for the current country. A country group containing the
     * server ISO code supplies the type list, else the default inviteShareTypeList is used. Types
     * are kept in list order when InviteShareConfig.shareItemMap has an item for them with a
     * non-empty package that is installed. It returns null when config is missing or no type list
     * exists, and an empty list when none of the apps is installed.
     */
    public static List getInviteShareModelList(Context context) {
        AppInviteConfig appInviteConfig = AppConfigManager.getInstance().getAppInviteConfig();
        if (appInviteConfig == null) {
            return null;
        }
        String isoCodeFromServer = AccountManager2.getInstance().getInviteCache();
        TZLog.i("InviteUtil", "Invite optimize, getInviteShareModelList isoCodeFromServer:" + isoCodeFromServer);
        List<String> socialArray = null;
        List<CountryInviteShareConfigList> countryInviteShareConfigLists = appInviteConfig.countryInviteShareConfigList;
        if (StrUtils.size(countryInviteShareConfigLists) > 0 && !org.apache.commons.lang.StringUtils.isEmpty(isoCodeFromServer)) {
            for (CountryInviteShareConfigList configList : countryInviteShareConfigLists) {
                // The first matching group wins, as in getCycleArray.
                if (configList != null && StrUtils.size(configList.getSupportInviteShareCountryList()) > 0 && configList.getSupportInviteShareCountryList().contains(isoCodeFromServer)) {
                    socialArray = configList.getInviteShareTypeList();
                    break;
                }
            }
        }

        // Also falls back when the matched group lists no types.
        if (StrUtils.size(socialArray) == 0) {
            TZLog.i("InviteUtil", "Invite optimize, getInviteShareModelList get default");
            socialArray = appInviteConfig.inviteShareTypeList;
        }

        int size = StrUtils.size(socialArray);
        if (size == 0) {
            return null;
        }

        List<InviteShareItem> results = new ArrayList<>();
        for (String type : socialArray) {
            // Checked before each addition, so the list never exceeds four and later types are
            // skipped even if installed.
            if (results.size() == 4) {
                break;
            }
            // Types absent from the map are skipped; the map value is cast to InviteShareItem.
            InviteShareItem item = (InviteShareItem) InviteShareConfig.shareItemMap.get(type);
            if (item != null && !org.apache.commons.lang.StringUtils.isEmpty(item.getPackageName()) && DtUtil.isPackageInstalled(item.getPackageName(), context)) {
                TZLog.d("InviteUtil", "Invite optimize, getInviteShareModelList add:" + item.getPackageName());
                results.add(item);
            }
        }

        // Dev mode only logs the chosen items.
        if (CommonUtil.isDevMode()) {
            for (InviteShareItem item : results) {
                TZLog.d("InviteUtil", "Invite optimize, getInviteShareModelList result type:" + item.getType() + " packageName:" + item.getPackageName());
            }
        }

        return results;
    }

    /**
     * This name is the analytics prefix in sendToInvitee, and unlisted types give "". Its
     * numbering is the invite-type scheme, which differs from getSocialTypeName.
     */
    public static String getInviteTypeName(int type) {
        String typeName = "";
        if(type == 1) {
            typeName = "sms";
        }else if(type == 2) {
            typeName = "email";
        }else if(type == 5) {
            typeName = "facebookshare";
        }else if(type == 6) {
            typeName = "twitter";
        }else if(type == 9) {
            typeName = "qq";
        }else if(type == 7) {
            typeName = "wechatfrined";
        }else if(type == 8) {
            typeName = "wechatgroup";
        }else if(type == 10) {
            typeName = "whatapp";
        }else if(type == 3) {
            typeName = "facebook";
        }else if(type == 11) {
            typeName = "fb_messager";
        }
        return typeName;
    }

    /**
     * Picks the share link config for point invite types and builds the base URL. Types 201 to 203
     * read the lottery config, 204 to 209 the credit share, 210 to 215 the number share and 220
     * the QA activity share. Any other type, a missing config or a missing bean yields "". The
     * result ends with "&i=" and lacks the device id.
     */
    public static String getPointInviteUrl(int type) {
        String url = "";
        DTWalletPointInviteConfigResponse.ShareLinkInfoBean shareBean = null;
        switch (type) {
            case 201:
            case 202:
            case 203:
                DTWalletPointInviteConfigResponse.WalletConfigBean.LottteryConfigBean lotteryBean = PointManager.getInstance().getLotteryConfig();
                if (lotteryBean == null) {
                    return url;
                }
                // Within the lottery group, each type picks its own bean: 201 getEntityPrizeShare,
                // 202 getLotteryTaskShare, 203 getLotteryTaskFacebook.
                if (type == 201) {
                    shareBean = lotteryBean.getEntityPrizeShare();
                } else if (type == 202) {
                    shareBean = lotteryBean.getLotteryTaskShare();
                } else if (type == 203) {
                    shareBean = lotteryBean.getLotteryTaskFacebook();
                }
                break;
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
                DTWalletPointInviteConfigResponse.WalletConfigBean.AssistanceConfig assistanceConfig = PointManager.getInstance().getAssistanceConfig();
                if (assistanceConfig == null) {
                    return url;
                }
                shareBean = assistanceConfig.getCreditShare();
                break;
            case 210:
            case 211:
            case 212:
            case 213:
            case 214:
            case 215:
                // Reuses the variable declared in the 204 to 209 case; Java scopes it to the whole
                // switch.
                assistanceConfig = PointManager.getInstance().getAssistanceConfig();
                if (assistanceConfig == null) {
                    return url;
                }
                shareBean = assistanceConfig.getNumberShare();
                break;
            case 220:
                assistanceConfig = PointManager.getInstance().getAssistanceConfig();
                if (assistanceConfig == null) {
                    return url;
                }
                shareBean = assistanceConfig.getQAActivityShare();
                break;
            default:
                break;
        }
        if (shareBean == null) {
            return url;
        }
        // The type is passed on so the channel code in the URL matches it.
        url = buildInviteUrlByConfig(shareBean, type);
        return url;
    }

    /**
     * Email gets the language-based type 2 URL plus the device id. Facebook picks a random domain
     * from the account's domain list, appends the device id and passes the result through
     * replaceInviteUrlForType(3); an empty or missing list asks TpClient for a new link and
     * returns "". Other types give "".
     */
    public static String getInviteUrlByType(InviteActivity.Type shareType) {
        String url;
        if (shareType == InviteActivity.Type.EMAIL) {
            url = DtUtil.getInviteUrlByLanguage(2);
            String deviceToken = AccountManager2.getInstance().getActivatedDeviceId();
            url += deviceToken;
        } else if (shareType == InviteActivity.Type.FACEBOOK) {
            List<String> domainList = AccountManager2.getInstance().getDomainList();
            if (domainList == null || domainList.isEmpty()) {
                TZLog.e("InviteUtil", "invite facebook url list is null");
                DTGetInviteLinkCmd getInviteLinkCmd = new DTGetInviteLinkCmd();
                TpClient.getInstance().getInviteLink(getInviteLinkCmd);
                return "";
            }
            int size = domainList.size();
            // Math.random() * size, truncated, gives an index from 0 to size - 1.
            String replaceStr = domainList.get((int)(Math.random() * size));
            String deviceToken = AccountManager2.getInstance().getActivatedDeviceId();
            url = replaceStr + deviceToken;
            url = AccountManager2.getInstance().replaceInviteUrlForType(3, url);
        } else {
            url = "";
        }
        return url;
    }

    /**
     * Joins a random domain, a random business entry, "/", the channel code, "/", the app
     * language, "/", a random module name, "?c=" with the last event, "&d=1" in dev mode, and a
     * trailing "&i=" for the caller to complete. With domain D, business B, type 10, language en,
     * module M and event E, the result is "DB/fwa/en/M?c=E&i=". Any exception, such as a null
     * config info, gives "".
     */
    public static String buildInviteUrlByConfig(DTWalletPointInviteConfigResponse.ShareLinkInfoBean shareLinkInfoBean, int type) {
        try {
            DTWalletPointInviteConfigResponse.ShareLinkInfoBean.ConfigInfoBean configInfoBean = shareLinkInfoBean.getConfigInfo();
            String url = StrUtils.randomFromList(configInfoBean.getDomain()) + StrUtils.randomFromList(configInfoBean.getBusinessList()) + "/"
                    + getInviteChannelCode(type) + "/" + getAppLanguage() + "/" + StrUtils.randomFromList(configInfoBean.getModuleName()) + "?c=" + AccountManager2.getInstance().getLastEvent()
                    + (CommonUtil.isDevMode() ? "&d=1" : "") + "&i=";
            return url;
        } catch (Exception ex) {
            TZLog.e("InviteUtil", "InviteShare, getInviteUrlByConfigInfo exception e " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(ex));
            return "";
        }
    }

    /**
     * Completes the point invite URL with the activated device id; returns "" when no URL can be
     * built.
     */
    public static String getInviteUrlWithKey(int type) {
        String url = InviteUtil.getPointInviteUrl(type);
        if (org.apache.commons.lang.StringUtils.isEmpty(url)) {
            return "";
        }
        String deviceToken = AccountManager2.getInstance().getActivatedDeviceId();
        url += deviceToken;
        TZLog.d("InviteUtil", "InviteShare, getInviteUrlWithKey: " + url);
        return url;
    }

    /**
     * Numeric locale code from Locale.getDefault, separate from getLocaleCode and getAppLanguage.
     * Each branch compares only the language part of the constants, so Locale.UK and Locale.US
     * both stand for en, and simplified and traditional Chinese both give 1. Any language not
     * listed keeps 0, the same code as English.
     */
    public static int getLocaleCodeCompare() {
        int code = 0;
        String language = Locale.getDefault().getLanguage();
        TZLog.i("InviteUtil", "language= "+ language);
        // locale_code_CN, locale_code_CHT, locale_code_US, locale_code_UK,
        if (Locale.UK.getLanguage().equals(language) || Locale.US.getLanguage().equals(language)) {
            // locale_code_US 0
            code = 0;
        }else if(Locale.CHINESE.getLanguage().equals(language) || Locale.CHINA.getLanguage().equals(language)
                || Locale.SIMPLIFIED_CHINESE.getLanguage().equals(language)) {
            // locale_code_CN 1
            code = 1;
        }else if(Locale.TAIWAN.getLanguage().equals(language) || Locale.TRADITIONAL_CHINESE.getLanguage().equals(language)) {
            // locale_code_CHT 1
            code = 1;
        }else if(new Locale("es").getLanguage().equals(language)) {
            // locale_code_ES 2
            code = 2;
        }else if(Locale.GERMAN.getLanguage().equals(language) || Locale.GERMANY.getLanguage().equals(language)) {
            // locale_code_DE 3
            code = 3;
        }else if(Locale.FRANCE.getLanguage().equals(language) || Locale.FRENCH.getLanguage().equals(language)) {
            // locale_code_FR 4
            code = 4;
        }else if(new Locale("ru").getLanguage().equals(language)) {
            // locale_code_RU 5
            code = 5;
        }else if(Locale.JAPAN.getLanguage().equals(language) || Locale.JAPANESE.getLanguage().equals(language)) {
            // locale_code_JP 6
            code = 6;
        }else if(Locale.KOREA.getLanguage().equals(language) || Locale.KOREAN.getLanguage().equals(language)) {
            // locale_code_KO 7
            code = 7;
        }else if(Locale.ITALIAN.getLanguage().equals(language) || Locale.ITALY.getLanguage().equals(language)) {
            // locale_code_IT 8
            code = 8;
        }
        return code;
    }

    /**
     * Uses its own numbering, not the invite types: here 1 is facebook, 2 twitter, 3 wechat and 9
     * qq, while getInviteTypeName maps 3 to facebook and 6 to twitter. Other values give "".
     */
    public static String getSocialTypeName(int type) {
        String content = "";
        if (type == 1) {
            content = "facebook";
        } else if (type == 9) {
            content = "qq";
        } else if (type == 2) {
            content = "twitter";
        } else if (type == 3) {
            content = "wechat";
        }
        return content;
    }

    /**
     * Upper-case code from the locale configured in the application resources, which can differ
     * from the Locale.getDefault read by getLocaleCodeCompare. Matching is on the language string;
     * for example, es gives ES, and any language not listed, such as de, gives EN.
     */
    public static String getLocaleCode() {
        String language = DTApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        String code;
        switch (language) {
            case "es":
                code = "ES";
                break;
            case "fr":
                code = "FR";
                break;
            case "pt":
                code = "PT";
                break;
            case "tr":
                code = "TR";
                break;
            case "zh":
            case "zh_CN":
                code = "SC";
                break;
            case "zh_TW":
            case "zh_HK":
                code = "TC";
                break;
            case "en":
            default:
                code = "EN";
                break;
        }
        return code;
    }

    /**
     * With com.tencent.mobileqq installed, reports a type 9 invite with the link from
     * getInviteUrlFromReplace(9) plus the device id, no bonus and no group, then shares the
     * conference notice; otherwise it offers the download page.
     */
    public static void inviteViaQQ(Activity activity, String confId, String confSessionId, long mCurrentSessionId, String confStartTime, String confName) {
        if (DtUtil.isPackageInstalled("com.tencent.mobileqq", activity)) {
            String baseUrl = AccountManager2.getInstance().getInviteUrlFromReplace(9);
            String deviceToken = AccountManager2.getInstance().getActivatedDeviceId();
            String linkUrlWithInviteKey = baseUrl + deviceToken;
            sendToInvitee(9, 1, false, 0, linkUrlWithInviteKey);

            shareConferenceNotify("com.tencent.mobileqq", activity, confId, confSessionId, mCurrentSessionId, confStartTime, confName);
        } else {
            DialogUtil.showAppNotInstalledDailog(activity, "QQ", "http://im.qq.com/mobileqq/");
        }
    }

    /**
     * A named package that is not installed ends the call silently; an empty packageName goes on
     * to the general chooser.
     */
    public static void inviteShareToApp(Activity activity, boolean needBonus, long groupId, int type, String packageName) {
        if (!org.apache.commons.lang.StringUtils.isEmpty(packageName) && !DtUtil.isPackageInstalled(packageName, activity)) {
            return;
        }
        shareTextToSNS(type, packageName, activity, needBonus, groupId);
    }

    /**
     * Shares caller-built text as is. Unlike inviteShareToApp, a named package that is not
     * installed is cleared so the general chooser opens instead of stopping. The whole content is
     * what sendToInvitee reports as the link.
     */
    public static void inviteShareSend(Activity activity, boolean needBonus, long groupId, int inviteType, String packageName, String content) {
        if (activity == null) {
            TZLog.e("InviteUtil", "InviteShare, inviteShareSend activity null");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            TZLog.e("InviteUtil", "InviteShare, inviteShareSend content null");
            return;
        }

        if (!TextUtils.isEmpty(packageName) && !DtUtil.isAppInstalled(packageName, activity)) {
            packageName = "";
        }

        // Reported before the chooser opens, so a cancelled share is still counted.
        sendToInvitee(inviteType, 1, needBonus, groupId, content);
        TZLog.d("InviteUtil", "InviteShare, inviteShareSend content:" + content);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Intent shareIntent = Intent.createChooser(intent, "");
            activity.startActivity(shareIntent);
        } catch (Exception ex) {
            TZLog.e("InviteUtil", "InviteShare, startActivity method in shareTOSNS errors, exception is: " + ex.toString());
        }
        DTGetInviteLinkCmd getInviteLinkCmd = new DTGetInviteLinkCmd();
        TpClient.getInstance().getInviteLink(getInviteLinkCmd);
    }

    /**
     * Forwards with needBonus false.
     */
    public static void inviteShareUrlForEvent(Activity activity, int inviteType, String packageName, String url, String content) {
        shareUrlWithContentForEvent(activity, inviteType, packageName, url, content, false);
    }

    /**
     * Shares content followed by a link. A named package that is not installed switches the report
     * to type 310 and opens the general chooser. The bare URL is reported first; then the text
     * becomes content + " " + url + " ", or url + " " when content is empty. For example, content
     * "Join" and url L give "Join L ".
     */
    public static void shareUrlWithContentForEvent(Activity activity, int inviteType, String packageName, String url, String content, boolean needBonus) {
        if (activity == null) {
            TZLog.e("InviteUtil", "CommonEvent, inviteShareUrlWithContentForEvent activity is null");
            return;
        }
        if (org.apache.commons.lang.StringUtils.isEmpty(url)) {
            TZLog.e("InviteUtil", "CommonEvent, inviteShareUrlWithContentForEvent link is empty");
            return;
        }
        if (!org.apache.commons.lang.StringUtils.isEmpty(packageName) && !DtUtil.isAppInstalled(packageName, activity)) {
            inviteType = 310;
            packageName = "";
        }

        sendToInvitee(inviteType, 1, needBonus, 0, url);
        // The trailing space is added after reporting, so sendToInvitee gets the URL without it.
        url = url + " ";
        if (!org.apache.commons.lang.StringUtils.isEmpty(content)) {
            content = content + " " + url;
        } else {
            content = url;
        }

        TZLog.i("InviteUtil", "CommonEvent, inviteShareUrlWithContentForEvent content= " + content + " needBonus=" + needBonus);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!org.apache.commons.lang.StringUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Intent shareIntent = Intent.createChooser(intent, "");
            activity.startActivity(shareIntent);
        } catch (Exception ex) {
            TZLog.e("InviteUtil", "CommonEvent, inviteShareUrlWithContentForEvent method in shareTOSNS errors, exception is: " + ex.toString());
        }
        DTGetInviteLinkCmd getInviteLinkCmd = new DTGetInviteLinkCmd();
        TpClient.getInstance().getInviteLink(getInviteLinkCmd);
    }

    /**
     * A named package that is not installed ends the call silently. The link comes from
     * getInviteUrlWithKey, and without a link there is no share and no report. The text is content
     * + " " + url + " ", while the report uses the bare link.
     */
    public static void inviteShareWithContent(Activity activity, boolean needBonus, long groupId, int inviteType, String content, String packageName) {
        if (!org.apache.commons.lang.StringUtils.isEmpty(packageName) && !DtUtil.isPackageInstalled(packageName, activity)) {
            return;
        }

        if (activity == null) {
            TZLog.e("InviteUtil", "InviteShare, inviteShareWithContent error");
            return;
        }

        String url = InviteUtil.getInviteUrlWithKey(inviteType);
        if (org.apache.commons.lang.StringUtils.isEmpty(url)) {
            return;
        }
        // A trailing space follows the link, as in shareUrlWithContentForEvent.
        String content2 = url + " ";
        if (!TextUtils.isEmpty(content)) {
            content2 = content + " " + content2;
        }
        sendToInvitee(inviteType, 1, needBonus, groupId, url);
        TZLog.d("InviteUtil", "InviteShare, inviteShareWithContent shareContent:" + content2);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!org.apache.commons.lang.StringUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        intent.putExtra(Intent.EXTRA_TEXT, content2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Intent shareIntent = Intent.createChooser(intent, "");
            activity.startActivity(shareIntent);
        } catch (Exception ex) {
            TZLog.e("InviteUtil", "InviteShare, startActivity method in shareTOSNS errors, exception is: " + ex.toString());
        }
        DTGetInviteLinkCmd getInviteLinkCmd = new DTGetInviteLinkCmd();
        TpClient.getInstance().getInviteLink(getInviteLinkCmd);
    }

    /**
     * Builds the point URL, appends the device id, gift number and activity id, and reports it. It
     * then prefixes a random message for the credit share types 204 to 209, or a random
     * free-number message for 210 to 215. With URL U, id D, gift 5 and activity 12, the link is
     * "UD&id=5&pid=12"; other types send it after a single leading space.
     */
    public static void inviteShareWithoutContent(Activity activity, boolean needBonus, long groupId, int inviteType, String packageName, String giftNumber, int activityId) {
        if (!org.apache.commons.lang.StringUtils.isEmpty(packageName) && !DtUtil.isPackageInstalled(packageName, activity)) {
            return;
        }

        if (activity == null) {
            TZLog.e("InviteUtil", "InviteShare, inviteShareWithOutContent error");
            return;
        }

        String url = InviteUtil.getPointInviteUrl(inviteType);
        if (org.apache.commons.lang.StringUtils.isEmpty(url)) {
            return;
        }
        // The URL ends in "&i=", so the device id fills that parameter and the two extra
        // parameters follow it.
        url += AccountManager2.getInstance().getActivatedDeviceId() + "&id=" + giftNumber + "&pid=" + activityId;
        sendToInvitee(inviteType, 1, needBonus, groupId, url);
        // The leading space separates the link from the message prefixed below.
        String content = " " + url;
        switch (inviteType) {
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
                content = InviteMessages.pickRandomMessage() + content;//随机分配
                break;
            case 210:
            case 211:
            case 212:
            case 213:
            case 214:
            case 215:
                // One entry is picked at random from InviteMessages.FREE_NUMBER_MESSAGES.
                content = StrUtils.randomFromList(InviteMessages.FREE_NUMBER_MESSAGES) + content;
                break;
            default:
                break;
            }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!org.apache.commons.lang.StringUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Intent shareIntent = Intent.createChooser(intent, "");
            activity.startActivity(shareIntent);
        } catch (Exception ex) {
            TZLog.e("InviteUtil", "InviteShare, startActivity method in shareTOSNS errors, exception is: " + ex.toString());
        }
        // The link is requested after the chooser attempt, as in the other senders.
        DTGetInviteLinkCmd getInviteLinkCmd = new DTGetInviteLinkCmd();
        TpClient.getInstance().getInviteLink(getInviteLinkCmd);
    }

}
