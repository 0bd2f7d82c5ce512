/*
 * Builds standalone views for the top-up screens from charge, customer and promotion data. Each
 * static method inflates one layout with a null root and fills its child views, leaving the caller
 * to attach the result. Some methods compose others: supportedPromsView builds one bannerPromView
 * page per promotion, secretaryPromsView stacks secretaryPromItemView rows, and
 * rechargeSuccessfulView embeds inviteEntryView. Several methods return null when their model or a
 * required part is missing, so callers should check before adding the result. No state is kept
 * between calls, though customerInfoView sets its flag image after it has returned.
 */
package app.telbezo.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.activation.ActivationUtil;
import app.callhistory.db.MainLooperThread;
import app.indicator.IndicatorDots;
import app.stats.GaTracker;
import billing.TelbeZoManager;
import me.core.app.im.activity.TelbeZoPromThumbnailActivity;
import me.core.app.im.activity.TelbeZoSendMoneyActivity;
import me.core.app.im.activity.InviteCreidtActivity;
import me.core.app.im.adapter.MessageEmojiSlideAdapter;
import me.core.app.im.datatype.TelbeZoChargeModel;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.telbezo.TelbeZoCustomer;
import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.messages.EmojiPageChangeListener;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.AlwaysMarqueeTextView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public abstract class TelbeZoDisplayViews {

    /**
     * Gives the same result as decodeScaledBitmap. customerInfoView calls it from the task it
     * posts to MainLooperThread.
     */
    public static Bitmap loadScaledBitmap(String path) {
        return decodeScaledBitmap(path);
    }

    /**
     * Decodes the file scaled down by a whole-number factor derived from a 200-pixel target. It
     * makes two passes over the same Options object.
     */
    public static Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The first pass only reads the image size into outWidth and outHeight. decodeFile returns
        // no bitmap in this mode, so the variable is assigned again below.
        option.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, option);
        // The division is integer, so ceil receives a whole number. A 1000x600 image gives w=5 and
        // h=3, and a 399-pixel side gives 1.
        int w = (int) Math.ceil(option.outWidth / 200);
        int h = (int) Math.ceil(option.outHeight / 200);
        // Sampling applies only when both sides are at least 400 pixels, so a 1000x300 image (h=1)
        // is decoded at full size. The larger factor wins, so 1000x600 gets inSampleSize 5.
        if (w > 1 && h > 1) {
            if (w > h) {
                option.inSampleSize = w;
            } else {
                option.inSampleSize = h;
            }
        }
        // This flag must be reset, or the second decode would again read only the bounds and
        // return no pixels.
        option.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, option);
        return bitmap;
    }

    /**
     * Returns null when the model, its customer or its product is missing. The product is required
     * here but not otherwise read.
     */
    public static View chargeInfoView(final Activity activity, TelbeZoChargeModel chargeModel) {
        if (chargeModel == null || chargeModel.getCustomer() == null || chargeModel.getProduct() == null) {
            return null;
        }
        View mChargeInfoView = LayoutInflater.from(activity).inflate(R.layout.layout_intetop_charge_info, null);
        TextView mCountryCodeView = (TextView) mChargeInfoView.findViewById(R.id.charge_info_country_code);
        TextView mPhoneNumberView = (TextView) mChargeInfoView.findViewById(R.id.charge_info_phone_number);
        AlwaysMarqueeTextView mContactNameView = (AlwaysMarqueeTextView) mChargeInfoView.findViewById(R.id.charge_info_contact_name);
        TextView mCountryNameView = (TextView) mChargeInfoView.findViewById(R.id.charge_info_country_name);
        TextView mOperatorNameView = (TextView) mChargeInfoView.findViewById(R.id.charge_info_operator_name);

        LinearLayout mTimeLayout = (LinearLayout) mChargeInfoView.findViewById(R.id.charge_info_date);
        TextView mChargeTimeView = (TextView) mChargeInfoView.findViewById(R.id.charge_charge_time);
        TextView mChargeDateView = (TextView) mChargeInfoView.findViewById(R.id.charge_charge_date);

        TelbeZoCustomer customer = chargeModel.getCustomer();
        // The country code is shown with a plus sign beside the number that removePrefix returns
        // for that code.
        mCountryCodeView.setText("+" + customer.getCountryCode());
        String phoneNumber = TelbeZoManager.removePrefix(customer.getCountryCode(), customer.getTargetPhoneNumber());
        // Only country code "1" gets the US-style formatting. All other codes show the
        // removePrefix result as is.
        if ("1".equals(customer.getCountryCode())) {
            mPhoneNumberView.setText(ActivationUtil.formatUsaPhoneNumber(phoneNumber));
        } else {
            mPhoneNumberView.setText(phoneNumber);
        }
        ContactListItemModel contactModel = customer.getContactModel();
        // Without a contact model the name row is set to GONE, so it takes no space instead of
        // leaving a blank gap.
        if (contactModel != null) {
            mContactNameView.setVisibility(View.VISIBLE);
            mContactNameView.setText(contactModel.getDisplayName());
        } else {
            mContactNameView.setVisibility(View.GONE);
        }
        mCountryNameView.setText(ToolsForCountryCode.GetCountryNameForIsoCode(customer.getIsoCode()));

        // A null or empty carrier leaves the operator view with whatever text the layout gives it.
        if (customer.getCarrier() != null && !customer.getCarrier().isEmpty()) {
            mOperatorNameView.setText(customer.getCarrier());
        }
        // A payTime of zero or below removes the whole date row. Otherwise the same millisecond
        // value feeds both the date and the time fields.
        if (chargeModel.payTime > 0) {
            mTimeLayout.setVisibility(View.VISIBLE);
            mChargeTimeView.setText(ToolsForTime.getSystemDate(new Date(chargeModel.payTime)));
            mChargeDateView.setText(ToolsForTime.timeFormatLocale(chargeModel.payTime));
        } else {
            mTimeLayout.setVisibility(View.GONE);
        }
        return mChargeInfoView;
    }


    /**
     * Unlike chargeInfoView, this does not check customer for null. The returned view is complete
     * except for the flag image, which may be set later.
     */
    public static View customerInfoView(final Activity activity, TelbeZoCustomer customer) {
        View cusInfoView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_customer_info, null);
        ImageView cusLogoView = (ImageView) cusInfoView.findViewById(R.id.customer_info_head_img);
        AlwaysMarqueeTextView cusContactView = (AlwaysMarqueeTextView) cusInfoView.findViewById(R.id.customer_info_contact_name);
        TextView cusCodeView = (TextView) cusInfoView.findViewById(R.id.customer_info_country_code);
        TextView cusPhoneNumberView = (TextView) cusInfoView.findViewById(R.id.customer_info_phone_number);
        TextView cusCarrierView = (TextView) cusInfoView.findViewById(R.id.customer_info_carrier);

        cusCodeView.setText("+" + customer.getCountryCode());

        // Only a non-empty carrier makes the carrier view visible. Otherwise its visibility stays
        // as inflated.
        if (customer.getCarrier() != null && !customer.getCarrier().isEmpty()) {
            cusCarrierView.setText(customer.getCarrier());
            cusCarrierView.setVisibility(View.VISIBLE);
        }
        String phoneNumber = TelbeZoManager.removePrefix(customer.getCountryCode(), customer.getTargetPhoneNumber());
        if ("1".equals(customer.getCountryCode())) {
            cusPhoneNumberView.setText(ActivationUtil.formatUsaPhoneNumber(phoneNumber));
        } else {
            cusPhoneNumberView.setText(phoneNumber);
        }
        // The flag is looked up as a local file path derived from the customer's ISO code.
        final String isoCode = TelbeZoManager.getInstance().getIsoCode(customer);
        final String flatPath = TelbeZoManager.getInstance().getCountryLogoPath(isoCode);
        TZLog.i("TelbeZoDisplayViews", "getCustomerInfoIconStyle, localFlatPath:" + flatPath);
        final File file = new File(flatPath);
        // A missing path, a directory or a zero-length file leaves the layout's default image in
        // place and is only logged.
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            TZLog.i("TelbeZoDisplayViews", "getCustomerInfoIconStyle, flat not exists");
        } else {
            TZLog.i("TelbeZoDisplayViews", "getCustomerInfoIconStyle, flat exists, decode file to bitmap.");
            // Decoding is posted to MainLooperThread, and the resulting bitmap is passed to
            // executeInMainthread to be set on the view. Both steps run after this method has
            // returned.
            MainLooperThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = loadScaledBitmap(flatPath);
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap, as BitmapFactory returns for a file it cannot decode,
                            // is only logged and the default image stays.
                            if (cusLogoView != null && bitmap != null) {
                                TZLog.i("TelbeZoDisplayViews", "getCustomerInfoIconStyle, set flat.");
                                cusLogoView.setImageBitmap(bitmap);
                            } else
                                TZLog.i("TelbeZoDisplayViews", "getCustomerInfoIconStyle, bitmap is null.");
                        }
                    });

                }
            });
        }
        ContactListItemModel contactModel = customer.getContactModel();
        if (contactModel != null) {
            cusContactView.setVisibility(View.VISIBLE);
            cusContactView.setText(contactModel.getDisplayName());
        } else {
            cusContactView.setVisibility(View.GONE);
        }
        return cusInfoView;
    }

    /**
     * Builds the invite banner with a fixed 20 passed as the credit amount into the reward string
     * and a 15dp padded item background. It sets no click handling.
     */
    public static View inviteRewardView(final Activity activity) {
        View mTelbezoInviteView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_invite, null);
        TextView mInviteRewardView = (TextView) mTelbezoInviteView.findViewById(R.id.inte_topup_invite_reward);
        String rewardText = activity.getString(R.string.inte_topup_invite_reward_credits,
                20);
        mInviteRewardView.setText(rewardText);
        LinearLayout mInviteLayout = (LinearLayout) mTelbezoInviteView.findViewById(R.id.layout_invite_item_layout);
        mInviteLayout.setBackgroundResource(R.drawable.bg_new_item);
        int padding = ToolsForAll.dip2px(activity, 15);
        mInviteLayout.setPadding(padding, padding, padding, padding);
        return mTelbezoInviteView;
    }

    /**
     * Uses the same layout and reward text as inviteRewardView, but styles a different container
     * with 10dp padding and makes it open the invite screen.
     */
    public static View inviteEntryView(final Activity activity) {
        View mTelbezoInviteView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_invite, null);
        TextView mInviteRewardView = (TextView) mTelbezoInviteView.findViewById(R.id.inte_topup_invite_reward);
        String rewardText = activity.getString(R.string.inte_topup_invite_reward_credits,
                20);
        mInviteRewardView.setText(rewardText);
        LinearLayout mInviteLayout = (LinearLayout) mTelbezoInviteView.findViewById(R.id.inte_topup_invite_layout);
        mInviteLayout.setBackgroundResource(R.drawable.bg_inte_topup_invite_item);
        int padding = ToolsForAll.dip2px(activity, 10);
        mInviteLayout.setPadding(padding, padding, padding, padding);

        mInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bonus flag is read at click time, not when the view is built, so the tracked
                // label reflects the config as it is on each click.
                boolean bonus = AppConfig.getInstance().getInviteInterfaceBonus().EntranceEarnCredit;
                GaTracker.getInstance().trackLoadView("InviteCreidtActivity",
                        "[11]", bonus ? "[Bonus]" : "[NoBonus]");
                Intent mIntent = new Intent(activity, InviteCreidtActivity.class);
                // Every click from this entry passes forSendMoney=true to the invite screen.
                mIntent.putExtra("forSendMoney", true);
                activity.startActivity(mIntent);
            }
        });
        return mTelbezoInviteView;
    }

    /**
     * Returns null for a null or empty list. Otherwise it builds a pager with one bannerPromView
     * page per promotion and a matching row of indicator dots.
     */
    public static View supportedPromsView(final Activity activity, ArrayList<TelbeZoPromotion> promotions) {
        if (promotions == null || promotions.size() == 0) {
            return null;
        }
        View mPromotionsView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_supported_proms, null);
        ViewPager mImageSlidePage = (ViewPager) mPromotionsView.findViewById(R.id.image_slide_page);
        ViewGroup mImageCircleView = (ViewGroup) mPromotionsView.findViewById(R.id.layout_circle_images);
        int promCount = promotions.size();
        ImageView[] mImageCircleViews = new ImageView[promCount];
        IndicatorDots mDot = new IndicatorDots(activity);
        mDot.setDotCount(promCount);
        ArrayList<View> mPromPages = new ArrayList<View>();
        // Page i and dot i are created in the same iteration, so the dot array lines up by index
        // with the pages. The same array is handed to EmojiPageChangeListener below.
        for (int i = 0; i < promCount; i++) {
            mPromPages.add(bannerPromView(activity, promotions.get(i)));
            mImageCircleViews[i] = mDot.createDot(i);
            mImageCircleView.addView(mDot.wrapWithPadding(mImageCircleViews[i]));
        }

        // A single promotion gets no dot row at all. Two or more show one dot each.
        mImageCircleView.setVisibility(promCount > 1 ? View.VISIBLE : View.GONE);

        MessageEmojiSlideAdapter mMessageEmojiSlideAdapter = new MessageEmojiSlideAdapter(mPromPages);

        mImageSlidePage.setAdapter(mMessageEmojiSlideAdapter);
        mImageSlidePage.setOnPageChangeListener(new EmojiPageChangeListener(mImageCircleViews));
        return mPromotionsView;
    }

    /**
     * Returns null for a null promotion. The status line, colors and amount styling depend on
     * where the current time falls relative to the promotion's dateFrom and dateTo.
     */
    public static View bannerPromView(final Activity activity, final TelbeZoPromotion promotion) {
        if (promotion == null) {
            return null;
        }
        // timeDiff holds the current time in milliseconds. endDuration is the time left until
        // dateTo, and it is zero or negative once dateTo has passed.
        long timeDiff = ToolsForTime.getCurrentTimeMillis();
        long endDuration = promotion.getDateTo() - timeDiff;
        View mfurSecPromView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_baner_prom_info, null);
        FrameLayout mInfoLayout = (FrameLayout) mfurSecPromView.findViewById(R.id.prom_info_layout);
        TextView mTitleView = (TextView) mfurSecPromView.findViewById(R.id.prom_info_title);
        TextView mAmountFromView = (TextView) mfurSecPromView.findViewById(R.id.prom_info_amount_from);
        TextView mProviderView = (TextView) mfurSecPromView.findViewById(R.id.prom_info_provider_info);
        TextView mGetAmountLabelView = (TextView) mfurSecPromView.findViewById(R.id.prom_info_amount_label);
        TextView mPromSInfoView = (TextView) mfurSecPromView.findViewById(R.id.prom_info_ends_time);
        TextView mPromDetailView = (TextView) mfurSecPromView.findViewById(R.id.prom_info_more);
        LinearLayout mPromBonusIcon = (LinearLayout) mfurSecPromView.findViewById(R.id.prom_info_bonus);

        mTitleView.setText(promotion.getTitle());
        String mAmountFromString = ToolsForCountryCode.GetCountryNameForIsoCode(promotion.getIsoCountryCode());
        mAmountFromString = activity.getString(R.string.inte_topup_prom_provider_info, promotion.getCarrier(), mAmountFromString);
        mProviderView.setText(mAmountFromString);

        // mFromAmountString is used only by the active branch further down, which wraps it in
        // color markup. The expired branch builds its own plain copy.
        String mPromSInfoString;
        String mFromAmountString = TelbeZoManager.getCurrencySymbol("USD")
                + TelbeZoManager.formatCurrency("USD", promotion.getAmountFrom(), 2);

        // Three cases set the status line. Before dateFrom it shows the start date and time. After
        // start with at most 24 hours (86,400,000 ms) left, it shows the remaining time in orange.
        // With more time left, it shows the end date and time. For example, a started promotion
        // whose dateTo is one hour ahead gives endDuration 3,600,000 and takes the orange
        // countdown.
        if (timeDiff < promotion.getDateFrom()) {
            mPromSInfoString = ToolsForTime.getSystemDate(new Date(promotion.getDateFrom()))
                    + " " + ToolsForTime.timeFormatLocale(promotion.getDateFrom());
            mPromSInfoString = activity.getString(R.string.inte_topup_bonus_starts_at, mPromSInfoString);
            mPromSInfoView.setText(mPromSInfoString);
        } else if (timeDiff >= promotion.getDateFrom() && endDuration > 0 && endDuration <= (24 * 60 * 60 * 1000)) {
            String mTimeLeftString = TelbeZoManager.getInstance().getEstimatedProcessTime(endDuration);
            mPromSInfoString = String.format("<font color=\"#ffa500\">%s</font>", mTimeLeftString);
            mPromSInfoView.setText(Html.fromHtml(activity.getString(R.string.inte_topup_promotion_time_tip,
                    mPromSInfoString)));
        } else if (timeDiff >= promotion.getDateFrom() && endDuration > 0 && endDuration > (24 * 60 * 60 * 1000)) {
            mPromSInfoString = ToolsForTime.getSystemDate(new Date(promotion.getDateTo()))
                    + " " + ToolsForTime.timeFormatLocale(promotion.getDateTo());
            mPromSInfoView.setText(activity.getString(R.string.inte_topup_bonus_ends_at, mPromSInfoString));
        }

        // Zero or less time left means expired. The card turns gray and the status becomes the red
        // out-of-date text, overwriting anything set above.
        if (endDuration <= 0) {
            mInfoLayout.setBackgroundResource(R.drawable.ellipse_bg_gray_2);
            mPromBonusIcon.setBackgroundResource(R.drawable.bg_prom_info_icon_gray);
            mTitleView.setTextColor(activity.getResources().getColor(R.color.text_deep_gray));
            mProviderView.setTextColor(activity.getResources().getColor(R.color.text_light_gray));
            mGetAmountLabelView.setTextColor(activity.getResources().getColor(R.color.text_light_gray));
            mAmountFromView.setTextColor(activity.getResources().getColor(R.color.text_light_gray));
            mPromDetailView.setTextColor(activity.getResources().getColor(R.drawable.bg_text_selector_invalid_prom_detail));
            mPromSInfoView.setTextColor(activity.getResources().getColor(R.color.red));
            mPromSInfoView.setText(activity.getString(R.string.inte_topup_prom_outof_date));

            String fromAmount = TelbeZoManager.getCurrencySymbol("USD")
                    + TelbeZoManager.formatCurrency("USD", promotion.getAmountFrom(), 2);
            // An amountTo above 100 shows only the lower bound, and anything else shows both
            // bounds. For example, amountFrom 5 with amountTo 50 uses the from-to string, while
            // amountTo 150 uses the from string. Expired cards show these amounts as plain text.
            if (promotion.getAmountTo() > 100) {
                mAmountFromView.setText(activity.getString(R.string.inte_topup_amount_from,
                        fromAmount));
            } else {
                String toAmount = TelbeZoManager.getCurrencySymbol("USD")
                        + TelbeZoManager.formatCurrency("USD", promotion.getAmountTo(), 2);
                mAmountFromView.setText(activity.getString(R.string.inte_topup_amount_from_to,
                        fromAmount, toAmount));
            }

        } else {
            mInfoLayout.setBackgroundResource(R.drawable.ellipse_bg_blue);
            mPromBonusIcon.setBackgroundResource(R.drawable.bg_prom_info_icon);
            // Active cards wrap each amount in orange font markup, which Html.fromHtml renders as
            // colored text.
            mFromAmountString = String.format("<font color=\"#FFA500\">%s</font>", mFromAmountString);
            if (promotion.getAmountTo() > 100) {
                mAmountFromView.setText(Html.fromHtml(activity.getString(R.string.inte_topup_amount_from,
                        mFromAmountString)));
            } else {
                String toAmount = TelbeZoManager.getCurrencySymbol("USD")
                        + TelbeZoManager.formatCurrency("USD", promotion.getAmountTo(), 2);
                toAmount = String.format("<font color=\"#FFA500\">%s</font>", toAmount);
                mAmountFromView.setText(Html.fromHtml(activity.getString(R.string.inte_topup_amount_from_to,
                        mFromAmountString, toAmount)));
            }
        }
        mPromDetailView.setText(activity.getString(R.string.details) + " >");
        // setFlags replaces every paint flag with underline alone, which also clears
        // anti-aliasing, so anti-aliasing is switched back on next.
        mPromDetailView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPromDetailView.getPaint().setAntiAlias(true);
        mPromDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailIntent = new Intent(activity, TelbeZoPromThumbnailActivity.class);
                // The whole promotion is passed as the prom_info extra. putExtra accepts it
                // because its type is Parcelable or Serializable.
                detailIntent.putExtra("prom_info", promotion);
                activity.startActivity(detailIntent);
            }
        });
        return mfurSecPromView;
    }

    /**
     * Returns null when the model or its customer is missing. The number is shown as a plus sign,
     * the country code, a space and the stripped number, so code 44 with stripped number 123456
     * gives +44 123456.
     */
    public static View rechargeFailedView(final Activity activity, TelbeZoChargeModel chargeModel) {
        if (chargeModel == null || chargeModel.getCustomer() == null) {
            return null;
        }
        View mRechargeFailedView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_recharge_failed, null);
        TextView mRechargeFailedTip = (TextView) mRechargeFailedView.findViewById(R.id.recharge_failed_tip);
        TelbeZoCustomer customer = chargeModel.getCustomer();
        String phoneNumber = TelbeZoManager.removePrefix(customer.getCountryCode(), customer.getTargetPhoneNumber());
        phoneNumber = String.format("+%s %s", customer.getCountryCode(), phoneNumber);
        mRechargeFailedTip.setText(activity.getString(R.string.inte_topup_recharge_failed, phoneNumber));
        return mRechargeFailedView;
    }

    /**
     * The model must not be null. The pending tip is HTML built by TelbeZoManager from
     * pendingTime.
     */
    public static View rechargePendingView(final Activity activity, TelbeZoChargeModel chargeModel) {
        View mRechargePendingView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_recharge_pending, null);
        TextView mRechargePendingTip = (TextView) mRechargePendingView.findViewById(R.id.recharge_pending_time);
        // fromHtml renders the markup returned by getPendingTimeTip, so its tags appear as styling
        // rather than as text.
        mRechargePendingTip.setText(Html.fromHtml(TelbeZoManager.getInstance().getPendingTimeTip(chargeModel.pendingTime)));
        return mRechargePendingView;
    }

    /**
     * chargeModel is not read here. The tip passes a fixed 5 as the format argument of the payment
     * note.
     */
    public static View rechargeProcessingView(final Activity activity, TelbeZoChargeModel chargeModel) {
        View mRechargeProcessingView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_recharge_processing, null);
        TextView mRechargeProcessingTip = (TextView) mRechargeProcessingView.findViewById(R.id.recharge_processing_time_tv);
        String mProcessingTimeString = activity.getString(R.string.inte_topup_dealing_payment_note,
                5);
        mRechargeProcessingTip.setText(mProcessingTimeString);
        return mRechargeProcessingView;
    }

    /**
     * Appends a clickable inviteEntryView into the success layout's invite container, so that
     * view's click behavior also applies on this screen.
     */
    public static View rechargeSuccessfulView(final Activity activity) {
        View mRechargeSuccessfulView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_recharge_successful, null);
        LinearLayout mInviteEntryLayout = (LinearLayout) mRechargeSuccessfulView.findViewById(R.id.recharge_successful_invite_layout);
        mInviteEntryLayout.addView(inviteEntryView(activity));
        return mRechargeSuccessfulView;
    }

    /**
     * Returns null for a null or empty list. Otherwise it stacks one secretaryPromItemView per
     * promotion vertically and passes onlyStarts to each item.
     */
    public static View secretaryPromsView(final Activity activity, ArrayList<TelbeZoPromotion> promotions, boolean onlyStarts) {
        if (promotions == null || promotions.size() == 0) {
            return null;
        }
        View mSecretaryPromsView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_secretary_prom_info, null);
        TextView mPromCountsView = (TextView) mSecretaryPromsView.findViewById(R.id.prom_info_counts);
        LinearLayout mPromsInfoContent = (LinearLayout) mSecretaryPromsView.findViewById(R.id.prom_info_content_layout);
        // The count label is hidden for one promotion and reads, for example, (3) for three.
        if (promotions.size() == 1) {
            mPromCountsView.setVisibility(View.GONE);
        } else {
            mPromCountsView.setText("(" + promotions.size() + ")");
        }
        // Clears any children the container already holds, so only the rows built below remain.
        mPromsInfoContent.removeAllViews();
        // One params object is shared by all item rows: full width, with height wrapping the
        // content.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < promotions.size(); i++) {
            View mSecPromItemView = secretaryPromItemView(activity, promotions.get(i), onlyStarts);
            mPromsInfoContent.addView(mSecPromItemView, param);

            // Separators go only between rows, so n promotions give n-1 gray lines, each 0.5dp
            // high.
            if (i != (promotions.size() - 1)) {
                TextView mSeparator = new TextView(activity);
                mSeparator.setBackgroundColor(activity.getResources().getColor(R.color.gray_divide));
                mPromsInfoContent.addView(mSeparator,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ToolsForAll.dip2px(activity, 0.5f)));
            }
        }
        return mSecretaryPromsView;
    }

    /**
     * Returns null for a null promotion. With onlyStarts, the amount, start and end rows are
     * removed and only the promotion-starts row shows. Otherwise the amounts and both date-times
     * are filled in.
     */
    public static View secretaryPromItemView(final Activity activity, final TelbeZoPromotion promotion, boolean onlyStarts) {
        if (promotion == null) {
            return null;
        }
        View mfurSecPromView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_secretary_prom_item_info, null);
        AlwaysMarqueeTextView mTitleView = (AlwaysMarqueeTextView) mfurSecPromView.findViewById(R.id.prom_info_title);
        AlwaysMarqueeTextView mProviderView = (AlwaysMarqueeTextView) mfurSecPromView.findViewById(R.id.prom_info_provider_info);
        LinearLayout mAmountFromLayout = (LinearLayout) mfurSecPromView.findViewById(R.id.prom_info_amount_from_layout);
        AlwaysMarqueeTextView mAmountFromView = (AlwaysMarqueeTextView) mfurSecPromView.findViewById(R.id.prom_info_amount_from);
        LinearLayout mStartsTimeLayout = (LinearLayout) mfurSecPromView.findViewById(R.id.prom_info_starts_time_layout);
        AlwaysMarqueeTextView mStartsTimeView = (AlwaysMarqueeTextView) mfurSecPromView.findViewById(R.id.prom_info_starts_time);
        LinearLayout mEndsTimeLayout = (LinearLayout) mfurSecPromView.findViewById(R.id.prom_info_ends_time_layout);
        AlwaysMarqueeTextView mEndsTimeView = (AlwaysMarqueeTextView) mfurSecPromView.findViewById(R.id.prom_info_ends_time);

        LinearLayout mPromtionStartsText = (LinearLayout) mfurSecPromView.findViewById(R.id.prom_info_prom_starts_layout);
        TextView mPromDetailView = (TextView) mfurSecPromView.findViewById(R.id.prom_info_more);

        mTitleView.setText(promotion.getTitle());
        String mAmountFromString = ToolsForCountryCode.GetCountryNameForIsoCode(promotion.getIsoCountryCode());
        mAmountFromString = activity.getString(R.string.inte_topup_prom_provider_info, promotion.getCarrier(), mAmountFromString);
        mProviderView.setText(mAmountFromString);

        if (onlyStarts) {
            mAmountFromLayout.setVisibility(View.GONE);
            mStartsTimeLayout.setVisibility(View.GONE);
            mEndsTimeLayout.setVisibility(View.GONE);

            mPromtionStartsText.setVisibility(View.VISIBLE);
        } else {
            mAmountFromLayout.setVisibility(View.VISIBLE);
            mStartsTimeLayout.setVisibility(View.VISIBLE);
            mEndsTimeLayout.setVisibility(View.VISIBLE);
            mPromtionStartsText.setVisibility(View.GONE);

            String fromAmount = TelbeZoManager.getCurrencySymbol("USD")
                    + TelbeZoManager.formatCurrency("USD", promotion.getAmountFrom(), 2);
            fromAmount = String.format("<font color=\"#ff0000\">%s</font>", fromAmount);
            // Follows the same rule as the banner: an amountTo above 100 shows only the lower
            // bound. Here the amounts are colored with red markup.
            if (promotion.getAmountTo() > 100) {
                mAmountFromView.setText(Html.fromHtml(activity.getString(R.string.inte_topup_amount_from,
                        fromAmount)));
            } else {
                String toAmount = TelbeZoManager.getCurrencySymbol("USD")
                        + TelbeZoManager.formatCurrency("USD", promotion.getAmountTo(), 2);
                toAmount = String.format("<font color=\"#ff0000\">%s</font>", toAmount);
                mAmountFromView.setText(Html.fromHtml(activity.getString(R.string.inte_topup_amount_from_to,
                        fromAmount, toAmount)));
            }
            // Start and end are each shown as the date followed by the time of day, both derived
            // from the same millisecond value.
            String mStartsTimeString = ToolsForTime.getSystemDate(new Date(promotion.getDateFrom()))
                    + " " + ToolsForTime.timeFormatLocale(promotion.getDateFrom());
            mStartsTimeView.setText(mStartsTimeString);
            String mEndsTtimeString = ToolsForTime.getSystemDate(new Date(promotion.getDateTo()))
                    + " " + ToolsForTime.timeFormatLocale(promotion.getDateTo());
            mEndsTimeView.setText(mEndsTtimeString);
        }
        mPromDetailView.setText(activity.getString(R.string.details) + " >");
        mPromDetailView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPromDetailView.getPaint().setAntiAlias(true);
        mPromDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the banner's detail link, this one opens the send-money screen and passes
                // the promotion as the pushedProm extra.
                Intent detailIntent = new Intent(activity, TelbeZoSendMoneyActivity.class);
                detailIntent.putExtra("pushedProm", promotion);
                activity.startActivity(detailIntent);
            }
        });
        return mfurSecPromView;
    }

    /**
     * Inflates the tip background layout with a null root and binds no data to it.
     */
    public static View tipBackgroundView(final Activity activity) {
        View mTipBackgroundView = LayoutInflater.from(activity).inflate(R.layout.layout_telbezo_tip_backgroud, null);
        return mTipBackgroundView;
    }
}
