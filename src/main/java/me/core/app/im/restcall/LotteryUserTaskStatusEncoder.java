/*
 * Encodes a lottery user-task-status query, command 3201, from five values carried on the command.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTLotteryUserTaskStatusCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class LotteryUserTaskStatusEncoder extends RestCallEncoder {

    public LotteryUserTaskStatusEncoder(DTRestCallBase dtRestCallCmd) {
        super(dtRestCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd base = super.encode();

        base.setCommandTag(3201);
        base.setApiName("/lottery/userTaskStatus");

        DTLotteryUserTaskStatusCmd cmd = (DTLotteryUserTaskStatusCmd) getRestCallCmd();

        StringBuffer params = new StringBuffer();

        // The five values go into the query in a fixed order and unencoded, so each must already
        // be safe in a URL query. A null object value is written as the text null.
        params.append("&userId=").append(cmd.userId);
        params.append("&deviceId=").append(cmd.deviceId);
        params.append("&clientversion=").append(cmd.clientversion);
        params.append("&apiVersion=").append(cmd.apiVersion);
        params.append("&lotteryID=").append(cmd.lotteryID);

        base.setApiParams(params.toString());

        return base;
    }

}
