package me.core.app.im.entity;

import org.json.JSONObject;

import me.syvovik.app.im.log.TZLog;

/**
 * Lucky box ad switch (BOOL newEnable), the percentage (radio) of users who get it and the daily
 * show count.
 */
public class LuckyBoxAdConfig {
    public int newEnable;
    public int radio;
    public int showCount;

    public LuckyBoxAdConfig() {}

    public LuckyBoxAdConfig(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            newEnable = obj.optInt("newEnable");
            radio = obj.optInt("radio");
            showCount = obj.optInt("showCount");
        } catch (Exception e) {
            TZLog.e("LuckyBoxAdConfig", "parse error " + e);
        }
    }

    public int getNewEnable() { return newEnable; }

    public int getRadio() { return radio; }

    public int getShowCount() { return showCount; }
}
