/*
 * Encodes the dtpay trade status query, tagged 2104, from a DTGPSubsStatusCmd cast inside encode.
 * An optional client IP comes before the developer payload.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTGPSubsStatusCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class TradeStatusEncoder extends RestCallEncoder {

    public TradeStatusEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd encoder = super.encode();
        encoder.setCommandTag(2104);

        encoder.setApiName("dtpay/api/v1/trade/status");
        DTGPSubsStatusCmd queryStatusCmd = (DTGPSubsStatusCmd) getRestCallCmd();

        StringBuffer sb = new StringBuffer();

        // StringUtils.isEmpty is true for both null and "", so clientIp is left out in either
        // case, and the string then starts with "&developerPayload=". When present, the IP is
        // appended unencoded.
        if (!org.apache.commons.lang.StringUtils.isEmpty(queryStatusCmd.clientIp)) {
            sb.append("&clientIp=");
            sb.append(queryStatusCmd.clientIp);
        }
        // developerPayload is always sent and is URL-encoded. A null value is appended as the
        // text "null".
        sb.append("&developerPayload=");
        sb.append(android.net.Uri.encode(queryStatusCmd.developerPayload));

        encoder.setApiParams(sb.toString());
        return encoder;
    }

}
