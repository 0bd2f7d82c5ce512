/*
 * Runs a mobile top-up flow as a stack of pages inside one activity: choosing a country and
 * number, loading and picking a product, and viewing charge results, details and history. Each
 * page is inflated with Tools.AddPageView and recorded in pageMap, and mCurrentLayout holds the
 * page on top, whose id decides what clicks, EventBus replies and backView do. Server work goes
 * through the TelbeZoManager singleton, and its replies come back as EventBus events handled on
 * the main thread by the @Subscribe methods. onCreate must register with TelbeZoManager and
 * EventBus before the first page is built, and onDestroy reverses both. mTopupChargeModel carries
 * the charge being built or shown from one page to the next.
 */
package me.core.app.im.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.activation.ActivationUtil;
import app.billing.BillingMgr;
import app.dialog.CustomDialog;
import me.core.app.im.adapter.ChargeHistoryAdapter;
import me.core.app.im.adapter.ProductAdapter;
import me.core.app.im.datatype.BillingKeyInfoResponse;
import me.core.app.im.datatype.DTTelbeZoChooseProductResponse;
import me.core.app.im.datatype.DTTelbeZoGetChargeHistoryResponse;
import me.core.app.im.datatype.DTTelbeZoGetProductListResponse;
import me.core.app.im.datatype.TelbeZoChargeModel;
import me.core.app.im.datatype.TelbeZoCommissionPayType;
import me.core.app.im.datatype.TelbeZoProduct;
import me.core.app.im.dialog.KeypadWarningDuplicateCountryCodeDialog;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.TelbeZoCheckCountryEvent;
import me.core.app.im.event.TelbeZoDownloadFlatEvent;
import me.core.app.im.telbezo.TelbeZoCustomer;
import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.BindPhoneWarningDialogs;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.CreditUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.ToolsForListView;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.util.app.GoogleApiLocationHelper;
import me.core.app.im.view.AdjustPanLinearLayout;
import me.core.app.im.view.DispatchTouchEventLinearLayout;
import me.core.app.im.view.TelbeZoBannerTipView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;

import app.stats.GaTracker;
import billing.TelbeZoManager;
import apptype.UrlConstants;
import app.telbezo.views.TelbeZoDisplayViews;

/**
 * One onClick serves the buttons of every page, so it dispatches on view ids from all the page
 * layouts; each setListenersFor... method attaches this instance again after its page is built or
 * comes back to the top. As the keyboard listener of the select-number parent view, the activity
 * receives stateChange calls from that view. View fields are reassigned each time their page is
 * built.
 */
public class TelbeZoSendMoneyActivity extends UploadAntiFraudActivity implements View.OnClickListener, AdjustPanLinearLayout.KeyboardStateListener {

    private static final String TAG = "TelbeZoSendMoneyActivity";

    /**
     * Intent extra keys read once in onCreate. The promotion, contact and charge model extras are
     * cast from getSerializableExtra, so callers must put objects of exactly those types under
     * these keys.
     */
    public static final String INTENT_PUSHED_PROM = "pushedProm";
    public static final String INTENT_PHONE_NUMBER = "phoneNumber";
    public static final String INTENT_CONTACT_MODEL = "contactModel";
    public static final String INTENT_CHARGE_MODEL = "chargeModel";

    public static final int CHARGE_RESULT_PENDING = 0;
    public static final int CHARGE_RESULT_SUCCESSFUL = CHARGE_RESULT_PENDING + 1;

    private static final int REQUEST_CODE_ADD_CARD = 100;
    private static final int REQUEST_CODE_Edit_CARD = 101;
    /**
     * Passed to TelbeZoSelectRechargeActivity.start from the history page's "more" link and
     * matched in onActivityResult, where the returned "rechargeItem" extra opens that charge's
     * detail page.
     */
    private static final int REQUEST_CODE_MORE_RECHARGE_HISTORY = 102;
    private static final int REQUEST_CODE_CONFIRM_CARD = 103;

    /**
     * States held in mCollectState, which starts at INIT; startCollect is the only shown code that
     * changes it.
     */
    public static enum DeviceCollectorState {
        INIT,
        RUNNING,
        FINISHED,
        FAILED
    }

    /**
     * Page stack maintained through the Tools helpers (PutMap, PutMapInFirst, MoveMap,
     * ClearMapToFirst). backView reads key 0 as the bottom page and treats a size above one as
     * having a page to go back to. It is created in onCreate before any page and set to null in
     * onDestroy.
     */
    public Map<Integer, LinearLayout> pageMap;
    private DTActivity mActivity;
    /**
     * Charge the current flow works on. It is set from history on the result page, built by
     * getInteTopCustomer after the number is confirmed, or produced by cloneModel(displayModel)
     * when recharging from the detail page. getProductListFromServer reads the target customer
     * from it, so it must be set before any product request.
     */
    private TelbeZoChargeModel mTopupChargeModel;
    /**
     * Charge shown on the detail page. clickOnRecharge and rechargeProductsFinishCheck build
     * mTopupChargeModel from it, and the MSG_WHAT_UPDATE_CUSTOMER_INFO message redraws it once a
     * matching contact is found.
     */
    private TelbeZoChargeModel displayModel;
    /**
     * initChargeResultPage sets this only while the shown charge is pending or paid, and clears it
     * otherwise. handleDTTelbeZoGetChargeHistoryResponse uses its transactionId to find the
     * refreshed entry and redraw the result page.
     */
    private TelbeZoChargeModel mPendingChargeModel;
    /**
     * Target number of the charge on the detail page, written on the main thread and read by the
     * contact lookup thread that initChargeHistoryDetail starts.
     */
    private String mTargetNumber;

    private ListView mChargeHistoryListView;
    private ListView mListViewCommissionTypes;
    private DeviceCollectorState mCollectState = DeviceCollectorState.INIT;
    private boolean mNeedSubmitPurchaseRequest = false;
    private String mDeviceSessionId = null;

    //banner
    private TelbeZoBannerTipView mConfirmPayBannerTip;
    private TelbeZoBannerTipView mSelectPayBannerTip;
    private TelbeZoBannerTipView mSelectProductBannerView;

    //charge history
    private ChargeHistoryAdapter mChargeHistoryAdapter;
    /**
     * Page currently on top. Almost every handler branches on its id without a null check. Each
     * onCreate branch builds a page before returning, so the field is set before any click or
     * event arrives.
     */
    private LinearLayout mCurrentLayout;
    private LinearLayout mChargeHistoryBack, mChargeHistoryHelp;
    private Button mChargeDetailRecharge;
    private Button mRechargeNewPhone;
    private TextView mChargeHistoryMore;

    //charge detail
    private LinearLayout mReChargeDetailInviteLayout, mReChargeDetailPayAmountInfo;
    private LinearLayout mChargeDetailBack;
    private LinearLayout mChargeDetailHelp;
    private TextView mRechargeDetailResult;
    private LinearLayout mRechargeDetailInfo;
    private View mChargeDetailPinNote;

    //charge result
    private LinearLayout mChargeResultCustomerInfo, mChargeResultAmountInfo, mChargeResultPendingInfo, mChargeResultSuccessfulInfo;
    private TextView mChargeResultTitle;
    private TextView mChargeResultPendingTime;
    private LinearLayout mChargeResultBack;
    private LinearLayout mChargeResultOK;
    private TextView mChargeResultPendingNote;
    private TextView mChargeResultSuccessfulNote;
    private LinearLayout mRechargeResult, mRechargeResultRechargeInfo;
    private ImageView mChargeResultHelp;
    private Button mChargeResultOKBtn;

    //selectNumber
    private AdjustPanLinearLayout mSelectNumberParentView;
    private ImageView mPhoneBookIV;
    private EditText mPhoneNumberET;
    /**
     * Kept so setListenersForSelectNumber can remove the previous watcher before adding a new one.
     * Without that, each rebind would stack another watcher on the same field, and all of them
     * would run on every keystroke.
     */
    private TextWatcher mPhoneNumberWatcher;
    private RelativeLayout mCountryCodeLayout, mCountryCodeDisplayLayout;
    private TextView mCountryCodeTV;
    private TextView mCountryNameTV;
    private LinearLayout mBacklayout;
    private LinearLayout mHelpLayout, mChargeTipLayout, mCountryCodeTipLayout;
    private Button mNextButton;
    /**
     * State of the select-number page, with mCountryCode holding digits only, without "+". It is
     * reset to null when that page is built, when a country is reported unsupported, and when the
     * user cancels after a country check timeout.
     */
    private String mCountryCode, mCountryName, mPhoneNumber, mIsoCode;

    //selectProduct
    private LinearLayout mSelectProductTopBack;
    private ListView mSelectProductAmountList;
    private ScrollView mSelectProductLayout;
    private ProgressBar mSelectProductLoadingBar;
    private TextView tv_select_product_tip_bottom;

    private LinearLayout mSelectProductCustomerInfo;
    private View mSelectProductCustomerInfoView;
    private ProductAdapter mAmountAdapter;
    private TextView mConfirmPaymentHolderName, mConfirmPaymentCardNumber,
            mConfirmPaymentExpirationMonth, mConfirmPaymentExpirationYear, mConfirmPaymentCvvCvc,
            mConfirmPaymentCountry, mConfirmPaymentPostCode, mConfirmPaymentBillingAddress;
    private Button mConfirmPaymentEdit, mConfirmPaymentSubmit;

    /**
     * Product last tapped in the amount list, kept while the choose-product request is running.
     */
    private TelbeZoProduct mTempProduct;
    private LinearLayout mConfirmPaymentTopBack;
    private String intentPhoneNumber;
    private ContactListItemModel mContactModel;
    private ContactListItemModel mBackupContactModel;
    /**
     * Contact found for a charge's target number. The detail page's background thread writes it
     * and hands it to the main thread through mHandler. initChargeResultPage runs its own lookup
     * only while this is null and otherwise reuses it.
     */
    private ContactListItemModel findContactModel;
    private String mBackTargetPhoneNumber;
    private String mBackCountryCode;
    private String mBackIsoCode;
    private TelbeZoPromotion mPushedProm;
    /**
     * Promotion tied to the chosen country. It is taken from a pushed promotion that has not yet
     * ended, or from the first of the country's promotions, and every check-country event clears
     * it. verifyRechargedPhoneNumber uses it only when its ISO code equals mIsoCode.
     */
    private TelbeZoPromotion mMatchedProm;
    private ArrayList<TelbeZoPromotion> mPushedPromList;
    private TelbeZoChargeModel mIntentChargeModel;

    /**
     * setPhoneNumberMaxLength swaps between these two filters. LengthFilter counts every character
     * in the field, so the 14-character limit for code "1" includes any formatting characters the
     * US watcher inserts. Every other code is limited to 11 characters.
     */
    private InputFilter[] mUSPhoneInputFilter = new InputFilter[]{new InputFilter.LengthFilter(14)};
    private InputFilter[] mOtherPhoneInputFilter = new InputFilter[]{new InputFilter.LengthFilter(11)};

    /**
     * Retry dialog shown by ProductListTimeoutTimer. A product list reply that arrives after the
     * timeout dismisses it and clears this field, so the dialog does not stay on screen over a
     * loaded list.
     */
    private CustomDialog mGetProductTimeOutDialog;

