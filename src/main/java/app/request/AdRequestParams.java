/*
 * Builds the JSON body for an ad request from fixed values plus the app token and the device's
 * model and OS release, both URI-encoded.
 */
package app.request;

import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;

import java.util.HashMap;

import apptype.UrlConstants;

/**
 *
 * 该类主要组装广告的每个请求参数
 */
public abstract class AdRequestParams {


    /**
     * 请求接口的json数据
     */
    public static String buildRequestJson() {
        // A raw HashMap lets String and int values share one map; Gson writes the ints as JSON
        // numbers, and key order follows the hash map, not the put order.
        HashMap map = new HashMap();
        map.put("apptoken", UrlConstants.APP_TOKEN);
        map.put("os", "Android");
        map.put("devicemodel", Uri.encode(Build.MODEL));//请求参数中包含的特殊符号(如中文、空格等)需要用UTF-8 方式做encode
        map.put("osver", Uri.encode(Build.VERSION.RELEASE));
        map.put("dnt", 0);
        map.put("mf", "points");
        map.put("al", "m");
        map.put("srvi", 1);
        map.put("ua", 1);
        map.put("ip", "");
        map.put("zoneid", 101);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        return json;
    }
}
