package me.core.app.im.entity;

import org.json.JSONObject;

import me.syvovik.app.im.log.TZLog;

/**
 * Lucky box ad switch (BOOL newEnable), the percentage (radio) of users who get it and the daily
 * show count, and the wait before it (time, growing by incrementTime with each show of the day).
 */
public class LuckyBoxAdConfig {
    public int newEnable;
    public int radio;
    public int showCount;
    public int time;
    public int incrementTime;

    public LuckyBoxAdConfig() {}

    public LuckyBoxAdConfig(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            newEnable = obj.optInt("newEnable");
            radio = obj.optInt("radio");
            showCount = obj.optInt("showCount");
            time = obj.optInt("time");
            incrementTime = obj.optInt("incrementTime");
        } catch (Exception e) {
            TZLog.e("LuckyBoxAdConfig", "parse error " + e);
        }
    }

    public int getNewEnable() { return newEnable; }

    public int getRadio() { return radio; }

    public int getShowCount() { return showCount; }

    public int getTime() { return time; }

    public int getIncrementTime() { return incrementTime; }
}
