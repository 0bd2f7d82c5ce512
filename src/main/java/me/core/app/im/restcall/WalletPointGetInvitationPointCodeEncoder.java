/*
 * Builds the REST command that requests an invitation point code by taking the command from the
 * parent encoder and setting a fixed tag, API path and query parameter on it.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetRewardInvitationCodeCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.core.app.im.restcall.RestCallEncoder;

public class WalletPointGetInvitationPointCodeEncoder extends RestCallEncoder {

    public DTGetRewardInvitationCodeCmd rewardInvitationCodeCmd;

    public WalletPointGetInvitationPointCodeEncoder(DTRestCallBase restCallBase) {
        super(restCallBase);

        // The cast throws ClassCastException if the given command is any other subtype.
        rewardInvitationCodeCmd = (DTGetRewardInvitationCodeCmd)restCallBase;
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(3015);
        commonRestCallCmd.setApiName("gwebsvr/getInvitationPointCode");

        StringBuffer sb = new StringBuffer();
        // The parameter string is a single fixed pair, so every call sends the same value.
        sb.append("&type=3");
        commonRestCallCmd.setApiParams(sb.toString());

        return commonRestCallCmd;
    }
}
