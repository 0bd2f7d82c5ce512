/*
 * Holds a DTVerifyAccessCodeResponse, null until setResponse runs; getResponse hands back the
 * stored reference.
 */
package me.core.app.im.event;

import me.core.app.im.datatype.DTVerifyAccessCodeResponse;

public class VerifyAccessCodeEvent {
    private DTVerifyAccessCodeResponse response;

    public DTVerifyAccessCodeResponse getResponse() {
        return response;
    }

    public void setResponse(DTVerifyAccessCodeResponse response) {
        this.response = response;
    }
}
