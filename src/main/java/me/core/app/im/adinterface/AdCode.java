/*
 * Two native ad codes that equal AdProviderType.AD_PROVIDER_TYPE_ADMOB_NATIVE (34) and
 * AD_PROVIDER_TYPE_FB_NATIVE (39).
 */
package me.core.app.im.adinterface;

public class AdCode {
    public static final int CODE_ADMOB_NATIVE = 34;
    public static final int CODE_FB_NATIVE = 39;//FacebookNative
}
