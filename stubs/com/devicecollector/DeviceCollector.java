// Stands in for com.devicecollector.DeviceCollector (Kount device collector): reports the session to the collector URL it is given.
package com.devicecollector;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DeviceCollector {
	private final Handler main = new Handler(Looper.getMainLooper());
	private String merchantId;
	private String collectorUrl;
	private StatusListener listener;
	private Call call;

	public DeviceCollector(Activity activity) {
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setCollectorUrl(String collectorUrl) {
		this.collectorUrl = collectorUrl;
	}

	public void setStatusListener(StatusListener listener) {
		this.listener = listener;
	}

	/** GETs collectorUrl?m=merchantId&s=sessionId; the listener hears of it on the main thread. */
	public void collect(String sessionId, long timeoutMs) {
		HttpUrl url = collectorUrl == null ? null : HttpUrl.parse(collectorUrl);
		if (url == null) {
			report(ErrorCode.INVALID_URL, new IllegalArgumentException("collector url: " + collectorUrl));
			return;
		}
		main.post(() -> listener.onCollectorStart());
		OkHttpClient client = new OkHttpClient.Builder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
		call = client.newCall(new Request.Builder()
				.url(url.newBuilder().addQueryParameter("m", merchantId).addQueryParameter("s", sessionId).build()).build());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				report(call.isCanceled() ? ErrorCode.MERCHANT_CANCELLED : ErrorCode.NO_NETWORK, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				response.close();
				if (response.isSuccessful()) {
					main.post(() -> listener.onCollectorSuccess());
				} else {
					report(ErrorCode.SERVER_ERROR, new IOException("collector answered " + response.code()));
				}
			}
		});
	}

	public void stopNow() {
		if (call != null) {
			call.cancel();
		}
	}

	private void report(ErrorCode code, Exception e) {
		main.post(() -> listener.onCollectorError(code, e));
	}

	public enum ErrorCode {
		INVALID_URL,
		NO_NETWORK,
		SERVER_ERROR,
		MERCHANT_CANCELLED
	}

	public interface StatusListener {
		void onCollectorStart();

		void onCollectorSuccess();

		void onCollectorError(ErrorCode errorCode, Exception e);
	}
}
