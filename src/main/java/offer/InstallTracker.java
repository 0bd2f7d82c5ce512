package offer;

import android.content.Intent;
import android.content.IntentFilter;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.receiver.AppInstallReceiver;
import me.core.app.im.util.DtUtil;

/**
 * Notices when a clicked offer's app gets installed. Package broadcasts no longer reach receivers
 * named only in the manifest, so the first offer click registers the install receiver at run time.
 */
public class InstallTracker {
    private static AppInstallReceiver receiver;

    public static boolean isPackageInstalled(String packageName) {
        return DtUtil.isPackageInstalled(packageName, DTApplication.getInstance());
    }

    /** The receiver reports installs of both walls, so one registration serves either. */
    public static synchronized void scheduleInstallCheck(boolean superOfferWall) {
        if (receiver != null) {
            return;
        }
        receiver = new AppInstallReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        DTApplication.getInstance().registerReceiver(receiver, filter);
    }
}
