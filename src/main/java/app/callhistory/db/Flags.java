/*
 * Three static mutable fields shared across the process: a flag, a counter and an index.
 */
package app.callhistory.db;

public abstract class Flags {
    public static boolean enabled = true;
    public static int count = 0;
    public static int lastIndex = -1;
}
