/*
 * Hosts one web page, whose URL comes from the launching intent, inside a JS-bridge WebView, and
 * surrounds it with a native navigation bar, a progress bar, an error view and two ad banners.
 * Setup runs in onCreate: read the URL, find the views, register the "AppBridgeSuperFn" handler,
 * load the page, configure the WebView, then subscribe to EventBus. Messages from the page reach
 * handler(), which passes them to PerformActionWrapper; the wrapper calls back into
 * performAppCallJSAction and performAppUINavigatorAction, and replies go to the page's
 * "JSBridgeSuperFn" through callJSHandler. Back presses are shared between WebView history, the
 * navPendingBack flag set by FlagPair events, and an OnBackPressedCallback whose enabled state is
 * recomputed after each page finish and each FlagPair. A page-back reply is deferred: handler
 * stores the request, onStop marks it, and onResume sends it.
 */
package me.core.app.im.mvp.modules.webactivity.eventdt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import app.stats.GaTracker;

import app.dialog3.DialogFactory;

import app.state.ConfigState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.util.ToolsForAll;

import handlers.CallBackFunction;
import handlers.Handler2;

import app.hybrid.PerformActionWrapper;

import settings.FlagPair;
import settings.ScaleSetting;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.ad.AdListManager;
import me.core.app.im.ad.banner.NativeAdBannerView;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.mvp.modules.point.manager.PointManager;
import me.core.app.im.mvp.modules.webactivity.eventdt.data.client.DTUserInfo;
import me.elrania.app.im.core.R;
import me.dt.fasthybrid.data.BasePerformAction;
import me.dt.fasthybrid.data.client.ClientToJSBusinessResponse;
import me.dt.fasthybrid.data.js.JSToClientData;
import me.dt.fasthybrid.webview.InterceptorWebViewClient;
import me.dt.imageloader.ImageLoader;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the back, right-nav and refresh buttons, as the action
 * listener handed to PerformActionWrapper, and as the bridge handler registered under
 * "AppBridgeSuperFn".
 */
public class DTEventWebViewActivity extends DTActivity implements View.OnClickListener, BasePerformAction.OnPerformAppActionListener, Handler2 {
    private static final String TAG = "DTEventWebViewActivity";
    /**
     * Bundle key written by start and read by initData.
     */
    public static final String INTENT_URL = "url";
    /**
     * Holds the same object as this, assigned in onCreate; used as the Context for dialogs,
     * drawables, image loading and PerformActionWrapper.
     */
    protected DTActivity activity;
    protected BridgeWebView bridgeWebView;
    /**
     * Stays null when the extra is absent; a null or empty value makes onCreate finish before any
     * view or handler setup.
     */
    protected String urlStr;
    /**
     * Inflated in initView and appended to rlWebViewContainer; the WebViewClient shows it when a
     * load starts and hides it when the load finishes.
     */
    protected ProgressBar progressBar = null;

    private RelativeLayout rlNavContainer;
    private RelativeLayout rlWebViewContainer;
    private FrameLayout flNavRight;
    private ImageView ivNavBack;
    private ImageView ivNavRight;
    private TextView tvNavRight;
    private TextView tvTitle;
    private View viewDivide;
    private FrameLayout flErrorViewContainer;

    /**
     * True only after a main-frame load error; onPageStarted clears it. It decides which container
     * updatePage shows and whether the page title is replaced by the network-error string.
     */
    private boolean isReceivedError;
    /**
     * Overwritten by every non-null navigator message; showNavigatorMoreAlert adds the browser
     * item only when the value is exactly 1.
     */
    private int isOpenWithBrowserShow = 1; // 0 - not show, 1 - show, default show
    /**
     * When true, tapping the right nav button opens the more dialog; when false, the tap sends a
     * success reply for lastJSToClientDataForNavigator instead.
     */
    private boolean isNavRightMore = true;
    /**
     * handler assigns this on every action that performAction accepts, so a later accepted action
     * whose isType50 is false clears a pending page-back.
     */
    private boolean checkPageBackNeeded = false; // use to check page back before onStop and then send result after onResume
    /**
     * Set only while a page-back is pending; onResume clears it again after sending the reply.
     */
    private boolean isOnStopCalled = false;
    private NativeAdBannerView mAdBannerView;
    /**
     * Stays null until the first ScaleSetting event looks the view up, which is why onResume and
     * onDestroy check it first.
     */
    private NativeAdBannerView popAdBannerView;

