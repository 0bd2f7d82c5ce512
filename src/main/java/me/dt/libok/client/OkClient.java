package me.dt.libok.client;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import me.dt.libok.configdata.OKConfigData;
import me.dt.libok.interceptors.BaseUrlSelectorInterceptor;
import me.dt.libok.test.log.LLog;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the one OkHttpClient of the app, built from an {@link OKConfigData}.
 */
public class OkClient {
    private static final OkClient INSTANCE = new OkClient();
    private OkHttpClient okHttpClient;

    public static OkClient getInstance() {
        return INSTANCE;
    }

    public synchronized void init(final OKConfigData config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.getTimeoutMilliseconds(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getTimeoutMilliseconds(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getTimeoutMilliseconds(), TimeUnit.MILLISECONDS)
                .addInterceptor(new BaseUrlSelectorInterceptor(config));
        for (Interceptor interceptor : config.getInterceptors()) {
            builder.addInterceptor(interceptor);
        }
        if (config.isPrintLog()) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    LLog.d("OkClient", request.method() + " " + request.url() + " -> " + response.code());
                    return response;
                }
            });
        }
        okHttpClient = builder.build();
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            init(new OKConfigData());
        }
        return okHttpClient;
    }
}
