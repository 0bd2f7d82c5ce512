package me.core.app.im.util;

import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;

/**
 * The private number being bought, as the JSON the order carries.
 */
public class PrivatePhoneInfoCanApplyUtil {

    /** Null without a number; withPackage adds the package service id. */
    public static JSONObject buildPrivateNumInfo(PrivatePhoneInfoCanApply info, boolean withPackage) {
        if (info == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("phoneNumber", info.phoneNumber);
            json.put("countryCode", info.countryCode);
            json.put("areaCode", info.areaCode);
            json.put("isoCountryCode", info.isoCountryCode);
            json.put("cityName", info.cityName);
            json.put("phoneType", info.phoneType);
            json.put("category", info.category);
            json.put("providerId", info.providerId);
            json.put("useHistory", info.useHistory);
            json.put("goodNumberLevel", info.goodNumberLevel);
            if (withPackage && info.packageServiceId != null) {
                json.put("packageServiceId", info.packageServiceId);
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }
}
