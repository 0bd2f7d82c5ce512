/*
 * Holds two public static int codes with the values 1 and 2.
 */
package app.codes;

public abstract class StateCodes {
    public static int STATE_ONE = 1;
    public static int STATE_TWO = 2;
}
