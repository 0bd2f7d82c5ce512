/*
 * Carries a device activation response together with its error code as one event object.
 */
package me.core.app.im.phonenumberadbuy.registerguide;

import me.syvovik.app.im.datatype.DTActivationResponse;

public class DeviceActiveEvent {
    public DTActivationResponse response;
    public int errorCode;
    public DeviceActiveEvent(DTActivationResponse response, int errorCode) {
        this.response = response;
        this.errorCode = errorCode;
    }
}
