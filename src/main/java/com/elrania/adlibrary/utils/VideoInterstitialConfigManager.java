package com.elrania.adlibrary.utils;

import android.content.Context;

import com.elrania.adlibrary.adConfig.AdConfigManager;

/**
 * Starts the ad configuration: the cached copy is read and the server's is requested for the
 * country.
 */
public class VideoInterstitialConfigManager {

    public static void initVideoInterstitialConfig(String countryCode, Context context, boolean debug) {
        AdConfigManager.Companion.getInstance().initAdConfig(context, countryCode, debug);
    }
}
