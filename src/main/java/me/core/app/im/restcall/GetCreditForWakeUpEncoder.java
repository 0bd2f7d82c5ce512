/*
 * Builds the wakeupaddcredit command with tag 708; its only parameter is the opTag from the
 * DTGetCreditForWakeUpCmd.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetCreditForWakeUpCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.core.app.im.restcall.RestCallEncoder;

public class GetCreditForWakeUpEncoder extends RestCallEncoder {

    public GetCreditForWakeUpEncoder(final DTRestCallBase restCallBase){
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(708);
        commonRestCallCmd.setApiName("wakeupaddcredit");

        // The cast assumes the wrapped command is a DTGetCreditForWakeUpCmd; any other type throws
        // ClassCastException here.
        DTGetCreditForWakeUpCmd subCmd = (DTGetCreditForWakeUpCmd) getRestCallCmd();

        StringBuffer sb = new StringBuffer();
        // With an opTag of 5 the parameters are "&opTag=5"; the full command is then logged at
        // debug level.
        sb.append("&opTag=").append(subCmd.opTag);
        commonRestCallCmd.setApiParams(sb.toString());
        TZLog.d("GetCreditForWakeUpEncoder", "DTGetCreditForWakeUp request: " + commonRestCallCmd);
        return commonRestCallCmd;
    }
}
