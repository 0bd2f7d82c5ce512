/*
 * Builds the setPassword command with tag 200 from a DTSetupPasswordCmd, sending a single password
 * parameter.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTSetupPasswordCmd;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.core.app.im.restcall.RestCallEncoder;

public class SetupPasswordEncoder extends RestCallEncoder {

    public SetupPasswordEncoder(final DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(200);
        commonRestCallCmd.setApiName("setPassword");

        DTSetupPasswordCmd subCmd = (DTSetupPasswordCmd) getRestCallCmd();

        StringBuffer sb = new StringBuffer();
        sb.append("&password=");
        // The password goes through DtUtil.md5HexDigest first and that output is URI-encoded, so
        // the parameter holds the method's result rather than the field's own text.
        sb.append(Uri.encode(DtUtil.md5HexDigest(subCmd.password)));
        commonRestCallCmd.setApiParams(sb.toString());

        return commonRestCallCmd;
    }
}
