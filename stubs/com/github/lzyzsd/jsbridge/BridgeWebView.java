// Stands in for com.github.lzyzsd.jsbridge.BridgeWebView (JS bridge): a WebView passing named messages between page and Java.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import handlers.CallBackFunction;
import handlers.Handler2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page calls window.WebViewJavascriptBridgeNative.send(handlerName, data, callbackId); a Java
 * handler's answer, and callHandler's message, reach the page's
 * WebViewJavascriptBridge._handleMessageFromNative(json) as {responseId, responseData} or
 * {handlerName, data, callbackId}. The page answers a callHandler with send(null, data, callbackId).
 */
public class BridgeWebView extends WebView {
	private final Map<String, Handler2> handlers = new HashMap<>();
	private final Map<String, CallBackFunction> callbacks = new HashMap<>();
	private long uniqueId;

	public BridgeWebView(Context context) {
		this(context, null);
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, "WebViewJavascriptBridgeNative");
	}

	/** Called by the page (on a background thread): handles the message on the main thread. */
	@JavascriptInterface
	public void send(String handlerName, String data, String callbackId) {
		post(() -> receive(handlerName, data, callbackId));
	}

	public void registerHandler(String handlerName, Handler2 handler) {
		handlers.put(handlerName, handler);
	}

	public void unregisterHandler(String handlerName) {
		handlers.remove(handlerName);
	}

	public void callHandler(String handlerName, String data, CallBackFunction callBack) {
		String callbackId = null;
		if (callBack != null) {
			callbackId = "JAVA_CB_" + (++uniqueId);
			callbacks.put(callbackId, callBack);
		}
		dispatch(message("handlerName", handlerName, "data", data, "callbackId", callbackId));
	}

	private void receive(String handlerName, String data, final String callbackId) {
		if (handlerName == null) {
			CallBackFunction callBack = callbacks.remove(callbackId);
			if (callBack != null) {
				callBack.onCallBack(data);
			}
			return;
		}
		Handler2 handler = handlers.get(handlerName);
		if (handler != null) {
			handler.handler(data, new CallBackFunction() {
				@Override
				public void onCallBack(String responseData) {
					if (callbackId != null) {
						dispatch(message("responseId", callbackId, "responseData", responseData));
					}
				}
			});
		}
	}

	private static JSONObject message(String... keysAndValues) {
		JSONObject message = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				message.putOpt(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return message;
	}

	private void dispatch(JSONObject message) {
		evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");", null);
	}
}
