package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SmsModeEncoder extends RestCallEncoder {

    /**
     * Builds the SMS mode query with command tag 100 and the "pstn/sms/getMode" API name.
     */
    public SmsModeEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd restCmd = super.encode();
        restCmd.setCommandTag(100);
        restCmd.setApiName("pstn/sms/getMode");
        // The parameter string is set to empty explicitly rather than left as super.encode() made
        // it.
        restCmd.setApiParams("");
        return restCmd;
    }
}
