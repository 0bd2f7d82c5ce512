package me.core.app.im.restcall;

import me.core.app.im.datatype.DTSearchAdReportResponse;
import me.core.app.im.tpevent.TpClient;
import org.json.JSONObject;

/**
 * Tag 1007: the reply to an ad report names the report type it answers.
 */
public class SearchAdReportDecoder extends RestCallDecoder {

	public SearchAdReportDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTSearchAdReportResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		((DTSearchAdReportResponse) mRestCallResponse).reportType = json.optInt("reportType");
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().searchAdReportResponse((DTSearchAdReportResponse) mRestCallResponse);
	}
}
