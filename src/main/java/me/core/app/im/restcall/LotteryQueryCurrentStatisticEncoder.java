/*
 * Builds the lottery/queryCurrentStatistic request with tag 855. Its only parameter is apiVersion,
 * taken from the DTLotteryQueryCurrentStatisticCmd.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryQueryCurrentStatisticCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

/**
 * lottery/queryCurrentStatistic
 *
 */
public class LotteryQueryCurrentStatisticEncoder extends RestCallEncoder {

    public LotteryQueryCurrentStatisticEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd cmd = super.encode();
        cmd.setCommandTag(855);
        cmd.setApiName("lottery/queryCurrentStatistic");
        DTLotteryQueryCurrentStatisticCmd request = (DTLotteryQueryCurrentStatisticCmd) getRestCallCmd();
        StringBuffer sb = new StringBuffer();
        // Appended unencoded, so apiVersion 2 gives &apiVersion=2. The string logged below is
        // exactly what is set as the API params.
        sb.append("&apiVersion=" + request.apiVersion);
        cmd.setApiParams(sb.toString());
        TZLog.i("LotteryQueryCurrentStatisticEncoder", "params = " + sb.toString());
        return cmd;
    }
}
