package me.dt.libok.configdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

/**
 * Settings of the shared OkHttp client: extra interceptors, request logging, and the base URLs a
 * request can pick by naming one in the header {@link #getUrlHeadTag()}.
 */
public class OKConfigData {
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final Map<String, String> okHttpBaseUrlMap = new HashMap<>();
    private String urlHeadTag = "url_name";
    private boolean printLog = true;
    private long timeoutMilliseconds = 30 * 1000L;

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public Map<String, String> getOkHttpBaseUrlMap() {
        return okHttpBaseUrlMap;
    }

    public String getUrlHeadTag() {
        return urlHeadTag;
    }

    public void setPrintLog(boolean printLog) {
        this.printLog = printLog;
    }

    public boolean isPrintLog() {
        return printLog;
    }

    public long getTimeoutMilliseconds() {
        return timeoutMilliseconds;
    }
}
