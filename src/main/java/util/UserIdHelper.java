package util;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small helpers of the ad and lifecycle code: list snapshots, the main-thread test, user ids and
 * null checks.
 */
public class UserIdHelper {

    /** A copy to walk while the original may change. */
    public static <T> List<T> snapshot(Collection<T> items) {
        return new ArrayList<>(items);
    }

    /** True on the main thread, where fragments can be attached. */
    public static boolean canAttach() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String toUserId(Object id) {
        return id == null ? "" : String.valueOf(id);
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static void checkActivity(Activity activity) {
        checkNotNull(activity, "activity == null");
    }
}
