package me.dt.libok.response.callback;

import okhttp3.Response;

/**
 * What becomes of a request sent with execute(handler). onSuccess(Response) runs on the network
 * thread (the body may be read there); the others run on the main thread.
 */
public interface IResponseCallBackHandler {
    void onStart();

    void onSuccess(Response response);

    void onFailure(int statusCode, String errorMsg);

    void onProgress(long currentBytes, long totalBytes);

    void onCancel();

    void onFinish();
}
