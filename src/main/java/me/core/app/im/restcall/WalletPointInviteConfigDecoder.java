package me.core.app.im.restcall;

import me.core.app.im.datatype.DTWalletPointInviteConfigResponse;
import me.core.app.im.mvp.modules.point.manager.PointManager;
import org.json.JSONObject;

/**
 * Tag 3013: stores the invite config, raw and parsed, in PointManager.
 */
public class WalletPointInviteConfigDecoder extends RestCallDecoder {

	public WalletPointInviteConfigDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTWalletPointInviteConfigResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		if (mRestCallResponse.getErrCode() == 0) {
			PointManager.getInstance().saveInviteConfig(json.toString(),
					parseResponse(json, DTWalletPointInviteConfigResponse.class));
		}
	}

	@Override
	public void onRestCallResponse() {
	}
}
