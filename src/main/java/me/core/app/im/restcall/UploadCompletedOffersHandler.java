/*
 * Decodes the completed-offers upload response into a DTCommonRestCallResponse made in the
 * constructor and forwards it to TpClient. Only the common fields Result, ErrCode and Reason are
 * read.
 */
package me.core.app.im.restcall;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCompletedOffersHandler extends BaseRestCall {

    public UploadCompletedOffersHandler(String restCallUrl, int maxRetryCount) {
        super(restCallUrl, maxRetryCount);
        mRestCallResponse = new DTCommonRestCallResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jobj) {
        DTRestCallBase response = mRestCallResponse;
        try {
            // Result is read in both branches. With a nonzero code, ErrCode and Reason are
            // required too; a missing one is caught and printed, keeping whatever was set before
            // it.
            if (response.getErrCode() == 0) {
                response.setResult(jobj.getInt("Result"));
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
        TpClient.getInstance().onUploadCompletedOffersByHttpResponse(mRestCallResponse);
    }

}
