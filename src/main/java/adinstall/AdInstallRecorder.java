package adinstall;

import android.content.SharedPreferences;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.CommonConfig;
import me.core.app.im.ad.NativeAdRatioControl;
import me.core.app.im.util.SPUtils;

/**
 * Records the time of the last offer install of each ad provider type. A provider's quota is
 * full while the time since that install is within the spacing its quota config asks for.
 */
public final class AdInstallRecorder {
    private static final AdInstallRecorder INSTANCE = new AdInstallRecorder();
    private static SharedPreferences prefs;

    public static AdInstallRecorder getInstance() {
        loadRecords();
        return INSTANCE;
    }

    public static synchronized void loadRecords() {
        if (prefs == null) {
            prefs = SPUtils.getSharedPreferences("AdInstallRecorder");
        }
    }

    public static void refresh() {
        loadRecords();
    }

    public static void recordInstall(int adType) {
        loadRecords();
        prefs.edit().putLong(String.valueOf(adType), System.currentTimeMillis()).apply();
    }

    public static boolean isOfferQuotaFull(int adType) {
        loadRecords();
        long last = prefs.getLong(String.valueOf(adType), 0L);
        CommonConfig config = AdConfig.getInstance().getConfigData();
        if (last == 0L || config == null || config.getAdQuotaControl() == null) {
            return false;
        }
        return System.currentTimeMillis() - last <= config.getAdQuotaControl().getTimeDistanceMilliSecondWithAdType(adType);
    }

    public static boolean isProviderExceedQuota(int adType) {
        return isOfferQuotaFull(adType);
    }

    public static boolean isFullQuota(int adType) {
        return isOfferQuotaFull(adType);
    }

    public static boolean checkQuota(int adType) {
        return !isOfferQuotaFull(adType);
    }

    /** True when some provider that has an install recorded is still within its quota spacing. */
    public static boolean isExceedQuota() {
        loadRecords();
        for (String adType : prefs.getAll().keySet()) {
            if (isOfferQuotaFull(Integer.parseInt(adType))) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkAppWallQuota() {
        return !isExceedQuota();
    }

    public static boolean isInRatio(int adType, int placement) {
        NativeAdRatioControl ratioControl = AdConfig.getInstance().getNonIncentiveAdList().ratioControl;
        return ratioControl != null && ratioControl.isInRatio(adType, placement);
    }
}
