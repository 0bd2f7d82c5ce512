/*
 * Chooses and shows at most one check-in reminder dialog from a daily check-in response, using the
 * user's star level, the check-in count in the current window, earned plus purchased credits, and
 * the days left until the window's end date. showCheckinTip walks a nested decision tree over
 * these values. Each leaf that fires builds localized strings, opens a CheckinTipDialog through
 * showTipDialog, sends a routed analytics event (checkin_tip1 to checkin_tip15) and returns true.
 * Any path that reaches no leaf returns false and shows nothing. Grow-star thresholds come from a
 * level info's minCreditsEarn, and keep-star thresholds come from an entry of its keepRules list.
 */
package me.core.app.im.manager;

import android.app.Activity;

import app.stats.GaTracker;
import checkinmodel.CheckinDayRecord;
import app.checkin.net.CheckinManager;
import me.core.app.im.dialog.CheckinTipDialog;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.datatype.UserCheckinWindow;
import me.syvovik.app.im.log.TZLog;

/**
 * Declared abstract and holding only static methods, so it serves as a holder for the tip logic
 * and is not instantiated itself.
 */
public abstract class CheckinTipManager {

    /**
     * check condition from response value and show the matching check-in tip dialog
     *
     * @return true if a tip dialog was shown
     */
    public static boolean showCheckinTip(Activity activity, DTGetDoDailyCheckinResponse response) {
        // Without the window, the current level and the one-star info there is nothing to decide
        // on, so no dialog is shown and the caller gets false.
        if (response.checkinWindow == null || response.curentUserLevel == null || response.checkinOneLevelInfo == null) {
            return false;
        }
        final int currentLevel = response.curentUserLevel.level;
        final int checkinTimes = response.checkinWindow.checkinTimes;
        // Earned and purchased credits are always added together below, so every threshold check
        // is made against their sum.
        final float earnCredits = response.checkinWindow.earnCredits;
        final float purchasedCredits = response.checkinWindow.purchasedCredits;
        // Compares today's date, formatted the same way as the window's endDate string, with that
        // end date. Only the results 0 and 1 lead to a tip.
        final int daysBetween = DtUtil.calculateDaysBetween(ToolsForTime.getTimeAsStringYMD(System.currentTimeMillis()), response.checkinWindow.endDate);

        // Used as the second format argument of the shortfall strings, so the amount is followed
        // by this credits label.
        final String oneTimeCredits = activity.getString(R.string.credits);
        TZLog.i("CheckInTipManager", "check in " + "checkinWindow.startDate = " + response.checkinWindow.startDate + " checkinWindow.endDate = " + response.checkinWindow.endDate + "  nowDate = " + ToolsForTime.getTimeAsStringYMD(System.currentTimeMillis()));
        TZLog.i("CheckInTipManager", "check in " + "currentLevel = " + currentLevel + " checkinTimes = " + checkinTimes + " earnCredits " + earnCredits + " purchasedCredits = " + purchasedCredits+ " daysBetween = " + daysBetween);
        TZLog.i("CheckInTipManager", "check in " + "isLastCheckin " + response.checkinWindow.isLastCheckin);

        // For an int this admits exactly 0 and 1. Any other value, including a negative one, goes
        // to the log-only else branch and returns false.
        if (daysBetween > -1 && daysBetween <= 1) {
            // Grow-star case: six check-ins with one day left. Only levels 1 and 2 have a tip
            // here. A level-3 user matching this condition skips the later else-if branches
            // entirely and gets false.
            if (daysBetween == 1 && checkinTimes == 6) {
                if (currentLevel == 1) {
                    // Example: minCreditsEarn 14, earned 9.5 and purchased 2 gives a sum of 11.5,
                    // which is below 14. That takes the else branch and reports a shortfall of
                    // 2.5.
                    if (earnCredits + purchasedCredits >= response.checkinOneLevelInfo.minCreditsEarn) {
                        TZLog.i("CheckInTipManager", "check in "+"tips of 1 star user when grow star：" + " has check in for 5 days，obtain credits>=14," + "now the 6th day check in  ");
                        // The user already has enough credits, so the dialog only asks them to
                        // come back, with no advance line and no credits icon.
                        showTipDialog(activity, currentLevel,
                                activity.getString(R.string.one_more_step),
                                activity.getString(R.string.come_back_check_in),
                                activity.getString(R.string.will_update_two_star),
                                null, false);

                        // The event label is the level as text and the value is 0. Each tip
                        // variant has its own action name so the variants can be counted
                        // separately.
                        GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip1", "" + currentLevel, 0l);

                    } else {

                        TZLog.i("CheckInTipManager", "check in "+" check in tips of 1 star user when grow star ：" + " has check in for 5 days，obtain credits<14," + "now the 6th day check in ");
                        // The shortfall is minCreditsEarn minus both credit amounts, turned into
                        // text by concatenating with an empty string. A float such as 2.5 becomes
                        // "2.5", and a whole value such as 2.0 becomes "2.0".
                        showTipDialog(activity, currentLevel,
                                activity.getString(R.string.one_more_step),
                                activity.getString(R.string.update_two_star_need),
                                activity.getString(R.string.check_in_tomorrow),
                                activity.getString(R.string.earn_free_ad_credits_today, response.checkinOneLevelInfo.minCreditsEarn - earnCredits - purchasedCredits + "", oneTimeCredits), true);

                        GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip2", "" + currentLevel, 0l);

                    }
                    // Reached from both sub-branches, because one of the two dialogs has always
                    // been shown by this point.
                    return true;
                } else if (currentLevel == 2) {
                    // Same split as level 1, but measured against the two-star info's grow
                    // threshold.
                    if (earnCredits + purchasedCredits >= response.checkinTwoLevelInfo.minCreditsEarn) {
                        TZLog.i("CheckInTipManager", "check in "+" check in tips of 2 star user when grow star ：" + " has check in for 5 days，obtain credits>=28, " + "now the 6th day check in ");
                        showTipDialog(activity, currentLevel,
                                activity.getString(R.string.one_more_step),
                                activity.getString(R.string.come_back_check_in),
                                activity.getString(R.string.will_update_three_star),
                                null, false);

                        GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip3", "" + currentLevel, 0l);

                    } else {
                        TZLog.i("CheckInTipManager", "check in "+" check in tips of 2 star user when grow star：" + " has check in for 5 days，obtain credits < 28, " + "now the 6th day check in ");
                        showTipDialog(activity, currentLevel,
                                activity.getString(R.string.one_more_step),
                                activity.getString(R.string.update_three_star_need),
                                activity.getString(R.string.check_in_tomorrow),
                                activity.getString(R.string.earn_free_ad_credits_today, response.checkinTwoLevelInfo.minCreditsEarn - earnCredits - purchasedCredits + "", oneTimeCredits), true);

                        GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip4", "" + currentLevel, 0l);

                    }
                    // As with level 1, one of the two dialogs has always been shown before this
                    // return.
                    return true;
                }
            } else if (checkinTimes == 5 && daysBetween == 1 && !response.checkinWindow.isLastCheckin) {
                if (currentLevel == 2) {
                    // If the two-star info is missing, the block is skipped and the method falls
                    // through to return false.
                    if (response.checkinTwoLevelInfo != null) {
                        // use the last record with a positive day count
                        CheckinDayRecord record = new CheckinDayRecord();
                        // The loop goes through the whole list and overwrites record each time, so
                        // the last rule with a positive minCheckInTimes wins. For minCheckInTimes
                        // values [0, 4, 0] it picks index 1, and for [3, 4] it picks index 1. If
                        // no rule has a positive value, the default-constructed record is kept.
                        for (int i = 0; i < response.checkinTwoLevelInfo.keepRules.size(); i++) {
                            if (response.checkinTwoLevelInfo.keepRules.get(i).getMinCheckInTimes() > 0) {
                                record = response.checkinTwoLevelInfo.keepRules.get(i);
                            }
                        }

                        // The keep threshold comes from the chosen rule, not from the level's grow
                        // threshold.
                        if (earnCredits + purchasedCredits >= record.getMinCreditsEarn()) {
                            TZLog.i("CheckInTipManager", "check in "+" check in tips of keep 2 star user：check in 4 days in 5 days，obtains credits>=7, now the 6th day check in  ");
                            showTipDialog(activity, currentLevel,
                                    activity.getString(R.string.one_more_step),
                                    activity.getString(R.string.come_back_check_in),
                                    activity.getString(R.string.otherwise_you_will_lose_one_star),
                                    null, false);
                            GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip5", "" + currentLevel, 0l);

                        } else {
                            TZLog.i("CheckInTipManager", "check in "+" check in tips of keep 2 star user：check in 4 days in 5 days，obtains credits < 7, now the 6th day check in ");
                            // The shortfall is measured against the keep rule's minCreditsEarn, so
                            // the amount shown is what the user needs to keep the current star.
                            showTipDialog(activity, currentLevel,
                                    activity.getString(R.string.one_more_step),
                                    activity.getString(R.string.to_keep_two_star_you_need),
                                    activity.getString(R.string.check_in_tomorrow),
                                    activity.getString(R.string.earn_free_ad_credits_today,
                                            record.getMinCreditsEarn() - earnCredits - purchasedCredits + "", oneTimeCredits), true);

                            // This is the last of the level-2 keep-star dialogs. The return just
                            // after it sits inside the null check, so it runs whichever of the two
                            // dialogs was shown.
                            GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip6", "" + currentLevel, 0l);
                        }
                        return true;
                    }
                } else if (currentLevel == 3) {
                    // Mirrors the level-2 keep-star logic, using the three-star info's keepRules.
                    if (response.checkinThreeLevelInfo != null) {

                        CheckinDayRecord record = new CheckinDayRecord();
                        for (int i = 0; i < response.checkinThreeLevelInfo.keepRules.size(); i++) {
                            if (response.checkinThreeLevelInfo.keepRules.get(i).getMinCheckInTimes() > 0) {
                                record = response.checkinThreeLevelInfo.keepRules.get(i);
                            }
                        }

                        if (earnCredits + purchasedCredits >= record.getMinCreditsEarn()) {
                            TZLog.i("CheckInTipManager", "check in "+" check in tips of keep 3 star user：check in 4 days in 5 days，obtains >=14, now the 6th day check in ");
                            showTipDialog(activity, currentLevel,
                                    activity.getString(R.string.one_more_step),
                                    activity.getString(R.string.come_back_check_in),
                                    activity.getString(R.string.otherwise_you_will_lose_one_star),
                                    null, false);

                            GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip7", "" + currentLevel, 0l);

                        } else {
                            TZLog.i("CheckInTipManager", "check in "+" check in tips of keep 3 star user：check in 4 days in 5 days，obtains < 14, now the 6th day check in ");
                            showTipDialog(activity, currentLevel,
                                    activity.getString(R.string.one_more_step),
                                    activity.getString(R.string.to_keep_three_star_you_need),
                                    activity.getString(R.string.check_in_tomorrow),
                                    activity.getString(R.string.earn_free_ad_credits_today, record.getMinCreditsEarn() - earnCredits - purchasedCredits + "", oneTimeCredits), true);

                            GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip8", "" + currentLevel, 0l);

                        }
                        // Shared return for both three-star keep dialogs. It is skipped only when
                        // checkinThreeLevelInfo is null.
                        return true;
                    }
                }
            } else if (response.checkinWindow.isLastCheckin) {
                // Fewer than seven check-ins in the window on its last day.
                if (checkinTimes < 7) {
                    if (currentLevel == 1) {
                        TZLog.i("CheckInTipManager","check in "+ " check in tips of 1 star user when grow star ：" + " only 5days check in in 6days，not obtains 14 credits, " + "now the 7th day check in ");
                        // A dialog is shown only when this text is non-null. Otherwise the branch
                        // falls through to return false.
                        String oneStarMessage = CheckinManager.getOneStarTimesText();

                        if (oneStarMessage != null) {
                            showTipDialog(activity, currentLevel,
                                    activity.getString(R.string.checkin_level_title_one),
                                    oneStarMessage, null, null, false);

                            GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip9", "" + currentLevel, 0l);
                            return true;
                        }
                    } else if (currentLevel == 2) {
                        if (response.checkinTwoLevelInfo != null) {

                            CheckinDayRecord record = new CheckinDayRecord();
                            for (int i = 0; i < response.checkinTwoLevelInfo.keepRules.size(); i++) {
                                if (response.checkinTwoLevelInfo.keepRules.get(i).getMinCheckInTimes() > 0) {
                                    record = response.checkinTwoLevelInfo.keepRules.get(i);
                                }
                            }

                            // This is a middle band: at or above the keep threshold but below the
                            // grow threshold. Example: keep threshold 7 and grow threshold 28. A
                            // sum of 10 shows the times message, a sum of 5 takes the shortfall
                            // branch with 2.0, and a sum of 30 shows nothing.
                            if (earnCredits + purchasedCredits >= record.getMinCreditsEarn()
                                    && earnCredits + purchasedCredits < response.checkinTwoLevelInfo.minCreditsEarn) {

                                TZLog.i("CheckInTipManager", "check in "+"  check in tips of 2 star user when grow star ：" + "only 5days check in in 6days，not obtains 28 credits, " + "now the 7th day check in  ");
                                String twoStarTimesMessage = CheckinManager.getTwoStarTimesText();

                                // A null message leaves the branch without a dialog, and the
                                // method then returns false.
                                if (twoStarTimesMessage != null) {
                                    showTipDialog(activity, currentLevel,
                                            activity.getString(R.string.checkin_level_two_star),
                                            twoStarTimesMessage, null, null, false);

                                    GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip10", "" + currentLevel, 0l);
                                    return true;
                                }
                            } else if (earnCredits + purchasedCredits < record.getMinCreditsEarn()) {
                                TZLog.i("CheckInTipManager", "check in "+" check in tips of keeping 2 star user  ：only 5days check in in 6days，not obtains 7 , now the 7th day check in  ");

                                // A single-line dialog that states how many more credits are
                                // needed to keep two stars, with the credits icon shown.
                                showTipDialog(activity, currentLevel,
                                        activity.getString(R.string.one_more_step),
                                        activity.getString(R.string.keep_two_star_earn_credits,
                                                record.getMinCreditsEarn() - earnCredits - purchasedCredits + "", oneTimeCredits),
                                        null, null, true);

                                GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip11", "" + currentLevel, 0l);
                                return true;
                            }


                        }
                    } else if (currentLevel == 3) {
                        if (response.checkinThreeLevelInfo != null) {

                            // The keep rule is chosen the same way as above, using the last entry
                            // with a positive minCheckInTimes.
                            CheckinDayRecord record = new CheckinDayRecord();
                            for (int i = 0; i < response.checkinThreeLevelInfo.keepRules.size(); i++) {
                                if (response.checkinThreeLevelInfo.keepRules.get(i).getMinCheckInTimes() > 0) {
                                    record = response.checkinThreeLevelInfo.keepRules.get(i);
                                }
                            }

                            // Level 3 has no grow tier, so only the below-keep-threshold case
                            // produces a dialog.
                            if (earnCredits + purchasedCredits < record.getMinCreditsEarn()) {
                                TZLog.i("CheckInTipManager", "check in "+"  check in tips of keeping 3 star user ：only 5days check in in 6days，not obtains 7 , now the 7th day check in");
                                showTipDialog(activity, currentLevel,
                                        activity.getString(R.string.one_more_step),
                                        activity.getString(R.string.to_keep_three_star_you_need_credits,
                                                record.getMinCreditsEarn() - earnCredits - purchasedCredits + "", oneTimeCredits),
                                        null, null, true);

                                GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip12", "" + currentLevel, 0l);
                                return true;
                            }
                        }
                    }
                } else if (checkinTimes == 7) {
                    if (currentLevel == 1) {
                        // A tip appears only when the sum is below the grow threshold. A user who
                        // reached it gets no dialog.
                        if (earnCredits + purchasedCredits < response.checkinOneLevelInfo.minCreditsEarn) {
                            TZLog.i("CheckInTipManager", "check in "+"check in tips of 1 star user when grow star:" + "check in aways for 6days，not obtains 14 credits, " + "now the 7th day check in ");
                            // Unlike the fewer-than-seven case, this message is passed on without
                            // a null check.
                            String oneStarMessage = CheckinManager.getOneStarMessage();
                            showTipDialog(activity, currentLevel,
                                    activity.getString(R.string.checkin_level_title_one),
                                    oneStarMessage, null, null, true);

                            GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip13", "" + currentLevel, 0l);
                            return true;
                        }
                    } else if (currentLevel == 2) {
                        // Same test as level 1, against the two-star grow threshold.
                        if (earnCredits + purchasedCredits < response.checkinTwoLevelInfo.minCreditsEarn) {
                            TZLog.i("CheckInTipManager", "check in "+"check in tips of 2 star user when grow star:" + "check in aways for 6days，not obtains 28 credits, " + "now the 7th day check in ");
                            String twoStarMessage = CheckinManager.getTwoStarMessage();
                            showTipDialog(activity, currentLevel,
                                    activity.getString(R.string.checkin_level_two_star),
                                    twoStarMessage, null, null, true);

                            GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip14", "" + currentLevel, 0l);
                            return true;
                        }
                    } else if (currentLevel == 3) {
                        // A full week still needs the level-3 keep threshold, so the rule lookup
                        // from the earlier branches is repeated here.
                        if (response.checkinThreeLevelInfo != null) {
                            CheckinDayRecord record = new CheckinDayRecord();
                            for (int i = 0; i < response.checkinThreeLevelInfo.keepRules.size(); i++) {
                                if (response.checkinThreeLevelInfo.keepRules.get(i).getMinCheckInTimes() > 0) {
                                    record = response.checkinThreeLevelInfo.keepRules.get(i);
                                }
                            }
                            // Example: keep threshold 14 with a sum of 12.5 shows a shortfall of
                            // 1.5. A sum of 14 or more shows nothing.
                            if (earnCredits + purchasedCredits < record.getMinCreditsEarn()) {
                                TZLog.i("CheckInTipManager", "check in "+ " check in tips of keeping 3 star user when grow star ： only 5days check in in 6days，not obtains 7 , now the 7th day check in ");
                                showTipDialog(activity, currentLevel,
                                        activity.getString(R.string.one_more_step),
                                        activity.getString(R.string.to_keep_three_star_you_need_credits,
                                                record.getMinCreditsEarn() - earnCredits - purchasedCredits + "", oneTimeCredits),
                                        null, null, true);

                                GaTracker.getInstance().sendRoutedEvent("checkin", "checkin_tip15", "" + currentLevel, 0l);
                                return true;
                            }
                        }
                    }
                }

            }
        } else {
            // Logs the out-of-range day difference so it can be diagnosed. No dialog is shown.
            TZLog.i("CheckInTipManager", "check in "+"daysBetween " + daysBetween + " no deal and return");
        }
        // Common exit for every path that reached no dialog, including level or count combinations
        // that match no branch.
        return false;
    }

    /**
     * Callers pass null for tomorrowTip and advance when the tip has fewer lines. showCreditsIcon
     * is true for the tips that ask for more credits and for the full-week grow tips.
     */
    public static void showTipDialog(
            Activity activity, int level,
            String title,
            String checkinTip,
            String tomorrowTip,
            String advance,
            boolean showCreditsIcon) {

        // Builds the dialog with the passed Activity as its context and the mydialog style, then
        // shows it at once. Nothing keeps a reference to it, so this method cannot dismiss it
        // later.
        new CheckinTipDialog(activity, R.style.mydialog,
                level, title, checkinTip, tomorrowTip, advance, showCreditsIcon).show();
    }

}
