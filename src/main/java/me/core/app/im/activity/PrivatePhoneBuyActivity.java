/*
 * Runs the screens for buying, renewing or keeping a private phone number and places their credit
 * orders. onCreate reads the number records and a TypeUI page code from the intent, requests the
 * balance and calls reInitViewAndListener, whose setListenerForBuy stacks one page with
 * Tools.AddPageView and binds its buttons. Requests go to PrivatePhoneNumberManager or TpClient,
 * and their answers arrive later through handleEvent or the broadcast receiver. Most order paths
 * call checkMyBalance first; a shortfall swaps in the low-balance page, and onRestart or a balance
 * broadcast retries the order for the current typeUI, using shared fields such as itemOfMine,
 * itemApply, purchaseInfo and purchaseCredits.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang.StringUtils;

import org.greenrobot.eventbus.EventBus;

import app.billing.BillingMgr;
import app.billing.GooglePlayPurchaseQuota;
import app.billing.PurchaseQuota;
import apptype.UrlConstants;
import app.stats.AdTypeNames;
import app.stats.GaTracker;
import app.stats.TrackingEvents;
import app.analytics3.PhoneNumberBuyTracker;
import app.dialog3.DialogFactory;
import app.dialog.CustomDialog;

import me.core.app.im.call.CallManager;
import me.core.app.im.datatype.DTGPSubsStatusResponse;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.PrivatePhonePurchaseInfo;
import me.core.app.im.event.ShowFreePhoneNumberDialogEvent;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.PrivatePhoneOrderPriceManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel;
import me.core.app.im.phonenumber.privatephone.ActionClickableSpan;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDialogs;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumber.privatephone.TermsClickableSpan;
import me.core.app.im.phonenumberadbuy.choose.AdBuyPhoneNumberChooseNotUSActivity;
import me.core.app.im.phonenumberadbuy.choose.AdBuyPhoneNumberInputAreaCodeActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.campaign.PackagePurchaseForFreeNumberActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.campaign.helper.LimitedTimeCountDownHelper;
import me.core.app.im.support.BaseSupport;
import me.core.app.im.support.PrivatePhoneSupport;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.TimeUtil;
import me.core.app.im.util.ToastUtil;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForCallerIdSetting;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.datatype.NumberPrice;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * Acts as its own UiEventListener, receiving in handleEvent the event codes registered in
 * onCreate. It is also the click listener for the back, continue and delete views that the page
 * builders bind to this.
 */
public class PrivatePhoneBuyActivity extends DTActivity implements UiEventListener, View.OnClickListener {

    /**
     * Intent extra read into isFromAdBuyUSPackage. When it is true, handleBackPressed swallows
     * back presses, the US finish page uses its ad-buy layout and its finish button opens the main
     * screen, and onDestroy cancels the limited-time countdown.
     */
    public static final String INTENT_FROM_AD_BUY_US_PACKAGE = "from_ad_buy_us_package";
    public static final String INTENT_FROM_PREMIUM = "intent_from_premium";
    /**
     * Extra key and value put on the MessageComposeActivity intent when the SMS button of the
     * free-number dialog is pressed.
     */
    public static final String INTENT_SWITCH_TO_SMS = "intent_switch_to_sms";
    public static final String SWITCH_TO_SMS = "switch_to_sms";
    /**
     * Values of statusType. handleEvent compares statusType with 1: at 1 a failed status check
     * unlocks the number and switches to page 13, while at 0 a passed check opens PurchaseActivity
     * with the saved JSON action. This class calls checkNumberStatus only with 0.
     */
    public static final int STATUS_PRIVATE_CREATE = 1;
    public static final int STATUS_PRIVATE_ORDER = 0;
    /**
     * Request code for PackagePurchaseForFreeNumberActivity; onActivityResult refreshes the plan
     * offer view when that screen returns.
     */
    private static final int REQUEST_CODE_LIMITED_TIME_OFFER_PLAN = 112;
    /**
     * Log and tracking tag, also returned by getLogTag and used as the screen name sent to
     * GaTracker in onCreate.
     */
    private static String tag = "PrivatePhoneBuyActivity";
    /**
     * Message codes for mHandler. REFRESH_MY_BALANCE redraws the low-balance tip and retries the
     * order, REFRESH_GET_MY_BALANCE asks for the balance again, REFRESH_VIEW rebuilds the page for
     * typeUI, and REFRESH_PRODUCT_RESPONSE redraws the page after the product list arrives.
     */
    private final int REFRESH_MY_BALANCE = 1;
    private final int REFRESH_GET_MY_BALANCE = 3;
    private final int REFRESH_VIEW = 5;
    private final int REFRESH_PRODUCT_RESPONSE = 6;
    private final int ACCOUTN_INFO = 12;
    /**
     * Dialog from showGetFreePhoneForUS. Its three button listeners dismiss it through this field,
     * so the field is assigned from the DialogFactory return value in the same main-thread call,
     * before any click can be handled.
     */
    Dialog mGetFreePhoneDialog;
    /**
     * Support record built by recordFeedbackForFreePrivatePhone. It is handed to SupportManager
     * only when gotoGetCreditsViewForJsonAction actually opens PurchaseActivity.
     */
    private PrivatePhoneSupport privatePhoneSupport;
    private PrivatePhoneItemOfMine itemOfMine;
    private PrivatePhoneInfoCanApply itemApply;
    /**
     * Kind of status check in flight. checkNumberStatus stores it before sending the request, and
     * handleEvent reads it when event 2053 answers.
     */
    private int statusType = 0;
    /**
     * Page code from the TypeUI extra, 0 when the extra is missing. setListenerForBuy picks the
     * page from it, the order helpers pick the kind of order from it, and handleEvent sets it to
     * 13 after a failed status check of kind 1.
     */
    private int typeUI;
    private int phoneType;
    /**
     * Number shown in the unavailable dialog and passed to unlockAndRemove. onCreate sets it from
     * the wildcard extra, then from itemOfMine, then from itemApply, so the apply record's number
     * wins when both records exist.
     */
    private String phoneNumStr;
    /**
     * SearchCode extra, passed on to the choose screens and to the unavailable dialog.
     */
    private String searchCode;
    /**
     * JSON action for PurchaseActivity, set by the get-credits paths before the status check. It
     * starts empty, and gotoGetCreditsViewForJsonAction launches nothing while it is empty.
     */
    private String intentJsonAction = "";
    /**
     * Credit amount sent beside intentJsonAction as the Credit extra.
     */
    private int intentCredit;
    /**
     * TransferGiftToOfficial extra. Together with a pay type of 1 or 3 it turns a renew page into
     * a transfer: isTransferGiftToOfficial then sends the renew click to
     * transferGiftPhoneToOfficial.
     */
    private boolean transferGiftToOfficial;
    /**
     * Last successful product list, stored by handleGetVirtualProductList next to the copy cached
     * in BillingMgr.
     */
    private DTGetVirtualProductListResponse mProductListInfo = null;
    /**
     * Root of the page now shown. Code compares it with the low-balance root to tell a redraw of
     * that page from a first show, and rebindListeners checks its id after backView.
     */
    private LinearLayout currentLayout;
    /**
     * Credit price for the number on screen. A value of 0 means unknown: setListenerForPurchase
     * and the low-balance retry then fall back to the manager's credit price for a new number.
     */
    private int purchaseCredits;
    private boolean isShowingPaymentChooseDialog;
    /**
     * Set by a successful order event (2050) just before gotoPrivatePhoneMgrGetView, which adds
     * the credit-payment extras for it and resets it in the branch where it reads it.
     */
    private boolean isPurchaseByCredit = false;
    private boolean isFromAdBuyUSPackage;
    /**
     * Registered three times in onCreate, with one filter per action, and unregistered once in
     * onDestroy; unregisterReceiver removes all of its registrations. A balance broadcast is not
     * handled here but forwarded through mHandler.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only GET_BALANCE_SUCCESS leads to work. APP_LOGIN_SUCCESS falls through both
            // branches, and READ_BILLING_DB_FINISH is only logged.
            if (action.equals(BroadcastAction.GET_BALANCE_SUCCESS)) {
                TZLog.i(tag, "mBroadcastReceiver...GET_BALANCE_SUCCESS");
                mHandler.sendEmptyMessage(REFRESH_MY_BALANCE);
            } else if (!action.equals(BroadcastAction.APP_LOGIN_SUCCESS)
                    && action.equals(BroadcastAction.READ_BILLING_DB_FINISH)) {
                TZLog.i(tag, "mBroadcastReceiver...READ_BILLING_DB_FINISH");
            }
        }
    };
    /**
     * Number from the wildcard_phone extra. A non-empty value makes onCreate take the wildcard
     * path, and setListenerForWildcard then orders that number. getStringExtra can return null
     * here, and StringUtils.isEmpty treats null as empty.
     */
    private String mWildcardPhoneNumber = "";
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity, which is the main thread. The receiver and handleEvent post here,
     * and the work then runs in a later turn of the main loop.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_MY_BALANCE:
                    refreshMyBalance();
                    break;
                case REFRESH_GET_MY_BALANCE:
                    requestMyBalance();
                    break;
                case REFRESH_VIEW:
                    reInitViewAndListener();
                    break;
                case REFRESH_PRODUCT_RESPONSE:
                    // For the product response, the waiting dialog shown by
                    // handleGetVirtualProductList is dismissed only when purchaseInfo is null.
                    // When purchase info exists, the dialog stays up and this branch only logs.
                    if (purchaseInfo != null) {
                        TZLog.i(tag, "Private Phone, checkHasGPProduct");
                    } else {
                        dismissWaitingDialog();
                    }

                    refreshUIForProductResponse();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Back view set by the page builders. setListenerForBuy and refreshUIForProductResponse route
     * its clicks to onClick, which finishes or steps back depending on the view id.
     */
    private LinearLayout mBackLayout;
    private LinearLayout mTopLayout;
    private TextView mTopTitle;
    private LinearLayout mBottomLayout;
    /**
     * Views of the buy layouts, bound by initPrivatePhoneBuy. initPrivatePhonePremium rebinds only
     * buyTextPhoneNum, buyTextCredits and the two note texts, so the premium and wildcard
     * listeners use only those views and mPayButton.
     */
    private TextView buyTextOne;
    private TextView buyTextPhoneNum;
    private TextView buyTextTwo;
    private TextView buyTextCredits;
    private Button buyTextBtn;
    private LinearLayout mNoteLayout;
    private TextView noteTipText;
    private TextView noteTipText2;
    private TextView lowTextTip;
    /**
     * Pay type taken from itemOfMine or, when there is only an apply record, from the PayType
     * extra. The US finish page maps it through PrivatePhoneHelper.mapPayType.
     */
    private int payType;
    private TextView buyFreeHintText;
    private ImageView buyPurchaseImg;
    private LinearLayout buyPurchaseLayout;
    private TextView buyPurchaseText;
    private LinearLayout mDeleteLayout;
    /**
     * Set when the cannot-renew page hands the number to a buying screen, so that onDestroy leaves
     * the manager's current item in place for that screen.
     */
    private boolean SpecialRenew = false;
    private Button mPayButton;
    /**
     * Prices for the number, first from the phone_number_purchase_info extra and then refilled by
     * fillPurchaseInfo in the page builders. While it is null, getPurchaseText returns an empty
     * string and orderPrivateNumberForCredit orders nothing.
     */
    private PrivatePhonePurchaseInfo purchaseInfo;
    /**
     * App config switches read in onCreate. When both are 0, getPurchaseText shows the credit
     * price alone instead of offering credits or a dollar price.
     */
    private int enableCashPayPhoneNumber;
    private int enableSubscriptionPhoneNumber;
    /**
     * This activity, set first in onCreate and used by the listeners and spans that need a Context
     * or need to finish the screen.
     */
    private Activity mActivity;
    /**
     * from_phone_expired_dialog extra, forwarded unchanged to the guide screen.
     */
    private boolean mIsfromExpiredDialog = false;
    private boolean isSearchPremiumByWildcard = false;

    /**
     * Static forwarders and accessors like this one let anonymous listeners and spans reach
     * private members through an explicit target. Each one only calls or returns the member it
     * names.
     */
    public static void invokeRefreshProductUI(PrivatePhoneBuyActivity target) {
        target.refreshUIForProductResponse();
    }

    public static void invokeRequestMyBalance(PrivatePhoneBuyActivity target) {
        target.requestMyBalance();
    }

    public static void invokeShowGetFreePhoneForUS(PrivatePhoneBuyActivity target, PrivatePhoneInfoCanApply item) {
        target.showGetFreePhoneForUS(item);
    }

    public static void invokeShowPaymentChooseDialog(PrivatePhoneBuyActivity target) {
        target.showPaymentChooseDialog();
    }

    public static void invokeShowWaitProgressDialog(PrivatePhoneBuyActivity target) {
        target.showWaitProgressDialog();
    }

    public static void invokeTransferGiftToOfficial(PrivatePhoneBuyActivity target, PrivatePhoneItemOfMine mine) {
        target.transferGiftPhoneToOfficial(mine);
    }

    public static String getLogTag() {
        return tag;
    }

