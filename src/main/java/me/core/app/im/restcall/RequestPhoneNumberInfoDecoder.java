/*
 * Decodes the phone number lookup reply into a RequestPhoneNumberInfoResponse and passes it to
 * TpClient.onRequestPhoneNumberInfoResponse. It logs the full JSON twice.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.RequestPhoneNumberInfoResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPhoneNumberInfoDecoder extends RestCallDecoder {

    public RequestPhoneNumberInfoDecoder(String logTag, int baseTag) {
        super(logTag, baseTag);
        mRestCallResponse = new RequestPhoneNumberInfoResponse();
    }

    @Override
    public void decodeResponseData(JSONObject rspJsonObj) {
    	TZLog.d("RequestPhoneNumerInfoDecoder","RequestPhoneNumerInfoDecoder responseData jsonObj:" + rspJsonObj.toString());
        RequestPhoneNumberInfoResponse rsp = (RequestPhoneNumberInfoResponse) mRestCallResponse;
        String countryCode;
        int isNeedZero;
        int isValid;
        int isFraud;
        String phoneNumber;
        TZLog.d("RequestPhoneNumerInfoDecoder",rspJsonObj.toString());
        try {
            // Unlike the other decoders, success here is decided by ResultId == 1 in the body, not
            // by the stored error code. The error code is then reset to 0.
            if (rspJsonObj.getInt("ResultId") == 1) {
            	mRestCallResponse.setErrorCode(0);
            	rsp.setResult(rspJsonObj.getInt("ResultId"));
                JSONObject qResult = rspJsonObj.getJSONObject("qResult");
                // countryCode is read as an int and turned into text, so 44 becomes "44".
                countryCode = qResult.getInt("countryCode") + "";
                phoneNumber = qResult.getString("phoneNumber");
                isNeedZero = qResult.getInt("isNeedZero");
                isValid = qResult.getInt("isValid");
                // All five qResult keys are required. One missing throws before any of them is
                // copied onto rsp, since the copies come after the reads.
                isFraud = qResult.getInt("isFraud");
                rsp.phoneNumber = phoneNumber;
                rsp.countryCode = countryCode;
                rsp.isNeedZero = isNeedZero;
                rsp.isValid = isValid;
                rsp.isFraud = isFraud;
            } else {
                rsp.setResult(rspJsonObj.getInt("ResultId"));
                // ErrCode is optional and defaults to -1. ResultMsg is required, so a failure
                // reply without it leaves the reason unset.
                rsp.setErrorCode(rspJsonObj.optInt("ErrCode", -1));
                rsp.setReason(rspJsonObj.getString("ResultMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onRequestPhoneNumberInfoResponse(mRestCallResponse);
    }
}
