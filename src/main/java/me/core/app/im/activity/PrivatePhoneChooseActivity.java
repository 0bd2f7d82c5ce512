/*
 * Lets the user find a phone number to apply for, either by typing an area code of at least three
 * digits or by typing a place name that is matched against area-code entries on a background
 * thread. A digit search or a picked city goes through requestPrivateNumberForCode, which shows a
 * waiting dialog and asks PrivatePhoneNumberManager for candidates. The replies come back through
 * handleEvent, which is registered with UiEventDispatcher in onCreate. showCanApplyPhoneNumberList
 * groups and sorts the candidates into the list. Continue first requests a price, and the price
 * reply leads to clickOnContinueBtn, which either locks and orders the number or opens a purchase
 * screen. activityStatus, set in onStart and onDestroy, stops new requests and dialogs once the
 * activity is destroyed.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.areacode.AreaCodeItem;
import app.areacode.AreaCodeManager;
import app.dialog.CustomDialog;
import app.dialog3.DialogFactory;
import app.stats.GaTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.core.app.im.adapter.PrivatePhoneChooseNameAdapter;
import me.core.app.im.adapter.SearchApplyPhoneNumberAdapter;
import me.core.app.im.datatype.DTGetNumberPriceResponse;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.PrivatePhonePurchaseInfo;
import me.core.app.im.event.ActivateLaterEvent;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.phonenumber.buy.PayPhoneNumberActivity;
import me.core.app.im.phonenumber.buy.model.GAForOptimizingPhoneNumber;
import me.core.app.im.phonenumber.buy.model.PhoneNumberInfo;
import me.core.app.im.phonenumber.buy.model.PhoneNumberOptimizeConfigHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneCityComparator;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDialogs;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberComparator;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the UiEventListener for the dispatcher events it registers in onCreate. It is also the
 * single OnClickListener for the back, search, clear, continue and premium-text views, and onClick
 * tells them apart by view id.
 */
public class PrivatePhoneChooseActivity extends UploadAntiFraudActivity implements UiEventListener, View.OnClickListener {
    /**
     * Used as the log tag and as the screen name passed to trackScreen in onCreate.
     */
    private static String tag = "PrivatePhoneChooseActivity";
    /**
     * Intent extra keys. The static startSearchActivity factories write them, and onCreate and
     * startSearchPrivatePhoneByCityName read them.
     */
    public static final String INTENT_ISOCODE = "intent_isocode";
    public static final String INTENT_AREA_CODE = "intent_area_code";
    public static final String INTENT_SELECT_AREA_CODE = "intent_select_area_code";
    public static final String INTENT_STATE = "intent_state";
    public static final String INTENT_CITY = "intent_city";
    public static final String INTENT_SEARCH_CONDITION = "intent_search_condition";
    /**
     * Read in onCreate with a default of 1. The helpers below treat 1 as US, 2 as Canada and 12 as
     * US or Canada, so any other value behaves like the US case wherever only isApplyCaPhoneNumber
     * is checked.
     */
    public static final String APPLY_PHONE_TYPE = "applyPhoneType";
    public static final String INTENT_FROM_PRIVATE_PHONE_CHOOSE_ENTER_ACTIVITY = "from_private_phone_choose_enter_activity";

    /**
     * Possible values of activityStatus. Only START allows requests and waiting dialogs.
     */
    public static final int START = 0;
    public static final int DESTROY = 1;
    /*是否是搜索其它区号号码下用到了*/
    public static final String INTENT_SEARCH_BY_AREA_CODE = "search_by_area_code";
    /**
     * The premium link and its tip are shown in onCreate only for the US and US-or-Canada types,
     * and only when the font scale is above zero.
     */
    private TextView mApplyPremiumNumberText;
    private TextView mApplyPremiumNumberTextTip;
    private RelativeLayout mSearchRefreshLayout;

    public static final String INTENT_FROM_REGISTER_ACTIVITY = "from_register_activity";
    public static final String INTENT_FROM_MESSAGE_CHAT_ACTIVITY = "from_message_chat_activity";
    public static final String INTENT_FROM_GET_FREE_CHANCE_DIALOG = "from_get_free_chance_dialog";
    public static final String INTENT_FROM_IP_SEARCH = "from_ip_search";
    public static final String INTENT_IP_SEARCH_NAME = "ip_search_name";

    /**
     * Its adapter rows are offset by one header view, so item-click positions must subtract
     * getHeaderViewsCount before indexing the adapter.
     */
    private ListView mApplyPhoneNumberListView;//从现有的号码列表中选号码的列表视图
    private TextView mTvTitle;
    private ListView mCityInfoListView;
    private Button mContinueBtn;
    private LinearLayout mSearchClear;
    private EditText mSearchEdit;
    private Button mSearchBtn;
    private LinearLayout mDefaultTipLayout;
    private View headerView;
    private View footerView;
    private SearchApplyPhoneNumberAdapter mApplyPhoneNumberAdapter;
    private PrivatePhoneChooseNameAdapter mCityInfoAdapter;
    private LinearLayout mSearchingLayout;
    private LinearLayout mLlNoResultTip;
    private PrivatePhoneItemOfMine itemOfMine;
    private TextView mSearchingText;
    private LinearLayout mBackLayout;
    private ImageView mSearchRefreshIcon;
    private int timeoutTimerType = 0;
    /**
     * Set to START in onStart and to DESTROY at the top of onDestroy. It is checked before sending
     * a number request, before showing a waiting dialog and before showing the search-failed
     * dialog.
     */
    private int activityStatus = START;
    private Activity mActivity;
    private CustomDialog mEmailVerifyDialog = null;
    private boolean mIsfromExpiredDialog = false;
    /**
     * Area code handed to the premium screen as SearchCode. It comes from the intent, from the
     * first candidate matching the searched code, or from the last adapter item when the footer is
     * tapped.
     */
    private String mSearchAreaCode = null;
    private int applyPhoneType;
    private boolean mIsFromPrivatePhoneChooseEnterActivity = false;
    private boolean mIsFromSMSToApplyPhone = false;
    private boolean mIsFromRegisterCompleteToApplyPhone = false;
    private boolean mIsFromGetFreeChanceDialog = false;
    /**
     * Set only when a US number that is not category 1 reaches clickOnContinueBtn.
     * recodeUserAction reads it to choose which tracking event to send.
     */
    private boolean mIsUserSelectPhone = false;
    /**
     * Text written into the search box after a city is picked. afterTextChanged returns early when
     * the input equals it, so that programmatic setText does not start another city search.
     */
    private String searchCondition;
    private String searchCode;
    private boolean mIsFromIpSearch = false;
    private String ipSearchName;
    /**
     * searchState and searchCity are filled when a city row is picked or from the intent, and
     * cleared when the user types digits. A non-empty searchCity makes showCanApplyPhoneNumberList
     * group by city name and sort with the city comparator.
     */
    private String searchState;
    private String searchCity;
    private CitySearchTextWatcher citySearchTextWatch;
    /**
     * Two-slot queue for city lookups. handlingCitySearchThread is the task posted to the
     * background thread and pendingCitySearchThread is the newest keyword waiting behind it. At
     * most one task runs at a time, and keystrokes typed meanwhile overwrite the pending slot, so
     * only the latest is searched next. Both fields are read and written only on the main thread:
     * in the text watcher and in the runnable each task posts back.
     */
    private CitySearchTask handlingCitySearchThread = null;
    private CitySearchTask pendingCitySearchThread = null;

    /**
     * Chosen per result set in showCanApplyPhoneNumberList: a PrivatePhoneNumberComparator when no
     * city was picked, and a PrivatePhoneCityComparator otherwise.
     */
    private Comparator applyPhoneNumberComparator;

    /**
     * Passed to showWaitProgressDialog to choose what its timeout callback reports. List only
     * sends a tracking event, while Order also shows the network-exception dialog.
     */
    public static final int TimeoutTimerType_List = 0;
    public static final int TimeoutTimerType_Order = 1;

    /**
     * Sends a candidate request for an iso code and a code prefix, with optional state and city.
     * For code "212555", exactly six characters, "212555" is also sent as phoneNumber and the
     * prefix becomes 212. For code "21" there is no truncation and 21 is parsed. The reply is
     * handled in case 2048 of handleEvent, which also dismisses the dialog shown here.
     */
    private void requestPrivateNumberForCode(String isoCode, String code, String state, String city) {
        TZLog.d(tag, "code length:  " + code.length());
        if (activityStatus != START) {
            TZLog.d(tag, "requestPrivateNumberForCode activity is finishing");
            return;
        }

        // A phone number is passed only when the code has exactly six characters. For every other
        // length an empty string is sent.
        String phoneNumber = "";
        if(code.length() == 6){
            phoneNumber = code;
        }

        // Keeps only the first three characters as the area code that is parsed to an int below.
        if (code.length() > 2) {
            code = code.substring(0, 3);
        }

        // When this connectivity check fails, nothing is sent and no waiting dialog is opened.
        if (!ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            return;
        }

        try {
            // The dialog is shown before the request. Any exception from parsing the code or from
            // the request is only logged, so a thrown request leaves that dialog to its own
            // timeout.
            showWaitProgressDialog(TimeoutTimerType_List, R.string.wait);
            PrivatePhoneNumberManager.getInstance().requestPrivateNumber2(1, isoCode, Integer.parseInt(code), phoneNumber, null, state, city);
        } catch (Exception e) {
            TZLog.e(tag, "requestPrivateNumberForCode exception = " + ExceptionUtils.getFullStackTrace(e));
        }

    }

