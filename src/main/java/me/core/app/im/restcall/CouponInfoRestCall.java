/*
 * Decodes a coupon info reply and passes the response to CouponManager. It ignores the stored
 * error code and checks the reply's own Result field instead. When Result equals BOOL.TRUE, it
 * replaces the whole response object with one parsed from the JSON by Gson.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.DTIAPCouponInfoResponse;
import me.core.app.im.mvp.modules.ad.test.utils.GsonHelper;
import app.coupon.CouponManager;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class CouponInfoRestCall extends RestCallDecoder {

	public CouponInfoRestCall(String apiName, int nBizType) {
		super(apiName, nBizType);
		mRestCallResponse = new DTIAPCouponInfoResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		TZLog.i("GetCouponDecoder", "jsonObj=" + jsonObj.toString());
		// A reply without Result counts as BOOL.FALSE. In that case the empty response created in
		// the constructor is the one delivered.
		int result = (jsonObj.has("Result") ? jsonObj.optInt("Result") : BOOL.FALSE);

		if (result == BOOL.TRUE) {
			mRestCallResponse = (DTRestCallBase) GsonHelper.fromJson2(jsonObj.toString(), DTIAPCouponInfoResponse.class);
			TZLog.i("GetCouponDecoder", "dtGetCouponInfoResponse=" + mRestCallResponse.toString());
		}
	}

	@Override
	public void onRestCallResponse() {
		CouponManager.getInstance().onCouponInfoResponse((DTIAPCouponInfoResponse) mRestCallResponse);
	}
}
