/*
 * Shows a remove-ads prompt that has a native ad slot. onCreate binds the views, blocks the back
 * key and outside taps, and then either loads an ad into adContainer through AdCenterManager or,
 * when AdUtils.hasAdCategoryConfig() is true, shows the default image instead. Continue only
 * dismisses. Remove dismisses and then opens a purchase screen chosen by
 * USFreeNumberAndRemoveAdsHelper.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.purchasecredit.USFreeNumberAndRemoveAdsHelper;
import me.elrania.app.im.core.R;
import me.dt.nativeadlibary.ad.AdCallbackListener;
import me.dt.nativeadlibary.ad.ErrorMsg;
import me.dt.nativeadlibary.ad.data.BaseNativeAdData;
import me.dt.nativeadlibary.manager.AdCenterManager;
import me.syvovik.app.im.log.TZLog;

import app.analytics3.AmplitudeTracker;
import app.analytics3.PhoneNumberBuyTracker;
import app.ad.util.AdUtils;

public class FreeSubGuideAdDialog extends SuperDialog implements View.OnClickListener {
    private Context context;
    private RelativeLayout adContainer;
    private int adPosition;
    private ImageView defaultImageView;

    protected FreeSubGuideAdDialog() {
        super(null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_sub_guide_ad_dialog);
        bindViews();
        setCanceledOnTouchOutside(false);
        // The callback is enabled but empty, so the back key is consumed and does nothing. With
        // outside taps also disabled, only the buttons or an ad click can close the dialog.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                //intercept back key
            }
        });

        if (!AdUtils.hasAdCategoryConfig()) {
            AdCenterManager adCenterManager = new AdCenterManager();
            // The load results switch the views. Success shows the container and hides the default
            // image, and a no-cache failure shows the default image. Other failures and the
            // overload that passes a view change nothing, and an ad click dismisses the dialog.
            adCenterManager.load((Activity)context, adPosition, 1, adContainer, new AdCallbackListener() {
                @Override
                public void onLoadSuccess(BaseNativeAdData baseNativeAdData) {
                    adContainer.setVisibility(View.VISIBLE);
                    defaultImageView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadSuccess(BaseNativeAdData baseNativeAdData, View adView) {

                }

                @Override
                public void onLoadFailed(ErrorMsg msg) {

                }

                @Override
                public void onLoadNoCacheFailed(ErrorMsg msg) {
                    defaultImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onImpression(int source) {

                }

                @Override
                public void onClick(int source) {
                    dismiss();
                }
            });
        } else {
            defaultImageView.setVisibility(View.VISIBLE);
            TZLog.i("FreeSubGuideAdDialog", "onCreate native ad is in blacklist, do not show loading ad");
        }
        // Logged in both branches, right after the load request starts rather than when it
        // finishes.
        AmplitudeTracker.INSTANCE.logEvent("showInsertAd");
    }

    private void bindViews() {
        adContainer = findViewById(R.id.ll_ad);
        defaultImageView = findViewById(R.id.iv_remove_ads_default_img);
        TextView tv = findViewById(R.id.tv_remove_ad_now_hint);
        // The hint is visible only when hasUSNewFreeNumber is true, and it is hidden otherwise.
        if (AdBuyPhoneNumberManager.getInstance().hasUSNewFreeNumber()) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
        findViewById(R.id.fl_continue_ads).setOnClickListener(this);
        findViewById(R.id.ll_remove_ads).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // Any exception from super.dismiss is logged and swallowed, so a caller such as onClick
        // still goes on to its tracking call.
        try {
            super.dismiss();
        } catch (Exception e) {
            TZLog.e("FreeSubGuideAdDialog", "crash is not expected");
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.fl_continue_ads) {
            dismiss();
            PhoneNumberBuyTracker.INSTANCE.trackClickAlertSkip();
        } else if (viewId == R.id.ll_remove_ads) {
            dismiss();
            try {
                // The free-number subscription wins when both are possible. If neither is
                // possible, no screen opens but the remove click is still tracked with true. An
                // exception while opening a screen is printed, and the tracking call is skipped.
                if (USFreeNumberAndRemoveAdsHelper.INSTANCE.getCanSubscribeUSFreeNumber()) {
                    PackagePurchaseActivity.start((Activity) context, true);
                } else if (USFreeNumberAndRemoveAdsHelper.INSTANCE.getCanSubscribeRemoveAds()) {
                    PurchaseActivity.launch(context);
                }
                PhoneNumberBuyTracker.INSTANCE.trackClickAlertRemove(true);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void show() {
        // Tracked after super.show, once for every call to show.
        super.show();
        PhoneNumberBuyTracker.INSTANCE.trackShowRemoveAdsAlert();
    }
}
