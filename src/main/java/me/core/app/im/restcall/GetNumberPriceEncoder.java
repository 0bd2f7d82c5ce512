/*
 * Builds the number price request, with command tag 706 and the API name /pstn/getNumberPrice. It
 * appends the DTGetNumberPrice fields, a fixed storeType and the bid from UrlConstants to the base
 * command, then logs the finished parameter string.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetNumberPrice;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import apptype.UrlConstants;

public class GetNumberPriceEncoder extends RestCallEncoder {

    public GetNumberPriceEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(706);
        commonRestCallCmd.setApiName("/pstn/getNumberPrice");
        DTGetNumberPrice getNumberPriceCmd = (DTGetNumberPrice) getRestCallCmd();


        StringBuffer params = new StringBuffer();
        params.append("&countryCode=");
        // Every field is appended with no empty check, so every key is always present; countryCode
        // 1 and areaCode 212 begin the string "&countryCode=1&areaCode=212".
        params.append(getNumberPriceCmd.countryCode);
        params.append("&areaCode=");
        params.append(getNumberPriceCmd.areaCode);
        params.append("&phoneNumber=");
        params.append(getNumberPriceCmd.phoneNumber);
        params.append("&payFlag=");
        params.append(getNumberPriceCmd.payFlag);
        params.append("&specialNumber=");
        params.append(getNumberPriceCmd.specialNumber);
        params.append("&packageServiceId=");
        params.append(getNumberPriceCmd.packageServiceId);
        params.append("&storeType=");
        // storeType is always sent as 2, whatever the command holds.
        params.append(2);
        params.append("&bid=");
        params.append(UrlConstants.bid);
        TZLog.d("GetNumberPriceEncoder", "getNumberPrice:" + params.toString());

        commonRestCallCmd.setApiParams(params.toString());

        return commonRestCallCmd;
    }
}
