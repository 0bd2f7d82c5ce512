/*
 * Treats SIP codes 404, 484 and 500 as transient; any other code, including zero or negative
 * values, is not.
 */
package me.core.app.im.call;

public abstract class SipErrorCodes {
    public static boolean isTransientSipError(int errorCode) {
        switch (errorCode) {
            case 404:
            case 484:
            case 500:
                return true;
            default:
                return false;
        }
    }
}
