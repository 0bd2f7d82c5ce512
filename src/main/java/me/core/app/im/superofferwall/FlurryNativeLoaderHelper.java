/*
 * Limits the Flurry native ad reward to one per day by checking whether the stored last reward
 * time falls on today's date.
 */
package me.core.app.im.superofferwall;

import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.TimeUtil;
import me.syvovik.app.im.log.TZLog;

public abstract class FlurryNativeLoaderHelper {

	/**
	 * Returns false when the last Flurry reward was already granted today.
	 */
	public static boolean isFlurryRewardAllowedToday() {
		long timeStamp = SharedPreferencesUtil.getLastFlurryRewardTime(0);

		// Any stored time not on today's date allows the reward, so a reward granted yesterday
		// returns true.
		if (!TimeUtil.isToday(timeStamp)) {
			return true;
		} else {
			TZLog.i("FlurryNativeLoaderHelper",
					"sow flurry one native AD reward is allowed in a single day");
			return false;
		}
	}

}
