package me.dt.libok.response.responsehandler;

import java.io.IOException;

import me.dt.libok.handler.OKGlobalHandler;
import me.dt.libok.response.callback.IResponseCallBackHandler;
import me.dt.libok.test.log.LLog;
import okhttp3.Response;

/**
 * Reads the response body as a string and hands it over on the main thread.
 */
public abstract class StringResponseHandler implements IResponseCallBackHandler {

    public abstract void onSuccess(int statusCode, String response);

    @Override
    public final void onSuccess(Response response) {
        final int code = response.code();
        try {
            final String body = response.body().string();
            OKGlobalHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, body);
                }
            });
        } catch (final IOException e) {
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
        LLog.d("StringResponseHandler", "onFailure " + statusCode + " " + errorMsg);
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
