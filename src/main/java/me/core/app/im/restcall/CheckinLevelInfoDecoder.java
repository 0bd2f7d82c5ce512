/*
 * Decodes the check-in level reply into a DTGetCheckinLevelResponse and passes it to
 * CheckinManager.notifyCheckinLevel. It logs the raw JSON, then reads the reply in one of two
 * ways. If the error code is zero, the response reads itself via fromJson; otherwise Result,
 * ErrCode and Reason are copied.
 */
package me.core.app.im.restcall;

import app.checkin.net.CheckinManager;
import me.syvovik.app.im.datatype.DTGetCheckinLevelResponse;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONObject;

public class CheckinLevelInfoDecoder extends RestCallDecoder {

    public CheckinLevelInfoDecoder(String apiName, int responseCommandTag) {
        super(apiName, responseCommandTag);
        mRestCallResponse = new DTGetCheckinLevelResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        TZLog.i("DTCheckInLevelInfoDecoder", "decodeResponseData:" + jsonObj.toString());

        DTGetCheckinLevelResponse response =  (DTGetCheckinLevelResponse)mRestCallResponse;
        try {
            // getInt and getString throw on absent keys, so an error reply that lacks Reason
            // reaches the catch below.
            if (response.getErrCode() == 0) {
                response.fromJson(jsonObj);
                mRestCallResponse = response;
            } else {
                response.setResult(jsonObj.getInt("Result"));
                response.setErrorCode(jsonObj.getInt("ErrCode"));
                response.setReason(jsonObj.getString("Reason"));

                mRestCallResponse = response;
            }
        } catch  (Exception e) {
            String exInfo = ExceptionUtils.getStackTrace(e);
            TZLog.e("DTCheckInLevelInfoDecoder", exInfo);
            Preconditions.checkState(" decodeResponseData should not be here " + exInfo, false);
        }
    }

    @Override
    public void onRestCallResponse() {
        CheckinManager.notifyCheckinLevel((DTGetCheckinLevelResponse)mRestCallResponse);
    }

}
