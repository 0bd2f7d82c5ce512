/*
 * Empty abstract marker type; the tagged constructor of SuperOfferwallSettings receives null for
 * it.
 */
package me.core.app.im.superofferwall;

public abstract class SuperOfferwallSettingsConstructorTag
{
    public SuperOfferwallSettingsConstructorTag() {}
}
