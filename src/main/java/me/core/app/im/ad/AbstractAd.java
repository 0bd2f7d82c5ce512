/*
 * Empty abstract base type for ads; it declares no members.
 */
package me.core.app.im.ad;

public abstract class AbstractAd {
}