    /**
     * Chooses the iso code from applyPhoneType: type 2 sends "CA" and every other type, including
     * 12, sends "US". State and city are left null, so the search is by code alone.
     */
    private void requestPrivateNumberForCode(String code) {
        requestPrivateNumberForCode(isApplyCaPhoneNumber() ? "CA" : "US", code, null, null);
    }

    private boolean isApplyCaPhoneNumber() {
        return applyPhoneType == 2;
    }

    private boolean isApplyUSOrCAPhoneNumber() {
        return applyPhoneType == 12;
    }

    private boolean isApplyUSPhoneNumber() {
        return applyPhoneType == 1;
    }

    /**
     * Locks the number first and orders only after the lock succeeds. On success it shows the
     * Order waiting dialog with the given message, then orders with the coupon when type is 5 and
     * places a free order for any other type. On lock failure it shows the unavailable-number
     * dialog for that number. The country code and provider id are sent as strings.
     */
    private void orderPrivateNumber(final int type, final PrivatePhoneInfoCanApply apply, final String coupon, final int messageId) {
        if (!ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            return;
        }

        PrivatePhoneNumberManager.getInstance().lockNumber(
                apply.phoneNumber,
                apply.countryCode + "", apply.providerId + "",
                new PrivatePhoneNumberManager.LockListener() {
                    @Override
                    public void onLockSuccess() {
                        //lock number ok and continue ordering
                        showWaitProgressDialog(TimeoutTimerType_Order, messageId);
                        if(type == 5) {
                            PrivatePhoneNumberManager.getInstance().orderCouponNumber(apply, coupon);
                        } else {
                            PrivatePhoneNumberManager.getInstance().orderFreeNumber(apply);
                        }
                    }

                    @Override
                    public void onLockFail() {
                        //lock number fail
                        DialogUtil.showUnavailablePhoneNumberDialog(PrivatePhoneChooseActivity.this, apply.phoneNumber);
                    }
                }
        );
    }

    /**
     * Also collapses the soft keyboard as a side effect. It returns the trimmed input only when it
     * is numeric, so a city entry such as "Austin, TX" yields an empty string, and that is sent as
     * SearchCode.
     */
    private String getSearchEditStr() {
        if (mSearchEdit != null) {
            ToolsForAll.CollapseSoftInputMethod(this, mSearchEdit);
            String searchEditStr = mSearchEdit.getText().toString().trim();
            TZLog.i(tag, "search_btn...searchEditStr=" + searchEditStr);
            boolean isNum = ToolsForAll.IsNumeric(searchEditStr);
            TZLog.i(tag, "search_btn...isNum=" + isNum);
            if (isNum) {
                return searchEditStr;
            }
        }
        return "";
    }

    /**
     * Returns an empty string when there is no adapter yet or no row is selected. It is used to
     * name the number in the lock-failure dialog.
     */
    private String getCurrentPhoneNumber() {
        PrivatePhoneInfoCanApply apply = null;
        String phoneNumber = "";
        if (mApplyPhoneNumberAdapter != null) {
            apply = mApplyPhoneNumberAdapter.getSelectedItem();
            if (apply != null) {
                phoneNumber = apply.phoneNumber;
            }
        }

        return phoneNumber;
    }

    /**
     * When the config helper enables the new purchase flow and buyNumberType is not 1, it opens
     * PayPhoneNumberActivity with only the category and a PhoneNumberInfo. The only caller here,
     * the successful order case, passes 1, so that call always uses the PrivatePhoneBuyActivity
     * path with the full set of extras, including the order's pay type.
     */
    private void gotoBuyActivity(int buyNumberType, PrivatePhoneInfoCanApply selectApply, int payType) {
        if(PhoneNumberOptimizeConfigHelper.INSTANCE.enableNewMethodWhenBuyPhoneNumber() && buyNumberType != 1) {
            PhoneNumberInfo phoneNumberInfo = PhoneNumberInfo.from(selectApply);
            Intent intent = new Intent(this, PayPhoneNumberActivity.class);
            intent.putExtra("INTENT_KEY_CATEGORY", selectApply.category);
            intent.putExtra("PayPhoneNumberActivity.INTENT_KEY_PHONE_NUMBER_INFO", phoneNumberInfo);
            startActivity(intent);
            return;
        }

        // Refreshes searchCode from the box so the buy screen gets the digits currently typed, or
        // an empty string for a city entry.
        searchCode = getSearchEditStr();
        Intent intent = new Intent(this, PrivatePhoneBuyActivity.class);
        intent.putExtra("PrivatePhoneItemOfMine", this.itemOfMine);
        intent.putExtra("PrivatePhoneInfoCanApply", selectApply);
        intent.putExtra("TypeUI", buyNumberType);
        intent.putExtra("SearchCode", searchCode);
        intent.putExtra("from_phone_expired_dialog", mIsfromExpiredDialog);
        intent.putExtra("PayType", payType);
        startActivity(intent);
    }

    private void gotoApplyPrivatePhoneChoosePremiumSearchActivity(){
        Intent intent = new Intent(this, PrivatePhoneChoosePremiumSearchActivity.class);
        startActivity(intent);
    }
    /**
     * Passes mSearchAreaCode as SearchCode. The footer tap, the only caller here, passes false, so
     * this screen stays on the back stack.
     */
    private void gotoApplyPremiumPhoneNumber(boolean isNeedFinish) {
        Intent intent = new Intent(this, PrivatePhoneChoosePremiumActivity.class);
        intent.putExtra("PrivatePhoneItemOfMine", this.itemOfMine);
        intent.putExtra("SearchCode", mSearchAreaCode);
        startActivity(intent);

        if(isNeedFinish) {
            finish();
        }
    }

