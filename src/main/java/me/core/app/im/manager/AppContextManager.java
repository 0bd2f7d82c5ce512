package me.core.app.im.manager;

import android.content.Context;

/**
 * Holds the application context, set once at start.
 */
public class AppContextManager {
    private static final AppContextManager INSTANCE = new AppContextManager();
    private Context context;

    public static AppContextManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
