/*
 * Callback that the native ad loader fires when an ad is cached or has just loaded.
 */
package app.ad.facebook;

public interface AdLoadListener {
    void onAdLoadSuccess();
}
