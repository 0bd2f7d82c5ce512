/*
 * Decodes the conference modify response into a DTConferenceCallModifyResponse created in the
 * constructor. onRestCallResponse then hands that same object to TpClient, so the callback sees
 * only the fields that decode has filled in.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTConferenceCallModifyResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceCallModifyHandler extends BaseRestCall {

    public ConferenceCallModifyHandler(String restCallUrl, int maxRetryCount) {
        super(restCallUrl, maxRetryCount);
        mRestCallResponse = new DTConferenceCallModifyResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jobj) {
        DTConferenceCallModifyResponse response = (DTConferenceCallModifyResponse) mRestCallResponse;
        try {
            // The branch depends on an error code the response object already holds, since nothing
            // in this method sets it before the test.
            if (response.getErrCode() == 0) {
                response.setResult(jobj.getInt("Result"));
                response.maxAttendees = jobj.optInt("maxAttendees");
            } else {
                response.setResult(jobj.getInt("Result"));
                response.setErrorCode(jobj.getInt("ErrCode"));
                response.setReason(jobj.getString("Reason"));
                // optInt gives 0 when maxAttendees is absent, while getInt and getString throw on
                // a missing key. A throw ends parsing, so fields set earlier stay set and the rest
                // keep their defaults.
                response.maxAttendees = jobj.optInt("maxAttendees");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onModifyConferenceCall((DTConferenceCallModifyResponse) mRestCallResponse);
    }
}
