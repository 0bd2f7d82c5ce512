/*
 * Builds the location reward request from the LocationRewardCmd fields in a fixed order, with
 * command tag 1701 and the API name /websvr/adreward.do. It logs the parameter string before
 * storing it on the command.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.LocationRewardCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class LocationRewardEncoder extends RestCallEncoder {
    public LocationRewardEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(1701);
        commonRestCallCmd.setApiName("/websvr/adreward.do");
        LocationRewardCmd locationRewardCmd = (LocationRewardCmd) getRestCallCmd();

        StringBuffer sb = new StringBuffer();
        sb.append("&adtype=");
        sb.append(locationRewardCmd.adtype);

        sb.append("&userId=");
        sb.append(locationRewardCmd.userId);

        sb.append("&deviceId=");
        sb.append(locationRewardCmd.deviceId);

        sb.append("&ordered=");
        sb.append(locationRewardCmd.ordered);

        sb.append("&countryCode=");
        sb.append(locationRewardCmd.countryCode);

        sb.append("&tz=");
        // Only tz passes through Uri.encode, so a value such as "GMT+08:00" is sent as
        // "GMT%2B08%3A00"; the other fields are appended as they are.
        sb.append(Uri.encode(locationRewardCmd.tz));

        sb.append("&adflag=");
        sb.append(locationRewardCmd.adflag);
        TZLog.i("Location=====LocationRewardEncoder", sb.toString());
        commonRestCallCmd.setApiParams(sb.toString());
        return commonRestCallCmd;
    }
}
