/*
 * Callbacks that report whether an ad load succeeded or failed with a message.
 */
package app.ad.admob;

/**
 * admob 加载成功的监听器。
 */
public interface AdLoadListener {
    void onAdLoadSuccess();
    void onAdLoadError(String msg);
}
