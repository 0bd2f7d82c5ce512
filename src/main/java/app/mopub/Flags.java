/*
 * Holds a single shared Boolean.FALSE constant for callers needing a boxed false default.
 */
package app.mopub;

public abstract class Flags {

    public static final Boolean defaultFalse = Boolean.FALSE;

}
