/*
 * Carries an error code, error text and order number, set by the constructor and readable through
 * getters or fields.
 */
package me.core.app.im.event;

public class WXPayResponseEvent {

    public int errCode;
    public String errStr;
    public String orderNO;

    public WXPayResponseEvent(int errCode, String errStr, String orderNO) {
        super();
        this.errCode = errCode;
        this.errStr = errStr;
        this.orderNO = orderNO;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrStr() {
        return errStr;
    }

    public String getOrderNO() {
        return orderNO;
    }
}
