package common;

import android.content.Context;

/** Loads the adapters of the ad mediation networks. None is served here, so none is loaded. */
public class AdapterLoader {
    private static final AdapterLoader INSTANCE = new AdapterLoader();

    public static AdapterLoader getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
