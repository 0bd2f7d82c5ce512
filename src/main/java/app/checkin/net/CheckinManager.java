/*
 * Static hub for the daily check-in feature. Request methods store one callback per kind in a
 * static field and send the request through TpClient. The matching notify or handle method, given
 * the response, passes it to that callback once and clears the field, so a second request made
 * before the reply replaces the first caller. Text helpers read the cached daily check-in response
 * from AppConfig and format resource strings, optionally painting two numbers red. Other helpers
 * format the device time zone, track the consecutive check-in streak in preferences, and rebuild
 * level rules from the JSON that notifyCheckinLevel saved.
 */
package app.checkin.net;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.util.TimeZone;

import app.lottery2.CountryControl;

import checkinmodel.CheckinDayRecord;
import checkinmodel.CheckinLevelInfo;

import me.core.app.im.datatype.DTGetDoDailyCheckinCmd;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilCredit;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetCheckinLevelResponse;
import me.syvovik.app.im.datatype.DTGetDailyCheckinUserInfoResponse;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CheckinManager {
    /**
     * Pending receivers, one per request type; null means nobody is waiting. Only one caller per
     * type can wait at a time.
     */
    public static CheckinHistoryCallback checkinHistoryCallback;
    public static CheckinLevelCallback checkinLevelCallback;
    public static DailyCheckinCallback dailyCheckinCallback;
    public static UserInfoCallback userInfoCallback;

    public interface CheckinHistoryCallback {
        void onCheckinHistoryResult(DTGetUserCheckinHistoryResponse response);
    }

    public interface CheckinLevelCallback {
        void onCheckinLevelResult(DTGetCheckinLevelResponse response);
    }

    public interface DailyCheckinCallback {
        void onCheckinResult(DTGetDoDailyCheckinResponse response);
    }

    public interface UserInfoCallback {
        void onUserInfoResult(DTGetDailyCheckinUserInfoResponse response);
    }

    /**
     * Left-pads value with zeros up to width characters; a value already that wide gets no
     * padding. For width 2, 7 gives 07 and 123 gives 123. A minus sign counts toward the width, so
     * -5 stays -5.
     */
    public static void appendZeroPadded(StringBuilder stringBuilder, int width, int value) {
        String digits = Integer.toString(value);
        for (int i = 0; i < width - digits.length(); i++) {
            stringBuilder.append('0');
        }
        stringBuilder.append(digits);
    }

    /**
     * Registers the callback, then sends. handleCheckinResponse delivers to it only for a reply
     * whose autoFlag is false.
     */
    public static void checkinWithCallback(int autoFlag, DailyCheckinCallback callback) {
        dailyCheckinCallback = callback;
        doCheckin(autoFlag);
    }

    public static void clearCheckinHistoryCallback() {
        checkinHistoryCallback = null;
    }

    public static void clearCheckinLevelCallback() {
        checkinLevelCallback = null;
    }

    public static void clearDailyCheckinCallback() {
        dailyCheckinCallback = null;
    }

    public static void clearUserInfoCallback() {
        userInfoCallback = null;
    }

    public static void doCheckin(int autoFlag) {
        String timeZoneString = getTimeZoneString();
        TZLog.i("Checkin_CheckinManmCheckinUiJobager", "doCheckin is called!  timeZone ixd =" + timeZoneString);
        DTGetDoDailyCheckinCmd checkinCmd = new DTGetDoDailyCheckinCmd();
        checkinCmd.timeZone = timeZoneString;
        checkinCmd.autoFlag = autoFlag;
        checkinCmd.mode = 1;
        CountryControl lotterySettingConfig = AppConfig.getInstance().getLotterySettingConfig();
        // lotteryEnable is 1 only when a lottery config exists and reports the country blocked; a
        // missing config sends 0.
        if (lotterySettingConfig == null || !lotterySettingConfig.isCountryBlocked()) {
            checkinCmd.lotteryEnable = 0;
        } else {
            checkinCmd.lotteryEnable = 1;
        }
        checkinCmd.isNewUser = SharedPreferencesUtil.isNewRegisterUser() ? 1 : 0;
        TpClient.getInstance().checkin(checkinCmd);
        // Records the check-in time locally right after sending, without waiting for the server
        // reply.
        CheckinPushManager.getInstance().newCheckinTimeRecord();
    }

    // Formats a raw offset in milliseconds as e.g. "GMT+08:00"
    public static String formatTimeZoneOffset(boolean withGmtPrefix, boolean withColon, int offsetMillis) {
        char sign;
        int absMinutes;
        // Integer division drops sub-minute parts and truncates toward zero, so the sign comes
        // from the whole-minute count. For example, -12600000 ms gives -210 minutes, sign '-',
        // then 03 and 30, so GMT-03:30.
        int minutes = offsetMillis / 60000;
        if (minutes < 0) {
            sign = '-';
            absMinutes = -minutes;
        } else {
            sign = '+';
            absMinutes = minutes;
        }
        // A capacity of 9 fits the longest form, GMT+hh:mm.
        StringBuilder sb = new StringBuilder(9);
        if (withGmtPrefix) {
            sb.append("GMT");
        }
        sb.append(sign);
        appendZeroPadded(sb, 2, absMinutes / 60);
        if (withColon) {
            sb.append(':');
        }
        // The remainder gives the minutes; for example, 330 minutes gives 05 from line above and
        // 30 here, producing +05:30.
        appendZeroPadded(sb, 2, absMinutes % 60);
        return sb.toString();
    }

    /**
     * Formats the level-one message from the cached daily check-in response, passing the literal 2
     * before the level-one times and credits. Returns an empty string when nothing is cached.
     */
    public static String getOneLevelMessage() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return DTApplication.getInstance().getString(R.string.checkin_level_message_one, 2, dailyCheckinResponse.checkinOneLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinOneLevelInfo.minCreditsEarn);
        }
        return "";
    }

    /**
     * Same text as getOneLevelMessage with the times and credits values painted red. Returns null,
     * not an empty string, when no response is cached.
     */
    public static SpannableString getOneLevelMessageSpannable() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return highlightNumbers(DTApplication.getInstance().getString(R.string.checkin_level_message_one, 2, dailyCheckinResponse.checkinOneLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinOneLevelInfo.minCreditsEarn), "" + dailyCheckinResponse.checkinOneLevelInfo.minCheckInTimes, "" + dailyCheckinResponse.checkinOneLevelInfo.minCreditsEarn);
        }
        return null;
    }

    /**
     * Level-one star message; here the times and credits are the only format arguments.
     */
    public static String getOneStarMessage() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return DTApplication.getInstance().getString(R.string.checkin_level_onestar_message, dailyCheckinResponse.checkinOneLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinOneLevelInfo.minCreditsEarn);
        }
        return "";
    }

    public static SpannableString getOneStarMessageSpannable() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return highlightNumbers(DTApplication.getInstance().getString(R.string.checkin_level_onestar_message, dailyCheckinResponse.checkinOneLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinOneLevelInfo.minCreditsEarn), "" + dailyCheckinResponse.checkinOneLevelInfo.minCheckInTimes, "" + dailyCheckinResponse.checkinOneLevelInfo.minCreditsEarn);
        }
        return null;
    }

    /**
     * Same two arguments as getOneStarMessage, applied to the times resource string.
     */
    public static String getOneStarTimesText() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return DTApplication.getInstance().getString(R.string.checkin_level_onestar_times, dailyCheckinResponse.checkinOneLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinOneLevelInfo.minCreditsEarn);
        }
        return "";
    }

    public static SpannableString getOneStarTimesSpannable() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return highlightNumbers(DTApplication.getInstance().getString(R.string.checkin_level_onestar_times, dailyCheckinResponse.checkinOneLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinOneLevelInfo.minCreditsEarn), "" + dailyCheckinResponse.checkinOneLevelInfo.minCheckInTimes, "" + dailyCheckinResponse.checkinOneLevelInfo.minCreditsEarn);
        }
        return null;
    }

    public static SpannableString getKeepingRulesSpannable() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            CheckinDayRecord checkinDayRecord = new CheckinDayRecord();
            // Keeps the last level-three keep rule whose minCheckInTimes is above zero. If none
            // qualifies, a fresh CheckinDayRecord is used as is.
            for (int i = 0; i < dailyCheckinResponse.checkinThreeLevelInfo.keepRules.size(); i++) {
                if (((CheckinDayRecord) dailyCheckinResponse.checkinThreeLevelInfo.keepRules.get(i)).getMinCheckInTimes() > 0) {
                    checkinDayRecord = (CheckinDayRecord) dailyCheckinResponse.checkinThreeLevelInfo.keepRules.get(i);
                }
            }
            // The user-rules flag selects the string. Both versions take credits then times, and
            // the old one also receives the localized credit word as a third argument.
            String rulesText = SharedPreferencesUtil.getUserCheckinRules() ? DTApplication.getInstance().getString(R.string.check_in_keeping_rules, checkinDayRecord.getMinCreditsEarn(), checkinDayRecord.getMinCheckInTimes()) : DTApplication.getInstance().getString(R.string.check_in_keeping_old_rules, checkinDayRecord.getMinCreditsEarn(), checkinDayRecord.getMinCheckInTimes(), DTApplication.getInstance().getString(R.string.credit));
            // Highlights the times value as the first match and the credits value as the last
            // match.
            return highlightNumbers(rulesText, "" + checkinDayRecord.getMinCheckInTimes(), "" + checkinDayRecord.getMinCreditsEarn());
        }
        return null;
    }

    public static String getTimeZoneString() {
        // getRawOffset is the standard offset without daylight saving, so the result, such as
        // GMT+08:00, stays the same all year.
        return formatTimeZoneOffset(true, true, TimeZone.getDefault().getRawOffset());
    }

    /**
     * Level-two message; the first format argument is the literal 3, followed by the level-two
     * times and credits.
     */
    public static String getTwoLevelMessage() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return DTApplication.getInstance().getString(R.string.checkin_level_message_two, 3, dailyCheckinResponse.checkinTwoLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinTwoLevelInfo.minCreditsEarn);
        }
        return "";
    }

    public static SpannableString getTwoLevelMessageSpannable() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return highlightNumbers(DTApplication.getInstance().getString(R.string.checkin_level_message_two, 3, dailyCheckinResponse.checkinTwoLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinTwoLevelInfo.minCreditsEarn), "" + dailyCheckinResponse.checkinTwoLevelInfo.minCheckInTimes, "" + dailyCheckinResponse.checkinTwoLevelInfo.minCreditsEarn);
        }
        return null;
    }

    public static String getTwoStarMessage() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return DTApplication.getInstance().getString(R.string.checkin_level_twostar_message, dailyCheckinResponse.checkinTwoLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinTwoLevelInfo.minCreditsEarn);
        }
        return "";
    }

    public static SpannableString getTwoStarMessageSpannable() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return highlightNumbers(DTApplication.getInstance().getString(R.string.checkin_level_twostar_message, dailyCheckinResponse.checkinTwoLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinTwoLevelInfo.minCreditsEarn), "" + dailyCheckinResponse.checkinTwoLevelInfo.minCheckInTimes, "" + dailyCheckinResponse.checkinTwoLevelInfo.minCreditsEarn);
        }
        return null;
    }

    /**
     * Reuses the one-star times resource, filled with level-two values.
     */
    public static String getTwoStarTimesText() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return DTApplication.getInstance().getString(R.string.checkin_level_onestar_times, dailyCheckinResponse.checkinTwoLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinTwoLevelInfo.minCreditsEarn);
        }
        return "";
    }

    public static SpannableString getTwoStarTimesSpannable() {
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (dailyCheckinResponse != null) {
            return highlightNumbers(DTApplication.getInstance().getString(R.string.checkin_level_onestar_times, dailyCheckinResponse.checkinTwoLevelInfo.minCheckInTimes, dailyCheckinResponse.checkinTwoLevelInfo.minCreditsEarn), "" + dailyCheckinResponse.checkinTwoLevelInfo.minCheckInTimes, "" + dailyCheckinResponse.checkinTwoLevelInfo.minCreditsEarn);
        }
        return null;
    }

    public static boolean isCheckinReady() {
        // Ready here simply means automatic reminders are enabled in CheckinPushManager.
        return CheckinPushManager.getInstance().isAutoRemind();
    }

    /**
     * Paints the first occurrence of first and the last occurrence of last red. If either string
     * is absent, nothing is painted, not even the one that was found. Matching is plain substring
     * search: in "earn 50 credits in 5 days" with first "5", indexOf hits the 5 inside 50.
     */
    public static SpannableString highlightNumbers(String text, String first, String last) {
        SpannableString spannableString = new SpannableString(text);
        int firstStart = text.indexOf(first);
        if (firstStart == -1) {
            return spannableString;
        }
        int lastStart = text.lastIndexOf(last);
        if (lastStart == -1) {
            return spannableString;
        }
        // INCLUSIVE_EXCLUSIVE means text inserted at a span's start takes the colour, while text
        // inserted at its end does not.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), firstStart, first.length() + firstStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), lastStart, last.length() + lastStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static void notifyCheckinHistory(DTGetUserCheckinHistoryResponse response) {
        TZLog.i("Checkin_CheckinManmCheckinUiJobager", "onGetCheckinHistoryResponse " + response.toString());
        // Reads the field once, calls it, then clears the field. A callback registered from inside
        // the handler is therefore cleared as well.
        CheckinHistoryCallback callback = checkinHistoryCallback;
        if (callback != null) {
            callback.onCheckinHistoryResult(response);
            checkinHistoryCallback = null;
        }
    }

    public static void notifyCheckinLevel(DTGetCheckinLevelResponse response) {
        TZLog.i("Checkin_CheckinManmCheckinUiJobager", " onGetCheckinLevelResponse " + response.toString());
        // Non-empty rules are saved for parseCheckinRules to rebuild later. An empty string leaves
        // the previously saved rules in place.
        if (!org.apache.commons.lang.StringUtils.isEmpty(response.checkInRules)) {
            SharedPreferencesUtil.saveCheckInRules(response.checkInRules);
        }
        CheckinLevelCallback callback = checkinLevelCallback;
        if (callback != null) {
            callback.onCheckinLevelResult(response);
            checkinLevelCallback = null;
        }
    }

    public static void notifyUserInfo(DTGetDailyCheckinUserInfoResponse response) {
        UserInfoCallback callback = userInfoCallback;
        if (callback != null) {
            callback.onUserInfoResult(response);
            userInfoCallback = null;
        }
    }

    public static void refreshCheckinState() {
        CheckinPushManager.getInstance().createOneTimePushDelayed();
    }

    public static void requestCheckinHistory(CheckinHistoryCallback callback) {
        // Replaces any callback still waiting for an earlier history request; the first reply to
        // arrive goes to this one and clears it.
        checkinHistoryCallback = callback;
        TpClient.getInstance().checkinHistory();
    }

    public static void requestCheckinLevel(CheckinLevelCallback callback) {
        checkinLevelCallback = callback;
        TpClient.getInstance().getCheckinLevelInfo();
    }

    public static void requestUserInfo(UserInfoCallback callback) {
        userInfoCallback = callback;
        TpClient.getInstance().getDailyCheckinUserInfo();
    }

    /**
     * Stores the type, then the tip, in preferences without checking either.
     */
    public static void saveLostStar(String tip, int type) {
        SharedPreferencesUtil.saveLostStarType(type);
        SharedPreferencesUtil.saveLostStarTip(tip);
    }

    public static void setRemindCheckinEnabled(boolean enabled) {
        TZLog.i("Checkin_CheckinManmCheckinUiJobager", "setRemindCheckin is called!  isChecked =" + enabled);
        CheckinPushManager.getInstance().setRemindAuto(enabled);
    }

    public static void updateCheckinStreak() {
        String currentTimeAsString = ToolsForTime.getCurrentTimeAsString();
        String lastCheckinTime = SharedPreferencesUtil.getLastCheckinTime();
        int continuousCheckinCount = SharedPreferencesUtil.getContinuousCheckinCount();
        // A stored -1 is treated as 0, so the next consecutive day brings the streak to 1.
        if (continuousCheckinCount == -1) {
            continuousCheckinCount++;
        }
        // No previous check-in time means this is the first recorded check-in, so the streak
        // starts at 1.
        if (lastCheckinTime == null) {
            SharedPreferencesUtil.setLastCheckinTime(currentTimeAsString);
            SharedPreferencesUtil.setContinuousCheckinCount(1);
            return;
        }
        try {
            // This call can throw ParseException before anything is stored, so on a bad timestamp
            // neither the time nor the count changes.
            int daysOfTwo = ToolsForTime.daysOfTwo(lastCheckinTime, currentTimeAsString);
            // The time is updated on every successful parse. A same-day gap of 0, or a negative
            // one, matches neither branch and leaves the count unchanged.
            SharedPreferencesUtil.setLastCheckinTime(currentTimeAsString);
            // A gap of two or more days restarts the streak at 1.
            if (daysOfTwo > 1) {
                SharedPreferencesUtil.setContinuousCheckinCount(1);
            } else if (daysOfTwo == 1) {
                int newCount = continuousCheckinCount + 1;
                SharedPreferencesUtil.setContinuousCheckinCount(newCount);
                // Example: count 5 with the last check-in yesterday gives 6, which schedules an
                // alarm. The next consecutive day gives 7, which stores 0 and cancels the push, so
                // the streak cycles back.
                if (newCount == 6) {
                    CheckinPushManager.getInstance().scheduleCheckinAlarm(ToolsForTime.getTimeValue());
                } else if (newCount >= 7) {
                    SharedPreferencesUtil.setContinuousCheckinCount(0);
                    CheckinPushManager.getInstance().cancelCheckinPush();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds level rules from the JSON saved in preferences. Returns null when StringUtils.isEmpty rejects the
     * string. A JSONException stops parsing but still returns whatever levels were filled before
     * it.
     */
    public static DTGetDoDailyCheckinResponse parseCheckinRules() {
        DTGetDoDailyCheckinResponse response;
        JSONObject levelZero;
        JSONObject levelZeroUpgrade;
        JSONObject levelOne;
        JSONObject levelOneUpgrade;
        JSONObject levelTwo;
        JSONObject levelTwoUpgrade;
        JSONArray levelTwoKeep;
        JSONObject levelTwoRecover;
        JSONObject levelThree;
        JSONObject levelThreeUpgrade;
        JSONArray levelThreeKeep;
        JSONObject levelThreeRecover;
        String checkInRules = SharedPreferencesUtil.getCheckInRules();
        TZLog.i("Checkin_CheckinManmCheckinUiJobager", "check in getCheckInRules checkInRulesJson = " + checkInRules);
        // An empty or null string yields null. Any other string yields a response object, even
        // when the JSON is malformed and no level could be read.
        if (!org.apache.commons.lang.StringUtils.isEmpty(checkInRules)) {
            response = new DTGetDoDailyCheckinResponse();
            try {
                JSONObject rulesJson = new JSONObject(checkInRules);
                // Levels 0 and 1 are set only when an upgrade object exists; otherwise the
                // response field keeps its default.
                if (rulesJson.has("0") && (levelZero = rulesJson.optJSONObject("0")) != null && levelZero.has("upgrade") && (levelZeroUpgrade = levelZero.optJSONObject("upgrade")) != null) {
                    CheckinLevelInfo zeroLevelInfo = new CheckinLevelInfo();
                    if (levelZeroUpgrade.has("minCheckInTimes")) {
                        // optInt returns 0 for a present key whose value is not numeric.
                        zeroLevelInfo.minCheckInTimes = levelZeroUpgrade.optInt("minCheckInTimes");
                    }
                    if (levelZeroUpgrade.has("minCreditsEarn")) {
                        zeroLevelInfo.minCreditsEarn = levelZeroUpgrade.optInt("minCreditsEarn");
                    }
                    response.checkinZeroLevelInfo = zeroLevelInfo;
                }
                if (rulesJson.has("1") && (levelOne = rulesJson.optJSONObject("1")) != null && levelOne.has("upgrade") && (levelOneUpgrade = levelOne.optJSONObject("upgrade")) != null) {
                    CheckinLevelInfo oneLevelInfo = new CheckinLevelInfo();
                    if (levelOneUpgrade.has("minCheckInTimes")) {
                        oneLevelInfo.minCheckInTimes = levelOneUpgrade.optInt("minCheckInTimes");
                    }
                    if (levelOneUpgrade.has("minCreditsEarn")) {
                        oneLevelInfo.minCreditsEarn = levelOneUpgrade.optInt("minCreditsEarn");
                    }
                    response.checkinOneLevelInfo = oneLevelInfo;
                }
                // Levels 2 and 3 are created whenever the level object exists. Upgrade, keep and
                // recover are each optional, and missing parts keep the CheckinLevelInfo defaults.
                if (rulesJson.has("2") && (levelTwo = rulesJson.optJSONObject("2")) != null) {
                    CheckinLevelInfo twoLevelInfo = new CheckinLevelInfo();
                    if (levelTwo.has("upgrade") && (levelTwoUpgrade = levelTwo.optJSONObject("upgrade")) != null) {
                        if (levelTwoUpgrade.has("minCheckInTimes")) {
                            twoLevelInfo.minCheckInTimes = levelTwoUpgrade.optInt("minCheckInTimes");
                        }
                        if (levelTwoUpgrade.has("minCreditsEarn")) {
                            twoLevelInfo.minCreditsEarn = levelTwoUpgrade.optInt("minCreditsEarn");
                        }
                    }
                    if (levelTwo.has("keep") && (levelTwoKeep = levelTwo.optJSONArray("keep")) != null) {
                        for (int i = 0; i < levelTwoKeep.length(); i++) {
                            // The cast expects each keep element to be a JSON object. Records are
                            // appended to keepRules in array order.
                            JSONObject keepRule = (JSONObject) levelTwoKeep.get(i);
                            CheckinDayRecord keepRecord = new CheckinDayRecord();
                            keepRecord.setMinCheckInTimes(keepRule.optInt("minCheckInTimes"));
                            keepRecord.setMinCreditsEarn(keepRule.optInt("minCreditsEarn"));
                            twoLevelInfo.keepRules.add(keepRecord);
                        }
                    }
                    // Recover values are read only when minCheckInTimes is present; a missing
                    // minCreditsEarn then becomes 0.
                    if (levelTwo.has("recover") && (levelTwoRecover = levelTwo.optJSONObject("recover")) != null && levelTwoRecover.has("minCheckInTimes")) {
                        twoLevelInfo.recoverMinCheckInTimes = levelTwoRecover.optInt("minCheckInTimes");
                        twoLevelInfo.recoverMinCreditsEarn = levelTwoRecover.optInt("minCreditsEarn");
                    }
                    response.checkinTwoLevelInfo = twoLevelInfo;
                }
                if (rulesJson.has("3") && (levelThree = rulesJson.optJSONObject("3")) != null) {
                    CheckinLevelInfo threeLevelInfo = new CheckinLevelInfo();
                    if (levelThree.has("upgrade") && (levelThreeUpgrade = levelThree.optJSONObject("upgrade")) != null) {
                        if (levelThreeUpgrade.has("minCheckInTimes")) {
                            threeLevelInfo.minCheckInTimes = levelThreeUpgrade.optInt("minCheckInTimes");
                        }
                        if (levelThreeUpgrade.has("minCreditsEarn")) {
                            threeLevelInfo.minCreditsEarn = levelThreeUpgrade.optInt("minCreditsEarn");
                        }
                    }
                    if (levelThree.has("keep") && (levelThreeKeep = levelThree.optJSONArray("keep")) != null) {
                        for (int i = 0; i < levelThreeKeep.length(); i++) {
                            JSONObject keepRule = (JSONObject) levelThreeKeep.get(i);
                            CheckinDayRecord keepRecord = new CheckinDayRecord();
                            keepRecord.setMinCheckInTimes(keepRule.optInt("minCheckInTimes"));
                            keepRecord.setMinCreditsEarn(keepRule.optInt("minCreditsEarn"));
                            threeLevelInfo.keepRules.add(keepRecord);
                        }
                    }
                    if (levelThree.has("recover") && (levelThreeRecover = levelThree.optJSONObject("recover")) != null && levelThreeRecover.has("minCheckInTimes")) {
                        threeLevelInfo.recoverMinCheckInTimes = levelThreeRecover.optInt("minCheckInTimes");
                        threeLevelInfo.recoverMinCreditsEarn = levelThreeRecover.optInt("minCreditsEarn");
                    }
                    response.checkinThreeLevelInfo = threeLevelInfo;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            TZLog.i("Checkin_CheckinManmCheckinUiJobager", "check in checkInRulesJson is empty");
            response = null;
        }
        if (response != null) {
            TZLog.i("Checkin_CheckinManmCheckinUiJobager", "check in getCheckInRules" + response.toString());
        }
        return response;
    }

    public static void handleCheckinResponse(DTGetDoDailyCheckinResponse response) {
        if (response == null) {
            TZLog.e("Checkin_CheckinManmCheckinUiJobager", "onCheckinResponse is called,response is null!");
            return;
        }
        // Any positive reward sets credit type 2 and records that the user got free credit, for
        // auto and manual check-ins alike.
        if (response.rewardCredits > 0) {
            SharedPreferencesUtilCredit.setCreditType(2);
            SharedPreferencesUtilUserWakeUp.setHasUserGotFreeCredit();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("onCheckinResponse is called,coupons==null??");
        sb.append(response.coupons == null);
        sb.append("~~~isDuplicated?");
        sb.append(response.bDuplicated);
        sb.append("~~reward credits?");
        sb.append(response.rewardCredits);
        sb.append("~~autoFlag:");
        sb.append(response.autoFlag);
        sb.append(" mode = ");
        sb.append(response.mode);
        TZLog.i("Checkin_CheckinManmCheckinUiJobager", sb.toString());
        TZLog.d("Checkin_CheckinManmCheckinUiJobager", "onCheckinResponse " + response.toString());
        DailyCheckinCallback callback = dailyCheckinCallback;
        // Only a reply with autoFlag false reaches the callback. An auto reply leaves the callback
        // registered for a later manual reply.
        if (callback != null && !response.autoFlag) {
            callback.onCheckinResult(response);
            dailyCheckinCallback = null;
        }
        // For every non-null response, coupons are saved and the balance is re-requested, whether
        // or not a callback ran.
        CouponManager.getInstance().saveCheckinCoupons(response);
        TpClient.getInstance().getMyBalance();
    }
}
