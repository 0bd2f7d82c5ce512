/*
 * Builds the validateCode request with tag 952, sending code, lang and appVersion from the
 * DTValidateRewardInviteCodeCmd given to the constructor.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTValidateRewardInviteCodeCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class ValidateRewardCodeEncoder extends RestCallEncoder {
    public static String logTag = "ValidateRewardCodeEncoder";
    /**
     * The constructor argument, cast to the command type so encode can read its fields directly.
     */
    public DTValidateRewardInviteCodeCmd validateCodeCmd;
    public ValidateRewardCodeEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
        this.validateCodeCmd = (DTValidateRewardInviteCodeCmd)restCallCmd;
    }

    @Override
    public DTCommonRestCallCmd encode(){
        DTCommonRestCallCmd cmd = super.encode();

        cmd.setCommandTag(952);

        cmd.setApiName("validateCode");
        StringBuffer sb = new StringBuffer();

        // Values are joined unencoded, so code ABC and lang en give
        // &code=ABC&lang=en&appVersion=…. The same string is logged and then set as the params.
        sb.append("&code=" + validateCodeCmd.code);
        sb.append("&lang=" + validateCodeCmd.lang);
        sb.append("&appVersion=" + validateCodeCmd.appVersion);
        TZLog.i(logTag, "ValidateRewardCodeEncoder json>>" + sb.toString());

        cmd.setApiParams(sb.toString());

        return cmd;

    }
}
