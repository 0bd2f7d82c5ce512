/*
 * Drives a free-trial purchase page that offers an annual and a quarterly plan for the user's
 * private phone number. initUI hides the content and the subscribe button and wires the click
 * listeners. When the base activity supplies products, handlePackageProducts picks one free-trial
 * product per plan, fills in per-month prices, the annual discount and the trial length, and then
 * reveals the page. A cancelled Google Play payment opens a confirm dialog. A delivered package
 * refreshes balance and package status, opens the success screen and closes this one.
 */
package me.core.app.im.phonenumberadbuy.numberpackage;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.elrania.app.im.core.R;
import me.core.app.im.util.StrUtils;
import me.core.app.im.dialog.ConfirmDialog;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr;
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker;
import me.core.app.im.purchase.status.PackageStatusManager;
import me.core.app.im.purchase.trial.AnnualProductClickListener;
import client.im.app.main.listener.BackClickListener;
import me.core.app.im.purchase.trial.FairUseClickListener;
import me.core.app.im.purchase.trial.QuarterlyProductClickListener;
import me.core.app.im.purchase.trial.SkipClickListener;
import me.core.app.im.purchase.trial.SkipDialogNegativeListener;
import me.core.app.im.purchase.trial.SkipDialogPositiveListener;
import me.core.app.im.purchase.trial.SubscribeClickListener;
import me.core.app.im.purchase.trial.TermsOfServiceClickListener;
import me.core.app.im.purchase.trial.TrialDialogNegativeListener;
import me.core.app.im.purchase.trial.TrialDialogPositiveListener;

import me.core.app.im.datatype.PackageProduct;
import me.core.app.im.datatype.PackageProductKt;
import me.core.app.im.phonenumberadbuy.util.ProductDetailUtilsKt;
import com.android.billingclient.api.ProductDetails;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

public final class PackagePurchaseFreeTrialActivity extends PackagePurchaseBaseActivity {

    public static final Companion Companion = new Companion();
    /**
     * Read through accessFreeTrialFlag; nothing in this class assigns it.
     */
    public boolean freeTrialFlag;
    /**
     * Maps a view id (boxed Integer) to its View; created lazily by findCachedViewById.
     */
    public HashMap findViewCache;

    /**
     * Static forwarders that take the activity as an explicit argument and call its member
     * directly.
     */
    public static final boolean accessFreeTrialFlag(PackagePurchaseFreeTrialActivity activity) {
        return activity.freeTrialFlag;
    }

    public static final void accessShowFreeTrialDays(PackagePurchaseFreeTrialActivity activity) {
        activity.showFreeTrialDays();
    }

    public static final void accessShowSkipDialog(PackagePurchaseFreeTrialActivity activity) {
        activity.showSkipDialog();
    }

