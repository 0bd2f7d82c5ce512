/*
 * Callback for the result of deactivating a chosen device, with bFinished as the outcome.
 */
package me.core.app.im.manager;

public interface DeactivateDeviceListener {

    void onDeactivateSpecifiedDeviceResult(boolean bFinished);
}
