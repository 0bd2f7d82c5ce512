/*
 * Screen that offers yearly payment for a private phone number and shows how much that saves over
 * the regular price. onCreate looks up the views, then reads the intent and takes one of two setup
 * paths: opened from the phone setting screen (extend mode) or from the number manager. Both paths
 * derive a phone type, fetch the regular and yearly prices for it, and then the shared code fills
 * in the savings ratio and the monthly equivalent. The extend button opens a confirm dialog whose
 * confirm action asks PrivatePhoneNumberManager to extend the number. The screen finishes when an
 * ExtendOneYearEvent arrives over EventBus or the user closes it.
 */
package me.core.app.im.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog3.DialogFactory;
import app.stats.GaTracker;

import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.event.ExtendOneYearEvent;
import me.core.app.im.manager.PrivatePhoneOrderPriceManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.StrUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Year pay entrance
 */
public class YearPayEnterActivity extends DTActivity {

    /**
     * Used both as the log tag and as the screen name sent to GaTracker.
     */
    public static final String TAG = "YearPayEnterActivity";
    /**
     * Intent extra key for the phone number; both setup paths read it into mPrivatePhoneNum.
     */
    public static final String INTENT_PRIVATE_PHONE_NUM = "PrivatePhoneNum";

    private String mPrivatePhoneNum;
    /**
     * Regular price for the phone type. It is compared with the yearly price divided by 12, and on
     * the number-manager path a nonzero payCreditValue replaces it. It stays 0 for types the price
     * switch does not list.
     */
    private int price;
    private int privatePhoneType;
    /**
     * Yearly price for the phone type. It is divided by 12 for display, formatted into the confirm
     * message and passed to handleExtendYear.
     */
    private int mPriceForPayYear;

    /**
     * Set by initIntent. True when opened from the phone setting screen, and it picks the
     * "extend_" variant of every tracking event name.
     */
    private boolean isExtendForPayYear = false;
    /**
     * This flag and the two credit fields below are read from the intent only on the
     * number-manager path; otherwise they keep their defaults.
     */
    private boolean isPayYearEnter;
    private boolean isPayCreditEnter;
    private int payCreditValue;
    private String creditsText;
    private String creditsUpcaseText;

    /**
     * Hidden in credit-only mode, where the continue button is shown instead.
     */
    private RelativeLayout rlPayYearlyContainer;
    private TextView tvTitle;
    private Button btnContinue;

    private TextView mTvPhoneNumber;
    private TextView mTvPhoneTip;
    private TextView mTvPriceTip;
    private TextView mTvSavingsRatio;
    private TextView mTvNote;
    private ImageView mIvYearPayStatus;
    private Button mBtnExtendNow;
    private LinearLayout mRlClose;

    /**
     * Only one of these two is filled, depending on the setup path, and it is used only to work
     * out the phone type.
     */
    private PrivatePhoneInfoCanApply itemApply;
    private PrivatePhoneItemOfMine itemMine;

