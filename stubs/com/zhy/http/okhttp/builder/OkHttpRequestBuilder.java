// Stands in for the okhttputils request builders (GetBuilder, PostFormBuilder, PostStringBuilder).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestBuilder {
	private final boolean post;
	private final boolean stringBody;
	private String url;
	private String content;
	private MediaType mediaType;
	private final Map<String, String> params = new LinkedHashMap<>();
	private final Map<String, String> headers = new LinkedHashMap<>();

	public OkHttpRequestBuilder(boolean post, boolean stringBody) {
		this.post = post;
		this.stringBody = stringBody;
	}

	public OkHttpRequestBuilder url(String url) {
		this.url = url;
		return this;
	}

	public OkHttpRequestBuilder addParams(String key, String value) {
		params.put(key, value);
		return this;
	}

	public OkHttpRequestBuilder params(Map<String, String> params) {
		if (params != null) {
			this.params.putAll(params);
		}
		return this;
	}

	public OkHttpRequestBuilder addHeader(String key, String value) {
		headers.put(key, value);
		return this;
	}

	public OkHttpRequestBuilder headers(Map<String, String> headers) {
		if (headers != null) {
			this.headers.putAll(headers);
		}
		return this;
	}

	public OkHttpRequestBuilder content(String content) {
		this.content = content;
		return this;
	}

	public OkHttpRequestBuilder mediaType(MediaType mediaType) {
		this.mediaType = mediaType;
		return this;
	}

	public RequestCall build() {
		Request.Builder builder = new Request.Builder();
		for (Map.Entry<String, String> header : headers.entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}
		if (!post) {
			HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				urlBuilder.addQueryParameter(param.getKey(), param.getValue());
			}
			builder.url(urlBuilder.build());
		} else if (stringBody) {
			builder.url(url).post(RequestBody.create(mediaType, content));
		} else {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				form.add(param.getKey(), param.getValue());
			}
			builder.url(url).post(form.build());
		}
		return new RequestCall(builder.build());
	}
}
