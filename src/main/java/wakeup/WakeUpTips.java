/*
 * Builds the text of wake-up push tips from string resources. Ten getters pick one of two resource
 * variants at random and append a fixed suffix written as surrogate-pair escapes.
 * getDay0AppFunctionsTip and getDay2ReceivedTip use a single fixed resource, and
 * getDay0NumberTipByIndex chooses by index. Every getter resolves strings through the
 * DTApplication instance, so it must exist when they are called.
 */
package wakeup;

import java.util.Random;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

public abstract class WakeUpTips {

    public static String getDay0FeelLuckyTip() {
        // A new Random is made on each call; nextInt(2) returns 0 or 1, which indexes the
        // two-element resource array.
        Random random = new Random();
        int num =random.nextInt(2);
        int[] id = new int[]{R.string.wakeup_day0_to_feellucky_tip1, R.string.wakeup_day0_to_feellucky_tip2};
        // Each suffix is the same surrogate pair written twice, i.e. one supplementary character
        // repeated.
        return DTApplication.getInstance().getString(id[num]) + "\uD83D\uDE04\uD83D\uDE04";
    }

    public static String getDay0SowTip() {
        Random random = new Random();
        int num =random.nextInt(2);
        int[] id = new int[]{R.string.wakeup_day0_to_sow_tip1, R.string.wakeup_day0_to_sow_tip2};
        return DTApplication.getInstance().getString(id[num]) + "\uD83C\uDF81\uD83C\uDF81";
    }

    public static String getDay0OneNumberTip() {
        Random random = new Random();
        int num =random.nextInt(2);
        int[] id = new int[]{R.string.wakeup_day0_get_one_number_tip1, R.string.wakeup_day0_get_one_number_tip2};
        return DTApplication.getInstance().getString(id[num]) + "\uD83D\uDE0D\uD83D\uDE0D";
    }

    /**
     * idx must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException when the array
     * is indexed. Indexes 0 and 1 share one suffix and 2 gets another, so adding a fourth id also
     * means revisiting the suffix choice.
     */
    public static String getDay0NumberTipByIndex(int idx) {
        int[] ids = new int[] {R.string.wakeup_day0_can_hold_numbers_tip, R.string.wakeup_day0_anomymous_call_tip, R.string.wakeup_day0_number_setting_tip};
        int curId = ids[idx];
        if (idx == 0 || idx == 1) {
            return DTApplication.getInstance().getString(curId) + "\uD83D\uDCF1\uD83D\uDCF1";
        } else {
            return DTApplication.getInstance().getString(curId) + "\uD83D\uDE0A\uD83D\uDE0A";
        }

    }

    public static String getDay0WatchAdTip() {
        Random random = new Random();
        int num =random.nextInt(2);
        // The sow and watch-ad tips end with the same suffix.
        int[] id = new int[]{R.string.wakeup_day0_to_watch_ad_video_tip1, R.string.wakeup_day0_to_watch_ad_video_tip2};
        return DTApplication.getInstance().getString(id[num]) + "\uD83C\uDF81\uD83C\uDF81";
    }

    public static String getDay0NoCallTip(String callNumber) {
        Random random = new Random();
        int num =random.nextInt(2);
        int[] id = new int[]{R.string.wakeup_day0_nocall_tip1, R.string.wakeup_day0_nocall_tip2};
        // callNumber is passed as the format argument of whichever variant is chosen.
        return DTApplication.getInstance().getString(id[num], callNumber) + "\uD83D\uDCDE\uD83D\uDCDE";
    }

    public static String getDay0AppFunctionsTip() {
        // No random choice here: the result always comes from the same single resource.
        int id = R.string.wakeup_day0_app_main_funtions_tip;
        return DTApplication.getInstance().getString(id) + "\uD83D\uDCDE\uD83D\uDCDE";
    }

    public static String getDay0CheckinTip() {
        Random random = new Random();
        int num =random.nextInt(2);
        int[] id = new int[]{R.string.wakeup_day0_to_checkin_tip1, R.string.wakeup_day0_to_checkin_tip2};
        return DTApplication.getInstance().getString(id[num]) + "\uD83D\uDE09\uD83D\uDE09";
    }

    public static String getDay0FreeRoamTip() {
        Random random = new Random();
        int num =random.nextInt(2);
        int[] id = new int[]{R.string.wakeup_day0_free_roam_call_tip1, R.string.wakeup_day0_free_roam_call_tip2};
        return DTApplication.getInstance().getString(id[num]) + "\uD83D\uDE0A\uD83D\uDE0A";
    }

    public static String getDay0DomesticCallTip() {
        Random random = new Random();
        int num =random.nextInt(2);
        int[] id = new int[]{R.string.wakeup_day0_enjoy_domestic_call_tip1, R.string.wakeup_day0_enjoy_domestic_call_tip2};
        return DTApplication.getInstance().getString(id[num]) + "\uD83D\uDE01\uD83D\uDE01";
    }

    public static String getDay0InternationalCallTip() {
        Random random = new Random();
        int num =random.nextInt(2);
        int[] id = new int[]{R.string.wakeup_day0_enjoy_international_call_tip1, R.string.wakeup_day0_enjoy_international_call_tip2};
        return DTApplication.getInstance().getString(id[num]) + "\uD83D\uDE09\uD83D\uDE09";
    }

    public static String getDay0FriendsTip(String name) {
        Random random = new Random();
        int num =random.nextInt(2);
        int[] id = new int[]{R.string.wakeup_day0_have_friends_tip1, R.string.wakeup_day0_have_friends_tip2};
        // name is the format argument for both variants.
        return DTApplication.getInstance().getString(id[num], name) + "\uD83D\uDE0A\uD83D\uDE0A";
    }

    public static String getDay2ReceivedTip() {
        int id = R.string.wakeup_day2_received_message_tip;
        // The only day-2 tip, built from one fixed resource like the functions tip.
        return DTApplication.getInstance().getString(id) + "\uD83D\uDC49\uD83D\uDC49";
    }
}