    /**
     * Runs on back and posts ShowFreePhoneNumberDialogEvent only for page 5, when the manager's
     * buy type is 1 and an apply record exists. The event carries the apply record's area code
     * only if the manager has a non-empty pending number that matches its area prefix; otherwise
     * areaCode keeps the event's default.
     */
    private void canShowFreePhoneNumberDialog() {
        if (this.typeUI == 5) {
            PrivatePhoneNumberManager manager = PrivatePhoneNumberManager.getInstance();

            if (manager.getBuyType() == 1) {
                if (this.itemApply != null) {
                    ShowFreePhoneNumberDialogEvent event = new ShowFreePhoneNumberDialogEvent();

                    String numberStr = manager.getPendingNumber();
                    if (!StringUtils.isEmpty(numberStr) && manager.matchesAreaPrefix(numberStr)) {
                        event.areaCode = itemApply.areaCode;
                    }

                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    /**
     * check and Purchase using Google play.
     */
    private void checkAndPurchaseUsingGooglePlay(DTVirtualProduct product) {
        TZLog.i(tag, "checkAndPurchaseUsingGooglePlay");
        if (product == null) {
            return;
        }
        onClickGooglePlay(product);
    }

    /**
     * Called after a successful order. When the caller ID list is empty it saves the all-anonymous
     * flag as false; a non-empty list leaves the stored flag unchanged.
     */
    private void checkAndSetAllAnonymous() {
        String anonymousList[] = ToolsForCallerIdSetting.getCallerIdList();
        if (anonymousList.length == 0) {
            DtAppInfo.getInstance().saveIsAllAnonymous(false);
        }
    }

    /**
     * Retries the order when the user comes back to the low-balance page, and does nothing on any
     * other page. The price depends on typeUI: pages 5 and 6 use PrivatePhoneHelper's price for
     * that type, 8 and 9 the manager's type-15 price, 7 renews at the item's own price, and other
     * pages transfer a gift or place the standard order. Every path runs checkMyBalance again, so
     * a balance that is still short keeps the low-balance page and redraws it.
     */
    private void checkLowBalanceForOnRestart() {
        if (currentLayout != null && currentLayout.equals(findViewById(R.id.private_purchase_low_balance))) {
            TZLog.i(tag, "checkLowBalanceForOnRestart...typeUI=" + typeUI);
            if (typeUI == 5) {
                int price = PrivatePhoneHelper.getNumberPriceValue(5);
                orderPrivateNumberForSpecialNum(itemOfMine, itemApply, price);
            } else if (typeUI == 6) {
                int price = PrivatePhoneHelper.getNumberPriceValue(6);
                orderPrivateNumberForSpecialNum(itemOfMine, itemApply, price);
            } else if (typeUI == 7) {
                orderPrivateNumberForRenew(itemOfMine);
            } else if (typeUI == 8) {
                int price = PrivatePhoneOrderPriceManager.getInstance().getPriceType15();
                orderPrivateNumberForSpecialNum(itemOfMine, itemApply, price);
            } else if (typeUI == 9) {
                int price = PrivatePhoneOrderPriceManager.getInstance().getPriceType15();
                boolean hasEnoughBalance = checkMyBalance("orderPrivateNumberWildcardNum", price);
                if (hasEnoughBalance) {
                    PrivatePhoneNumberManager manager = PrivatePhoneNumberManager.getInstance();
                    String phoneNumber = mWildcardPhoneNumber;
                    manager.orderWildcardNumber(phoneNumber);
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "order_special_number_with_wild_card", null, 0);
                }
            } else {
                if (isTransferGiftToOfficial(itemOfMine)) {
                    transferGiftPhoneToOfficial(itemOfMine);
                } else {
                    // Example: if the page never set a price, purchaseCredits is still 0 here, so
                    // the retry uses the manager's credit price for a new number.
                    if (purchaseCredits == 0) {
                        purchaseCredits = PrivatePhoneNumberManager.getInstance().getCreditPriceForNewNumber();
                    }
                    orderPrivateNumber(itemOfMine, itemApply, purchaseCredits);
                }
            }
        }
    }

    /**
     * Compares the balance that ToolsForCallRate derives from DtAppInfo with price using
     * Float.compare, so an equal balance passes. Example: 200.0 against price 200 returns true,
     * while 199.5 returns false and shows or redraws the low-balance page with 199.5 as the
     * balance text. Callers depend on that side effect: on false they simply skip the order.
     */
    private boolean checkMyBalance(String logStr, int price) {
        float myBalance = ToolsForCallRate.GetCreditForFloat(DtAppInfo.getInstance().getFontScale());
        TZLog.i(tag, "checkMyBalance, logStr" + logStr + "; price:" + price + "; myBalance:" + myBalance);
        if (Float.compare(myBalance, (float) price) >= 0) {
            return true;
        } else {
            initPrivatePhoneLowBalance(myBalance + "");
            return false;
        }
    }

    /**
     * Asks the manager to check a number's status and returns at once; the answer comes back later
     * as event 2053. statusType is stored before the request so that handleEvent reads the right
     * kind. Without a logged-in network connection it returns before showing the waiting dialog.
     */
    private void checkNumberStatus(final int countrycode, final int areaCode, int phoneType, final String number, final int statusType) {
        TZLog.i(tag, "checkNumberStatus number = " + number + " statusType = " + statusType + " phoneType = " + phoneType);
        if (!ToolsForConnect.CheckNetworkStatusForLogined(this))
            return;
        showWaitProgressDialog();
        this.statusType = statusType;
        PrivatePhoneNumberManager.getInstance().checkNumberStatus2(countrycode, areaCode, phoneType, number);
    }

    /**
     * Uses the product list cached in BillingMgr when one exists. Otherwise, and only when logged
     * in and online, it shows the waiting dialog and requests the list, and the reply arrives as
     * event 1296. With no network and no cache, nothing is requested.
     */
    private void checkProductList() {
        TZLog.i(tag, "checkProductList");
        if (null == BillingMgr.getInstance().getVirtualProductListResponse()) {
            if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                showWaitProgressDialog();
                TpClient.getInstance().getVirtualProductList(1);
            }
        } else {
            handleGetVirtualProductList(BillingMgr.getInstance().getVirtualProductListResponse());
        }
    }

    private String getPriceStr(int credit) {
        String priceStr = "";

        if (mProductListInfo != null &&
                mProductListInfo.selfProductList != null &&
                mProductListInfo.paymentTypes != null) {

            for (DTVirtualProduct product : mProductListInfo.selfProductList) {
                if (product.amount == credit) {
                    priceStr = ToolsForAll.getCurrencyPriceStr(product.currency) + product.price;
                }
            }
        }

        if (priceStr == null || priceStr.isEmpty()) {
            String countryCodeStr = DTSystemContext.getISOCode();
            if ("CN".equals(countryCodeStr) || "cn".equals(countryCodeStr)) {
                if (credit == 200) {
                    priceStr = "\uffe525";
                } else if (credit == 500) {
                    priceStr = "\uffe568";
                }
            } else {
                if (credit == 200) {
                    priceStr = "$3.99";
                } else if (credit == 500) {
                    priceStr = "$9.99";
                }
            }
        }

        return priceStr;
    }

    /**
     * Returns the same label whatever type is passed.
     */
    private String getPurchaseBtnText(int type) {
        return getString(R.string.get_access_to_this_number);
    }

    /**
     * Builds the HTML price line for a phone type. Type 1 is yearly; types 2, 3 and 10 show
     * monthly credits or a yearly dollar price with a discount note formatted with 20; the other
     * listed types are monthly. Example: creditPrice 300 with both switches 0 and type 5 fills
     * for_only_x_credits with 300 in orange and the credits word plus per month. Unlisted types
     * give an empty string.
     */
    private String getPurchaseText(int type) {
        boolean canPayCredit = enableCashPayPhoneNumber == 0 && enableSubscriptionPhoneNumber == 0;

        if (null == purchaseInfo) {
            return "";
        }

        String creditsIntStr = String.format("<font color=\"#FFA500\">%s</font>", purchaseInfo.creditPrice + "");
        String getOne = getString(R.string.more_get_credits_credits);

        switch (type) {
            case 1: {
                if (canPayCredit) {
                    return String.format(getString(R.string.for_only_x_credits), creditsIntStr, getOne + " / " + getString(R.string.per_year));
                }
                String yearStr = String.format("<font color=\"#FFA500\">$ %s</font>", purchaseInfo.yearDollarPrice);
                String or = getString(R.string.for_only_or);
                return String.format(or, yearStr, creditsIntStr, getOne) + " / " + getString(R.string.per_year);
            }
            case 2:
            case 3:
            case 10: {
                if (canPayCredit) {
                    return String.format(getString(R.string.for_only_x_credits), creditsIntStr, getOne + " / " + getString(R.string.per_month));
                }
                String extraStr = getString(R.string.private_number_discount, 20);
                String yearStr = String.format("<font color=\"#FFA500\">$ %s</font>", purchaseInfo.yearDollarPrice);
                // This format puts plain line breaks between the parts. Callers replace them with
                // <br> before Html.fromHtml, which would otherwise collapse them.
                return String.format("%s %s / %s\n%s\n%s / %s (%s)",
                        creditsIntStr, getOne, getString(R.string.per_month),
                        getString(R.string.bind_phone_or),
                        yearStr, getString(R.string.per_year),
                        String.format("<font color=\"#FFA500\">%s</font>", extraStr));
            }
            case 5:
            case 9:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24: {
                if (canPayCredit) {
                    return String.format(getString(R.string.for_only_x_credits), creditsIntStr, getOne + " / " + getString(R.string.per_month));
                }
                String monthStr = String.format("<font color=\"#FFA500\">$ %s</font>", purchaseInfo.monthDollarPrice);
                String or = getString(R.string.for_only_or);
                return String.format(or, monthStr, creditsIntStr, getOne + " / " + getString(R.string.per_month));
            }
            default:
                return "";
        }
    }

    /**
     * Prepares the credit purchase that keeps a number past two weeks. It saves the credit amount
     * and a JSON action built for phone type 2, starts a status check of kind 0 and builds a
     * support record. When event 2053 reports success, gotoGetCreditsViewForJsonAction opens
     * PurchaseActivity with the saved amount and action.
     */
    private void gotoGetCreditsViewForTwoWeek(int credit, PrivatePhoneItemOfMine item) {
        TZLog.i(tag, "gotoGetCreditsViewForTwoWeek credit " + credit + " phoneNumber = " + item.getPhoneNumber());
        intentCredit = credit;
        intentJsonAction = PrivatePhoneNumberManager.getInstance().buildBuy500JsonOutTwoWeek(item.getCountryCode(), item.getAreaCode(), item.getPhoneNumber(), 2);
        checkNumberStatus(item.getCountryCode(), item.getAreaCode(), 2, item.getPhoneNumber(), 0);
        recordFeedbackForFreePrivatePhone(item.payType, item.phoneNumber, item.providerId);
    }

    /**
     * Back handler registered in onCreate. Back is ignored when the page came from the ad-buy US
     * package; otherwise checkFinishForBack chooses between finishing and opening the search
     * screen.
     */
    private void handleBackPressed() {
        if (isFromAdBuyUSPackage) {
            return;
        }

        checkFinishForBack();
    }

    /**
     * Asks for confirmation before deleting. The message names the number and uses the ported-out
     * wording when the record is ported out. Yes removes the local history for itemOfMine and
     * finishes the activity; no only closes the dialog. A null record shows no dialog.
     */
    private void handleDeletePrivatePhone(PrivatePhoneItemOfMine mine) {
        if (null == mine) {
            return;
        }

        String message = this.mActivity.getString(R.string.delete_expired_phone_number_tip, DtUtil.getFormatedPrivatePhoneNumber(mine.getPhoneNumber()));

        if (mine.portouted) {
            message = this.mActivity.getString(R.string.delete_ported_out_phone_number_tip, DtUtil.getFormatedPrivatePhoneNumber(mine.getPhoneNumber()));
        }

        CustomDialog.createTwoButtonDialog(this.mActivity, this.mActivity.getString(R.string.warning), message,
                null, this.mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PrivatePhoneNumberManager.getInstance().deleteLocalHistory(PrivatePhoneBuyActivity.this.itemOfMine);
                        PrivatePhoneBuyActivity.this.mActivity.finish();
                    }
                }, this.mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Accepts only a response with error code 0. It caches the list in BillingMgr, keeps it in
     * mProductListInfo, shows the waiting dialog and posts REFRESH_PRODUCT_RESPONSE, whose handler
     * redraws the page. Any other response is ignored.
     */
    private void handleGetVirtualProductList(DTGetVirtualProductListResponse response) {
        if (response != null) {
            TZLog.d(tag, "handleGetVirtualProductList, response:" + response.toString());
            if (response.getErrCode() == 0) {

                showWaitProgressDialog();
                BillingMgr.getInstance().setVirtualProductListResponse(response);
                mProductListInfo = response;
                mHandler.sendEmptyMessage(REFRESH_PRODUCT_RESPONSE);
            }
        }
    }

    /**
     * Stacks the common buy layout and records it in PrivatePhoneBuyMap so backView can return to
     * it. It binds the views that the setListenerFor methods then fill, so it must run before
     * them; otherwise they would dereference unbound fields.
     */
    private void initPrivatePhoneBuy() {
        TZLog.i(tag, "initPrivatePhoneBuy");
        Tools.AddPageView(this, R.id.private_purchase_buy, R.layout.activity_private_phone_buy);

        currentLayout = (LinearLayout) findViewById(R.id.private_purchase_buy);
        Tools.PutMap(Tools.PrivatePhoneBuyMap, currentLayout);

        mBackLayout = (LinearLayout) findViewById(R.id.private_buy_back);
        mTopTitle = (TextView) findViewById(R.id.private_buy_top_title);

        mTopLayout = (LinearLayout) findViewById(R.id.private_buy_top_layout);
        mBottomLayout = (LinearLayout) findViewById(R.id.private_buy_bottom_layout);

        buyTextOne = (TextView) findViewById(R.id.private_buy_text_1);
        buyTextPhoneNum = (TextView) findViewById(R.id.private_buy_text_phone);
        buyTextTwo = (TextView) findViewById(R.id.private_buy_text_2);
        buyTextCredits = (TextView) findViewById(R.id.private_buy_text_credits);
        buyTextBtn = (Button) findViewById(R.id.private_buy_text_btn);
        buyFreeHintText = (TextView) findViewById(R.id.private_buy_free_hint_text);
        buyPurchaseLayout = (LinearLayout) findViewById(R.id.private_buy_purchase);
        buyPurchaseImg = (ImageView) findViewById(R.id.private_buy_purchase_img);
        buyPurchaseText = (TextView) findViewById(R.id.private_buy_purchase_text);

        mNoteLayout = (LinearLayout) findViewById(R.id.private_buy_note_layout);
        noteTipText = (TextView) findViewById(R.id.private_buy_note_tip);
        noteTipText2 = (TextView) findViewById(R.id.private_buy_note_tip2);
        mDeleteLayout = (LinearLayout) findViewById(R.id.private_buy_delete);
    }

    /**
     * Cannot-renew page for itemOfMine, which must not be null because its number is shown. Back,
     * continue and delete all go to this activity's onClick.
     */
    private void initPrivatePhoneCanotRenewPage() {
        TZLog.i(tag, "initUKCanotRenewPage");
        Tools.AddPageView(this, R.id.private_purchase_buy, R.layout.activity_private_phone_canot_renew);

        currentLayout = (LinearLayout) findViewById(R.id.private_purchase_buy);
        Tools.PutMap(Tools.PrivatePhoneBuyMap, currentLayout);

        mBackLayout = (LinearLayout) findViewById(R.id.private_canot_renew_back);
        TextView phoneNumber = (TextView) findViewById(R.id.private_phone_canot_renew_number);
        Button btn = (Button) findViewById(R.id.private_phone_canot_renew_continue);
        phoneNumber.setText(DtUtil.getFormatedPrivatePhoneNumber(itemOfMine.getPhoneNumber()));
        mBackLayout.setOnClickListener(this);
        btn.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.private_canot_renew_delete)).setOnClickListener(this);
    }

    /**
     * Shows the low-balance page, adding it only the first time and refreshing it in place after
     * that. The credit price comes from purchaseInfo when both purchaseInfo and itemApply exist,
     * otherwise from itemOfMine's order price, otherwise 0. A DT01001 package service selects the
     * one-year wording.
     */
    private void initPrivatePhoneLowBalance(String myBalanceStr) {
        TZLog.i(tag, "initPrivatePhoneLowBalance, myBalanceStr:" + myBalanceStr);
        if (currentLayout != null && currentLayout.equals(findViewById(R.id.private_purchase_low_balance))) {
            TZLog.i(tag, "initPrivatePhoneLowBalance...refresh");
        } else {
            TZLog.i(tag, "initPrivatePhoneLowBalance...init add");
            Tools.AddPageView(this, R.id.private_purchase_low_balance, R.layout.activity_private_phone_low_balance);
            currentLayout = (LinearLayout) findViewById(R.id.private_purchase_low_balance);
            Tools.PutMap(Tools.PrivatePhoneBuyMap, currentLayout);
        }

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.private_low_back);
        lowTextTip = (TextView) findViewById(R.id.private_low_tip);
        Button buyButton = (Button) findViewById(R.id.private_low_earn_btn);
        TextView tvTv = (TextView) findViewById(R.id.tv_or);
        TextView tvBuy = (TextView) findViewById(R.id.private_low_buy_text);
        tvBuy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvBuy.getPaint().setAntiAlias(true);

        // The balance is shown in red after ToolsForAll removes its trailing zeros.
        myBalanceStr = String.format("<font color=\"#ff0000\">%s</font>", ToolsForAll.getMyBalanceForRemoveZero(myBalanceStr));
        String getOne = getString(R.string.more_get_credits_credits);

        int getCreditPrice = 0;
        int res = R.string.get_one_month_access_to_this_number_for_credits;
        if (purchaseInfo != null && itemApply != null) {
            getCreditPrice = purchaseInfo.creditPrice;
            if ("DT01001".equals(itemApply.packageServiceId)) {
                res = R.string.get_one_year_access_to_this_number_for_credits;
            }
        } else if (itemOfMine != null) {
            getCreditPrice = itemOfMine.orderPrice;
            if ("DT01001".equals(itemOfMine.packageServiceId)) {
                res = R.string.get_one_year_access_to_this_number_for_credits;
            }
        }
        // Arguments follow the order the tip string expects: price, credits word, balance, credits
        // word. Line breaks become <br> because Html.fromHtml ignores plain line breaks.
        String tipText = getString(res, getCreditPrice + "", getOne, myBalanceStr, getOne);
        tipText = tipText.replaceAll("\n", "<br>");
        lowTextTip.setText(Html.fromHtml(tipText));

