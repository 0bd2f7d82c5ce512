package me.core.app.im.entity;

import org.json.JSONObject;

import me.syvovik.app.im.log.TZLog;

/**
 * SpecialOfferSetting's thresholds for the interstitial entrance, parsed from its JSON text.
 */
public class SpecialOfferSettingForIns {
    public int showFyber;
    public int showSupersonic;

    public SpecialOfferSettingForIns(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            showFyber = obj.optInt("showFyber");
            showSupersonic = obj.optInt("showSupersonic");
        } catch (Exception e) {
            TZLog.e("SpecialOfferSettingForIns", "parse error " + e);
        }
    }

    public int getShowFyber() { return showFyber; }

    public int getShowSupersonic() { return showSupersonic; }
}