    private TextView tv_select_commission_pay_value;
    private TextView tv_select_commission_country;
    private TextView tv_select_commission_operator;
    private TextView tv_select_commission_send_to;
    private TextView tv_select_commission_amount;
    private View mSelectCommissionTopBack;
    private TextView tv_select_commission_promotion;
    private LinearLayout mConfirmPayCustomerInfo;
    private LinearLayout mConfirmPayChargeInfo;
    private DispatchTouchEventLinearLayout mSelectPayTypesLayout;
    private LinearLayout layout_pay_detail;
    private GridView mSelectPayCardsGrid;
    private LinearLayout mSelectPayChargeInfo;
    private LinearLayout mSelectPayPayInfo;
    private LinearLayout mSelectPayTopBack;
    private ScrollView mSelectNumberScrollView;
    private LinearLayout mCardListLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inte_topup_send_money);
        GaTracker.getInstance().trackScreen(TAG);

        // Every init...Page method calls Tools.PutMap on this map, so it has to exist before the
        // first page is chosen below.
        pageMap = new HashMap<Integer, LinearLayout>();
        mActivity = this;

        // Both registrations come before any page is built, because building a page can already
        // send requests, such as requestChargeHistory or a country check, whose replies reach the
        // @Subscribe methods. onDestroy undoes both registrations.
        TelbeZoManager.getInstance().setActivity(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            mPushedProm = (TelbeZoPromotion) intent.getSerializableExtra(INTENT_PUSHED_PROM);
            mContactModel = (ContactListItemModel) intent.getSerializableExtra(INTENT_CONTACT_MODEL);
            intentPhoneNumber = intent.getStringExtra(INTENT_PHONE_NUMBER);
            mIntentChargeModel = (TelbeZoChargeModel) intent.getSerializableExtra(INTENT_CHARGE_MODEL);
        }

        TelbeZoChargeModel pendingChargeModel = null;
        TelbeZoChargeModel payedChargeModel = null;
        ArrayList<TelbeZoChargeModel> chargeHistory = TelbeZoManager.getInstance().getChargeHistory();
        // With several paid or pending entries, the loop keeps the last of each in list order. The
        // list is iterated without a null check, so getChargeHistory is expected to return a list,
        // which may be empty.
        for (TelbeZoChargeModel chargeModel : chargeHistory) {
            if (chargeModel.status == TelbeZoChargeModel.STATUS_PAYD) {
                payedChargeModel = chargeModel;
            } else if (chargeModel.status == TelbeZoChargeModel.STATUS_PENDDING) {
                pendingChargeModel = chargeModel;
            }
        }

        // A refresh is requested whenever a paid or pending charge exists. When it arrives,
        // handleDTTelbeZoGetChargeHistoryResponse swaps in the updated entry by transactionId.
        if (payedChargeModel != null || pendingChargeModel != null) {
            //whenever there is a pending/payed charge in history, update charge history list
            TelbeZoManager.getInstance().requestChargeHistory();
        }

        // First page, in order of priority: the charge passed in the intent (detail page), then a
        // pending charge, then a paid charge (both on the result page), then a pushed promotion, a
        // contact or a phone number (all on the number page), and otherwise history or an empty
        // number page.
        if (mIntentChargeModel != null) {
            initChargeHistoryDetail(mIntentChargeModel);
        } else if (pendingChargeModel != null) {
            initChargeResultPage(pendingChargeModel);
        } else if (payedChargeModel != null) {
            initChargeResultPage(payedChargeModel);
        } else if (mPushedProm != null) {
            initSelectNumberPage(mPushedProm);
        } else if (mContactModel != null) {
            initSelectNumberPage(null);
            // The explicit phone number extra wins over the contact's own number. Both go through
            // updateCustomerInfoByPhoneNumber, which splits off a detected country code and fills
            // the country views.
            if (org.apache.commons.lang.StringUtils.isEmpty(intentPhoneNumber)) {
                updateCustomerInfoByPhoneNumber(mContactModel.getContactNum());
            } else {
                updateCustomerInfoByPhoneNumber(intentPhoneNumber);
            }
        } else if (intentPhoneNumber != null) {
            initSelectNumberPage(null);
            updateCustomerInfoByPhoneNumber(intentPhoneNumber);
        } else {
            goToChargeFirstPage();
        }

        DtAppInfo.getInstance().setUploaded(true);
        SharedPreferencesUtil.saveEnterSendMoney();
        AppSeeUtil.startRecording();

        // System back goes through backView, so it walks the page stack the same way the on-screen
        // back arrows do.
        registerBackPressedCallback(true, () -> backView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once mActivity is null, the dialog helpers that check it return without showing
        // anything. The cached product list is cleared, so the next instance of this screen asks
        // the server again.
        mActivity = null;
        pageMap = null;
        TelbeZoManager.getInstance().resetActivity();
        TelbeZoManager.getInstance().clearProductListCache();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled, and the returned intent is then read without a null check, so
        // each picker must return data with OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 200 is the request code passed to SelectCountryActivity.start when the country
                // row is clicked. The ISO code is looked up from the returned country name.
                case 200:
                    if (ToolsForConnect.CheckNetworkStatusForLogined(mActivity)) {
                        String CountryName = intent.getStringExtra("CountryName");
                        String CountryCode = intent.getStringExtra("CountryCode");
                        String IsoCode = ToolsForCountryCode.GetIsoCodeForCountryName(CountryName);

                        TZLog.i(TAG, "onActivityResult, selected country info:" + String.format("%s-%s", CountryCode, IsoCode));

                        // The country row's click stores the displayed name and code, or empty
                        // strings while the tip layout shows, just before opening the picker. A
                        // first pick (for example, "" compared with "44") always differs and
                        // switches the row to its display form; picking the same country again
                        // leaves the layouts as they are.
                        if (!CountryCode.equals(mCountryCode) || !CountryName.equals(mCountryName)) {
                            mCountryCodeTipLayout.setVisibility(View.GONE);
                            mCountryCodeDisplayLayout.setVisibility(View.VISIBLE);
                        }

                        mCountryCode = CountryCode;
                        mIsoCode = IsoCode;
                        mCountryName = CountryName;
                        mCountryNameTV.setText(CountryName);
                        mCountryCodeTV.setText(CountryCode);
                        // The length filter is applied at once. The server's support answer
                        // arrives later in handleTelbeZoCheckCountryEvent, and a timeout opens
                        // showDialogWhenCheckCountryTimeout.
                        setPhoneNumberMaxLength(CountryCode);
                        checkCountrySupport(CountryCode, IsoCode);
                    }
                    break;
                case REQUEST_CODE_MORE_RECHARGE_HISTORY:
                    // The more-history screen returns the picked charge as a Serializable
                    // "rechargeItem"; when it is absent nothing happens.
                    TelbeZoChargeModel telbeZoChargeModel =
                            (TelbeZoChargeModel) intent.getSerializableExtra("rechargeItem");
                    if (null != telbeZoChargeModel) {
                        initChargeHistoryDetail(telbeZoChargeModel);
                    }
                    break;
                // 12 is the request code used when starting SelectContactActivity from the phone
                // book icon. The picked contact's number then fills the number page.
                case 12:
                    if (ToolsForConnect.CheckNetworkStatusForLogined(mActivity)) {
                        ContactListItemModel tmpContactModel = (ContactListItemModel) intent.getSerializableExtra("ContactModel");
                        updateCustomerInfoByContactModel(tmpContactModel);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * aluDigits is a numeric country code, and zero or negative values leave everything untouched.
     * Fields and views change only when the lookup yields a non-empty country name. mIsoCode is
     * not set here, so callers set it themselves.
     */
    public void setCountryAndCode(short aluDigits) {
        String defaultCountryName = DTApplication.getInstance().getResources().getString(R.string.default_country_name);
        if (aluDigits > 0) {
            String countryName = ToolsForCountryCode.getCountryNameForCountryCode(aluDigits);
            // When the looked-up name equals the default country name resource, the stored and
            // displayed code becomes 86, while the name shown stays the looked-up one.
            if (defaultCountryName.equals(countryName)) {
                aluDigits = 86;
            }
            if (countryName != null && !countryName.isEmpty()) {
                if (mCountryCodeDisplayLayout.getVisibility() == View.GONE) {
                    mCountryCodeDisplayLayout.setVisibility(View.VISIBLE);
                    mCountryCodeTipLayout.setVisibility(View.GONE);
                }
                mCountryCode = String.valueOf(aluDigits);
                mCountryName = countryName;
                mCountryNameTV.setText(countryName);
                mCountryCodeTV.setText(String.valueOf(aluDigits));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.charge_history_back) {
            // Unlike the other back arrows, this one closes the whole activity instead of popping
            // one page.
            finish();
        } else if (id == R.id.send_money_country_layout) {
            // The values saved here are the ones onActivityResult compares against to decide
            // whether the picker returned a different country.
            String selectedCountryName = "";
            String selectedCountryCode = "";
            if (mCountryCodeDisplayLayout.getVisibility() == View.VISIBLE) {
                selectedCountryName = mCountryNameTV.getText().toString().trim();
                selectedCountryCode = mCountryCodeTV.getText().toString().trim();
            }
            mCountryCode = selectedCountryCode;
            mCountryName = selectedCountryName;
            SelectCountryActivity.start(this, selectedCountryName, selectedCountryCode, 200);
            ToolsForAll.hideSoftInputMethod(mActivity);
        } else if (id == R.id.send_money_select_contact) {
            if (ToolsForConnect.CheckNetworkStatusForLogined(mActivity)) {
                Intent startCallPhoneContact = new Intent(this, SelectContactActivity.class);
                startCallPhoneContact.putExtra("title", getResources().getString(R.string.calling_rates_selector_title));
                startActivityForResult(startCallPhoneContact, 12);

            }
        } else if (id == R.id.send_money_next) {
            clickOnNext();
        } else if (id == R.id.send_money_help) {
            TelbeZoManager.getInstance().openWebHelp(mActivity, R.string.inte_topup_help_title, UrlConstants.telbeZoHelp);
        } else if (id == R.id.charge_history_help) {
            TelbeZoManager.getInstance().openWebHelp(mActivity, R.string.inte_topup_help_title, UrlConstants.telbeZoHelp);
        } else if (id == R.id.charge_detail_help) {
            TelbeZoManager.getInstance().openWebHelp(mActivity, R.string.inte_topup_help_title, UrlConstants.telbeZoChargeDetailHelp);
        } else if (id == R.id.send_money_back || id == R.id.select_product_back || id == R.id.confirm_payment_back
                || id == R.id.charge_detail_back || id == R.id.send_money_back || id == R.id.select_commission_back) {
            // Each page's back arrow, the select-commission one included, uses the same page-stack
            // logic as system back.
            backView();
        } else if (id == R.id.charge_result_back) {
            backView();
        } else if (id == R.id.charge_result_ok_layout) {
            // On the result page, failed charges do nothing on this tap. Pending or paid charges
            // open the result help page, since their OK button is hidden and a help icon is shown
            // instead. Any other status, including complete, goes through backView, which sends a
            // completed charge to the history list.
            if (mTopupChargeModel.status == TelbeZoChargeModel.STATUS_TRANSFER_FAILED
                    || mTopupChargeModel.status == TelbeZoChargeModel.STATUS_REFUND_FAILED) {
                // failed charges: nothing to do here
            } else if (mTopupChargeModel.status == TelbeZoChargeModel.STATUS_PENDDING
                    || mTopupChargeModel.status == TelbeZoChargeModel.STATUS_PAYD) {
                TelbeZoManager.getInstance().openWebHelp(mActivity, R.string.inte_topup_help_title, UrlConstants.telbeZoChargeResultHelp);
            } else {
                backView();
            }
        } else if (id == R.id.charge_history_recharge_new) {
            // Pushes a fresh, empty number page on top of the history page, so back returns to
            // history.
            initSelectNumberPage(null);
        } else if(id == R.id.charge_detail_recharge){
            clickOnRecharge();
        }
    }

    /**
     * The support result arrives as an TelbeZoCheckCountryEvent. A timeout offers a retry or a
     * reset of the country.
     */
    private void checkCountrySupport(String countryCode, String isoCode) {
        if (ToolsForConnect.CheckNetworkStatusForLogined(mActivity)) {
            TelbeZoManager.getInstance().checkCountrySupport(countryCode, isoCode, new DTActivity.TimeoutCallback() {
                @Override
                public void onTimeout() {
                    showDialogWhenCheckCountryTimeout();
                }
            });
        }
    }

    /**
     * Downloads the flag image for isoCode into TelbeZoManager's flag directory unless a non-empty
     * file already exists at the local path. On success it posts TelbeZoDownloadFlatEvent, and
     * handleTelbeZoDownloadFlatEvent rebuilds the product page's customer info view.
     */
    private void downloadFlatFromS3Server(String isoCode) {

        String localFlatPath = TelbeZoManager.getInstance().getCountryLogoPath(isoCode);
        // The saved file takes the last path segment of the local path, so ".../flags/xx.png" is
        // stored as "xx.png" in the flag directory.
        String fileName = localFlatPath.substring(localFlatPath.lastIndexOf("/") + 1, localFlatPath.length());
        TZLog.i(TAG, "fileName is ---> " + fileName);
        TZLog.i(TAG, "downloadFlatFromS3Server, localFlatPath:" + localFlatPath);
        if (org.apache.commons.lang.StringUtils.isEmpty(localFlatPath)) {
            return;
        }
        File flatFile = new File(localFlatPath);
        // A zero-length file left by an earlier attempt does not count, so the download is tried
        // again in that case.
        if (flatFile.exists() && flatFile.isFile() && flatFile.length() > 0) {
            TZLog.i(TAG, "downloadFlatFromS3Server, local flat file exists.");
            return;
        }

        String s3FlatPath = TelbeZoManager.getInstance().getCountryLogoUrl(isoCode);
        TZLog.i(TAG, "downloadFlatFromS3Server, s3FlatPath:" + s3FlatPath);
        if (org.apache.commons.lang.StringUtils.isEmpty(s3FlatPath)) {
            return;
        }

        // The request runs asynchronously. On error it only logs and posts no event, so the
        // customer info view built earlier stays as it is.
        OkHttpUtils
                .get()
                .url(s3FlatPath)
                .build()
                .execute(new FileCallBack(TelbeZoManager.getInstance().getFlatDir(), fileName)
                {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TZLog.i(TAG, "downloadFlatFromS3Server, downloadAsyn failed.");

                    }

                    @Override
                    public void onResponse(File response, int id) {
                        String absolutePath = response.getAbsolutePath();
                        TZLog.i(TAG, "downloadFlatFromS3Server, downloadAsyn completed, absolutePath:" + absolutePath);
                        TelbeZoDownloadFlatEvent downloadEvent = new TelbeZoDownloadFlatEvent();
                        downloadEvent.setFlatPath(absolutePath);
                        org.greenrobot.eventbus.EventBus.getDefault().post(downloadEvent);
                    }
                });

    }

    private void submitPayment() {

    }

    private boolean isSandboxMode() {
        return false;
    }

    /**
     * pageMap holds the stack of pages shown in this activity. With one page or fewer, back closes
     * the activity, except on a completed charge's result page, which goes to the charge history list.
     */
    public void backView() {
        TZLog.i(TAG, "backView");
        if (pageMap.size() > 1 || (mCurrentLayout.getId() == R.id.send_money_charge_result && mTopupChargeModel != null
                && mTopupChargeModel.status == TelbeZoChargeModel.STATUS_COMPLETE)) {
            // On the result page, the outcome depends on the charge status: complete returns to
            // history, pending or paid closes the activity, and any other status clears the stack
            // down to its first page. In every case the method returns without the one-page pop
            // below.
            if (mCurrentLayout.getId() == R.id.send_money_charge_result && mTopupChargeModel != null) {
                if (mTopupChargeModel.status == TelbeZoChargeModel.STATUS_COMPLETE) {
                    // a successful charge returns to the charge history list
                    LinearLayout chargeHistoryLayout = pageMap.get(0);
                    if (chargeHistoryLayout != null && chargeHistoryLayout.getId() == R.id.send_money_charge_history) {
                        mCurrentLayout = Tools.ClearMapToFirst(pageMap, mActivity);
                        updateChargeHistory();
                    } else {
                        initChargeHistoryPage(true);
                    }
                } else if (mTopupChargeModel.status == TelbeZoChargeModel.STATUS_PENDDING ||
                        mTopupChargeModel.status == TelbeZoChargeModel.STATUS_PAYD) {
                    // A charge that is still pending or paid leaves the screen entirely rather
                    // than going back to earlier pages.
                    finish();
                } else {
                    mCurrentLayout = Tools.ClearMapToFirst(pageMap, mActivity);
                    rebindListeners();
                }
                return;
            }
            // Hiding the keyboard is queued on mHandler for 10 ms instead of being done at once,
            // so it runs after this click handling and the page switch below have finished.
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SOFTINPUT, 10);
            mCurrentLayout = Tools.MoveMap(pageMap, mCurrentLayout, mActivity);
            rebindListeners();

        } else {
            finish();
        }
    }

    /**
     * Called after MoveMap or ClearMapToFirst makes an earlier page current. That page's listeners
     * are attached again through the same methods its init used, and the history page also redraws
     * from TelbeZoManager's cached list. Result, detail and confirm-payment pages are not rebound
     * here.
     */
    private void rebindListeners() {
        if (mCurrentLayout == null) {
            return;
        }
        int id = mCurrentLayout.getId();
        if (id == R.id.send_money_select_number) {
            setListenersForSelectNumber();
        } else if (id == R.id.send_money_select_product) {
            setListenersForSelectProduct();
        } else if (id == R.id.send_money_select_pay) {
            setListenersForSelectPay();
        } else if (id == R.id.send_money_charge_history) {
            displayChargeHistoryList(TelbeZoManager.getInstance().getChargeHistory());
            setListenerForChargeHistory();
        }
    }

    private static final int MSG_WHAT_SHOW_SOFTINPUT = 0;
    private static final int MSG_WHAT_HIDE_SOFTINPUT = 1;
    private static final int MSG_WHAT_UPDATE_CUSTOMER_INFO = 2;

    /**
     * Created on the activity's main thread, so the implicit looper is the main one.
     * MSG_WHAT_UPDATE_CUSTOMER_INFO lets the contact lookup thread pass its result to the main
     * thread, where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_SHOW_SOFTINPUT:
                    ToolsForAll.ShowInputMethod(mActivity);
                    break;
                case MSG_WHAT_HIDE_SOFTINPUT:
                    ToolsForAll.hideSoftInputMethod(mActivity);
                    break;
                case MSG_WHAT_UPDATE_CUSTOMER_INFO:
                    updateCustomerInfoView(displayModel, findContactModel);
                    break;
                default:
                    break;
            }
        }
    };

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBillingKeyInfoResponse(BillingKeyInfoResponse response) {
        createDeviceCollector();
        startCollect();
    }

    private void createDeviceCollector() {
    }

    /**
     * Changes state only from INIT. A second BillingKeyInfoResponse therefore finds RUNNING and
     * changes nothing.
     */
    private void startCollect() {
        TZLog.i(TAG, "start collect collector state " + mCollectState);
        if (mCollectState == DeviceCollectorState.INIT) {
            mCollectState = DeviceCollectorState.RUNNING;
            TZLog.i(TAG, "leave start collect device seesion id");
        }
    }

    private String getPublicKey() {
        return "";
    }

    /**
     * Country code "1" gets the 14-character filter and any other code, such as "44", gets 11.
     * setFilters replaces every filter on the field rather than adding to them.
     */
    private void setPhoneNumberMaxLength(String countryCode) {
        InputFilter[] currentFilter;
        if ("1".equals(countryCode)) {
            currentFilter = mUSPhoneInputFilter;
        } else {
            currentFilter = mOtherPhoneInputFilter;
        }
        mPhoneNumberET.setFilters(currentFilter);
    }

    /**
     * Shown when the product list is empty or the server returns error 50110 or 50111. Nothing is
     * shown once the activity is destroyed or the app is in the background. On OK, any page other
     * than the number page, such as the detail page after a recharge attempt, goes back one page.
     */
    public void showPhoneNumberCanotCharged() {
        TZLog.i(TAG, "showPhoneNumberCanotCharged");
        if (mActivity == null || DTApplication.getInstance().isAppInBackground()) {
            return;
        }
        CustomDialog.createSimpleDialog(mActivity, mActivity.getString(R.string.error),
                mActivity.getString(R.string.inte_topup_recharge_phone_number_not_supported),
                3, mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mCurrentLayout.getId() != R.id.send_money_select_number) {
                            backView();
                        }
                    }
                });
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDTTelbeZoGetProductListResponse(DTTelbeZoGetProductListResponse response) {
        // The timeout dialog is closed before the reply is handled, so a reply arriving after the
        // timeout does not leave the retry prompt over the result.
        if (mGetProductTimeOutDialog != null) {
            mGetProductTimeOutDialog.dismiss();
            mGetProductTimeOutDialog = null;
        }
        if (null != response) {
            TZLog.i(TAG, "onEventMainThread, DTTelbeZoGetProductListResponse, errorCode:" + response.getErrCode());
            // Stops whichever wait indicator the current page showed: the product page has an
            // inline loading bar, and the other pages use the activity's waiting dialog.
            if (mCurrentLayout.getId() == R.id.send_money_select_product) {
                mSelectProductLoadingBar.setVisibility(View.GONE);
            } else if (mCurrentLayout.getId() == R.id.send_money_select_pay) {
                mActivity.dismissWaitingDialog();
            } else if (mCurrentLayout.getId() == R.id.send_money_confirm_payment) {
                mActivity.dismissWaitingDialog();
            } else if (mCurrentLayout.getId() == R.id.send_money_charge_history_detail) {
                mActivity.dismissWaitingDialog();
            } else if (mCurrentLayout.getId() == R.id.send_money_select_number) {
                mActivity.dismissWaitingDialog();
            }

            GaTracker.getInstance().sendRoutedEvent("inte_topup", "topup_get_products_errorcode",
                    String.valueOf(response.getErrCode()), 0);
            if (response.getErrCode() == 0) {
                ArrayList<TelbeZoProduct> productList = response.productList;
                if (productList != null && productList.size() != 0) {
                    // A non-empty list is routed by the current page. The product page and the
                    // number page both call initSelectProductPage with the list, and the detail
                    // page goes to handleRechargeAgain. On any other page the list is dropped.
                    if (mCurrentLayout.getId() == R.id.send_money_select_product) {
                        TZLog.i(TAG, "onEventMainThread, DTTelbeZoGetProductListResponse, goto initSelectProductPage");
                        initSelectProductPage(productList);
                    } else if (mCurrentLayout.getId() == R.id.send_money_charge_history_detail) {
                        TZLog.i(TAG, "onEventMainThread, DTTelbeZoGetProductListResponse, goto handleRechargeAgain");
                        handleRechargeAgain(mTopupChargeModel, productList);
                    } else if (mCurrentLayout.getId() == R.id.send_money_select_number) {
                        TZLog.i(TAG, "onEventMainThread, DTTelbeZoGetProductListResponse, goto initSelectProductPage");
                        initSelectProductPage(productList);
                    }
                } else {
                    showPhoneNumberCanotCharged();
                    GaTracker.getInstance().sendRoutedEvent("inte_topup", "topup_get_products_empty",
                            null, 0);
                }
            } else if (response.getErrCode() == 50110
                    || response.getErrCode() == 50111) {
                showPhoneNumberCanotCharged();
            } else {
                showDialogForInvalidResponse("" + response.getErrCode());
            }
        }
    }

    /**
     * The server accepted the chosen product (TelbeZoManager shows a refusal itself), so the wait for it ends.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDTTelbeZoChooseProductResponse(DTTelbeZoChooseProductResponse response) {
        mActivity.dismissWaitingDialog();
    }

    /**
     * Without a network connection mTopupChargeModel keeps its current value. Otherwise it is
     * replaced by cloneModel(displayModel), while the oldModel argument that handleRechargeAgain
     * received still refers to the model held before.
     */
    private void rechargeProductsFinishCheck() {
        if (ToolsForConnect.CheckNetworkStatusForLogined(mActivity)) {
            mTopupChargeModel = TelbeZoChargeModel.cloneModel(displayModel);
            mTopupChargeModel.getPayType();
            GaTracker.getInstance().sendRoutedEvent("inte_topup", "topup_recharge_again", null, 0);
        }
    }

    /**
     * Builds the result page for a charge and pushes it onto pageMap. mPendingChargeModel is
     * cleared first and set again only for pending or paid charges, so history refreshes redraw
     * this page only while the charge is unfinished.
     */
    private void initChargeResultPage(TelbeZoChargeModel telbeZoChargeModel) {
        if (telbeZoChargeModel == null) {
            return;
        }
        TZLog.i(TAG, "initChargeResultPage");
        mPendingChargeModel = null;
        mTopupChargeModel = telbeZoChargeModel;
        Tools.AddPageView(this, R.id.send_money_charge_result, R.layout.activity_inte_topup_charge_result);
        mCurrentLayout = (LinearLayout) findViewById(R.id.send_money_charge_result);
        Tools.PutMap(pageMap, mCurrentLayout);

        // A customer without an attached contact gets one looked up by target number, here on the
        // main thread. The result is attached even when it is null.
        if (mTopupChargeModel.getCustomer() != null && mTopupChargeModel.getCustomer().getContactModel() == null) {
            if (findContactModel == null) {
                findContactModel = ContactDataManager.getInstance().findContactByNumber(
                        mTopupChargeModel.getCustomer().getTargetPhoneNumber());
            }
            mTopupChargeModel.getCustomer().setContactModel(findContactModel);
        }

        mChargeResultTitle = (TextView) mCurrentLayout.findViewById(R.id.charge_result_title);
        mChargeResultBack = (LinearLayout) mCurrentLayout.findViewById(R.id.charge_result_back);
        mChargeResultOK = (LinearLayout) mCurrentLayout.findViewById(R.id.charge_result_ok_layout);
        mChargeResultOKBtn = (Button) mCurrentLayout.findViewById(R.id.charge_result_ok);
        mChargeResultHelp = (ImageView) mCurrentLayout.findViewById(R.id.charge_result_help);
        mRechargeResult = (LinearLayout) mCurrentLayout.findViewById(R.id.recharge_result);
        mRechargeResultRechargeInfo = (LinearLayout) mCurrentLayout.findViewById(R.id.recharge_result_recharge_info);
        // The info container is emptied before a status view is added, because
        // handleDTTelbeZoGetChargeHistoryResponse can rebuild this page for the same charge.
        mRechargeResultRechargeInfo.removeAllViews();

        mChargeResultPendingNote = (TextView) mCurrentLayout.findViewById(R.id.charge_result_pending_note);
        mChargeResultSuccessfulNote = (TextView) mCurrentLayout.findViewById(R.id.charge_result_successful_note);
        // The notes, help icon and OK button are reset before the status branch, so a rebuild
        // after a status change keeps nothing from the previous status.
        mChargeResultPendingNote.setVisibility(View.GONE);
        mChargeResultSuccessfulNote.setVisibility(View.GONE);

        mChargeResultHelp.setVisibility(View.GONE);
        mChargeResultOKBtn.setVisibility(View.VISIBLE);

        // Complete hides the back arrow and shows the success view, plus the success note when
        // topupType is 1. Pending hides OK, shows help and the pending note, and stays in
        // mPendingChargeModel. Failed statuses relabel OK as "report". Paid shows the processing
        // view and stays in mPendingChargeModel. Any other status keeps only the reset views.
        if (mTopupChargeModel.status == TelbeZoChargeModel.STATUS_COMPLETE) {
            mChargeResultBack.setVisibility(View.GONE);
            mChargeResultTitle.setText(R.string.inte_topup_recharge_successful);
            mChargeResultTitle.setPadding(ToolsForAll.dip2px(mActivity, 16), 0,
                    ToolsForAll.dip2px(mActivity, 16), 0);
            mRechargeResultRechargeInfo.addView(TelbeZoDisplayViews.rechargeSuccessfulView(mActivity));
            if (mTopupChargeModel.topupType == 1) {
                mChargeResultSuccessfulNote.setVisibility(View.VISIBLE);
            }
        } else if (mTopupChargeModel.status == TelbeZoChargeModel.STATUS_PENDDING) {
            mChargeResultTitle.setText(R.string.inte_topup_recharge_pending);
            mChargeResultOKBtn.setVisibility(View.GONE);
            mChargeResultHelp.setVisibility(View.VISIBLE);
            mRechargeResultRechargeInfo.addView(TelbeZoDisplayViews.rechargePendingView(mActivity, mTopupChargeModel));
            mPendingChargeModel = telbeZoChargeModel;
            mChargeResultPendingNote.setVisibility(View.VISIBLE);
        } else if (mTopupChargeModel.status == TelbeZoChargeModel.STATUS_REFUND_FAILED ||
                mTopupChargeModel.status == TelbeZoChargeModel.STATUS_TRANSFER_FAILED) {
            mChargeResultTitle.setText(R.string.inte_topup_recharge_fail);
            mChargeResultOKBtn.setText(R.string.report);
            mRechargeResultRechargeInfo.addView(TelbeZoDisplayViews.rechargeFailedView(mActivity, mTopupChargeModel));
        } else if (mTopupChargeModel.status == TelbeZoChargeModel.STATUS_PAYD) {
            mChargeResultTitle.setText(R.string.inte_topup_dealing_payment);
            mChargeResultOKBtn.setVisibility(View.GONE);
            mChargeResultHelp.setVisibility(View.VISIBLE);
            mPendingChargeModel = telbeZoChargeModel;
            // The log reads getProduct() without a null check, so a paid charge must carry a
            // product.
            TZLog.i(TAG, "initChargeResultPage, status payed, commission:" + mTopupChargeModel.commission + ", takeCommission:" + mTopupChargeModel.getProduct().takeCommission);
            mRechargeResultRechargeInfo.addView(TelbeZoDisplayViews.rechargeProcessingView(mActivity, mTopupChargeModel));
        }
        setListenersForChargeResult();
    }

    /**
     * With backTo true, the history page is put in the first slot and everything above it is
     * cleared, leaving history as the only page. With false, it is pushed on top like any other
     * page.
     */
    private void initChargeHistoryPage(boolean backTo) {
        Tools.AddPageView(this, R.id.send_money_charge_history, R.layout.activity_inte_topup_charge_history);
        mCurrentLayout = (LinearLayout) findViewById(R.id.send_money_charge_history);
        if (backTo) {
            Tools.PutMapInFirst(pageMap, mCurrentLayout);
            mCurrentLayout = Tools.ClearMapToFirst(pageMap, mActivity);
        } else {
            Tools.PutMap(pageMap, mCurrentLayout);
        }

        mChargeHistoryBack = (LinearLayout) mCurrentLayout.findViewById(R.id.charge_history_back);
        mChargeHistoryHelp = (LinearLayout) mCurrentLayout.findViewById(R.id.charge_history_help);
        mChargeHistoryListView = (ListView) mCurrentLayout.findViewById(R.id.charge_history_list);
        mRechargeNewPhone = (Button) mCurrentLayout.findViewById(R.id.charge_history_recharge_new);
        mChargeHistoryMore = (TextView) mCurrentLayout.findViewById(R.id.charge_history_more);
        updateChargeHistory();
        long lastTime = TelbeZoManager.getInstance().getChargeHistoryTime();
        // A refresh is requested only when history was never fetched (time 0) or was fetched more
        // than 300000 ms (5 minutes) ago. Fetched 4 minutes earlier, only the cached list is
        // shown. The reply redraws this page through handleDTTelbeZoGetChargeHistoryResponse.
        if (lastTime == 0 || (System.currentTimeMillis() - lastTime) > 300000L) {
            TelbeZoManager.getInstance().requestChargeHistory();
        }
        setListenerForChargeHistory();
    }

    private void updateChargeHistory() {
        ArrayList<TelbeZoChargeModel> chargeHistory = TelbeZoManager.getInstance().getChargeHistory();
        // The "more" link appears only above 10 entries, so 11 entries show it and 10 hide it.
        if (null != chargeHistory && chargeHistory.size() > 10) {
            mChargeHistoryMore.setVisibility(View.VISIBLE);
            // setFlags replaces all paint flags, including anti-aliasing, which is why
            // anti-aliasing is turned back on in the next line.
            mChargeHistoryMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mChargeHistoryMore.getPaint().setAntiAlias(true);
            mChargeHistoryMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TelbeZoSelectRechargeActivity.start(mActivity, REQUEST_CODE_MORE_RECHARGE_HISTORY);
                }
            });
        } else {
            mChargeHistoryMore.setVisibility(View.GONE);
        }
        TZLog.i(TAG, "initChargeHistoryPage, memory chargeHistory list size:" + chargeHistory.size());
        displayChargeHistoryList(chargeHistory);
    }

    private void setListenerForChargeHistory() {
        mChargeHistoryBack.setOnClickListener(this);
        mChargeHistoryHelp.setOnClickListener(this);
        mRechargeNewPhone.setOnClickListener(this);
    }

    private void setListenersForChargeResult() {
        mChargeResultBack.setOnClickListener(this);
        mChargeResultOK.setOnClickListener(this);
    }

    private void setListenersForSelectPay() {
        TZLog.i(TAG, "setListenersForSelectPay");
        mSelectPayTopBack.setOnClickListener(this);
    }

    /**
     * An empty list returns before touching the list view, so any adapter set earlier stays in
     * place. A new adapter is created on every call, because history refreshes call this again.
     */
    private void displayChargeHistoryList(final ArrayList<TelbeZoChargeModel> chargeHistory) {
        TZLog.i(TAG, "showChargeHistoryList, charge history size:" + chargeHistory.size());
        if (chargeHistory.size() == 0) {
            return;
        }
        View footerView = TelbeZoDisplayViews.inviteRewardView(mActivity);
        mChargeHistoryAdapter = new ChargeHistoryAdapter(mActivity, chargeHistory);
        // The footer is added only once, since this method runs on every refresh and a second
        // addFooterView would show the invite row twice.
        if (mChargeHistoryListView.getFooterViewsCount() == 0) {
            mChargeHistoryListView.addFooterView(footerView, null, true);
        }
        mChargeHistoryListView.setAdapter(mChargeHistoryAdapter);
        mChargeHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a footer, getAdapter() returns the ListView's wrapper, whose count includes
                // the footer. With 3 charges the count is 4, so position 3 is the invite row and
                // positions 0 to 2 map to adapter items.
                if (position == mChargeHistoryListView.getAdapter().getCount() - 1) {
                    boolean hasRewardCredit = AppConfig.getInstance().getInviteInterfaceBonus().EntranceEarnCredit;
                    GaTracker.getInstance().trackLoadView("InviteCreidtActivity", "[11]",
                            hasRewardCredit ? "[Bonus]" : "[NoBonus]");
                    Intent inviteIntent = new Intent(mActivity, InviteCreidtActivity.class);
                    inviteIntent.putExtra("forSendMoney", true);
                    mActivity.startActivity(inviteIntent);
                } else {
                    TelbeZoChargeModel telbeZoChargeModel = mChargeHistoryAdapter.getItem(position);
                    initChargeHistoryDetail(telbeZoChargeModel);
                }
            }
        });

        ToolsForListView.SetListViewHeightBasedOnChildren(mChargeHistoryListView);
    }

    private void updateCustomerCarrierInfo(TelbeZoCustomer customer) {
        // The carrier text view is searched in the current page, so the update only happens while
        // the product page is on top.
        if (mCurrentLayout.getId() == R.id.send_money_select_product) {
            TextView carrier = (TextView) mCurrentLayout.findViewById(R.id.customer_info_carrier);
            carrier.setText(customer.getCarrier());
            carrier.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The target comes from mTopupChargeModel's customer, which must already be set. When the
     * caller passes no listener, a ProductListTimeoutTimer is used, which offers retry or cancel
     * on timeout. clickOnRecharge passes its own listener, which only closes the waiting dialog.
     */
    private void getProductListFromServer(@Nullable DTTimer.TimerListener timerListener) {
        String countryCode = mTopupChargeModel.getCustomer().getCountryCode();
        String isoCode = mTopupChargeModel.getCustomer().getIsoCode();
        String targetNumber = mTopupChargeModel.getCustomer().getTargetPhoneNumber();
        if (timerListener == null) timerListener = new ProductListTimeoutTimer(countryCode, isoCode, targetNumber);
        TelbeZoManager.getInstance().getProductList(countryCode, isoCode, targetNumber, timerListener);
    }

    /**
     * Runs when a fresh product list arrives while the detail page is current, and matches the old
     * charge's product and promotion against that list.
     */
    private void handleRechargeAgain(TelbeZoChargeModel oldModel, ArrayList<TelbeZoProduct> newProductList) {
        rechargeProductsFinishCheck();

        String oldProductId = oldModel.getProduct().productId;
        TelbeZoPromotion oldPromotion = oldModel.getProduct().promotion;
        String oldPromotionId = null;
        if (oldPromotion != null) oldPromotionId = oldModel.getProduct().promotion.getPromotionId();
        boolean hasOldPromotion = oldPromotionId != null;
        TelbeZoProduct newProduct = null;
        ArrayList<TelbeZoProduct> newHugeProductList = new ArrayList<>();
        boolean currentPromotionValid = false;

        // newProduct is the entry with the old productId. currentPromotionValid is true only if
        // that entry still carries a promotion with the old id, and newHugeProductList collects
        // every product that has any promotion. For example, with old P2 on promotion A and new P1
        // (promotion B) and P2 (no promotion), the loop gives newProduct P2, invalid, and the list
        // [P1].
        for (TelbeZoProduct product : newProductList) {
            TelbeZoPromotion promotion = product.promotion;
            if (product.productId.equals(oldProductId)) {
                newProduct = product;
                if (promotion != null) {
                    currentPromotionValid = promotion.getPromotionId().equals(oldPromotionId);
                } else {
                    currentPromotionValid = false;
                }
            }
            if (promotion != null) {
                newHugeProductList.add(product);
            }
        }

        if (newProduct != null) {
            TelbeZoProduct oldProduct = mTopupChargeModel.product;

            // The commission pay type chosen on the product held in mTopupChargeModel is copied
            // onto the matching new product before the new product replaces the old one.
            if (oldProduct != null &&
                    (newProduct.commissionPayTypeChoosed = oldProduct.commissionPayTypeChoosed) == null) {
                newProduct.commissionPayTypes.size();
            }
            mTopupChargeModel.product = newProduct;
            updateMatchedProduct(mTopupChargeModel);
            TelbeZoCommissionPayType selectedCommissionPayType = mTopupChargeModel.product.commissionPayTypeChoosed;
            // If the chosen commission pay type is type 1 and its amount is more than
            // getElraniaCredit(), the product is kept in mTempProduct and the page stack moves
            // back one page. No banner is shown in that case.
            if (selectedCommissionPayType != null &&
                    selectedCommissionPayType.getType() == 1 &&
                    mTopupChargeModel.product.commissionPayTypeChoosed.getAmount() > CreditUtil.getElraniaCredit()) {
                mTempProduct = mTopupChargeModel.product;
                mCurrentLayout = Tools.MoveMap(pageMap, mCurrentLayout, mActivity);
                return;
            }
            // True when any promoted product costs more than the matched one. In the example
            // above, it is true when P1's amount is above P2's.
            boolean hasBiggerProduct = false;
            for (TelbeZoProduct product : newHugeProductList) {
                if (product.amount > newProduct.amount) {
                    hasBiggerProduct = true;
                    break;
                }
            }
            // The old promotion no longer applies: with no promoted products at all, the
            // "promotion invalid" banner is shown without an icon; otherwise a larger promoted
            // product gets the other-promotion banner. Without an old promotion, only a larger
            // promoted product brings a banner. Banners appear only while the select-pay or
            // confirm-payment page is current.
            if (hasOldPromotion) {
                if (!currentPromotionValid) {
                    if (newHugeProductList.size() == 0) {
                        if (mCurrentLayout.getId() == R.id.send_money_select_pay) {
                            mSelectPayBannerTip.setVisibility(View.VISIBLE);
                            mSelectPayBannerTip.setTipText(mActivity.getString(R.string.inte_topup_recharge_product_prom_invalid));
                            mSelectPayBannerTip.setIconVisibility(View.GONE);
                        } else if (mCurrentLayout.getId() == R.id.send_money_confirm_payment) {
                            mConfirmPayBannerTip.setVisibility(View.VISIBLE);
                            mConfirmPayBannerTip.setTipText(mActivity.getString(R.string.inte_topup_recharge_product_prom_invalid));
                            mConfirmPayBannerTip.setIconVisibility(View.GONE);
                        }
                    } else if (hasBiggerProduct) {
                        showBannerForHugeProm(newProductList);
                    }
                }
            } else {
                if (hasBiggerProduct) {
                    showBannerForHugeProm(newProductList);
                }
            }
        } else {
            // The old product is gone from the list. On the select-pay page, touches on the pay
            // types are blocked and a banner names the old local amount; tapping it moves back one
            // page and opens the product page with the new list.
            if (mCurrentLayout.getId() == R.id.send_money_select_pay) {
                mSelectPayTypesLayout.setDispatchTouchEvent(false);
                mSelectPayBannerTip.setVisibility(View.VISIBLE);
                mSelectPayBannerTip.setTipText(mActivity.getString(R.string.inte_topup_recharge_match_history_product_invalid, "" + oldModel.getProduct().localAmount));
                mSelectPayBannerTip.setIconVisibility(View.VISIBLE);
                mSelectPayBannerTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.MoveMap(pageMap, mCurrentLayout, mActivity);
                        initSelectProductPage(newProductList);
                    }
                });
            }
        }
    }

    private void clickOnNext() {
        // The check runs only when a country code is shown and the country tip layout is hidden;
        // the code text is trusted as digits by Short.valueOf below.
        ToolsForAll.hideSoftInputMethod(mActivity);
        String countryCode = mCountryCodeTV.getText().toString().trim();
        if (countryCode == null || countryCode.isEmpty() || mCountryCodeTipLayout.getVisibility() == View.VISIBLE) {
            showNoCountryCodeDialog();
            return;
        }

        mCountryCode = countryCode;
        mCountryName = mCountryNameTV.getText().toString().trim();
        // Everything but digits is removed, so "(415) 555-0100" becomes "4155550100".
        mPhoneNumber = mPhoneNumberET.getText().toString().trim().replaceAll("[^\\d]*", "");

        // Fewer than 7 digits opens the invalid-number dialog with the national number formatted
        // for the chosen country.
        if (mPhoneNumber.length() < 7) {
            String formattedNationalNumber = BindPhoneWarningDialogs.formatNationalNumber(Short.valueOf(mCountryCode), mPhoneNumber);
            BindPhoneWarningDialogs.showInvalidPhoneDialog(mActivity, mCountryCode, formattedNationalNumber);
            return;
        }

        // Digits that begin with the country code may have the code typed twice, so the user picks
        // between the number without it and the number as typed. With code "44" and
        // "447700900123", the two options are "7700900123" and "447700900123".
        if (mPhoneNumber.startsWith(mCountryCode)) {
            final String phoneWithoutCode = mPhoneNumber.substring(mCountryCode.length());

            final KeypadWarningDuplicateCountryCodeDialog dialog = new KeypadWarningDuplicateCountryCodeDialog(mActivity, R.style.KeyPadWarningDialog);
            dialog.setHighlights(false, true);
            dialog.setTitle(mActivity.getResources().getString(R.string.warning));
            dialog.setContent(mActivity.getResources().getString(R.string.inte_topup_recharge_phone_number_duplicate_country_code));
            dialog.setPhone1(mCountryCode, mCountryName, phoneWithoutCode);
            dialog.setPhone2(mCountryCode, mCountryName, mPhoneNumber);
            dialog.show();
            dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.getTryCallText().setVisibility(View.GONE);
            dialog.getCallIcon1().setVisibility(View.GONE);
            dialog.getCallIcon2().setVisibility(View.GONE);

            dialog.getLayout1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    String finalPhoneNumber = phoneWithoutCode;
                    // validate the chosen number again before using it
                    if (ActivationUtil.checkInternationalPrefix(mActivity, finalPhoneNumber)) {
                        mPhoneNumberET.setText("");
                        return;
                    }
                    // setText fires mPhoneNumberWatcher, which may reformat the text or clear it
                    // before the length check below. mPhoneNumber is updated to the shortened
                    // number.
                    mPhoneNumberET.setText(finalPhoneNumber);
                    mPhoneNumberET.requestFocus();
                    mPhoneNumberET.setSelection(mPhoneNumberET.length());
                    mPhoneNumber = finalPhoneNumber;
                    if (mPhoneNumber.length() < 7) {
                        String formattedNationalNumber = BindPhoneWarningDialogs.formatNationalNumber(Short.valueOf(mCountryCode), mPhoneNumber);
                        BindPhoneWarningDialogs.showInvalidPhoneDialog(mActivity, mCountryCode, formattedNationalNumber);
                        return;
                    }
                    verifyRechargedPhoneNumber();
                }
            });

            dialog.getLayout2().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // This option keeps mPhoneNumber as typed, so the full digit string, country
                    // code included, is what gets verified.
                    String finalPhoneNumber = mPhoneNumber;
                    // validate the chosen number again before using it
                    if (ActivationUtil.checkInternationalPrefix(mActivity, finalPhoneNumber)) {
                        mPhoneNumberET.setText("");
                        return;
                    }
                    mPhoneNumberET.setText(finalPhoneNumber);
                    mPhoneNumberET.requestFocus();
                    mPhoneNumberET.setSelection(mPhoneNumberET.length());
                    if (finalPhoneNumber.length() < 7) {
                        String formattedNationalNumber = BindPhoneWarningDialogs.formatNationalNumber(Short.valueOf(mCountryCode), finalPhoneNumber);
                        BindPhoneWarningDialogs.showInvalidPhoneDialog(mActivity, mCountryCode, formattedNationalNumber);
                        return;
                    }
                    verifyRechargedPhoneNumber();
                }
            });
            return;
        }
        verifyRechargedPhoneNumber();
    }

    /**
     * Works from the detail page. The product list reply lands in
     * handleDTTelbeZoGetProductListResponse while the detail page is current, which passes it to
     * handleRechargeAgain. The timer only closes the waiting dialog, and only when this activity
     * is the current one.
     */
    private void clickOnRecharge() {
        if (ToolsForConnect.CheckNetworkStatusForLogined(mActivity)) {
            mTopupChargeModel = TelbeZoChargeModel.cloneModel(displayModel);
            mActivity.showWaitingDialog(R.string.wait);
            getProductListFromServer(new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    DTActivity activity = DTApplication.getInstance().getCurrentActivity();
                    if (activity != null && activity instanceof TelbeZoSendMoneyActivity) {
                        activity.dismissWaitingDialog();
                    }
                }
            });
        }
    }

    private void clickOnSubmit() {
        if (ToolsForConnect.CheckNetworkStatusForLogined(TelbeZoSendMoneyActivity.this)) {
            TZLog.i(TAG, "initConfirmPaymentPage, click confirm");
            mActivity.showWaitingDialog(30000, R.string.wait, new DTActivity.TimeoutCallback() {

                @Override
                public void onTimeout() {
                    TelbeZoManager.getInstance().showNetworkPoorToast();
                }
            });
            if (mCollectState.equals(DeviceCollectorState.FINISHED)) {
                TZLog.i(TAG, "initConfirmPaymentPage, click confirm, collect state: finished");
                submitPayment();
            } else if (mCollectState.equals(DeviceCollectorState.RUNNING)) {
                TZLog.i(TAG, "initConfirmPaymentPage, click confirm, collect state: running");
                mNeedSubmitPurchaseRequest = true;
            } else if (mCollectState.equals(DeviceCollectorState.FAILED) || mCollectState.equals(DeviceCollectorState.INIT)) {
                TZLog.i(TAG, "initConfirmPaymentPage, click confirm, collect state: init or failed");
                submitPayment();
            }
        }
    }

    private void verifyRechargedPhoneNumber() {
        long sysTime, promStartTime;
        // Applies only when the matched promotion is for the ISO code now chosen. Otherwise the
        // confirmation dialog opens directly, with no promotion set in the manager by this method.
        if (mMatchedProm != null && mMatchedProm.getIsoCountryCode().equals(mIsoCode)) {
            sysTime = ToolsForTime.getCurrentTimeMillis();
            promStartTime = mMatchedProm.getDateFrom();
            if (promStartTime > sysTime) {
                TelbeZoManager.getInstance().setPromotion(null);
                // The time until the promotion starts is the countdown. For example, a start two
                // hours ahead gives 7200000 ms, which formatEstimatedTime renders. Both
                // placeholders of the tip string receive the same highlighted text.
                long timeout = promStartTime - sysTime;
                String countDown = highLightColor("" + TelbeZoManager.getInstance().formatEstimatedTime(mActivity, timeout));
                String promValidTip = mActivity.getString(R.string.inte_topup_prom_not_start_recharge_tip, countDown, countDown);
                CustomDialog.createTwoButtonDialog(mActivity, mActivity.getString(R.string.warning),
                        Html.fromHtml(promValidTip), null,
                        mActivity.getString(R.string.inte_topup_prom_not_start_continue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showDialogToVerifyPhoneNumber(mCountryCode, mCountryName, mPhoneNumber);
                            }
                        },
                        mActivity.getString(R.string.inte_topup_remind_me), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                TelbeZoManager.getInstance().remindMeWhenPromStart(mActivity, mMatchedProm);
                            }
                        });
            } else {
                // A promotion that has already started is stored in TelbeZoManager before the
                // number is confirmed, so the following product request runs with it set.
                TelbeZoManager.getInstance().setPromotion(mMatchedProm);
                showDialogToVerifyPhoneNumber(mCountryCode, mCountryName, mPhoneNumber);
            }
        } else {
            showDialogToVerifyPhoneNumber(mCountryCode, mCountryName, mPhoneNumber);
        }
    }

    /**
     * Acts only on the select-pay and confirm-payment pages. Tapping the banner opens the product
     * page with the whole new list, so the user can pick the promoted product.
     */
    private void showBannerForHugeProm(final ArrayList<TelbeZoProduct> productList) {
        if (mCurrentLayout.getId() == R.id.send_money_select_pay) {
            mSelectPayBannerTip.setVisibility(View.VISIBLE);
            mSelectPayBannerTip.setTipText(mActivity.getString(R.string.inte_topup_recharge_other_product_has_prom));
            mSelectPayBannerTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initSelectProductPage(productList);
                }
            });
        } else if (mCurrentLayout.getId() == R.id.send_money_confirm_payment) {
            mConfirmPayBannerTip.setVisibility(View.VISIBLE);
            mConfirmPayBannerTip.setTipText(mActivity.getString(R.string.inte_topup_recharge_other_product_has_prom));
            mConfirmPayBannerTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initSelectProductPage(productList);
                }
            });
        }
    }

    private void showCountryNotSupportedDialog() {
        if (mActivity != null && !DTApplication.getInstance().isAppInBackground()) {
            TZLog.i(TAG, "showCountryNotSupportedDialog");

            Dialog countryNotSupportDialog = CustomDialog.createOneButtonDialog(mActivity, mActivity.getString(R.string.info),
                    mActivity.getString(R.string.inte_topup_recharge_country_not_supported), null,
                    mActivity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming clears the country, code and number in both fields and
                            // views and shows the country tip again, so clickOnNext refuses to
                            // continue until a new country is picked.
                            mCountryNameTV.setText("");
                            mCountryCodeTV.setText("");
                            mPhoneNumberET.setText("");
                            mCountryName = null;
                            mCountryCode = null;
                            mPhoneNumber = null;
                            mCountryCodeTipLayout.setVisibility(View.VISIBLE);
                            mCountryCodeDisplayLayout.setVisibility(View.GONE);
                        }
                    });
            if (countryNotSupportDialog != null) {
                // setCancelable(false) stops the back key from closing the dialog without the
                // reset in its button.
                countryNotSupportDialog.setCancelable(false);
            }
        }
    }

    /**
     * Attaches a reformatting watcher to the given field. onTextChanged copies the text into
     * digits and flips pending on each length change, afterTextChanged formats only while pending
     * is true, and edits that keep the same length are left as they are.
     */
    public void formatNumber(final EditText number) {
        number.addTextChangedListener(new TextWatcher() {

            public int beforeLength = 0;
            public int afterLength = 0;
            public boolean pending = false;
            public char[] chars;
            public int selection = 0;
            public StringBuffer digits = new StringBuffer();
            public int unusedCount = 0;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeLength = s.length();
                if (digits.length() > 0) {
                    digits.delete(0, digits.length());
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                afterLength = s.length();
                digits.append(s.toString());
                if (afterLength != beforeLength) {
                    // A user edit that changes the length sets pending. When afterTextChanged
                    // calls setText, the nested change flips pending back to false if the length
                    // changes again, so the nested afterTextChanged skips it, and pending is reset
                    // to false after setText returns.
                    if (!pending) {
                        pending = true;
                    } else {
                        pending = false;
                    }
                } else {
                    pending = false;
                }

            }


            @Override
            public void afterTextChanged(final Editable s) {
                if (pending) {
                    String phoneNumberStr = s.toString();
                    selection = number.getSelectionEnd();
                    int i = 0;
                    // Spaces are removed from the copied text, and the remainder is what a non-US
                    // number is written back as.
                    while (i < digits.length()) {
                        if (digits.charAt(i) == ' ') {
                            digits.deleteCharAt(i);
                            continue;
                        }
                        i++;
                    }

                    chars = new char[digits.length()];
                    digits.getChars(0, digits.length(), chars, 0);
                    String formattedStr = digits.toString();
                    if (phoneNumberStr.isEmpty()) {
                        mNextButton.setEnabled(false);
                        return;
                    }
                    mNextButton.setEnabled(true);
                    if (mCountryCode != null && !mCountryCode.isEmpty()) {
                        if (ActivationUtil.checkInternationalPrefix(mActivity, phoneNumberStr)) {
                            number.setText("");
                            return;
                        }
                        if ("1".equals(mCountryCode)) {
                            if (!ActivationUtil.validateUsaPhoneNumber(phoneNumberStr, mActivity)) {
                                s.clear();
                                return;
                            }

                            formattedStr = ActivationUtil.formatUsaPhoneNumber(phoneNumberStr);
                            // The cursor moves by however many characters formatting adds or
                            // removes; if two are added, a cursor at 4 moves to 6. It is then
                            // clamped to the range from 0 to the text length.
                            int diffCount = formattedStr.length() - phoneNumberStr.length();
                            if (diffCount != 0) {
                                selection += diffCount;
                            }
                        } else {
                            if ("86".equals(mCountryCode)) {
                                if (ActivationUtil.checkPhoneCountryCode(mActivity, mCountryCode, phoneNumberStr)) {
                                    s.clear();
                                    return;
                                }
                            }
                            boolean canProceed = ActivationUtil.canProceedWithNumber(Short.valueOf(mCountryCode), phoneNumberStr, mActivity);
                            if (!canProceed) {
                                s.clear();
                                return;
                            }
                        }

                        if (selection > formattedStr.length()) {
                            selection = formattedStr.length();
                        } else if (selection < 0) {
                            selection = 0;
                        }
                        number.setText(formattedStr);
                        Selection.setSelection(number.getText(), selection);
                        pending = false;
                    }
                }
            }
        });
    }

    /**
     * Non-empty history opens the history page; otherwise the number page opens with no promotion.
     */
    private void goToChargeFirstPage() {
        TZLog.i(TAG, "goToChargeFirstPage");
        ArrayList<TelbeZoChargeModel> chargeHistory = TelbeZoManager.getInstance().getChargeHistory();
        TZLog.i(TAG, "goToChargeFirstPage, charge history size in memory:" + chargeHistory.size());
        if (chargeHistory.size() > 0) {
            TZLog.i(TAG, "goToChargeFirstPage, no charge history is pending, show charge history list.");
            initChargeHistoryPage(false);
        } else {
            initSelectNumberPage(null);
        }
    }

    /**
     * Shows one charge's details and stores it in displayModel, which the Recharge button then
     * copies from.
     */
    private void initChargeHistoryDetail(final TelbeZoChargeModel telbeZoChargeModel) {
        if(null == telbeZoChargeModel) return;
        displayModel = telbeZoChargeModel;
        Tools.AddPageView(this, R.id.send_money_charge_history_detail, R.layout.activity_inte_topup_charge_detail);
        mCurrentLayout = (LinearLayout) findViewById(R.id.send_money_charge_history_detail);
        Tools.PutMap(pageMap, mCurrentLayout);
        mChargeDetailBack = (LinearLayout) mCurrentLayout.findViewById(R.id.charge_detail_back);
        mChargeDetailHelp = (LinearLayout) mCurrentLayout.findViewById(R.id.charge_detail_help);
        mRechargeDetailResult = (TextView) mCurrentLayout.findViewById(R.id.recharge_detail_charge_result_tip);
        mRechargeDetailInfo = (LinearLayout) mCurrentLayout.findViewById(R.id.recharge_detail_charge_info);
        mRechargeDetailInfo.removeAllViews();
        mRechargeDetailInfo.addView(TelbeZoDisplayViews.chargeInfoView(mActivity, telbeZoChargeModel));
        mReChargeDetailPayAmountInfo = (LinearLayout) mCurrentLayout.findViewById(R.id.recharge_detail_pay_amount_info);
        mReChargeDetailInviteLayout = (LinearLayout) mCurrentLayout.findViewById(R.id.recharge_detail_invite_layout);
        mTargetNumber = telbeZoChargeModel.getCustomer().getTargetPhoneNumber();
        if (telbeZoChargeModel.getCustomer().getContactModel() == null) {
            TZLog.i(TAG, "initChargeHistoryDetail, contact model is null.");
            // The contact search runs on a new thread. A match is handed back through mHandler,
            // whose MSG_WHAT_UPDATE_CUSTOMER_INFO message redraws the charge info with the contact
            // attached; with no match nothing is redrawn.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    findContactModel = ContactDataManager.getInstance().findContactByNumber(mTargetNumber);
                    if (findContactModel != null) {
                        TZLog.i(TAG, "initChargeHistoryDetail, find contact in system list.");
                        mHandler.sendEmptyMessage(MSG_WHAT_UPDATE_CUSTOMER_INFO);
                    } else {
                        TZLog.i(TAG, "initChargeHistoryDetail, not find contact in system list.");
                    }
                }
            }).start();
        }

        mChargeDetailRecharge = (Button) mCurrentLayout.findViewById(R.id.charge_detail_recharge);
        mChargeDetailPinNote = mCurrentLayout.findViewById(R.id.charge_detail_pin_note);
        // The Recharge button, invite area and PIN note are hidden before the status branch, which
        // shows only the ones that status uses.
        mChargeDetailRecharge.setVisibility(View.GONE);
        mReChargeDetailInviteLayout.setVisibility(View.GONE);
        mChargeDetailPinNote.setVisibility(View.GONE);

        // Complete gets blue success text, the invite entry, the PIN note for PIN top-ups and a
        // Recharge button. Paid gets orange processing text and no button. Every other status gets
        // red failure text and a Report button that sends a failure report with -1.
        if (telbeZoChargeModel.status == TelbeZoChargeModel.STATUS_COMPLETE) {
            mRechargeDetailResult.setText(R.string.inte_topup_recharge_successful);
            mRechargeDetailResult.setTextColor(mActivity.getResources().getColor(R.color.app_theme_base_blue));
            mReChargeDetailInviteLayout.setVisibility(View.VISIBLE);
            mReChargeDetailInviteLayout.removeAllViews();
            mReChargeDetailInviteLayout.addView(TelbeZoDisplayViews.inviteEntryView(mActivity));
            if (telbeZoChargeModel.topupType == TelbeZoChargeModel.TOPUP_TYPE_PIN) {
                mChargeDetailPinNote.setVisibility(View.VISIBLE);
            }
            mChargeDetailRecharge.setVisibility(View.VISIBLE);
            mChargeDetailRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickOnRecharge();
                }
            });
        } else if (telbeZoChargeModel.status == TelbeZoChargeModel.STATUS_PAYD) {
            mRechargeDetailResult.setText(R.string.inte_topup_recharge_processing);
            mRechargeDetailResult.setTextColor(mActivity.getResources().getColor(R.color.orange));
        } else {
            mRechargeDetailResult.setText(R.string.inte_topup_recharge_fail);
            mRechargeDetailResult.setTextColor(mActivity.getResources().getColor(R.color.red));
            mChargeDetailRecharge.setVisibility(View.VISIBLE);
            mChargeDetailRecharge.setText(R.string.report);
            mChargeDetailRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TelbeZoManager.getInstance().sendPaymentFailedReportInBackground(mActivity, telbeZoChargeModel, -1);
                }
            });
        }
        // The manager's selected promotion is cleared, so a recharge started from this page runs
        // with none set.
        TelbeZoManager.getInstance().setPromotion(null);
        setListenersForChargeDetail();
    }

    private void setListenersForChargeDetail() {
        mChargeDetailBack.setOnClickListener(this);
        mChargeDetailHelp.setOnClickListener(this);
    }

    /**
     * Pushes a number page. The country fields reset to null and Next stays disabled until text is
     * typed. The tip area shows the default banner until a promotion or country check replaces it.
     */
    private void initSelectNumberPage(TelbeZoPromotion promotion) {
        Tools.AddPageView(this, R.id.send_money_select_number, R.layout.activity_inte_topup_select_number);
        mCurrentLayout = (LinearLayout) findViewById(R.id.send_money_select_number);
        Tools.PutMap(pageMap, mCurrentLayout);
        mSelectNumberParentView = (AdjustPanLinearLayout) mCurrentLayout.findViewById(R.id.select_phone_parent_view);
        mSelectNumberParentView.setKeyBordStateListener(this);
        mBacklayout = (LinearLayout) mCurrentLayout.findViewById(R.id.send_money_back);
        mChargeTipLayout = (LinearLayout) mCurrentLayout.findViewById(R.id.select_number_tip_layout);
        mCountryCodeLayout = (RelativeLayout) mCurrentLayout.findViewById(R.id.send_money_country_layout);
        mCountryCodeTipLayout = (LinearLayout) mCurrentLayout.findViewById(R.id.send_money_country_tip_layout);
        mCountryCodeDisplayLayout = (RelativeLayout) mCurrentLayout.findViewById(R.id.send_money_country_display_layout);
        mHelpLayout = (LinearLayout) mCurrentLayout.findViewById(R.id.send_money_help);
        mCountryCodeTV = (TextView) mCurrentLayout.findViewById(R.id.send_money_country_code);
        mCountryNameTV = (TextView) mCurrentLayout.findViewById(R.id.send_money_country_name);
        mPhoneNumberET = (EditText) mCurrentLayout.findViewById(R.id.send_money_phone_number);
        mSelectNumberScrollView = (ScrollView) mCurrentLayout.findViewById(R.id.select_number_scroolview);
        mPhoneBookIV = (ImageView) mCurrentLayout.findViewById(R.id.send_money_select_contact);
        mNextButton = (Button) mCurrentLayout.findViewById(R.id.send_money_next);
        mCountryCodeTipLayout.setVisibility(View.VISIBLE);
        mCountryCodeDisplayLayout.setVisibility(View.GONE);
        mNextButton.setEnabled(false);
        mCountryCode = null;
        mIsoCode = null;
        mCountryName = null;
        showBannerTipView();

        // Pushed promotions are loaded into TelbeZoManager only when none are held yet.
        if (TelbeZoManager.getInstance().getPushedPromotions().size() == 0) {
            TelbeZoManager.getInstance().readPushedPromotions(null);
        }

        TelbeZoManager.getInstance().setPromotion(null);
        setListenersForSelectNumber();

        // When opened for a promotion, the promotion is shown and history is scanned from the end
        // of the list for the first charge with the same ISO code and carrier whose number starts
        // with its country code. mCountryCode stays null here, so the number watcher skips its
        // country checks until clickOnNext reads the shown code back.
        if (promotion != null) {
            long nowTime = ToolsForTime.getCurrentTimeMillis();
            ArrayList<TelbeZoPromotion> pushedPromotions = new ArrayList<TelbeZoPromotion>();
            pushedPromotions.add(promotion);
            showSupportedPromotion(pushedPromotions);
            ArrayList<TelbeZoChargeModel> chargeHistory = TelbeZoManager.getInstance().getChargeHistory();
            if (chargeHistory != null) {
                // The lock is on the list object itself, so it only excludes other code that
                // synchronizes on the same list.
                synchronized (chargeHistory) {
                    for (int i = chargeHistory.size() - 1; i >= 0; i--) {
                        TelbeZoChargeModel chargeModel = chargeHistory.get(i);
                        if (promotion.getIsoCountryCode() == null || promotion.getCarrier() == null ||
                                chargeModel.getCustomer() == null) {
                            continue;
                        }
                        if (!promotion.getIsoCountryCode().equals(chargeModel.getCustomer().getIsoCode())
                                || !promotion.getCarrier().equals(chargeModel.getCustomer().getCarrier())) {
                            continue;
                        }

                        String historyNumber = chargeModel.getCustomer().getTargetPhoneNumber();
                        String code = chargeModel.getCustomer().getCountryCode();
                        if (historyNumber != null && code != null && historyNumber.startsWith(code)) {
                            // the first one fit this promition
                            // auto fill this nubmer
                            TZLog.i(TAG, "initSelectNumberPage, history number fit this promition."
                                    + " number:" + historyNumber + "  promition:" + promotion + "  customer:" + chargeModel.getCustomer());
                            // Because of the startsWith test, the first match is the leading code.
                            // Code "44" and "447700900123" fill the field with "7700900123".
                            String nationalNumberStr = historyNumber.replaceFirst(code, "");
                            mPhoneNumberET.setText(nationalNumberStr);
                            mNextButton.setEnabled(true);
                            break;
                        }
                    }
                }
            }
            mCountryCodeTipLayout.setVisibility(View.GONE);
            mCountryCodeDisplayLayout.setVisibility(View.VISIBLE);
            mCountryCodeTV.setText(ToolsForCountryCode.GetCountryCodeForIsoCode(promotion.getIsoCountryCode()));
            mCountryNameTV.setText(ToolsForCountryCode.GetCountryNameForIsoCode(promotion.getIsoCountryCode()));
            mIsoCode = promotion.getIsoCountryCode();
            // A promotion that has already ended is shown but not kept as mMatchedProm, so
            // verifyRechargedPhoneNumber ignores it.
            if (promotion.getDateTo() > nowTime) {
                mMatchedProm = promotion;
            }
        }

    }

    private void setListenersForSelectProduct() {
        mSelectProductTopBack.setOnClickListener(this);
    }

    /**
     * Returns without building anything while mTopupChargeModel is null, because the customer info
     * view and the product request both read its customer. The loading bar shows and the list and
     * tip stay hidden until products are displayed.
     */
    private void initSelectProductPage(ArrayList<TelbeZoProduct> productList) {
        if (mTopupChargeModel == null) {
            return;
        }

        TZLog.i(TAG, "initSelectProductPage");
        Tools.AddPageView(this, R.id.send_money_select_product, R.layout.activity_inte_topup_recharge_amount);
        mCurrentLayout = (LinearLayout) findViewById(R.id.send_money_select_product);
        Tools.PutMap(pageMap, mCurrentLayout);

        mSelectProductBannerView = (TelbeZoBannerTipView) mCurrentLayout.findViewById(R.id.select_product_banner_layout);
        mSelectProductCustomerInfo = (LinearLayout) mCurrentLayout.findViewById(R.id.telbezo_customer_info_layout);
        mSelectProductCustomerInfoView = TelbeZoDisplayViews.customerInfoView(mActivity, mTopupChargeModel.getCustomer());
        mSelectProductCustomerInfo.removeAllViews();
        mSelectProductCustomerInfo.addView(mSelectProductCustomerInfoView);

        mSelectProductLayout = (ScrollView) mCurrentLayout.findViewById(R.id.recharge_amount_layout);
        mSelectProductAmountList = (ListView) mCurrentLayout.findViewById(R.id.recharge_amount_list);
        mSelectProductTopBack = (LinearLayout) mCurrentLayout.findViewById(R.id.select_product_back);
        mSelectProductLoadingBar = (ProgressBar) mCurrentLayout.findViewById(R.id.recharge_products_loading);
        tv_select_product_tip_bottom = (TextView) mCurrentLayout.findViewById(R.id.tv_select_product_tip_bottom);
        mSelectProductLoadingBar.setVisibility(View.VISIBLE);
        mSelectProductLayout.setVisibility(View.GONE);
        tv_select_product_tip_bottom.setVisibility(View.GONE);

        GoogleApiLocationHelper.getInstance().updateLocation();

        // With no list, products are requested. The reply returns to
        // handleDTTelbeZoGetProductListResponse, which calls this method again with the list while
        // the product page is current. Clearing the dialog field here only drops the reference.
        if (productList == null || productList.size() == 0) {
            mGetProductTimeOutDialog = null;
            getProductListFromServer(null);
        } else {
            displayProductList(productList);
        }
        setListenersForSelectProduct();
    }

    private void displayProductList(final ArrayList<TelbeZoProduct> productList) {
        mSelectProductLoadingBar.setVisibility(View.GONE);
        if (productList != null && productList.size() > 0) {
            mSelectProductLayout.setVisibility(View.VISIBLE);
            // When the customer's carrier is unknown, it is taken from the first product and
            // written into the product page's carrier view.
            if (mTopupChargeModel.getCustomer().getCarrier() == null) {
                TelbeZoProduct firstProduct = productList.get(0);
                if (firstProduct != null && firstProduct.carrier != null) {
                    mTopupChargeModel.getCustomer().setCarrier(firstProduct.carrier);
                    updateCustomerCarrierInfo(mTopupChargeModel.getCustomer());
                }
            }

            // The adapter is kept across calls, so a later list replaces its products and is
            // reattached to the newly built list view.
            if (mAmountAdapter == null) {
                mAmountAdapter = new ProductAdapter(mActivity, productList);
                mSelectProductAmountList.setAdapter(mAmountAdapter);
            } else {
                mSelectProductAmountList.setAdapter(mAmountAdapter);
                mAmountAdapter.setProducts(productList);
                mAmountAdapter.notifyDataSetChanged();
            }

            ToolsForListView.SetListViewHeightBasedOnChildren(mSelectProductAmountList);
            mSelectProductAmountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap sends chooseProduct and waits up to 20 s.
                    // handleDTTelbeZoChooseProductResponse closes the wait, and the timeout shows
                    // a poor-network toast instead.
                    if (ToolsForConnect.CheckNetworkStatusForLogined(mActivity)) {
                        TZLog.i(TAG, "clientInfo:" + BillingMgr.buildClientInfoJson().toString());
                        TelbeZoProduct chosenProduct = mAmountAdapter.getItem(position);
                        TelbeZoManager.getInstance()
                                .chooseProduct(mTopupChargeModel.getCustomer(), chosenProduct, true, false);
                        mTempProduct = chosenProduct;
                        GaTracker.getInstance().sendRoutedEvent("inte_topup", "topup_select_product", null, 0);
                        mActivity.showWaitingDialog(20000, R.string.wait, new DTActivity.TimeoutCallback() {

                            @Override
                            public void onTimeout() {
                                TelbeZoManager.getInstance().showNetworkPoorToast();
                            }
                        });
                    }
                }
            });
            // When any product carries a promotion, the bottom tip is shown and the method
            // returns. The pushed-promotion check below is therefore reached only when no product
            // has a promotion, and with a promotion set in the manager it then shows the not-found
            // banner.
            for (TelbeZoProduct product : productList) {
                if (product.promotion != null) {
                    tv_select_product_tip_bottom.setVisibility(View.VISIBLE);
                    return;
                }
            }
            TelbeZoPromotion pushedProm = TelbeZoManager.getInstance().getPromotion();
            if (pushedProm != null) {
                boolean promInProductList = false;
                for (TelbeZoProduct product : productList) {
                    if (product.promotion != null) {
                        if (product.promotion.getPromotionId().equals(pushedProm.getPromotionId())) {
                            promInProductList = true;
                            break;
                        }
                    }
                }

                if (!promInProductList) {
                    mSelectProductBannerView.setVisibility(View.VISIBLE);
                    mSelectProductBannerView.setTipText(mActivity.getString(R.string.inte_topup_pushed_prom_not_exit_in_product_list));
                    mSelectProductBannerView.setIcon(R.drawable.icon_pop_close_white);
                    mSelectProductBannerView.setIconListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSelectProductBannerView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    private void updateMatchedProduct(TelbeZoChargeModel model) {

    }

    @Override
    public void stateChange(int state) {
        // The select-number parent view reports the keyboard state. 0 shows the tip area, 1 hides
        // it, and any other value is ignored.
        switch (state) {
            case 0:
                mChargeTipLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                mChargeTipLayout.setVisibility(View.GONE);
                break;
            default:
        }

    }

    /**
     * Shows the number for confirmation as "+code (country) number", with the code and number
     * highlighted; "44", "United Kingdom" and "7700900123" read "+44 (United Kingdom) 7700900123".
     * Nothing is shown once the activity is destroyed or the app is in the background.
     */
    public void showDialogToVerifyPhoneNumber(String countryCode, String countryName, String phoneNumber) {
        TZLog.i(TAG, "verifyRechargedPhoneNumber");
        if (mActivity == null || DTApplication.getInstance().isAppInBackground()) {
            return;
        }

        String colorCountryCode = highLightColor(countryCode);
        String colorPhoneNumber = highLightColor(phoneNumber);
        String topupPhoneText = String.format("+%s (%s) %s", colorCountryCode, countryName, colorPhoneNumber);
        String verifyPhoneNumberTip = mActivity.getString(R.string.inte_topup_confirm_phone_number_tip) + "\n"
                + topupPhoneText + "\n";
        // Html.fromHtml ignores plain newlines, so they become <br> tags.
        verifyPhoneNumberTip = verifyPhoneNumberTip.replaceAll("\n", "<br>");


        CustomDialog.createTwoButtonDialog(mActivity, mActivity.getString(R.string.inte_topup_confirm_phone_number),
                Html.fromHtml(verifyPhoneNumberTip), null,
                mActivity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel returns focus to the number field with the cursor at the end, and
                        // reopens the keyboard after 300 ms.
                        dialog.dismiss();
                        mPhoneNumberET.requestFocus();
                        mPhoneNumberET.setSelection(mPhoneNumberET.length());
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_SOFTINPUT, 300);
                        GaTracker.getInstance().sendRoutedEvent("inte_topup", "topup_input_number_cancel", null, 0);
                    }
                },
                mActivity.getString(R.string.deactivate_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!ToolsForConnect.CheckNetworkStatusForLogined(mActivity)) {
                            return;
                        }
                        handleVerifyPhoneNumber();
                        GaTracker.getInstance().sendRoutedEvent("inte_topup", "topup_input_number_confirm", null, 0);
                    }
                });
    }

    /**
     * Runs after the number is confirmed. It looks up a contact by the full number, builds a new
     * mTopupChargeModel from the page fields and requests products with the default timeout timer.
     * A reply while the number page is current opens the product page.
     */
    private void handleVerifyPhoneNumber() {
        mContactModel = ContactDataManager.getInstance().findContactByNumber(mCountryCode + mPhoneNumber);
        mTopupChargeModel = getInteTopCustomer();
        mTopupChargeModel.getCustomer().setContactModel(mContactModel);
        showWaitingDialog(20000, R.string.inte_topup_v2_new_recharge_amount_secure_toast, new DTActivity.TimeoutCallback() {
            @Override
            public void onTimeout() {
                dismissWaitingDialog();
            }
        });
        getProductListFromServer(null);
    }

    /**
     * Timeout handler for a product list request. The dialog it shows is stored in
     * mGetProductTimeOutDialog, so a reply arriving later can close it. Retry sends the request
     * again with this same timer, and the target is read from mTopupChargeModel again.
     */
    public class ProductListTimeoutTimer implements DTTimer.TimerListener {

        public String countryCode;
        public String isoCode;
        public String targetNumber;

        public ProductListTimeoutTimer(String countryCode, String isoCode, String targetNumber) {
            this.countryCode = countryCode;
            this.isoCode = isoCode;
            this.targetNumber = targetNumber;
        }

        @Override
        public void onTimer(DTTimer timer) {
            final DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            // Does nothing unless this activity type is the app's current activity, so no dialog
            // opens over another screen.
            if (activity == null || !(activity instanceof TelbeZoSendMoneyActivity)) return;
            if (mSelectProductLoadingBar != null) mSelectProductLoadingBar.setVisibility(View.GONE);
            mGetProductTimeOutDialog = CustomDialog.createTwoButtonDialog(activity, DTApplication.getInstance().getString(R.string.error),
                    DTApplication.getInstance().getString(R.string.operation_not_allowed_network_poor), null,
                    DTApplication.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel leaves the page that waited for products by going one page
                            // back.
                            backView();
                        }
                    }, DTApplication.getInstance().getString(R.string.dialog_disconnected_retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mSelectProductLoadingBar.setVisibility(View.VISIBLE);
                            mGetProductTimeOutDialog = null;
                            getProductListFromServer(ProductListTimeoutTimer.this);
                        }
                    });
        }
    }

    public void showDialogForInvalidResponse(final String errorCode) {
    }

    private void setListenersForSelectNumber() {
        mHelpLayout.setOnClickListener(this);
        mBacklayout.setOnClickListener(this);
        mCountryCodeLayout.setOnClickListener(this);
        mPhoneBookIV.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        // The previous watcher is removed first, so a rebind after going back does not add a
        // second one.
        if (mPhoneNumberWatcher != null) {
            mPhoneNumberET.removeTextChangedListener(mPhoneNumberWatcher);
        }
        mPhoneNumberWatcher = new TextWatcher() {
            public String previousString = "";
            public int selectionEnd = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumberStr = s.toString();
                selectionEnd = mPhoneNumberET.getSelectionEnd();
                if (phoneNumberStr.isEmpty()) {
                    mNextButton.setEnabled(false);
                    return;
                }

                mNextButton.setEnabled(true);
                // Without a country code only the Next button state is updated, so checks and
                // formatting wait until a country is set.
                if (mCountryCode == null || mCountryCode.isEmpty()) {
                    return;
                }
                // The international-prefix check runs only for input starting with 0, 1 or 9, and
                // a flagged number clears the field.
                if (phoneNumberStr.startsWith("0") || phoneNumberStr.startsWith("1") || phoneNumberStr.startsWith("9")) {
                    if (ActivationUtil.checkInternationalPrefix(mActivity, phoneNumberStr)) {
                        s.clear();
                        return;
                    }
                }
                if ("1".equals(mCountryCode)) {
                    boolean flag = false;
                    // When text got shorter, only isUsaPhoneNumber is checked, so deletions are
                    // not blocked by the full validation. Growing or same-length text must pass
                    // validateUsaPhoneNumber, and failing either check clears the field.
                    if (previousString != null && previousString.length() > phoneNumberStr.length()) {
                        flag = ActivationUtil.isUsaPhoneNumber(phoneNumberStr);
                    }else {
                        flag = ActivationUtil.validateUsaPhoneNumber(phoneNumberStr, mActivity);
                    }
                    if (!flag) {
                        s.clear();
                        return;
                    } else if (!previousString.equals(phoneNumberStr)) {
                        String formatedNumber = ActivationUtil.formatUsaPhoneNumber(phoneNumberStr);
                        TZLog.i(TAG, "formatedNumber:" + formatedNumber);
                        if (!formatedNumber.isEmpty()) {
                            mPhoneNumberET.setText(formatedNumber);
                            Selection.setSelection(mPhoneNumberET.getText(), selectionEnd);
                            mPhoneNumberET.setSelection(mPhoneNumberET.length());
                            return;
                        }
                    }
                } else {
                    // For code "86", a number that checkPhoneCountryCode flags is cleared before
                    // the general canProceedWithNumber test.
                    if ("86".equals(mCountryCode)) {
                        if (ActivationUtil.checkPhoneCountryCode(mActivity, mCountryCode, phoneNumberStr)) {
                            s.clear();
                            return;
                        }
                    }
                    boolean canProceed = ActivationUtil.canProceedWithNumber(Short.valueOf(mCountryCode), phoneNumberStr, mActivity);
                    if (!canProceed) {
                        s.clear();
                        return;
                    } else if (!previousString.equals(phoneNumberStr)) {
                        // Setting the same text again only moves the cursor to the end. The nested
                        // watcher call finds previousString equal to the text and stops.
                        mPhoneNumberET.setText(phoneNumberStr);
                        Selection.setSelection(mPhoneNumberET.getText(), selectionEnd);
                        mPhoneNumberET.setSelection(mPhoneNumberET.length());
                        return;
                    }
                }
            }
        };
        mPhoneNumberET.addTextChangedListener(mPhoneNumberWatcher);
    }

    private void updateCustomerInfoByContactModel(ContactListItemModel contactModel) {
        // Contacts without a number are ignored. Otherwise the contact is kept in
        // mBackupContactModel and its number fills the page.
        if (contactModel != null && contactModel.getContactNum() != null && !contactModel.getContactNum().isEmpty()) {
            mBackupContactModel = contactModel;
            updateCustomerInfoByPhoneNumber(contactModel.getContactNum());
        }
    }

    /**
     * Normalises a contact or intent number. The number goes through processIntePrefix, then
     * non-digits are removed, and a country code detected at the front is split off. If the digits
     * are "447700900123" and DtUtil returns "44", the field gets "7700900123" and the country row
     * shows 44.
     */
    private void updateCustomerInfoByPhoneNumber(String contactPhoneNumber) {
        if (contactPhoneNumber == null || contactPhoneNumber.isEmpty()) {
            return;
        }

        contactPhoneNumber = PhoneNumberUtils.processIntePrefix(contactPhoneNumber);

        String newPhoneNumber = contactPhoneNumber.replaceAll("[^\\d]*", "");
        String countryCode = DtUtil.getCountryCodeByPhoneNumber(newPhoneNumber);
        if (!"".equals(countryCode)) {
            newPhoneNumber = newPhoneNumber.substring(countryCode.length());
            mCountryCode = countryCode;
        }

        // mCountryCode is set before the field text below, so the number watcher already runs its
        // country-specific checks on the split number. The support check reply arrives in
        // handleTelbeZoCheckCountryEvent.
        if (!org.apache.commons.lang.StringUtils.isEmpty(countryCode)) {
            setCountryAndCode(Short.valueOf(countryCode));
            setPhoneNumberMaxLength(countryCode);
            mIsoCode = ToolsForCountryCode.GetIsoCodeForCountryCode(countryCode);
            checkCountrySupport(countryCode, mIsoCode);
        }

        // The number is written even when no country code was found, and the cursor goes to the
        // end.
        mPhoneNumberET.setText(newPhoneNumber);
        mPhoneNumberET.setSelection(mPhoneNumberET.length());

    }

    /**
     * Shown when Next is pressed with no country chosen. Nothing is shown once the activity is
     * destroyed or the app is in the background.
     */
    private void showNoCountryCodeDialog() {
        if (mActivity != null && !DTApplication.getInstance().isAppInBackground()) {
            TZLog.i(TAG, "showNoCountryCodeDialog");
            CustomDialog.createOneButtonDialog(mActivity, mActivity.getString(R.string.info),
                    mActivity.getString(R.string.inte_topup_recharge_no_country), null,
                    mActivity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Replaces the tip area only when a view is returned. The tag records which kind of view fills
     * it, and handleTelbeZoCheckCountryEvent reads that tag to decide whether to restore the
     * default.
     */
    private void showSupportedPromotion(ArrayList<TelbeZoPromotion> promotions) {
        View view = TelbeZoDisplayViews.supportedPromsView(mActivity, promotions);
        if (view != null) {
            mChargeTipLayout.removeAllViews();
            mChargeTipLayout.addView(view);
            mChargeTipLayout.setTag("supportProms");
        }
    }

    private void showPushedPromotion(TelbeZoPromotion mPushedProm) {
        mChargeTipLayout.removeAllViews();
        View view = TelbeZoDisplayViews.bannerPromView(mActivity, mPushedProm);
        mChargeTipLayout.addView(view);
        mChargeTipLayout.setTag("pushedProms");
    }

    /**
     * Puts the default tip view back and tags it "default", which handleTelbeZoCheckCountryEvent
     * leaves alone when a country has no promotions.
     */
    private void showBannerTipView() {
        mChargeTipLayout.removeAllViews();
        View view = TelbeZoDisplayViews.tipBackgroundView(mActivity);
        mChargeTipLayout.addView(view);
        mChargeTipLayout.setTag("default");
    }

    /**
     * Wraps the text in an orange font tag for Html.fromHtml, so "44" becomes <font
     * color="#FFA500">44</font>. The text is inserted as is.
     */
    private String highLightColor(String str) {
        return "<font color=\"#FFA500\">" + str + "</font>";
    }

    /**
     * Builds a charge with only the customer filled in from the number page fields; the product is
     * chosen later.
     */
    private TelbeZoChargeModel getInteTopCustomer() {
        TelbeZoChargeModel chargeModel = new TelbeZoChargeModel();
        TelbeZoCustomer customer = new TelbeZoCustomer();
        customer.setContactModel(mContactModel);
        customer.setCountryCode(mCountryCode);
        customer.setCountryName(mCountryName);
        customer.setIsoCode(mIsoCode);
        // The target number is the country code joined to the national number, so "44" and
        // "7700900123" give "447700900123".
        customer.setTargetPhoneNumber(mCountryCode + mPhoneNumber);
        chargeModel.customer = customer;
        return chargeModel;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTelbeZoCheckCountryEvent(TelbeZoCheckCountryEvent event) {
        TZLog.i(TAG, "onEventMainThread, TelbeZoCheckCountryEvent");
        if (event != null) {
            // Every country check result clears the manager's promotion and mMatchedProm first, so
            // a promotion from the previously chosen country cannot apply to the new one.
            TelbeZoManager.getInstance().setPromotion(null);
            mMatchedProm = null;
            if (!event.isSupport()) {
                showCountryNotSupportedDialog();
                return;
            }

            String isoCode = event.getIsoCountryCode();
            downloadFlatFromS3Server(isoCode);
            // Supported countries get their flag downloaded. The first of the country's promotions
            // becomes mMatchedProm, the whole list is shown, and focus moves to the number field.
            ArrayList<TelbeZoPromotion> promotions = TelbeZoManager.getInstance().getCountryPromotions(isoCode);
            if (promotions != null && promotions.size() != 0) {
                TZLog.i(TAG, "onEventMainThread, TelbeZoCheckCountryEvent. promotion size:" + promotions.size());
                mMatchedProm = promotions.get(0);
                showSupportedPromotion(promotions);
                mPhoneNumberET.requestFocus();
            } else {
                // Without promotions, promotion views left by a previous country are replaced by
                // the default banner, while a default banner is left untouched.
                String viewType = (String) mChargeTipLayout.getTag();
                if ("supportProms".equals(viewType) || "pushedProms".equals(viewType)) {
                    showBannerTipView();
                }
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTelbeZoDownloadFlatEvent(TelbeZoDownloadFlatEvent event) {
        // Only the product page shows the customer info with a flag, so its view is built again
        // after a download finishes and is ignored on any other page.
        if (event != null && mCurrentLayout != null && mCurrentLayout.getId() == R.id.send_money_select_product) {
            mSelectProductCustomerInfoView = TelbeZoDisplayViews.customerInfoView(mActivity, mTopupChargeModel.getCustomer());
            mSelectProductCustomerInfo.removeAllViews();
            mSelectProductCustomerInfo.addView(mSelectProductCustomerInfoView);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDTTelbeZoGetChargeHistoryResponse(final DTTelbeZoGetChargeHistoryResponse response) {
        if (null != response) {
            TZLog.i(TAG, "onEventMainThread, DTTelbeZoGetChargeHistoryResponse");
            // The list is read from TelbeZoManager's cache, not from the response object, so the
            // response only signals that the cache changed.
            ArrayList<TelbeZoChargeModel> chargeList = TelbeZoManager.getInstance().getChargeHistory();
            if (mCurrentLayout.getId() == R.id.send_money_charge_history) {
                displayChargeHistoryList(chargeList);
            } else if (mCurrentLayout.getId() == R.id.send_money_charge_result) {
                // On the result page, the entry with the pending charge's transactionId replaces
                // it and the page is rebuilt. initChargeResultPage clears mPendingChargeModel
                // again unless the new status is still pending or paid, and transactionId must be
                // non-null in every entry for this comparison.
                if (mPendingChargeModel != null) {
                    for (TelbeZoChargeModel telbeZoChargeModel : chargeList) {
                        if (telbeZoChargeModel.transactionId.equals(mPendingChargeModel.transactionId)) {
                            mPendingChargeModel = telbeZoChargeModel;
                            initChargeResultPage(telbeZoChargeModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Both the charge and the contact must be present. The contact is attached to the charge's
     * customer, and the detail page's info view is rebuilt from it.
     */
    private void updateCustomerInfoView(TelbeZoChargeModel telbeZoChargeModel, ContactListItemModel contactModel) {
        if (null != telbeZoChargeModel && contactModel != null) {
            telbeZoChargeModel.getCustomer().setContactModel(contactModel);
            mRechargeDetailInfo.removeAllViews();
            mRechargeDetailInfo.addView(TelbeZoDisplayViews.chargeInfoView(mActivity, telbeZoChargeModel));
        }
    }

    /**
     * Shown when the country support check times out. Cancel clears the chosen country in both
     * fields and views and shows the tip again.
     */
    private void showDialogWhenCheckCountryTimeout() {
        CustomDialog.createTwoButtonDialog(mActivity, mActivity.getString(R.string.info),
                mActivity.getString(R.string.operation_not_allowed_network_poor), null,
                mActivity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mCountryCode = null;
                        mIsoCode = null;
                        mCountryName = null;
                        mCountryNameTV.setText("");
                        mCountryCodeTV.setText("");
                        mCountryCodeTipLayout.setVisibility(View.VISIBLE);
                        mCountryCodeDisplayLayout.setVisibility(View.GONE);
                    }
                },
                mActivity.getString(R.string.dialog_disconnected_retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry sends the check again with the country code and ISO code still
                        // stored from the first attempt.
                        checkCountrySupport(mCountryCode, mIsoCode);
                    }
                });
    }
}
