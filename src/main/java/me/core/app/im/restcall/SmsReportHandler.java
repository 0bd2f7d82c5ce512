/*
 * Handler whose response is a DTCommonRestCallResponse made in the constructor. decodeResponseData
 * leaves it untouched, and onRestCallResponse passes it, still as constructed, to
 * TpClient.onSMSReportResponse.
 */
package me.core.app.im.restcall;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;

import org.json.JSONObject;

public class SmsReportHandler extends BaseRestCall {

    public SmsReportHandler(String restCallUrl, int maxRetryCount) {
        super(restCallUrl, maxRetryCount);
        mRestCallResponse = new DTCommonRestCallResponse();
    }

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onSMSReportResponse(mRestCallResponse);

	}

    @Override
    public void decodeResponseData(JSONObject jobj) {

    }

}
