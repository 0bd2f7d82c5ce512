/*
 * Reflectively probes for Android: it checks whether the EventBus Android implementation class is
 * on the classpath and whether a main looper exists, and builds that implementation as an
 * EventBusProvider without a compile-time dependency on it.
 */
package app.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AndroidComponentsLoader {
    private static final String IMPL = "org.greenrobot.eventbus.android.AndroidComponentsImpl";
    
    public static boolean isAndroidAvailable() {
        try {
            // checks that AndroidComponentsImpl is present
            Class.forName(IMPL);
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }
    
    public static EventBusProvider createInstance() {
        try {
            // Calls the public no-arg constructor; any failure, including a missing class or a
            // failed cast, yields null.
            return (EventBusProvider) Class.forName(IMPL).getConstructor().newInstance();
        } catch (Throwable ex) {
            return null;
        }
    }
    
    public static boolean hasMainLooper() {
        try {
            Class<?> looperClass = Class.forName("android.os.Looper");
            Method getMainLooper = looperClass.getDeclaredMethod("getMainLooper");
            // getMainLooper is static, so it is invoked with a null receiver; outside Android the
            // class lookup fails and false is returned.
            Object mainLooper = getMainLooper.invoke(null);
            return mainLooper != null;
            
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // ignore
        }
        
        return false;
    }
}
