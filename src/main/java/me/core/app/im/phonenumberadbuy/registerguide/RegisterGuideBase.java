/*
 * Declares an empty abstract class with no fields or methods.
 */
package me.core.app.im.phonenumberadbuy.registerguide;

public abstract class RegisterGuideBase {
}
