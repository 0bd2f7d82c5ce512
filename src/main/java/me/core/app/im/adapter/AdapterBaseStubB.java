/*
 * Empty abstract base class that declares no members for subclasses to inherit.
 */
package me.core.app.im.adapter;

public abstract class AdapterBaseStubB {
}
