/*
 * Encodes a transaction-history request, command 505, with the device id and status type from the
 * command.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTTelbeZoGetChargeHistoryCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class TelbeZoChargeHistoryEncoder extends RestCallEncoder{

    public TelbeZoChargeHistoryEncoder(DTRestCallBase dtRestCallCmd) {
        super(dtRestCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd base = super.encode();

        base.setCommandTag(505);
        base.setApiName("transfer/getTransactionHistory");

        // The cast is done at encode time, so a command of another class fails here rather than at
        // construction.
        DTTelbeZoGetChargeHistoryCmd cmd = (DTTelbeZoGetChargeHistoryCmd) getRestCallCmd();

        StringBuffer params = new StringBuffer();

        // Both values are appended as they are, in this order, with no percent-encoding.
        params.append("&deviceId=").append(cmd.deviceId);
        params.append("&statusType=").append(cmd.statusType);

        base.setApiParams(params.toString());

        return base;
    }

}
