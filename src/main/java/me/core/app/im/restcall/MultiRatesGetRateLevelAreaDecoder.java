package me.core.app.im.restcall;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MultiRateSupportManager;

/**
 * The countries with a standard-quality rate (tag 652): kept as multi_rates/areas, where
 * MultiRateSupportManager.loadAreaList reads them.
 */
public class MultiRatesGetRateLevelAreaDecoder extends RestCallDecoder {

	public MultiRatesGetRateLevelAreaDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		JSONArray areas = json.optJSONArray("areas");
		if (mRestCallResponse.getErrCode() == 0 && areas != null) {
			DTApplication.getInstance().getSharedPreferences("multi_rates", Context.MODE_PRIVATE).edit()
					.putString("areas", areas.toString()).apply();
		}
	}

	@Override
	public void onRestCallResponse() {
		if (mRestCallResponse.getErrCode() == 0) {
			MultiRateSupportManager.getInstance().loadAreaList();
		}
	}
}
