/*
 * Empty abstract base type with no members declared here.
 */
package me.core.app.im.ad;

public abstract class AdStubBase {
}
