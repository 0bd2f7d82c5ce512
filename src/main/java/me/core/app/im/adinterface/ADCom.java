/*
 * The common contract every ad wrapper here implements. A caller sets it up once with an Activity,
 * an app id, an AdNotifier and a map of string keys. The caller then forwards the Activity's
 * start, pause, resume and stop to it. Show calls return a boolean.
 */
package me.core.app.im.adinterface;

import android.app.Activity;

import java.util.HashMap;

public interface ADCom {
    void init(Activity activity, String appId, AdNotifier notifier, HashMap<String, String> adKeys);

    void deInit(Activity activity);

    void setAdNotifier(AdNotifier notifier);

    boolean isVideoAvailable();

    //call play video api
    boolean showVideo(final Activity activity);

    boolean showOffers(Activity activity);

    void cancel();

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);
}
