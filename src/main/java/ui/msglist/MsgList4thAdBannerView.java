/*
 * Banner ad view for the message list that decides when its close button is visible.
 * showCloseViewIfNecessary shows the button only for four native ad types when config, free mode
 * and the per-type config all allow it. It then hides the button again if any of those types is
 * blacklisted. A CloseAdEvent, delivered on the main thread, hides the button; type 1 also records
 * the close time, offers a switch to payment mode and turns the close feature off for this view.
 */
package ui.msglist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.FlurryNativeShowManager;
import me.core.app.im.event.CloseAdEvent;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.view.ad.AdBannerView;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class MsgList4thAdBannerView extends AdBannerView {
    private static final String TAG = "MsgList4thAdBannerView";

    public MsgList4thAdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The native show starts for this view's placement only when checkShowFirst allows it, and
     * status is set to 6 just before.
     */
    @Override
    public void checkShowFlurryWhenChangeMode() {
        if (checkShowFirst()) {
            status = 6;
            FlurryNativeShowManager.getInstance().startShow(placement);
        }
    }

    /**
     * Read once when the view is built and changed afterwards only by handleCloseAdEvent, so an
     * existing view does not see later config changes.
     */
    public boolean nativeCloseEnabled = AdConfig.getInstance().canShowMsgList4thFlurryNativeClose();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    /**
     * For type 1, activity must be a DTActivity, or the cast throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseAdEvent(CloseAdEvent event) {
        TZLog.i(TAG, "onEventMainThread CloseAdEvent.type = " + event.getType());
        closeButton.setVisibility(View.GONE);
        if (event.getType() == 1) {
            AdConfig.getInstance().setMsgList4thFlurryNativeCloseTime(System.currentTimeMillis());
            DialogUtil.showChangeModeToPayment((DTActivity) activity);
            nativeCloseEnabled = false;
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the ad content. The close button is hidden only when rewardBlocked is set; otherwise
     * it keeps its visibility.
     */
    @Override
    public void removeAdView() {
        container.removeAllViews();
        if (rewardBlocked) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * showCloseBtnEnable is re-read from config on each call, unlike nativeCloseEnabled. Example:
     * a type 39 ad that passes every check gets a visible button. The blacklist step still hides
     * it if type 22 is blacklisted, because that step checks all four types whatever the current
     * ad is.
     */
    @Override
    public void showCloseViewIfNecessary() {
        showCloseBtnEnable = AdConfig.getInstance().canShowFlurryNativeCloseButton();
        TZLog.i(TAG, "showCloseViewIfNecessary  showCloseBtnEnable ＝ " + showCloseBtnEnable +
                " ; showFlurryNativeCloseEnable = " + nativeCloseEnabled +
                " ; freeSMS = " + FreeSmsManager.getInstance().isFreeMode());
        if (currentAd != null && (currentAd.getAdType() == 22 || currentAd.getAdType() == 39 || currentAd.getAdType() == 34 || currentAd.getAdType() == 112) && showCloseBtnEnable && nativeCloseEnabled && FreeSmsManager.getInstance().isFreeMode() && canShowCloseButtonByConfig(currentAd.getAdType())) {
            TZLog.i(TAG, "showCloseViewIfNecessary  ibClose visible");
            closeButton.setVisibility(View.VISIBLE);
        } else {
            TZLog.i(TAG, "showCloseViewIfNecessary  ibClose gone");
            closeButton.setVisibility(View.GONE);
        }

        if (AdConfig.getInstance().isAdInBlackList(39)
                || AdConfig.getInstance().isAdInBlackList(34)
                || AdConfig.getInstance().isAdInBlackList(22)
                || AdConfig.getInstance().isAdInBlackList(112)) {
            TZLog.i(TAG, "showCloseViewIfNecessary native ad in blackList ibClose gone . blackList: fb = " + AdConfig.getInstance().isAdInBlackList(39) +
                    " ; am = " + AdConfig.getInstance().isAdInBlackList(34) +
                    " ; fn = " + AdConfig.getInstance().isAdInBlackList(22) +
                    " ; MP = " + AdConfig.getInstance().isAdInBlackList(112));
            closeButton.setVisibility(View.GONE);
        }
    }
}