    /**
     * Created during construction, so it posts to the main thread. FINISH_ACTIVITY comes from the
     * broadcast receiver and SHOW_EDIT_INPUT from the clear button. CitySearchTask and the text
     * watcher also use it to get back onto the main thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FINISH_ACTIVITY:
                    mActivity.finish();
                    break;
                case SHOW_EDIT_INPUT:    // 弹出键盘
                    showSoftInput();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy. It does not finish directly: it posts
     * FINISH_ACTIVITY through mHandler, and the handler finishes mActivity.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY.equals(intent.getAction())) {
                mHandler.sendEmptyMessage(FINISH_ACTIVITY);
            }
        }
    };

    /**
     * The order matters. initChooseView must run before the intent is read, because the type
     * branches set the hint and the premium-text visibility on views it looks up. setListener
     * comes after the intent-driven setText calls, so those initial texts are in place before the
     * text watcher is attached and do not start a city search.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(tag, "onCreate");
        setContentView(R.layout.activity_private_phone_search);
        mActivity = this;
        registerReceiver(mReceiver, new IntentFilter(BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY));
        GaTracker.getInstance().trackScreen(tag);
        GaTracker.getInstance().sendEvent("private_phone", "private_phone_choose_view", null, 0L);
        // request private number, order number, get price, lock number
        UiEventDispatcher.getInstance().registerListener(2048, this);
        UiEventDispatcher.getInstance().registerListener(2050, this);
        UiEventDispatcher.getInstance().registerListener(2054, this);
        UiEventDispatcher.getInstance().registerListener(2049, this);
        EventBus.getDefault().register(this);
        initChooseView();
        Intent intent = getIntent();
        if (intent != null) {
            searchCode = intent.getStringExtra("SearchCode");
            TZLog.i(tag, "onCreate searchCode = " + searchCode);
            itemOfMine = (PrivatePhoneItemOfMine) intent.getSerializableExtra("PrivatePhoneItemOfMine");
            mIsfromExpiredDialog = intent.getBooleanExtra("from_phone_expired_dialog", false);
            // A missing extra falls back to 1, the US case.
            applyPhoneType = intent.getIntExtra(APPLY_PHONE_TYPE, 1);
            mIsFromSMSToApplyPhone = intent.getBooleanExtra(INTENT_FROM_MESSAGE_CHAT_ACTIVITY, false);
            mIsFromRegisterCompleteToApplyPhone = intent.getBooleanExtra(INTENT_FROM_REGISTER_ACTIVITY, false);
            mIsFromGetFreeChanceDialog = intent.getBooleanExtra(INTENT_FROM_GET_FREE_CHANCE_DIALOG, false);
            mIsFromIpSearch = intent.getBooleanExtra(INTENT_FROM_IP_SEARCH, false);
            ipSearchName = intent.getStringExtra(INTENT_IP_SEARCH_NAME);

            // Three hint variants: type 12 uses the US-and-Canada label, type 2 uses Canada and
            // always hides the premium link, and every other type uses US. When the font scale is
            // not above zero in the US branches, the premium views keep the visibility the layout
            // gave them.
            if (isApplyUSOrCAPhoneNumber()) {
                String scripte = getString(R.string.apply_number_entrance_us_ca);
                mSearchEdit.setHint(getString(R.string.search_us_private_phone_input_hint, scripte));
                if(DtAppInfo.getInstance().getFontScale() > 0){
                    mApplyPremiumNumberText.setVisibility(View.VISIBLE);
                    mApplyPremiumNumberTextTip.setVisibility(View.VISIBLE);
                }
                GaTracker.getInstance().sendRoutedEvent("private_phone", "enter_us_ca_phone_pool ", null, 0L);
            } else if(isApplyCaPhoneNumber()){
                String scripte = getString(R.string.canada);
                mSearchEdit.setHint(getString(R.string.search_us_private_phone_input_hint, scripte));
                mApplyPremiumNumberText.setVisibility(View.GONE);
                mApplyPremiumNumberTextTip.setVisibility(View.GONE);
                GaTracker.getInstance().sendRoutedEvent("private_phone", "enter_ca_phone_pool ", null, 0L);
            } else {
                String scripte = getString(R.string.us);
                mSearchEdit.setHint(getString(R.string.search_us_private_phone_input_hint, scripte));
                if(DtAppInfo.getInstance().getFontScale() > 0){
                    mApplyPremiumNumberText.setVisibility(View.VISIBLE);
                    mApplyPremiumNumberTextTip.setVisibility(View.VISIBLE);
                }
                GaTracker.getInstance().sendRoutedEvent("private_phone", "enter_us_phone_pool ", null, 0L);
            }

            mIsFromPrivatePhoneChooseEnterActivity = intent.getBooleanExtra(INTENT_FROM_PRIVATE_PHONE_CHOOSE_ENTER_ACTIVITY, false);
            // Opening from the choose-enter screen starts a search at once. It searches by area
            // code if the extra asks for it or the type is 2, and by city otherwise. The default
            // tip is hidden because the results replace it.
            if (mIsFromPrivatePhoneChooseEnterActivity) {
                boolean sBySearchCode = intent.getBooleanExtra(INTENT_SEARCH_BY_AREA_CODE, false);
                if(sBySearchCode || isApplyCaPhoneNumber()) {
                    startSearchPrivatePhoneByAreaCode(intent);
                } else {
                    startSearchPrivatePhoneByCityName(intent);
                }
                mDefaultTipLayout.setVisibility(View.GONE);
            }

            // Prefills the box with the location name. This runs before setListener attaches the
            // watcher, so it shows the text without triggering a city lookup.
            if(mIsFromIpSearch) {
                mTvTitle.setText(getResources().getString(R.string.local_phone_number));
                if (!StringUtils.isEmpty(ipSearchName)){
                    mSearchEdit.setText(ipSearchName);
                }

            }
        }
        setListener();

        // searchCode was already copied into the box by setListener, so a non-empty value runs the
        // same path as tapping Search.
        if (searchCode != null && !searchCode.isEmpty()) {
            onClickSearchBtn();
        }

        AppSeeUtil.addPhoneNumberSearchEvent();
        // System back takes the same route as the back button in the layout, so recodeUserAction
        // runs before finishing.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                handleBackPressed();
            }
        });

    }

    /**
     * Resets the status each time the activity starts.
     */
    @Override
    public void onStart() {
        activityStatus = START;
        super.onStart();
    }

