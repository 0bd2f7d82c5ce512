// Stands in for com.zhy.http.okhttp.callback.Callback (okhttputils).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
	/** Called on the main thread while a body is read; progress runs from 0 to 1. */
	public void inProgress(float progress, long total, int id) {
	}

	/** Runs on the background thread; its result goes to onResponse. */
	public abstract T parseNetworkResponse(Response response, int id) throws Exception;

	public abstract void onError(Call call, Exception e, int id);

	public abstract void onResponse(T response, int id);
}
