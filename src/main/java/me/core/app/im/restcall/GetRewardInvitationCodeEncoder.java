/*
 * Encodes the getInvitationCode call, tagged 951, by adding the fixed parameter string "&type=1"
 * to the command object that the base encoder builds.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTGetRewardInvitationCodeCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class GetRewardInvitationCodeEncoder extends RestCallEncoder {
    public static String logTag = "GetRewardInvitationCodeEncoder";
    public DTGetRewardInvitationCodeCmd getRewardInvitationCodeCmd;

    public GetRewardInvitationCodeEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
        getRewardInvitationCodeCmd = (DTGetRewardInvitationCodeCmd) restCallCmd;
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd encoder = super.encode();
        encoder.setCommandTag(951);
        encoder.setApiName("getInvitationCode");
        StringBuffer sb = new StringBuffer();
        // The type value is constant, so every request from this encoder carries identical
        // parameters, and the info log prints exactly that string.
        sb.append("&type=1");
        TZLog.i(logTag, "GetRewardInvitationCodeEncoder json>>" +sb.toString());
        encoder.setApiParams(sb.toString());
        return encoder;
    }
}