    private OnBackPressedCallback backPressedCallback;
    /**
     * Request captured in handler when isType50 is true; its success reply goes out in onResume
     * after the activity returns from onStop.
     */
    private JSToClientData lastJSToClientDataForPageBack;
    private JSToClientData lastJSToClientDataForNavPendingBack; // last JSToClientData for nav pending back
    private JSToClientData lastJSToClientDataForNavigator; // last JSToClientData for Navigator
    /**
     * Copied from a FlagPair's primary value. While it is true, a back press with no WebView
     * history sends a success reply and keeps the activity open, and the back callback stays
     * enabled.
     */
    private boolean navPendingBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback sends back presses to performBackNavigation; updateBackPressedCallbackState
        // and performBackNavigation turn it on and off.
        backPressedCallback = registerBackPressedCallback(false, new Runnable() {
            @Override
            public void run() {
                performBackNavigation();
            }
        });
        setContentView(R.layout.activity_webview_common_event);
        GaTracker.getInstance().trackScreen(TAG);
        activity = this;
        // Must run before the check below, because it is the only place urlStr is assigned.
        initData();

        // Returning here skips view lookup, the bridge handler and EventBus registration, so
        // onDestroy later finds bridgeWebView null and skips WebView teardown.
        if (TextUtils.isEmpty(urlStr)) {
            TZLog.e(TAG, "CommonEvent, URL str is empty!");
            finish();
            return;
        }

