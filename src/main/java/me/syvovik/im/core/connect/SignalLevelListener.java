/*
 * Callback for a signal level change, with its type, level and strength.
 */
package me.syvovik.im.core.connect;

public interface SignalLevelListener {
    void onSignalLevelChanged(SignalLevelChangeType levelChangeType, int signalLevel, int signalStrength);
}