    /**
     * The status is set before anything else so that request replies arriving during teardown skip
     * dialogs. The EventBus, dispatcher and receiver registrations made in onCreate are all undone
     * here.
     */
    @Override
    public void onDestroy() {
        activityStatus = DESTROY;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        closeSoftInput();
        UiEventDispatcher.getInstance().unregisterListener(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mEmailVerifyDialog = null;
    }

    /**
     * Unlike gotoBuyActivity, the new PayPhoneNumberActivity flow is used for any buyNumberType
     * when the config enables it. The old flow carries the purchase info, which is null when the
     * price request failed or on the 631 path, and sends no PayType.
     */
    private void gotoBuyActivityWithPrice(int buyNumberType, PrivatePhoneInfoCanApply selectApply, PrivatePhonePurchaseInfo response){
        if(PhoneNumberOptimizeConfigHelper.INSTANCE.enableNewMethodWhenBuyPhoneNumber()) {
            PhoneNumberInfo phoneNumberInfo = PhoneNumberInfo.from(selectApply);
            Intent intent = new Intent(this, PayPhoneNumberActivity.class);
            intent.putExtra("INTENT_KEY_CATEGORY", selectApply.category);
            intent.putExtra("PayPhoneNumberActivity.INTENT_KEY_PHONE_NUMBER_INFO", phoneNumberInfo);
            startActivity(intent);
            return;
        }
        searchCode = getSearchEditStr();
        Intent intent = new Intent(this, PrivatePhoneBuyActivity.class);
        intent.putExtra("PrivatePhoneItemOfMine", this.itemOfMine);
        intent.putExtra("PrivatePhoneInfoCanApply", selectApply);
        intent.putExtra("TypeUI", buyNumberType);
        intent.putExtra("SearchCode", searchCode);
        intent.putExtra("phone_number_purchase_info", response);
        intent.putExtra("from_phone_expired_dialog", mIsfromExpiredDialog);
        startActivity(intent);
    }

    /**
     * Called for the four registered event types. Every case except 2049 dismisses the waiting
     * dialog first, and case 2049 does so only when the activity is in front. Each case casts
     * param to its own response type.
     */
    @Override
    public void handleEvent(int eventType, Object param) {
        switch (eventType) {
            case 2048: { // request private number
                TZLog.i(tag, "REQUEST_PRIVATE_NUMBER...");
                dismissWaitingDialog();
                DTRequestPrivateNumberResponse phoneListResponse = (DTRequestPrivateNumberResponse) param;
                // A null response or a non-zero error code is a failure. The failure dialog
                // appears only while START, and the error-code tracking event is sent only when a
                // response object exists.
                if (phoneListResponse == null || phoneListResponse.getErrCode() != 0) {
                    if (activityStatus == START){
                        PrivatePhoneDialogs.showSearchPhoneFailedDialog(this);
                    }
                    if (phoneListResponse != null) {
                        TZLog.i(tag, "REQUEST_PRIVATE_NUMBER...errCode=" + phoneListResponse.getErrCode());
                        GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_choose_request_private_number_error", "ErrorCode",
                                phoneListResponse.getErrCode());
                    }
                    return;
                }
                int freeChance = phoneListResponse.freeChance;
                TZLog.i(tag, "Request Available Private PhoneNumber freeChance + " + freeChance);
                GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_choose_request_private_number_ok", "freeChance",
                        freeChance);
                // The free chance from the reply is saved before the candidates are shown.
                PrivatePhoneNumberManager.getInstance().saveFreeChance(freeChance);
                showCanApplyPhoneNumberList(phoneListResponse.phones);
                break;
            }

            case 2050: { // order private number
                TZLog.i(tag, "ORDER_PRIVATE_NUMBER...");
                dismissWaitingDialog();
                DTOrderPrivateNumberResponse orderResponse = (DTOrderPrivateNumberResponse) param;
                if (orderResponse == null || orderResponse.getErrCode() != 0) {
                    if (orderResponse != null) {
                        int errCode = orderResponse.getErrCode();
                        TZLog.i(tag, "ORDER_PRIVATE_NUMBER...errCode=" + errCode);
                        GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_choose_order_private_number_error", "ErrorCode",
                                errCode);
                        // Error 630 shows a one-button dialog with the formatted number from the
                        // response. Error 631 opens the buy screen with type 3 and no price when a
                        // row is selected, and does nothing visible otherwise. Any other code
                        // shows a toast with the code.
                        if (errCode == 630) {
                            Object[] phoneNumberArgs = {DtUtil.getFormatedPrivatePhoneNumber(orderResponse.getPhoneNumber())};
                            CustomDialog.createOneButtonDialog(mActivity, mActivity.getString(R.string.private_phone_dialog_unavailable),
                                    mActivity.getString(R.string.private_phone_dialog_unavailable_text, phoneNumberArgs),
                                    null, mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                        } else if (errCode == 631) {
                            if (mApplyPhoneNumberAdapter != null) {
                                PrivatePhoneInfoCanApply selectApply = mApplyPhoneNumberAdapter.getSelectedItem();
                                if (selectApply != null) {
                                    gotoBuyActivityWithPrice(3, selectApply, null);
                                    return;
                                }
                            }

                        } else {
                            Toast.makeText(this, "Buy Private Number failed!\nErrorCode:" + errCode, Toast.LENGTH_SHORT).show();

                        }

                        return;
                    }
                    return;
                }

                // After a successful order the number list is refreshed, but only when the
                // connectivity check passes without showing a dialog.
                if(ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                }

                String phoneNum = orderResponse.getPhoneNumber();
                int payType = orderResponse.getPayType();
                TZLog.i(tag, "ORDER_PRIVATE_NUMBER...phoneNum=" + phoneNum + "; PayType=" + payType);
                GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_choose_order_private_number_ok", null, 0L);

                if (mApplyPhoneNumberAdapter != null) {
                    PrivatePhoneInfoCanApply selectApply = mApplyPhoneNumberAdapter.getSelectedItem();
                    if (selectApply != null) {
                        // Continues to the buy screen with type 1 and the pay type from the order.
                        // Nothing happens if the selection was lost.
                        gotoBuyActivity(1, selectApply, payType);
                    }
                }
                break;
            }
            case 2054:{ // get number price
                dismissWaitingDialog();
                DTGetNumberPriceResponse numberPriceResponse = (DTGetNumberPriceResponse) param;
                if(numberPriceResponse == null || numberPriceResponse.getErrCode() != 0) {
                    // A failed or missing price reply does not stop the flow. Continue proceeds
                    // with null purchase info.
                    clickOnContinueBtn(null); // no number price here...
                } else {
                    PrivatePhonePurchaseInfo purchaseResponse = PrivatePhoneNumberManager.toPurchaseInfo(numberPriceResponse);
                    clickOnContinueBtn(purchaseResponse);
                }

                break;
            }
            // The result is ignored while the activity is not in front. A failure shows the
            // unavailable dialog for the currently selected number, and a success goes on to
            // request the price.
            case 2049: { // lock number
                if(isInFront() == true) {
                    dismissWaitingDialog();
                    DTRestCallBase response = (DTRestCallBase) param;
                    if (response == null || response.getErrCode() != 0) {
                        DialogUtil.showUnavailablePhoneNumberDialog(PrivatePhoneChooseActivity.this, getCurrentPhoneNumber());
                    } else {
                        TZLog.i(tag, "number locked success");
                        getPrivatePhonePrice();
                    }
                }
                break;
            }

            default:
                break;
        }

    }

    /**
     * No refresh-type events are handled by this screen.
     */
    @Override
    public void handleRefreshUI(int eventType, Object param) {
    }

    @Override
    public boolean shouldShowPermissionTips() {
        return false;
    }

    /**
     * Looks up every view used elsewhere. It must run before any method that touches these fields.
     */
    private void initChooseView() {
        mBackLayout = (LinearLayout) findViewById(R.id.private_choose_back);
        mDefaultTipLayout = (LinearLayout) findViewById(R.id.private_choose_text_hint);
        mApplyPremiumNumberText = (TextView) findViewById(R.id.private_choose_text_premium);
        mApplyPremiumNumberTextTip = (TextView) findViewById(R.id.private_choose_text_premium_tip);
        mSearchEdit = (EditText) findViewById(R.id.private_choose_search_edit);
        mSearchBtn = (Button) findViewById(R.id.private_choose_search_btn);
        mSearchClear = (LinearLayout) findViewById(R.id.private_choose_search_clear);
        mSearchingLayout = (LinearLayout) findViewById(R.id.private_choose_search_text_layout);
        mSearchingText = (TextView) findViewById(R.id.private_choose_search_text);
        mSearchRefreshLayout = (RelativeLayout) findViewById(R.id.private_choose_list_hint);
        mSearchRefreshIcon = (ImageView) findViewById(R.id.private_choose_list_refresh);
        mApplyPhoneNumberListView = (ListView) findViewById(R.id.private_choose_listview);
        mCityInfoListView = (ListView) findViewById(R.id.private_area_listview);
        mContinueBtn = (Button) findViewById(R.id.private_choose_continue_btn);
        mLlNoResultTip = (LinearLayout) findViewById(R.id.ll_no_result_tip);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Copies searchCode into the box and sets the search and clear buttons from whether the box is
     * empty. It attaches the watcher only after that setText, so the prefill does not run the
     * watcher.
     */
    private void setListener() {
        mBackLayout.setOnClickListener(this);

        if (searchCode != null && !searchCode.isEmpty()) {
            mSearchEdit.setText(searchCode);
        }

        if (mSearchEdit.getText().toString().trim().isEmpty()) {
            setSearchBtnAndClearGone();
        } else {
            TZLog.d(tag, "search text:" + mSearchEdit.getText().toString() + " searchCode:" + mSearchEdit.getText());
            setSearchBtnAndClearVisible();
        }
        citySearchTextWatch = new CitySearchTextWatcher();
        mSearchEdit.addTextChangedListener(citySearchTextWatch);
        mSearchEdit.setOnEditorActionListener(onEditorActionListener);
    }

    private void setSearchBtnGoneOnly(){
        mSearchBtn.setVisibility(View.GONE);
    }

    /**
     * Also calls showSearchGuideLayout, which hides every result layout and shows the default tip.
     */
    private void setSearchBtnAndClearGone(){
        mSearchBtn.setVisibility(View.GONE);
        mSearchClear.setVisibility(View.GONE);
        showSearchGuideLayout();
    }

    /**
     * Makes the search and clear buttons visible and attaches this activity as their click
     * listener.
     */
    private void setSearchBtnAndClearVisible(){
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchBtn.setOnClickListener(this);
        mSearchClear.setVisibility(View.VISIBLE);
        mSearchClear.setOnClickListener(this);
    }

    /**
     * Hides every other layout through goneAllLayout and shows the given text in the searching
     * layout, with the no-result tip hidden.
     */
    private void showSearchingTip(String time) {
        goneAllLayout();
        mSearchingLayout.setVisibility(View.VISIBLE);
        mLlNoResultTip.setVisibility(View.GONE);
        mSearchingText.setVisibility(View.VISIBLE);
        mSearchingText.setText(time);
    }

    /**
     * Used when the area code does not fit the chosen country or when a code search returns no
     * numbers.
     */
    private void showNoMatchCode() {
        String time = getString(R.string.apply_phone_number_not_matched_tip);
        showSearchingTip(time);
    }

    /**
     * Acts only while the searching layout is hidden. If it is already visible, for example with
     * the no-match-code text, nothing changes and the no-result tip is not shown. CitySearchTask
     * calls goneAllLayout first, so its empty result always passes this check.
     */
    private void showNoMatchCity() {
        if(mSearchingLayout.getVisibility() == View.GONE){
            goneAllLayout();
            mSearchingLayout.setVisibility(View.VISIBLE);
            mSearchingText.setVisibility(View.GONE);
            mLlNoResultTip.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Collapses the keyboard and then re-focuses the box before showing it, so the box that
     * receives input is the one in focus.
     */
    private void showSoftInput() {
        if (mSearchEdit != null) {
            ToolsForAll.CollapseSoftInputMethod(this, mSearchEdit);
            mSearchEdit.setFocusable(true);
            mSearchEdit.requestFocus();
            ToolsForAll.ShowInputMethod(this);
        }
    }

    private void closeSoftInput() {
        if (mSearchEdit != null) {
            ToolsForAll.CollapseSoftInputMethod(this, mSearchEdit);
        }
    }

    /**
     * Records the selection and tracking state before leaving. It may open the keypad screen
     * through DialogUtil and always finishes.
     */
    private void handleBackPressed() {
        recodeUserAction();
        TZLog.i(tag, "onKeyDown needGiveFreePhoneForUs, false");
        DialogUtil.gotoKeyPadForUnbindUserIfNeed(PrivatePhoneChooseActivity.this);
        finish();
    }

    /**
     * One handler for all clickable views, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.private_choose_back) {
            GaTracker.getInstance().trackClickAction("PrivatePhoneChooseActivity", "Back");
            handleBackPressed();
        } else if (id == R.id.private_choose_search_btn) {
            onClickSearchBtn();
            GaTracker.getInstance().trackClickAction("PrivatePhoneChooseActivity", "search[SearchBar]");
        } else if (id == R.id.private_choose_search_clear) {
            if (mSearchEdit != null) {
                mSearchEdit.setText("");
                // Clearing the text runs the watcher's empty branch. The keyboard is reopened 100
                // ms later through SHOW_EDIT_INPUT.
                mHandler.sendEmptyMessageDelayed(SHOW_EDIT_INPUT, 100);
            }
        } else if (id == R.id.private_choose_continue_btn) {
            if (mApplyPhoneNumberAdapter != null) {
                PrivatePhoneInfoCanApply selectApply = mApplyPhoneNumberAdapter.getSelectedItem();
                if (selectApply != null) {
                    TZLog.i(tag, "lockSelectedNumber check, number:" + selectApply.phoneNumber + "; phoneType:" + selectApply.phoneType);

                    // Continue first asks for the price. The reply, success or failure, is handled
                    // in case 2054 and leads to clickOnContinueBtn.
                    getPrivatePhonePrice();
                    GaTracker.getInstance().trackClickAction("PrivatePhoneChooseActivity", "continue");
                }
            }
        } else if (id == R.id.private_choose_text_premium) {
            GaTracker.getInstance().trackClickAction("PrivatePhoneChooseActivity", "vanityNumber");
            gotoApplyPrivatePhoneChoosePremiumSearchActivity();
        }
    }

    /**
     * Last text the watcher accepted. It is restored when checkNameValid rejects a new input. The
     * two message ids below are the what values handled by mHandler.
     */
    private String mLastInputStr = "";
    private final int SHOW_EDIT_INPUT = 12;
    private final int FINISH_ACTIVITY = 9;

    /**
     * Only numeric input is searched, and anything else is ignored here. For "4165551234" the code
     * is "416". With type 2 a non-Canadian code shows no-match, with type 1 a Canadian code shows
     * no-match, and type 12 accepts either. Fewer than three digits shows a warning dialog. Only
     * the three-digit prefix is passed on, so the six-digit phone-number branch of
     * requestPrivateNumberForCode is not reached from here.
     */
    private void onClickSearchBtn() {
        if (mSearchEdit != null) {
            ToolsForAll.CollapseSoftInputMethod(this, mSearchEdit);
            String input = mSearchEdit.getText().toString().trim();
            mSearchEdit.setSelection(mSearchEdit.length());
            final boolean isNumber = ToolsForAll.IsNumeric(input);
            TZLog.i(tag, "onClickSearchBtn, input" + input + ", isNumber:" + isNumber);
            if (isNumber) {
                if (input.length() > 2) {
                    String code = input.substring(0, 3);
                    if ((isApplyCaPhoneNumber() && !AreaCodeManager.getInstance().isCanadaAreaCode(code)) ||
                            (isApplyUSPhoneNumber() && AreaCodeManager.getInstance().isCanadaAreaCode(code))) {
                        showNoMatchCode();
                    } else {
                        requestPrivateNumberForCode(code);
                        goneCityInfoList();
                    }
                } else {
                    DialogFactory.showSimpleWarningDialog(PrivatePhoneChooseActivity.this, getString(R.string.warning), getString(R.string.warn_area_code_length_error));
                }
            }
        }
    }

    /**
     * The keyboard's search action runs the same search as the button. Returning true consumes
     * that action, and other actions are left to the default handling.
     */
    public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                onClickSearchBtn();
                return true;
            }
            return false;
        }
    };

    /**
     * Drives the search UI from typed text: empty input hides the buttons, input containing a
     * non-digit starts a city lookup, and digit input shows the Search button. Only
     * afterTextChanged has behaviour.
     */
    public class CitySearchTextWatcher implements TextWatcher {
        public String inputText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            inputText = s.toString().trim();
            if (inputText == null || inputText.length() == 0) {
                // Drops any queued city search. The button update hops through the background
                // thread and back to the main thread through mHandler, rather than running
                // directly.
                pendingCitySearchThread = null;
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setSearchBtnAndClearGone();
                            }
                        });
                    }
                });
            } else {
                TZLog.d(tag, "afterTextChanged, inputContent:" + inputText
                        + ", searchCondition:" + searchCondition + ", isEquals:" + inputText.equals(searchCondition));
                // Input equal to the picked city's text is the echo of a programmatic setText.
                // Returning here skips the search and also leaves mLastInputStr unchanged.
                if (inputText.equals(searchCondition)) {
                    return;
                } else {
                    updateSearchBtnTextAsSearch();
                    setSearchBtnAndClearVisible();
                    // Rejected input is replaced by the last accepted text. The watcher is removed
                    // around setText so the restore does not run this method again, and the
                    // finally block re-attaches it even if setText throws. It is posted so the
                    // change happens after the current callback returns.
                    if(!PrivatePhoneNumberManager.getInstance().checkNameValid(inputText, isApplyCaPhoneNumber())) {
                        // restore the last valid input
                        mSearchEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                final EditText editText = mSearchEdit;
                                if (editText != null) {
                                    editText.removeTextChangedListener(citySearchTextWatch);
                                    try{
                                        editText.setText(mLastInputStr);
                                        editText.setSelection(editText.length());
                                    }finally {
                                        editText.addTextChangedListener(citySearchTextWatch);
                                    }
                                }
                            }
                        });
                        return;
                    } else if (!inputText.matches("[0-9]{1,}")) {
                        goneCityInfoList();
                        mSearchBtn.setVisibility(View.GONE);
                        pendingCitySearchThread = new CitySearchTask(inputText);
                        if (handlingCitySearchThread == null) {
                            handlingCitySearchThread = pendingCitySearchThread;
                            pendingCitySearchThread = null;
                            DTBackgroundThread.getInstance().post(handlingCitySearchThread);
                        }
                    } else {
                        //尾部新增数字的情况
                        if (isApplyCaPhoneNumber()) {
                            showSearchGuideLayout();
                            setSearchBtnAndClearVisible();
                        }

                        // Reached only for input made of digits, such as "41". Typing digits
                        // clears any picked city and state, so a later candidate list is grouped
                        // by area code instead of city name.
                        final boolean isInputNumber = PrivatePhoneNumberManager.isAllDigits(inputText);
                        if (isInputNumber) {
                            if (mSearchingLayout.getVisibility() == View.VISIBLE) {
                                showSearchGuideLayout();
                            }
                            mSearchBtn.setVisibility(View.VISIBLE);
                        } else {
                            showNoMatchCity();
                        }
                        searchCity = null;
                        searchState = null;
                    }
                }
            }
            // Reached by the empty, city-search and digit paths, but not by the early returns
            // above, so it holds the last input that was not rejected.
            mLastInputStr = mSearchEdit.getText().toString();
        }
    }

    /**
     * Runs the area-code query for the apply type and keyword on DTBackgroundThread and sorts hits
     * by AreaCodeItem.compareTo. It then posts back to the main thread to show the matches or the
     * no-result tip, and to start the pending task if one arrived meanwhile. It clears the running
     * slot only when nothing is pending.
     */
    public class CitySearchTask implements Runnable {
        public String keyword;
        public ArrayList cityResults;

        public CitySearchTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            cityResults =  AreaCodeManager.getInstance().queryAreaCodesByType(applyPhoneType, keyword, true);
            if (cityResults != null && cityResults.size() > 0) {
                Collections.sort(cityResults, new Comparator() {
                    @Override
                    public int compare(final Object o1, final Object o2) {
                        return compareAreaCodeItems((AreaCodeItem) o1, (AreaCodeItem) o2);
                    }

                    private int compareAreaCodeItems(AreaCodeItem areaCodeItem, AreaCodeItem areaCodeItem1) {
                        return areaCodeItem.compareTo(areaCodeItem1);
                    }
                });
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSearchClear.setVisibility(View.VISIBLE);
                    if (cityResults != null && cityResults.size() != 0) {
                        showMatchedCityInfoData(cityResults);
                    } else {
                        goneAllLayout();
                        showNoMatchCity();
                    }

                    // Chains the next lookup from the main thread, so the two slots are never
                    // changed from two threads at once.
                    CitySearchTask pendingTask = pendingCitySearchThread;
                    if (pendingTask != null) {
                        handlingCitySearchThread = pendingTask;
                        pendingCitySearchThread = null;
                        DTBackgroundThread.getInstance().post(handlingCitySearchThread);
                    } else {
                        handlingCitySearchThread = null;
                    }
                }
            });
        }
    }

    /**
     * Builds a new city adapter for each result set. A fling on the list hides the keyboard.
     * Tapping a city stores its city, state and display text and puts that text in the box; the
     * watcher ignores it because it equals searchCondition. It then requests numbers.
     */
    private void showMatchedCityInfoData(final ArrayList<AreaCodeItem> result) {
        int searchResultSize = 0;
        if (result != null) {
            searchResultSize = result.size();
        }
        TZLog.d(tag, "showMatchedCityInfoData, mathed city size: " + searchResultSize);
        showCityInfoList();
        mCityInfoAdapter = new PrivatePhoneChooseNameAdapter(PrivatePhoneChooseActivity.this, result, true);
        mCityInfoListView.setAdapter(mCityInfoAdapter);
        mCityInfoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ToolsForAll.hideSoftInputMethod(mActivity);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        mCityInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaCodeItem areaCodeItem = mCityInfoAdapter.getItem(position);
                if (areaCodeItem == null) {
                    return;
                }
                searchCity = areaCodeItem.getCity();
                searchState = areaCodeItem.getState();
                GaTracker.getInstance().trackClickAction("PrivatePhoneChooseActivity", "search +" + searchCity);
                searchCondition = areaCodeItem.toString();
                mSearchEdit.setText(searchCondition);
                mSearchEdit.setSelection(searchCondition.length());
                ToolsForAll.CollapseSoftInputMethod(mActivity, mSearchEdit);

                // Type 2 then replaces the box text with the bare area code, which the watcher
                // treats as digit input and, unless checkNameValid rejects it, clears searchCity.
                // The request sends only the code. Other types send the state code and city with
                // the code.
                String isoCode = isApplyCaPhoneNumber() ? "CA" : "US";
                String areaCodeStr = String.valueOf(areaCodeItem.getAreaCode());
                if(isApplyCaPhoneNumber()) {
                    mSearchEdit.setText(areaCodeStr);
                    mSearchEdit.setSelection(areaCodeStr.length());
                    requestPrivateNumberForCode(areaCodeStr);
                } else {
                    requestPrivateNumberForCode(isoCode, areaCodeStr, areaCodeItem.getStateCode(), areaCodeItem.getCity());
                }
                result.clear();
            }

        });
    }

    /**
     * Sorts a non-empty list the same way CitySearchTask does and shows it. A null or empty list
     * shows the no-result tip.
     */
    public void onGetAreaCodeEntryListComplete(ArrayList<AreaCodeItem> list) {
        if (list != null && list.size() > 0) {
            Collections.sort(list, new Comparator<AreaCodeItem>() {
                @Override
                public int compare(AreaCodeItem areaCodeItem, AreaCodeItem areaCodeItem1) {
                    return areaCodeItem.compareTo(areaCodeItem1);
                }
            });
            showMatchedCityInfoData(list);
            return;
        }
        showNoMatchCity();
    }

    /**
     * Hides every result area and the Search and Continue buttons. The clear button, the no-result
     * tip and the premium texts are not touched here.
     */
    private void goneAllLayout() {
        mApplyPhoneNumberListView.setVisibility(View.GONE);
        mCityInfoListView.setVisibility(View.GONE);
        mSearchBtn.setVisibility(View.GONE);
        mSearchingLayout.setVisibility(View.GONE);
        mSearchRefreshLayout.setVisibility(View.GONE);
        mDefaultTipLayout.setVisibility(View.GONE);
        mContinueBtn.setVisibility(View.GONE);
    }

    private void showCityInfoList() {
        goneAllLayout();
        mCityInfoListView.setVisibility(View.VISIBLE);
    }

    private void goneApplyPhoneNumberList() {
        mSearchRefreshLayout.setVisibility(View.GONE);
        mApplyPhoneNumberListView.setVisibility(View.GONE);
        mContinueBtn.setVisibility(View.GONE);
    }

    private void goneCityInfoList() {
        mCityInfoListView.setVisibility(View.GONE);
    }

    /**
     * The default tip is shown only when the screen was not opened from the choose-enter screen.
     * For the US and US-or-Canada types the premium text is also underlined and made clickable.
     */
    private void showSearchGuideLayout() {
        goneAllLayout();
        if (!mIsFromPrivatePhoneChooseEnterActivity) {
            mDefaultTipLayout.setVisibility(View.VISIBLE);

            if (isApplyUSPhoneNumber() || isApplyUSOrCAPhoneNumber()) {
                mApplyPremiumNumberText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                mApplyPremiumNumberText.getPaint().setAntiAlias(true);
                mApplyPremiumNumberText.setOnClickListener(this);
            }
        }
        mSearchingLayout.setVisibility(View.GONE);
    }

    /**
     * Attaches the Continue listener but leaves the button hidden after goneAllLayout. It becomes
     * visible only through setContinueBtnEnabled.
     */
    private void showApplyPhoneNumberList() {
        goneAllLayout();
        mApplyPhoneNumberListView.setVisibility(View.VISIBLE);
        mContinueBtn.setOnClickListener(this);
    }

    /**
     * Turns a candidate reply into the list. An empty reply shows the no-match text. Otherwise
     * candidates are split into history, search-area, other-area and premium groups, each group is
     * sorted, and the groups are joined in an order that depends on buy type. A header is added,
     * plus a vanity footer for US lists, and row taps select a number or open the premium screen.
     */
    private void showCanApplyPhoneNumberList(ArrayList<PrivatePhoneInfoCanApply> phones) {
        setSearchBtnGoneOnly();
        goneCityInfoList();
        int size = phones == null ? 0 : phones.size();
        TZLog.i(tag, "setListenerForCodeList, matched phone numbers size:" + size);
        if (phones == null || phones.size() <= 0) {
            showNoMatchCode();
            return;
        } else {
            showApplyPhoneNumberList();
        }

        // The first candidate's iso code decides for the whole list whether the US footer is
        // added.
        String countryCode = phones.get(0).isoCountryCode;
        final boolean isUSCountry = "US".equalsIgnoreCase(countryCode);
        mApplyPhoneNumberListView.setAdapter(null);
        String searchCodeTemp = "";
        // The typed area-code prefix is used only when no city was picked. For "212555" typed,
        // searchCodeTemp is "212".
        if (StringUtils.isEmpty(searchCity) && mSearchEdit.getText().toString().trim().length() > 2) {
            searchCodeTemp = mSearchEdit.getText().toString().trim().substring(0, 3);
        }

        ArrayList<PrivatePhoneInfoCanApply> searchAreaCandidateList = new ArrayList<PrivatePhoneInfoCanApply>();
        ArrayList<PrivatePhoneInfoCanApply> anotherAreaCandidateList = new ArrayList<PrivatePhoneInfoCanApply>();
        ArrayList<PrivatePhoneInfoCanApply> historyAreaCodeList = new ArrayList<PrivatePhoneInfoCanApply>();
        ArrayList<PrivatePhoneInfoCanApply> premiumNumberList = new ArrayList<PrivatePhoneInfoCanApply>();

        // A candidate with useHistory 1 goes to history whatever its category. Category 0 is split
        // into the searched area or another area, by city name when a city was picked and by area
        // code otherwise. Categories 1 and 2 go to premium, and candidates of any other category
        // are left out.
        for (PrivatePhoneInfoCanApply phoneInfoCanApply : phones) {
            if (phoneInfoCanApply.useHistory == 1) {
                historyAreaCodeList.add(phoneInfoCanApply);
            } else if (phoneInfoCanApply.category == 0) {
                if (StringUtils.isEmpty(searchCity)) {
                    if(StringUtils.isEmpty(searchCodeTemp)){
                        anotherAreaCandidateList.add(phoneInfoCanApply);
                    } else {
                        if (searchCodeTemp.toLowerCase().equals(phoneInfoCanApply.areaCode + "")) {
                            searchAreaCandidateList.add(phoneInfoCanApply);
                        } else {
                            anotherAreaCandidateList.add(phoneInfoCanApply);
                        }
                    }
                } else {
                    // A city matches when the names are equal ignoring case, or when the picked
                    // city contains the candidate's city name. For example, "New York City"
                    // matches a candidate in "New York". A name mismatch still falls back to the
                    // area-code test.
                    if (searchCity.toLowerCase().equalsIgnoreCase(phoneInfoCanApply.cityName.toLowerCase())
                        || searchCity.toLowerCase().contains(phoneInfoCanApply.cityName.toLowerCase())) {
                        searchAreaCandidateList.add(phoneInfoCanApply);
                    } else {
                        if (StringUtils.isEmpty(searchCodeTemp)) {
                            anotherAreaCandidateList.add(phoneInfoCanApply);
                        } else {
                            if (searchCodeTemp.toLowerCase().equals(phoneInfoCanApply.areaCode + "")) {
                                searchAreaCandidateList.add(phoneInfoCanApply);
                            } else {
                                anotherAreaCandidateList.add(phoneInfoCanApply);
                            }
                        }
                    }
                }
            } else if (phoneInfoCanApply.category == 1 || phoneInfoCanApply.category == 2) {
                premiumNumberList.add(phoneInfoCanApply);
            }
        }

        if(StringUtils.isEmpty(searchCity)) {
            applyPhoneNumberComparator = new PrivatePhoneNumberComparator();
        } else {
            applyPhoneNumberComparator = new PrivatePhoneCityComparator();
        }
        Collections.sort(searchAreaCandidateList, applyPhoneNumberComparator);
        Collections.sort(anotherAreaCandidateList, applyPhoneNumberComparator);
        Collections.sort(historyAreaCodeList, applyPhoneNumberComparator);
        Collections.sort(premiumNumberList, applyPhoneNumberComparator);

        ArrayList<PrivatePhoneInfoCanApply> phoneInfoList = new ArrayList<PrivatePhoneInfoCanApply>();
        int buyType = PrivatePhoneNumberManager.getInstance().getBuyType();
        // With buy type 1 or when opened from a message chat, premium numbers are left out
        // whenever any normal number exists. If none exists, premium numbers are relabelled as
        // category 0 in place and listed as normal ones. Otherwise the order is history, searched
        // area, other areas, then premium.
        if(buyType == 1 || mIsFromSMSToApplyPhone) { //按需求的时候
            if (historyAreaCodeList.size() > 0 ||
                    searchAreaCandidateList.size() > 0 ||
                    anotherAreaCandidateList.size() > 0) { // do not show any vanity number here if has city available numbers.
                phoneInfoList.addAll(historyAreaCodeList);
                phoneInfoList.addAll(searchAreaCandidateList);
                phoneInfoList.addAll(anotherAreaCandidateList);
            } else if(historyAreaCodeList.size() == 0 &&
                    searchAreaCandidateList.size() == 0 &&
                    anotherAreaCandidateList.size() == 0 &&
                    premiumNumberList.size() != 0){ // use vanity numbers as normal numbers here if has not normal number.
                for(int i = 0; i < premiumNumberList.size(); i ++) {
                    premiumNumberList.get(i).category = 0;
                }
                phoneInfoList.addAll(premiumNumberList); // add all of the vanity numbers here.
            }
        } else {
            phoneInfoList.addAll(historyAreaCodeList);
            phoneInfoList.addAll(searchAreaCandidateList);
            phoneInfoList.addAll(anotherAreaCandidateList);
            phoneInfoList.addAll(premiumNumberList);
        }

        mApplyPhoneNumberAdapter = new SearchApplyPhoneNumberAdapter(this, phoneInfoList);
        // The first listed number is stored as the pending apply in PrivatePhoneNumberManager.
        if (phoneInfoList.size() > 0) {
            PrivatePhoneNumberManager.getInstance().setPendingApply(phoneInfoList.get(0));
        }

        // The header view is kept across searches and removed before being added again, so the
        // list never holds two copies. The US footer uses the same layout but a separate view.
        if (headerView == null) {
            headerView = View.inflate(mActivity, R.layout.layout_search_apply_phone_choose_tip, null);
        }

        if (mApplyPhoneNumberListView.getHeaderViewsCount() > 0) {
            mApplyPhoneNumberListView.removeHeaderView(headerView);
        }

        if (isUSCountry) {
            if (footerView == null) {
                footerView = View.inflate(mActivity, R.layout.layout_search_apply_phone_choose_tip, null);
            }

            if (mApplyPhoneNumberListView.getFooterViewsCount() > 0) {
                mApplyPhoneNumberListView.removeFooterView(footerView);
            }
        }

        // The adapter is cleared before adding the header and footer, because older Android
        // versions do not allow header or footer views to be added after an adapter is set.
        mApplyPhoneNumberListView.setAdapter(null);
        mApplyPhoneNumberListView.addHeaderView(headerView, null, true);

        final TextView tipText = (TextView) headerView.findViewById(R.id.apply_number_tip);

        // Both branches show the same tip text. Only a non-empty searched-area group also records
        // its first area code as mSearchAreaCode for the premium screen.
        if (searchAreaCandidateList.size() == 0) {
            tipText.setText(mActivity.getResources().getString(R.string.private_phone_choose_select_num));
        } else {
            mSearchAreaCode = searchAreaCandidateList.get(0).areaCode + "";
            tipText.setText(mActivity.getResources().getString(R.string.private_phone_choose_select_num));

        }

        if (isUSCountry) {
            mApplyPhoneNumberListView.setAdapter(null);
            mApplyPhoneNumberListView.addFooterView(footerView, null, true);

            footerView.setBackgroundResource(R.drawable.bg_tranf_item);
            final TextView footerTipText = (TextView) footerView.findViewById(R.id.apply_number_tip);

            // The footer tip is hidden when no number matched the searched area, when opened from
            // a message chat, or when buy type is 1. Otherwise it reads "more" when premium
            // numbers are in the list and "search" when there are none.
            if (searchAreaCandidateList.size() == 0 || mIsFromSMSToApplyPhone || buyType == 1) { //按需求的时候不显示tip
                footerTipText.setVisibility(View.GONE);
            } else {
                footerTipText.setVisibility(View.VISIBLE);

                if (premiumNumberList.size() > 0) {
                    footerTipText.setText(R.string.more_vanity_numbers);
                } else {
                    footerTipText.setText(R.string.search_vanity_numbers);
                }

            }

            footerTipText.setGravity(Gravity.CENTER);
            footerTipText.setTextColor(mActivity.getResources().getColor(R.color.app_theme_base_blue));
        } else {
            if (mApplyPhoneNumberListView.getFooterViewsCount() > 0) {
                mApplyPhoneNumberListView.removeFooterView(footerView);
            }
        }

        mApplyPhoneNumberListView.setAdapter(mApplyPhoneNumberAdapter);

        mApplyPhoneNumberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TZLog.d(tag, "onItemClick, position:" + position);
                // Position 0 is the header row, which is not selectable.
                if (position == 0) {
                    return;
                }
                // With a footer, the wrapped adapter counts header plus items plus footer. For 5
                // numbers that is 7 rows, so position 6 is the footer. Tapping it takes the last
                // number's area code and opens the premium screen without finishing this one.
                if (isUSCountry && position == mApplyPhoneNumberListView.getAdapter().getCount() - 1) {
                    int size = mApplyPhoneNumberAdapter.getCount();
                    if (size - 1 >= 0) {
                        mSearchAreaCode = "" + mApplyPhoneNumberAdapter.getItem(size - 1).areaCode;
                    }
                    gotoApplyPremiumPhoneNumber(false);
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "go_to_choose_us_special_number", null, 0L);
                    return;
                }
                // Converts the list position to an adapter index. With one header, tapping
                // position 3 selects item 2.
                int positionTemp = mApplyPhoneNumberListView.getHeaderViewsCount();
                mApplyPhoneNumberAdapter.setSelectedPosition(position - positionTemp);
                mApplyPhoneNumberAdapter.notifyDataSetChanged();

                // Scrolls so the row after the tapped one becomes visible. With 5 numbers, tapping
                // position 5, the last number, scrolls to that row itself; other rows near the
                // bottom scroll to the next position while it is still a number row.
                int last = mApplyPhoneNumberListView.getLastVisiblePosition();
                int next = position + 1;
                if (next >= last) {
                    if (position == mApplyPhoneNumberAdapter.getCount()) {
                        mApplyPhoneNumberListView.smoothScrollToPosition(position);
                    } else if (next <= mApplyPhoneNumberAdapter.getCount()) {
                        mApplyPhoneNumberListView.smoothScrollToPosition(next);
                    }
                }
                setContinueBtnEnabled();
            }
        });

        // If the new adapter already reports a selection, Continue is shown without waiting for a
        // tap.
        if (mApplyPhoneNumberAdapter != null) {
            if (mApplyPhoneNumberAdapter.getSelectedPosition() > -1) {
                setContinueBtnEnabled();
            }
        }

    }

    private void updateSearchBtnTextAsRefresh() {
        mSearchBtn.setText(getResources().getString(R.string.refresh_choose_number));
    }

    private void updateSearchBtnTextAsSearch() {
        mSearchBtn.setText(getResources().getString(R.string.search));
    }

    /**
     * Makes Continue both visible and clickable.
     */
    private void setContinueBtnEnabled() {
        if (mContinueBtn != null) {
            mContinueBtn.setEnabled(true);
            mContinueBtn.setVisibility(View.VISIBLE);
            mContinueBtn.setOnClickListener(this);
        }
    }

    private void setContinueBtnDisabled() {
        if (mContinueBtn != null) {
            mContinueBtn.setEnabled(false);
            mContinueBtn.setOnClickListener(null);
        }
    }

    /**
     * Acts only when opened from the free-chance dialog. It saves the current selection as the
     * pending apply. It sends a tracking event only when the stored free-chance flag is 1 and the
     * free-phone dialog has not been shown, choosing the event by whether the user went through
     * Continue.
     */
    private void recodeUserAction() {
        if (mIsFromGetFreeChanceDialog) {
            if (mApplyPhoneNumberAdapter != null) {
                PrivatePhoneInfoCanApply selectApply = mApplyPhoneNumberAdapter.getSelectedItem();
                if (selectApply != null) {
                    PrivatePhoneNumberManager.getInstance().setPendingApply(selectApply);
                }
            }
            if (SharedPreferencesUtil.getQueryFreeChance() == 1 && !SharedPreferencesUtil.isShowedGetFreePhoneDialog()) {
                if (mIsUserSelectPhone) {
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "user_has_free_chance_select_phone", null, 0L);
                } else {
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "user_has_free_chance_no_select_phone", null, 0L);
                }
            }
        }
    }

    /**
     * Called from onCreate before the watcher is attached, so this setText does not run a city
     * search. A numeric extra such as "4165" is trimmed to "416" before the request. A non-numeric
     * extra only fills the box.
     */
    public void startSearchPrivatePhoneByAreaCode(Intent intent) {
        mSearchAreaCode = intent.getStringExtra(INTENT_AREA_CODE);
        mSearchEdit.setText(mSearchAreaCode);
        if (ToolsForAll.IsNumeric(mSearchAreaCode)) {
            requestPrivateNumberForCode(mSearchAreaCode.length() > 2 ? mSearchAreaCode.substring(0, 3) : mSearchAreaCode);
        }
    }

    /**
     * Restores a city search from the intent: it fills the box with the stored display text and
     * requests numbers with the given iso code, area code, state and city. Because searchCondition
     * equals the box text, later watcher calls ignore that echo.
     */
    public void startSearchPrivatePhoneByCityName(Intent intent) {
        searchCity = intent.getStringExtra(INTENT_CITY);
        searchState = intent.getStringExtra(INTENT_STATE);
        searchCondition = intent.getStringExtra(INTENT_SEARCH_CONDITION);
        String isoCode = intent.getStringExtra(INTENT_ISOCODE);
        mSearchAreaCode = intent.getStringExtra(INTENT_AREA_CODE);
        mSearchEdit.setText(searchCondition);
        mSearchEdit.setSelection(searchCondition.length());
        ToolsForAll.CollapseSoftInputMethod(mActivity, mSearchEdit);
        requestPrivateNumberForCode(isoCode, mSearchAreaCode, searchState, searchCity);
    }

    /**
     * Opens a Canadian area-code search: apply type 2, marked as coming from the choose-enter
     * screen and set to search by area code.
     */
    public static void startSearchActivity(Context context, String areaCode) {
        Intent intent = new Intent(context, PrivatePhoneChooseActivity.class);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_SEARCH_BY_AREA_CODE, true);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_FROM_PRIVATE_PHONE_CHOOSE_ENTER_ACTIVITY, true);
        intent.putExtra(PrivatePhoneChooseActivity.APPLY_PHONE_TYPE, 2);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_AREA_CODE, areaCode);
        context.startActivity(intent);
    }

    /**
     * Opens a search that onCreate runs by city name, because the search-by-area-code extra is not
     * set. Only apply type 2 turns it into an area-code search. The second string parameter is
     * stored under the area-code key and sent with the city request.
     */
    public static void startSearchActivity(Context context, String isoCodeKey,String social, String state, String cityKey,
                                           String SearchCondition, int applyPhoneNumberType,
                                           boolean isFromRegister, boolean isFromMessageChatActivity,
                                           boolean isFromPhoneExpireDialog, boolean isFromGetFreeChanceDialog){
        Intent intent = new Intent(context, PrivatePhoneChooseActivity.class);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_ISOCODE, isoCodeKey);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_AREA_CODE, social);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_STATE, state);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_CITY, cityKey);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_SEARCH_CONDITION, SearchCondition);
        intent.putExtra(PrivatePhoneChooseActivity.APPLY_PHONE_TYPE, applyPhoneNumberType);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_FROM_PRIVATE_PHONE_CHOOSE_ENTER_ACTIVITY, true);

        intent.putExtra(PrivatePhoneChooseActivity.INTENT_FROM_REGISTER_ACTIVITY, isFromRegister);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_FROM_MESSAGE_CHAT_ACTIVITY, isFromMessageChatActivity);

        intent.putExtra("from_phone_expired_dialog", isFromPhoneExpireDialog);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_FROM_GET_FREE_CHANCE_DIALOG, isFromGetFreeChanceDialog);
        context.startActivity(intent);
    }

    /**
     * Opens an area-code search with the given apply type. When the IP-search flag is set,
     * onCreate also changes the title and prefills the box with the location name.
     */
    public static void startSearchActivity(Context context, String areaCode, boolean isFromRegister, boolean isFromMessageChatActivity,
                                           boolean isFromPhoneExpireDialog, int applyPhoneNumberType, boolean isFromGetFreeChanceDialog, boolean isFromIpSearch, String ipLocationName) {
        Intent intent = new Intent(context, PrivatePhoneChooseActivity.class);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_SEARCH_BY_AREA_CODE, true);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_AREA_CODE, areaCode);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_FROM_PRIVATE_PHONE_CHOOSE_ENTER_ACTIVITY, true);

        intent.putExtra(PrivatePhoneChooseActivity.INTENT_FROM_REGISTER_ACTIVITY, isFromRegister);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_FROM_MESSAGE_CHAT_ACTIVITY, isFromMessageChatActivity);

        intent.putExtra("from_phone_expired_dialog", isFromPhoneExpireDialog);
        intent.putExtra(PrivatePhoneChooseActivity.APPLY_PHONE_TYPE, applyPhoneNumberType);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_FROM_GET_FREE_CHANCE_DIALOG, isFromGetFreeChanceDialog);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_FROM_IP_SEARCH, isFromIpSearch);
        intent.putExtra(PrivatePhoneChooseActivity.INTENT_IP_SEARCH_NAME, ipLocationName);
        context.startActivity(intent);
    }

    /**
     * Needs a selected row, otherwise it does nothing. The price reply is handled in case 2054 of
     * handleEvent, which then calls clickOnContinueBtn.
     */
    private void getPrivatePhonePrice() {
        if (mApplyPhoneNumberAdapter != null) {
            final PrivatePhoneInfoCanApply phoneInfoCanApply = mApplyPhoneNumberAdapter.getSelectedItem();
            if(phoneInfoCanApply != null) {
                showWaitProgressDialogForGetNumberPrice();
                PrivatePhoneNumberManager.getInstance().requestNumberPrice(phoneInfoCanApply);
            }
        }
    }

    /**
     * For a US number, category 1 forces type 5, and any other category keeps the manager's buy
     * type and marks that the user picked a number. Type 1 orders after locking. Other types use
     * the stored value as a coupon when one exists and open the buy screen with the price
     * otherwise. Non-US numbers always open the buy screen with type 3.
     */
    private void clickOnContinueBtn(final PrivatePhonePurchaseInfo response) {
        if(PhoneNumberOptimizeConfigHelper.INSTANCE.enableNewMethodWhenBuyPhoneNumber()) {
            GAForOptimizingPhoneNumber.INSTANCE.sendEvent("Click", "Continue");
        }

        if (mApplyPhoneNumberAdapter != null) {
            PrivatePhoneInfoCanApply selectApply = mApplyPhoneNumberAdapter.getSelectedItem();
            if (selectApply != null) {
                if (StringUtils.equalsIgnoreCase("US", selectApply.isoCountryCode)) { // US Numbers
                    int type = PrivatePhoneNumberManager.getInstance().getBuyType();
                    if (selectApply.category == 1) {
                        type = 5;
                    } else {
                        mIsUserSelectPhone = true;
                    }

                    TZLog.i(tag, "clickOnContinueBtn, typeUI:" + type);

                    if (type == 1) {
                        orderPrivateNumber(1, selectApply, null, R.string.wait);
                    } else {
                        String privatePhoneNumberOthered = PrivatePhoneDataManager.getInstance().getPhoneNumber2();
                        TZLog.i(tag, "clickOnContinueBtn, coupon:" + privatePhoneNumberOthered);
                        if(privatePhoneNumberOthered != null && !privatePhoneNumberOthered.isEmpty()) {
                            orderPrivateNumber(5, selectApply, privatePhoneNumberOthered, R.string.wait);
                        } else {
                            gotoBuyActivityWithPrice(type, selectApply, response);
                        }
                    }
                } else { // CA Numbers.
                    gotoBuyActivityWithPrice(3, selectApply, response);
                }
            }
        }
    }

    /**
     * Runs on the main thread through EventBus, which is registered in onCreate and unregistered
     * in onDestroy. It only closes the dialog if it is currently showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleActivateLaterEvent(ActivateLaterEvent event) {
        TZLog.i(tag, "onEventMainThread ActivateLaterEvent");
        if (mEmailVerifyDialog != null && mEmailVerifyDialog.isShowing()) {
            mEmailVerifyDialog.dismiss();
        }
    }

    /**
     * Shows nothing after onDestroy. 30000 is passed as the dialog's timeout argument. A List
     * timeout only sends a tracking event, while an Order timeout also shows the network-exception
     * dialog.
     */
    private void showWaitProgressDialog(final int timeoutTimerType, int msg) {
        if (activityStatus == START) {
            showWaitingDialog(30000, msg, new DTActivity.TimeoutCallback() {
                @Override
                public void onTimeout() {
                    if (timeoutTimerType == TimeoutTimerType_List) {
                        GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_choose_request_private_number_timeout", null, 0L);

                    } else {
                        GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_choose_order_private_number_timeout", null, 0L);
                        DialogUtil.ShowDialogForNetworkException();
                    }
                }
            });
        }
    }

    /**
     * Used for the price request. Its timeout callback is empty, so a timeout only ends the
     * dialog, with no tracking event or error dialog.
     */
    private void showWaitProgressDialogForGetNumberPrice() {
        if (activityStatus == START) {
            showWaitingDialog(30000, R.string.wait, new DTActivity.TimeoutCallback() {
                @Override
                public void onTimeout() {
                }
            });
        }
    }

}