    /**
     * Held in a field so the confirm listener, created before the dialog exists, can dismiss it.
     */
    private Dialog mConfirmPayYearDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_pay_enter2);

        GaTracker.getInstance().trackScreen(TAG);
        // Credit-name strings are cached here because the formatted texts built in initIntent and
        // initViewFormNumberManager need them.
        creditsText = getString(R.string.format_credit_name);
        creditsUpcaseText = getString(R.string.format_upcase_credit_name);

        // initView must run before initIntent, because initIntent writes into the views that
        // initView looks up.
        initView();
        initIntent();
        // Registration is needed for handleExtendOneYearEvent to be called, and onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Finishes the screen and sends one of two tracking events, chosen by isExtendForPayYear. The
     * close and continue buttons both come here.
     */
    private void close() {
        finish();
        if (isExtendForPayYear) {
            GaTracker.getInstance().sendRoutedEvent("private_phone", "extend_pay_year_enter_destroy", null, 0L);
        } else {
            GaTracker.getInstance().sendRoutedEvent("private_phone", "pay_year_enter_destroy", null, 0L);
        }
    }

    /**
     * Returns the saving of the monthly equivalent against oldPrice, rounded down to whole tens of
     * percent. For example, a yearly price of 1200 and an oldPrice of 150 give 100 per month, a
     * ratio of 0.333, then 3 and 30, so "30%". Ratios below 0.1, including negative ones, give
     * "0%". The division is in float, so an oldPrice of 0 yields NaN or negative infinity rather
     * than an exception, and either one falls to "0%".
     */
    private String computationalSavingsRatio(int priceByYearPay, int oldPrice) {
        int curPrice = computationalPerMonthPriceByPayYear(priceByYearPay);
        float ratio = (float) (oldPrice - curPrice) / (float) oldPrice;
        int num = (ratio >= 0.1F) ? ((int) (ratio * 10F)) * 10 : 0;
        return num + "%";
    }

    private void initIntent() {
        Intent intent = getIntent();
        // With no intent, the screen jumps to the main view and returns before any price or text
        // is set up.
        if (intent == null) {
            gotoPrivatePhoneMgrView();
            return;
        }
        boolean bFromSetting = intent.getBooleanExtra("from_private_phone_setting", false);

        // The setting path marks extend mode and reads the owned-number item. The other path also
        // reads the pay-year and credit flags, which initViewFormNumberManager then uses.
        if (bFromSetting) {
            isExtendForPayYear = true;
            GaTracker.getInstance().sendRoutedEvent("private_phone", "extend_pay_year_enter_create", null, 0L);
            initViewFormPhoneSetting(intent);
        } else {
            isExtendForPayYear = false;
            GaTracker.getInstance().sendRoutedEvent("private_phone", "pay_year_enter_create", null, 0L);
            isPayYearEnter = intent.getBooleanExtra("start_pay_year_enter_activity", false);
            isPayCreditEnter = intent.getBooleanExtra("start_pay_credit_enter_activity", false);
            payCreditValue = intent.getIntExtra("start_pay_credit_value", 0);
            initViewFormNumberManager(intent);
        }

        // From here on, both paths have set mPrivatePhoneNum, price and mPriceForPayYear.
        String formated = DtUtil.getFormatedPrivatePhoneNumber(mPrivatePhoneNum);
        mTvPhoneNumber.setText(formated);

        // The yearly price is passed first, then the regular price. On the number-manager path a
        // nonzero payCreditValue has already replaced price, so it changes this ratio as well.
        String savingsRatioValue = computationalSavingsRatio(mPriceForPayYear, price);
        String optimizeSavings = getString(R.string.private_number_optimize_savings_new);
        optimizeSavings = String.format(optimizeSavings, savingsRatioValue);
        // The bare value, the full sentence, a yellow color and a 1.1f factor go to StrUtils so
        // that the value can be marked within the sentence.
        SpannableString savingsRatioText = StrUtils.getFormatSpannableString(this, savingsRatioValue, optimizeSavings, R.color.color_yellow_FCE242, 1.1f);
        TZLog.d(TAG, "savingRatioValue:" + savingsRatioValue + " optimizeSavings:" + optimizeSavings + " savingRatioText:" + savingsRatioText);
        mTvSavingsRatio.setText(savingsRatioText);

        // Uses the same rounding as the savings ratio, so the monthly figure shown here matches
        // the one the ratio was computed from.
        String perMonthPriceValue = "" + computationalPerMonthPriceByPayYear(mPriceForPayYear);
        String optimizePerMonth = getString(R.string.private_number_optimize_per_month_new);
        optimizePerMonth = String.format(optimizePerMonth, perMonthPriceValue, creditsUpcaseText);
        SpannableString perMonthPriceText = StrUtils.getFormatSpannableString(this, perMonthPriceValue, optimizePerMonth, R.color.color_yellow_FCE242, 1.1f);
        TZLog.d(TAG, "perMonthPriceValue:" + perMonthPriceValue + " optimizePerMonth:" + optimizePerMonth + " perMonthPriceText:" + perMonthPriceText);
        mTvNote.setText(perMonthPriceText);
    }

    /**
     * Divides the yearly price by 12 and rounds. For example, 1200 gives 100.0 and stays 100, 1206
     * gives 100.5 and becomes 101, and 1205 gives 100.42 and stays 100. An integer divided by 12
     * can only leave fractions in steps of 1/12, so the 0.49 threshold works the same as rounding
     * half up.
     */
    private int computationalPerMonthPriceByPayYear(int priceByYearPay) {
        double rate = 12.0; //12个月一年，所以根据年费得出月费
        double price = priceByYearPay / rate;
        int i = (int) price;
        double d = price - i;
//        检查余数小数点后小数大于0.49，则在整数位＋1
        if (d >= 0.49) {
            i += 1;
        }
        return i;
    }

    /**
     * Fills price and mPriceForPayYear from PrivatePhoneOrderPriceManager for the listed types.
     * Any other type, including 1, leaves both untouched, which means 0 the first time it runs.
     * Some cases call a type-specific yearly-price getter and others pass the type to
     * getExtraMonthsPriceType, and each case keeps its own call.
     */
    private void initPriceByPhoneType(int phoneType) {
        switch (phoneType) {
            case 2:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType2();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType(2);
                break;
            case 3:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType3();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType(3);
                break;
            case 5:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType5();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType5();
                break;
            case 9:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType9();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType(9);
                break;
            case 10:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType10();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType10();
                break;
            case 13:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType(13);
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType(13);
                break;
            case 14:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType14();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType(14);
                break;
            case 15:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType15();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType(15);
                break;
            case 16:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType16();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType16();
                break;
            case 17:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType17();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType17();
                break;
            case 18:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType18();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType18();
                break;
            case 19:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType19();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType19();
                break;
            case 20:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType20();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType20();
                break;
            case 21:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType21();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType21();
                break;
            case 22:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType22();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType22();
                break;
            case 23:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType23();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType23();
                break;
            case 24:
                price = PrivatePhoneOrderPriceManager.getInstance().getPriceType24();
                mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType24();
                break;
            default:
                break;
        }
        TZLog.i(TAG, "privatePhoneType:" + phoneType + " price:" + price + " mPriceForPayYear:" + mPriceForPayYear);
    }

    /**
     * Looks up every view field and wires up the three buttons. Until this has run, the view
     * fields are null.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlPayYearlyContainer = (RelativeLayout) findViewById(R.id.rl_pay_yearly_container);
        btnContinue = (Button) findViewById(R.id.btn_continue);

        mTvPhoneNumber = (TextView) findViewById(R.id.tv_number);
        mTvPhoneTip = (TextView) findViewById(R.id.tv_phone_tip);
        mTvPriceTip = (TextView) findViewById(R.id.tv_price_tip);
        mTvSavingsRatio = (TextView) findViewById(R.id.tv_save_present);
        mTvNote = (TextView) findViewById(R.id.tv_note);
        mIvYearPayStatus = (ImageView) findViewById(R.id.iv_year_pay_status);
        mBtnExtendNow = (Button) findViewById(R.id.btn_extend_now);
        mRlClose = (LinearLayout) findViewById(R.id.ll_right);
        // The extend button first tracks the click, then shows the confirm dialog with the yearly
        // price in its message. The screen does not finish here.
        mBtnExtendNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = YearPayEnterActivity.this.getString(R.string.pay_year_dialog);
                String msg = String.format(str, mPriceForPayYear);
                if (isExtendForPayYear) {
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "extend_pay_year_enter_show_confirm_dialog", null, 0L);
                } else {
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "pay_year_enter_show_confirm_dialog", null, 0L);
                }
                // The dialog is assigned to the field, and the confirm listener reads it back when
                // it is clicked.
                mConfirmPayYearDialog = DialogFactory.showConfirmPayYearDialog(YearPayEnterActivity.this, msg, isExtendForPayYear, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mConfirmPayYearDialog.dismiss();
                        // The number is looked up again by its string in
                        // PrivatePhoneNumberManager, not taken from itemMine or itemApply. If the
                        // manager does not hold it, confirming does nothing beyond dismissing the
                        // dialog.
                        PrivatePhoneItemOfMine pItem = PrivatePhoneNumberManager.getInstance().findNumber(mPrivatePhoneNum);
                        if (pItem == null) {
//                            数字为空，没法进行数字续费，直接返回
                            return;
                        }
                        // Extension is handed to the manager. The only reaction in this screen is
                        // handleExtendOneYearEvent.
                        PrivatePhoneNumberManager.getInstance().handleExtendYear(pItem, mPriceForPayYear, true);
                        if (YearPayEnterActivity.this.isExtendForPayYear) {
                            GaTracker.getInstance().sendRoutedEvent("private_phone", "extend_pay_year_enter_show_confirm_dialog_pay", null, 0L);
                        } else {
                            GaTracker.getInstance().sendRoutedEvent("private_phone", "pay_year_enter_show_confirm_dialog_pay", null, 0L);
                        }
                    }
                });
                // Sent on every click of the extend button, after the dialog is shown, whether or
                // not the user confirms.
                GaTracker.getInstance().sendRoutedEvent("private_phone", "pay_year_btn_on_click", null, 0L);
            }
        });
        mRlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The tip string is formatted with the app name.
        String tip = YearPayEnterActivity.this.getString(R.string.private_number_optimize_number, getString(R.string.app_name));
        mTvPhoneTip.setText(tip);

    }

    /**
     * Number-manager path: it reads the number and the applicable-number info, then derives the
     * type and prices. Credit-only mode, where the credit flag is set and the pay-year flag is
     * not, hides the yearly offer and the close control and shows only the continue button.
     */
    private void initViewFormNumberManager(Intent intent) {
        mPrivatePhoneNum = intent.getStringExtra(INTENT_PRIVATE_PHONE_NUM);
        itemApply = (PrivatePhoneInfoCanApply) intent.getSerializableExtra("PrivatePhoneInfoCanApply");
        privatePhoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfApply(itemApply);
        initPriceByPhoneType(privatePhoneType);

        if (isPayCreditEnter && !isPayYearEnter) {
            rlPayYearlyContainer.setVisibility(View.GONE);
            mRlClose.setVisibility(View.GONE);
            btnContinue.setVisibility(View.VISIBLE);
        }

        // Type 1 uses a separate balance text.
        int stringId = R.string.private_number_optimize_account_balance;
        if (privatePhoneType == 1) {
            stringId = R.string.private_number_optimize_year_paid_account_balance;
        }

        // This override runs after initPriceByPhoneType, so a nonzero credit value wins over the
        // looked-up price, both in this balance text and in the savings ratio computed later.
        if (payCreditValue != 0) {
            price = payCreditValue;
        }
        String balance = String.format(getString(stringId), "" + price, creditsText);
        mTvPriceTip.setText(balance);
    }

    /**
     * Setting path: it reads the owned-number item to get the type and prices, then switches the
     * title and icon to the promotion look and hides the price tip.
     */
    private void initViewFormPhoneSetting(Intent intent) {
        mPrivatePhoneNum = intent.getStringExtra(INTENT_PRIVATE_PHONE_NUM);
        itemMine = (PrivatePhoneItemOfMine) intent.getSerializableExtra("PrivatePhoneItemOfMine");
        privatePhoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfItem(itemMine);
        initPriceByPhoneType(privatePhoneType);
        tvTitle.setText(getString(R.string.pay_year_promotion));
        mIvYearPayStatus.setBackgroundResource(R.drawable.icon_number_granted_gift);
        mTvPriceTip.setVisibility(View.GONE);
    }


    /**
     * Opens the main screen with R.id.FindLayout and finishes this one. initIntent uses it when
     * there is no intent.
     */
    public void gotoPrivatePhoneMgrView() {
        MainElrania.launch(this, R.id.FindLayout);
        finish();
    }


    /**
     * EventBus delivers this on the main thread, so UI calls are allowed here. It dismisses the
     * waiting dialog, asks TpClient for a fresh private number list, and finishes. It reacts to
     * any ExtendOneYearEvent posted while the screen is registered, without checking which number
     * the event is for.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtendOneYearEvent(ExtendOneYearEvent extendOneYearEvent) {
        dismissWaitingDialog();
        DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
        TpClient.getInstance().GetPrivateNumberList(cmd);
        finish();
    }

}
