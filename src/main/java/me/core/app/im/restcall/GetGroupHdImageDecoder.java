/*
 * Decodes the group HD image response into the DTGetGroupHdImageResponse made in the constructor.
 * onRestCallResponse then passes that object to TpClient.onGetGroupHdImageResponse.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTGetGroupHdImageResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupHdImageDecoder extends RestCallDecoder {

	public GetGroupHdImageDecoder(String tag, int commandTag) {
		super(tag, commandTag);
		mRestCallResponse = new DTGetGroupHdImageResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		TZLog.d("GetGroupHdImageDecoder", "GetGroupHdImageDecoder, decodeResponseData:" + jsonObj.toString());
		DTGetGroupHdImageResponse RestCallBase = (DTGetGroupHdImageResponse) mRestCallResponse;
		try {
			// On success, all four keys GroupId, HdVer, smallImage and bigImage are required.
			// getLong, getInt and getString throw JSONException on a missing key, so fields read
			// before the missing one stay set and later ones keep their earlier values.
			if(RestCallBase.getErrCode() == 0) {
				RestCallBase.groupId = jsonObj.getLong("GroupId");
				RestCallBase.hdVer = jsonObj.getInt("HdVer");
				RestCallBase.smallImage = jsonObj.getString("smallImage");
				RestCallBase.bigImage = jsonObj.getString("bigImage");
			} else {
				RestCallBase.setResult(jsonObj.getInt("Result"));
				RestCallBase.setErrorCode(jsonObj.getInt("ErrCode"));
				RestCallBase.setReason(jsonObj.getString("Reason"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onGetGroupHdImageResponse((DTGetGroupHdImageResponse)mRestCallResponse);
	}
	
}
