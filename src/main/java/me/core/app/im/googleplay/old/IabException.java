/*
 * Carries an IabResult as a checked exception and takes its message from that result; every
 * constructor ends in the one that takes a result and an optional cause.
 */
package me.core.app.im.googleplay.old;

import app.main.core.base.billing.iab.IabResult;

public class IabException extends Exception {
    public IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * r must not be null, since its message is read before the field is set.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
