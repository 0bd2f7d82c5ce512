package me.core.app.im.util;

import me.core.app.im.manager.DTApplication;

/**
 * Whether maps can be shown: Google Play services must be installed.
 */
public class MapUtil {

    public static boolean canUsingGoogleMap() {
        return DtUtil.isPackageInstalled("com.google.android.gms", DTApplication.getInstance());
    }
}
