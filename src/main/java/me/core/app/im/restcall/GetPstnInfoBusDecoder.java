/*
 * Decodes one combined reply carrying several PSTN settings into a DTGetPstnInfoBusResponse and
 * passes it to TpClient. On ErrCode 0, each optional section (SMS mode, group services, call mode)
 * gets its own response object. Each one is stamped with the outer ErrCode, Result and Reason and
 * then filled by its fromJson. The SupportNewBicsCC array and three scalar settings are stored on
 * the outer response itself, and on any other ErrCode the status fields are re-read from the JSON.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTFreeSMSInfoResponse;
import me.core.app.im.datatype.DTGetPstnInfoBusResponse;
import me.core.app.im.datatype.DTUserCallMode;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTGetGroupServiceResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPstnInfoBusDecoder extends RestCallDecoder{

    public GetPstnInfoBusDecoder(String restCallURL, int restCallCommandCode) {
        super(restCallURL, restCallCommandCode);
        mRestCallResponse = new DTGetPstnInfoBusResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject){
        TZLog.i("GetPstnInfoBusDecoder", "GetPstnInfoBusDecoder, decodeResponseData:" + jsonObject.toString());
        DTGetPstnInfoBusResponse pstnInfoBusResponse = (DTGetPstnInfoBusResponse)mRestCallResponse;
        try {
            if (pstnInfoBusResponse.getErrCode() == 0) {
                JSONObject jsonUserSmsMode = jsonObject.optJSONObject("UserSMSMode");
                // Each section is optional: a missing key skips its block and leaves the matching
                // field on the response untouched.
                if (null != jsonUserSmsMode) {
                    pstnInfoBusResponse.freeSMSInfoResponse = new DTFreeSMSInfoResponse();
                    // The sub-response copies the outer status before fromJson runs, so it carries
                    // the same success code even though it receives only a sub-object of the
                    // reply.
                    pstnInfoBusResponse.freeSMSInfoResponse.setErrorCode(mRestCallResponse.getErrCode());
                    pstnInfoBusResponse.freeSMSInfoResponse.setResult(mRestCallResponse.getResult());
                    pstnInfoBusResponse.freeSMSInfoResponse.setReason(mRestCallResponse.getReason());
                    pstnInfoBusResponse.freeSMSInfoResponse.fromJson(jsonUserSmsMode);
                }

                JSONObject grpService = jsonObject.optJSONObject("GrpServices");
                if (null != grpService) {
                    TZLog.i("GetPstnInfoBusDecoder","json is " + grpService.toString());
                    pstnInfoBusResponse.getGroupServiceResponse = new DTGetGroupServiceResponse();
                    pstnInfoBusResponse.getGroupServiceResponse.setErrorCode(mRestCallResponse.getErrCode());
                    pstnInfoBusResponse.getGroupServiceResponse.setResult(mRestCallResponse.getResult());
                    pstnInfoBusResponse.getGroupServiceResponse.setReason(mRestCallResponse.getReason());
                    pstnInfoBusResponse.getGroupServiceResponse.fromJson(grpService);
                }

                JSONArray bicsCountryArr = jsonObject.optJSONArray("SupportNewBicsCC");
                if (null != bicsCountryArr) {
                    // The outer response parses the SupportNewBicsCC array itself, through its
                    // fromJson overload that takes a JSONArray.
                    pstnInfoBusResponse.fromJson(bicsCountryArr);
                }

                // Absent keys fall back to the explicit defaults: 0 for the two integer settings
                // and false for isCashPay.
                pstnInfoBusResponse.userSettingVersionId = jsonObject.optInt("userSettingVerId", 0);
                pstnInfoBusResponse.newPaySwitchStatus = jsonObject.optInt("newPaySwitchStatus", 0);
                pstnInfoBusResponse.isCashPay = jsonObject.optBoolean("isCashPay", false);


                JSONObject callModeObject =  jsonObject.optJSONObject("UserCallMode");
                if (null != callModeObject){
                    TZLog.i("GetPstnInfoBusDecoder", " UserCallMode is " + callModeObject.toString());
                    pstnInfoBusResponse.userCallMode = new DTUserCallMode();
                    pstnInfoBusResponse.userCallMode.setErrorCode(mRestCallResponse.getErrCode());
                    pstnInfoBusResponse.userCallMode.setResult(mRestCallResponse.getResult());
                    pstnInfoBusResponse.userCallMode.setReason(mRestCallResponse.getReason());
                    pstnInfoBusResponse.userCallMode.fromJson(callModeObject);
                }

            } else {
                // getInt and getString throw when Result, ErrCode or Reason is missing. The
                // JSONException catch prints the error, and any status field not yet overwritten
                // keeps its earlier value.
                pstnInfoBusResponse.setResult(jsonObject.getInt("Result"));
                pstnInfoBusResponse.setErrorCode(jsonObject.getInt("ErrCode"));
                pstnInfoBusResponse.setReason(jsonObject.getString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onGetPstnInfoResponse((DTGetPstnInfoBusResponse)mRestCallResponse);
    }

}