        // The buy link opens PurchaseActivity and the earn button opens GetCreditsActivity.
        // Neither closes this page, so coming back triggers onRestart, which retries the order.
        tvBuy.setText(String.format(getString(R.string.private_phone_buy_free_btn_text), "200"));
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PrivatePhoneBuyActivity.this, GetCreditsActivity.class);
                startActivity(it);
                GaTracker.getInstance().trackClickAction(tag, "low balance go get credit");
            }
        });
        tvBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGetCreditsView();
            }
        });
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backView();
            }
        });
    }

    /**
     * Stacks the premium layout and binds only the views it contains, including mPayButton.
     * setListenerForPremium and setListenerForWildcard fill them in.
     */
    private void initPrivatePhonePremium() {
        TZLog.d(tag, "initPrivatePhonePremium");
        Tools.AddPageView(this, R.id.private_purchase_buy, R.layout.activity_private_phone_buy_premium);
        currentLayout = (LinearLayout) findViewById(R.id.private_purchase_buy);
        Tools.PutMap(Tools.PrivatePhoneBuyMap, currentLayout);

        mBackLayout = (LinearLayout) findViewById(R.id.private_buy_premium_back);
        buyTextPhoneNum = (TextView) findViewById(R.id.private_buy_premium_text_phone);
        buyTextCredits = (TextView) findViewById(R.id.private_buy_premium_text_credits);
        mPayButton = (Button) findViewById(R.id.private_buy_premium_purchase);
        noteTipText = (TextView) findViewById(R.id.private_buy_premium_note_tip);
        noteTipText2 = (TextView) findViewById(R.id.private_buy_premium_note_tip2);
    }

    /**
     * Final page after a free US number is obtained. It clears the back map so earlier pages
     * cannot be reached by stepping back, sets the free query chance to 0 and sends the activation
     * events. It picks the ad-buy layout when isFromAdBuyUSPackage is set, and builds the note
     * tips with clickable conditions and terms links.
     */
    private void initPrivatePhoneUsFinish(final PrivatePhoneInfoCanApply itemApply, final int payType) {
        GaTracker.getInstance().trackLoadView(tag, "initPrivatePhoneUsFinish");
        TZLog.d(tag, "initPrivatePhoneUsFinish");

        Tools.PrivatePhoneBuyMap.clear();
        SharedPreferencesUtil.setQueryFreeChance(0);

        if (DtAppInfo.getInstance().isExpired()) {
            GaTracker.getInstance().sendRoutedEvent("device_activate", "get_free_us_number_success_for_new_us_user", null, 0);
        }
        GaTracker.getInstance().sendRoutedEvent("device_activate", "get_free_us_number_success_for_all_us_user", null, 0);


        if (isFromAdBuyUSPackage) {
            Tools.AddPageView(this, R.id.private_purchase_buy, R.layout.activity_private_phone_us_finish_for_adbuy);
        } else {
            Tools.AddPageView(this, R.id.private_purchase_buy, R.layout.activity_private_phone_us_finish);
        }
        currentLayout = (LinearLayout) findViewById(R.id.private_purchase_buy);
        Tools.PutMap(Tools.PrivatePhoneBuyMap, currentLayout);

        TextView phoneNumberText = (TextView) findViewById(R.id.private_us_text_phone);
        phoneNumberText.setText(PrivatePhoneHelper.formatPhoneNumber(itemApply));

        TextView tipText2 = (TextView) findViewById(R.id.private_us_note_tip2);
        String tipTemplate2 = getString(R.string.private_phone_us_note_tip2);
        String conditionText = getString(R.string.private_phone_us_note_cretain);
        String tipContent2 = String.format(tipTemplate2, conditionText);

        setNoteTipText2((TextView) findViewById(R.id.private_us_note_tip3), "3. ");

        // Conditions link built with the mapped pay type, 0 and a gray color resource.
        ActionClickableSpan actionClickableSpan = new ActionClickableSpan(
                this,
                payType,
                0,
                R.color.color_gray_999999);

        SpannableString spannableString = PrivatePhoneHelper.createHighlightSpan(actionClickableSpan,
                tipContent2,
                conditionText
        );

        // When the span cannot be built, the tip keeps the text from its layout.
        if (spannableString != null) {
            tipText2.setText(spannableString);
            tipText2.setHighlightColor(Color.TRANSPARENT);
            tipText2.setMovementMethod(LinkMovementMethod.getInstance());
        }

        updateKeepWithUnlimitedPlanView();

        Button finishButton = (Button) findViewById(R.id.private_us_finish);
        if (finishButton != null) {
            // In the ad-buy flow the finish button opens the main screen. Otherwise the first
            // click shows the free-number dialog, and later clicks go straight to the guide
            // screen, because showGetFreePhoneForUS saves the shown flag.
            finishButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFromAdBuyUSPackage) {
                        PhoneNumberBuyTracker.INSTANCE.trackClickWithAd();

                        MainElrania.launch(mActivity);
                    } else {
                        if (!SharedPreferencesUtil.isShowedGetFreePhoneDialog()) {
                            invokeShowGetFreePhoneForUS(PrivatePhoneBuyActivity.this, itemApply);
                            GaTracker.getInstance().sendRoutedEvent("private_phone", "apply_free_private_phone_for_us_show_dialog", null, 0);
                            GaTracker.getInstance().trackAlert(tag, "showGetFreePhoneForUS");
                        } else {
                            gotoPrivatePhoneMgrGetView(itemOfMine, itemApply, itemApply.phoneNumber);
                            GaTracker.getInstance().trackAlert(tag, "gotoPrivatePhoneMgrGetView");
                        }
                    }
                }
            });
        }

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.private_us_back);
        if (backLayout != null) {
            // Back on this page finishes the flow through gotoPrivatePhoneMgrGetView instead of
            // stepping back, since the earlier pages were cleared from the map.
            backLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoPrivatePhoneMgrGetView(itemOfMine, itemApply, itemApply.phoneNumber);
                    GaTracker.getInstance().trackAlert(tag, "gotoPrivatePhoneMgrGetView");
                }
            });
        }
    }

    /**
     * Renew tip page for a number still in service; the text and button depend on pay type. Type 1
     * sets a low-balance tip within the 7-day window when the balance is below giftRenewPrice, and
     * type 3 sets a tip within that window. Listed type-2 phone types use the BICS renew. Types 5,
     * 6 and 8, and type 2 with phone type 1, use the 15-day window and the standard renew. Other
     * pay types keep the layout's tip and button.
     */
    private void initRenewLowBalance(PrivatePhoneItemOfMine item) {
        if (item == null) {
            return;
        }
        final PrivatePhoneItemOfMine renewItem = item;
        TZLog.i(tag, "initRenewLowBalance");
        Tools.AddPageView(this, R.id.private_renew_tip, R.layout.activity_private_phone_renew_tip);

        currentLayout = (LinearLayout) findViewById(R.id.private_renew_tip);
        Tools.PutMap(Tools.PrivatePhoneBuyMap, currentLayout);

        LinearLayout backLayout = (LinearLayout) currentLayout.findViewById(R.id.renew_low_balance_back);
        TextView phoneNumberText = (TextView) currentLayout.findViewById(R.id.renew_low_balance_phone_number);
        final Button getMoreCreditsBtn = (Button) currentLayout.findViewById(R.id.renew_low_balance_get_credits);
        TextView renewTip = (TextView) findViewById(R.id.renew_low_balance_tip);
        TextView noteText = (TextView) currentLayout.findViewById(R.id.renew_low_balance_note);
        TextView noteText2 = (TextView) currentLayout.findViewById(R.id.renew_low_balance_note2);

        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        getMoreCreditsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSelectGetCreditsView();
            }
        });
        phoneNumberText.setText(PrivatePhoneHelper.getFormattedPhoneNumber(renewItem));

        float balance = PrivatePhoneNumberManager.getInstance().getCreditBalance();
        String balanceStr = "";
        // A whole balance is shown without decimals: 150.0 becomes "150", while 150.5 stays
        // "150.5".
        if (((int) balance) == balance) {
            balanceStr = String.valueOf((int) balance);
        } else {
            balanceStr = String.valueOf(balance);
        }

        boolean expiredMore7Days = PrivatePhoneNumberManager.getInstance().isExpiringWithin7Days(renewItem);
        boolean bufferMore15Days = PrivatePhoneNumberManager.getInstance().isExpiringWithin15Days(renewItem);

        int type = renewItem.getPayType();

        if (type == 1) {
            if (expiredMore7Days && balance < PrivatePhoneNumberManager.giftRenewPrice) {
                int remainingDays = PrivatePhoneNumberManager.getInstance().getRemainingDays(renewItem);
                renewTip.setText(getString(R.string.private_phone_expiring_expire_but_low_balance,
                        TimeUtil.getDayInfo(remainingDays), PrivatePhoneNumberManager.giftRenewPrice, balanceStr));
            }
        } else if (type == 3) {
            if (expiredMore7Days) {
                int remainingDays = PrivatePhoneNumberManager.getInstance().getRemainingDays(renewItem);
                renewTip.setText(getString(R.string.private_phone_expiring_renew_but_low_balance,
                        remainingDays, PrivatePhoneOrderPriceManager.getInstance().getGiftRenewCreditPrice(), balanceStr));
            }
        } else if (type != 5 && type != 6 && type != 8
                && (type != 2 || PrivatePhoneNumberManager.getInstance().getPhoneTypeOfItem(renewItem) != 1)) {
            // Only pay type 2 passes this check; any other pay type that reaches this branch keeps
            // the layout's default tip and button.
            if (type == 2) {
                int phoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfItem(renewItem);
                if (phoneType == 3 || phoneType == 2 || phoneType == 5 || phoneType == 7 || phoneType == 6
                        || phoneType == 9 || phoneType == 13 || phoneType == 10 || phoneType == 11
                        || PrivatePhoneNumberManager.isExtraPhoneType(phoneType)) {
                    GaTracker.getInstance().trackClickAction(tag, "orderPrivateNumber BICS renew privatePhoneType" + phoneType);
                    boolean bufferPeriod = PrivatePhoneNumberManager.getInstance().isInBuffer(renewItem);
                    if (expiredMore7Days) {
                        int remainingDays = PrivatePhoneNumberManager.getInstance().getRemainingDays(renewItem);
                        if (balance < renewItem.getOrderPrice()) {
                            renewTip.setText(getString(R.string.private_phone_expiring_renew_but_low_balance, remainingDays, renewItem.getOrderPrice(), balanceStr));
                        } else {
                            renewTip.setText(getString(R.string.private_phone_expiring_auto_renew, TimeUtil.getDayInfo(remainingDays), renewItem.getOrderPrice()));
                            getMoreCreditsBtn.setText(mActivity.getString(R.string.private_phone_renew_now));
                            getMoreCreditsBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    renewBicsPrivatePhone(renewItem);
                                    GaTracker.getInstance().trackClickAction(tag, "orderPrivateNumber BICS Renew Now expiredLess7Days");
                                }
                            });
                        }
                    } else if (bufferPeriod) {
                        int bufferDays = PrivatePhoneNumberManager.getInstance().getBufferRemainingDays(renewItem);
                        renewTip.setText(getString(R.string.private_phone_expiring_buffer_but_low_balance, TimeUtil.getDayInfo(bufferDays), renewItem.getOrderPrice()));

                        // A number bought with the new method and a balance below its order price
                        // gets a get-credits button. Otherwise the take-it-back button renews
                        // through the BICS path at the item's order price.
                        if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isBoughtWithNewMethod(itemOfMine.phoneNumber)
                                && balance < renewItem.getOrderPrice()) {
                            getMoreCreditsBtn.setText(mActivity.getString(R.string.get_credits));
                            getMoreCreditsBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoSelectGetCreditsView();
                                }
                            });
                        } else {
                            getMoreCreditsBtn.setText(mActivity.getString(R.string.take_it_back));
                            getMoreCreditsBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    renewBicsPrivatePhone(renewItem);
                                    GaTracker.getInstance().trackClickAction(tag, "orderPrivateNumber BICS Renew Now isInBuffer");
                                }
                            });
                        }
                    }
                }
            }
        } else {
            GaTracker.getInstance().trackClickAction(tag, "orderPrivateNumber privatePhoneType" + type);
            boolean bufferPeriod = PrivatePhoneNumberManager.getInstance().isInBuffer(renewItem);
            // Handles the same three cases as the BICS branch, but with the 15-day window and
            // orderPrivateNumberForRenew, which checks the balance and sends pay types 5 and 6 as
            // BIC.
            if (bufferMore15Days) {
                int remainingDays = PrivatePhoneNumberManager.getInstance().getRemainingDays(renewItem);
                if (balance < renewItem.getOrderPrice()) {
                    renewTip.setText(getString(R.string.private_phone_expiring_renew_but_low_balance, remainingDays, renewItem.getOrderPrice(), balanceStr));
                } else {
                    renewTip.setText(getString(R.string.private_phone_expiring_auto_renew, TimeUtil.getDayInfo(remainingDays), renewItem.getOrderPrice()));
                    getMoreCreditsBtn.setText(mActivity.getString(R.string.private_phone_renew_now));
                    getMoreCreditsBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            invokeOrderPrivateNumberForRenew(PrivatePhoneBuyActivity.this, renewItem);
                            GaTracker.getInstance().trackClickAction(tag, "orderPrivateNumber Renew Now expiredLess7Days");
                        }
                    });
                }
            } else if (bufferPeriod) {
                int bufferDays = PrivatePhoneNumberManager.getInstance().getBufferRemainingDays(renewItem);
                String tipText = getString(R.string.private_phone_expiring_buffer_but_low_balance, TimeUtil.getDayInfo(bufferDays), renewItem.getOrderPrice());

                renewTip.setText(tipText);

                if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isBoughtWithNewMethod(itemOfMine.phoneNumber)
                        && balance < renewItem.getOrderPrice()) {
                    getMoreCreditsBtn.setText(mActivity.getString(R.string.get_credits));
                    getMoreCreditsBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoSelectGetCreditsView();
                        }
                    });
                } else {
                    getMoreCreditsBtn.setText(mActivity.getString(R.string.take_it_back));
                    getMoreCreditsBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            invokeOrderPrivateNumberForRenew(PrivatePhoneBuyActivity.this, renewItem);
                            GaTracker.getInstance().trackClickAction(tag, "orderPrivateNumber  Renew Now isInBuffer");
                        }
                    });
                }
            }
        }
        // Keep-conditions note. For numbers bought with the new method this note is hidden and the
        // terms line is numbered 1 instead of 2.
        String noteTip = getString(R.string.private_phone_us_note_tip);
        String noteConatain = getString(R.string.private_phone_setting_note_tip);
        String tips = String.format(noteTip, noteConatain);

        noteText.setText(PrivatePhoneHelper.createHighlightSpan(new KeepPhoneConditionsSpan(mActivity, renewItem),
                tips,
                noteConatain));
        noteText.setHighlightColor(Color.TRANSPARENT);
        noteText.setMovementMethod(LinkMovementMethod.getInstance());

        if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isBoughtWithNewMethod(itemOfMine.phoneNumber)) {
            noteText.setVisibility(View.GONE);
            setNoteTipText2(noteText2, "1. ");
            return;
        }

        setNoteTipText2(noteText2, "2. ");
    }

    /**
     * Page codes treated as cash-priced. handleEvent uses this only to decide whether to track a
     * successful credit payment.
     */
    private boolean isPurchaseByCashType() {
        return typeUI == 2
                || typeUI == 3
                || typeUI == 8
                || typeUI == 5
                || typeUI == 6;
    }

    /**
     * True only for gift pay types 1 and 3 when the intent asked for a transfer; a null record
     * gives false.
     */
    private boolean isTransferGiftToOfficial(PrivatePhoneItemOfMine mine) {
        if (null == mine) {
            return false;
        }

        return (mine.getPayType() == 3 ||
                mine.getPayType() == 1)
                && transferGiftToOfficial;
    }

    public static boolean accessIsFromAdBuyUSPackage(PrivatePhoneBuyActivity target) {
        return target.isFromAdBuyUSPackage;
    }

    public static PrivatePhoneItemOfMine accessItemOfMine(PrivatePhoneBuyActivity target) {
        return target.itemOfMine;
    }

    public static Activity accessActivity(PrivatePhoneBuyActivity target) {
        return target.mActivity;
    }

    private void listOnitemClickGooglePlay(final DTGPInAppProduct product) {
        if (product != null && ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            final DTVirtualProduct virtualProduct = new DTVirtualProduct();
            virtualProduct.setProductId(product.gpProductId);
            virtualProduct.setType(product.getType());
            virtualProduct.setName(product.getName());
            TZLog.i(tag, "listOnitemClickGooglePlay, product id: " + product.gpProductId);
            if (GooglePlayPurchaseQuota.getQuotaInstance().isQuotaExpired()) {
                TZLog.i(tag, "listOnitemClickGooglePlay, QuotaExpired");
                GooglePlayPurchaseQuota.getQuotaInstance().setCallback(new PurchaseQuota.QuotaCallback() {
                    @Override
                    public void onResult(boolean isSuccessful) {
                        TZLog.d(tag, "onGetQuota isSuccessful = " + isSuccessful);
                        dismissWaitingDialog();
                        if (isSuccessful) {
                            invokeCheckAndPurchaseUsingGooglePlay(PrivatePhoneBuyActivity.this, virtualProduct);
                        }
                        GooglePlayPurchaseQuota.getQuotaInstance().setCallback(null);
                    }
                });
                showWaitProgressDialog();
                GooglePlayPurchaseQuota.getQuotaInstance().requestIfExpired();
            } else {
                TZLog.i(tag, "listOnitemClickGooglePlay, QuotaNotExpired");
                checkAndPurchaseUsingGooglePlay(virtualProduct);
            }
        }
    }

    /**
     * Asks the manager to lock the number before a page shows it, passing the country code and
     * provider id as strings; a null record is skipped. The overload for an apply record does the
     * same.
     */
    private void lockSelectedNumber(PrivatePhoneItemOfMine mine) {
        if (null == mine) {
            return;
        }

        PrivatePhoneNumberManager.getInstance().lockNumberSimple(mine.phoneNumber, mine.countryCode + "", mine.providerId + "");
    }

    public static String accessWildcardPhoneNumber(PrivatePhoneBuyActivity target) {
        return target.mWildcardPhoneNumber;
    }

    public static int accessPurchaseCredits(PrivatePhoneBuyActivity target) {
        return target.purchaseCredits;
    }

    public static PrivatePhonePurchaseInfo accessPurchaseInfo(PrivatePhoneBuyActivity target) {
        return target.purchaseInfo;
    }

    /**
     * Routes a standard credit order by which records exist, each after checkMyBalance. Both
     * records mean a change of number (pay flag 6), an own record alone means the two-week order,
     * and an apply record alone means a new credit number (pay flag 2). Example: itemOfMine set,
     * itemApply null and price 500 checks 500 against the balance, then calls
     * orderPrivateNumberForTwoWeek.
     */
    private void orderPrivateNumber(PrivatePhoneItemOfMine itemMine, PrivatePhoneInfoCanApply itemApply, int price) {
        TZLog.i(tag, "orderPrivateNumber, itemMine:" + itemMine + "; itemApply:" + itemApply + "; price:" + price);
        if (itemMine != null) {
            if (itemApply != null) {
                if (checkMyBalance("orderPrivateNumber", price)) {
                    orderPrivateNumber(6, itemApply, price);
                }
            } else {
                if (checkMyBalance("orderPrivateNumber", price)) {
                    orderPrivateNumberForTwoWeek(itemMine, price);
                }
            }
        } else {
            if (checkMyBalance("orderPrivateNumber", price)) {
                orderPrivateNumber(2, itemApply, price);
            }
        }
    }

    /**
     * Credit payment chosen for the page. The label is tracked first, then typeUI selects the
     * order: page 2 checks the balance and orders a new number, page 3 uses the routing in
     * orderPrivateNumber, and pages 5, 6 and 8 use the special-number routing, all at
     * purchaseInfo's credit price. Other pages, or a null purchaseInfo, order nothing.
     */
    private void orderPrivateNumberForCredit(String localLabel) {
        TZLog.i(tag, "orderPrivateNumberForCredit backForCreditLabel:" + localLabel);

        GaTracker.getInstance().trackStatus(AdTypeNames.paymentDialogTag, TrackingEvents.backToCredit, localLabel);

        if (purchaseInfo != null) {
            switch (typeUI) {
                case 2:
                    if (checkMyBalance("setListenerForNoUS", purchaseInfo.creditPrice)) {
                        orderPrivateNumber(2, itemApply, purchaseInfo.creditPrice);
                    }
                    break;
                case 3:
                    orderPrivateNumber(itemOfMine, itemApply, purchaseInfo.creditPrice);
                    break;
                case 5:
                case 6:
                case 8:
                    orderPrivateNumberForSpecialNum(itemOfMine, itemApply, purchaseInfo.creditPrice);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forwards to the four-argument overload with the fixed order type 10022.
     */
    private void orderPrivateNumberForNewOrRenew(PrivatePhoneItemOfMine item, boolean isBIC, int price) {
        orderPrivateNumberForNewOrRenew(item, isBIC, price, 10022);
    }

    /**
     * Renews at the item's own order price after the balance check, sending pay types 5 and 6 as
     * BIC.
     */
    private void orderPrivateNumberForRenew(PrivatePhoneItemOfMine item) {
        TZLog.i(tag, "orderPrivateNumberForRenew");
        if (item != null) {
            int payType = item.getPayType();
            int price = item.getOrderPrice();
            boolean hasEnoughBalance = checkMyBalance("orderPrivateNumberForRenew", price);
            if (hasEnoughBalance) {
                boolean isBIC = payType == 5
                        || payType == 6;
                orderPrivateNumberForNewOrRenew(item, isBIC, price);
            }
        }
    }

    /**
     * Special-number order for an apply record alone. It needs a logged-in network connection and
     * shows the waiting dialog before asking the manager.
     */
    private void orderPrivateNumberForSpecialNum(PrivatePhoneInfoCanApply item, int price) {
        if (item != null) {
            if (ToolsForConnect.CheckNetworkStatusForLogined(this)) {
                this.showWaitProgressDialog();
                PrivatePhoneNumberManager.getInstance().orderSpecialNumber(item, price);
            }
        }
    }

    /**
     * Special-number routing after the balance check. An own record alone is renewed as BIC, both
     * records change the number, and with no own record the apply record is ordered as a special
     * number; if that record is also null, nothing happens.
     */
    private void orderPrivateNumberForSpecialNum(PrivatePhoneItemOfMine itemMine, PrivatePhoneInfoCanApply itemApply, int price) {
        if (checkMyBalance("orderPrivateNumberForSpecialNum", price)) {
            if (itemMine != null) {
                TZLog.i(tag, "orderPrivateNumberForSpecialNum...itemMine != null");
                if (itemApply == null) {
                    TZLog.i(tag, "orderPrivateNumberForSpecialNum...itemApply == null");
                    orderPrivateNumberForNewOrRenew(itemMine, true, price);
                } else {
                    TZLog.i(tag, "orderPrivateNumberForSpecialNum...itemApply != null...changeNum");
                    orderPrivateNumber(6, itemApply, price);
                }
            } else {
                TZLog.i(tag, "orderPrivateNumberForSpecialNum...itemMine == null");
                orderPrivateNumberForSpecialNum(itemApply, price);
            }
        }
    }

    /**
     * Credit order that keeps an own number past two weeks. A null item or no network means
     * nothing is ordered.
     */
    private void orderPrivateNumberForTwoWeek(PrivatePhoneItemOfMine item, int price) {
        TZLog.d(tag, "orderPrivateNumberForTwoWeek, price\uff1a" + price);
        if (null == item) {
            return;
        }

        if (ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            showWaitProgressDialog();
            PrivatePhoneNumberManager.getInstance().orderCreditNumberForItem(item, price);
        }
    }

    public static void invokeCheckAndPurchaseUsingGooglePlay(PrivatePhoneBuyActivity target, DTVirtualProduct product) {
        target.checkAndPurchaseUsingGooglePlay(product);
    }

    public static boolean invokeCheckMyBalance(PrivatePhoneBuyActivity target, String logStr, int price) {
        return target.checkMyBalance(logStr, price);
    }

    public static void invokeGotoGetCreditsView(PrivatePhoneBuyActivity target, int credit, int buy, PrivatePhoneInfoCanApply info) {
        target.gotoGetCreditsView(credit, buy, info);
    }

    /**
     * Clears the back-navigation map before building, so stepping back cannot return to a page
     * built earlier. onCreate uses this, and so does the REFRESH_VIEW message after typeUI
     * changes.
     */
    private void reInitViewAndListener() {
        Tools.PrivatePhoneBuyMap.clear();

        setListenerForBuy();
    }

    /**
     * Replaces the support record with one for this number, marked as a credits payment; the
     * remaining arguments are fixed.
     */
    private void recordFeedbackForFreePrivatePhone(int privatePhoneType, String phoneNumber, int providerId) {
        privatePhoneSupport = new PrivatePhoneSupport(SupportManager.getInstance().loaded, privatePhoneType, 0, phoneNumber, "", "", providerId, 0);

        privatePhoneSupport.setPaymentType("credits");
    }

    /**
     * Runs on a balance broadcast, and only on the low-balance page. It rewrites the tip as plain
     * text with the new balance, then retries the order, so a top-up that arrives while the page
     * is open places the order without another click.
     */
    private void refreshMyBalance() {
        if (currentLayout != null && currentLayout.equals(findViewById(R.id.private_purchase_low_balance))) {
            if (lowTextTip != null) {
                String myBalanceStr;
                float myBalance = DtAppInfo.getInstance().getFontScale();
                myBalanceStr = ToolsForCallRate.GetCreditStrForCallRate(myBalance);
                TZLog.d(tag, "refreshMyBalance...myBalance=" + myBalance + "; myBalanceStr=" + myBalanceStr);
                String tipText = String.format(getString(R.string.private_phone_buy_low_balance_text1), myBalanceStr);
                lowTextTip.setText(tipText);
            }
            checkLowBalanceForOnRestart();
        }
    }

    /**
     * Runs after the product list arrives. The low-balance page is redrawn with the current
     * balance and returns early. Otherwise pages 11, 2 and 12 rebind their texts and buttons,
     * other pages keep theirs, and the back view is rebound.
     */
    private void refreshUIForProductResponse() {
        if (currentLayout != null && currentLayout.equals(findViewById(R.id.private_purchase_low_balance))) {
            String myBalanceStr = ToolsForCallRate.GetCreditStrForCallRate(DtAppInfo.getInstance().getFontScale());
            initPrivatePhoneLowBalance(myBalanceStr);
            return;
        }
        switch (typeUI) {
            case 11:
                setListenerForInTwoWeek(PrivatePhoneNumberManager.getInstance().getNextDaysForTwoWeek(itemOfMine), itemOfMine);
                break;
            case 2:
                setListenerForNoUS(itemApply);
                break;
            case 12:
                setListenerForOutTwoWeek(itemOfMine);
                break;
            default:
                break;
        }

        if (mBackLayout != null) {
            mBackLayout.setOnClickListener(this);
        }
    }

    /**
     * Requests the balance only when logged in and online, without a network dialog. A
     * GET_BALANCE_SUCCESS broadcast then leads to refreshMyBalance through the receiver.
     */
    private void requestMyBalance() {
        if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
            TpClient.getInstance().getMyBalance();
        }
    }

    public static void invokeGotoGetCreditsViewForTwoWeek(PrivatePhoneBuyActivity target, int credit, PrivatePhoneItemOfMine item) {
        target.gotoGetCreditsViewForTwoWeek(credit, item);
    }

    /**
     * Builds the page for typeUI. Code 1 is the US finish page, 2 and 3 the buy page, 5 and 8 the
     * premium page at type 5, 6 the premium page at type 6, 7 a transfer, renew tip or
     * cannot-renew page, 9 the wildcard page, 11 to 13 the two-week pages and 14 cannot-renew.
     * Codes 2, 3, 12 and the transfer case lock the number first. Other codes add no page.
     */
    private void setListenerForBuy() {
        switch (typeUI) {
            case 1: {
                GaTracker.getInstance().trackLoadView(tag, "init view first us");
                final int type = PrivatePhoneHelper.mapPayType(payType);
                initPrivatePhoneUsFinish(itemApply, type);
                break;
            }
            case 2:
                GaTracker.getInstance().trackLoadView(tag, "init view first no us");
                lockSelectedNumber(itemApply);
                initPrivatePhoneBuy();
                setListenerForNoUS(itemApply);
                break;
            case 3:
                GaTracker.getInstance().trackLoadView(tag, "init view purchase");
                lockSelectedNumber(itemApply);
                initPrivatePhoneBuy();
                setListenerForPurchase(itemApply);
                break;
            case 5:
            case 8:
                GaTracker.getInstance().trackLoadView(tag, "init view wildcard or premium");
                initPrivatePhonePremium();
                setListenerForPremium(itemOfMine, itemApply, 5);
                break;
            case 6:
                GaTracker.getInstance().trackLoadView(tag, "init view toll free");
                initPrivatePhonePremium();
                setListenerForPremium(itemOfMine, itemApply, 6);
                break;
            case 7:
                GaTracker.getInstance().trackLoadView(tag, "init view renew");
                // Page 7 adds nothing without itemOfMine. An unexpired record (isExpire 0) shows
                // the transfer page when a gift transfer was requested and the renew tip
                // otherwise; an expired record shows the cannot-renew page.
                if (itemOfMine != null) {
                    itemOfMine.getPackageServiceId();
                    if (itemOfMine.getIsExpire() == 0) {
                        if (isTransferGiftToOfficial(itemOfMine)) {
                            lockSelectedNumber(itemOfMine);
                            initPrivatePhoneBuy();
                            setListenerForRenew(itemOfMine);
                        } else {
                            initRenewLowBalance(itemOfMine);
                        }
                    } else {
                        GaTracker.getInstance().trackLoadView(tag, "init view renew uk or canada");
                        initPrivatePhoneCanotRenewPage();
                    }
                }
                break;
            case 9:
                GaTracker.getInstance().trackLoadView(tag, "init view wildcard from secretary");
                initPrivatePhonePremium();
                setListenerForWildcard();
                break;
            case 11:
                GaTracker.getInstance().trackLoadView(tag, "init view us in two week");
                initPrivatePhoneBuy();
                setListenerForInTwoWeek(PrivatePhoneNumberManager.getInstance().getNextDaysForTwoWeek(itemOfMine), itemOfMine);
                break;
            case 12:
                GaTracker.getInstance().trackLoadView(tag, "init view us out two week");
                lockSelectedNumber(itemOfMine);
                initPrivatePhoneBuy();
                setListenerForOutTwoWeek(itemOfMine);
                break;
            case 13:
                GaTracker.getInstance().trackLoadView(tag, "init view out two week other owned");
                initPrivatePhoneBuy();
                setListenerForOutTwoWeekOtherOwned(itemOfMine);
                break;
            case 14:
                GaTracker.getInstance().trackLoadView(tag, "init view expired canot renew");
                initPrivatePhoneCanotRenewPage();
                break;
            default:
                break;
        }
        if (mBackLayout != null) {
            mBackLayout.setOnClickListener(this);
        }
    }

    /**
     * Two-week page showing, in red, how many days remain, plus a free 200-credit offer. Its buy
     * button goes to PurchaseActivity for country code 86 and to gotoSuperofferwallView elsewhere,
     * and both buttons finish this activity.
     */
    private void setListenerForInTwoWeek(int days, PrivatePhoneItemOfMine item) {
        mTopLayout.setVisibility(View.VISIBLE);
        mTopLayout.setBackgroundResource(R.color.gray_white);
        mBottomLayout.setVisibility(View.VISIBLE);
        buyTextCredits.setVisibility(View.GONE);
        buyPurchaseImg.setVisibility(View.VISIBLE);
        mNoteLayout.setVisibility(View.GONE);
        buyTextPhoneNum.setText(DtUtil.getFormatedPrivatePhoneNumber(item.getPhoneNumber()));
        buyTextBtn.setText(R.string.private_phone_buy_in_two_week_text_btn);

        String tips = String.format(getString(R.string.private_phone_buy_in_two_week_text1), String.format("<font color=\"#ff0000\">%d</font>", days));
        buyTextOne.setText(Html.fromHtml(tips));
        int freeAmount = 200;
        String tips2 = getString(R.string.private_phone_buy_in_two_week_text2);
        tips2 = String.format(tips2, String.format("<font color=\"#ff0000\">%d</font>", freeAmount), String.format("<font color=\"#ff0000\">%d</font>", days) + TimeUtil.getDay(days));
        buyTextTwo.setText(Html.fromHtml(tips2));
        buyTextTwo.setVisibility(View.VISIBLE);

        String freeStr = getString(R.string.private_phone_buy_in_two_week_text_free_hint);
        freeStr = String.format(freeStr, String.format("<font color=\"#ff0000\">%d</font>", freeAmount));
        buyFreeHintText.setText(Html.fromHtml(freeStr));

        freeStr = String.format(getString(R.string.private_phone_buy_free_btn_text), "200");
        buyPurchaseText.setText(freeStr);

        buyTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int countryCode = DTSystemContext.getCountryCode();
                if (86 == countryCode) {
                    gotoGetCreditsView();
                    finish();
                } else {
                    gotoSuperofferwallView();
                    finish();
                }
            }
        });
        buyPurchaseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGetCreditsView();
                finish();
            }
        });
    }

    /**
     * New number outside the US. It fills purchaseInfo from the manager's new-number price, copies
     * that credit price into purchaseCredits, and shows the yearly price line, a free 500-credit
     * offer and the conditions and terms notes. The buy button opens the payment dialog; the free
     * offer goes through gotoGetCreditsView with pay flag 12.
     */
    private void setListenerForNoUS(final PrivatePhoneInfoCanApply item) {
        mTopLayout.setVisibility(View.VISIBLE);
        mTopLayout.setBackgroundResource(R.color.gray_white);
        mBottomLayout.setVisibility(View.VISIBLE);
        buyTextTwo.setVisibility(View.GONE);
        buyPurchaseImg.setVisibility(View.VISIBLE);
        mNoteLayout.setVisibility(View.VISIBLE);

        buyTextOne.setText(getString(R.string.private_phone_buy_no_us_text1));
        buyTextPhoneNum.setText(PrivatePhoneHelper.formatPhoneNumber(item));
        buyTextBtn.setText(R.string.get_access_to_this_number);

        NumberPrice numberPrice = PrivatePhoneNumberManager.getInstance().getNumberPriceForNew();
        purchaseInfo = PrivatePhoneNumberManager.fillPurchaseInfo(purchaseInfo, numberPrice);
        if (purchaseInfo != null) {
            purchaseCredits = purchaseInfo.creditPrice;
            TZLog.i(tag, "setListenerForNoUS, order, price:" + purchaseInfo.creditPrice);
        }

        final String tips = getPurchaseText(1);
        buyTextCredits.setText(Html.fromHtml(tips));
        int freeAmount = 500;
        String freeStr = getString(R.string.private_phone_buy_no_us_text_free_hint);
        freeStr = String.format(freeStr, String.format("<font color=\"#ff0000\">%d</font>", freeAmount));
        buyFreeHintText.setText(Html.fromHtml(freeStr));

        freeStr = String.format(getString(R.string.private_phone_buy_free_btn_text), "500");
        buyPurchaseText.setText(freeStr);

        String tipTemplate = getString(R.string.private_phone_us_note_tip);
        String conditionText = getString(R.string.private_phone_us_note_cretain);
        String tipContent = String.format(tipTemplate, conditionText);

        // Conditions link built with type 3 and the current credit price.
        SpannableString spannableString = PrivatePhoneHelper.createHighlightSpan(new ActionClickableSpan(
                PrivatePhoneBuyActivity.this,
                3,
                purchaseCredits),
                tipContent,
                conditionText
        );

        // Fallback when the span cannot be built: the condition text is underlined in HTML and the
        // whole note row becomes the click target, which reads purchaseCredits at click time.
        if (spannableString == null) {
            TZLog.i(tag, "initPrivatePhoneUsFinish...spanStr == null");
            String tip1 = String.format(tipTemplate, String.format("<font color=\"#008ef0\" style=\"TEXT-DECORATION: underline\">%1$s</font>", conditionText));
            noteTipText.setText(Html.fromHtml(tip1));
            mNoteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivatePhoneDialogs.startPhoneConditions(PrivatePhoneBuyActivity.this, 3, accessPurchaseCredits(PrivatePhoneBuyActivity.this));
                }
            });
        } else {
            noteTipText.setText(spannableString);
            noteTipText.setHighlightColor(Color.TRANSPARENT);
            noteTipText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        setNoteTipText2(noteTipText2, "2. ");

        buyTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TZLog.i(tag, "Private Phone, showPaymentChooseDialog TYPE_FIRST_NO_US");
                invokeShowPaymentChooseDialog(PrivatePhoneBuyActivity.this);
            }
        });
        buyPurchaseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeGotoGetCreditsView(PrivatePhoneBuyActivity.this, freeAmount, 12, item);
            }
        });
    }

    /**
     * Renewal after two weeks for an own number at its order price. The buy button places the
     * two-week order when the balance allows it; the free 500-credit offer goes through
     * gotoGetCreditsViewForTwoWeek.
     */
    private void setListenerForOutTwoWeek(final PrivatePhoneItemOfMine item) {
        mTopLayout.setVisibility(View.VISIBLE);
        mTopLayout.setBackgroundResource(R.color.gray_white);
        mBottomLayout.setVisibility(View.VISIBLE);
        buyTextTwo.setVisibility(View.GONE);
        buyPurchaseImg.setVisibility(View.VISIBLE);
        mNoteLayout.setVisibility(View.GONE);
        mTopTitle.setText(R.string.private_phone_renew_phone_num);
        buyTextOne.setText(R.string.private_phone_buy_out_two_week_text1);
        buyTextPhoneNum.setText(DtUtil.getFormatedPrivatePhoneNumber(item.getPhoneNumber()));
        buyTextBtn.setText(R.string.private_phone_buy_out_two_week_text_btn);
        int freeAmount = 500;

        final int orderPrice = item.orderPrice;
        String tips2 = getString(R.string.private_phone_buy_credits);
        tips2 = String.format(tips2, String.format("<font color=\"#ff0000\">%d</font>", orderPrice));
        buyTextCredits.setText(Html.fromHtml(tips2));

        String freeStr = getString(R.string.private_phone_buy_no_us_text_free_hint);
        freeStr = String.format(freeStr, String.format("<font color=\"#ff0000\">%d</font>", freeAmount));
        buyFreeHintText.setText(Html.fromHtml(freeStr));

        freeStr = String.format(getString(R.string.private_phone_buy_free_btn_text), "500");
        buyPurchaseText.setText(freeStr);

        buyTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TZLog.i(tag, "setListenerForOutTwoWeek...Click");
                // When the balance is short, the check itself shows the low-balance page, so the
                // click does nothing further.
                boolean hasEnoughBalance = invokeCheckMyBalance(PrivatePhoneBuyActivity.this, "setListenerForOutTwoWeek", orderPrice);
                if (hasEnoughBalance) {
                    invokeOrderPrivateNumberForTwoWeek(PrivatePhoneBuyActivity.this, item, orderPrice);
                }

            }
        });
        buyPurchaseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeGotoGetCreditsViewForTwoWeek(PrivatePhoneBuyActivity.this, freeAmount, item);
            }
        });
    }

    /**
     * Number now owned by someone else. The buy button, credits and image are hidden, and the
     * remaining button, labelled continue, opens the choose screen.
     */
    private void setListenerForOutTwoWeekOtherOwned(PrivatePhoneItemOfMine item) {
        mTopLayout.setVisibility(View.VISIBLE);
        mTopLayout.setBackgroundResource(R.color.bg_default);
        mBottomLayout.setVisibility(View.GONE);
        mNoteLayout.setVisibility(View.GONE);
        buyTextOne.setText(R.string.private_phone_buy_out_two_week_text1);
        buyTextPhoneNum.setText(DtUtil.getFormatedPrivatePhoneNumber(item.getPhoneNumber()));
        buyTextTwo.setVisibility(View.VISIBLE);
        buyTextTwo.setText(R.string.private_phone_buy_out_two_week_other_owned_text2);
        buyTextBtn.setVisibility(View.GONE);
        buyTextCredits.setVisibility(View.GONE);
        buyPurchaseImg.setVisibility(View.GONE);
        buyPurchaseText.setText(R.string.btn_continue);

        buyPurchaseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPrivatePhoneChooseView();
            }
        });
    }

    /**
     * Premium, toll-free or wildcard page. The price record starts from PrivatePhoneHelper for the
     * given type and becomes the type-15 record for an apply record of category 2. The phone type
     * for the text comes from the apply record, else from the own record, else it is 1. The
     * conditions link uses PhoneConditionsSpan for an apply record and RenewConditionsSpan for an
     * own record alone; with neither record, the first span built is kept.
     */
    private void setListenerForPremium(PrivatePhoneItemOfMine item, PrivatePhoneInfoCanApply itemApply, int type) {
        int privatePhoneType;

        NumberPrice numberPrice = PrivatePhoneHelper.getNumberPrice(type);
        if (itemApply != null) {
            buyTextPhoneNum.setText(PrivatePhoneHelper.formatPhoneNumber(itemApply));
            privatePhoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfApply(itemApply);
            if (itemApply.category == 2) {
                numberPrice = PrivatePhoneOrderPriceManager.getInstance().findPriceType15();
            }
        } else if (item != null) {
            buyTextPhoneNum.setText(DtUtil.getFormatedPrivatePhoneNumber(item.getPhoneNumber()));
            privatePhoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfItem(item);
        } else {
            privatePhoneType = 1;
        }

        purchaseInfo = PrivatePhoneNumberManager.fillPurchaseInfo(purchaseInfo, numberPrice);

        String buyBtnText = getPurchaseBtnText(privatePhoneType);
        mPayButton.setText(buyBtnText);

        String purchaseText = getPurchaseText(privatePhoneType);
        purchaseText = purchaseText.replaceAll("\n", "<br>");
        buyTextCredits.setText(Html.fromHtml(purchaseText));

        String conditionText = getString(R.string.private_phone_us_note_cretain);
        String tipTemplate = getString(R.string.private_phone_us_note_tip);
        setNoteTipText2(noteTipText2, "2. ");
        String tipContent = String.format(tipTemplate, conditionText);

        SpannableString spannableString = PrivatePhoneHelper.createHighlightSpan(new PhoneConditionsSpan(
                PrivatePhoneBuyActivity.this,
                item,
                itemApply,
                type),
                tipContent,
                conditionText
        );
        if (itemApply != null) {
            spannableString = PrivatePhoneHelper.createHighlightSpan(new PhoneConditionsSpan(
                            PrivatePhoneBuyActivity.this,
                            item,
                            itemApply,
                            type),
                    tipContent,
                    conditionText
            );
        } else if (item != null) {
            spannableString = PrivatePhoneHelper.createHighlightSpan(new RenewConditionsSpan(
                            PrivatePhoneBuyActivity.this,
                            item,
                            false
                    ),
                    tipContent,
                    conditionText
            );
        }
        if (spannableString != null) {
            noteTipText.setText(spannableString);
            noteTipText.setHighlightColor(Color.TRANSPARENT);
            noteTipText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The pay button always opens the payment dialog, whose credits option orders through
        // orderPrivateNumberForCredit for typeUI 5, 6 or 8.
        mPayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                invokeShowPaymentChooseDialog(PrivatePhoneBuyActivity.this);
            }
        });
    }

    /**
     * Purchase page for a searched number. The manager's phone type maps to a credit price, a
     * price record and a conditions page type. For example, type 2 gives credits from
     * getPriceType2 and conditions type 8, and type 3 gives conditions type 9.
     */
    private void setListenerForPurchase(final PrivatePhoneInfoCanApply item) {
        // item must not be null; its fields are logged before anything else runs.
        TZLog.i(tag, "setListenerForPurchase, packageServiceId:" + item.packageServiceId + ", cc:" + item.countryCode);

        mTopLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.GONE);

        buyTextOne.setText(getString(R.string.private_phone_buy_no_us_text1));
        buyTextPhoneNum.setText(PrivatePhoneHelper.formatPhoneNumber(item));
        buyTextTwo.setVisibility(View.GONE);
        buyTextBtn.setVisibility(View.VISIBLE);
        buyPurchaseLayout.setVisibility(View.GONE);
        NumberPrice numberPrice = null;
        int type = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfApply(item);
        TZLog.i(tag, "setListenerForPurchase, privatePhoneType:" + type);

        PrivatePhoneOrderPriceManager priceManager = PrivatePhoneOrderPriceManager.getInstance();
        // Conditions type for the link. It stays 3 when the manager type is not in the list below,
        // for example type 1.
        int privatePhoneType = 3;
        if (type == 3) {
            purchaseCredits = priceManager.getPriceType3();
            numberPrice = priceManager.findPriceType(3);
            privatePhoneType = 9;
        } else if (type == 2) {
            purchaseCredits = priceManager.getPriceType2();
            numberPrice = priceManager.findPriceType(2);
            privatePhoneType = 8;
        } else if (type == 5) {
            purchaseCredits = priceManager.getPriceType5();
            numberPrice = priceManager.findPriceType(5);
            privatePhoneType = 11;
        } else if (type == 9) {
            purchaseCredits = priceManager.getPriceType9();
            numberPrice = priceManager.findPriceType(9);
            privatePhoneType = 11;
        } else if (type == 6) {
            purchaseCredits = priceManager.getPriceType6();
            privatePhoneType = 13;
        } else if (type == 7) {
            purchaseCredits = priceManager.getPriceType(7);
            privatePhoneType = 14;
        } else if (type == 10) {
            purchaseCredits = priceManager.getPriceType10();
            numberPrice = priceManager.findPriceType(10);
            privatePhoneType = 9;
        } else if (type == 11) {
            purchaseCredits = priceManager.getPriceType11();
            privatePhoneType = 9;
        } else if (type == 13) {
            purchaseCredits = priceManager.getPriceType(13);
            numberPrice = priceManager.findPriceType(13);
            privatePhoneType = 18;
        } else if (type == 14) {
            purchaseCredits = priceManager.getPriceType14();
            numberPrice = priceManager.findPriceType(14);
            privatePhoneType = 19;
        } else if (type == 15) {
            purchaseCredits = priceManager.getPriceType15();
            numberPrice = priceManager.findPriceType(15);
            privatePhoneType = 20;
        } else if (type == 16) {
            purchaseCredits = priceManager.getPriceType16();
            numberPrice = priceManager.findPriceType(16);
            privatePhoneType = 21;
        } else if (type == 17) {
            purchaseCredits = priceManager.getPriceType17();
            numberPrice = priceManager.findPriceType(17);
            privatePhoneType = 22;
        } else if (type == 18) {
            purchaseCredits = priceManager.getPriceType18();
            numberPrice = priceManager.findPriceType(18);
            privatePhoneType = 23;
        } else if (type == 19) {
            purchaseCredits = priceManager.getPriceType19();
            numberPrice = priceManager.findPriceType(19);
            privatePhoneType = 24;
        } else if (type == 20) {
            purchaseCredits = priceManager.getPriceType20();
            numberPrice = priceManager.findPriceType(20);
            privatePhoneType = 25;
        } else if (type == 21) {
            purchaseCredits = priceManager.getPriceType21();
            numberPrice = priceManager.findPriceType(21);
            privatePhoneType = 26;
        } else if (type == 22) {
            purchaseCredits = priceManager.getPriceType22();
            numberPrice = priceManager.findPriceType(22);
            privatePhoneType = 27;
        } else if (type == 23) {
            purchaseCredits = priceManager.getPriceType23();
            numberPrice = priceManager.findPriceType(23);
            privatePhoneType = 28;
        } else if (type == 24) {
            purchaseCredits = priceManager.getPriceType24();
            numberPrice = priceManager.findPriceType(24);
            privatePhoneType = 29;
        }
        TZLog.i(tag, "setListenerForPurchase, purchaseCredits:" + purchaseCredits);

        // If the mapping left the field at 0, either because the price was 0 or because no branch
        // set it, the new-number price and record are used instead.
        if (purchaseCredits == 0) {
            purchaseCredits = PrivatePhoneNumberManager.getInstance().getCreditPriceForNewNumber();
            numberPrice = PrivatePhoneNumberManager.getInstance().getNumberPriceForNew();
        }

        // purchaseInfo's credit price then replaces the mapped one, so the text and the later
        // order use the same amount.
        purchaseInfo = PrivatePhoneNumberManager.fillPurchaseInfo(purchaseInfo, numberPrice);
        if (purchaseInfo != null) {
            purchaseCredits = purchaseInfo.creditPrice;
        }

        String buyBtnText = getPurchaseBtnText(type);
        String purchaseText = getPurchaseText(type);

        TZLog.i(tag, "setListenerForPurchase, purchaseCredits:" + purchaseCredits);
        buyTextBtn.setText(buyBtnText);
        purchaseText = purchaseText.replaceAll("\n", "<br>");
        buyTextCredits.setText(Html.fromHtml(purchaseText));
        mNoteLayout.setVisibility(View.VISIBLE);
        String tipTemplate = getString(R.string.private_phone_us_note_tip);
        String conditionText = getString(R.string.private_phone_us_note_cretain);
        String tipContent = String.format(tipTemplate, conditionText);

        SpannableString spannableString = PrivatePhoneHelper.createHighlightSpan(new ActionClickableSpan(
                PrivatePhoneBuyActivity.this,
                privatePhoneType,
                purchaseCredits),
                tipContent,
                conditionText
        );

        if (spannableString == null) {
            TZLog.i(tag, "initPrivatePhoneUsFinish...spanStr == null");
            String tip1 = String.format(tipTemplate, String.format("<font color=\"#008ef0\" style=\"TEXT-DECORATION: underline\">%1$s</font>", conditionText));
            noteTipText.setText(Html.fromHtml(tip1));

            final int finalPrivatePhoneType = privatePhoneType;
            mNoteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivatePhoneDialogs.startPhoneConditions(PrivatePhoneBuyActivity.this, finalPrivatePhoneType, accessPurchaseCredits(PrivatePhoneBuyActivity.this));
                }
            });
        } else {
            noteTipText.setText(spannableString);
            noteTipText.setHighlightColor(Color.TRANSPARENT);
            noteTipText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        setNoteTipText2(noteTipText2, "2. ");

        buyPurchaseImg.setVisibility(View.GONE);
        buyTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1, 2, 3, 5, 9, 10 and 13, and the manager's extra types, go through the
                // payment dialog; any other type orders with credits at once. Both routes end in
                // orderPrivateNumberForCredit with the same label.
                if (type != 1 && type != 3 && type != 2
                        && type != 5
                        && type != 9
                        && type != 10
                        && type != 13
                        && !PrivatePhoneNumberManager.isExtraPhoneType(type)
                ) {
                    TZLog.i(tag, "Private Phone, setListenerForPurchase order for credit");
                    invokeOrderPrivateNumberForCredit(PrivatePhoneBuyActivity.this, TrackingEvents.countryUseCredit);
                } else {
                    TZLog.i(tag, "Private Phone, showPaymentChooseDialog for purchase");
                    invokeShowPaymentChooseDialog(PrivatePhoneBuyActivity.this);
                }
            }
        });
    }

    /**
     * Transfer page for a gift number. The price for pay types 5 and 6 comes from
     * PrivatePhoneHelper.getAvailableCount, otherwise from the order price. Example: a service
     * other than DT01001 gets the monthly wording at 150 and the default wording at 250, while
     * DT01001 at 100 or more gets the one-year wording. The purchase button transfers or renews,
     * and the delete row is shown.
     */
    private void setListenerForRenew(PrivatePhoneItemOfMine item) {
        TZLog.d(tag, "setListenerForRenew");
        final PrivatePhoneItemOfMine renewItem = item;
        mTopLayout.setVisibility(View.VISIBLE);
        mTopLayout.setBackgroundResource(R.color.bg_default);
        mBottomLayout.setVisibility(View.GONE);
        mTopTitle.setText(R.string.private_phone_renew_phone_num);
        buyTextOne.setText(getString(R.string.private_phone_buy_no_us_text1));
        buyTextPhoneNum.setText(DtUtil.getFormatedPrivatePhoneNumber(renewItem.getPhoneNumber()));
        buyTextTwo.setVisibility(View.VISIBLE);
        buyTextBtn.setVisibility(View.GONE);
        int orderPrice = 0;
        if (renewItem.getPayType() == 5
                || renewItem.getPayType() == 6) {
            orderPrice = PrivatePhoneHelper.getAvailableCount(renewItem.getPayType());
        } else {
            orderPrice = renewItem.getOrderPrice();
        }
        // The package service is read from itemOfMine, the same record that setListenerForBuy
        // passes in as item.
        final String packageServiceId = itemOfMine.getPackageServiceId();
        String text;
        if ("DT01001".equals(packageServiceId)
                && orderPrice >= 100) {
            text = getString(R.string.private_phone_buy_hint_one_year_text);
        } else if (!"DT01001".equals(packageServiceId)
                && orderPrice < 200) {
            text = getString(R.string.private_phone_number_get_tip_month);
        } else {
            text = getString(R.string.private_phone_buy_no_us_text_btn);
        }
        buyTextTwo.setText(text);

        String tips2 = getString(R.string.private_phone_buy_credits);
        tips2 = String.format(tips2, String.format("<font color=\"#ff0000\">%d</font>", orderPrice));
        buyTextCredits.setText(Html.fromHtml(tips2));
        mNoteLayout.setVisibility(View.VISIBLE);
        String tipTemplate = getString(R.string.private_phone_us_note_tip);
        String conditionText = getString(R.string.private_phone_us_note_cretain);
        String tipContent = String.format(tipTemplate, conditionText);

        SpannableString spannableString = PrivatePhoneHelper.createHighlightSpan(new RenewConditionsSpan(
                        mActivity,
                        renewItem,
                        true
                ),
                tipContent,
                conditionText
        );

        if (spannableString != null) {
            noteTipText.setText(spannableString);
            noteTipText.setHighlightColor(Color.TRANSPARENT);
            noteTipText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        setNoteTipText2(noteTipText2, "2. ");

        buyPurchaseImg.setVisibility(View.GONE);
        buyPurchaseText.setText(R.string.private_phone_purchase_btn_text);
        buyPurchaseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TZLog.i(tag, "setListenerForRenew...Purchase Click");
                if (invokeIsTransferGiftToOfficial(PrivatePhoneBuyActivity.this, renewItem)) {
                    invokeTransferGiftToOfficial(PrivatePhoneBuyActivity.this, renewItem);
                } else {
                    invokeOrderPrivateNumberForRenew(PrivatePhoneBuyActivity.this, renewItem);
                }
            }
        });

        mDeleteLayout.setVisibility(View.VISIBLE);
        mDeleteLayout.setOnClickListener(this);
        TZLog.i(tag, "show delete button " + mDeleteLayout.getVisibility());
    }

    /**
     * Wildcard page for the number from the wildcard_phone extra, at the manager's type-15 price.
     * The pay button needs a non-empty number, a logged-in network connection and enough balance;
     * it then shows the waiting dialog and asks the manager to order the wildcard number.
     */
    private void setListenerForWildcard() {
        int price = PrivatePhoneOrderPriceManager.getInstance().getPriceType15();
        String tips2 = getResources().getString(R.string.private_phone_number_get_tip_year,
                String.format("<font color=\"#ff0000\">%s</font>", price),
                getResources().getString(R.string.credit));

        tips2 = tips2.replaceAll("\n", "<br>");
        buyTextCredits.setText(Html.fromHtml(tips2));
        buyTextPhoneNum.setText(DtUtil.getFormatedPrivatePhoneNumber(mWildcardPhoneNumber));

        setNoteTipText2(noteTipText2, "2. ");
        String tips3 = getString(R.string.private_phone_us_note_tip);
        String conditionText = getString(R.string.private_phone_us_note_cretain);
        tips3 = String.format(tips3, conditionText);

        SpannableString spannableString = PrivatePhoneHelper.createHighlightSpan(new PrivatePhoneTermsSpan(
                        PrivatePhoneBuyActivity.this
                ),
                tips3,
                conditionText
        );

        if (spannableString != null) {
            noteTipText.setText(spannableString);
            noteTipText.setHighlightColor(Color.TRANSPARENT);
            noteTipText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        mPayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(mWildcardPhoneNumber)) {
                    if (ToolsForConnect.CheckNetworkStatusForLogined(PrivatePhoneBuyActivity.this)) {
                        boolean hasEnoughBalance = invokeCheckMyBalance(PrivatePhoneBuyActivity.this, "orderPrivateNumberWildcardNum", PrivatePhoneOrderPriceManager.getInstance().getPriceType15());
                        if (hasEnoughBalance) {
                            invokeShowWaitProgressDialog(PrivatePhoneBuyActivity.this);
                            PrivatePhoneNumberManager manager = PrivatePhoneNumberManager.getInstance();
                            String phoneNumber = mWildcardPhoneNumber;
                            manager.orderWildcardNumber(phoneNumber);
                            GaTracker.getInstance().sendRoutedEvent("private_phone", "order_special_number_with_wild_card", null, 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the terms note with the given numbering prefix, for example "2. " followed by the
     * note text, and turns the terms text into a link. A null view is skipped.
     */
    private void setNoteTipText2(TextView textView, String index) {
        if (textView == null) {
            return;
        }

        String tips2 = getString(R.string.private_phone_number_get_note_2);
        String tip2Conatain = getString(R.string.feedback_termofservice);
        tips2 = String.format(tips2, getString(R.string.app_name_format));

        index = index + tips2;
        SpannableString spannableString = PrivatePhoneHelper.createHighlightSpan(new TermsClickableSpan(PrivatePhoneBuyActivity.this, R.color.color_gray_999999),
                index,
                tip2Conatain
        );

        // Fallback: the prefixed note is used as a format string whose argument is the underlined
        // terms text in HTML, with no click target.
        if (spannableString == null) {
            TZLog.i(tag, "setNoteTipText2...spanStr == null");
            String tip2 = String.format(index,
                    String.format("<font style=\"TEXT-DECORATION: underline\">%1$s</font>", tip2Conatain));
            textView.setText(Html.fromHtml(tip2));
        } else {
            textView.setText(spannableString);
            textView.setHighlightColor(Color.TRANSPARENT);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Success dialog for a free US number, with three actions. Call opens the main activity with
     * CLEAR_TOP, switches the main UI to layout 5 and finishes. SMS opens the compose screen,
     * switches to layout 1 and finishes the other tracked activities. Close goes to the guide
     * screen. The shown flag is saved so the finish button shows the dialog only once.
     */
    private void showGetFreePhoneForUS(final PrivatePhoneInfoCanApply item) {

        mGetFreePhoneDialog = DialogFactory.showBuyPhoneSuccessDialog(this, PrivatePhoneHelper.formatPhoneNumber(item), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGetFreePhoneDialog.dismiss();
                GaTracker.getInstance().trackClickAction(tag, "showGetFreePhoneForUS mack call");
                Intent intent = new Intent(PrivatePhoneBuyActivity.this, UrlConstants.MainActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // When a dial is waiting for a number, the dialing state is cleared and the main
                // screen is asked to bind the number and open the keypad.
                if (CallManager.getInstance().isDialingInProgress()
                        && !StringUtils.isEmpty(CallManager.getInstance().getPendingPhoneNumber())) {
                    CallManager.getInstance().setDialingInProgress(false);
                    intent.putExtra("bind_number_and_go_keypad", true);
                }

                startActivity(intent);

                Intent intentBroadcast1 = new Intent(BroadcastAction.SWITCH_LAYOUT_OF_MAIN_UI);
                intentBroadcast1.putExtra("layout_index", 5);

                intentBroadcast1.putExtra("phone_number", "");
                mActivity.sendBroadcast(intentBroadcast1);
                GaTracker.getInstance().sendRoutedEvent("private_phone", "apply_free_private_phone_for_us_show_dialog_click_call", null, 0);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.getInstance().trackClickAction(tag, "showGetFreePhoneForUS send sms");
                mGetFreePhoneDialog.dismiss();
                Intent intent = new Intent(PrivatePhoneBuyActivity.this, MessageComposeActivity.class);
                intent.putExtra(INTENT_SWITCH_TO_SMS, SWITCH_TO_SMS);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                Intent intentBroadcast1 = new Intent(BroadcastAction.SWITCH_LAYOUT_OF_MAIN_UI);
                intentBroadcast1.putExtra("layout_index", 1);

                intentBroadcast1.putExtra("phone_number", "");
                sendBroadcast(intentBroadcast1);
                GaTracker.getInstance().sendRoutedEvent("private_phone", "apply_free_private_phone_for_us_show_dialog_click_send_sms", null, 0);
                clearActivity();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.getInstance().trackClickAction(tag, "showGetFreePhoneForUS close");
                mGetFreePhoneDialog.dismiss();
                GaTracker.getInstance().sendRoutedEvent("private_phone", "apply_free_private_phone_for_us_show_dialog_click_cancel", null, 0);
                gotoPrivatePhoneMgrGetView(itemOfMine, item, item.phoneNumber);
            }
        });


        SharedPreferencesUtil.setShowedGetFreePhoneDialog(true);

        if (DtAppInfo.getInstance().isExpired()) {
            GaTracker.getInstance().sendRoutedEvent("device_activate", "get_free_us_number_success", null, 0);
        }

        GaTracker.getInstance().sendRoutedEvent("private_phone", "get_free_us_number_success_for_all_user", null, 0);
    }

    /**
     * Waiting dialog with a 30000 ms timeout that shows the network-exception dialog when it
     * expires. Responses in handleEvent dismiss it earlier.
     */
    private void showWaitProgressDialog() {
        showWaitingDialog(30000, R.string.wait, new TimeoutCallback() {

            @Override
            public void onTimeout() {
                DialogUtil.ShowDialogForNetworkException();
            }
        });
    }

    public static void invokeHandleBackPressed(PrivatePhoneBuyActivity target) {
        target.handleBackPressed();
    }

    /**
     * Moves a gift number to a paid one by renewing it at its order price, or at the new-number
     * price when the order price is 0. Nothing is sent without enough balance, in which case the
     * low-balance page appears, or without a network connection.
     */
    private void transferGiftPhoneToOfficial(PrivatePhoneItemOfMine item) {
        TZLog.d(tag, "transferGiftPhoneToOfficial");
        if (null == item) {
            return;
        }

        int orderPrice = item.getOrderPrice();

        if (orderPrice == 0) {
            orderPrice = PrivatePhoneNumberManager.getInstance().getCreditPriceForNewNumber();
        }

        TZLog.d(tag, "transferGiftPhoneToOfficial, orderPrice:" + orderPrice);
        boolean hasEnoughBalance = checkMyBalance("transferGiftPhoneToOfficial", orderPrice);
        if (hasEnoughBalance && ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            showWaitProgressDialog();
            TZLog.d(tag, "transferGiftPhoneToOfficial, start order");
            PrivatePhoneNumberManager.getInstance().renewNumber(item, false, orderPrice);
        }
    }

    public static boolean invokeIsTransferGiftToOfficial(PrivatePhoneBuyActivity target, PrivatePhoneItemOfMine item) {
        return target.isTransferGiftToOfficial(item);
    }

    /**
     * Plan offer block that exists only in some finish layouts. The saving label shows while the
     * countdown runs. A click during the countdown opens the offer screen for a result; after the
     * countdown ends it opens the plain package screen, and each click is tracked with 1 or 0.
     */
    private void updateKeepWithUnlimitedPlanView() {
        View limitedTimeOfferButton = findViewById(R.id.btn_keep_with_unlimited_plan);
        if (limitedTimeOfferButton != null) {
            final TextView saveText = (TextView) findViewById(R.id.tv_limited_time_offer_save);
            saveText.setVisibility(LimitedTimeCountDownHelper.INSTANCE.isCountDownTimerFinish() ? View.GONE : View.VISIBLE);

            limitedTimeOfferButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LimitedTimeCountDownHelper.INSTANCE.isCountDownTimerFinish()) {
                        saveText.setVisibility(View.GONE);
                        PhoneNumberBuyTracker.INSTANCE.trackClickPlanOffer(0);

                        PackagePurchaseActivity.startFromAdBuyUSFree(PrivatePhoneBuyActivity.this, true);
                    } else {
                        PhoneNumberBuyTracker.INSTANCE.trackClickPlanOffer(1);

                        PackagePurchaseForFreeNumberActivity.startActivityForResult(PrivatePhoneBuyActivity.this, REQUEST_CODE_LIMITED_TIME_OFFER_PLAN);
                    }
                }
            });
        }
    }

    public static void invokeOrderPrivateNumberForCredit(PrivatePhoneBuyActivity target, String localLabel) {
        target.orderPrivateNumberForCredit(localLabel);
    }

    public static void invokeOrderPrivateNumberForRenew(PrivatePhoneBuyActivity target, PrivatePhoneItemOfMine item) {
        target.orderPrivateNumberForRenew(item);
    }

    public static void invokeOrderPrivateNumberForTwoWeek(PrivatePhoneBuyActivity target, PrivatePhoneItemOfMine item, int credit) {
        target.orderPrivateNumberForTwoWeek(item, credit);
    }

    public static void invokeReInitViewAndListener(PrivatePhoneBuyActivity target) {
        target.reInitViewAndListener();
    }

    public static void invokeRefreshMyBalance(PrivatePhoneBuyActivity target) {
        target.refreshMyBalance();
    }

    /**
     * Steps back to the previous page recorded in PrivatePhoneBuyMap and rebinds it if it is the
     * buy page.
     */
    public void backView() {
        currentLayout = Tools.MoveMap(Tools.PrivatePhoneBuyMap, currentLayout, this);
        rebindListeners();
    }

    /**
     * Back from the buy pages. It runs the free-number event check, then finishes when there is no
     * apply record, for pages 5, 6 and 11 to 13, and for apply phone types 1 and 2. Any other
     * apply phone type opens the search screen for that type.
     */
    public void checkFinishForBack() {
        int applyPhoneType;
        canShowFreePhoneNumberDialog();

        if (itemApply == null) {
            this.finish();
        } else if (typeUI == 11
                || typeUI == 12
                || typeUI == 13) {
            this.finish();
        } else if (typeUI == 5
                || typeUI == 6) {
            this.finish();
        } else {
            applyPhoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfApply(itemApply);
            if (applyPhoneType == 1
                    || applyPhoneType == 2) {
                this.finish();
            } else {
                gotoApplyUKPrivatePhone(applyPhoneType);
            }
        }

    }

    /**
     * Finishes every tracked activity that is not already finishing, except the main and compose
     * screens.
     */
    public void clearActivity() {
        for (Activity activity : DTActivity.getActivityList()) {
            if (null != activity && !activity.isFinishing() && !(activity instanceof MainElrania) && !(activity instanceof MessageComposeActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * Offers free or purchased credits and starts GetCreditsActivity or PurchaseActivity by
     * comparing the chosen text. An index outside the list does nothing.
     */
    public void createSelectGetCreditView() {
        final String free = getResources().getString(R.string.more_get_free_credits);
        final String purchase = getResources().getString(R.string.more_get_credits_purchase);
        final String[] optionList = new String[]{free, purchase};
        DialogFactory.showDialog(this, null, null, optionList, null, new DialogFactory.ItemClickListener() {
            @Override
            public void onClick(int which) {
                String msg = "";
                if (which < optionList.length) {
                    msg = optionList[which];
                } else {
                    return;
                }

                if (msg.equals(free)) {
                    Intent it = new Intent(PrivatePhoneBuyActivity.this, GetCreditsActivity.class);
                    startActivity(it);
                } else if (msg.equals(purchase)) {
                    GaTracker.getInstance().trackLoadView(PurchaseActivity.tag, "[3]");
                    Intent it = new Intent(PrivatePhoneBuyActivity.this, PurchaseActivity.class);
                    startActivity(it);
                }
            }
        });
    }

    /**
     * Opens the search screen with applyPhoneType and finishes this activity.
     */
    public void gotoApplyUKPrivatePhone(int applyPhoneType) {
        Intent it = new Intent(this, PrivatePhoneSearchActivity.class);
        it.putExtra("applyPhoneType", applyPhoneType);
        startActivity(it);
        finish();
    }

    /**
     * Opens PurchaseActivity marked as coming from this buy flow. It does not finish this activity
     * itself, so coming back triggers onRestart.
     */
    public void gotoGetCreditsView() {
        GaTracker.getInstance().trackLoadView(PurchaseActivity.tag, "[4]");
        Intent it = new Intent(this, PurchaseActivity.class);
        it.putExtra("extra_from_private_number_buy", true);
        startActivity(it);
        GaTracker.getInstance().trackClickAction(tag, "low balance go purchase credits");
    }

    /**
     * Completes a get-credits path after the status check passed. With a saved JSON action it adds
     * the support record, opens PurchaseActivity with the action and the credit amount, and
     * finishes; with no action it does nothing.
     */
    public void gotoGetCreditsViewForJsonAction() {
        TZLog.i(tag, "gotoGetCreditsViewForJsonAction jsonAction = " + intentJsonAction + " intentCredit = " + intentCredit);
        if (intentJsonAction != null && !intentJsonAction.isEmpty()) {
            if (privatePhoneSupport != null) {
                SupportManager.getInstance().addItem(privatePhoneSupport);
            }

            GaTracker.getInstance().trackLoadView(PurchaseActivity.tag, "[5]");
            Intent it = new Intent(this, PurchaseActivity.class);
            it.putExtra("jsonAction", intentJsonAction);
            it.putExtra("Credit", intentCredit);
            startActivity(it);
            finish();
        }
    }

    public void gotoPrivatePhoneChoosePremiumView() {
        Intent it = new Intent(this, PrivatePhoneChoosePremiumActivity.class);
        it.putExtra("SearchCode", searchCode);
        startActivity(it);
        finish();
    }

    /**
     * Opens the choose screen for the same search. A DT02002 own number also passes applyPhoneType
     * 2.
     */
    public void gotoPrivatePhoneChooseView() {
        Intent it = new Intent(this, PrivatePhoneChooseActivity.class);
        it.putExtra("SearchCode", searchCode);
        if (null != itemOfMine && "DT02002".equals(itemOfMine.getPackageServiceId())) {
            it.putExtra("applyPhoneType", 2);
        }
        startActivity(it);
        finish();
    }

    /**
     * Ends a successful purchase. It tracks the package, requests the number list, broadcasts
     * GET_PHONE_SUCCESS_FINISH_ACTIVITY, then opens the guide screen with both records, the number
     * and the expired-dialog flag, and finishes. For a usable number bought with credits, extras
     * tell the guide screen to offer credit payment and, for the listed phone types, a year
     * payment.
     */
    public void gotoPrivatePhoneMgrGetView(PrivatePhoneItemOfMine item, PrivatePhoneInfoCanApply itemApply, String phoneNumber) {
        if (itemApply != null && itemApply.packageServiceId != null) {
            String packageName = PrivatePhoneNumberManager.getInstance().getPackageNameByServiceId(itemApply.packageServiceId);
            GaTracker.getInstance().sendEvent("private_phone", "apply_private_phone_completed", packageName, 0);
        }

        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY));
        Intent it = new Intent(this, PrivatePhoneNumberGuideAfterPurchasedActivity.class);
        if (itemApply != null && itemApply.packageServiceId != null
                && PrivatePhoneNumberManager.getInstance().canUseNumber(item)) {
            int priphoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeByServiceId(itemApply.packageServiceId);
            // The year offer needs a credit purchase and one of the listed phone types, derived
            // from the apply record's service id.
            if ((priphoneType == 2
                    || priphoneType == 3
                    || priphoneType == 10
                    || priphoneType == 5
                    || priphoneType == 9
                    || priphoneType == 13
                    || PrivatePhoneNumberManager.isExtraPhoneType(priphoneType))
                    && isPurchaseByCredit) {
                PrivatePhonePurchaseInfo info = purchaseInfo;
                if (info != null) {
                    int yearCreditPrice = info.extraChargeMonthsPrice;
                    float currentBalanceInCreate = DtAppInfo.getInstance().getScale();
                    TZLog.i(tag, "gotoPrivatePhoneMgrGetView yearCreditPrice: " + yearCreditPrice + " currentBalanceInCreate: " + currentBalanceInCreate);
                    // Example: an extraChargeMonthsPrice of 1000 with a getScale value of 1200
                    // adds the year flag; a value of 800, or a price of 0, does not.
                    if (yearCreditPrice > 0 && currentBalanceInCreate >= yearCreditPrice) {
                        it.putExtra("start_pay_year_enter_activity", true);
                    }
                }
            }
            if (isPurchaseByCredit) {
                it.putExtra("start_pay_credit_enter_activity", true);
            }
            PrivatePhonePurchaseInfo purchaseInfo = this.purchaseInfo;
            if (purchaseInfo != null) {
                it.putExtra("start_pay_credit_value", purchaseInfo.creditPrice);
            }
            isPurchaseByCredit = false;
        }
        it.putExtra("PrivatePhoneInfoCanApply", itemApply);
        it.putExtra("PrivatePhoneItemOfMine", item);
        it.putExtra("PrivatePhoneNum", phoneNumber);
        it.putExtra("from_phone_expired_dialog", mIsfromExpiredDialog);
        startActivity(it);
        finish();
    }

    public void gotoSelectGetCreditsView() {
        createSelectGetCreditView();
    }

    public void gotoSuperofferwallView() {
    }

    /**
     * Handles the codes registered in onCreate: 1296 is the product list, 2053 a number status,
     * 2050 an order result, and 1299, 1300 and 1301 store subscription results. Other codes are
     * ignored.
     */
    @Override
    public void handleEvent(int eventType, final Object data) {
        switch (eventType) {
            case 1296: {
                TZLog.i(tag, "DTGetElraniaProductListResponse...");
                dismissWaitingDialog();
                final DTGetVirtualProductListResponse response = (DTGetVirtualProductListResponse) data;
                if ((null != response) && (response.getErrCode() == 0)) {
                    handleGetVirtualProductList(response);
                }
                break;
            }
            case 2053: {
                DTRestCallBase base = (DTRestCallBase) data;
                dismissWaitingDialog();
                TZLog.i(tag, "STATUS...statusType=" + statusType);
                if (base != null && base.getErrCode() == 0) {
                    GaTracker.getInstance().sendEvent("private_phone", "private_phone_buy_check_status_ok", null, 0);
                    // A passed check of kind 0 continues to PurchaseActivity; kind 1 does nothing
                    // more.
                    if (statusType != 1) {
                        gotoGetCreditsViewForJsonAction();
                    }
                } else {
                    GaTracker.getInstance().sendEvent("private_phone", "private_phone_buy_check_status_error", null, 0);
                    TZLog.i(tag, "STATUS...err...");
                    // A failed check of kind 1 unlocks and drops the number, then switches to the
                    // other-owned page 13 through mHandler. Kind 0 shows the unavailable dialog
                    // when a number is known.
                    if (statusType == 1) {
                        PrivatePhoneNumberManager.getInstance().unlockAndRemove(phoneNumStr);
                        this.typeUI = 13;
                        mHandler.sendEmptyMessage(REFRESH_VIEW);
                    } else {
                        if (phoneNumStr != null && !phoneNumStr.isEmpty()) {
                            PrivatePhoneDialogs.showPhoneNoUnavailableDialog(this, phoneNumStr, searchCode, itemApply, typeUI);
                        }
                    }
                }
                break;
            }
            case 2050: {
                int errCode;
                TZLog.i(tag, "ORDER_PRIVATE_NUMBER...");
                dismissWaitingDialog();
                DTOrderPrivateNumberResponse response = (DTOrderPrivateNumberResponse) data;
                // On success the caller ID flag is checked and the purchase is marked as paid by
                // credit. A credit payment is tracked for cash-priced pages with a positive price,
                // and then the guide screen opens.
                if (response != null && response.getErrCode() == 0) {
                    checkAndSetAllAnonymous();
                    TZLog.i(tag, "ORDER_PRIVATE_NUMBER...phoneNum=" + response.getPhoneNumber());
                    isPurchaseByCredit = true;
                    if (isPurchaseByCashType()) {
                        PrivatePhonePurchaseInfo info = purchaseInfo;
                        if ((info != null) && (info.creditPrice > 0)) {
                            GaTracker.getInstance().trackServerResponse(AdTypeNames.paymentDialogTag, TrackingEvents.creditPay, "Success");
                        }
                    }
                    gotoPrivatePhoneMgrGetView(itemOfMine, itemApply, response.getPhoneNumber());
                } else if (response != null) {
                    errCode = response.getErrCode();
                    TZLog.i(tag, "ORDER_PRIVATE_NUMBER...errCode=" + errCode);
                    GaTracker.getInstance().sendEvent("private_phone", "private_phone_buy_order_private_number_error", "ErrCode", errCode);
                    // Error 632 is handled as a balance shortfall. The balance is requested again
                    // and, unless the low-balance page is already showing, checkMyBalance runs so
                    // that page can appear; the three branches below differ only in their logs.
                    // Error 630 shows the unavailable dialog, and any other error shows a toast.
                    if (errCode == 632) {
                        mHandler.sendEmptyMessage(REFRESH_GET_MY_BALANCE);
                        if (currentLayout != null && currentLayout.equals(findViewById(R.id.private_purchase_low_balance))) {
                            TZLog.i(tag, "ORDER_PRIVATE_NUMBER...ErrorCode_632...in lowBalance view");
                        } else {
                            // freeFlag is the price PrivatePhoneHelper gives for typeUI, used here
                            // only as the amount to check.
                            int freeFlag = PrivatePhoneHelper.getPriceForType(typeUI);
                            if (itemOfMine != null) {
                                TZLog.i(tag, "ORDER_PRIVATE_NUMBER...ErrorCode_632...itemMine != null");
                                if (itemApply == null) {
                                    TZLog.i(tag, "ORDER_PRIVATE_NUMBER...ErrorCode_632...item == null");
                                    checkMyBalance("ORDER_PRIVATE_NUMBER", freeFlag);
                                } else {
                                    TZLog.i(tag, "ORDER_PRIVATE_NUMBER...ErrorCode_632...item != null...changeNum");
                                    checkMyBalance("ORDER_PRIVATE_NUMBER", freeFlag);
                                }
                            } else {
                                TZLog.i(tag, "ORDER_PRIVATE_NUMBER...ErrorCode_632...itemMine == null");
                                checkMyBalance("ORDER_PRIVATE_NUMBER", freeFlag);
                            }
                        }
                    } else if (errCode == 630) {
                        if (phoneNumStr != null && !phoneNumStr.isEmpty()) {
                            PrivatePhoneDialogs.showPhoneNoUnavailableDialog(this, phoneNumStr, searchCode, itemApply, typeUI);
                        }
                    } else {
                        Toast.makeText(this, R.string.order_private_phone_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 1299: {
                TZLog.i(tag, "DTGPVerifySubsResponse status...");
                dismissWaitingDialog();
                final DTGPSubsStatusResponse response = (DTGPSubsStatusResponse) data;
                if (response != null) {
                    int errCode = response.getErrCode();
                    String errorReason = response.getReason();
                    TZLog.i(tag, "Private Phone, DTGPVerifySubsResponse error code = " + errCode + " error reason = " + errorReason);
                    if (errCode == 0) {
                        int orderStatus = response.getData().getOrderStatus();
                        TZLog.i(tag, "Private Phone, DTGPVerifySubsResponse success orderStatus = " + orderStatus);
                        // Order status 8 or 7 ends the purchase, so the stored billing record with
                        // that developer payload is deleted. Status 8 opens the guide screen, 7
                        // shows a delivery-failed toast, and any other status shows the waiting
                        // dialog again.
                        if (orderStatus == 8 || orderStatus == 7) {
                            BillingMgr.getInstance().deleteBillingInfoByPaymentId(response.getData().getDeveloperPayload());
                        }

                        if (orderStatus == 8) {
                            gotoPrivatePhoneMgrGetView();
                        } else if (orderStatus == 7) {
                            ToastUtil.showMessage(this, getString(R.string.private_number_pay_deliver_failed));
                        } else {
                            showWaitProgressDialog();
                        }
                    } else {
                        // A verify failure is tracked and recorded on the most recent
                        // private-phone support record, with step gp_sub_verify.
                        GaTracker.getInstance().trackServerResponse(AdTypeNames.paymentDialogTag, TrackingEvents.googlePay, "[Verify]", String.format("Fail[%s]", errCode));
                        final BaseSupport base = SupportManager.getInstance().getRecentItem(PrivatePhoneSupport.class);
                        if (base != null) {
                            PrivatePhoneSupport privatePhoneSupport = (PrivatePhoneSupport) base;
                            privatePhoneSupport.setPurchaseResult(errCode);
                            privatePhoneSupport.setErrorReason(errorReason);

                            privatePhoneSupport.setStep("gp_sub_verify");
                        }

                        ToastUtil.showMessage(this, getString(R.string.private_number_pay_result_failed));
                    }
                } else {
                    TZLog.e(tag, "Private Phone, DTGPVerifySubsResponse response null");
                    ToastUtil.showMessage(this, getString(R.string.private_number_pay_result_failed));
                }
                break;
            }
            // Retry result: only deletes the billing record for status 8 or 7, without touching
            // the screen or the dialog.
            case 1301: {
                TZLog.i(tag, "DTGPVerifySubsRetryResponse status...");
                final DTGPSubsStatusResponse response = (DTGPSubsStatusResponse) data;
                if (response != null) {
                    int errCode = response.getErrCode();
                    String errorReason = response.getReason();
                    TZLog.i(tag, "Private Phone, DTGPVerifySubsRetryResponse error code = " + errCode + " error reason = " + errorReason);
                    if (errCode == 0) {
                        int orderStatus = response.getData().getOrderStatus();
                        TZLog.i(tag, "Private Phone, DTGPVerifySubsRetryResponse success orderStatus = " + orderStatus);
                        if (orderStatus == 8 || orderStatus == 7) {
                            BillingMgr.getInstance().deleteBillingInfoByPaymentId(response.getData().getDeveloperPayload());
                        }
                    }
                }
                break;
            }
            // Status query result, handled like 1299 except that statuses 6 and 7 show a
            // delivery-failed toast and other statuses show a failure toast instead of waiting.
            case 1300: {
                TZLog.i(tag, "DTGPSubsStatusResponse....");
                dismissWaitingDialog();
                final DTGPSubsStatusResponse response = (DTGPSubsStatusResponse) data;
                if (response != null) {
                    int errCode = response.getErrCode();
                    String errorReason = response.getReason();
                    TZLog.i(tag, "Private Phone, DTGPSubsStatusResponse error code = " + errCode + " error reason = " + errorReason);
                    if (errCode == 0) {
                        int orderStatus = response.getData().getOrderStatus();
                        TZLog.i(tag, "Private Phone, DTGPSubsStatusResponse success orderStatus = " + orderStatus);
                        if (orderStatus == 8 || orderStatus == 7) {
                            BillingMgr.getInstance().deleteBillingInfoByPaymentId(response.getData().getDeveloperPayload());
                        }
                        if (orderStatus == 8) {
                            gotoPrivatePhoneMgrGetView();
                        } else if (orderStatus == 7 || orderStatus == 6) {
                            ToastUtil.showMessage(this, getString(R.string.private_number_pay_deliver_failed));
                        } else {
                            ToastUtil.showMessage(this, getString(R.string.private_number_pay_result_failed));
                        }
                    } else {
                        ToastUtil.showMessage(this, getString(R.string.private_number_pay_result_failed));
                        GaTracker.getInstance().trackServerResponse(AdTypeNames.paymentDialogTag, TrackingEvents.googlePay, "[Verify]", String.format("Fail[%s]", errCode));
                        final BaseSupport base = SupportManager.getInstance().getRecentItem(PrivatePhoneSupport.class);
                        if (base != null) {
                            PrivatePhoneSupport privatePhoneSupport = (PrivatePhoneSupport) base;
                            privatePhoneSupport.setPurchaseResult(errCode);
                            privatePhoneSupport.setErrorReason(errorReason);
                        }
                    }
                } else {
                    TZLog.e(tag, "Private Phone, DTGPSubsStatusResponse response null");
                    ToastUtil.showMessage(this, getString(R.string.private_number_pay_result_failed));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Refreshes the plan offer when the limited-time offer screen returns, so the saving label
     * follows the countdown state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LIMITED_TIME_OFFER_PLAN) {
            updateKeepWithUnlimitedPlanView();
        }
    }

    @Override
    public void handleRefreshUI(int type, Object data) {

    }

    /**
     * Click target for the back, continue and delete views bound to this. Back on the buy and
     * premium pages goes through checkFinishForBack, back on the cannot-renew page finishes, and
     * both delete views ask for confirmation before deleting.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.private_buy_back || viewId == R.id.private_buy_premium_back) {
            checkFinishForBack();
        } else if (viewId == R.id.private_canot_renew_back) {
            finish();
        } else if (viewId == R.id.private_phone_canot_renew_continue) {
            if (itemOfMine != null) {
                String isoCountry = PrivatePhoneNumberManager.getInstance().getIsoByServiceId(itemOfMine.getPackageServiceId());
                TZLog.i(tag, "phone cannot renew continue, isoCC=" + isoCountry);
                if (isoCountry.equals("US") || isoCountry.equals("CA")) {
                    Intent intent = new Intent(PrivatePhoneBuyActivity.this, AdBuyPhoneNumberInputAreaCodeActivity.class);
                    intent.putExtra("INTENT_ISOCC_KEY", isoCountry);
                    intent.putExtra("isFromAdGuide", false);
                    PrivatePhoneBuyActivity.this.startActivity(intent);
                } else {
                    AdBuyPhoneNumberChooseNotUSActivity.start(PrivatePhoneBuyActivity.this, "", isoCountry);
                }
            }
            PrivatePhoneNumberManager.getInstance().setCurrentItem(itemOfMine);
            SpecialRenew = true;
            mActivity.finish();
        } else if (viewId == R.id.private_canot_renew_delete || viewId == R.id.private_buy_delete) {
            handleDeletePrivatePhone(itemOfMine);
        }
    }

    /**
     * Sets things up in this order: layout, back callback, receivers, event codes, payment config,
     * then the intent. A wildcard number returns right after its page is built, skipping
     * BillingMgr.initialize, the product list and the EventBus registration here; onResume
     * registers EventBus later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_phone_purchase);
        mActivity = this;
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                invokeHandleBackPressed(PrivatePhoneBuyActivity.this);
            }
        });
        GaTracker.getInstance().trackScreen(tag);
        GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_buy_view", null, 0);

        this.registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.GET_BALANCE_SUCCESS));
        this.registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.APP_LOGIN_SUCCESS));
        this.registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.READ_BILLING_DB_FINISH));
        UiEventDispatcher.getInstance().registerListener(1296, this);
        UiEventDispatcher.getInstance().registerListener(2050, this);
        UiEventDispatcher.getInstance().registerListener(2053, this);
        UiEventDispatcher.getInstance().registerListener(1281, this);
        UiEventDispatcher.getInstance().registerListener(1299, this);
        UiEventDispatcher.getInstance().registerListener(1300, this);
        UiEventDispatcher.getInstance().registerListener(1301, this);
        enableCashPayPhoneNumber = AppConfig.getInstance().getAppCommonConfig().enableCashPayPhoneNumber;
        enableSubscriptionPhoneNumber = AppConfig.getInstance().getAppCommonConfig().enableSubscriptionPhoneNumber;
        TZLog.i(tag, "Private Phone, onCreate cash config:" + enableCashPayPhoneNumber + " subs config:" + enableSubscriptionPhoneNumber);
        final Intent activityIntent = this.getIntent();

        if (activityIntent != null) {
            itemOfMine = (PrivatePhoneItemOfMine) activityIntent.getSerializableExtra("PrivatePhoneItemOfMine");
            itemApply = (PrivatePhoneInfoCanApply) activityIntent.getSerializableExtra("PrivatePhoneInfoCanApply");
            mWildcardPhoneNumber = activityIntent.getStringExtra("wildcard_phone");
            typeUI = activityIntent.getIntExtra("TypeUI", 0);
            searchCode = activityIntent.getStringExtra("SearchCode");
            transferGiftToOfficial = activityIntent.getBooleanExtra("TransferGiftToOfficial", false);
            isSearchPremiumByWildcard = activityIntent.getBooleanExtra("TransferGiftToOfficial", false);
            purchaseInfo = (PrivatePhonePurchaseInfo) activityIntent.getSerializableExtra("phone_number_purchase_info");
            isFromAdBuyUSPackage = activityIntent.getBooleanExtra(INTENT_FROM_AD_BUY_US_PACKAGE, false);
            phoneNumStr = mWildcardPhoneNumber;
            TZLog.i(tag, "onCreate typeUI = " + typeUI);
            if (!StringUtils.isEmpty(mWildcardPhoneNumber)) {
                // Buy a wildcard number
                requestMyBalance();
                reInitViewAndListener();
                GaTracker.getInstance().sendRoutedEvent("private_phone", "order_special_number_with_wild_card_from_secretary", null, 0);
                return;
            }
            mIsfromExpiredDialog = activityIntent.getBooleanExtra("from_phone_expired_dialog", false);
            if (itemApply != null) {
                phoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfApply(itemApply);
            }
            // With an own record the page is built directly, and the apply record's number
            // replaces the own one when both exist. payType comes from the own record, or from the
            // PayType extra when only an apply record exists.
            if (itemOfMine != null) {
                phoneNumStr = itemOfMine.getPhoneNumber();
                if (itemApply != null) {
                    phoneNumStr = itemApply.phoneNumber;
                }
                payType = itemOfMine.getPayType();
                requestMyBalance();
                reInitViewAndListener();
            } else {
                // With no record at all the activity finishes. finish does not end onCreate, so
                // the billing setup below still runs.
                if (itemApply == null) {
                    TZLog.e(tag, "onCreate PrivatePhoneInfoCanApply == null");
                    this.finish();
                } else {
                    phoneNumStr = itemApply.phoneNumber;
                    payType = activityIntent.getIntExtra("PayType", 0);
                    requestMyBalance();
                    reInitViewAndListener();
                }
            }
        } else {
            TZLog.e(tag, "onCreate intent == null");
            this.finish();
        }
        BillingMgr.getInstance().initialize();
        // Only the buy, premium and US finish pages request the product list.
        if (typeUI == 8
                || typeUI == 5
                || typeUI == 6
                || typeUI == 1
                || typeUI == 2
                || typeUI == 3) {
            checkProductList();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (AppSeeUtil.isAppseeStarted()) {
            AppSeeUtil.addEnterPrivateNumberBuyCard();
        }
    }

    /**
     * Releases what onCreate registered and clears the back map. The manager's current item is
     * cleared unless SpecialRenew handed it to the next screen, and the countdown is cancelled for
     * the ad-buy flow.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TZLog.i(tag, "onDestory...");
        Tools.PrivatePhoneBuyMap.clear();
        UiEventDispatcher.getInstance().unregisterListener(this);
        this.unregisterReceiver(mBroadcastReceiver);

        if (!SpecialRenew) {
            PrivatePhoneNumberManager.getInstance().setCurrentItem(null);
        }
        EventBus.getDefault().unregister(this);
        if (isFromAdBuyUSPackage) {
            LimitedTimeCountDownHelper.INSTANCE.cancel();
        }
    }

    /**
     * Coming back from a credits screen retries the order when the low-balance page is showing.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        TZLog.i(tag, "onRestart...");
        checkLowBalanceForOnRestart();
    }

    /**
     * EventBus is registered while the activity is resumed and unregistered in onStop; the
     * isRegistered checks prevent a double registration.
     */
    @Override
    public void onResume() {
        super.onResume();
        TZLog.i(tag, "onResume...");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TZLog.i(tag, "onStart...");
    }

    @Override
    public void onStop() {
        super.onStop();
        TZLog.i(tag, "onStop...");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only the buy page root, private_purchase_buy, which several layouts share, is rebuilt;
     * setListenerForBuy adds the page for typeUI again.
     */
    public void rebindListeners() {
        if (currentLayout != null && currentLayout.getId() == R.id.private_purchase_buy) {
            setListenerForBuy();
        }
    }

    /**
     * Renews at the item's order price with isBIC false and the fixed order type 1048609.
     */
    public void renewBicsPrivatePhone(PrivatePhoneItemOfMine item) {
        if (null == item) {
            return;
        }
        orderPrivateNumberForNewOrRenew(item, false, item.getOrderPrice(), 1048609);
    }

    public void renewCAPrivatePhone(PrivatePhoneItemOfMine item) {
        if (null == item) {
            return;
        }
        orderPrivateNumberForNewOrRenew(item, false, item.getOrderPrice(), 1048610);
    }

    private void lockSelectedNumber(PrivatePhoneInfoCanApply item) {
        if (null == item) {
            return;
        }

        PrivatePhoneNumberManager.getInstance().lockNumberSimple(item.phoneNumber, item.countryCode + "", item.providerId + "");
    }

    /**
     * Shared order call. It needs an item and a logged-in network connection, shows the waiting
     * dialog, then hands the item, BIC flag, price and order type to the manager.
     */
    private void orderPrivateNumberForNewOrRenew(PrivatePhoneItemOfMine item, boolean isBIC, int price, int type) {
        if (item != null) {
            if (ToolsForConnect.CheckNetworkStatusForLogined(this)) {
                this.showWaitProgressDialog();
                PrivatePhoneNumberManager.getInstance().orderPrivatePhone(item, isBIC, price, type);
            }
        }
    }

    /**
     * Prepares a get-credits purchase for an apply record. Pay flag 11 builds the two-week JSON
     * action, 12 the non-US one, and other flags keep the previous action. It then checks the
     * number with kind 0 and builds a support record of type 12; if the check passes,
     * PurchaseActivity opens.
     */
    private void gotoGetCreditsView(int credit, int buy, final PrivatePhoneInfoCanApply item) {
        TZLog.i(tag, "gotoGetCreditsView credit = " + credit + " payFlag = " + buy + " phoneNumber = " + item.phoneNumber);
        intentCredit = credit;

        switch (buy) {
            case 11:
                intentJsonAction = PrivatePhoneNumberManager.getInstance().buildBuy500JsonOutTwoWeek(item.countryCode, item.areaCode, item.phoneNumber, item.phoneType);
                GaTracker.getInstance().trackServerResponse("PrivatePhoneBuyActivity", "TypeUSGetPhoneWhenBuyCredit");
                break;
            case 12:
                intentJsonAction = PrivatePhoneNumberManager.getInstance().buildBuy500JsonNoUs(item.countryCode, item.areaCode, item.phoneNumber, item.phoneType);
                GaTracker.getInstance().trackServerResponse("PrivatePhoneBuyActivity", "TypeNoUSGetPhoneWhenBuyCredit");
                break;
            default:
                break;
        }

        checkNumberStatus(item.countryCode, item.areaCode, item.phoneType, item.phoneNumber, 0);

        recordFeedbackForFreePrivatePhone(12, item.phoneNumber, item.providerId);
    }

    private void onClickGooglePlay(final DTVirtualProduct virtualProduct) {
    }

    /**
     * Places an order after three guards: a record, a positive pay flag and a logged-in network
     * connection. Flag 2 orders a new credit number at the given price. Flag 6 changes itemOfMine
     * to the apply record, marked special for pages 5 and 6; without itemOfMine it dismisses the
     * waiting dialog again.
     */
    private void orderPrivateNumber(int payFlag, PrivatePhoneInfoCanApply item, int price) {
        if (item == null) {
            TZLog.i(tag, "orderPrivateNumber, item is null, return.");
            return;
        }

        if (payFlag <= 0) {
            TZLog.i(tag, "orderPrivateNumber, invalid payFlag, return.");
            return;
        }

        if (!ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            return;
        }

        showWaitProgressDialog();

        TZLog.i(tag, "orderPrivateNumber, payFlag:" + payFlag + ", phonenum:" + item.phoneNumber + ", price:" + price);
        switch (payFlag) {
            case 2:
                PrivatePhoneNumberManager.getInstance().orderCreditNumber(item, price);
                break;
            case 6:
                if (itemOfMine != null) {
                    boolean isSpecialType = typeUI == 5
                            || typeUI == 6;
                    PrivatePhoneNumberManager.getInstance().orderChangeNumber(item, itemOfMine, isSpecialType);
                } else {
                    dismissWaitingDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the guide screen with the apply record's number, or with an empty number when there is
     * no apply record.
     */
    private void gotoPrivatePhoneMgrGetView() {
        String phoneNumStr = "";
        if (itemApply != null) {
            phoneNumStr = itemApply.phoneNumber;
        }
        gotoPrivatePhoneMgrGetView(itemOfMine, itemApply, phoneNumStr);
    }

    /** The ways to pay for the number; the store's (onClickGooglePlay) takes no order here, so credits are offered. */
    private void showPaymentChooseDialog() {
        DialogFactory.showDialog(this, null, null, new String[]{getString(R.string.portout_pay_credits_btn)}, getString(R.string.cancel),
                which -> orderPrivateNumberForCredit(TrackingEvents.countryUseCredit));
    }

    /**
     * Terms link on the wildcard page; it opens the conditions screen with the fixed arguments 17
     * and 750.
     */
    public class PrivatePhoneTermsSpan extends ClickableSpan {

        public Activity activity;

        public PrivatePhoneTermsSpan(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            PrivatePhoneConditionsActivity.start(
                    activity,
                    17,
                    750);
        }
    }

    /**
     * Conditions link on the premium page. For an apply record, the conditions type starts from
     * the mapped pay flag, becomes 9 or 8 for manager phone types 3 and 2, and becomes 17 for
     * category 2, which takes precedence. For an own record, pay type 3 opens the conditions
     * screen as a transfer, and other pay types show the keep-conditions dialog.
     */
    public class PhoneConditionsSpan extends ClickableSpan {

        public Activity activity;
        public PrivatePhoneItemOfMine item;
        public PrivatePhoneInfoCanApply itemApply;
        public int payFlag;

        public PhoneConditionsSpan(Activity activity, PrivatePhoneItemOfMine item, PrivatePhoneInfoCanApply itemApply, int payFlag) {
            this.activity = activity;
            this.item = item;
            this.itemApply = itemApply;
            this.payFlag = payFlag;
        }

        @Override
        public void onClick(View widget) {

            if (itemApply != null) {
                int flag = PrivatePhoneHelper.mapPayType(payFlag);
                int privatePhoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfApply(itemApply);

                if (privatePhoneType == 3) {
                    flag = 9;
                } else if (privatePhoneType == 2) {
                    flag = 8;
                }

                if (itemApply.category == 2) {
                    flag = 17;
                }

                PrivatePhoneDialogs.startPhoneConditions(activity, flag, 0);
            } else if (item != null) {
                if (item.getPayType() == 3) {
                    Intent it = new Intent(activity, PrivatePhoneConditionsActivity.class);
                    it.putExtra("PrivatePhoneItemOfMine", item);
                    it.putExtra("TransferGiftToOfficial", true);
                    activity.startActivity(it);
                } else {
                    PrivatePhoneDialogs.showKeepPhoneConditionsDialog(activity, item);
                }
            }
        }
    }

    /**
     * Conditions link for own numbers. Pay type 3 opens the conditions screen as a transfer; other
     * pay types open it with renewPhoneCondition when mIsRenew is set. A null record does nothing.
     */
    public class RenewConditionsSpan extends ClickableSpan {

        public Activity activity;
        public PrivatePhoneItemOfMine item;
        public boolean mIsRenew;

        public RenewConditionsSpan(Activity activity, PrivatePhoneItemOfMine item, boolean isRenew) {
            this.activity = activity;
            this.item = item;
            this.mIsRenew = isRenew;
        }

        @Override
        public void onClick(View widget) {
            if (item == null) {
                return;
            }
            if (item.getPayType() == 3) {
                Intent it = new Intent(activity, PrivatePhoneConditionsActivity.class);
                it.putExtra("PrivatePhoneItemOfMine", item);
                it.putExtra("TransferGiftToOfficial", true);
                activity.startActivity(it);
            } else {
                Intent it = new Intent(activity, PrivatePhoneConditionsActivity.class);
                it.putExtra("PrivatePhoneItemOfMine", item);
                if (mIsRenew) {
                    it.putExtra("renewPhoneCondition", mIsRenew);
                }
                activity.startActivity(it);
            }
        }
    }

    /**
     * Keep-conditions link on the renew tip page. It tracks the click and shows the dialog, and
     * does nothing when there is no record.
     */
    public class KeepPhoneConditionsSpan extends ClickableSpan {

        public Activity activity;
        public PrivatePhoneItemOfMine item;

        public KeepPhoneConditionsSpan(Activity activity, PrivatePhoneItemOfMine item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onClick(View widget) {
            if (item == null) {
                return;
            }
            GaTracker.getInstance().trackClickAction(tag, "orderPrivateNumber KeepPhoneConditions");
            PrivatePhoneDialogs.showKeepPhoneConditionsDialog(activity, item);

        }
    }
}
