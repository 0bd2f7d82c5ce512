/*
 * Callback interface that reports whether a subscription upgrade was delivered or failed.
 */
package me.core.app.im.googleplay.burn;

public interface OnSubUpgradeListener {
    void onUpgradeDeliverSuccess();
    void onUpgradeFail();
}
