/*
 * Holds the string constant "plan" for shared use in the upgrade package.
 */
package me.core.app.im.googleplay.upgrade;

public final class ConstantsKt {
    public static final String PLAN_STRING = "plan";
}
