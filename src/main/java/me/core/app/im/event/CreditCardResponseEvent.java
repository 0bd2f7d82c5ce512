/*
 * Carries an error code and reason, set by the constructor and readable through getters or the
 * public fields.
 */
package me.core.app.im.event;

public class CreditCardResponseEvent {

    public int errCode;
    public String errReason;


    public CreditCardResponseEvent(int errCode, String errReason) {
        super();
        this.errCode = errCode;
        this.errReason = errReason;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrReason() {
        return errReason;
    }
}
