package me.core.app.im.restcall;

import me.core.app.im.datatype.DTUploadAdDataResponse;
import me.core.app.im.tpevent.TpClient;
import org.json.JSONObject;

/**
 * Tag 7: the reply to an ad data upload carries only the result.
 */
public class UploadAdDataDecoder extends RestCallDecoder {

	public UploadAdDataDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTUploadAdDataResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onUploadAdData((DTUploadAdDataResponse) mRestCallResponse);
	}
}
