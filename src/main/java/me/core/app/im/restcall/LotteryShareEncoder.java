/*
 * Encodes a lottery share as command 857 with a single json parameter.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTLotteryShareCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class LotteryShareEncoder extends RestCallEncoder {

    public LotteryShareEncoder(DTRestCallBase dtRestCallCmd) {
        super(dtRestCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd base = super.encode();
        base.setCommandTag(857);
        base.setApiName("Share");

        // The cast is done here, so a wrong command type fails only when encoding.
        DTLotteryShareCmd cmd = (DTLotteryShareCmd) getRestCallCmd();

        StringBuffer params = new StringBuffer();
        // The command's JSON object is serialized to text and percent-encoded, so it travels as
        // one query value whatever characters it holds.
        params.append("&json=").append(Uri.encode(cmd.json.toString()));
        base.setApiParams(params.toString());

        return base;
    }
}
