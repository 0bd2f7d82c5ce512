/*
 * Sends analytics events through DTEvent.event, attaching an A/B-test value under the key "abtest"
 * whenever one has been set. The shared instance comes from a holder class, but the constructor is
 * public, so separately constructed instances keep their own A/B-test value.
 */
package com.core.adlibrary.ad.tool;

import com.dt.client.android.analytics.DTEvent;

import java.util.HashMap;
import java.util.Map;

public class AdDTEventManager {

    private Object abTestJSONArray = null;

    public AdDTEventManager() {
    }

    public static AdDTEventManager getInstance() {
        return AdDTEventManagerHolder.instance;
    }

    public void sendCommonDTEvent(String category, String name, String info) {
        sendCommonDTEvent(category, name, info, 0, null);
    }

    public void setABTestJSONArray(Object abTestJSONArray) {
        this.abTestJSONArray = abTestJSONArray;
    }

    /**
     * When abTestJSONArray is set, a null extra is replaced by a new HashMap; a non-null extra is
     * the caller's own map, which gains the "abtest" entry.
     */
    public void sendCommonDTEvent(String category, String name, String info, long value, Map<String, Object> extra) {
        if (abTestJSONArray != null) {
            if (extra == null) {
                extra = new HashMap<>();
            }
            extra.put("abtest", abTestJSONArray);
        }
        DTEvent.event(category, name, info, value, extra);
    }

    public static class AdDTEventManagerHolder {
        public static AdDTEventManager instance = new AdDTEventManager();

        private AdDTEventManagerHolder() {
        }
    }
}
