/*
 * Fetches a before-login configuration string over HTTP and hands it to the parser.
 * requestBeforeLoginConfig picks the test or production server and user id from the environment
 * check, then sends a GET with the device id, user id and app-specific key. The async callback
 * accepts either a map or a raw JSON string, checks that Result equals 1, then reads the config
 * string stored under the same key and passes it to applyConfig.
 */
package me.core.app.im.util.beforelogin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import analytics.EventTrackerManager;
import apptype.UrlConstants;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestFailedReason;
import me.syvovik.im.core.edgehttp.DtRequestParams;
import me.syvovik.im.core.edgehttp.RequestMethod;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONObject;

@Deprecated
public class BeforeLoginConfigUtil {

    private static final String TAG = "BeforeLoginConfigUtil";

    private static final String REQUEST_GET_CONFIG_LISTEX = "/gwebsvr/GetConfigPropertyListEx";

    private static final String CONFIG_URL_PN1 = "http://config-cdn.example";
    private static final String CONFIG_URL_DN1 = "http://gateway-test.example:9230";
    private static final String USERID_PN1 = "YOUR_USER_ID";
    private static final String USERID_DN1 = "YOUR_TEST_USER_ID";

    private static final String DEVICE_ID = "YOUR_DEVICE_ID";

    private static final String ELRANIA_KEY = "Config.2.BeforeLoginConfig";
    private static final String TALKU_KEY = "Config.dttalk2.BeforeLoginConfig";

    /**
     * Fixed once at class load, so DTApplication.getInstance() must already return the application
     * when this class is first touched; a package name containing "talkyou" selects the dttalk2
     * key.
     */
    private static final String KEY = isTalkU() ? TALKU_KEY : ELRANIA_KEY;

    public static String getConfigKey() {
        return KEY;
    }

    public static void applyConfig(String configStr) {
        parseBeforeLoginConfig(configStr);
    }

    public static boolean isTalkU() {
        String packageName = DTApplication.getInstance().getPackageName();
        return packageName != null && packageName.contains("talkyou");
    }

    /**
     * A null or empty string returns early, so Gson is never given empty input.
     */
    private static void parseBeforeLoginConfig(String configStr) {
        if (TextUtils.isEmpty(configStr)) {
            return;
        }
        BeforeLoginConfig config = new Gson().fromJson(configStr, BeforeLoginConfig.class);

    }

    public static void requestBeforeLoginConfig() {
        TZLog.i(TAG, "requestBeforeLoginConfig");
        // Stays false if the environment check throws, so the request then goes to the production
        // URL with the production user id, and BLConfigEnvErr is tracked.
        boolean inDevEnv = false;
        try {
            inDevEnv = TpClient.getInstance().isInDN1Environment();
        } catch (Exception e) {
            TZLog.e(TAG, "ex=" + ExceptionUtils.getStackTrace(e));
            EventTrackerManager.getInstance().trackEvent("BLConfigEnvErr");
        }

        DtRequestParams params = new DtRequestParams();
        params.add("deviceId", DEVICE_ID);
        params.add("userId", inDevEnv ? USERID_DN1 : USERID_PN1);
        // The same key is used to look up the config string in the response, so request and
        // response must agree on it.
        params.add("key", KEY);

        new DtHttpUtil.Builder()
                .server(UrlConstants.local(inDevEnv ? CONFIG_URL_DN1 : CONFIG_URL_PN1))
                .path(REQUEST_GET_CONFIG_LISTEX)
                .requestParams(params)
                .requestMethod(RequestMethod.Get)
                .callBack(new DtRequestCallBack<Object>() {
                    @Override
                    public void onRequestFailed(DtRequestFailedReason failureResult) {
                        // Failures only log and track BLConfigFail; there is no retry and no
                        // config is applied.
                        super.onRequestFailed(failureResult);
                        Exception exception = failureResult.getErrorException();
                        if (exception != null) {
                            TZLog.e(TAG, "exception=" + ExceptionUtils.getStackTrace(exception));
                        }
                        EventTrackerManager.getInstance().trackEvent("BLConfigFail");
                    }

                    @Override
                    public void onRequestSuccessful(Object successResult) {
                        TZLog.i(TAG, "requestBeforeLoginConfig onRequestSuccessful");
                        // The map branch converts the map back into a Gson tree to read fields by
                        // name.
                        if (successResult instanceof LinkedTreeMap) {
                            try {
                                JsonObject jsonObject = new Gson().toJsonTree(successResult).getAsJsonObject();
                                // Read as a float because an untyped JSON number may come back as
                                // a double such as 1.0, which still equals 1 here.
                                float resultCode = jsonObject.get("Result").getAsFloat();
                                if (resultCode == 1) {
                                    String key = getConfigKey();
                                    // If the key is absent, get returns null and the call throws;
                                    // the catch below logs err1 and nothing is applied.
                                    String configStr = jsonObject.get(key).getAsString();
                                    TZLog.i(TAG, "requestBeforeLoginConfig LinkedTreeMap KEY=" + key + " configStr=" + configStr);
                                    applyConfig(configStr);
                                }
                            } catch (Exception e) {
                                TZLog.e(TAG, "err1 : " + e.getMessage());
                            }
                        } else if (successResult instanceof String) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) successResult);
                                // A missing or non-numeric Result becomes -1, so the config is
                                // skipped without throwing.
                                int result = jsonObject.optInt("Result", -1);
                                if (result == 1) {
                                    String key = getConfigKey();
                                    // A missing key yields "", which applyConfig ignores through
                                    // the empty check in parseBeforeLoginConfig.
                                    String configStr = jsonObject.optString(key, "");
                                    TZLog.i(TAG, "requestBeforeLoginConfig String KEY=" + key + " configStr=" + configStr);
                                    applyConfig(configStr);
                                }
                            } catch (Exception e) {
                                TZLog.e(TAG, "err2 : " + e.getMessage());
                            }
                        }

                        // Tracked for every successful response, including those with Result other
                        // than 1, a parse error, or a body that is neither a map nor a string.
                        EventTrackerManager.getInstance().trackEvent("BLConfigSuccess");
                    }
                })
                .build()
                .executeAsync();
    }
}
