/*
 * Builds the invite-link request. It sets command tag 2 and the API name on the base command, with
 * a single clientVersion parameter holding the app version name.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class GetInviteLinkEncoder extends RestCallEncoder {

    public GetInviteLinkEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd restCmd = super.encode();
        restCmd.setCommandTag(2);
        restCmd.setApiName("GetInviteLink");
        StringBuffer param = new StringBuffer();
        // The leading '&' matches the parameter strings the other encoders build.
        param.append("&clientVersion=").append(DtUtil.getAppVersionName());
        restCmd.setApiParams(param.toString());

        return restCmd;
    }
}
