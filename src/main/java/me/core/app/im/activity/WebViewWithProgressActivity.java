/*
 * Shows a web page and rewards the user for staying on it. After the first page load with no
 * error, a countdown of timeIntervalSecond seconds updates the title each second. When it ends, it
 * sets an OK result carrying EXTRA_TOP_BONUS, which the caller reads after startActivityForResult.
 * webviewStateListener sets isPageLoadFailed on errors, starts the timer once in onPageFinished,
 * and intercepts the offerwall, go-back and check-in URLs the same way the help page does. The
 * done button leaves through back handling, and onDestroy cancels the timer.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import app.stats.TrackingEvents;
import apptype.UrlConstants;
import me.core.app.im.mvp.base.ui.WebViewBaseAcitivity;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class WebViewWithProgressActivity extends WebViewBaseAcitivity {

    private static final String TAG = "WebViewWithProgressActivity";
    /**
     * Extra key carrying the countdown length in seconds.
     */
    private static final String TIME_INTERVAL_SECOND = "time_interval_second";
    /**
     * Result extra that is set to true once the countdown completes.
     */
    public static final String EXTRA_TOP_BONUS = "top_bonus";

    private int title_int;
    private FrameLayout mWebViewContainer;
    private TextView title;
    private String URL;
    /**
     * The default of 5 applies only when there are no extras; when extras exist but lack the key,
     * the value is 0.
     */
    private int timeIntervalSecond = 5;
    public static String OpenUrlStr = "openUrl";
    /**
     * Keeps the countdown from starting more than once, since onPageFinished can fire for several
     * loads.
     */
    private boolean isCountDownStarted;
    /**
     * Set by any load error and never cleared, so it blocks the countdown for the rest of this
     * activity's life.
     */
    private boolean isPageLoadFailed;
    private CountDownTimer countDownTimer;

    public static void startActivity(Activity activity, String title, String url, int timeIntervalSecond, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("title_text", title);
        bundle.putString("URL", url);
        bundle.putBoolean("need_place_host", true);
        bundle.putInt(TIME_INTERVAL_SECOND, timeIntervalSecond);
        Intent intent = new Intent(activity, WebViewWithProgressActivity.class);
        intent.putExtras(bundle);
        // Launched for a result so the caller can read EXTRA_TOP_BONUS or the intercepted URL.
        activity.startActivityForResult(intent,requestCode);
    }


    @Override
    public FrameLayout getWebViewContainer() {
        return mWebViewContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_with_progress);

        GaTracker.getInstance().trackScreen(TAG);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            title_int = b.getInt("Title");
            URL = b.getString("URL");
            timeIntervalSecond = b.getInt(TIME_INTERVAL_SECOND);
        }
        TZLog.i(TAG, "WebViewActivity...URL=" + URL + " timeIntervalSecond:" + timeIntervalSecond);
        // Built before the views are found, but its callbacks run only after start in
        // onPageFinished, by which time title is set. For example, 5 seconds gives a 5000 ms timer
        // that ticks every 1000 ms.
        countDownTimer = new CountDownTimer(timeIntervalSecond * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds left are truncated, so 4980 ms shows as 4.
                String temp = String.valueOf((int) (millisUntilFinished / 1000));
                TZLog.d(TAG, "Top, onTick:" + temp);
                title.setText(getString(R.string.top_share_tips_reward_after, temp));
            }

            @Override
            public void onFinish() {
                TZLog.d(TAG, "Top, onTick onFinish");
                title.setText(getString(R.string.top_share_tips_has_reward));
                Intent intent = new Intent();
                intent.putExtra(EXTRA_TOP_BONUS, true);
                // The result is set but the activity stays open; a later goBack replaces it with
                // the URL result.
                setResult(Activity.RESULT_OK, intent);
            }
        };

        findView();
        initView();
        initWebViewAndProgressView();
        // The loading text shows until the countdown's first tick replaces it.
        title.setText(getString(R.string.top_share_tips_loading));
        loadUrl(URL,webviewStateListener);
    }

    private void findView() {
        title = (TextView) findViewById(R.id.webview_title);
        mWebViewContainer = (FrameLayout) findViewById(R.id.webview_webview);

        LinearLayout top_done = (LinearLayout) findViewById(R.id.webview_top_done);
        top_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewWithProgressActivity.this.dispatchBackPressed();
            }
        });
    }

    private void initView() {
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
            TZLog.d(TAG, "Top, onPageFinished:" + url);

            // The countdown needs no earlier error, no earlier start and a built timer; the
            // success event is tracked only together with that single start.
            if(!isCountDownStarted && !isPageLoadFailed && null != countDownTimer) {
                GaTracker.getInstance().trackStatus("TopProject", TrackingEvents.webViewSuccess);
                countDownTimer.start();
                isCountDownStarted = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TZLog.e(TAG, "shouldOverrideUrlLoading:" + url);
            TZLog.i(TAG, "WebViewActivity...openUrl=" + url);
            // Exact string checks; returning true consumes the URL so the WebView does not load
            // it.
            if (UrlConstants.CN_OFFERWALL_URL.equals(url)) {
                TZLog.i(TAG, "WebViewActivity...cn offerwall");
                goBack(url);
                return true;
            } else if (UrlConstants.EN_OFFERWALL_URL.equals(url)) {
                TZLog.i(TAG, "WebViewActivity...en offerwall");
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
            // Read in onPageFinished so that a page which reported an error never starts the
            // reward countdown.
            isPageLoadFailed = true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Uses the same scaling as the help page: 0–100 progress times 100, so 75 becomes
            // 7500.
            WebViewWithProgressActivity.this.setProgress(progress * 100);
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
     * Overwrites any bonus result the countdown has already set, then finishes.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != countDownTimer) {
            // Cancelling keeps onTick and onFinish from touching the title or the result after
            // destruction.
            countDownTimer.cancel();
        }
        if (null != mWebViewContainer) {
            mWebViewContainer.removeAllViews();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
