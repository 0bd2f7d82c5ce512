/*
 * Builds the request that stores a user's settings. On top of the parent's base request, it sends
 * the client user id and the setting content from the command as two ampersand-prefixed
 * parameters.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.SetUserSettingCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SetUserSettingEncoder extends RestCallEncoder {

    public SetUserSettingEncoder(DTRestCallBase aRestCallBase) {
        super(aRestCallBase);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd restCall = super.encode();
        restCall.setCommandTag(653);
        restCall.setApiName("pstn/setUserSetting");
        // The command must be a SetUserSettingCmd. The cast is checked only when encode runs, not
        // at construction.
        SetUserSettingCmd cmd = (SetUserSettingCmd) getRestCallCmd();
        StringBuffer sb = new StringBuffer();
        sb.append("&clientUserId=");
        sb.append(cmd.clientUserId);
        sb.append("&userSettingContent=");
        // The content is appended as it stands, with no encoding applied here.
        sb.append(cmd.userSettingContent);
        restCall.setApiParams(sb.toString());
        return restCall;
    }
}
