/*
 * Shows one offer-wall offer in a WebView, with its image, name, description and a reward tip, and
 * routes the links the page opens. Market links go to an outside app, Google Play web links try to
 * launch the installed package and then close the screen, and other links load in place. onCreate
 * reads the offer and a baseline balance, then builds the views and fills them. Each time the user
 * returns, onRestart compares the balance again to decide between a completed-offer dialog and
 * closing. The static getters let the anonymous WebView callbacks reach the activity's fields.
 */
package me.core.app.im.ad.webview;

import app.dialog.OfferCompletedDialog;
import app.flag.FlagHolder;
import app.offer.OfferTipDialog;

import app.stats.GaTracker;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.adlibrary.ad.tool.ToolsForAd;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.ToolsForCallRate;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class OfferWebViewActivity extends DTActivity {

    private static final String URL_HEAD = "https://play.google.com/store/apps/details?";
    private static final String MARKET_HEAD = "market://details?";
    /**
     * Matched with contains rather than startsWith, so a URL carrying this prefix anywhere is
     * treated as a Play link.
     */
    private static final String GOOGLE_PLAY_URL = "https://play.google.com/";
    private static final String TAG = "OfferWebViewActivity";
    private static final String INTENT_EXTRA_OFFER = "offer";
    private static final String GA_CATEGORY = "webview_open_offer";
    private DTSuperOfferWallObject offer;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Baseline taken once in initData and never updated, so every restart compares against the
     * balance at launch.
     */
    private float oldMyBalance;
    private TextView tvTitle, tvOfferTitle, tvOfferDetail, tvEarnTip;
    private LinearLayout llTips, llHelp;
    private ImageView imvOffer;
    private static final String GOOGLE_PALY_NAME = "com.android.vending";
    /**
     * Set only when a market link is handed off. A non-empty value makes onRestart show the help
     * entry, and it is passed to OfferTipDialog.
     */
    private String marketUrl;
    private LinearLayout linearLayoutWebViewParent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_offer_webview);
        GaTracker.getInstance().onScreenName(TAG);
        initData();
        initView();
        initAppSee();
        fillData();

    }

    /**
     * Records entry to this screen only if an AppSee session is already running.
     */
    private void initAppSee() {
        if (AppSeeUtil.isAppseeStarted()) {
            AppSeeUtil.addEnterWebViewOpenOffer();
        }
    }

    /**
     * Fills the header, loads the offer link and builds the earn tip. For reward "50", if the
     * formatted text were "Earn 50 credits", indexOf gives 5 and digits 5 to 7 turn red. A
     * non-integer reward makes parseInt throw. A reward missing from the text gives -1 and makes
     * setSpan throw. Either way the catch shows the text formatted with 1, unstyled.
     */
    private void fillData() {

        TZLog.d(TAG, "offer.getImageUrl()=" + offer.getImageUrl());
        FacebookHeadImageFetcher.displayImage(offer.getImageUrl(), imvOffer);
        tvTitle.setText(offer.getName());
        tvOfferTitle.setText(offer.getName());
        webView.loadUrl(offer.getLinkAction());
        tvOfferDetail.setText(Html.fromHtml(SuperOfferwallUtils.getOfferDescription(this, offer)));
        try {
            int indexStart[] = new int[1];
            String earnText = getString(R.string.more_get_credits_sponsorpay_earn_dialog_btn_text,
                    Integer.parseInt(offer.getReward()));
            indexStart[0] = earnText.indexOf(offer.getReward());
            SpannableStringBuilder style = new SpannableStringBuilder(earnText);
            int lenth = offer.getReward().length();
            int color = Color.RED;
            style.setSpan(new ForegroundColorSpan(color), indexStart[0], indexStart[0] + lenth,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvEarnTip.setText(style);
        } catch (Exception e) {
            e.getMessage();
            TZLog.i(TAG, "Integer parseInt error");
            String earnText = getString(R.string.more_get_credits_sponsorpay_earn_dialog_btn_text, 1);
            tvEarnTip.setText(earnText);
        }
    }

    /**
     * Callers must put the offer under "offer", as launch and launchInNewTask do. Without that
     * extra, offer stays null.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra(INTENT_EXTRA_OFFER)) {
            offer = (DTSuperOfferWallObject) intent.getSerializableExtra(INTENT_EXTRA_OFFER);
            TZLog.d(TAG, "offer=" + offer.toString());
            TZLog.d(TAG, "offer.getPackageName=" + offer.getPackageName());
        }
        // Baseline for isChangedMyBalance, read through the same conversion used on restart so
        // both values are in one unit.
        oldMyBalance = resetMyBalance();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.common_webview_progress);
        webView = (WebView) findViewById(R.id.webview_ad_offer);
        initWebViewSetting();

        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvOfferTitle = (TextView) findViewById(R.id.tv_offer_title);
        tvOfferDetail = (TextView) findViewById(R.id.tv_detail);
        tvEarnTip = (TextView) findViewById(R.id.tv_earn_tip);
        imvOffer = (ImageView) findViewById(R.id.imv);
        llTips = (LinearLayout) findViewById(R.id.ll_tips);
        llHelp = (LinearLayout) findViewById(R.id.web_view_offer_help);
        // Help opens OfferTipDialog with the offer and marketUrl, which is still null if no market
        // link was tried, and logs a click event.
        llHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfferTipDialog dialog = new OfferTipDialog(OfferWebViewActivity.this,
                        getOffer(OfferWebViewActivity.this), getMarketUrl(OfferWebViewActivity.this));
                dialog.show();
                GaTracker.getInstance().trackRoutedEvent(GA_CATEGORY, "click_the_help", null, 0L);
            }
        });

    }

    /**
     * Enables JavaScript and zoom, turns off the wide viewport, uses single-column layout and
     * attaches the page, progress and download callbacks before fillData loads the first URL.
     */
    private void initWebViewSetting() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                ProgressBar progressBarLoad = getProgressBar(OfferWebViewActivity.this);
                if (progressBarLoad != null) {
                    progressBarLoad.setVisibility(View.GONE);
                }
                TZLog.d(TAG, "onPageFinished");
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                TZLog.d(TAG, "onPageStarted_url=" + url);
                ProgressBar progressBarLoad = getProgressBar(OfferWebViewActivity.this);
                if (progressBarLoad != null) {
                    progressBarLoad.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s2) {
                super.onReceivedError(webView, i, s, s2);
                if (!s2.startsWith(MARKET_HEAD)) {
                    TZLog.d(TAG, "load  custom Url error file");
                    getWebView(OfferWebViewActivity.this).loadUrl("file:///android_asset/adoffer/offer_error_handle.html");
                } else {
                    TZLog.d(TAG, "load  custom Url empty file");
                    getWebView(OfferWebViewActivity.this).loadUrl("file:///android_asset/adoffer/offer_empty_handle.html");

                }
                TZLog.d(TAG, "errorCode=" + i);
                TZLog.d(TAG, "failingUrl=" + s2);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String v) {
                TZLog.d(TAG, "shouldOverrideUrlLoading_url=" + v);

           /* market 链接直接交给市场打开,失败时替换成谷歌市场网页地址加载;
           谷歌市场网页链接则尝试启动已安装的应用并关闭页面;其他链接直接加载 */
                if (v.startsWith(MARKET_HEAD)) {
                    try {
                        // Stored before the hand-off so onRestart can show the help entry after
                        // the user returns from the market app.
                        setMarketUrl(OfferWebViewActivity.this, v);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Throws when no app handles the market scheme. The catch then loads the
                        // Play web URL and returns true, and the tips layout is not shown.
                        startActivity(intent);
                        GaTracker.getInstance().trackRoutedEvent(GA_CATEGORY, "open_with_market", "" + getOffer(OfferWebViewActivity.this).getAdProviderType(), 0L);
                        GaTracker.getInstance().trackRoutedEvent(GA_CATEGORY, "open_with_market_with_id", getOffer(OfferWebViewActivity.this).getAdProviderType() + "_" + getOffer(OfferWebViewActivity.this).getName(), 0L);
                        LinearLayout linearLayout = getTipsLayout(OfferWebViewActivity.this);
                        linearLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        String newUrl = v.replace(MARKET_HEAD, URL_HEAD);
                        webView.loadUrl(newUrl);
                        GaTracker.getInstance().trackRoutedEvent(GA_CATEGORY, "open_with_recombination_url", "" + getOffer(OfferWebViewActivity.this).getAdProviderType(), 0L);
                        return true;
                    }

                } else {
                    if (v.contains(GOOGLE_PLAY_URL)) {
                        // Package name taken from the URL under key "id". When it is empty, only
                        // an invalid-URL event is logged.
                        String packageName = ToolsForAd.getValueWithUrlKey(v, "id");
                        if (!TextUtils.isEmpty(packageName)) {
                            Intent localIntent = null;
                            try {
                                // Returns null when the package is not installed, so nothing
                                // starts. Exceptions here are ignored and the screen still closes
                                // below.
                                localIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                                if (localIntent != null) {
                                    GaTracker.getInstance().trackRoutedEvent(GA_CATEGORY, "open_with_final_jump_market", "" + getOffer(OfferWebViewActivity.this).getAdProviderType(), 0L);
                                    startActivity(localIntent);
                                }
                            } catch (Exception e) {
                            }

                        } else {
                            GaTracker.getInstance().trackRoutedEvent(GA_CATEGORY, "open_with_origin_invalid_url", "" + getOffer(OfferWebViewActivity.this).getAdProviderType(), 0L);
                        }
                        // Closes the screen for every Play web URL, whether or not an app was
                        // launched.
                        finish();
                    } else {

                        GaTracker.getInstance().trackRoutedEvent(GA_CATEGORY, "open_with_origin_url", "" + getOffer(OfferWebViewActivity.this).getAdProviderType(), 0L);
                        // Loads the URL explicitly before returning false.
                        webView.loadUrl(v);
                    }
                }
                // Returns false for every URL except a market link whose launch failed, so the
                // WebView also goes on to handle the URL itself.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                ProgressBar progressBarLoad = getProgressBar(OfferWebViewActivity.this);
                if (progressBarLoad != null) {
                    progressBarLoad.setProgress(i);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                TZLog.d(TAG, "download_url=" + s);
                Uri download = Uri.parse(s);
                Intent intent = new Intent(Intent.ACTION_VIEW, download);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            TZLog.d(TAG, "onDestroy");
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
         /*
        无论是从市场回来还是从浏览返回,都走这个,在这里检查是不是安装回来了*/
        super.onRestart();
        // The help entry appears only after a market link has been handed off.
        if (!TextUtils.isEmpty(marketUrl)) {
            llHelp.setVisibility(View.VISIBLE);
        }
        isChangedMyBalance();

    }


    /**
     * 通过对比积分的变化来区分,回到当前页面的这个动作是安装完成,还是直接返回
     */
    private void isChangedMyBalance() {
        float newMyBalance = resetMyBalance();
        TZLog.d(TAG, "isChangedMyBalance...newMyBalance=" + newMyBalance);
        TZLog.d(TAG, "isChangedMyBalance...oldMyBalance=" + oldMyBalance);
        if (oldMyBalance == newMyBalance) {//代表还没安装
            OfferCompletedDialog  dialog=new OfferCompletedDialog(this,offer);
            dialog.show();
            EventBus.getDefault().post(new FlagHolder(true));
            return;
        } else if (newMyBalance > oldMyBalance) {
            finish();
            return;
        }
        return;
    }

    /**
     * Adds no task flag, so the context should be an Activity. Other contexts should use
     * launchInNewTask.
     */
    public static void launch(Context context, DTSuperOfferWallObject offer) {
        Intent intent = new Intent(context, OfferWebViewActivity.class);
        intent.putExtra(INTENT_EXTRA_OFFER, offer);
        context.startActivity(intent);
    }

    /**
     * setFlags replaces any flags rather than adding to them, leaving only FLAG_ACTIVITY_NEW_TASK
     * so a non-Activity context can start the screen.
     */
    public static void launchInNewTask(Context context, DTSuperOfferWallObject offer) {
        TZLog.i(TAG, "open with webview launchInNewTask");
        Intent intent = new Intent(context, OfferWebViewActivity.class);
        intent.putExtra(INTENT_EXTRA_OFFER, offer);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Static accessors through which the WebView callbacks and click listeners read and write this
     * instance's fields.
     */
    public static DTSuperOfferWallObject getOffer(OfferWebViewActivity activity) {
        return activity.offer;
    }

    public static String getMarketUrl(OfferWebViewActivity activity) {
        return activity.marketUrl;
    }

    public static LinearLayout getTipsLayout(OfferWebViewActivity activity) {
        return activity.llTips;
    }

    public static ProgressBar getProgressBar(OfferWebViewActivity activity) {
        return activity.progressBar;
    }

    public static WebView getWebView(OfferWebViewActivity activity) {
        return activity.webView;
    }

    public static void setMarketUrl(OfferWebViewActivity activity, String v) {
        activity.marketUrl = v;
    }

    /**
     * Reads the current balance from DtAppInfo and converts it with GetCreditFloatForCallRate.
     * Both the baseline and each restart reading come from here, so they are compared in the same
     * unit.
     */
    private float resetMyBalance() {
        float newMyBalance = DtAppInfo.getInstance().getMyBalance();
        TZLog.d(TAG, "setMyBalanceText...myBalance=" + newMyBalance);
        return ToolsForCallRate.GetCreditFloatForCallRate(newMyBalance);
    }
}
