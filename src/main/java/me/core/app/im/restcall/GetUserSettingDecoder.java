/*
 * Decodes the user-setting reply into the GetUserSettingResponse made by the constructor, and
 * onRestCallResponse passes it to TpClient.onGetUserSettingResponse. On success the settings
 * arrive as a JSON string nested in userSettingContent. That string is parsed a second time to
 * read the per-level multiRates list, banInAppPurchase and adFreeTime, while the version id comes
 * from the outer object.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.GetUserSettingResponse;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取个人设置
 *
 */

public class GetUserSettingDecoder extends BaseRestCall {

	public GetUserSettingDecoder(String restCallUrl, int refId) {
		super(restCallUrl, refId);
		this.mRestCallResponse = new GetUserSettingResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj) {
		TZLog.d("GetUserSettingDecoder", "decodeResponseData:" + jsonObj.toString());
		GetUserSettingResponse response = (GetUserSettingResponse)this.mRestCallResponse;
		try {
			// The branch depends on the error code already on the response object, which the
			// success path never changes.
			if(this.mRestCallResponse.getErrCode() == 0){

				response.setResult(jsonObj.getInt("Result"));

				String str = jsonObj.getString("userSettingContent");
				JSONObject userSettingJsonObj = new JSONObject(str);
				// multiRates is optional, and when it is absent or empty no items are added. Each
				// element must have levelId, enable and content, or a getter throws and the catch
				// runs.
				JSONArray multiRatesJsonArray = userSettingJsonObj.optJSONArray("multiRates");
				if(multiRatesJsonArray != null && multiRatesJsonArray.length() > 0) {
					int len = multiRatesJsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject jsonObject = multiRatesJsonArray.getJSONObject(i);
						int levelId = jsonObject.getInt("levelId");
						boolean enable = jsonObject.getBoolean("enable");
						String content = jsonObject.getString("content");
						GetUserSettingResponse.MultiRatesEnableItem item = new GetUserSettingResponse.MultiRatesEnableItem();
						item.rateLevelId = levelId;
						item.enable = enable;
						item.content = content;
						// Items are appended to the response's existing list rather than replacing
						// it.
						response.multiRatesEnableList.add(item);
						TZLog.d("GetUserSettingDecoder", "enable is ----> " + enable);
					}
				}

				int verId = jsonObj.getInt("userSettingVerId");
				// banInAppPurchase and adFreeTime default to 0 when the content object lacks them.
				// The version id and both flags are stored together only after userSettingVerId
				// has been read, so if it is missing, none of the three is set.
				int banInAppPurchase = 0;
				if (userSettingJsonObj.has("banInAppPurchase")) {
					banInAppPurchase = userSettingJsonObj.getInt("banInAppPurchase");
				}
				long adFreeTime = 0;
				if (userSettingJsonObj.has("adFreeTime")) {
					adFreeTime = userSettingJsonObj.getLong("adFreeTime");
					TZLog.d("GetUserSettingDecoder", "ADFree, GetUserSettingDecoder sync adFreeTime: " + adFreeTime);
				}
				response.userSettingVerId = verId;
				response.banInAppPurchase = banInAppPurchase;
				response.adFreeTime = adFreeTime;
				// The same object that was cast above, so this reassignment leaves what
				// onRestCallResponse sees unchanged.
				this.mRestCallResponse = response;
			}else{
				response.setResult(jsonObj.getInt("Result"));
				response.setErrorCode(jsonObj.getInt("ErrCode"));
				response.setReason(jsonObj.getString("Reason"));
				this.mRestCallResponse = response;
			}
		} catch (Exception e) {
			// Any exception, including a malformed userSettingContent string, is logged with its
			// stack trace and then passed to Preconditions.checkState with false.
			final String stackTrace = ExceptionUtils.getStackTrace(e);
			TZLog.e("GetUserSettingDecoder", stackTrace);
			Preconditions.checkState(" decodeResponseData should not be here " + stackTrace, false);
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onGetUserSettingResponse(mRestCallResponse);
	}
}
