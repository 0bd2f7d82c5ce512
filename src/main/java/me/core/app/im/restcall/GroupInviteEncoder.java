/*
 * Builds the groupinvite command with tag 3203 from a DTGroupInviteCmd. It sends elraniaId,
 * displayName, type, countryCode and timeZone as query parameters.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGroupInviteCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.core.app.im.restcall.RestCallEncoder;

import android.net.Uri;

public class GroupInviteEncoder  extends RestCallEncoder {
    /**
     * Holds the same object passed to the constructor, cast once so that encode can read its
     * fields.
     */
    public DTGroupInviteCmd groupInviteCmd;

    public GroupInviteEncoder(final DTRestCallBase restCallBase) {
        super(restCallBase);
        // A command of any other type throws ClassCastException here, at construction rather than
        // in encode.
        groupInviteCmd = (DTGroupInviteCmd)restCallBase;
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(3203);
        commonRestCallCmd.setApiName("groupinvite");

        StringBuffer sb = new StringBuffer();

        sb.append("&elraniaId=");
        sb.append(groupInviteCmd.elraniaId);
        sb.append("&displayName=");
        // Only displayName is URI-encoded, so a name like "Ann Lee" is sent as "Ann%20Lee"; the
        // other values are appended as they are.
        sb.append(Uri.encode(groupInviteCmd.displayName));
        sb.append("&type=");
        sb.append(groupInviteCmd.type);
        sb.append("&countryCode=");
        sb.append(groupInviteCmd.countryCode);
        sb.append("&timeZone=");
        sb.append(groupInviteCmd.timeZone);
        TZLog.d("GroupInviteEncoder","countryInfo, GroupInviteEncoder" + sb.toString());

        commonRestCallCmd.setApiParams(sb.toString());

        return commonRestCallCmd;
    }
}
