/*
 * Declares an empty abstract type whose only shown use is as a constructor parameter.
 */
package me.core.app.im.ad;

public abstract class AdMarker {
}
