/*
 * Builds the lottery/queryStatus command with tag 853 from a DTLotteryQueryStatusCmd, sending its
 * lottery ID and API version.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryQueryStatusCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.core.app.im.restcall.RestCallEncoder;

public class LotteryQueryStatusEncoder extends RestCallEncoder {

    public LotteryQueryStatusEncoder(final DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(853);
        commonRestCallCmd.setApiName("lottery/queryStatus");

        // The cast requires the wrapped command to be a DTLotteryQueryStatusCmd.
        DTLotteryQueryStatusCmd subCmd = (DTLotteryQueryStatusCmd)getRestCallCmd();

        StringBuffer sb = new StringBuffer();
        // The key is spelled "lotteryID"; with ID 12 and version 2 the parameters are
        // "&lotteryID=12&apiVersion=2".
        sb.append("&lotteryID=");
        sb.append(subCmd.lotteryID);
        sb.append("&apiVersion=");
        sb.append(subCmd.apiVersion);

        commonRestCallCmd.setApiParams(sb.toString());
        return commonRestCallCmd;
    }
}
