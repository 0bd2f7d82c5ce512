/*
 * Carries a result, an error code and a reason, set by the constructor and readable through
 * getters or public fields.
 */
package me.core.app.im.event;

public class PayPalResponseEvent {

    public int result;
    public int errCode;
    public String errReason;

    public PayPalResponseEvent(int result, int errCode, String errReason) {
        super();
        this.result = result;
        this.errCode = errCode;
        this.errReason = errReason;

    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrReason() {
        return errReason;
    }

    public int getResult() {
        return result;
    }
}
