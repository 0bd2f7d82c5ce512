/*
 * Handler built on BaseRestCall with the given URL and retry count; unlike the other handlers
 * here, it assigns no response object and its callback notifies no one.
 */
package me.core.app.im.restcall;

import org.json.JSONObject;

public class DeveloperPayloadHandler extends BaseRestCall {

    public DeveloperPayloadHandler(String restCallUrl, int maxRetryCount) {
        super(restCallUrl, maxRetryCount);

    }

    @Override
    public void decodeResponseData(JSONObject jobj) {
        try {
            jobj.optString("developerPayload");


        } catch (Exception e) {
        }
    }

    @Override
    public void onRestCallResponse() {

    }
}
