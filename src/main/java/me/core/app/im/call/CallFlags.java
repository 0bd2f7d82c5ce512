/*
 * Holds one global, mutable switch set through a static setter.
 */
package me.core.app.im.call;

public abstract class CallFlags {
    public static boolean volte2G3GEnabled = true;

    public static void setEnabled(boolean enabled) {
        CallFlags.volte2G3GEnabled = enabled;
    }
}
