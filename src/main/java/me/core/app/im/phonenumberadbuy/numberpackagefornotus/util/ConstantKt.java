/*
 * Holds two string constants: a log tag for non-US user flows and a product key.
 */
package me.core.app.im.phonenumberadbuy.numberpackagefornotus.util;

public final class ConstantKt {

    public static final String TAG_NOT_US_USER = "NotUSUser";

    public static final String NORMAL_PRODUCT = "product";
}
