/*
 * Reward callbacks. Only the confirmation carries an int reward type, while failure and close
 * carry nothing.
 */
package me.core.app.im.adinterface;

public interface GDTRewardEventListener {
    void onAdRewardConfirmation(int rewardType);

    void onAdFailed();

    void onAdClosed();
}
