package me.core.app.im.restcall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import me.core.app.im.datatype.DTTelbeZoGetChargeHistoryResponse;
import me.core.app.im.datatype.TelbeZoChargeModel;
import me.core.app.im.tpevent.TpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tag 505: reads the top-up history list.
 */
public class TelbeZoChargeHistoryDecoder extends RestCallDecoder {

	public TelbeZoChargeHistoryDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
		mRestCallResponse = new DTTelbeZoGetChargeHistoryResponse();
	}

	@Override
	public void decodeResponseData(JSONObject json) {
		JSONArray list = json.optJSONArray("historyList");
		if (list != null) {
			((DTTelbeZoGetChargeHistoryResponse) mRestCallResponse).chargeHistoryList = new Gson().fromJson(list.toString(),
					new TypeToken<ArrayList<TelbeZoChargeModel>>() {}.getType());
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onTelbeZoGetChargeHistoryResponse((DTTelbeZoGetChargeHistoryResponse) mRestCallResponse);
	}
}
