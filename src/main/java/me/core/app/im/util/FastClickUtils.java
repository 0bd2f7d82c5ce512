/*
 * Debounces taps with one shared timestamp: a tap within 1000 ms of the previous tap counts as
 * fast.
 */
package me.core.app.im.util;

import me.syvovik.app.im.log.TZLog;

public class FastClickUtils {
	private static final String TAG = "FastClickUtils";
	private static final int MIN_DELAY_TIME = 1000;  // 两次点击间隔不能少于1000ms
    private static long lastClickTime;

    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        // e.g. taps at 1000 and 1600 ms: 600 < 1000, so the second returns true.
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        TZLog.d(TAG, "isFastClick=" + flag);
        return flag;
    }
}
