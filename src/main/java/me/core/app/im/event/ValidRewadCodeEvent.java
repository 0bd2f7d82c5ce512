/*
 * Holds a DTValidateRewardInviteCodeResponse that is null until setResponse is called; getResponse
 * returns the last value stored.
 */
package me.core.app.im.event;

import me.core.app.im.datatype.DTValidateRewardInviteCodeResponse;

public class ValidRewadCodeEvent {
    private DTValidateRewardInviteCodeResponse response;

    public DTValidateRewardInviteCodeResponse getResponse() {
        return response;
    }

    public void setResponse(DTValidateRewardInviteCodeResponse response) {
        this.response = response;
    }
}
