package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryCompleteADResponse;
import me.core.app.im.tpevent.TpClient;
import org.json.JSONObject;

/**
 * Tag 852: the reply to a completed ad carries only the result.
 */
public class LotteryCompleteADDecoder extends RestCallDecoder {

	public LotteryCompleteADDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTLotteryCompleteADResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onCompleteADResponse(mRestCallResponse);
	}
}
