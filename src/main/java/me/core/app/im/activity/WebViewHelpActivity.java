/*
 * Shows a help web page in an embedded WebView, with an optional title from a resource id, a close
 * button and a menu that opens the page in an external browser or reloads it. onCreate reads the
 * URL from the extras, binds the views, lets the base class set up the WebView and loads the page
 * through webviewStateListener. That listener intercepts a few fixed URLs: the offerwall and
 * go-back links end the screen with the URL as its result, and the check-in link opens
 * CheckinActivity. A GaTimerUtils instance is started in onResume and cancelled in onStop.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import app.dialog3.DialogFactory;
import apptype.UrlConstants;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.base.ui.WebViewBaseAcitivity;
import me.core.app.im.util.GaTimerUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class WebViewHelpActivity extends WebViewBaseAcitivity {

    private static final String TAG = "WebViewHelpActivity";
    /**
     * String resource id taken from the "Title" extra; it is 0 when the extra is absent, and then
     * the title is hidden.
     */
    private int title_int;
    private FrameLayout mWebViewContainer;
    private TextView title;
    /**
     * Page address from the "URL" extra, reused later by the menu's browser and refresh actions.
     */
    private String URL;
    /**
     * Result-intent key under which goBack returns the intercepted URL to the caller.
     */
    public static String OpenUrlStr = "openUrl";
    private GaTimerUtils mGaTimerUtils;

    /**
     * Packs the title text, URL and need_place_host flag into extras and starts WebViewActivity
     * from the given context; the current activity from DTApplication is used only to build the
     * intent.
     */
    public static void startActivity(Context context, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title_text", title);
        bundle.putString("URL", url);
        bundle.putBoolean("need_place_host", true);
        Context currentContext = DTApplication.getInstance().getCurrentActivity();
        Intent intent = new Intent(currentContext, WebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    public FrameLayout getWebViewContainer() {
        return mWebViewContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        GaTracker.getInstance().trackScreen(TAG);

        // Extras may be missing, in which case title_int stays 0 and URL stays null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            title_int = b.getInt("Title");
            URL = b.getString("URL");
        }
        TZLog.i(TAG, "URL=" + URL);

        // findView has to run before initView, which dereferences title, and before the WebView
        // setup and load that follow.
        findView();
        initView();
        initWebViewAndProgressView();
        loadUrl(URL,webviewStateListener);
        // Created here so that onResume, which always comes after onCreate, finds it non-null.
        mGaTimerUtils = new GaTimerUtils();
    }

    private void findView() {
        title = (TextView) findViewById(R.id.webview_title);
        mWebViewContainer = (FrameLayout) findViewById(R.id.webview_webview);
    }

    private void initView() {
        // Bundle.getInt returns 0 for a missing key, so only a real resource id shows the title.
        if (title_int > 0) {
            title.setText(title_int);
            final String title_string = getString(title_int);
            // The text width is measured now, but the view width is read in a posted runnable
            // because it is 0 until layout has run.
            final float textWidth = title.getPaint().measureText(title_string);
            title.post(new Runnable() {
                @Override
                public void run() {
                    int width = title.getWidth();
                    if (width > 0) {//可以获取到宽度
                        if (width < textWidth) {//base width < textwidth
                            // For example, a title 300 px wide holding 360 px of text drops to 14
                            // dip.
                            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        }
                    }
                }
            });
        } else {
            title.setVisibility(View.GONE);
        }

        FrameLayout fl_close = (FrameLayout) findViewById(R.id.fl_close);
        fl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewHelpActivity.this.dispatchBackPressed();
            }
        });
        FrameLayout fl_more = (FrameLayout) findViewById(R.id.fl_more);
        fl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    private WebViewStateListener webviewStateListener = new WebViewStateListener() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // page is started
            TZLog.e(TAG, "onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // page is finished
            TZLog.e(TAG, "onPageFinished:" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TZLog.e(TAG, "shouldOverrideUrlLoading:" + url);
            TZLog.i("WebViewActivity", "WebViewActivity...openUrl=" + url);
            // These are exact string matches. Returning true stops the WebView from loading the
            // URL itself, and false lets it navigate normally.
            if (UrlConstants.CN_OFFERWALL_URL.equals(url)) {
                TZLog.i("WebViewActivity", "WebViewActivity...cn offerwall");
                // Both offerwall links and the go-back link close this screen and hand the URL
                // back through goBack; the check-in link opens CheckinActivity and leaves this
                // page open.
                goBack(url);
                return true;
            } else if (UrlConstants.EN_OFFERWALL_URL.equals(url)) {
                TZLog.i("WebViewActivity", "WebViewActivity...en offerwall");
                goBack(url);
                return true;
            } else if (UrlConstants.GO_BACK_URL.equals(url)) {
                goBack(url);
                return true;
            } else if (UrlConstants.CHECKIN_URL.equals(url)) {
                gotoCheckinActivity();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Error
            TZLog.e(TAG, "onReceivedError:" + errorCode + " + " + description + " + " + failingUrl);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Scales the 0–100 page progress to the 0–10000 range of Activity.setProgress, so 42
            // becomes 4200.
            WebViewHelpActivity.this.setProgress(progress * 100);
            TZLog.e(TAG, "onProgressChanged:" + progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            TZLog.e(TAG, "onReceivedTitle:" + title);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return false;
        }
    };

    /**
     * Returns the URL under OpenUrlStr with RESULT_OK and finishes; the caller receives it only if
     * it used startActivityForResult.
     */
    private void goBack(String url) {
        Intent intent = new Intent();
        intent.putExtra(OpenUrlStr, url);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void gotoCheckinActivity() {
        Intent intent = new Intent();
        intent.setClass(this, CheckinActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a two-item menu whose clicks are matched by label text, not by position.
     */
    private void showDialog() {
        final String[] labelArray;
        final String openWithAndroidBrower;
        final String refresh;
        openWithAndroidBrower = getString(R.string.web_view_android_browser);
        refresh = getString(R.string.web_view_refresh);
        labelArray = new String[]{openWithAndroidBrower, refresh};
        DialogFactory.showDialog(
                this,
                null,
                null,
                labelArray, null,
                new DialogFactory.ItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Ignores any index beyond the two labels.
                        if (which < labelArray.length) {
                            String label = labelArray[which];
                            if (label.equals(openWithAndroidBrower)) {
                                Activity currentActivity = DTApplication.getInstance().getCurrentActivity();
                                // Opens the URL that was first loaded, not any page reached since,
                                // in an external viewer started from the current foreground
                                // activity.
                                currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
                            } else if (label.equals(refresh)) {
                                // Refresh reloads the starting URL through the same listener.
                                loadUrl(URL, webviewStateListener);
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mWebViewContainer) {
            // Detaches the WebView from the layout once the activity is destroyed.
            mWebViewContainer.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with CancelTimer in onStop; the same value 15 is passed each time the activity
        // resumes.
        mGaTimerUtils.StartTimer(15);
    }

    @Override
    public void onStop() {
        super.onStop();
        mGaTimerUtils.CancelTimer();
    }
}
