/*
 * Holds one process-wide provider carrying a Logger and a MainThreadSupport, built once when the
 * class loads.
 */
package app.eventbus;

import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainThreadSupport;

/**
 * Android specific provider
 */
public abstract class EventBusProvider {
    
    /**
     * Null when no main looper is found or construction fails; isAvailable and getInstance only
     * expose this value.
     */
    public static final EventBusProvider instance = AndroidComponentsLoader.hasMainLooper() ? AndroidComponentsLoader.createInstance() : null;
    
    public final Logger bus;
    public final MainThreadSupport config;
    
    public EventBusProvider(Logger bus, MainThreadSupport config) {
        this.bus = bus;
        this.config = config;
    }
    
    public static boolean isAvailable() {
        return instance != null;
    }
    
    public static EventBusProvider getInstance() {
        return instance;
    }
}
