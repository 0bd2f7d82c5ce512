/*
 * Decodes the sno report response and records an analytics event with the current error code.
 * onRestCallResponse later forwards the response to TpClient.onSuperNativeOfferReportResponse.
 */
package me.core.app.im.restcall;

import app.stats.GaTracker;
import me.core.app.im.datatype.DTSuperNativeOfferReportResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperNativeOfferReportDecoder extends RestCallDecoder {

    public SuperNativeOfferReportDecoder(String tag, int commandTag) {
        super(tag,commandTag);
        mRestCallResponse = new DTSuperNativeOfferReportResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        TZLog.i("SuperNativeOfferReportDecoder","bill sno SuperNativeOfferReportDecoder jsonObj = "+jsonObj.toString());
        DTSuperNativeOfferReportResponse RestCallBase = (DTSuperNativeOfferReportResponse)mRestCallResponse;
        // The event is sent before parsing, so its label is the error code held on entry, for
        // example "0" on success, not the ErrCode read below.
        GaTracker.getInstance().sendWatchVideo("sno","sno_report_response",mRestCallResponse.getErrCode()+"",0L);
        try {
            if(mRestCallResponse.getErrCode() == 0) {
                RestCallBase.setResult(jsonObj.getInt("Result"));
                // optString gives an empty string when msg is absent, so a success reply without
                // msg still decodes; a missing Result throws before this line.
                RestCallBase.setMsg(jsonObj.optString("msg"));
            } else {
                RestCallBase.setResult(jsonObj.getInt("Result"));
                RestCallBase.setErrorCode(jsonObj.getInt("ErrCode"));
                RestCallBase.setReason(jsonObj.getString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onSuperNativeOfferReportResponse(mRestCallResponse);
    }
}
