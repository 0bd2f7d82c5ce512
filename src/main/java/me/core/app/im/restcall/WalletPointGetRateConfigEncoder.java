/*
 * Builds the /getRateConfig request with command tag 3014 from a DTWalletCommonCmd. It sends user,
 * device, version and two country codes, and logs the parameters.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTWalletCommonCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.core.app.im.restcall.RestCallEncoder;

public class WalletPointGetRateConfigEncoder extends RestCallEncoder {

    public WalletPointGetRateConfigEncoder(DTRestCallBase rcb) {
        super(rcb);
    }

    @Override
    public DTCommonRestCallCmd encode()    {
        DTCommonRestCallCmd cmd = super.encode();
        cmd.setCommandTag(3014);
        cmd.setApiName("/getRateConfig");
        DTWalletCommonCmd restCallCmd = (DTWalletCommonCmd) getRestCallCmd();

        StringBuffer sb = new StringBuffer();
        // Values are appended unescaped in a fixed order. For example, userId 5, deviceId d1,
        // version 2, isoCC US and ipCC CA give "&userId=5&deviceId=d1&version=2&isoCC=US&ipCC=CA".
        sb.append("&userId=").append(restCallCmd.userId);
        sb.append("&deviceId=").append(restCallCmd.deviceId);
        sb.append("&version=").append(restCallCmd.version);
        sb.append("&isoCC=").append(restCallCmd.isoCC);
        sb.append("&ipCC=").append(restCallCmd.ipCC);

        TZLog.d("WalletPointGetRateConfigEncoder", "countryInfo, encoder:" +
                sb.toString());
        cmd.setApiParams(sb.toString());
        return cmd;
    }
}
