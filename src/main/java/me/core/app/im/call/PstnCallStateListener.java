/*
 * Callback that receives a PSTN call's new state as an int code.
 */
package me.core.app.im.call;

public interface PstnCallStateListener {
    void onCallStateChanged(int i);
}
