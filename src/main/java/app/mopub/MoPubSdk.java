/*
 * Static entry point over one shared MoPubCore; init hands it the application context of whatever
 * Context it is given, so an Activity passed in never reaches the core.
 */
package app.mopub;

import android.content.Context;

public abstract class MoPubSdk {

    public static MoPubCore sdk = new MoPubCore();

    public static void init(final Context context) {
        sdk.initialize(context.getApplicationContext());
    }

    public static String getVersion() {
        return sdk.getVersion();
    }

    public static boolean isInitialized() {
        return sdk.isInitialized();
    }

}
