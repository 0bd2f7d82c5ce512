/*
 * Declares an empty abstract class with no members or behavior.
 */
package me.core.app.im.appwall;

public abstract class AppnextOfferTag {

}
