package me.core.app.im.restcall;

import me.core.app.im.datatype.New3CommonRewardResponse;
import me.core.app.im.mvp.modules.ad.nativead.new3.RewardCallbackHolder;
import org.json.JSONObject;

/**
 * Tag 2001: reads the reward granted and hands it to the waiting reward dialog.
 */
public class CommonRewardDecoder extends RestCallDecoder {

	public CommonRewardDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new New3CommonRewardResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		if (mRestCallResponse.getErrCode() == 0) {
			parseResponse(json, New3CommonRewardResponse.class);
		}
	}

	@Override
	public void onRestCallResponse() {
		RewardCallbackHolder.dispatchResponse((New3CommonRewardResponse) mRestCallResponse);
	}
}
