package me.dt.nativeadlibary.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings of the native ad library, set once through {@link Builder#start()}. The config is a JSON
 * object from ad position to the providers to try there, in order:
 * {"33":[{"adType":39,"placementId":"..."}]}.
 */
public class NativeAdLibManager {
    private static Context sContext;
    private static JSONObject sConfig = new JSONObject();

    public static Context getContext() {
        return sContext;
    }

    /** The providers to try at this position, each {"adType":int,"placementId":String}; empty when none. */
    public static JSONArray getAdList(int adPosition) {
        JSONArray list = sConfig.optJSONArray(String.valueOf(adPosition));
        return list == null ? new JSONArray() : list;
    }

    public static class Builder {
        private final Context context;
        private String countryCode;
        private String config;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setNativeAdLibConfig(String config) {
            this.config = config;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void start() {
            sContext = context.getApplicationContext();
            DTConstant.COUNTRY_CODE_ID = countryCode;
            DTConstant.DEVELOP_MODE = debug;
            try {
                sConfig = config == null || config.isEmpty() ? new JSONObject() : new JSONObject(config);
            } catch (Exception e) {
                Log.w(DTConstant.TAG, "bad native ad lib config: " + e);
                sConfig = new JSONObject();
            }
        }
    }
}
