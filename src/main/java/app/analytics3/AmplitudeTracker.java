package app.analytics3;

import android.util.Log;

import app.stats.GaTracker;

/** Product events, sent through GaTracker with the user id they belong to. */
public final class AmplitudeTracker {
    public static final AmplitudeTracker INSTANCE = new AmplitudeTracker();
    private String userId;
    private boolean canUploadEvent = true;

    public void initAmplitude() {
        Log.i("AmplitudeTracker", "init");
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCanUploadEvent(boolean canUploadEvent) {
        this.canUploadEvent = canUploadEvent;
    }

    public void logEvent(String name) {
        if (!canUploadEvent) return;
        GaTracker.getInstance().sendEvent("amplitude", name, userId, 0L);
    }
}
