/*
 * An AlertDialog that shows a push message as HTML in a WebView and turns taps on its links into
 * in-app screens or an external VIEW intent. onCreate inflates the layout, then runs findViews,
 * initViews (which ends in setupWebView) and setListeners in that order, because each later step
 * reads the view fields the earlier one filled. setupWebView picks one of two contents:
 * pushMsgText loaded against the local image folder when that text is set and the cached image
 * file exists, or else shortDescription with no base URL. The choice is kept in isUseNewDialog and
 * added to the labels of most inner-link events. Every link tap is posted to the main thread,
 * handled by performAction, and ends by dismissing the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import app.hybrid.PerformActionWrapper;

import assistance.AssistanceManager;

import java.io.File;

import me.core.app.im.activity.AppWallEnterActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.InviteCreidtActivity;
import me.core.app.im.activity.InviteFirstActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.datatype.BossPushInfo;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.manager.BossPushImageDownloadMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.buy.CountryListOfPhoneNumberActivity;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.SDCardUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class BossPushAdvanceDialog extends AlertDialog {
    public final String logTag = "BossPushAdvancePopupDialog";
    public Context context;
    public ImageView iconView;
    public RelativeLayout closeButton, webviewCloseLayout, webviewLayout,
            titleLayout;
    public TextView titleView;
    public WebView contentWebView;
    /**
     * Any URL that contains this text counts as an inner link. The screen to open then comes from
     * pushInfo.action, not from the rest of the URL.
     */
    private static final String innerLinkKey = "http://elrania/innerLink";
    public BossPushInfo pushInfo;
    public WebSettings webSettings;
    public LinearLayout dialogLayout;
    public WindowManager wm;
    /**
     * Set to true only by setupWebView, and only when it loads the image-based pushMsgText;
     * otherwise it stays false.
     */
    public boolean isUseNewDialog = false;
    public ImageView webviewCloseIcon;

    /**
     * The context is later cast to DTActivity in dismiss and to Activity in showDialog, so it must
     * be a DTActivity.
     */
    public BossPushAdvanceDialog(Context context, int theme,
            BossPushInfo pushInfo) {
        super(context, theme);
        this.pushInfo = pushInfo;
        this.context = context;
    }

    /**
     * Must run after setContentView. Before that, findViewById returns null and initViews would
     * fail on the first view it touches.
     */
    public final void findViews() {
        TZLog.d(logTag, "findViews");
        iconView = (ImageView) findViewById(R.id.boss_pop_icon);
        closeButton = (RelativeLayout) findViewById(R.id.boss_pop_close);
        titleView = (TextView) findViewById(R.id.boss_pop_title);
        contentWebView = (WebView) findViewById(R.id.boss_pop_content);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        webviewCloseLayout = (RelativeLayout) findViewById(R.id.rl_webview_close);
        webviewLayout = (RelativeLayout) findViewById(R.id.rl_webview);
        dialogLayout = (LinearLayout) findViewById(R.id.ll_boss_push_dialog);
        webviewCloseIcon = (ImageView) findViewById(R.id.iv_webview_close);
    }

    public final void initViews() {
        TZLog.d(logTag, "initViews");
        // showType selects the header icon. Codes 0 to 3 each have their own drawable, and any
        // other value falls back to the same icon as 0.
        switch (pushInfo.showType) {
        case 0:
            iconView.setBackgroundResource(R.drawable.icon_chat_htmltext_new);
            break;
        case 1:
            iconView.setBackgroundResource(R.drawable.icon_chat_htmlcredits_new);
            break;
        case 2:
            iconView.setBackgroundResource(R.drawable.icon_chat_htmlcoupon_new);
            break;
        case 3:
            iconView.setBackgroundResource(R.drawable.icon_chat_htmlgift_new);
            break;
        default:
            iconView.setBackgroundResource(R.drawable.icon_chat_htmltext_new);
            break;
        }
        TZLog.d(logTag, "title:" + pushInfo.title);
        // A null or empty title hides the title view instead of leaving a blank line.
        if (pushInfo.title != null && !pushInfo.title.isEmpty()) {
            titleView.setText(pushInfo.title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        setupWebView();
    }

    @Override
    public void dismiss() {
         // super.dismiss runs only while the owning activity is neither finishing nor destroyed.
         // Otherwise this call does nothing and the dialog stays as it is.
         DTActivity activity = (DTActivity) context;
        if(!activity.isFinishing() && !activity.isDestoryed()){
            super.dismiss();
        }
    }

    public final void setupWebView() {
        contentWebView.setVisibility(View.VISIBLE);
        webSettings = contentWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        // Network images stay blocked until onPageFinished lifts the block, so the page text is
        // laid out without waiting for remote images.
        webSettings.setBlockNetworkImage(true);
        // File access is on so a file-scheme base URL can reach local images. JavaScript in a
        // file-scheme page still may not read other file URLs or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        DisplayMetrics metrics = new DisplayMetrics();
        wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // Default height is 220 dp converted to pixels. At density 2.0 that gives 440 px, and a
        // shortDescheight of 300 replaces it with 600 px. Values of 220 or less keep the default.
        int height = (int) (220 * density);
        if (pushInfo.shortDescheight > 220) {
            height = (int) (pushInfo.shortDescheight * density);
        }

        // When pushImgUrl is empty the name stays empty. The existence check is then skipped and
        // the image layout can't be chosen.
        String bossPushImageFileName = "";
        if(!TextUtils.isEmpty(pushInfo.pushImgUrl)) {
            bossPushImageFileName = BossPushImageDownloadMgr.getImageNameFromUrl(pushInfo.pushImgUrl);
        }
        boolean isBossPushImageFileExist = false;
        if(!TextUtils.isEmpty(bossPushImageFileName)){
            isBossPushImageFileExist = new File(SDCardUtil.BossPushImagePath + bossPushImageFileName).exists();
        }
        boolean isUseImgPushMsg = true;

        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The image layout needs both a non-empty pushMsgText and an existing cached image file;
        // missing either one falls back to shortDescription.
        if (!org.apache.commons.lang.StringUtils.isEmpty(pushInfo.pushMsgText) && isBossPushImageFileExist) {
            isUseImgPushMsg = true;
        } else {
            isUseImgPushMsg = false;
        }
        
        if(isUseImgPushMsg){
            // Both popDesc sizes must be non-zero to replace the size. For example, 280 by 360 at
            // density 3.0 gives 840 by 1080 px. Otherwise width stays MATCH_PARENT and height
            // keeps the value from above.
            if(pushInfo.popDescWidth != 0 && pushInfo.popDescheight !=0)
            {
                width = (int) (pushInfo.popDescWidth * density);
                height = (int) (pushInfo.popDescheight * density);
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        dialogLayout.setLayoutParams(params);
        GaTracker.getInstance().sendRoutedEvent("boss_push", "check_image",
                "bossPushImageFileExist  " + isBossPushImageFileExist, 0L);
        TZLog.i(logTag, " bossPushImageFile : " + bossPushImageFileName + " is exists = " + isBossPushImageFileExist);
        // Same test as the one that set isUseImgPushMsg, so the size chosen above and the content
        // loaded here always agree.
        if (!org.apache.commons.lang.StringUtils.isEmpty(pushInfo.pushMsgText) && isBossPushImageFileExist) {
            titleLayout.setVisibility(View.GONE);
            webviewCloseLayout.setVisibility(View.VISIBLE);
            // This is a literal substring match. Only HTML containing exactly "background-color:
            // transparent;" gets the transparent look; other spacing, such as without the space,
            // takes the default background branch.
            if(pushInfo.pushMsgText.contains("background-color: transparent;")){
                contentWebView.setBackgroundColor(Color.TRANSPARENT);
                contentWebView.setBackground(null);
                dialogLayout.setBackgroundColor(Color.TRANSPARENT);
                webviewLayout.setBackgroundColor(Color.TRANSPARENT);
                webviewCloseIcon.setBackgroundResource(R.drawable.boss_push_dialog_close);
            }else{
                contentWebView.setBackgroundResource(R.drawable.boss_push_default_bg);
                contentWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }

            String text = pushInfo.pushMsgText;
            // The local image folder becomes the base URL, so relative image references in
            // pushMsgText resolve to the cached files.
            String imgUrl = "file://" + SDCardUtil.BossPushImagePath;
            GaTracker.getInstance().sendRoutedEvent("boss_push", "use_local_image", "", 0L);
            TZLog.i(logTag, " imgUrl = " + imgUrl);
            contentWebView.loadDataWithBaseURL(imgUrl, text , "text/html", "UTF-8", null);
            GaTracker.getInstance().sendRoutedEvent("boss_push", "show_new_opt", "", 0L);
            isUseNewDialog = true;
        } else {
            TZLog.i(logTag, " loadDataWithBaseURL  html mBossPushInfo.shortDescription = " + pushInfo.shortDescription);
            // With a null base URL, relative references in shortDescription have no local folder
            // to resolve against.
            contentWebView.loadDataWithBaseURL(null, pushInfo.shortDescription, "text/html", "UTF-8", null);
            GaTracker.getInstance().sendRoutedEvent("boss_push", "show_old", "", 0L);
        }



        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Lifts the image block set in setupWebView once the first page has finished. It
                // stays lifted for any later load in this WebView.
                webSettings.setBlockNetworkImage(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                    final String url) {
                // Returning true keeps the WebView from navigating itself. Every link URL is
                // instead posted to the main thread and handled by performAction, which then
                // closes the dialog.
                DTApplication.getInstance().executeInMainthread(new Runnable() {

                    @Override
                    public void run() {
                        performAction(url);
                    }
                });
                return true;
            }
        });
    }

    /**
     * A null URL does nothing and leaves the dialog open. An inner link is routed by
     * pushInfo.action, and action codes not listed below open nothing but still dismiss. Any other
     * URL is offered to the system as a browsable VIEW intent.
     */
    public final void performAction(final String url) {

        if (url != null) {
            boolean isInnerLink = false;
            if (url.contains(innerLinkKey)) {
                isInnerLink = true;
            }
            if (isInnerLink) {
                switch (pushInfo.action) {
                case 13:
                    GaTracker.getInstance().sendRoutedEvent("boss_push", "click_invite_friend_no_bounds",
                            "isUseNewDialog = " + isUseNewDialog, 0L);
                    // Some cases start their screen from the application's current activity and
                    // others from this dialog's context, so the two may differ.
                    InviteFirstActivity.start(DTApplication.getInstance().getCurrentActivity(), false);
                    break;
                case 12:
                    GaTracker.getInstance().sendRoutedEvent("boss_push", "click_invite_friend_bounds",
                            "isUseNewDialog = " + isUseNewDialog, 0L);
                    Intent intent = new Intent(context, InviteCreidtActivity.class);
                    intent.putExtra("is_reward_key", true);
                    context.startActivity(intent);
                    break;
                case 11:
                    CountryListOfPhoneNumberActivity.start(DTApplication.getInstance().getCurrentActivity());
                    break;
                case 19:
                    Intent getCreditsIntent = new Intent(context, GetCreditsActivity.class);
                    context.startActivity(getCreditsIntent);
                    GaTracker.getInstance().sendEvent("boss_push_181", "click_innerlink_getcredits_dialog",
                            "isUseNewDialog = " + isUseNewDialog, 0L);
                    break;
                case 60:
                    Intent appWallIntent = new Intent(context, AppWallEnterActivity.class);
                    context.startActivity(appWallIntent);
                    GaTracker.getInstance().sendEvent("boss_push_181", "click_innerlink_kazoo_dialog",
                            "isUseNewDialog = " + isUseNewDialog, 0L);
                    break;
                case 102:
                    GaTracker.getInstance().sendRoutedEvent("boss_push", "click_assistance_credits",
                            "isUseNewDialog = " + isUseNewDialog, 0L);
                    AssistanceManager.getInstance().openAssistanceCredits();
                    break;
                case 103:
                    GaTracker.getInstance().sendRoutedEvent("boss_push", "click_assistance_number",
                            "isUseNewDialog = " + isUseNewDialog, 0L);
                    AssistanceManager.getInstance().openAssistanceNumber();
                    break;
                case 101:
                    Intent innerIntent = new Intent(context, GetCreditsActivity.class);
                    // These extras are read by GetCreditsActivity; here they are only set and
                    // passed along.
                    innerIntent.putExtra("adType", 129);
                    innerIntent.putExtra("show_fyber_ad_from_boss", true);
                    context.startActivity(innerIntent);
                    GaTracker.getInstance().sendWatchVideo("boss_push_181", "click_innerlink_tapjoy_dialog", "isUseNewDialog = " + isUseNewDialog +  " fyber", 0L);
                    break;
                case 104:
                    GaTracker.getInstance().sendRoutedEvent("boss_push", "click_common_event",
                            "", 0L);
                    // The event argument string goes unchanged to PerformActionWrapper, together
                    // with the current activity.
                    String args = pushInfo.eventArgData;
                    TZLog.i(logTag, "CommonEvent, boss push data = " + args);
                    PerformActionWrapper.getInstance().performAction(
                            DTApplication.getInstance().getCurrentActivity(), args);
                    break;
                case 63:
                    DTActivity currentActivity = DTApplication.getInstance()
                            .getCurrentActivity();
                    // Actions 63 and 66 both open LotteryActivity, and only when a current
                    // activity exists and isn't already a LotteryActivity. Otherwise nothing opens
                    // and no event is sent, but the dialog is still dismissed.
                    if (currentActivity != null
                            && !(currentActivity instanceof LotteryActivity)) {
                        LotteryActivity.startLotteryActivity(currentActivity,
                                false);
                        GaTracker.getInstance().sendRoutedEvent("boss_push_181", "click_innerlink_lottery", "isUseNewDialog = " 
                                + isUseNewDialog, 0L);
                    }
                    break;
                case 66:
                    DTActivity currentActivityCoupon = DTApplication
                    .getInstance().getCurrentActivity();
                    if (currentActivityCoupon != null
                            && !(currentActivityCoupon instanceof LotteryActivity)) {
                        LotteryActivity.startLotteryActivity(currentActivityCoupon,
                                false);
                        GaTracker.getInstance().sendRoutedEvent("boss_push_181", "click_innerlink_lottery_coupon", "isUseNewDialog = " 
                                + isUseNewDialog, 0L);
                    }
                    break;
                case 64:
                    GaTracker.getInstance().sendRoutedEvent("boss_push", "click_purchase",
                            "isUseNewDialog = " + isUseNewDialog, 0L);
                    Intent purchaseIntent = new Intent(context,
                            PurchaseActivity.class);
                    context.startActivity(purchaseIntent);
                    break;
                default:
                    break;
                }
            } else {
                GaTracker.getInstance().sendRoutedEvent("boss_push", "click_action_view", "", 0L);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // If no app can handle the URL, the ActivityNotFoundException is only logged. The
                // dismiss below still runs.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    TZLog.w(logTag, "no activity to handle url = " + url);
                }
            }
            // Goes through the overridden dismiss, so the dialog stays open if its activity is
            // finishing or destroyed.
            BossPushAdvanceDialog.this.dismiss();

        }
    }

    /**
     * Both close controls behave the same way: they log a click_close event and dismiss.
     */
    public final void setListeners() {
        TZLog.d(logTag, "setListener");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.getInstance().sendRoutedEvent("boss_push", "click_close", "", 0L);
                BossPushAdvanceDialog.this.dismiss();
            }
        });
        webviewCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.getInstance().sendRoutedEvent("boss_push", "click_close", "", 0L);
                BossPushAdvanceDialog.this.dismiss();
            }
        });
    }

    /**
     * Shows only when pushInfo and context are set, the application has a current activity that
     * isn't finishing, and the dialog's own context isn't finishing. The show_dialog event is sent
     * once the current-activity check passes, even if show() was skipped or threw.
     */
    public void showDialog() {
        TZLog.d(logTag, "showDialog");
        if (pushInfo != null) {
            TZLog.d(logTag, "showDialog, show");
            if (context != null) {
                Activity activity = DTApplication.getInstance().getCurrentActivity();
                if (activity != null && !activity.isFinishing() ) {
                    setCanceledOnTouchOutside(false);
                    try {
                        // An exception from show(), such as a BadTokenException for a window that
                        // is gone, is caught and logged rather than thrown to the caller.
                        if (!((Activity) context).isFinishing()) {
                            show();
                        } else {
                            TZLog.w(logTag,
                                    "showDialog current activity is finishing");
                        }
                    } catch (Exception e) {
                        TZLog.e(logTag, "showDialog failed e = " + e);
                    }
                    GaTracker.getInstance().sendEvent("boss_push_181",
                            "boss_push_181_show_dialog", null, 0L);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.boss_push_dialog_view);
        findViews();
        initViews();
        setListeners();
        if(AppSeeUtil.isAppseeStarted()){
            AppSeeUtil.addBossPushDialogShowEvent();
        }
        // Not cancelable, so the back key doesn't close it. Only the two close controls or a
        // tapped link dismiss it.
        this.setCancelable(false);
    }
}