    /**
     * On a cache miss the findViewById result is stored even if it is null, so a missing id is
     * looked up again on every call because get returns null for it.
     */
    public View findCachedViewById(int viewId) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }
        View view = (View) this.findViewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = findViewById(viewId);
            this.findViewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    /**
     * These constant overrides identify this page variant to the base activity: display type "4",
     * subscribe display type "FreeTrial" and package type "year".
     */
    @Override // me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseBaseActivity
    public String getDisplayType() {
        return "4";
    }

    @Override // me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseBaseActivity
    public String getSubscribeDisplayType() {
        return "FreeTrial";
    }

    @Override // me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseBaseActivity
    public int getContentLayout() {
        return R.layout.activity_free_trial_ad_guide;
    }

    @Override // me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseBaseActivity
    public String getPackageType() {
        return "year";
    }

    /**
     * Content and the subscribe button start GONE (8) and stay hidden until handlePackageProducts
     * succeeds and calls onGetPackageProductsSuccess.
     */
    @Override // me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseBaseActivity
    public void initUI() {
        ScrollView scrollView = (ScrollView) findCachedViewById(R.id.layout_content);
        scrollView.setVisibility(8);
        TextView textView = (TextView) findCachedViewById(R.id.tv_subscribe);
        textView.setVisibility(8);
        TextView textView2 = (TextView) findCachedViewById(R.id.tv_phone_number);
        // The number text comes from the base activity's private phone info, formatted by
        // PrivatePhoneHelper.
        textView2.setText(PrivatePhoneHelper.formatPhoneNumber(getPrivatePhoneInfo()));
        showPolicyLinks();
        findCachedViewById(R.id.layout_back).setOnClickListener(new BackClickListener(this));
        RelativeLayout relativeLayout = (RelativeLayout) findCachedViewById(R.id.rl_annual_product);
        // Marks the annual row as activated before any tap, so it starts in the activated state.
        relativeLayout.setActivated(true);
        ((RelativeLayout) findCachedViewById(R.id.rl_annual_product)).setOnClickListener(new AnnualProductClickListener(this));
        ((RelativeLayout) findCachedViewById(R.id.rl_quarterly_product)).setOnClickListener(new QuarterlyProductClickListener(this));
        ((TextView) findCachedViewById(R.id.tv_skip)).setOnClickListener(new SkipClickListener(this));
        ((TextView) findCachedViewById(R.id.tv_subscribe)).setOnClickListener(new SubscribeClickListener(this));
    }

    @Override // me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseBaseActivity
    public void onGetPackageProductsSuccess() {
        ScrollView scrollView = (ScrollView) findCachedViewById(R.id.layout_content);
        // 0 is View.VISIBLE; this reverses the GONE set in initUI.
        scrollView.setVisibility(0);
        TextView textView = (TextView) findCachedViewById(R.id.tv_subscribe);
        textView.setVisibility(0);
    }

    @Override // me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseBaseActivity
    public void onPackageDeliverSuccess() {
        // The base handling runs first, then the balance and package status are refreshed.
        // finish() removes this page, so going back from the success screen does not return here.
        super.onPackageDeliverSuccess();
        TpClient.getInstance().getMyBalance();
        PackageStatusManager.refresh();
        PackagePurchaseSuccessActivity.Companion.start(this, getPrivatePhoneInfo(), true, false);
        finish();
    }

    public final void showFreeTrialDays() {
        CampaignConfigMgr configMgr = CampaignConfigMgr.getInstance();
        // A configured value of 0 means no length is set.
        int days = configMgr.getAnnualProductFreeTrialDays();
        // Fall back to 7 days when no trial length is configured
        if (days == 0) {
            days = 7;
        }
        // The trial description is shown only from here, and only once both plans are found.
        TextView textView = (TextView) findCachedViewById(R.id.tv_free_trial_desc);
        textView.setVisibility(0);
        TextView textView2 = (TextView) findCachedViewById(R.id.tv_free_trial_desc);
        textView2.setText(getString(R.string.free_trial_days, new Object[]{Integer.valueOf(days)}));
    }

    public final void showPolicyLinks() {
        // The fair-use note gets a blue span that opens FairUseClickListener when tapped.
        StrUtils.setSpanText((TextView) findCachedViewById(R.id.tv_fair_use), getString(R.string.not_us_user_policy_note_2),
                getString(R.string.subscribe_plan_fairuse), R.color.app_theme_base_blue, true, new FairUseClickListener(this));
        String string3 = getString(R.string.feedback_termofservice);
        String string4 = getString(R.string.not_us_user_policy_note_4);
        TermsOfServiceClickListener termsListener = new TermsOfServiceClickListener(this);
        // The terms-of-service text is built as a separate spannable in the same blue, with its
        // own click listener.
        SpannableStringBuilder builder = StrUtils.getSpannableStringBuilder(this, string4, string3, R.color.app_theme_base_blue, true, termsListener);
        TextView textView2 = (TextView) findCachedViewById(R.id.tv_rule_service);
        textView2.setText(builder);
        TextView textView3 = (TextView) findCachedViewById(R.id.tv_rule_service);
        // Without LinkMovementMethod the clickable spans in this TextView would not receive taps.
        textView3.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each plan takes the first product in list order that is both a free trial and of that
     * period. If either plan is missing, this returns before onGetPackageProductsSuccess, so the
     * page stays hidden and only showPayMaxNumber runs.
     */
    @Override // me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseBaseActivity
    public void handlePackageProducts(List<PackageProduct> packageList) {
        // Each search stops at the first match, so later duplicates of a plan are ignored.
        PackageProduct yearTrialProduct = null;
        Iterator<PackageProduct> it = packageList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            PackageProduct product = it.next();
            if (PackageProductKt.isFreeTrialProduct(product) && PackageProductKt.isYearProduct(product)) {
                yearTrialProduct = product;
                break;
            }
        }
        setCurrentYearProduct(yearTrialProduct);
        PackageProduct quarterTrialProduct;
        Iterator<PackageProduct> it2 = packageList.iterator();
        while (true) {
            if (!it2.hasNext()) {
                quarterTrialProduct = null;
                break;
            }
            PackageProduct product = it2.next();
            if (PackageProductKt.isFreeTrialProduct(product) && PackageProductKt.isQuarterProduct(product)) {
                quarterTrialProduct = product;
                break;
            }
        }
        setCurrentQuarterProduct(quarterTrialProduct);
        // This check covers the case where either search found nothing.
        if (getCurrentYearProduct() == null || getCurrentQuarterProduct() == null) {
            TZLog.e("PackagePurchaseFreeTrialActivity", "product is  null");
            showPayMaxNumber();
            return;
        }
        PackageProduct quarterlyProduct = getCurrentQuarterProduct();
        // Stays 0 when the product has no regular price phase; the discount step below uses that
        // to skip itself.
        double quarterlyMonthlyPrice = 0.0d;
        if (quarterlyProduct != null) {
            int expire = quarterlyProduct.getExpire();
            // An expire value of 0 falls back to 3 months for the per-month division.
            if (expire == 0) {
                expire = 3;
            }
            // setScale(2, 1) uses rounding mode 1 (ROUND_DOWN), which truncates. For example,
            // 29.99 / 3 = 9.9966… becomes 9.99.
            quarterlyMonthlyPrice = new BigDecimal(priceOf(quarterlyProduct) / ((double) expire)).setScale(2, 1).doubleValue();
            // The bracketed total uses getPrice(), while the monthly figure comes from the Play
            // price through priceOf.
            String string = getString(R.string.quarter_price_with_brackets, new Object[]{String.valueOf(quarterlyProduct.getPrice())});
            // The text is "$" plus the monthly price, followed by the bracketed total, and only
            // the bracketed part is greyed.
            StrUtils.setSpanText((TextView) findCachedViewById(R.id.tv_quarterly_price), "$" + getString(R.string.month_price, new Object[]{String.valueOf(quarterlyMonthlyPrice)}) + string, string, R.color.color_gray_BBBBBB, false, null);
        }
        PackageProduct annualProduct = getCurrentYearProduct();
        if (annualProduct != null) {
            int expire2 = annualProduct.getExpire();
            if (expire2 == 0) {
                // An expire value of 0 falls back to 12 months.
                expire2 = 12;
            }
            // Same truncation, for example 59.99 / 12 = 4.99916… becomes 4.99.
            double annualMonthlyPrice = new BigDecimal(priceOf(annualProduct) / ((double) expire2)).setScale(2, 1).doubleValue();
            String string2 = getString(R.string.annual_price_with_brackets, new Object[]{String.valueOf(annualProduct.getPrice())});
            StrUtils.setSpanText((TextView) findCachedViewById(R.id.tv_annual_price), "$" + getString(R.string.month_price, new Object[]{String.valueOf(annualMonthlyPrice)}) + string2, string2, R.color.color_gray_BBBBBB, false, null);
            // Dividing by quarterlyMonthlyPrice needs it above 0. Otherwise the discount view is
            // left as it was.
            if (quarterlyMonthlyPrice > 0) {
                // Saving of the annual plan against the quarterly plan, per month
                String format = DecimalFormat.getPercentInstance().format(new BigDecimal((quarterlyMonthlyPrice - annualMonthlyPrice) / quarterlyMonthlyPrice).setScale(2, RoundingMode.HALF_UP).doubleValue());
                // Example: quarterly 9.99 and annual 4.99 give (9.99 − 4.99) / 9.99 = 0.5005,
                // which HALF_UP rounds to 0.50 and the percent format shows as 50%.
                TextView textView = (TextView) findCachedViewById(R.id.tv_discount);
                textView.setText(getString(R.string.annual_product_discount, new Object[]{format}));
                TextView textView2 = (TextView) findCachedViewById(R.id.tv_discount);
                textView2.setVisibility(0);
            }
        }
        // The trial text is filled in before the content becomes visible.
        showFreeTrialDays();
        onGetPackageProductsSuccess();
    }

    /** The regular price from Play in currency units; 0 when Play gives no regular price phase. */
    private static double priceOf(PackageProduct product) {
        // Play prices are in micros, so 59990000 becomes 59.99.
        ProductDetails.PricingPhase phase = ProductDetailUtilsKt.getProductNormalPricePhase(product.getSkuDetail());
        return phase == null ? 0 : phase.getPriceAmountMicros() / 1e6;
    }

    public final void showSubscribeConfirm() {
        // The tracking event is sent before the dialog is built.
        PackageNumberTracker.INSTANCE.trackFreeTrialProductCancelPayDialogShow();
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setPositiveListener(new TrialDialogPositiveListener(dialog, this));
        dialog.setNegativeListener(new TrialDialogNegativeListener(dialog));
        dialog.show();
    }

    public final void showSkipDialog() {
        PackageNumberTracker.INSTANCE.trackFreeTrialSkipDialogShow();
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.clickskip_tip);
        // Highlights the text "1" in orange within the skip message. If the builder returns null,
        // the plain clickskip_tip_des string is used instead.
        CharSequence message = StrUtils.getSpannableStringBuilder(this, getString(R.string.not_us_user_product_free_trial_skip), "1", R.color.color_yellow_fe7900, false, null);
        if (message == null) {
            message = getString(R.string.clickskip_tip_des);
        }
        dialog.setMessage(message);
        dialog.setPositiveButtonText(R.string.clickskip_tip_option1);
        // This setter takes the resource id boxed as an Integer, unlike setPositiveButtonText.
        dialog.setNegativeButtonText(Integer.valueOf(R.string.not_us_user_continue_to_skip));
        dialog.setPositiveListener(new SkipDialogPositiveListener(dialog, this));
        dialog.setNegativeListener(new SkipDialogNegativeListener(dialog, this));
        dialog.show();
    }

    /**
     * The base result handling always runs. The trial confirm dialog opens only when the user
     * cancelled the payment.
     */
    @Override // me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseBaseActivity
    public void onGooglePlayPayFailed(int code, String message, boolean isUserCancel) {
        // Both failure and cancel go through the base handling first.
        super.onGooglePlayPayFailed(code, message, isUserCancel);
        if (isUserCancel) {
            showSubscribeConfirm();
        }
    }

    /**
     * An empty holder with no members.
     */
    public static final class Companion {
        public Companion() {}
    }
}
