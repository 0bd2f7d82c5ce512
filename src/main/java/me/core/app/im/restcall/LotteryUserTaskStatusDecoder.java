package me.core.app.im.restcall;

import me.core.app.im.datatype.DTLotteryUserTaskStatusResponse;
import me.core.app.im.manager.LotteryManager;
import org.json.JSONObject;

/**
 * Tag 3201: reads the user's lottery task status.
 */
public class LotteryUserTaskStatusDecoder extends RestCallDecoder {

	public LotteryUserTaskStatusDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTLotteryUserTaskStatusResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		if (mRestCallResponse.getErrCode() == 0) {
			parseResponse(json, DTLotteryUserTaskStatusResponse.class);
		}
	}

	@Override
	public void onRestCallResponse() {
		LotteryManager.getInstance().onQueryLotteryUserTaskStatusResponse(mRestCallResponse);
	}
}
