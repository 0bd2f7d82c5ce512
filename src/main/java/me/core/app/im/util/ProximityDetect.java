package me.core.app.im.util;

import android.content.Context;
import android.os.PowerManager;

import me.core.app.im.manager.DTApplication;

/**
 * Turns the screen off while the phone is held to the ear, as when a voice message plays through
 * the earpiece.
 */
public class ProximityDetect {
    private PowerManager.WakeLock wakeLock;

    public void acquire() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) DTApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            if (pm == null || !pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                return;
            }
            wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "elrania:proximity");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire(10 * 60 * 1000L);
        }
    }

    public void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
