// Stands in for com.zhy.http.okhttp.OkHttpUtils (okhttputils): request builders handed on to okhttp3.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
	public static final OkHttpClient CLIENT = new OkHttpClient();

	public static OkHttpRequestBuilder get() {
		return new OkHttpRequestBuilder(false, false);
	}

	/** A POST of the params as a form. */
	public static OkHttpRequestBuilder post() {
		return new OkHttpRequestBuilder(true, false);
	}

	/** A POST of content with mediaType as the body. */
	public static OkHttpRequestBuilder postString() {
		return new OkHttpRequestBuilder(true, true);
	}
}
