package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTGetGroupServiceResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONArray;

/**
 * Several PSTN settings fetched in one call; each part is null when the reply lacks it.
 */
public class DTGetPstnInfoBusResponse extends DTRestCallBase {
	public DTFreeSMSInfoResponse freeSMSInfoResponse;
	public DTGetGroupServiceResponse getGroupServiceResponse;
	public DTUserCallMode userCallMode;
	public ArrayList<String> supportBicsCountryList;
	public int userSettingVersionId;
	public int newPaySwitchStatus;
	public boolean isCashPay;

	/**
	 * Reads the country codes that support the new BICS route.
	 */
	public void fromJson(JSONArray bicsCountries) {
		supportBicsCountryList = new ArrayList<String>();
		for (int i = 0; i < bicsCountries.length(); i++) {
			supportBicsCountryList.add(bicsCountries.optString(i));
		}
	}
}
