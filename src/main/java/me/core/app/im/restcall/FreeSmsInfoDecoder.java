/*
 * Decodes the free SMS info reply by letting the response object parse itself, then passes it to
 * TpClient.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTFreeSMSInfoResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONObject;

public class FreeSmsInfoDecoder extends RestCallDecoder{

    public FreeSmsInfoDecoder(String tag, int requestCommandTag) {
        super(tag, requestCommandTag);
        mRestCallResponse = new DTFreeSMSInfoResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        // On a nonzero error code the JSON is not read at all, and any exception from fromJson is
        // printed and swallowed.
        if (mRestCallResponse.getErrCode() == 0) {
            try {
                ((DTFreeSMSInfoResponse) mRestCallResponse).fromJson(jsonObj);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onRequestFreeSMSInfoResponse((DTFreeSMSInfoResponse) mRestCallResponse);
    }
}
