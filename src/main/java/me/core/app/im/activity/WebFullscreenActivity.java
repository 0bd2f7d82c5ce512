/*
 * Shows a single web page full screen, from a URL that the static start helper puts into the
 * launching Intent. onCreate finishes at once when the URL extra is missing. Otherwise it sets up
 * a JavaScript-enabled WebView with pinch zoom and no zoom buttons, fitted to the page's wide
 * viewport. A WebViewClient shows the progress bar when a page starts and hides it when the page
 * finishes or a load error is reported.
 */
package me.core.app.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import stats.AnalyticsTracker;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class WebFullscreenActivity extends DTActivity {

    private static final String TAG = "WebFullscreenActivity";

    public static final String EXTRA_URL = "extra_url";

    private ProgressBar progressBar;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebFullscreenActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the layout is laid out without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web_fullscreen);
        AnalyticsTracker.getInstance().trackScreen("WebFullscreenActivity");

        Intent intent = getIntent();
        final String url = intent.getStringExtra(EXTRA_URL);
        // Without a URL there is nothing to load, so the screen closes instead of showing an empty
        // WebView.
        if (null == url) {
            TZLog.e(TAG, "can not show offer, because url is null");
            finish();
            return;
        }
        WebView webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        TZLog.d(TAG, url);

        webView.loadUrl(url);
    }

    /**
     * A public method taking a View is the signature Android requires for a handler named in a
     * layout's android:onClick attribute.
     */
    public void onClose(View view) {
        finish();
    }
}
