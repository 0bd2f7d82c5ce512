/*
 * Hosts an app-wall web page in a WebView, opened either from a chat or from a credits screen
 * depending on the COME_FROM_CHAT extra. onCreate counts entries per origin in shared preferences.
 * Once the count passes that origin's threshold, it loads the page at once instead of waiting for
 * the earn button. The inner WebViewClient watches navigations. A share-text URL either returns
 * the decoded text to the caller (chat) or forwards it to a contact picker (credits), and an SMS
 * URL hands the text to the system SMS app. The loading overlay appears in onCreate and goes away
 * when a page finishes or an exit button is pressed, and page and share events go to the analytics
 * tracker.
 */
package me.core.app.im.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.core.app.im.ad.AdManager;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class AppWallEnterActivity extends DTActivity {

    private final static String HANDLE_URL = "http://chatapp.example/kazoolinkToChatapp";
    private final static String HANDLE_TEXT = "?shareText=";
    public final static String SEND_TEXT = "send_text";
    public final static String COME_FROM_CHAT = "come_from_chat";
    public final static int REQUEST_FOR_SEND_TEXT = 1000;
    /**
     * Both templates take the publisher key as %1$d and the ad user id as %2$s. The button handler
     * and showWebViewDirect format them to load the page, and onPageFinished rebuilds the same
     * string to recognise the landing page, so the format and its arguments must stay identical in
     * all three places.
     */
    private final static String URL_FOR_CHAT = "http://kazoolink.com/publisherapp?key=%1$d&userid=%2$s&share=chatapp&shareTo=chatapp";   //add userid
    private final static String URL_FOR_CREDITS = "http://kazoolink.com/publisherapp?key=%1$d&userid=%2$s&share=chatapp&shareTo=default";       //add userid
    // Publisher key at the app wall service
    private final static int PUBLISHER_KEY = 0;
    /**
     * Compared with the number of earlier entries, so with 3 the fourth entry from chat (stored
     * count 3) is the first to open the page directly.
     */
    private final static int ENTER_COUNT_THRESHOLD_FOR_CHAT = 3;
    /**
     * Same rule for the credits origin: the sixth entry (stored count 5) is the first to open the
     * page directly.
     */
    private final static int ENTER_COUNT_THRESHOLD_FOR_GET_CREDIT = 5;

    private RelativeLayout appWallLayout;
    private WebView webView;
    private Button exitBtnWv;
    private Button exitBtnLoading;
    private Button button;
    private RelativeLayout appWallLoadingLayout;
    private ImageView loadingIv;

    /**
     * Static, so once set true they stay true for every later instance in the same process;
     * onCreate only ever sets them and never clears them.
     */
    private static boolean bShowWebViewDirectChat = false;
    private static boolean bShowWebViewDirectCredits = false;
    /**
     * Millisecond timestamp taken just before the app-wall URL is loaded; onPageFinished subtracts
     * it to report the load time.
     */
    private long openUrlTime;
    /**
     * True when the caller set COME_FROM_CHAT; it picks the URL template, the analytics labels and
     * what happens to shared text.
     */
    public boolean bChat = false;
    /**
     * Decoded share text taken from the last navigation URL that matched the share-text prefix.
     */
    private String sendText;

    private static final String screenTag = "AppWallEnterActivity";
    private static final String TAG = "Kazoolink";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_wall_enter);
        GaTracker.getInstance().onScreenName(screenTag);

        Intent intent = getIntent();
        bChat = intent.getBooleanExtra(COME_FROM_CHAT, false);

        // The stored count is read before it is incremented, so the threshold test sees only
        // earlier entries.
        if (bChat) {
            GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_enter_from_chat", null, 0);
            int enterCount = SharedPreferencesUtil.getKazooEnterFromChatCount();
            if (enterCount >= ENTER_COUNT_THRESHOLD_FOR_CHAT) {
                bShowWebViewDirectChat = true;
            }
            SharedPreferencesUtil.saveKazooEnterFromChatCount(enterCount + 1);
        } else {
            GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_enter_from_credits", null, 0);
            int enterCount = SharedPreferencesUtil.getKazooEnterFromGetCreditCount();
            if (enterCount >= ENTER_COUNT_THRESHOLD_FOR_GET_CREDIT) {
                bShowWebViewDirectCredits = true;
            }
            SharedPreferencesUtil.saveKazooEnterFromGetCreditCount(enterCount + 1);
        }

        appWallLayout = (RelativeLayout) findViewById(R.id.app_wall_webview_layout);
        webView = (WebView) findViewById(R.id.app_wall_webview);

        TextView tips1 = (TextView) findViewById(R.id.earn_credits_tips1);
        String tip1Str = getResources().getString(R.string.earn_credits_tips1);
        tips1.setText(Html.fromHtml(tip1Str));

        TextView tips2 = (TextView) findViewById(R.id.earn_credits_tips2);
        String tip2Str = getResources().getString(R.string.earn_credits_tips2);
        tips2.setText(Html.fromHtml(tip2Str));

        TextView tips3 = (TextView) findViewById(R.id.earn_credits_tips3);
        String tip3Str = getResources().getString(R.string.earn_credits_tips3);
        tips3.setText(Html.fromHtml(tip3Str));

        button = (Button) findViewById(R.id.earn_now_btn);

        // Pressing earn reveals the WebView container, records the start time and loads the URL
        // for the current origin; the loading overlay stays up until onPageFinished.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appWallLayout.setVisibility(View.VISIBLE);
                openUrlTime = System.currentTimeMillis();
                if (bChat) {
                    String url = String.format(URL_FOR_CHAT, PUBLISHER_KEY, AdManager.getAdUserId());
                    getWebView(AppWallEnterActivity.this).loadUrl(url);
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_open_webview_chat", null, 0);
                } else {
                    String url = String.format(URL_FOR_CREDITS, PUBLISHER_KEY, AdManager.getAdUserId());
                    getWebView(AppWallEnterActivity.this).loadUrl(url);
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_open_webview_credits", null, 0);
                }
            }
        });

        // JavaScript and DOM storage are enabled for the app-wall page, and caching follows normal
        // HTTP rules.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);

        // Routes navigations through AppWallWebViewClient, which intercepts share and SMS URLs and
        // dismisses the overlay.
        webView.setWebViewClient(new AppWallWebViewClient());
        // The exit button on the page and the one on the loading overlay behave the same: hide the
        // overlay, finish, and report the quit for the current origin.
        exitBtnWv = (Button) findViewById(R.id.app_wall_exit_wv);
        exitBtnWv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissLoadingViewOf(AppWallEnterActivity.this);
                finish();
                if (bChat) {
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_quit_webview_chat", null, 0);
                } else {
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_quit_webview_credits", null, 0);
                }
            }
        });

        exitBtnLoading = (Button) findViewById(R.id.app_wall_exit_loading);
        exitBtnLoading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissLoadingViewOf(AppWallEnterActivity.this);
                finish();
                if (bChat) {
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_quit_webview_chat", null, 0);
                } else {
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_quit_webview_credits", null, 0);
                }
            }
        });

        appWallLoadingLayout = (RelativeLayout) findViewById(R.id.app_wall_webview_loading);
        loadingIv = (ImageView) findViewById(R.id.custom_progress_imageview);
        // Returning false means this listener consumes no touch, leaving events to the layout's
        // own handling.
        appWallLoadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The overlay is shown in every case. When the entry threshold was reached, the page
        // starts loading at once; otherwise it waits for the earn button.
        showLoadingView();
        if (bChat) {
            if (bShowWebViewDirectChat) {
                showWebViewDirect();
            }
        } else {
            if (bShowWebViewDirectCredits) {
                showWebViewDirect();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its container before destroy() so it is out of the view
        // hierarchy when its resources are released.
        dismissLoadingView();
        if (appWallLayout != null && webView != null) {
            appWallLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }

    }

    /**
     * Same steps as the earn button's click handler, used when onCreate opens the page without
     * waiting for the button.
     */
    private void showWebViewDirect() {
        appWallLayout.setVisibility(View.VISIBLE);
        openUrlTime = System.currentTimeMillis();
        if (bChat) {
            String url = String.format(URL_FOR_CHAT, PUBLISHER_KEY, AdManager.getAdUserId());
            webView.loadUrl(url);
            GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_open_webview_chat", null, 0);
        } else {
            String url = String.format(URL_FOR_CREDITS, PUBLISHER_KEY, AdManager.getAdUserId());
            webView.loadUrl(url);
            GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_open_webview_credits", null, 0);
        }
    }


    /**
     * Spins the progress image one full turn every 2000 ms around its centre, at constant speed
     * and without end, and hides the page's exit button while the overlay is visible;
     * dismissLoadingView reverses all three changes.
     */
    private void showLoadingView() {
        Animation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        loadingIv.clearAnimation();
        loadingIv.setAnimation(animation);
        animation.startNow();
        appWallLoadingLayout.setVisibility(View.VISIBLE);
        exitBtnWv.setVisibility(View.GONE);
    }

    private void dismissLoadingView() {
        loadingIv.clearAnimation();
        appWallLoadingLayout.setVisibility(View.GONE);
        exitBtnWv.setVisibility(View.VISIBLE);
    }

    /**
     * Static helper taking the activity explicitly; the exit listeners and the WebView client call
     * it.
     */
    public static void dismissLoadingViewOf(AppWallEnterActivity activity) {
        activity.dismissLoadingView();
    }

    public static RelativeLayout getAppWallLayout(AppWallEnterActivity activity) {
        return activity.appWallLayout;
    }

    public static WebView getWebView(AppWallEnterActivity activity) {
        return activity.webView;
    }

    public static void setOpenUrlTime(AppWallEnterActivity activity, long openUrlTime) {
        activity.openUrlTime = openUrlTime;
    }

    public static long getOpenUrlTime(AppWallEnterActivity activity) {
        return activity.openUrlTime;
    }

    public static String getSendText(AppWallEnterActivity activity) {
        return activity.sendText;
    }

    public static void setSendText(AppWallEnterActivity activity, String sendText) {
        activity.sendText = sendText;
    }

    public class AppWallWebViewClient extends WebViewClient {

        /**
         * Returning true keeps the WebView from loading the share or SMS URL itself; any other URL
         * returns false and loads normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TZLog.i(TAG, "shouldOverrideUrlLoading url " + url);
            // Uses contains rather than startsWith, so the prefix may sit anywhere in the URL. The
            // text is everything after the first ?shareText=, percent-decoded, so a URL ending
            // ?shareText=hi%20there gives "hi there".
            if (url.contains(HANDLE_URL + HANDLE_TEXT)) {
                sendText = url.substring(url.indexOf(HANDLE_TEXT) + HANDLE_TEXT.length());
                sendText = Uri.decode(sendText);
                // From chat, the text goes back to the caller under SEND_TEXT and the activity
                // closes; from credits, a contact picker starts and this page stays open.
                if (bChat) {
                    Intent intent = new Intent();
                    intent.putExtra(SEND_TEXT, sendText);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(AppWallEnterActivity.this, AppWallContactsSelectActivity.class);
                    intent.putExtra(SEND_TEXT, sendText);
                    startActivity(intent);
                }

                return true;
            } else if (url.startsWith(HANDLE_URL + "sms")) {
                // The SMS body is copied after ?shareText= without decoding into an sms: URI. If
                // the URL lacks ?shareText=, indexOf gives -1 and the body starts at index 10, one
                // less than the prefix length of 11.
                String smsContent = url.substring(url.indexOf(HANDLE_TEXT) + HANDLE_TEXT.length());
                TZLog.i(TAG, " Sms conent " + smsContent);
                String smsUrl = "sms:?body=" + smsContent;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(smsUrl));
                view.getContext().startActivity(intent);
                GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_send_by_sms", null, 0);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            TZLog.i(TAG, "onPageStarted url " + url);
            if (url.contains(HANDLE_URL + HANDLE_TEXT)) {
                sendText = url.substring(url.indexOf(HANDLE_TEXT) + HANDLE_TEXT.length());
                sendText = Uri.decode(sendText);
                if (bChat) {
                    Intent intent = new Intent();
                    intent.putExtra(SEND_TEXT, sendText);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(AppWallEnterActivity.this, AppWallContactsSelectActivity.class);
                    intent.putExtra(SEND_TEXT, sendText);
                    startActivity(intent);
                    view.stopLoading();
                }
            } else if (url.startsWith(HANDLE_URL + "sms")) {
                String smsContent = url.substring(url.indexOf(HANDLE_TEXT) + HANDLE_TEXT.length());
                TZLog.i(TAG, "OnPageStarted Sms conent " + smsContent);
                String smsUrl = "sms:?body=" + smsContent;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(smsUrl));
                view.getContext().startActivity(intent);
                view.stopLoading();
                GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_send_by_sms", null, 0);
            } else if (url.contains("twitter.com/share?")) {
                TZLog.i(TAG, "share via twitter");
                GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_send_by_tw", null, 0);
            } else if (url.contains("www.facebook.com")) {
                TZLog.i(TAG, "share via facebook");
                GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_send_by_fb", null, 0);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            TZLog.i(TAG, "onPageFinished url = " + url);
            dismissLoadingViewOf(AppWallEnterActivity.this);
            if (bChat) {
                if (url.equals(String.format(URL_FOR_CHAT, PUBLISHER_KEY, AdManager.getAdUserId()))) {


                    String costTime = String.valueOf((System.currentTimeMillis() - getOpenUrlTime(AppWallEnterActivity.this)) / 1000) + "s";
                    TZLog.i(TAG, "onPageFinished costTime " + costTime);
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_webview_page_finish", costTime, 0);

                }
            } else {
                if (url.equals(String.format(URL_FOR_CREDITS, PUBLISHER_KEY, AdManager.getAdUserId()))) {


                    String costTime = String.valueOf((System.currentTimeMillis() - getOpenUrlTime(AppWallEnterActivity.this)) / 1000) + "s";
                    TZLog.i(TAG, "onPageFinished costTime " + costTime);
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_webview_page_finish", costTime, 0);
                } else if (url.contains("kazoolink.com/publisherapp") && url.contains("post_id")) {
                    TZLog.i(TAG, "onPageFinished facebook share success");
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_send_by_fb_success", null, 0);
                } else if (url.contains("twitter.com/intent/tweet/complete")) {
                    TZLog.i(TAG, "onPageFinished twitter share success");
                    GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_send_by_tw_success", null, 0);
                }
            }
        }
    }
}
