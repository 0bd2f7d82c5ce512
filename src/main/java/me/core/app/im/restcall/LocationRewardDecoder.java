/*
 * Handles the reply to the location reward upload. decodeResponseData only logs the JSON, and
 * onRestCallResponse reports completion to AntiClientInfoCollector when ErrCode is 0.
 */
package me.core.app.im.restcall;

import me.core.app.im.util.AntiClientInfoCollector;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class LocationRewardDecoder extends RestCallDecoder {
    public LocationRewardDecoder(String webURL, int commandTag) {
        super(webURL, commandTag);
        mRestCallResponse = new DTRestCallBase();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.i("Location=====LocationRewardDecoder", jsonObject.toString());
    }

    @Override
    public void onRestCallResponse() {
        // A non-zero ErrCode reports nothing, so AntiClientInfoCollector never hears of a failed
        // upload from here.
        if (mRestCallResponse.getErrCode() == 0) {
            AntiClientInfoCollector.onUploadClientInfoDone();
        }
    }
}
