/*
 * Keeps SMS settings in the "SMSConfig" preference store through SPUtils and the application
 * instance. The close flag defaults to false, and any long key defaults to 0 when it has never
 * been written.
 */
package app.sms;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SPUtils;

public abstract class SmsConfig {
    
    public static boolean isSmsClosed() {
        // The cast assumes anything stored under "close_sms" is a Boolean.
        return (boolean) SPUtils.get(DTApplication.getInstance(), "SMSConfig", "close_sms", false);
    }

    public static void setSmsClosed(boolean value) {
        SPUtils.put(DTApplication.getInstance(), "SMSConfig", "close_sms", value);
    }
    
    public static long getLongConfig(String key) {
        return (long) SPUtils.get(DTApplication.getInstance(), "SMSConfig", key, 0L);
    }
    
    public static void putLongConfig(String key, long value) {
        SPUtils.put(DTApplication.getInstance(), "SMSConfig", key, value);
    }
    
}
