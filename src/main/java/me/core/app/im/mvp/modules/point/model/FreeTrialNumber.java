/*
 * Carries a phone number and its free-trial value, both as plain strings with no checks, and is
 * marked @Keep so its member names survive shrinking.
 */
package me.core.app.im.mvp.modules.point.model;

import androidx.annotation.Keep;

@Keep
public class FreeTrialNumber {
    private String phoneNumber;
    private String freeTrial;

    public String getFreeTrial() {
        return freeTrial;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setFreeTrial(String freeTrial) {
        this.freeTrial = freeTrial;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
