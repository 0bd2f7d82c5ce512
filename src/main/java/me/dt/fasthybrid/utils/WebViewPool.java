/*
 * Keeps one preconfigured BridgeWebView in a process-wide singleton. getBridgeWebView creates it
 * lazily with the given Context, and unBindWebView tears it down so that the next request builds a
 * new one.
 */
package me.dt.fasthybrid.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import me.dt.libok.test.log.LLog;

public class WebViewPool {
    public static final String TAG = "WebViewPool";

    /**
     * The view, and the Context that created it, stay referenced until unBindWebView runs.
     */
    public WebView mWebView;

    public static class WebViewPoolHolder {
        public static WebViewPool INSTANCE = new WebViewPool();
    }

    public static WebViewPool getInstance() {
        return WebViewPoolHolder.INSTANCE;
    }

    private void initWebView(Context context) {
        BridgeWebView webView = new BridgeWebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView = webView;
        LLog.d(TAG, "hybrid, initWebView");
    }

    /**
     * The Context is used only when no view exists yet; later calls return the same instance
     * whatever Context is passed.
     */
    public BridgeWebView getBridgeWebView(Context context) {
        if (mWebView == null) {
            init(context);
        }
        return (BridgeWebView) mWebView;
    }

    public void init(Context context) {
        initWebView(context);
    }

    /**
     * Loads an empty URL and clears history, then removes the view from its parent before calling
     * destroy. Nulling the field makes getBridgeWebView build a fresh view next time.
     */
    public void unBindWebView() {
        if (mWebView == null) {
            return;
        }
        mWebView.loadUrl("");
        mWebView.clearHistory();
        ViewParent parent = mWebView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mWebView);
        }
        mWebView.destroy();
        mWebView = null;
    }
}
