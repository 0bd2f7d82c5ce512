package util;

import android.content.Context;

/**
 * Loads the ad mediation settings. No ad network is served here, so there are none to load.
 */
public class ConfigLoader {

    public static void loadConfig(Context context) {
    }
}
