package common;

import android.content.Context;

/** Starts the ad mediation networks. None is served here, so there is nothing to start. */
public class MediationInitializer {
    private static final MediationInitializer INSTANCE = new MediationInitializer();

    public static MediationInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
