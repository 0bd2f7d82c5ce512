package me.core.app.im.restcall;

import me.core.app.im.manager.LotteryManager;

/**
 * Tag 3202: decoded like a completed ad, handed to the lottery task listener.
 */
public class LotteryTaskCompleteDecoder extends LotteryCompleteADDecoder {

	public LotteryTaskCompleteDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
	}

	@Override
	public void onRestCallResponse() {
		LotteryManager.getInstance().onLotteryTaskCompleteResponse(mRestCallResponse);
	}
}
