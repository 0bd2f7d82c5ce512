package handlers;

import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/** The client of a BridgeWebView; bridge messages travel through the view's JavaScript interface. */
public class BridgeWebViewClient extends WebViewClient {
    public final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
