package me.dt.libok.request;

import java.io.IOException;
import java.util.Map;

import me.dt.libok.OkHttpManager;
import me.dt.libok.response.callback.CommonOKCallback;
import me.dt.libok.response.callback.IResponseCallBackHandler;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET with the params as query string.
 */
public class GetRequestBuilder extends BaseRequestBuilder<GetRequestBuilder> {

    public GetRequestBuilder(String url) {
        super(url);
    }

    private Request build() {
        HttpUrl.Builder url = urlBuilder(getUrl());
        for (Map.Entry<String, String> entry : getMapParams().entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return addHeaders(new Request.Builder(), mMapHeaders).url(url.build()).get().build();
    }

    @Override
    public Response execute() throws IOException {
        return OkHttpManager.getInstance().getOkHttpClient().newCall(build()).execute();
    }

    @Override
    public void execute(IResponseCallBackHandler callBack) {
        OkHttpManager.getInstance().getOkHttpClient().newCall(build()).enqueue(new CommonOKCallback<>(callBack));
    }
}
