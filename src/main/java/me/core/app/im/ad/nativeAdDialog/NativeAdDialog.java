/*
 * Hosts a native ad view in a dialog with a loading area, an optional tip text and a close button.
 * onCreate must run first, because it sets the content and looks up the views that setTipText,
 * setClickableRects, setShouldIntercept and the close button helpers use. showAdView puts the ad
 * into an InterceptLinearLayout, refreshes the ratio state and sends a show event for the known ad
 * type codes. setClickableRects limits which parts of the ad accept presses and logs presses that
 * land elsewhere. dialogActive tracks whether the dialog counts as open and gates dismiss.
 */
package me.core.app.im.ad.nativeAdDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.NativeAdRatioControl;
import intercept.InterceptLayoutAdapter;
import intercept.InterceptLayoutListener;
import me.core.app.im.ad.layout.implement.InterceptLinearLayout;
import me.core.app.im.dialog.SuperDialog;
import me.core.app.im.event.FlurryClickEvent;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

import ad.video.AdEventListener;

/**
 * 这个类只负责承载我们的原生广告,带有背景和关闭按钮
 */
public class NativeAdDialog extends SuperDialog implements View.OnClickListener {

    public int position;

    public Context context;

    public int adType;

    public InterceptLinearLayout interceptLayout;//布局头
    public RelativeLayout adLayout;
    public RelativeLayout loadingContent;
    public RelativeLayout closeLayout;

    public TextView tipText;

    /**
     * Set true by onCreate and show, and cleared by every dismiss call; the subclass reads it to
     * ignore late callbacks and animation frames.
     */
    public boolean dialogActive = false;

    public List<RectF> clickableRects = null;

    public int pendingCount = 0;

    public boolean inRatio = false;//记录当前广告类型是否处于ratio中

    /**
     * Called from onClick after the close button has dismissed the dialog.
     */
    public AdEventListener dismissListener = null;

    public NativeAdDialog(final Context context) {
        super(context, R.style.lottery_loading_dialog);
        this.context = context;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDismissListener(AdEventListener listener) {
        dismissListener = listener;
    }

    private void initViews() {
        closeLayout = (RelativeLayout) findViewById(R.id.rl_close);
        adLayout = (RelativeLayout) findViewById(R.id.rl_ad_layout);
        interceptLayout = (InterceptLinearLayout) findViewById(R.id.ll_ad);
        loadingContent = (RelativeLayout) findViewById(R.id.rl_loading_content);
        tipText = (TextView) findViewById(R.id.tv_test);

        closeLayout.setClickable(true);
        closeLayout.setOnClickListener(this);

        // Default listener: a press on the ad layout passes the ad type to the onAdIntercepted
        // hook, and outside touches do nothing. setClickableRects replaces this listener.
        interceptLayout.setInterceptLayoutListener(new InterceptLayoutListener() {
            @Override
            public void onTouchDown() {
                onAdIntercepted(adType);
            }

            @Override
            public void onOutsideTouch() {
            }
        });
    }

    private void resetListener() {
        // Each blacklist flag is true only when adType equals that code and the code is
        // blacklisted; the flags feed only the log line below.
        boolean isFlurryNativeInBlack = (adType == 22)
                && AdConfig.getInstance().isAdInBlackList(22);
        boolean isFbNativeInBlack = (adType == 39)
                && AdConfig.getInstance().isAdInBlackList(39);
        boolean isAdmobNativeInBlack = (adType == 34)
                && AdConfig.getInstance().isAdInBlackList(34);

        TZLog.i("NativeAdDialog", "mAdType = " + adType + " ; resetListener flurryNativeInBlack = "
                + isFlurryNativeInBlack + " ; fbNativeInBlack = " + isFbNativeInBlack + " ; admobNativeInBlack = " + isAdmobNativeInBlack);

        NativeAdRatioControl ratioControl = AdConfig.getInstance().getNonIncentiveAdList().getRatioControl();
        // Without a ratio control, inRatio keeps its previous value.
        if (null != ratioControl) {
            inRatio = ratioControl.isInRatio(adType, position);
        }
        TZLog.i("NativeAdDialog", "resetListener mIsInRatio = " + inRatio);

        //不需要任何特殊处理, 就是点close键关闭dialog
        closeLayout.setOnClickListener(this);
        closeLayout.setClickable(true);
    }

    @Override
    public void dismiss() {
        // The window is closed only when the context is an Activity that is not finishing, the
        // dialog is showing, an app activity is current and dialogActive is set.
        DTActivity dtActivity = DTApplication.getInstance().getCurrentActivity();
        if (context != null && context instanceof Activity) {
            if (isShowing() && dtActivity != null && dialogActive) {
                if (!((Activity) context).isFinishing()) {
                    super.dismiss();
                }
            }
        }
        // The flag is cleared on every path, so a second dismiss call skips super.dismiss.
        dialogActive = false;
    }

    public void setShouldIntercept(boolean shouldIntercept) {
        // Needs onCreate to have run, since interceptLayout is bound in initViews.
        interceptLayout.setShouldIntercept(shouldIntercept);
    }

    public void setLoadingView(View view) {
        if (view != null && null != loadingContent) {
            // Replaces any earlier loading view instead of stacking them.
            loadingContent.removeAllViews();
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lParams);
            loadingContent.addView(view);
        }
    }

