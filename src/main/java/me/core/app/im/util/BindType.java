package me.core.app.im.util;

/**
 * Whether the account has a phone number or email bound.
 */
public class BindType {
    public static final int UNBIND = 0;
    public static final int BINDED = 1;
}
