/*
 * Turns a JSON array of per-ad-type quota settings into a minimum spacing, in milliseconds,
 * between ads of one type. The constructor builds one AdQuotaItem per JSON object, each holding an
 * AdQuota with a count and a period in days. getTimeDistanceMilliSecondWithAdType then finds the
 * first item whose type matches and divides the period by the count. Any lookup that cannot use a
 * quota falls back to one day.
 */
package me.core.app.im.ad;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdQuotaControl implements Serializable {
    private final static String TAG = "AdQuotaControl";

    public static class AdQuotaItem implements Serializable {
        private static final String KEY_AD_TYPE = "adType";
        private static final String KEY_AD_QUOTA = "adQuota";
        //determine if we are going to apply quota-based ad-serving.
        private static final String KEY_AD_QUOTA_ENABLE = "adQuotaEnable";

        /**
         * These defaults survive only when the JSON object is null. For a present object, optInt
         * returns 0 for a missing key, so a missing adQuotaEnable turns the quota off and a
         * missing adType becomes type 0.
         */
        private int adType = 0;
        private int adQuotaEnable = 1;
        private AdQuota adQuota;

        public AdQuotaItem(JSONObject adQuotaItemJson) {
            if (adQuotaItemJson != null) {
                TZLog.d(TAG, "adQuotaItemJson = " + adQuotaItemJson);
                adType = adQuotaItemJson.optInt(KEY_AD_TYPE);

                // optJSONObject returns null when the key is absent or not an object, which gives
                // an AdQuota with its defaults of one ad per day.
                adQuota = new AdQuota(adQuotaItemJson.optJSONObject(KEY_AD_QUOTA));

                adQuotaEnable = adQuotaItemJson.optInt(KEY_AD_QUOTA_ENABLE);
            }
        }

        public static AdQuota getAdQuota(AdQuotaItem adQuotaItem) {
            return adQuotaItem.adQuota;
        }

        public static int getAdQuotaEnable(AdQuotaItem adQuotaItem) {
            return adQuotaItem.adQuotaEnable;
        }

        public static int getAdType(AdQuotaItem adQuotaItem) {
            return adQuotaItem.adType;
        }
    }

    public static class AdQuota implements Serializable {
        //how much maximum ads are allowed in dayLength.
        private static final String KEY_QUOTA = "quota";
        //length of the quota period in days: 1 = 1 day, 7 = 7 days
        private static final String KEY_DAY_LENGTH = "dayLength";

        /**
         * The same applies here: a present object without quota or dayLength yields 0, and a zero
         * quota makes the lookup fall back to one day.
         */
        private int quota = 1;
        private long dayLength = 1;

        public AdQuota(JSONObject adQuotaJson) {
            if (adQuotaJson != null) {
                TZLog.d(TAG, "adQuataJson = " + adQuotaJson);
                quota = adQuotaJson.optInt(KEY_QUOTA);
                dayLength = adQuotaJson.optInt(KEY_DAY_LENGTH);
            }
        }

        public static long getDayLength(AdQuota adQuota) {
            return adQuota.dayLength;
        }

        public static int getQuota(AdQuota adQuota) {
            return adQuota.quota;
        }
    }

    List<AdQuotaItem> adQuotaItemArray = new ArrayList<>();
    private final long DAT_HOUR = 24;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private final long DAY_MILLISECOND = DAT_HOUR * 60 * 60 * 1000;

    public AdQuotaControl(JSONArray adQuotaItemJArray) {
        TZLog.i(TAG, "adQuotaItemJArray = " + adQuotaItemJArray);
        // A null array is skipped, as are entries that are not objects; with an empty list, every
        // lookup returns one day.
        if (adQuotaItemJArray != null) {
            for (int i = 0; i < adQuotaItemJArray.length(); i++) {
                JSONObject quotaItem = adQuotaItemJArray.optJSONObject(i);
                if (quotaItem != null) {
                    adQuotaItemArray.add(new AdQuotaItem(quotaItem));
                }
            }
        }
    }

    public long getTimeDistanceMilliSecondWithAdType(int adType) {
        TZLog.d(TAG, " AdQuotaControl = " + this);
        for (AdQuotaItem adQuotaItem : adQuotaItemArray) {
            // Only the first item with the type counts. The method returns from inside this branch
            // whether or not that item is enabled, so later items with the same type are never
            // read.
            if (AdQuotaItem.getAdType(adQuotaItem) == adType) {
                if (AdQuotaItem.getAdQuotaEnable(adQuotaItem) == 1) {
                    AdQuota quota = AdQuotaItem.getAdQuota(adQuotaItem);
                    int quota1 = AdQuota.getQuota(quota);
                    if (quota1 != 0) {
                        // Example: dayLength 7 and quota 14 give 86,400,000 * 7 / 14 = 43,200,000
                        // ms, one ad every 12 hours. The multiplication runs before the integer
                        // division, so the remainder is only dropped at the end.
                        long distanceTime = DAY_MILLISECOND * AdQuota.getDayLength(quota) / quota1;
                        TZLog.d(TAG, "getTimeDistanceMilliSecondWithAdType use quota, distanceTime = " + distanceTime
                                + " dayLength = " + AdQuota.getDayLength(quota)
                                + " quota = " + AdQuota.getQuota(quota));
                        return distanceTime;
                    } else {
                        TZLog.e(TAG, "getTimeDistanceMilliSecondWithAdType Quota should not be zero");
                        return DAY_MILLISECOND;
                    }

                }

                TZLog.d(TAG, "getTimeDistanceMilliSecondWithAdType enable = false");
                return DAY_MILLISECOND;
            }
        }

        TZLog.d(TAG, "getTimeDistanceMilliSecondWithAdType can't find config");
        return DAY_MILLISECOND;
    }

    @Override
    public String toString() {
        // Gson serializes this object's fields, including the item list, and that output is what
        // the lookup's log line prints.
        return new Gson().toJson(this);
    }
}
