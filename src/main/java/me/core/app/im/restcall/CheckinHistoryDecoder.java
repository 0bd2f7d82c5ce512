/*
 * Decodes the check-in history reply into a DTGetUserCheckinHistoryResponse and hands it to
 * CheckinManager.notifyCheckinHistory. The raw JSON is logged first. A zero error code lets the
 * response parse itself through fromJson; otherwise Result, ErrCode and Reason are copied in.
 */
package me.core.app.im.restcall;

import app.checkin.net.CheckinManager;
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONObject;

public class CheckinHistoryDecoder extends RestCallDecoder {

    public CheckinHistoryDecoder(String apiName, int responseCommandTag) {
        super(apiName, responseCommandTag);
        mRestCallResponse = new DTGetUserCheckinHistoryResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        TZLog.i("DTCheckinDecoder", "decodeResponseData:" + jsonObj.toString());

        DTGetUserCheckinHistoryResponse response =  (DTGetUserCheckinHistoryResponse)mRestCallResponse;
        try {
            // Zero means success. Any other value reads the three error keys, and each of them
            // must be present, because getInt and getString throw on absent keys.
            if (response.getErrCode() == 0) {
                response.fromJson(jsonObj);
                mRestCallResponse = response;
            } else {
                response.setResult(jsonObj.getInt("Result"));
                response.setErrorCode(jsonObj.getInt("ErrCode"));
                response.setReason(jsonObj.getString("Reason"));

                mRestCallResponse = response;
            }
        } catch (Exception e) {
            String exInfo = ExceptionUtils.getStackTrace(e);
            TZLog.e("DTCheckinDecoder", exInfo);
            Preconditions.checkState(" decodeResponseData should not be here " + exInfo, false);
        }
    }

    @Override
    public void onRestCallResponse() {
        CheckinManager.notifyCheckinHistory((DTGetUserCheckinHistoryResponse)mRestCallResponse);
    }

}
