/*
 * Mediabrix ad event callbacks, each receiving the current target as a string.
 */
package me.core.app.im.adinterface;

public interface MediabrixEventListener {
    void onStarted(String current);
    void onPlaying(String current);
    void onAdUnavailable(String current);
    void onAdReady(String current);
    void onAdRewardConfirmation(String current);
    void onAdClosed(String current);
}
