package me.dt.libok.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Drops the body of an unsuccessful response (an error page, not the data asked for), so nothing
 * reads it as data; the status code and message stay.
 */
public class ClearInvalidResponseInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.isSuccessful() || response.body() == null) {
            return response;
        }
        ResponseBody body = response.body();
        ResponseBody empty = ResponseBody.create(body.contentType(), new byte[0]);
        body.close();
        return response.newBuilder().body(empty).build();
    }
}