        // Must come first, because it assigns bridgeWebView; every later step returns early when
        // that field is null.
        initView();
        // Calls from the page under this name arrive in handler(); onDestroy unregisters the name
        // before the WebView is destroyed.
        bridgeWebView.registerHandler("AppBridgeSuperFn", this);
        loadUrl(urlStr);
        initWebViewSettings();
        initWebViewClient();
        initWebChromeClient();
        // From here on, the three @Subscribe methods receive ScaleSetting, FlagPair and
        // ConfigState events on the main thread.
        EventBus.getDefault().register(this);
    }

    private void initExtraClientInfo() {
        // Posted so it runs after layout, when the nav bar has its real height. Width is the
        // visible window frame width; height is the frame height minus the nav bar. For example, a
        // 1080x2200 frame with a 150px bar gives 1080x2050.
        rlWebViewContainer.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                //Get the view visible area
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int navHeight = getNavContainerOf(DTEventWebViewActivity.this).getHeight();
                int webViewWidth = rect.width();
                int webViewHeight = rect.height() - navHeight;
                // These sizes are stored on the PerformActionWrapper singleton, which this
                // activity also uses to handle bridge actions.
                PerformActionWrapper.getInstance().setWidth(webViewWidth);
                PerformActionWrapper.getInstance().setHeight(webViewHeight);
                TZLog.d(TAG, "CommonEvent, navHeight=" + navHeight + " webViewWidth=" + webViewWidth + " webViewHeight=" + webViewHeight);
            }
        });
    }

    private void initWebViewSettings() {
        if (bridgeWebView == null) {
            TZLog.e(TAG, "CommonEvent, initWebViewSettings JS Bridge is empty!");
            return;
        }
        WebSettings webSettings = bridgeWebView.getSettings();

        // 支持DOM storage API
        webSettings.setDomStorageEnabled(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        // The cache mode depends on login state and hybrid version sync, as decided in
        // adjustCacheMode.
        adjustCacheMode(webSettings);
        webSettings.setLoadWithOverviewMode(true);
        // 一个https的页面只加载http的图片和媒体, 不加载http的脚本
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Appends DTUserInfo.getDTUserAgent() to the WebView's default user agent, separated by
        // one space, so the page's requests carry both.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + DTUserInfo.getDTUserAgent());
        bridgeWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    /**
     * Login state alone picks the mode in both outer branches: logged in gives LOAD_NO_CACHE,
     * logged out gives LOAD_CACHE_ELSE_NETWORK. Apart from the log text, the sync check only
     * matters when the version is not synced and the user is logged in, because that case also
     * calls saveHybridVersion.
     */
    public void adjustCacheMode(WebSettings webSettings) {
        if (PointManager.getInstance().isHybridVersionSynced()) {
            TZLog.i(TAG, "Use LocalWebViewCache");
            if (AppConnectionManager.getInstance().isLoggedIn())
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            else
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            if (AppConnectionManager.getInstance().isLoggedIn()) {
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                PointManager.getInstance().saveHybridVersion();
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            TZLog.i(TAG, "Use server resource");
        }
    }

    /**
     * Passes the URL under INTENT_URL in a Bundle so that initData can find it with containsKey.
     */
    public static void start(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_URL, url);
        Intent intent = new Intent(context, DTEventWebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * These static accessors give the anonymous inner classes, such as the posted runnables and
     * WebView clients, an explicit instance through which to read and change private state.
     */
    public static boolean isReceivedErrorOf(DTEventWebViewActivity activity) {
        return activity.isReceivedError;
    }

    public static RelativeLayout getNavContainerOf(DTEventWebViewActivity activity) {
        return activity.rlNavContainer;
    }

    public static TextView getTitleViewOf(DTEventWebViewActivity activity) {
        return activity.tvTitle;
    }

    public static void setReceivedErrorOf(DTEventWebViewActivity activity, boolean receivedError) {
        activity.isReceivedError = receivedError;
    }

    public static void performBackNavigationOf(DTEventWebViewActivity activity) {
        activity.performBackNavigation();
    }

    public static void updateBackPressedCallbackOf(DTEventWebViewActivity activity) {
        activity.updateBackPressedCallbackState();
    }

    public static void updateTitleOf(DTEventWebViewActivity activity, String title) {
        activity.updateTitle(title);
    }

    /**
     * Checks in order: WebView history first; then a pending nav back, which sends the stored
     * reply and leaves the activity open; otherwise it disables the callback and finishes.
     * Disabling first stops the callback from catching further back presses while the activity
     * finishes.
     */
    private void performBackNavigation() {
        if (bridgeWebView != null && bridgeWebView.canGoBack())
            bridgeWebView.goBack();
        else {
            if (navPendingBack) {
                TZLog.d(TAG, "CommonEvent, navPendingBack");
                // If no request was stored, callJSHandlerForSendSuccess returns at its null check,
                // and the back press has no visible effect.
                callJSHandlerForSendSuccess(lastJSToClientDataForNavPendingBack);
                return;
            }
            if (backPressedCallback != null) {
                backPressedCallback.setEnabled(false);
            }
            finish();
        }
    }

    /**
     * The callback is enabled when a nav back is pending or the WebView has history to go back to,
     * and disabled otherwise. Called after every page finish and every FlagPair event, since
     * either can change the answer.
     */
    private void updateBackPressedCallbackState() {
        if (backPressedCallback != null) {
            final boolean enableBackPressed;
            if (!navPendingBack) {
                enableBackPressed = bridgeWebView != null && bridgeWebView.canGoBack();
            } else {
                enableBackPressed = true;
            }
            backPressedCallback.setEnabled(enableBackPressed);
        }
    }

    /**
     * Used for a null navigator: a white bar, dark back icon and title, the more icon on the
     * right, and the divider shown.
     */
    private void updateNavDefault() {
        isNavRightMore = true;
        flNavRight.setVisibility(View.VISIBLE);
        ivNavRight.setVisibility(View.VISIBLE);
        tvNavRight.setVisibility(View.GONE);
        ivNavRight.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.webview_more));
        rlNavContainer.setBackgroundColor(activity.getResources().getColor(R.color.white));
        ivNavBack.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_nav_back));
        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.color_gray_222222));
        viewDivide.setVisibility(View.VISIBLE);
    }

    /**
     * Each gradient entry is prefixed with "#" and parsed. One invalid entry discards the whole
     * array, so the bar falls back to white. For example, ["FF0000","0000FF"] gives a
     * left-to-right gradient from red to blue with a white back icon and title and no divider; a
     * single entry gives a solid color.
     */
    private void updateNavGradient(JSToClientData.Params.Navigator navigator) {
        if (navigator == null)
            return;
        int[] colors = null;
        if (navigator.gradient != null && navigator.gradient.length > 0) {
            try {
                colors = new int[navigator.gradient.length];
                for (int i = 0; i < navigator.gradient.length; i++)
                    colors[i] = Color.parseColor("#" + navigator.gradient[i]);
            } catch (IllegalArgumentException e) {
                // An invalid color gets the plain white navigator.
                TZLog.e(TAG, "CommonEvent, updateNavGradient invalid color");
                colors = null;
            }
        }
        // True when the gradient was null, empty or contained an invalid color.
        boolean gradientNotEfficient = (colors == null);
        // Title mode means text without an image, and more mode means neither. When an image is
        // set, neither right view's color is touched here.
        boolean isTitleMode = TextUtils.isEmpty(navigator.imageUrl) && !TextUtils.isEmpty(navigator.text);
        boolean isMoreMode = TextUtils.isEmpty(navigator.imageUrl) && TextUtils.isEmpty(navigator.text);
        if (gradientNotEfficient) {
            rlNavContainer.setBackgroundColor(activity.getResources().getColor(R.color.white));
            ivNavBack.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_nav_back));
            tvTitle.setTextColor(ContextCompat.getColor(this, R.color.color_gray_222222));
            if(isTitleMode) {
                tvNavRight.setTextColor(ContextCompat.getColor(this, R.color.color_gray_222222));
            } else if(isMoreMode) {
                ivNavRight.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.webview_more));
            }
            viewDivide.setVisibility(View.VISIBLE);
        } else {
            // At least 1 here, because colors is only built from a non-empty gradient.
            int length = colors.length;
            if (length == 1) {
                // pure color
                rlNavContainer.setBackgroundColor(colors[0]);
            } else {
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                rlNavContainer.setBackground(gradientDrawable);
            }
            ivNavBack.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_nav_back_white));
            tvTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
            if(isTitleMode) {
                tvNavRight.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else if(isMoreMode) {
                ivNavRight.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.webview_more_white));
            }
            viewDivide.setVisibility(View.GONE);
        }
    }

    /**
     * isShow 0 hides the whole right area. Otherwise an image wins over text, and text wins over
     * the plain more icon. isNavRightMore records which case applies, so onClick knows what a tap
     * does.
     */
    private void updateNavRight(JSToClientData.Params.Navigator navigator) {
        if (navigator == null)
            return;
        if (navigator.isShow == 0) {
            flNavRight.setVisibility(View.GONE);
        } else {
            flNavRight.setVisibility(View.VISIBLE);
            ivNavRight.setVisibility(View.VISIBLE);
            tvNavRight.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(navigator.imageUrl)) {
                ImageLoader.INSTANCE.loadImage(activity, navigator.imageUrl, ivNavRight, null);
                isNavRightMore = false;
            } else if (!TextUtils.isEmpty(navigator.text)) {
                ivNavRight.setVisibility(View.GONE);
                tvNavRight.setVisibility(View.VISIBLE);
                tvNavRight.setText(navigator.text);
                isNavRightMore = false;
            } else {
                // The more icon's drawable is not set here; updateNavGradient sets its light or
                // dark version beforehand when the navigator is in more mode.
                isNavRightMore = true;
            }
        }
    }

    /**
     * An empty or null title hides the view. Otherwise the text width is measured now and compared
     * with the view width after layout. For example, a 300px view and a 420px measured title give
     * 14dp; a width of 0, meaning not laid out yet, gives 17dp.
     */
    private void updateTitle(String title) {
        if (tvTitle == null)
            return;
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            final float textWidth = tvTitle.getPaint().measureText(title);
            tvTitle.post(new Runnable() {
                @Override
                public void run() {
                    int width = getTitleViewOf(DTEventWebViewActivity.this).getWidth();
                    if(width>0 && width<textWidth) {
                        getTitleViewOf(DTEventWebViewActivity.this).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    } else {
                        getTitleViewOf(DTEventWebViewActivity.this).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    }
                }
            });
        }
    }

    /**
     * Sends the data to the page's "JSBridgeSuperFn" handler; the page's answer is only logged.
     * Empty data, or a WebView already destroyed and nulled, drops the call.
     */
    public void callJSHandler(String argData) {
        if(TextUtils.isEmpty(argData)) {
            TZLog.e(TAG, "CommonEvent, callJSHandler argData is empty and return");
            return;
        }
        TZLog.i(TAG, "CommonEvent, callJSHandler argData = " + argData);
        if (bridgeWebView == null) {
            TZLog.e(TAG, "CommonEvent, callJSHandler JS Bridge is empty!");
            return;
        }
        bridgeWebView.callHandler("JSBridgeSuperFn", argData, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                TZLog.d(TAG, "CommonEvent, callJSHandler data from web = " + data);
            }
        });
    }

    /**
     * Builds the success response from the original page request; a null request sends nothing.
     */
    public void callJSHandlerForSendSuccess(JSToClientData jsToClientData) {
        if (jsToClientData == null)
            return;
        String argData = new ClientToJSBusinessResponse().sendResponseSuccess(jsToClientData);
        callJSHandler(argData);
    }

    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // containsKey alone does not rule out a null value; in that case urlStr stays null and
        // onCreate finishes.
        if (bundle != null && bundle.containsKey(INTENT_URL)) {
            urlStr = bundle.getString(INTENT_URL);
        } else {
            TZLog.e(TAG, "CommonEvent, initData URL is empty!");
        }
    }

    public void initView() {
        rlWebViewContainer = findViewById(R.id.rl_webview_container);

        findViewById(R.id.fl_back).setOnClickListener(this);
        rlNavContainer = findViewById(R.id.webview_top_layout);
        ivNavBack = findViewById(R.id.iv_nav_back);

        flNavRight = findViewById(R.id.fl_nav_right);
        flNavRight.setOnClickListener(this);
        ivNavRight = findViewById(R.id.iv_nav_right);
        tvNavRight = findViewById(R.id.tv_nav_right);

        tvTitle = findViewById(R.id.webview_title);
        viewDivide = findViewById(R.id.view_divide);

        // The height of 8 passed here is replaced a few lines below by 2dp converted to pixels;
        // the width matches the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 8);
        progressBar = (ProgressBar) View.inflate(this, R.layout.widget_webview_progressbar, null);
        params.height = ToolsForAll.dip2px(this, 2.0F);
        progressBar.setLayoutParams(params);
        // Added as the last child of rlWebViewContainer, so it is hidden together with that
        // container when the error view is shown.
        rlWebViewContainer.addView(progressBar);

        bridgeWebView = findViewById(R.id.bridge_webview);

        flErrorViewContainer = findViewById(R.id.fl_error_view_container);
        findViewById(R.id.btn_refresh).setOnClickListener(this);

        // Needs rlWebViewContainer and rlNavContainer, which are assigned above.
        initExtraClientInfo();
    }

    public void initWebChromeClient() {
        if (bridgeWebView == null) {
            TZLog.e(TAG, "CommonEvent, initWebChromeClient JS Bridge is empty!");
            return;
        }
        bridgeWebView.setWebChromeClient(new WebChromeClient() { // for progressbar, webview title
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (null != progressBar) {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // While a main-frame error is shown, the page's own title is replaced by the
                // network string resource.
                String displayTitle = isReceivedErrorOf(DTEventWebViewActivity.this) ?
                        activity.getString(R.string.point_system_web_network) : title;
                updateTitleOf(DTEventWebViewActivity.this, displayTitle);
            }
        });
    }

    public void initWebViewClient() {
        if (bridgeWebView == null) {
            TZLog.e(TAG, "CommonEvent, initWebViewClient JS Bridge is empty!");
            return;
        }
        // Extends InterceptorWebViewClient, passing the WebView and PointManager's
        // pointSyncEnabled flag, and adds progress, back-state and error handling on top.
        bridgeWebView.setWebViewClient(new InterceptorWebViewClient(bridgeWebView, PointManager.getInstance().pointSyncEnabled) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished load may have added history, so whether the callback should catch
                // back presses is recomputed here.
                updateBackPressedCallbackOf(DTEventWebViewActivity.this);
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                } else if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                // Every new load starts without an error, so updatePage switches back from the
                // error view to the web container.
                setReceivedErrorOf(DTEventWebViewActivity.this, false);
                updatePage();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                TZLog.d("InterceptorWebViewClient", "CommonEvent, onReceivedError M error=" + error.getErrorCode() + " description=" + error.getDescription() + " failingUrl=" + request.getUrl() +" mainFrame="+request.isForMainFrame());
                // Only main-frame failures switch to the error view; failed subresources such as
                // images are only logged.
                if (request.isForMainFrame()) {
                    setReceivedErrorOf(DTEventWebViewActivity.this, true);
                    updatePage();
                }
            }
        });
    }

    public void loadUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            TZLog.e(TAG, "CommonEvent, loadUrl url is empty!");
            return;
        }
        if (bridgeWebView == null) {
            TZLog.e(TAG, "CommonEvent, loadUrl JS Bridge is empty!");
            return;
        }
        bridgeWebView.loadUrl(url);
    }

    /**
     * Entry point for page-to-native calls. Empty data or a missing callback is ignored. Once
     * performAction accepts the message, the wrapper's isType50, isType5600 and getJsToClientData
     * values are read right away to keep the request that a later page-back or right-nav tap will
     * answer.
     */
    @Override
    public void handler(String data, CallBackFunction function) {
        if (TextUtils.isEmpty(data))
            return;
        if (function == null) {
            TZLog.e(TAG, "CommonEvent, BridgeHandler function is null");
            return;
        }
        if (PerformActionWrapper.getInstance().performAction(activity, data, function, this)) {
            this.checkPageBackNeeded = PerformActionWrapper.getInstance().isType50();
            if (this.checkPageBackNeeded) {
                this.lastJSToClientDataForPageBack = PerformActionWrapper.getInstance().getJsToClientData();
            }
            if (PerformActionWrapper.getInstance().isType5600()) {
                // A right-nav tap uses this stored request only while isNavRightMore is false.
                this.lastJSToClientDataForNavigator = PerformActionWrapper.getInstance().getJsToClientData();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_refresh) {
            reload();
        } else if (id == R.id.fl_back) {
            performBackNavigation();
        } else if (id == R.id.fl_nav_right) {
            // A null lastJSToClientDataForNavigator makes the tap send nothing.
            if (isNavRightMore)
                showNavigatorMoreAlert(isOpenWithBrowserShow);
            else
                callJSHandlerForSendSuccess(lastJSToClientDataForNavigator);
        }
    }

    /**
     * With a parameter of 1 the list is [browser, refresh]; any other value gives [refresh]. The
     * click is matched by item text, not by index, so one listener serves both lists. For example,
     * in the one-item list, which=0 is refresh and calls reload.
     */
    public void showNavigatorMoreAlert(int isOpenWithBrowserShow) {
        String browserShow = getString(R.string.web_view_android_browser);
        String refreshPage = getString(R.string.web_view_refresh);
        String[] items;
        if (isOpenWithBrowserShow == 1) {
            items = new String[]{browserShow, refreshPage};
        } else {
            items = new String[]{refreshPage};
        }
        DialogFactory.showDialog(activity, null, null, items, null, new DialogFactory.ItemClickListener() {
            @Override
            public void onClick(int which) {
                if (which < items.length) {
                    String item = items[which];
                    if (item.equals(browserShow)) {
                        if (bridgeWebView != null && !TextUtils.isEmpty(bridgeWebView.getUrl())) {
                            // Opens the WebView's current URL, which may differ from urlStr after
                            // navigation, in an external app; nothing happens if the URL is empty.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(bridgeWebView.getUrl())));
                        }
                    } else if (item.equals(refreshPage)) {
                        reload();
                    }
                }
            }
        });
    }

    public void reload() {
        if (bridgeWebView == null) {
            TZLog.e(TAG, "CommonEvent, reload JS Bridge is empty!");
            return;
        }
        bridgeWebView.reload();
    }

    /**
     * The threshold becomes the banner's top margin in pixels, and the cast truncates, so 123.9
     * becomes 123. A disabled event, a negative threshold or NaN hides the banner, because NaN >=
     * 0 is false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDTPerformActionNativePopAdEvent(ScaleSetting event) {
        int position = 49;
        // The banner is looked up again on each event and kept in the field, so onResume and
        // onDestroy can forward lifecycle calls to it.
        this.popAdBannerView = (NativeAdBannerView) findViewById(R.id.ad_native_pop_view);

        double popAdPosY = event.getThreshold();
        if (!event.isEnabled() || !(popAdPosY >= 0)) {
            this.popAdBannerView.setVisibility(View.GONE);

        } else {
            popAdBannerView.setCanRefreshAd(false);
            popAdBannerView.setShowLuckyBoxView(true);
            popAdBannerView.startShow(AdListManager.getAdListByPosition(position), position, 5 );
            TZLog.d(TAG, "CommonEvent, popAdPosY=" + popAdPosY);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.popAdBannerView.getLayoutParams();
            layoutParams.topMargin = (int) popAdPosY;
            popAdBannerView.setLayoutParams(layoutParams);
            this.popAdBannerView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDTPerformActionNavigatorBackEvent(FlagPair event) {
        // The primary flag becomes navPendingBack, and the callback state is updated at once so
        // the next back press is caught when needed.
        this.navPendingBack = event.getPrimary();
        updateBackPressedCallbackState();
        if (this.navPendingBack)
            this.lastJSToClientDataForNavPendingBack = PerformActionWrapper.getInstance().getJsToClientData();
        else {
            // With the primary flag false, a true secondary flag triggers one back step now,
            // either in WebView history or by finishing.
            if (event.getSecondary())
                performBackNavigation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void configAdView(ConfigState configEnableState) {
        if (configEnableState.isEnabled()) {
            mAdBannerView = (NativeAdBannerView) findViewById(R.id.ad_banner_view);
            int position = 48;
            mAdBannerView.startShow(AdListManager.getAdListByPosition(position), position, 1);
            mAdBannerView.setVisibility(View.VISIBLE);
            TZLog.i(TAG, "Show bottom Ad View");
            GaTracker.getInstance().trackEvent("H5BottomBannerAd", "Show", "");
        } else {
            mAdBannerView = (NativeAdBannerView) findViewById(R.id.ad_banner_view);
            mAdBannerView.setVisibility(View.GONE);
            TZLog.i(TAG, "Hidden bottom Ad View");
            GaTracker.getInstance().trackEvent("H5BottomBannerAd", "Hide", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replies only if the activity went through onStop while a page-back was pending; both
        // flags are cleared first so the reply is sent once. A pause without a stop, such as a
        // dialog in front, does not trigger it.
        if (this.isOnStopCalled && this.checkPageBackNeeded) {
            TZLog.d(TAG, "CommonEvent, checkPageBackNeeded, onStop return to onResume");
            this.isOnStopCalled = false;
            this.checkPageBackNeeded = false;
            callJSHandlerForSendSuccess(lastJSToClientDataForPageBack);
        }
        if (this.popAdBannerView != null) {
            this.popAdBannerView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the stop only when a page-back is pending, so onResume can tell a real return from
        // any other resume.
        if (this.checkPageBackNeeded) {
            TZLog.d(TAG, "CommonEvent, checkPageBackNeeded, onStop");
            this.isOnStopCalled = true;
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: unregister the bridge name, load an empty page, clear history, detach
        // from the parent, destroy, then null the field. After that, callJSHandler, reload and
        // loadUrl find null and return early.
        if (bridgeWebView != null) {
            bridgeWebView.unregisterHandler("AppBridgeSuperFn");
            bridgeWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            bridgeWebView.clearHistory();
            ((ViewGroup) bridgeWebView.getParent()).removeView(bridgeWebView);
            bridgeWebView.destroy();
            bridgeWebView = null;
        }
        if (this.popAdBannerView != null) {
            this.popAdBannerView.onDestroy();
        }
        // Unregistering stops events from reaching views of an activity that is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void performAppCallJSAction(String argData) {
        // PerformActionWrapper uses this to push a reply or message to the page.
        callJSHandler(argData);
    }

    @Override
    public void performAppUINavigatorAction(JSToClientData.Params.Navigator navigator) {
        if (navigator == null) {
            TZLog.i(TAG, "CommonEvent, performNavigatorAction navigator is null and set default");
            updateNavDefault();
        } else {
            isOpenWithBrowserShow = navigator.isOpenWithBrowserShow;
            updateTitle(navigator.title);
            updateNavGradient(navigator);
            updateNavRight(navigator);
        }
    }

    /**
     * Switches between the web container and the error view, whose refresh button calls reload.
     * The right nav area is hidden with the error and shown again on the next page start.
     */
    public void updatePage() {
        if (isReceivedError) {
            flNavRight.setVisibility(View.GONE);
            rlWebViewContainer.setVisibility(View.GONE);
            flErrorViewContainer.setVisibility(View.VISIBLE);
        } else {
            flNavRight.setVisibility(View.VISIBLE);
            rlWebViewContainer.setVisibility(View.VISIBLE);
            flErrorViewContainer.setVisibility(View.GONE);
        }
    }
}
