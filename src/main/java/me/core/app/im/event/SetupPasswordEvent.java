/*
 * Mutable holder for a DTSetupPasswordResponse; the response is null until setResponse is called,
 * and getResponse returns whatever was stored last.
 */
package me.core.app.im.event;

import me.core.app.im.datatype.DTSetupPasswordResponse;

public class SetupPasswordEvent {
    private DTSetupPasswordResponse response;

    public DTSetupPasswordResponse getResponse() {
        return response;
    }

    public void setResponse(DTSetupPasswordResponse response) {
        this.response = response;
    }
}