    public void showAdView(View adView, int provideType) {
        // Does nothing before onCreate has bound the views, or when no ad view is given.
        if (interceptLayout == null || adLayout == null || adView == null) {
            return ;
        }
        AdControlManager.getInstance().clearNativeAdListeners();

        // Only one ad view is kept; the previous one is removed first.
        interceptLayout.removeAllViews();

        interceptLayout.addView(adView);
        adLayout.setVisibility(View.VISIBLE);

        resetListener();

        String gaPrefix = null;
        switch (adType) {
            case 39:
                gaPrefix = "facebook_native";
                break;
            case 34:
                gaPrefix = "admob_native";
                break;
            case 22:
                gaPrefix = "flurry_native";
                break;
            case 112:
                gaPrefix = "mopub_native";
                break;
            default:
                break;
        }
        // Only the four type codes above produce a show event; any other type is shown without
        // one. The action is the position's prefix plus native_ad_show.
        if (gaPrefix != null) {
            GaTracker.getInstance().sendRoutedEvent(gaPrefix, BannerInfo.getGaActionPrefix(position) + "native_ad_show", "", 0L);
        }

    }

    /**
     * Replaces the default listener from initViews. The rects are fractions of the ad layout's
     * size, as InterceptLinearLayout reads them. Call this after onCreate.
     */
    public void setClickableRects(List<RectF> rectList) {
        interceptLayout.setClickableRectList(rectList);
        interceptLayout.setInterceptLayoutListener(new InterceptLayoutAdapter() {
            @Override
            public void onTouchDown() {
                // The adapter's own onTouchDown runs before the hook.
                super.onTouchDown();
                onAdIntercepted(adType);
            }

            @Override
            public void onOutsideTouch() {
                //原生广告被非点击区域点击了,这里要打log
                String adProvidor = "";
                // An unlisted ad type still sends the event, with an empty first argument.
                switch (adType) {
                    case 34:
                        adProvidor = "admob_native";
                        break;
                    case 22:
                        adProvidor = "flurry_native";
                        break;
                    case 39:
                        adProvidor = "facebook_native";
                        break;
                    case 112:
                        adProvidor = "mopub_native";
                        break;
                }
                GaTracker.getInstance().sendRoutedEvent(adProvidor,
                        BannerInfo.getGaActionPrefix(NativeAdDialog.this.position) +
                                "native_ad_clicked_intercept", "", 0L);
            }
        });

    }

    @Override
    public void show() {
        // The dialog is marked active only after super.show() returns.
        super.show();
        dialogActive = true;
    }

    public boolean isActive() {
        return dialogActive;
    }

    /**
     * Empty here; a subclass can override it to react to a press on the ad.
     */
    public void onAdIntercepted(int providerType) {
    }

    public void setTipText(String content) {
        if (tipText.getVisibility() != View.VISIBLE) {
            tipText.setVisibility(View.VISIBLE);
        }
        tipText.setText(content);
    }

    public void showCloseButton() {
        if (closeLayout.getVisibility() != View.VISIBLE) {
            closeLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideCloseButton() {
        if (closeLayout.getVisibility() != View.GONE) {
            closeLayout.setVisibility(View.GONE);
        }
    }

    public void setCloseClickable(boolean clickable) {
        closeLayout.setClickable(clickable);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_close) {
            TZLog.i("NativeAdDialog", "close Dialog mWaitingAdListener");
            EventBus.getDefault().post(new FlurryClickEvent());
            // In the subclass, dismiss already calls onClose and clears dismissListener, so the
            // check below finds null and onClose runs once.
            this.dismiss();

            if (null != dismissListener) {
                dismissListener.onClose();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_native_ad);
        // Must follow setContentView, because initViews looks the views up in that content.
        initViews();

        dialogActive = true;
        TZLog.i("NativeAdDialog", "Adprovidertype is " + adType);

        // With outside touches ignored and an enabled back callback that does nothing, the dialog
        // closes only through the close button or a direct dismiss call.
        this.setCanceledOnTouchOutside(false);
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });
    }
}
