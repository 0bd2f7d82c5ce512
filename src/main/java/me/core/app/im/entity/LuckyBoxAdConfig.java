package me.core.app.im.entity;

import org.json.JSONObject;

import me.syvovik.app.im.log.TZLog;

/**
 * Lucky box ad switch (BOOL newEnable) and the percentage (radio) of users who get it.
 */
public class LuckyBoxAdConfig {
    public int newEnable;
    public int radio;

    public LuckyBoxAdConfig() {}

    public LuckyBoxAdConfig(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            newEnable = obj.optInt("newEnable");
            radio = obj.optInt("radio");
        } catch (Exception e) {
            TZLog.e("LuckyBoxAdConfig", "parse error " + e);
        }
    }

    public int getNewEnable() { return newEnable; }

    public int getRadio() { return radio; }
}
