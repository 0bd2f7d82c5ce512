/*
 * Shared constants for the native ad library: a log tag, a log key and the error messages loaders
 * give when refusing a request or show.
 */
package me.dt.nativeadlibary.config;

public class DTConstant {
    public static final String TAG = "NativeAdLib";
    /**
     * Volatile, so a change made on one thread is seen by readers on others.
     */
    public static volatile boolean DEVELOP_MODE = true;
    /**
     * Stays null until some code assigns it.
     */
    public static String COUNTRY_CODE_ID;
    public static final String LOG_NATIVE_VPN = "nativeVpnConfig";
    public static final String LOADER_ERROR_NOT_REQUEST_SCREEN_OFF = "can not request screen off";
    public static final String LOADER_ERROR_NOT_REQUEST_ON_VPN = "can not request on vpn";
    public static final String LOADER_ERROR_NOT_SHOW_SCREEN_OFF = "can not request screen offer";
    public static final String LOADER_ERROR_NOT_SHOW_ON_VPN = "can not show on vpn";
    public static final String LOADER_ERROR_NOT_REQUEST_BACKGROUND = "can not request background";
}
