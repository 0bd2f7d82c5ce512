package me.core.app.im.restcall;

import me.core.app.im.datatype.DTReportOfferEventResponse;
import me.core.app.im.tpevent.TpClient;
import org.json.JSONObject;

/**
 * Tag 902: the reply to an offer event upload carries only the result.
 */
public class ReportOfferEventsDecoder extends RestCallDecoder {

	public ReportOfferEventsDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTReportOfferEventResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onReportOfferEventsResponse((DTReportOfferEventResponse) mRestCallResponse);
	}
}
