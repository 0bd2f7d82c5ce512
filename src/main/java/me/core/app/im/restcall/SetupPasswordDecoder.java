/*
 * Decodes the set-password reply into a DTSetupPasswordResponse and passes it to
 * TpClient.onSetupPassword.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTSetupPasswordResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupPasswordDecoder extends RestCallDecoder {

    public SetupPasswordDecoder(String apiName, int responseCommandTag) {
        super(apiName, responseCommandTag);
        mRestCallResponse = new DTSetupPasswordResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        DTSetupPasswordResponse data = (DTSetupPasswordResponse)mRestCallResponse;

        try {
            // Both branches read Result. Only a non-zero error code also reads ErrCode and Reason,
            // all three required, so a success carries nothing but the result.
            if (mRestCallResponse.getErrCode() == 0) {
                data.setResult(jsonObj.getInt("Result"));
            } else {
                data.setResult(jsonObj.getInt("Result"));
                data.setErrorCode(jsonObj.getInt("ErrCode"));
                data.setReason(jsonObj.getString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onSetupPassword((DTSetupPasswordResponse)mRestCallResponse);
    }
}
