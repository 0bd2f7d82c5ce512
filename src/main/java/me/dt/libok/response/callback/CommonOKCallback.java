package me.dt.libok.response.callback;

import java.io.IOException;

import me.dt.libok.handler.OKGlobalHandler;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands an OkHttp call's outcome to an {@link IResponseCallBackHandler}: onStart when made, then
 * onSuccess for a 2xx response, onCancel for a cancelled call or onFailure otherwise, then
 * onFinish.
 */
public class CommonOKCallback<T extends IResponseCallBackHandler> implements Callback {
    private final T handler;

    public CommonOKCallback(T handler) {
        this.handler = handler;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
    }

    private static void post(Runnable runnable) {
        OKGlobalHandler.getInstance().post(runnable);
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    handler.onCancel();
                } else {
                    handler.onFailure(0, e.getMessage());
                }
                handler.onFinish();
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) {
        if (response.isSuccessful()) {
            handler.onSuccess(response);
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onFinish();
                }
            });
            return;
        }
        response.close();
        post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(response.code(), response.message());
                handler.onFinish();
            }
        });
    }
}
