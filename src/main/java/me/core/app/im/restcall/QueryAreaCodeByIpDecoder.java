/*
 * Decodes the area-code-by-IP reply into a DTQueryAreaCodeByIpResponse and passes it to
 * TpClient.onQueryAreaCodeByIp. The raw JSON is logged first. A zero error code lets the response
 * parse itself with fromJson; any other code copies Result, ErrCode and Reason.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTQueryAreaCodeByIpResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAreaCodeByIpDecoder extends RestCallDecoder {

    public QueryAreaCodeByIpDecoder(String apiName, int responseCommandTag) {
        super(apiName, responseCommandTag);
        mRestCallResponse = new DTQueryAreaCodeByIpResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        TZLog.i("QueryAreaCodeByIpDecoder", "QueryAreaCodeByIp + " + jsonObj.toString());
        DTQueryAreaCodeByIpResponse response = (DTQueryAreaCodeByIpResponse) mRestCallResponse;
        try {
            if (response.getErrCode() == 0) {
                response.fromJson(jsonObj);
                // Returning here keeps the success path from falling through to the error fields
                // below.
                return;
            }
            response.setResult(jsonObj.getInt("Result"));
            response.setErrorCode(jsonObj.getInt("ErrCode"));
            response.setReason(jsonObj.getString("Reason"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onQueryAreaCodeByIp((DTQueryAreaCodeByIpResponse) mRestCallResponse);
    }
}
