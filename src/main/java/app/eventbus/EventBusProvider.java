package app.eventbus;

import jb.f_2;
import jb.g_2;

/**
 * Android specific provider
 */
public abstract class EventBusProvider {
    
    /**
     * Set once when the class loads; it is null off Android or when the implementation cannot be
     * built, so check isAvailable before use.
     */
    public static final EventBusProvider instance = AndroidComponentsLoader.hasMainLooper() ? AndroidComponentsLoader.createInstance() : null;
    
    public final f_2 bus;
    public final g_2 config;
    
    public EventBusProvider(f_2 bus, g_2 config) {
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
