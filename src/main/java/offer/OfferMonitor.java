package offer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DTOfferEventReportUtil;

/**
 * After an offer app is installed, checks every 30 seconds for 30 minutes whether an installed
 * offer app of that wall is running, and reports its first open.
 */
public class OfferMonitor {
    private static final long INTERVAL = 30 * 1000L;
    private static final int CHECKS = 60;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isProcessRunning(String packageName) {
        for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
            if (process.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void start(final boolean superOfferWall) {
        check(superOfferWall, CHECKS);
    }

    /** Installed offers are kept by DTOfferEventReportUtil under "installed_sow_" / "installed_aw_" keys. */
    private static void check(final boolean superOfferWall, final int left) {
        String prefix = superOfferWall ? "installed_sow_" : "installed_aw_";
        boolean waiting = false;
        for (String key : DTApplication.getInstance().getSharedPreferences("report_offer_event", Context.MODE_PRIVATE).getAll().keySet()) {
            if (key.startsWith(prefix)) {
                String packageName = key.substring(prefix.length());
                if (isProcessRunning(packageName)) {
                    DTOfferEventReportUtil.reportOpenOffer(packageName, superOfferWall);
                } else {
                    waiting = true;
                }
            }
        }
        if (waiting && left > 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    check(superOfferWall, left - 1);
                }
            }, INTERVAL);
        }
    }
}
