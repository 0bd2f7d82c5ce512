package me.dt.libok.response.responsehandler;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import me.dt.libok.handler.OKGlobalHandler;
import me.dt.libok.response.callback.IResponseCallBackHandler;
import me.dt.libok.test.log.LLog;
import okhttp3.Response;

/**
 * Parses the JSON response body with Gson into T, the type argument the subclass gives, and hands
 * it over on the main thread. A body that does not parse is reported as a failure.
 */
public abstract class GsonResponseHandler<T> implements IResponseCallBackHandler {

    public abstract void onSuccess(int statusCode, T response);

    @Override
    public final void onSuccess(Response response) {
        final int code = response.code();
        try {
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            final T result = new Gson().fromJson(response.body().string(), type);
            OKGlobalHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, result);
                }
            });
        } catch (final Exception e) {
            OKGlobalHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onFailure(code, e.getMessage());
                }
            });
        }
    }

    @Override
    public void onFailure(int statusCode, String errorMsg) {
        LLog.d("GsonResponseHandler", "onFailure " + statusCode + " " + errorMsg);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
    }
}
