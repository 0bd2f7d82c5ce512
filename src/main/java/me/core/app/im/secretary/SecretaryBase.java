/*
 * Empty abstract base type with no members or behavior of its own.
 */
package me.core.app.im.secretary;

public abstract class SecretaryBase {
}
