// Stands in for com.zhy.http.okhttp.request.RequestCall (okhttputils): runs a built request on okhttp3.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
	private final Request request;
	private long connTimeOut;
	private long readTimeOut;

	public RequestCall(Request request) {
		this.request = request;
	}

	public RequestCall connTimeOut(long connTimeOut) {
		this.connTimeOut = connTimeOut;
		return this;
	}

	public RequestCall readTimeOut(long readTimeOut) {
		this.readTimeOut = readTimeOut;
		return this;
	}

	public Call buildCall(Callback<?> callback) {
		OkHttpClient client = OkHttpUtils.CLIENT;
		if (connTimeOut > 0 || readTimeOut > 0) {
			OkHttpClient.Builder builder = client.newBuilder();
			if (connTimeOut > 0) {
				builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
			}
			if (readTimeOut > 0) {
				builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
			}
			client = builder.build();
		}
		return client.newCall(request);
	}

	public Response execute() throws IOException {
		return buildCall(null).execute();
	}

	/** Sends the request in the background; the callback's onResponse and onError run on the main thread. */
	public <T> void execute(final Callback<T> callback) {
		buildCall(callback).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				fail(call, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						fail(call, new IOException("request failed, response code is " + response.code()), callback);
						return;
					}
					final T result = callback.parseNetworkResponse(response, 0);
					new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(result, 0));
				} catch (Exception e) {
					fail(call, e, callback);
				} finally {
					response.close();
				}
			}
		});
	}

	private static void fail(final Call call, final Exception e, final Callback<?> callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onError(call, e, 0));
	}
}
