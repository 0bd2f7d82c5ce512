package me.core.app.im.entity;

import org.json.JSONObject;

import me.syvovik.app.im.log.TZLog;

/**
 * The custom ad setting from the ad config, kept as parsed JSON.
 */
public class CustomAdSetting {
    public JSONObject setting = new JSONObject();

    public CustomAdSetting(String json) {
        try {
            setting = new JSONObject(json);
        } catch (Exception e) {
            TZLog.e("CustomAdSetting", "parse error " + e);
        }
    }
}
