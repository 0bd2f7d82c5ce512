/*
 * Shows the result of a daily check-in as a "feeling lucky" dialog. A valid response shows a
 * rotating title, the rewarded credits with the number highlighted and at most one coupon, while
 * an invalid one shows an unavailable message. onCreate chooses the state through isCheckinValid,
 * sends analytics events and clears the stored availability flag in both cases. The activity and
 * checkinResponse fields must be set before the dialog is shown, because the view code reads them.
 * The get-more area and the back key both dismiss the dialog and then either call the listener or
 * start the ad flow through FeelingLuckyAdHelper.
 */
package me.core.app.im.dialog;

import app.dialog.GetMoreListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.FeelingLuckyAdHelper;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

import app.checkin.net.CheckinPushManager;
import app.checkin.net.CouponIapBonusListWrapper;
import app.checkin.net.CouponManager;

public class FeelingLuckyDialog extends SuperDialog implements View.OnClickListener {
    public GetMoreListener listener;
    public Activity activity;

    public TextView title;
    public TextView mainText;
    public TextView freeCredits;
    public LinearLayout couponView;
    public TextView couponText;
    public ImageView giftImage;
    public RelativeLayout getMoreLayout;
    public TextView checkinCouponTip;
    public TextView unavailableText;

    /**
     * Supplies the reward and coupons for the available state; a null response makes the dialog
     * show the unavailable state.
     */
    public DTGetDoDailyCheckinResponse checkinResponse;

