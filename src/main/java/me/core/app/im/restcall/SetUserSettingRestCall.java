/*
 * Decodes the reply to a settings update and forwards the response object, uncast, to TpClient. It
 * records only status: Result on success, and Result, ErrCode and Reason on failure.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.SetUserSettingResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserSettingRestCall extends RestCallDecoder {
    public SetUserSettingRestCall(String apiName, int bizType) {
        super(apiName, bizType);
        mRestCallResponse = new SetUserSettingResponse();

    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
    	SetUserSettingResponse setUserSettingResponse = (SetUserSettingResponse) mRestCallResponse;
        try {
            // The branch follows the error code already on the response. The reply's own ErrCode
            // is read only on the failure path.
            if (setUserSettingResponse.getErrCode() == 0) {
                setUserSettingResponse.setResult(jsonObj.getInt("Result"));
            } else {
                setUserSettingResponse.setResult(jsonObj.getInt("Result"));
                setUserSettingResponse.setErrorCode(jsonObj.getInt("ErrCode"));
                // A missing key throws JSONException, which is printed and swallowed. Setters that
                // already ran keep their values, and later ones are skipped.
                setUserSettingResponse.setReason(jsonObj.getString("Reason"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onSetUserSettingResponse(
                mRestCallResponse);
    }

}
