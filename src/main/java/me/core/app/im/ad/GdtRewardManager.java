/*
 * Reward manager exposed as a single shared instance through getInstance. In the code shown, init
 * and handleLoginSuccess only write a log line, and the remaining lifecycle and reward hooks have
 * empty bodies.
 */
package me.core.app.im.ad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import me.core.app.im.adinterface.AdNotifier;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * gdt reward manager
 */

public class GdtRewardManager {
    public ArrayList rewardItems = new ArrayList();

    public static GdtRewardManager getInstance() {
        return GdtRewardManager.Holder.instance;
    }

    public int rewardType = 2;

    public void bindActivity(Activity activity) {
    }

    public void unbindActivity(Activity activity) {
    }

    public void init(Activity activity, String packageName, AdNotifier adNotifier, HashMap value) {
        TZLog.i("GDTRewardManager", "gdtunion init");
    }

    public void handleLoginSuccess() {
        TZLog.i("GDTRewardManager", "onLoginSuccess");
    }

    public void onRewardResponse(DTAdRewardResponse rewardResponse) {
    }

    public static abstract class Holder {
        /**
         * Created when Holder is first loaded, which the JVM does once, on the first getInstance
         * call.
         */
        public static GdtRewardManager instance = new GdtRewardManager();
    }
}
