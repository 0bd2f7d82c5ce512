package me.core.app.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.core.app.im.mvp.base.ui.WebViewBaseAcitivity;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * Shows the page under the "url" extra with the "title" extra as its title. A subclass talks to
 * the page through a WebViewInteractListener (JS prompts and page-finished).
 */
public class WebViewCommonActivity extends WebViewBaseAcitivity {
    private static final String TAG = "WebViewCommonActivity";
    private FrameLayout mWebViewContainer;
    private WebViewInteractListener mInteractListener;

    public interface WebViewInteractListener {
        boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

        void onPageFinished(WebView view, String url);
    }

    public static void startActivity(Context context, String title, String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebViewCommonActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public void setClientAndWebViewInteractListener(WebViewInteractListener listener) {
        mInteractListener = listener;
    }

    @Override
    public FrameLayout getWebViewContainer() {
        return mWebViewContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mWebViewContainer = (FrameLayout) findViewById(R.id.webview_webview);
        ((TextView) findViewById(R.id.webview_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.fl_more).setVisibility(View.GONE);
        findViewById(R.id.fl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBackPressed();
            }
        });
        initWebViewAndProgressView();
        loadUrl(getIntent().getStringExtra("url"), new WebViewStateListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mInteractListener != null) {
                    mInteractListener.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                TZLog.e(TAG, "onReceivedError:" + errorCode + " " + description + " " + failingUrl);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return mInteractListener != null && mInteractListener.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }
}
