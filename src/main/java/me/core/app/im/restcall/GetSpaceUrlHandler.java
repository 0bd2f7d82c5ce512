/*
 * Decodes the space URL response into a DTGetSpaceUrlResponse created in the constructor and
 * passes it to TpClient.onGetSpaceUrl, so the callback receives whatever decode managed to fill
 * in.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetSpaceUrlResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSpaceUrlHandler extends BaseRestCall {

    public GetSpaceUrlHandler(String restCallUrl, int maxRetryCount) {
        super(restCallUrl, maxRetryCount);

        mRestCallResponse = new DTGetSpaceUrlResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jobj) {
        DTGetSpaceUrlResponse response = (DTGetSpaceUrlResponse) mRestCallResponse;
        // The error code is read once from the response object before parsing; zero selects the
        // success branch.
        int errCode = response.getErrCode();
        try{
            if (errCode == 0) {
                // Every success field uses a throwing getter, so all five keys are required. For
                // example, if lat is missing, Result, spaceUrl and secureCookie stay set while lat
                // and lng keep their defaults.
                response.setResult(jobj.getInt("Result"));
                response.spaceUrl = jobj.getString("spaceUrl");
                response.secureCookie = jobj.getString("secureCookie");
                response.lat = jobj.getDouble("lat");
                response.lng = jobj.getDouble("lng");
            } else {
                response.setResult(jobj.getInt("Result"));
                response.setErrorCode(jobj.getInt("ErrCode"));
                response.setReason(jobj.getString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onGetSpaceUrl((DTGetSpaceUrlResponse)mRestCallResponse);
    }

}
