/*
 * Reads and writes the server-side user setting for multi-rate calling, the in-app purchase ban
 * and ad-free time. setUserSetting builds a JSON payload from the multi-rate area list and the
 * stored preferences and sends it through TpClient. onGetUserSettingResponse copies a fetched
 * setting into SharedPreferenceUtilVariousStatus, and onSetUserSettingResponse posts
 * MultiRatesSetUserSettingSuccessEvent on success. A holder class keeps the single instance.
 */
package me.core.app.im.manager;

import java.util.ArrayList;
import java.util.Iterator;

import stats.AnalyticsTracker;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.datatype.GetUserSettingCmd;
import me.core.app.im.datatype.GetUserSettingResponse;
import me.core.app.im.datatype.MultiRatesAreaItem;
import me.core.app.im.datatype.SetUserSettingCmd;
import me.core.app.im.event.MultiRatesSetUserSettingSuccessEvent;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForCountryCode;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingManager {


    public static abstract class UserSettingManagerHolder {
        public static UserSettingManager INSTANCE = new UserSettingManager();

        public static UserSettingManager getInstance() {
            return INSTANCE;
        }
    }

    public static UserSettingManager getInstance() {
        return UserSettingManagerHolder.getInstance();
    }

    public UserSettingManager() {

    }

    /**
     * Produces {"multiRates":[{"levelId":1001,"enable":...,"content":...}]}. It adds
     * "banInAppPurchase" only when the stored flag is 1, and "adFreeTime" only when that value is
     * above zero. A JSONException is logged, and whatever was already added is returned.
     */
    public final String generateUserSettingContent(boolean enable) {
        JSONObject item = new JSONObject();
        JSONObject content = new JSONObject();

        try {
            int levelId = 1001;
            item.put("levelId", levelId);
            item.put("enable", enable);

            ArrayList areaList = MultiRateSupportManager.getInstance().getAreaList();
            String areaListStr = "";
            if (areaList != null && areaList.size() > 0) {
                MultiRatesAreaItem areaItem;
                String countryCode;
                // The loop's update clause appends each converted ISO code plus a comma after the
                // body runs, so two areas mapping to A and B build "A,B," and the trailing comma
                // is cut below. A null or empty area list leaves content as an empty string.
                for(Iterator iterator = areaList.iterator(); iterator.hasNext(); areaListStr = areaListStr + countryCode + ",") {
                    areaItem = (MultiRatesAreaItem)iterator.next();
                    countryCode = "" + areaItem.countryCode;
                    countryCode = ToolsForCountryCode.GetIsoCodeForCountryCode(countryCode);
                }
                if(!areaListStr.isEmpty()) {
                    areaListStr = areaListStr.substring(0, areaListStr.length() - 1);
                }
            }

            item.put("content", areaListStr);

            JSONArray multiRates = new JSONArray();
            multiRates.put(item);

            content.put("multiRates", multiRates);

            int banInAppPurchase = SharedPreferenceUtilVariousStatus.getbanInAppPurchase();
            if (banInAppPurchase == 1) {
                content.put("banInAppPurchase", banInAppPurchase);
            }

            long adFreeTime = SharedPreferenceUtilVariousStatus.getADFreeTime();
            if(adFreeTime > 0){
                content.put("adFreeTime", adFreeTime);
            }
        } catch (JSONException e) {
            TZLog.d("UserSettingManager", "generateUserSettingContent error" + e.toString());
        }

        return content.toString();
    }

    public void requestUserSetting() {
        GetUserSettingCmd getUserSettingCmd = new GetUserSettingCmd();
        getUserSettingCmd.clinetUserId = DtAppInfo.getInstance().getUserIdValue();
        TpClient.getInstance().getUserSetting(getUserSettingCmd);
    }

    public void onGetUserSettingResponse(DTRestCallBase cmdBase) {
        // Non-zero error codes are only logged, and the stored preferences are left unchanged.
        if(cmdBase.getErrCode() == 0) {
            GetUserSettingResponse response = (GetUserSettingResponse)cmdBase;
            boolean enable = false;
            SharedPreferenceUtilVariousStatus.SetUserSettingVersionId(response.userSettingVerId);
            // Only the first multiRates entry is read; an empty list stores false.
            if(response.multiRatesEnableList.size() > 0) {
                enable = response.multiRatesEnableList.get(0).enable;
            }
            SharedPreferenceUtilVariousStatus.setStandardCallQualityButtonStatus(enable);
            SharedPreferenceUtilVariousStatus.setbanInAppPurchase(response.banInAppPurchase);
            // A zero adFreeTime does not overwrite a stored positive value, while banInAppPurchase
            // is always overwritten.
            if (response.adFreeTime > 0){
                SharedPreferenceUtilVariousStatus.setADFreeTime(response.adFreeTime);
            }
            TZLog.i("UserSettingManager", "onGetUserSettingResponse versionId:" + response.userSettingVerId + " Enable : " + enable + response.banInAppPurchase + " RemoveAdsTag adFreeTime: " + response.adFreeTime);
        } else {
            TZLog.d("UserSettingManager", "errCode is --->" + cmdBase.getErrCode());
        }

    }
    /**
     * A failed set posts no event.
     */
    public void onSetUserSettingResponse(DTRestCallBase cmdBase) {
        if(cmdBase.getErrCode() == 0) {
            TZLog.d("UserSettingManager", "onSetUserSettingResponse success");
            EventBus.getDefault().post(new MultiRatesSetUserSettingSuccessEvent());
        }

    }

    public void setUserSetting(final boolean enable) {
        // The analytics event fires only when switching from off to on relative to the stored
        // status. The stored status itself is not updated by this method.
        if (enable != SharedPreferenceUtilVariousStatus.getStandardCallQualityButtonStatus() && enable) {
            AnalyticsTracker.getInstance().sendEvent("multi_rate", "response_dialog_open", (String)null, 0L);
        }
        SetUserSettingCmd setUserSettingCmd = new SetUserSettingCmd();
        setUserSettingCmd.clientUserId = DtAppInfo.getInstance().getUserIdValue();
        setUserSettingCmd.userSettingContent = this.generateUserSettingContent(enable);
        TZLog.i("UserSettingManager", "userSetting cmd is --> " + setUserSettingCmd.userSettingContent);
        TpClient.getInstance().setUserSetting(setUserSettingCmd);
    }

}
