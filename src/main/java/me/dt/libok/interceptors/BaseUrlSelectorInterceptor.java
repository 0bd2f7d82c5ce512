/*
 * Redirects an outgoing request to another server when it carries the configured tag header,
 * changing scheme, host and port but keeping path and query. The header name and the map from name
 * to base URL both come from the config object passed to the constructor. Without a config or a
 * tag header the request passes through unchanged.
 */
package me.dt.libok.interceptors;

import java.io.IOException;
import java.util.List;

import me.dt.libok.configdata.OKConfigData;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 支持多个BaseUrl
 */
public class BaseUrlSelectorInterceptor implements Interceptor {

    public OKConfigData mOKConfigData;

    public BaseUrlSelectorInterceptor(OKConfigData okConfigData) {
        mOKConfigData = okConfigData;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl oldHttpUrl = request.url();

        //获取request的创建者builder
        Request.Builder builder = request.newBuilder();
        //获取头信息的全部方法key
        if (mOKConfigData != null) {
            // Only the first value of the tag header is used, and the header is removed in both
            // branches below so it is not sent on.
            List<String> urlnameList = request.headers(mOKConfigData.getUrlHeadTag());
            if (urlnameList != null && urlnameList.size() > 0) {
                builder.removeHeader(mOKConfigData.getUrlHeadTag());
                //哪个接口使用哪个BaseUrl
                String urlName = urlnameList.get(0);
                String baseUrl = mOKConfigData.getOkHttpBaseUrlMap().get(urlName);
                HttpUrl newBaseUrl = baseUrl == null ? null : HttpUrl.parse(baseUrl);
                // An unknown name or a base URL that cannot be parsed still sends the request,
                // stripped of the tag header, to its original address.
                if (newBaseUrl == null) {
                    return chain.proceed(builder.build());
                }
                //重建请求URl传入新的baseurl
                HttpUrl newFullUrl = oldHttpUrl
                        .newBuilder()
                        .scheme(newBaseUrl.scheme())
                        .host(newBaseUrl.host())
                        .port(newBaseUrl.port())
                        .build();
                //重建这个request，通过builder.url(newFullUrl).build()，然后返回一个response至此结束修改
                return chain.proceed(builder.url(newFullUrl).build());
            }
        }

        return chain.proceed(request);
    }
}
