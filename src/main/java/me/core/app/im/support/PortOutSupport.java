/*
 * Holds a port-out's phone number, payment amount and outcome flags; only the request-success flag
 * is set here, and the number and pay-success flag can be read back.
 */
package me.core.app.im.support;

import com.google.gson.annotations.Expose;

public class PortOutSupport extends BaseSupport {
    @Expose
    private String phoneNumber;

    @Expose
    private String payAmount;

    @Expose
    private boolean isPortOutRequestSuccess;

    @Expose
    private boolean isPaySuccess;

    @Expose
    private int PayErrorCode;

    @Expose
    private String PayErrorDes;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isPaySuccess() {
        return isPaySuccess;
    }

    public void setPortOutRequestSuccess(boolean portOutRequestSuccess) {
        isPortOutRequestSuccess = portOutRequestSuccess;
    }
}
