package app.analytics3;

import android.util.Log;

import app.stats.GaTracker;

/** Product events, sent through GaTracker with the user id they belong to. */
public final class AmplitudeTracker {
    public static final AmplitudeTracker INSTANCE = new AmplitudeTracker();
    private String userId;

    public void initAmplitude() {
        Log.i("AmplitudeTracker", "init");
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void logEvent(String name) {
        GaTracker.getInstance().sendEvent("amplitude", name, userId, 0L);
    }
}
