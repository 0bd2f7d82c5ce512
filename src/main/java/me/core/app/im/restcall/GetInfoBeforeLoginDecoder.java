/*
 * Decodes the response fetched before login. It stores pointIsOpen both on the
 * DTGetInfoBeforeLoginResponse and in WalletPrefs. onRestCallResponse is empty, so no listener is
 * told of the result.
 */
package me.core.app.im.restcall;

import app.wallet.WalletPrefs;
import me.core.app.im.datatype.DTGetInfoBeforeLoginResponse;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONObject;

public class GetInfoBeforeLoginDecoder extends RestCallDecoder {

	public GetInfoBeforeLoginDecoder(String tag, int commandTag) {
		super(tag, commandTag);
		mRestCallResponse = new DTGetInfoBeforeLoginResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		TZLog.i("DTGetInfoBeforeLoginDecoder", "Wallet, DTGetInfoBeforeLoginResponse decodeResponseData:" + jsonObj.toString());

		DTGetInfoBeforeLoginResponse RestCallBase = (DTGetInfoBeforeLoginResponse) mRestCallResponse;
		try {
			if(RestCallBase.getErrCode() == 0)	{
				// optInt returns 0 when pointIsOpen is absent or not a number, so a missing key
				// still writes 0 to WalletPrefs instead of throwing.
				int pointIsOpen = jsonObj.optInt("pointIsOpen");
				RestCallBase.pointIsOpen = pointIsOpen;
				WalletPrefs.setPointOpen(pointIsOpen);
			} else {
				RestCallBase.setResult(jsonObj.getInt("Result"));
				RestCallBase.setErrorCode(jsonObj.getInt("ErrCode"));
				RestCallBase.setReason(jsonObj.getString("Reason"));
			}

			mRestCallResponse = RestCallBase;
		} catch (Exception e) {
			// Any exception is only logged, including a missing Result, ErrCode or Reason on the
			// error branch.
			TZLog.e("DTGetInfoBeforeLoginDecoder", ExceptionUtils.getStackTrace(e));
		}
	}

	@Override
	public void onRestCallResponse() {

	}
}
