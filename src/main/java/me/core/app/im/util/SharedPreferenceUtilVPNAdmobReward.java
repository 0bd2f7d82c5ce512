/*
 * Counts VPN rewarded-ad views per day by delegating to SPOneDayLimitTimesUtils under the tag
 * vpn_admob_reward_times.
 */
package me.core.app.im.util;

import me.core.app.im.manager.DTApplication;
import me.elrania.baseadlibrary.utils.SPOneDayLimitTimesUtils;

public class SharedPreferenceUtilVPNAdmobReward {

    private static final String SP_KEY = "vpn_admob_reward_times";

    public static int getVPNAdmobRewardTimeForOneDays() {
        return SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(DTApplication.getInstance().getApplicationContext(), SP_KEY);
    }

    /**
     * Records one more view under the same tag that the getter reads.
     */
    public static void saveVPNAdmobRewardTimesForOneDay() {
        SPOneDayLimitTimesUtils.saveRecordTimesByAdRecordTAG(DTApplication.getInstance().getApplicationContext(), SP_KEY);
    }
}
