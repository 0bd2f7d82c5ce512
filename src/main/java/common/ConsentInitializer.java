package common;

import android.content.Context;

/** Passes the user's ad consent to the mediation networks. None is served here, so there is none to tell. */
public class ConsentInitializer {
    private static final ConsentInitializer INSTANCE = new ConsentInitializer();

    public static ConsentInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
