package leakwatch;

import android.app.Application;

/** Installs leak watching; this build has no leak analyzer, so installing is always skipped. */
public class AdConfigParam {
    public static boolean shouldSkipInstall(Application application) {
        return true;
    }

    public static AdListCache install(Application application) {
        return AdListCache.DISABLED;
    }
}
