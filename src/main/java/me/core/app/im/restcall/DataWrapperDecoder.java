/*
 * Reads envelope-style replies. The "success" flag alone sets the result and error code, and a
 * nested "data" object, when present, is passed on to the parent's data decoding.
 */
package me.core.app.im.restcall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes responses that carry "success", "code", "msg" and a nested "data" object.
 */
public class DataWrapperDecoder extends NoopResponseDecoder {

    public DataWrapperDecoder(String logTag, int baseTag) {
        super(logTag, baseTag);
    }

    @Override
    public void decodeResponseData(JSONObject rspJsonObj) {
        // A reply without "data" skips data decoding entirely. The nested object goes to
        // NoopResponseDecoder.decodeResponseData, whose body here is empty.
        if (rspJsonObj.has("data")) {
            try {
                super.decodeResponseData(rspJsonObj.getJSONObject("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean decodeResposneResult(JSONObject rspJsonObj) {
        // optBoolean returns false when "success" is absent or not a boolean, so such a reply
        // counts as a failure and gets result 0.
        boolean requestSuccess = rspJsonObj.optBoolean("success");
        int result = requestSuccess ? 1 : 0;
        mRestCallResponse.setResult(result);

        if(result == 1) {
            mRestCallResponse.setErrorCode(0);
            return true;
        }

        int errCode = rspJsonObj.optInt("code", -1);
        // A failure never keeps error code 0: a code of 0 and a missing code both become -1. For
        // example, {"success":false} gives result 0, error -1 and reason "Unknown".
        if (errCode == 0) errCode = -1;
        mRestCallResponse.setErrorCode(errCode);

        String reason = rspJsonObj.optString("msg", "Unknown");
        mRestCallResponse.setReason(reason);

        return false;
    }
}