    protected FeelingLuckyDialog() {
        super(null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_feeling_lucky);
        bindViews();
        bindClickListeners();
        if (!isCheckinValid(checkinResponse)) {
            GaTracker.getInstance().sendEvent("get_credits", "get_credits_checkin_click_feelinglucky_unavailable", "weekday:" + CheckinPushManager.getInstance().getDayOfWeek(), CheckinPushManager.getInstance().getNowTimeFromMidNight());
            showUnavailable();
            GaTracker.getInstance().sendRoutedEvent("feelinglucky", "no_reward", null, 0);
        } else {
            GaTracker.getInstance().sendEvent("get_credits", "get_credits_checkin_click_feelinglucky_available", "weekday:" + CheckinPushManager.getInstance().getDayOfWeek(), CheckinPushManager.getInstance().getNowTimeFromMidNight());
            GaTracker.getInstance().sendRoutedEvent("feelinglucky", "has_reward", null, 0);
            showAvailable();
            // The shown time is saved only when a reward was available.
            SharedPreferencesUtil.saveLastFeelingLuckShownTime(System.currentTimeMillis());
        }
        // The flag is cleared whether or not a reward was available, so it is false once the
        // dialog has been created.
        SharedPreferencesUtil.saveFeelingLuckyAvailability(false);
        setCanceledOnTouchOutside(false);

        // 处理返回键逻辑
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onGetMoreClicked();
            }
        });
    }

    private void bindViews() {
        title = (TextView) findViewById(R.id.title_text);
        mainText = (TextView) findViewById(R.id.fl_main_text);
        unavailableText = (TextView) findViewById(R.id.unavailable_text);
        freeCredits = (TextView) findViewById(R.id.free_credits);
        couponView = (LinearLayout) findViewById(R.id.coupon_view);
        couponText = (TextView) findViewById(R.id.coupon_text);
        giftImage = (ImageView) findViewById(R.id.gift_image);
        getMoreLayout = (RelativeLayout) findViewById(R.id.get_more);
        checkinCouponTip = (TextView) findViewById(R.id.checkin_coupon_tip);
    }
    public final void bindClickListeners() {
        getMoreLayout.setOnClickListener(this);
        couponText.setOnClickListener(this);
    }

    /**
     * Rejects a missing response, a duplicated check-in or any nonzero error code and logs which
     * case applied; only a response that passes all three checks counts as a reward.
     */
    public final boolean isCheckinValid(DTGetDoDailyCheckinResponse response) {
        if (response == null || response.bDuplicated || response.getErrCode() != 0) {
            if (response == null) {
                TZLog.e("feelingluckydialog", "checkin response is null");
            } else if (response.bDuplicated) {
                TZLog.i("feelingluckydialog", "checkin response is duplicated");
            } else {
                TZLog.e("feelingluckydialog", "checkin response err: " + response.getErrCode());
            }
            return false;
        }
        return true;
    }

    /**
     * For the available state, the title cycles through four strings using a stored index, and
     * each call advances it. A stored 3 picks title 3 and saves 0, while an out-of-range 7 falls
     * back to title 0 and saves (7+1)%4 = 0. Calling this twice for one showing therefore skips a
     * title.
     */
    public final String getTitleForState(boolean available) {
        if (available) {
            int style = SharedPreferencesUtil.getFeelingLuckyTitleIndex(0);
            int titleId;
            switch (style) {
                case 0:
                    titleId = R.string.feeling_lucky_title_text_0;
                    break;
                case 1:
                    titleId = R.string.feeling_lucky_title_text_1;
                    break;
                case 2:
                    titleId = R.string.feeling_lucky_title_text_2;
                    break;
                case 3:
                    titleId = R.string.feeling_lucky_title_text_3;
                    break;
                default:
                    titleId = R.string.feeling_lucky_title_text_0;
            }

            String titleText = activity.getString(titleId);
            SharedPreferencesUtil.saveFeelingLuckyTitleIndex((style + 1) % 4);
            return titleText;
        } else {
            return activity.getString(R.string.feeling_lucky_title_text_not_ready);
        }
    }

    /**
     * Dismisses first and then hands off. A listener, when set, takes over completely; otherwise
     * the current activity gets the ad flow. A FeelingLuckyAdDialog is shown, with a timeout that
     * calls the helper, only when neither blacklist check is set and native ad info is available.
     * In every other case the helper's showFeelingLuckyAd is called at once.
     */
    public final void onGetMoreClicked() {
        GaTracker.getInstance().sendEvent("get_credits", "get_credits_checkin_click_feelinglucky_getmore", "weekday:" + CheckinPushManager.getInstance().getDayOfWeek(), CheckinPushManager.getInstance().getNowTimeFromMidNight());
        dismiss();
        if (listener != null) {
            listener.onGetMore();
        } else {
            DTActivity context = DTApplication.getInstance().getCurrentActivity();
            FeelingLuckyAdHelper adHelper = new FeelingLuckyAdHelper();
            boolean flurryBlacklist = AdConfig.getInstance().isAdInBlackList(22);
            boolean admobBlacklist = AdConfig.getInstance().isAdInBlackList(28);
            if (!admobBlacklist && !flurryBlacklist) {
                Object multi = AdManager.getInstance().getAvailableNativeAdInfo();
                if (multi != null) {
                    TZLog.i("feelingluckydialog", "onClickGetMore Has flurry native ad show loading dialog");
                    GaTracker.getInstance().sendWatchVideo("feelinglucky", "feeling_lucky_show_ad_dialog", null, 0);
                    FeelingLuckyAdDialog adDialog = new FeelingLuckyAdDialog(context, R.style.mydialog, 22,"");
                    adDialog.setAdCallback(adHelper);
                    adDialog.show();
                } else {
                    adHelper.showFeelingLuckyAd(context);
                }
            } else {
                TZLog.i("feelingluckydialog", "onClickGetMore Flurry native or admob in black list do not show loading dialog flurry " + flurryBlacklist + " admob " + admobBlacklist);
                adHelper.showFeelingLuckyAd(context);
            }
        }
    }

    /**
     * Besides showing or hiding the coupon block, this toggles the main text and the gift image.
     * It also sets the bottom margin under the credits line to feeling_lucky_text_margin when the
     * coupon shows and to feeling_lucky_bottom_margin when it does not.
     */
    public final void setCouponVisible(boolean visible) {
        LinearLayout.LayoutParams layoutParams;
        if (visible) {
            layoutParams = (LinearLayout.LayoutParams) freeCredits.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                    activity.getResources().getDimensionPixelSize(R.dimen.feeling_lucky_text_margin));
            freeCredits.setLayoutParams(layoutParams);
            mainText.setVisibility(View.VISIBLE);
            giftImage.setVisibility(View.VISIBLE);
            couponView.setVisibility(View.VISIBLE);
        } else {
            layoutParams = (LinearLayout.LayoutParams) freeCredits.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                    activity.getResources().getDimensionPixelSize(R.dimen.feeling_lucky_bottom_margin));
            freeCredits.setLayoutParams(layoutParams);
            mainText.setVisibility(View.GONE);
            giftImage.setVisibility(View.GONE);
            couponView.setVisibility(View.GONE);
        }
    }

    public final void showFreeCredits() {
        if (checkinResponse == null) return;
        // Credits are turned into text by Java's double-to-string conversion, so 2 shows as "2.0";
        // the same text is then searched for in the formatted sentence.
        double credits = checkinResponse.rewardCreditsDouble;
        String str = activity.getString(R.string.feeling_lucky_free_credits_text, "" + credits);
        freeCredits.setText(str);

        // highlight the credits number in red
        Spannable sp = new SpannableStringBuilder(str);
        int color = activity.getResources().getColor(R.color.red);
        String s = "" + credits;
        // For example, with "You got 1.5 credits" and s equal to "1.5", start is 8 and the span
        // covers indices 8 to 11. If the resource formats the number so that s is not found, the
        // plain text stays and a flag carrying both strings is reported instead.
        int start = str.indexOf(s);
        if (start >= 0) {
            sp.setSpan(new ForegroundColorSpan(color), start, start + s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            freeCredits.setText(sp);
        } else {
            String err = "FeelingluckDialog str = " +str + " s = " + s + " credits = " + credits;
            GaTracker.getInstance().setFlag(err, false);
        }
        TZLog.i("feelingluckydialog", "credits is " + s);
    }

    public final void showCoupons(ArrayList<DTCouponType> coupons) {
        // The block starts hidden, so a missing, unusable or unrecognised coupon leaves it hidden;
        // only the first coupon in the list is considered.
        setCouponVisible(false);
        if (coupons != null && coupons.size() > 0) {
            DTCouponType coupon = coupons.get(0);
            // The first coupon's getTimeLong is stamped with the current time whenever the coupon
            // is examined, before its schema or usability is checked.
            coupon.getTimeLong = System.currentTimeMillis();
            if ("coupon_basic".equals(coupon.schema) && coupon.canUse()) {
                CouponIapBonusListWrapper wrapper = (CouponIapBonusListWrapper) CouponManager.parseCouponBean(coupon);
                String couponStr = wrapper.toString();

                if (couponStr != null && !couponStr.isEmpty()) {
                    couponStr = couponStr.replaceAll("\n", "<br>");
                    setCouponVisible(true);
                    couponText.setText(Html.fromHtml(couponStr));
                    checkinCouponTip.setVisibility(View.VISIBLE);
                    // The coupon's lifetime in hours chooses the tip: 24 or more uses the one-day
                    // text, and anything less is inserted into the format string, e.g. 5 gives the
                    // five-hour message.
                    if (ToolsForTime.changeSecondTimeToHour(coupon.lifeTime) >= 24) {
                        checkinCouponTip.setText(R.string.more_get_credits_purchase_special_for_one_day);
                    } else {
                        checkinCouponTip.setText(String.format(activity.getString(R.string.more_get_credits_purchase_special), String.valueOf(ToolsForTime.changeSecondTimeToHour(coupon.lifeTime))));
                    }
                }

            } else if ("coupon_ad_bonus".equals(coupon.schema) && coupon.canUse()) {
                String percent = (String)CouponManager.parseCouponBean(coupon);
                if (percent != null) {
                    try {
                        // The bonus is parsed as a fraction, so "0.25" becomes 25 and displays as
                        // "25%". A parse failure throws before the block is made visible, so the
                        // block stays hidden.
                        int per = (int)(Float.parseFloat(percent) * 100);
                        setCouponVisible(true);
                        couponText.setText(activity.getString(R.string.feeling_lucky_coupon_text_ad, per + "%"));
                        checkinCouponTip.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The two checks are separate ifs; a click on the coupon text opens the purchase screen
        // through the stored activity.
        if (view.getId() == getMoreLayout.getId()) {
            onGetMoreClicked();
        }

        if (view.getId() == R.id.coupon_text) {
            GaTracker.getInstance().trackLoadView(PurchaseActivity.tag, "[13]");
            Intent intent = new Intent(activity, PurchaseActivity.class);
            activity.startActivity(intent);
        }
    }

    public final void showUnavailable() {
        // Hides the credits, coupon, main text and gift image, leaving only the title and the
        // unavailable message.
        setContentVisible(false);
        title.setText(getTitleForState(false));
        unavailableText.setVisibility(View.VISIBLE);
    }

    public final void showAvailable() {
        if (checkinResponse == null) return;
        // Content is made visible first, and showCoupons may then hide the main text, gift image
        // and coupon block again when there is no usable coupon.
        setContentVisible(true);
        title.setText(getTitleForState(true));
        mainText.setText(activity.getString(R.string.feeling_lucky_special_text));
        showFreeCredits();
        showCoupons(checkinResponse.coupons);
    }

    /**
     * The unavailable message always gets the opposite visibility from the reward content.
     */
    public final void setContentVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mainText.setVisibility(visibility);
        freeCredits.setVisibility(visibility);
        couponView.setVisibility(visibility);
        giftImage.setVisibility(visibility);
        unavailableText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
