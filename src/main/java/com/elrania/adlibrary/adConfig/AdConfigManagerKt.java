/*
 * Holds one log tag constant for ad-config code.
 */
package com.elrania.adlibrary.adConfig;

public final class AdConfigManagerKt {

    public static final String TAG = "AdConfigLog";

}
