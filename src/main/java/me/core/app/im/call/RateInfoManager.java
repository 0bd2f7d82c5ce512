package me.core.app.im.call;

import me.syvovik.app.im.datatype.DTQueryRateInfoResponse;

/** Rate answers from the server, handed to RateManager. */
public class RateInfoManager {
	private static final RateInfoManager INSTANCE = new RateInfoManager();

	public static RateInfoManager getInstance() {
		return INSTANCE;
	}

	public void onQueryRateInfoResponse(DTQueryRateInfoResponse response) {
		RateManager.getInstance().onQueryRateInfoResponse(response);
	}
}
