package me.dt.libok.request;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import me.dt.libok.response.callback.IResponseCallBackHandler;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request being put together: URL, headers and params. execute() sends it and blocks;
 * execute(handler) sends it in the background and reports to the handler.
 */
public abstract class BaseRequestBuilder<T extends BaseRequestBuilder> {
    private final String url;
    protected Map<String, String> mMapHeaders = new LinkedHashMap<>();
    private final Map<String, String> mMapParams = new LinkedHashMap<>();

    public BaseRequestBuilder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getMapParams() {
        return mMapParams;
    }

    /** Each value is sent as its string form. */
    public T addParams(Map<String, ?> params) {
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            mMapParams.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return (T) this;
    }

    protected Request.Builder addHeaders(Request.Builder builder, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    protected HttpUrl.Builder urlBuilder(String url) {
        return HttpUrl.get(url).newBuilder();
    }

    public abstract Response execute() throws IOException;

    public abstract void execute(IResponseCallBackHandler callBack);
}
