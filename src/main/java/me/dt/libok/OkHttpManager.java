package me.dt.libok;

import me.dt.libok.client.OkClient;
import me.dt.libok.configdata.OKConfigData;
import me.dt.libok.request.GetRequestBuilder;
import me.dt.libok.request.PostStringRequestBuilder;
import okhttp3.OkHttpClient;

/**
 * Entry to the network library: sets up the shared client and starts request builders on it.
 */
public class OkHttpManager {
    private static final OkHttpManager INSTANCE = new OkHttpManager();

    public static OkHttpManager getInstance() {
        return INSTANCE;
    }

    public void init(OKConfigData config) {
        OkClient.getInstance().init(config);
    }

    public OkHttpClient getOkHttpClient() {
        return OkClient.getInstance().getOkHttpClient();
    }

    public GetRequestBuilder get(String url) {
        return new GetRequestBuilder(url);
    }

    public PostStringRequestBuilder postString(String url) {
        return new PostStringRequestBuilder(url);
    }
}
