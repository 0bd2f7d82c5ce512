/*
 * Drives a search screen where the user types a city name or an area code to pick a US or Canadian
 * private phone number, then hands the chosen area code to PrivatePhoneChooseActivity.
 * CitySearchTextWatcher checks the text on each change. Non-numeric text starts a CitySearchThread
 * on DTBackgroundThread, which queries AreaCodeManager, sorts the matches and posts back through
 * mHandler to fill the list. Numeric text waits for the search button or the keyboard's search
 * action. Only one lookup runs at a time: handlingCitySearchThread holds the running one and
 * pendingCitySearchThread holds the latest queued input. EventBus subscribers, registered in
 * onCreate and unregistered in onDestroy, handle IP-based area-code results, free-number order
 * replies and a free-number dialog request, and a back press may first try to order a free number
 * or look up an area code by IP before the screen finishes.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.dialog3.DialogFactory;
import app.areacode.AreaCodeItem;
import app.areacode.AreaCodeManager;
import app.dialog.CustomDialog;
import me.core.app.im.adapter.PrivatePhoneChooseNameAdapter;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.event.ActivateLaterEvent;
import me.core.app.im.event.OrderPrivatePhoneForUsEvent;
import me.core.app.im.event.QueryPrivateNumberByAreaCodeEvent;
import me.core.app.im.event.ShowFreePhoneNumberDialogEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.buy.PayPhoneNumberActivity;
import me.core.app.im.phonenumber.buy.model.GAForOptimizingPhoneNumber;
import me.core.app.im.phonenumber.buy.model.PhoneNumberInfo;
import me.core.app.im.phonenumber.buy.model.PhoneNumberOptimizeConfigHelper;
import me.core.app.im.phonenumber.buy.presenter.NearestAreaCodeAndRandomPhoneNumberPresenter;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.log.TZLog;
import app.phonenumber.ui.NearestAreaCodeView;
import app.stats.GaTracker;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivatePhoneAreaCodeSearchActivity extends UploadAntiFraudActivity implements View.OnClickListener {
    /**
     * Intent extra key read in onCreate into applyPhoneType; a missing extra defaults to 1.
     */
    public static final String APPLY_PHONE_TYPE = "applyPhoneType";
    public static final int DESTROY = 1;
    /**
     * Intent extra key; when it is true, a back press can order a free number or start an IP
     * area-code lookup instead of closing the screen.
     */
    public static final String INTENT_FROM_GET_FREE_CHANCE_DIALOG = "from_get_free_chance_dialog";
    public static final int START = 0;
    private static String tag = "PrivatePhoneAreaCodeSearchActivity";
    /**
     * Number pool selector checked by the isApply helpers: 12 means US or Canada, 1 means US and 2
     * means Canada. It is also passed on to every search launch and to
     * AreaCodeManager.queryAreaCodesByType.
     */
    private int applyPhoneType;
    /**
     * Lookup currently posted to DTBackgroundThread, or null when none is running. It is set in
     * afterTextChanged and in the result runnable that mHandler posts, so both writes happen on
     * the main thread.
     */
    private CitySearchThread handlingCitySearchThread;
    private LinearLayout mBackLayout;
    private PrivatePhoneChooseNameAdapter mCityInfoAdapter;
    private ListView mCityInfoListView;
    private LinearLayout mDefaultTipLayout;
    private LinearLayout mLlNoResultTip;
    private Button mSearchBtn;
    private LinearLayout mSearchClear;
    private EditText mSearchEdit;
    private RelativeLayout mSearchRefreshLayout;
    private LinearLayout mSearchingLayout;
    private TextView mSearchingText;
    private Dialog mShowFreePhoneNumberDialog;
    private NearestAreaCodeAndRandomPhoneNumberPresenter nearestAreaCodeAndRandomPhoneNumberPresenter;
    /**
     * searchCity and searchState are filled from the tapped list item and cleared again when the
     * user types digits.
     */
    private String searchCity;
    /**
     * toString of the last tapped list item; afterTextChanged ignores input equal to this string.
     */
    private String searchCondition;
    private String searchState;
    private Activity mActivity = null;
    private CustomDialog mEmailVerifyDialog = null;
    private boolean mIsfromExpiredDialog = false;
    private boolean mIsFromGetFreeChanceDialog = false;
    /**
     * Makes the IP lookup on back press happen at most once per screen instance, so a second back
     * press finishes the screen.
     */
    private boolean mIsTriedCheckIp = false;
    private CitySearchTextWatcher citySearchTextWatch = null;
    /**
     * Newest city lookup that is waiting for the running one to finish; a newer keystroke replaces
     * it, so stale queued keywords are dropped.
     */
    private CitySearchThread pendingCitySearchThread = null;
    /**
     * Message code that raises the soft keyboard via showSoftInput.
     */
    private final int SHOW_EDIT_INPUT = 12;
    /**
     * Message code that finishes the screen; it is sent by mReceiver.
     */
    private final int FINISH_ACTIVITY = 9;
    private boolean mIsFromSMSToApplyPhone = false;
    private boolean mIsFromRegisterCompleteToApplyPhone = false;
    /**
     * Last text the watcher accepted. When checkNameValid rejects new input, the box is reset to
     * this value; it starts empty, so a rejected first entry empties the box.
     */
    private String mLastInputStr = "";
    /**
     * Set only by orderPrivateNumber. Until it is set, handleOrderPrivatePhoneForUsEvent ignores
     * order replies, so only an order sent from this screen leads to the buy screen.
     */
    private boolean mIsOrderPrivatePhone = false;
    /**
     * Created when the activity is built, so its messages and the result runnables posted by
     * CitySearchThread run on the main thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Any code other than FINISH_ACTIVITY and SHOW_EDIT_INPUT is ignored.
            if (what != FINISH_ACTIVITY) {
                if (what != SHOW_EDIT_INPUT) {
                    return;
                }
                PrivatePhoneAreaCodeSearchActivity.this.showSoftInput();
            } else {
                PrivatePhoneAreaCodeSearchActivity.this.mActivity.finish();
            }
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy; it reacts only to
     * GET_PHONE_SUCCESS_FINISH_ACTIVITY.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY.equals(action)) {
                // The broadcast finishes the screen through FINISH_ACTIVITY instead of finishing
                // it directly.
                PrivatePhoneAreaCodeSearchActivity.this.mHandler.sendEmptyMessage(FINISH_ACTIVITY);
            }
        }
    };
    /**
     * Attached to mSearchEdit in setListener. Only IME_ACTION_SEARCH is handled; for any other
     * action it returns false, so the editor keeps its default behavior.
     */
    public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Once the search runs, the action is always consumed, whatever analytics branch is
            // taken.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                PrivatePhoneAreaCodeSearchActivity.this.onClickSearchBtn();
                GaTracker.getInstance().trackClick("PrivatePhoneAreaCodeSearchActivity", "search[keyboard]");
                // Analytics only: the optimize flag plus pool type 2 or 1 pick a country-specific
                // event, and pool 12 sends none.
                if (PhoneNumberOptimizeConfigHelper.INSTANCE.enableNewMethodWhenBuyPhoneNumber()) {
                    if (PrivatePhoneAreaCodeSearchActivity.this.isApplyCaPhoneNumber()) {
                        GAForOptimizingPhoneNumber.INSTANCE.sendEvent("Click", "Search Phone Number For Canada");
                        return true;
                    } else if (PrivatePhoneAreaCodeSearchActivity.this.isApplyUSPhoneNumber()) {
                        GAForOptimizingPhoneNumber.INSTANCE.sendEvent("Click", "Search Phone Number For US");
                        return true;
                    }
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(tag, "onCreate");
        setContentView(R.layout.activity_private_phone_choose_enter);
        enforceDecorFitsSystemWindows();
        // The presenter drives the nearest-area-code or random-number panel inside the include;
        // onDestroy cancels its scope.
        this.nearestAreaCodeAndRandomPhoneNumberPresenter = new NearestAreaCodeAndRandomPhoneNumberPresenter(new NearestAreaCodeView(findViewById(R.id.include_nearest_area_code_or_random_number)));
        this.mActivity = this;
        registerReceiver(this.mReceiver, new IntentFilter(BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY));
        GaTracker.getInstance().trackScreen(tag);
        GaTracker.getInstance().sendEvent("private_phone", "private_phone_choose_view", null, 0L);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 1, the US-only pool.
            this.applyPhoneType = intent.getIntExtra(APPLY_PHONE_TYPE, 1);
            this.mIsFromSMSToApplyPhone = intent.getBooleanExtra("from_message_chat_activity", false);
            this.mIsFromRegisterCompleteToApplyPhone = intent.getBooleanExtra("from_register_activity", false);
            this.mIsfromExpiredDialog = intent.getBooleanExtra("from_phone_expired_dialog", false);
            this.mIsFromGetFreeChanceDialog = intent.getBooleanExtra(INTENT_FROM_GET_FREE_CHANCE_DIALOG, false);
        }
        initChooseView();
        // Hint and entry event: type 12 gets the US/Canada label, type 2 the Canada label, and
        // every other value the US label.
        if (isApplyUSOrCAPhoneNumber()) {
            this.mSearchEdit.setHint(this.mActivity.getString(R.string.search_us_private_phone_input_hint, this.mActivity.getString(R.string.apply_number_entrance_us_ca)));
            GaTracker.getInstance().sendRoutedEvent("private_phone", "enter_us_ca_phone_pool_entrance ", null, 0L);
        } else if (isApplyCaPhoneNumber()) {
            this.mSearchEdit.setHint(this.mActivity.getString(R.string.search_us_private_phone_input_hint, this.mActivity.getString(R.string.canada)));
            GaTracker.getInstance().sendRoutedEvent("private_phone", "enter_ca_phone_pool_entrance ", null, 0L);
        } else {
            this.mSearchEdit.setHint(this.mActivity.getString(R.string.search_us_private_phone_input_hint, this.mActivity.getString(R.string.us)));
            GaTracker.getInstance().sendRoutedEvent("private_phone", "enter_us_phone_pool_entrance ", null, 0L);
        }
        // Registered after the views exist, because main-thread subscribers such as
        // handleQueryPrivateNumberByAreaCodeEvent touch dialogs and start activities.
        EventBus.getDefault().register(this);
        if (this.mIsFromSMSToApplyPhone) {
            GaTracker.getInstance().sendRoutedEvent("private_phone", "go_to_choose_number_from_sms", null, 0L);
            // Arriving from the chat screen opens the presenter's search view; the register-flow
            // flag only sends an event here, but it is later passed to setVip.
            this.nearestAreaCodeAndRandomPhoneNumberPresenter.showSearchView();
        } else if (this.mIsFromRegisterCompleteToApplyPhone) {
            GaTracker.getInstance().sendRoutedEvent("private_phone", "go_to_choose_number_from_register", null, 0L);
        }
        setListener();
        AppSeeUtil.addPhoneNumberSearchEvent();
        // The VIP mode of the panel follows the register-flow flag: true only when the screen was
        // opened from registration.
        this.nearestAreaCodeAndRandomPhoneNumberPresenter.setVip(this.mIsFromRegisterCompleteToApplyPhone);
        this.nearestAreaCodeAndRandomPhoneNumberPresenter.setupPhoneNumberBuyFlow();
        // Back presses from the system and from the layout's back button are both routed to
        // handleBackPressed through this callback.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                PrivatePhoneAreaCodeSearchActivity.this.handleBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        EditText editText = this.mSearchEdit;
        // The keyboard is raised 300 ms later through SHOW_EDIT_INPUT, only when StringUtils.isEmpty holds for the
        // box text and the free-number dialog is not showing.
        if (editText != null && StringUtils.isEmpty(editText.getText().toString())) {
            Dialog dialog = this.mShowFreePhoneNumberDialog;
            if (dialog == null || !dialog.isShowing()) {
                this.mHandler.sendEmptyMessageDelayed(SHOW_EDIT_INPUT, 300L);
            }
        }
    }

    /**
     * True only for the combined US-and-Canada pool, type 12.
     */
    private boolean isApplyUSOrCAPhoneNumber() {
        return this.applyPhoneType == 12;
    }

    private boolean isApplyUSPhoneNumber() {
        return this.applyPhoneType == 1;
    }

    private boolean isApplyCaPhoneNumber() {
        return this.applyPhoneType == 2;
    }

    /**
     * Runs for the search button and the keyboard search action. Non-numeric text does nothing
     * here, because city names are handled as the user types. Numeric text needs at least three
     * digits. The first three are checked against the pool, and then the whole trimmed input, not
     * only the three digits, is sent to the search.
     */
    private void onClickSearchBtn() {
        EditText editText = this.mSearchEdit;
        if (editText != null) {
            ToolsForAll.CollapseSoftInputMethod(this, editText);
            String input = this.mSearchEdit.getText().toString().trim();
            // Moves the cursor to the end so the user can keep typing after the keyboard closes.
            this.mSearchEdit.setSelection(this.mSearchEdit.length());
            boolean isNumber = ToolsForAll.IsNumeric(input);
            TZLog.i(tag, "onClickSearchBtn, input" + input + ", isNumber:" + isNumber);
            if (isNumber) {
                // A length above 2 means at least three digits. For example, "41" fails and shows
                // the length warning dialog, while "416" passes.
                if (input.length() > 2) {
                    String areaCode = input.substring(0, 3);
                    // Example: in the Canada pool, "2125550000" gives "212". If isCanadaAreaCode
                    // rejects it, the no-match tip appears. In the US pool the test is reversed,
                    // and pool 12 skips both tests.
                    if ((isApplyCaPhoneNumber() && !AreaCodeManager.getInstance().isCanadaAreaCode(areaCode)) || (isApplyUSPhoneNumber() && AreaCodeManager.getInstance().isCanadaAreaCode(areaCode))) {
                        showNoMatchCode();
                        return;
                    }
                    // Clearing the box first makes afterTextChanged see empty text and reset the
                    // buttons and guide before the next screen opens.
                    this.mSearchEdit.setText("");
                    clickSearchAndGoToStartSearch(input);
                    return;
                }
                DialogFactory.showSimpleWarningDialog(this, getString(R.string.warning), getString(R.string.warn_area_code_length_error));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleActivateLaterEvent(ActivateLaterEvent event) {
        TZLog.i(tag, "onEventMainThread ActivateLaterEvent");
        Dialog dialog = this.mEmailVerifyDialog;
        if (dialog != null && dialog.isShowing()) {
            this.mEmailVerifyDialog.dismiss();
        }
    }

    /**
     * Tries the free-number order first, then the IP lookup. The screen finishes only when neither
     * starts, so the back press is consumed while either request is pending.
     */
    private void handleBackPressed() {
        if (needGiveFreePhoneForUs()) {
            TZLog.i(tag, "onKeyDown needGiveFreePhoneForUs, true");
        } else if (checkIpToSearchPhone()) {
            TZLog.i(tag, "onKeyDown checkIpToSearchPhone, true");
        } else {
            TZLog.i(tag, "onKeyDown checkIpToSearchPhone, false");
            finish();
        }
    }

    /**
     * Goes ahead only when the screen came from the free-chance dialog, no IP lookup has been
     * tried, the network is up, getQueryFreeChance is 1 and the free-phone dialog has not been
     * shown. It then shows a 20-second waiting dialog, and the answer arrives as
     * QueryPrivateNumberByAreaCodeEvent.
     */
    private boolean checkIpToSearchPhone() {
        if (!this.mIsFromGetFreeChanceDialog || this.mIsTriedCheckIp || !ToolsForConnect.CheckNetworkStatusForLoginedNoDialog() || SharedPreferencesUtil.getQueryFreeChance() != 1 || SharedPreferencesUtil.isShowedGetFreePhoneDialog()) {
            return false;
        }
        TZLog.i(tag, "checkIpToSearchPhone");
        showWaitingCountDownDialog(20000, R.string.wait, null);
        PrivatePhoneNumberManager.getInstance().queryAreaCodeByIp(DtAppInfo.getInstance().getAdReportContent());
        GaTracker.getInstance().sendRoutedEvent("PrivatePhone", "sauto_send_free_us_phone_by_ip", null, 0L);
        // Set after the request is sent, so the next back press fails this check and falls through
        // to finish.
        this.mIsTriedCheckIp = true;
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleQueryPrivateNumberByAreaCodeEvent(QueryPrivateNumberByAreaCodeEvent event) {
        dismissWaitingDialog();
        if (!StringUtils.isEmpty(event.cityName)) {
            TZLog.i(tag, "checkIpToSearchPhone event.cityName " + event.cityName);
            // The city is lowercased before the lookup, and only the first returned entry is used.
            ArrayList<AreaCodeItem> areaCodeEntries = AreaCodeManager.getInstance().queryUsAreaCodes(event.cityName.toLowerCase());
            if (areaCodeEntries.size() <= 0) {
                GaTracker.getInstance().trackServerResponse("PrivatePhoneAreaCodeSearchActivity", "queryAreaCodeByIpResultFail");
                return;
            }
            // Turned on only after a match is found, just before the search screen opens.
            PrivatePhoneNumberManager.getInstance().setForceNearByCheck(true);
            GaTracker.getInstance().trackServerResponse("PrivatePhoneAreaCodeSearchActivity", "queryAreaCodeByIpResultSuccess");
            TZLog.i(tag, "checkIpToSearchPhone areaCodeEntries " + areaCodeEntries.get(0).getAreaCode());
            // Example: cityName "Austin", a first entry with area code 512 and region "TX" give
            // "austin (512), TX".
            String cityInfoData = event.cityName.toLowerCase() + " (" + areaCodeEntries.get(0).getAreaCode() + "), " + event.region;
            // Unlike a typed search, this call passes false for both entry-source flags and passes
            // true plus the city description as its last two arguments.
            PrivatePhoneChooseActivity.startSearchActivity(this, "" + areaCodeEntries.get(0).getAreaCode(), false, false, this.mIsfromExpiredDialog, this.applyPhoneType, this.mIsFromGetFreeChanceDialog, true, cityInfoData);
            GaTracker.getInstance().sendRoutedEvent("PrivatePhone", "start_search_phone_by_ip", null, 0L);
            if (this.mIsFromGetFreeChanceDialog) {
                GaTracker.getInstance().sendRoutedEvent("PrivatePhone", "sauto_send_free_us_phone_by_ip_success", null, 0L);
            }
        }
    }

    /**
     * Sets the starting button state from the current text, which normally hides the buttons and
     * shows the guide, then attaches the text watcher and editor listener. The watcher is kept in
     * citySearchTextWatch so it can be removed and re-added later.
     */
    private void setListener() {
        this.mBackLayout.setOnClickListener(this);
        if (this.mSearchEdit.getText().toString().trim().isEmpty()) {
            setSearchBtnAndClearGone();
        } else {
            TZLog.d(tag, "search text:" + this.mSearchEdit.getText().toString() + " searchCode:" + this.mSearchEdit.getText());
            setSearchBtnAndClearVisible();
        }
        this.citySearchTextWatch = new CitySearchTextWatcher();
        this.mSearchEdit.addTextChangedListener(this.citySearchTextWatch);
        this.mSearchEdit.setOnEditorActionListener(this.onEditorActionListener);
    }

    /**
     * Collapses any open keyboard first, then focuses the box and opens the keyboard again, so
     * repeated SHOW_EDIT_INPUT messages leave one keyboard with the box focused.
     */
    private void showSoftInput() {
        EditText editText = this.mSearchEdit;
        if (editText != null) {
            ToolsForAll.CollapseSoftInputMethod(this, editText);
            this.mSearchEdit.setFocusable(true);
            this.mSearchEdit.requestFocus();
            ToolsForAll.ShowInputMethod(this);
        }
    }

    private void closeSoftInput() {
        EditText editText = this.mSearchEdit;
        if (editText != null) {
            ToolsForAll.CollapseSoftInputMethod(this, editText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        closeSoftInput();
        BroadcastReceiver broadcastReceiver = this.mReceiver;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        this.mEmailVerifyDialog = null;
        this.nearestAreaCodeAndRandomPhoneNumberPresenter.cancelScope();
    }

    /**
     * Must run before setListener and before any show/gone helper, because those dereference these
     * fields without null checks.
     */
    private void initChooseView() {
        this.mBackLayout = (LinearLayout) findViewById(R.id.private_choose_back);
        this.mDefaultTipLayout = (LinearLayout) findViewById(R.id.private_choose_text_hint);
        this.mSearchEdit = (EditText) findViewById(R.id.private_choose_search_edit);
        this.mSearchBtn = (Button) findViewById(R.id.private_choose_search_btn);
        this.mSearchClear = (LinearLayout) findViewById(R.id.private_choose_search_clear);
        this.mSearchingLayout = (LinearLayout) findViewById(R.id.private_choose_search_text_layout);
        this.mSearchingText = (TextView) findViewById(R.id.private_choose_search_text);
        this.mSearchRefreshLayout = (RelativeLayout) findViewById(R.id.private_choose_list_hint);
        this.mCityInfoListView = (ListView) findViewById(R.id.private_area_listview);
        this.mLlNoResultTip = (LinearLayout) findViewById(R.id.ll_no_result_tip);
    }

    /**
     * Safe to call repeatedly; it only re-sets visibility and the same click listener.
     */
    private void setSearchBtnAndClearVisible() {
        this.mSearchBtn.setVisibility(View.VISIBLE);
        this.mSearchBtn.setOnClickListener(this);
        this.mSearchClear.setVisibility(View.VISIBLE);
        this.mSearchClear.setOnClickListener(this);
    }

    private void updateSearchBtnTextAsSearch() {
        this.mSearchBtn.setText(getResources().getString(R.string.search));
    }

    /**
     * Hiding the buttons always brings back the guide layout as well.
     */
    private void setSearchBtnAndClearGone() {
        this.mSearchBtn.setVisibility(View.GONE);
        this.mSearchClear.setVisibility(View.GONE);
        showSearchGuideLayout();
    }

    /**
     * Text-mode variant of the searching area: the tip text is shown and the no-result block is
     * hidden, the reverse of showNoMatchCity.
     */
    private void showSearchingTip(String tip) {
        goneAllLayout();
        this.mSearchingLayout.setVisibility(View.VISIBLE);
        this.mLlNoResultTip.setVisibility(View.GONE);
        this.mSearchingText.setVisibility(View.VISIBLE);
        this.mSearchingText.setText(tip);
    }

    private void showNoMatchCode() {
        showSearchingTip(getString(R.string.apply_phone_number_not_matched_tip));
    }

    /**
     * Leaves mSearchClear and mLlNoResultTip alone; the callers set those themselves.
     */
    private void goneAllLayout() {
        this.mCityInfoListView.setVisibility(View.GONE);
        this.mSearchBtn.setVisibility(View.GONE);
        this.mSearchingLayout.setVisibility(View.GONE);
        this.mSearchRefreshLayout.setVisibility(View.GONE);
        this.mDefaultTipLayout.setVisibility(View.GONE);
    }

    private void showSearchGuideLayout() {
        goneAllLayout();
        this.mDefaultTipLayout.setVisibility(View.VISIBLE);
        this.mSearchingLayout.setVisibility(View.GONE);
    }

    /**
     * Acts only while the searching layout is hidden, so a no-match-code tip already on screen is
     * not replaced. CitySearchThread calls goneAllLayout first, so its empty result always passes
     * this check.
     */
    private void showNoMatchCity() {
        if (this.mSearchingLayout.getVisibility() == View.GONE) {
            goneAllLayout();
            this.mSearchingLayout.setVisibility(View.VISIBLE);
            this.mSearchingText.setVisibility(View.GONE);
            this.mLlNoResultTip.setVisibility(View.VISIBLE);
        }
    }

    private void goneCityInfoList() {
        this.mCityInfoListView.setVisibility(View.GONE);
    }

    private void showCityInfoList() {
        goneAllLayout();
        this.mCityInfoListView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter for every result set, and returns a null list as a list with size 0 in
     * the log. Taps on an item launch the area-code search directly.
     */
    private void showMatchedCityInfoData(final ArrayList<AreaCodeItem> cityItem) {
        int size = cityItem == null ? 0 : cityItem.size();
        TZLog.d(tag, "showMatchedCityInfoData, mathed city size: " + size);
        showCityInfoList();
        this.mCityInfoAdapter = new PrivatePhoneChooseNameAdapter(this, cityItem, true);
        this.mCityInfoListView.setAdapter(this.mCityInfoAdapter);
        this.mCityInfoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Value 2 is AbsListView.SCROLL_STATE_FLING, so only a fling hides the keyboard;
                // slow scrolling keeps it open.
                if (scrollState != 2) {
                    return;
                }
                ToolsForAll.hideSoftInputMethod(PrivatePhoneAreaCodeSearchActivity.this.mActivity);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        this.mCityInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item from the adapter is ignored.
                AreaCodeItem cityInfo = PrivatePhoneAreaCodeSearchActivity.this.mCityInfoAdapter.getItem(position);
                if (cityInfo == null) {
                    return;
                }
                PrivatePhoneAreaCodeSearchActivity privatePhoneAreaCodeSearchActivity = PrivatePhoneAreaCodeSearchActivity.this;
                privatePhoneAreaCodeSearchActivity.searchCity = cityInfo.getCity();
                PrivatePhoneAreaCodeSearchActivity privatePhoneAreaCodeSearchActivity2 = PrivatePhoneAreaCodeSearchActivity.this;
                privatePhoneAreaCodeSearchActivity2.searchState = cityInfo.getStateAbbr();
                GaTracker.getInstance().trackClick("PrivatePhoneAreaCodeSearchActivity", "search[cityName]");
                // Recorded before the box is cleared, so if this same item text is typed again,
                // afterTextChanged returns early.
                PrivatePhoneAreaCodeSearchActivity.this.searchCondition = cityInfo.toString();
                PrivatePhoneAreaCodeSearchActivity privatePhoneAreaCodeSearchActivity3 = PrivatePhoneAreaCodeSearchActivity.this;
                ToolsForAll.CollapseSoftInputMethod(privatePhoneAreaCodeSearchActivity3.mActivity, privatePhoneAreaCodeSearchActivity3.mSearchEdit);
                // Only the Canada pool sends "CA"; the combined pool 12 also sends "US".
                String countryCode = "US";
                if (PrivatePhoneAreaCodeSearchActivity.this.isApplyCaPhoneNumber()) {
                    countryCode = "CA";
                }
                String areaCode = String.valueOf(cityInfo.getAreaCode());
                // Empties the result list given to showMatchedCityInfoData before the next screen
                // opens.
                cityItem.clear();
                // This setText fires afterTextChanged with empty text, which calls
                // resetViewWhenSearchComplete and drops any queued lookup.
                PrivatePhoneAreaCodeSearchActivity.this.mSearchEdit.setText("");
                PrivatePhoneAreaCodeSearchActivity.this.selectCityInfoAndGoToStartSearch(countryCode, areaCode, cityInfo.getStateFullName(), cityInfo.getCity());
                PrivatePhoneAreaCodeSearchActivity.this.setSearchBtnAndClearGone();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.private_choose_back) {
            if (id != R.id.private_choose_search_clear) {
                if (id == R.id.private_choose_search_btn) {
                    onClickSearchBtn();
                    GaTracker.getInstance().trackClick("PrivatePhoneAreaCodeSearchActivity", "search[SearchBar]");
                    return;
                }
                return;
            }
            EditText editText = this.mSearchEdit;
            if (editText != null) {
                editText.setText("");
                this.mHandler.sendEmptyMessageDelayed(SHOW_EDIT_INPUT, 100L);
            }
        } else {
            dispatchBackPressed();
        }
    }

    /**
     * Used for typed area codes. The entry-source flags and pool type are forwarded unchanged,
     * with false and an empty description at the end.
     */
    public void clickSearchAndGoToStartSearch(String areaCode) {
        PrivatePhoneChooseActivity.startSearchActivity(this, areaCode, this.mIsFromRegisterCompleteToApplyPhone, this.mIsFromSMSToApplyPhone, this.mIsfromExpiredDialog, this.applyPhoneType, this.mIsFromGetFreeChanceDialog, false, "");
    }

    /**
     * Used for tapped list items. It forwards country, area code, state, city and the stored
     * searchCondition with the same flags.
     */
    public void selectCityInfoAndGoToStartSearch(String country, String areaCode, String state, String city) {
        PrivatePhoneChooseActivity.startSearchActivity(this, country, areaCode, state, city, this.searchCondition, this.applyPhoneType, this.mIsFromRegisterCompleteToApplyPhone, this.mIsFromSMSToApplyPhone, this.mIsfromExpiredDialog, this.mIsFromGetFreeChanceDialog);
    }

    /**
     * A Runnable, not a thread: it is posted to DTBackgroundThread, queries there, and posts its
     * results back to mHandler. The result runnable also starts the next queued lookup, so lookups
     * run one after another.
     */
    public class CitySearchThread implements Runnable {
        public ArrayList cityList;
        public String keyword;

        public CitySearchThread(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // Runs off the main thread. The result may be null, and the UI code that runs next
            // treats null the same as empty.
            this.cityList = AreaCodeManager.getInstance().queryAreaCodesByType(PrivatePhoneAreaCodeSearchActivity.this.applyPhoneType, this.keyword, true);
            ArrayList cities = this.cityList;
            if (cities != null && cities.size() > 0) {
                // Sorts in AreaCodeItem's natural order, so the list order is independent of the
                // order the query returns.
                Collections.sort(this.cityList, new Comparator<AreaCodeItem>() {
                    @Override
                    public int compare(AreaCodeItem first, AreaCodeItem second) {
                        return first.compareTo(second);
                    }
                });
            }
            // All view changes and the hand-off between handling and pending lookups happen in
            // this main-thread runnable.
            PrivatePhoneAreaCodeSearchActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PrivatePhoneAreaCodeSearchActivity.this.mSearchClear.setVisibility(View.VISIBLE);
                    ArrayList results = CitySearchThread.this.cityList;
                    if (results != null && results.size() != 0) {
                        PrivatePhoneAreaCodeSearchActivity.this.showMatchedCityInfoData(CitySearchThread.this.cityList);
                    } else {
                        PrivatePhoneAreaCodeSearchActivity.this.goneAllLayout();
                        PrivatePhoneAreaCodeSearchActivity.this.showNoMatchCity();
                    }
                    // Start the search queued while this one was running, if any
                    CitySearchThread pending = PrivatePhoneAreaCodeSearchActivity.this.pendingCitySearchThread;
                    if (pending != null) {
                        PrivatePhoneAreaCodeSearchActivity.this.handlingCitySearchThread = pending;
                        PrivatePhoneAreaCodeSearchActivity.this.pendingCitySearchThread = null;
                        DTBackgroundThread.getInstance().post(PrivatePhoneAreaCodeSearchActivity.this.handlingCitySearchThread);
                        return;
                    }
                    PrivatePhoneAreaCodeSearchActivity.this.handlingCitySearchThread = null;
                }
            });
        }
    }

    /**
     * Decides per edit: empty text resets the view, text equal to searchCondition is ignored, text
     * rejected by checkNameValid is reverted, non-digit text queues a city lookup, and digit text
     * waits for an explicit search.
     */
    public class CitySearchTextWatcher implements TextWatcher {
        public String inputText;

        public CitySearchTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // toString never returns null, so the null check never fails; only the length test
            // matters.
            this.inputText = s.toString().trim();
            if (this.inputText != null && this.inputText.length() != 0) {
                TZLog.d(PrivatePhoneAreaCodeSearchActivity.tag, "afterTextChanged, inputContent:" + this.inputText + ", searchCondition:" + PrivatePhoneAreaCodeSearchActivity.this.searchCondition + ", isEquals:" + this.inputText.equals(PrivatePhoneAreaCodeSearchActivity.this.searchCondition));
                // On this path mLastInputStr is not updated, because the method returns below.
                if (!this.inputText.equals(PrivatePhoneAreaCodeSearchActivity.this.searchCondition)) {
                    PrivatePhoneAreaCodeSearchActivity.this.updateSearchBtnTextAsSearch();
                    PrivatePhoneAreaCodeSearchActivity.this.setSearchBtnAndClearVisible();
                    // Rejected text is reverted in a posted runnable, not inside this callback.
                    // The watcher is removed around setText so the revert does not call this
                    // method again, and the finally block re-attaches it even if setText throws.
                    if (!PrivatePhoneNumberManager.getInstance().checkNameValid(this.inputText, PrivatePhoneAreaCodeSearchActivity.this.isApplyCaPhoneNumber())) {
                        // Invalid input: restore the previous text without re-triggering this watcher
                        PrivatePhoneAreaCodeSearchActivity.this.mSearchEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                if (PrivatePhoneAreaCodeSearchActivity.this.mSearchEdit != null) {
                                    PrivatePhoneAreaCodeSearchActivity.this.mSearchEdit.removeTextChangedListener(PrivatePhoneAreaCodeSearchActivity.this.citySearchTextWatch);
                                    try {
                                        PrivatePhoneAreaCodeSearchActivity.this.mSearchEdit.setText(PrivatePhoneAreaCodeSearchActivity.this.mLastInputStr);
                                        PrivatePhoneAreaCodeSearchActivity.this.mSearchEdit.setSelection(PrivatePhoneAreaCodeSearchActivity.this.mSearchEdit.length());
                                    } finally {
                                        PrivatePhoneAreaCodeSearchActivity.this.mSearchEdit.addTextChangedListener(PrivatePhoneAreaCodeSearchActivity.this.citySearchTextWatch);
                                    }
                                }
                            }
                        });
                        return;
                    } else if (!this.inputText.matches("[0-9]{1,}")) {
                        PrivatePhoneAreaCodeSearchActivity.this.goneCityInfoList();
                        PrivatePhoneAreaCodeSearchActivity.this.mSearchBtn.setVisibility(View.GONE);
                        // Only one search runs at a time; the latest input waits as pending
                        PrivatePhoneAreaCodeSearchActivity.this.pendingCitySearchThread = new CitySearchThread(this.inputText);
                        if (PrivatePhoneAreaCodeSearchActivity.this.handlingCitySearchThread == null) {
                            PrivatePhoneAreaCodeSearchActivity.this.handlingCitySearchThread = PrivatePhoneAreaCodeSearchActivity.this.pendingCitySearchThread;
                            PrivatePhoneAreaCodeSearchActivity.this.pendingCitySearchThread = null;
                            DTBackgroundThread.getInstance().post(PrivatePhoneAreaCodeSearchActivity.this.handlingCitySearchThread);
                        }
                    } else {
                        // In the Canada pool, digits first bring back the guide layout and the
                        // buttons.
                        if (PrivatePhoneAreaCodeSearchActivity.this.isApplyCaPhoneNumber()) {
                            PrivatePhoneAreaCodeSearchActivity.this.showSearchGuideLayout();
                            PrivatePhoneAreaCodeSearchActivity.this.setSearchBtnAndClearVisible();
                        }
                        // Digits keep the search button visible and swap a searching tip for the
                        // guide; otherwise the no-result block is shown.
                        if (PrivatePhoneNumberManager.isAllDigits(this.inputText)) {
                            if (PrivatePhoneAreaCodeSearchActivity.this.mSearchingLayout.getVisibility() == View.VISIBLE) {
                                PrivatePhoneAreaCodeSearchActivity.this.showSearchGuideLayout();
                            }
                            PrivatePhoneAreaCodeSearchActivity.this.mSearchBtn.setVisibility(View.VISIBLE);
                        } else {
                            PrivatePhoneAreaCodeSearchActivity.this.showNoMatchCity();
                        }
                        // Cleared so values from an earlier tapped city do not carry over to a
                        // typed area code.
                        PrivatePhoneAreaCodeSearchActivity.this.searchCity = null;
                        PrivatePhoneAreaCodeSearchActivity.this.searchState = null;
                    }
                } else {
                    return;
                }
            } else {
                // Empty or blank text: it drops the queued lookup and hides the buttons, but the
                // running lookup still posts its result.
                PrivatePhoneAreaCodeSearchActivity.this.resetViewWhenSearchComplete();
            }
            // Recorded only when the text was accepted, so it stays the value restored when
            // checkNameValid rejects the next edit.
            PrivatePhoneAreaCodeSearchActivity.this.mLastInputStr = PrivatePhoneAreaCodeSearchActivity.this.mSearchEdit.getText().toString();
        }
    }

    /**
     * Only the queued lookup is dropped. Hiding the buttons is routed through DTBackgroundThread
     * and then mHandler, so it runs after this text callback returns rather than inside it.
     */
    private void resetViewWhenSearchComplete() {
        this.pendingCitySearchThread = null;
        DTBackgroundThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PrivatePhoneAreaCodeSearchActivity.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PrivatePhoneAreaCodeSearchActivity.this.setSearchBtnAndClearGone();
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrderPrivatePhoneForUsEvent(OrderPrivatePhoneForUsEvent event) {
        if (this.mIsOrderPrivatePhone) {
            TZLog.i(tag, "ORDER_PRIVATE_NUMBER...");
            dismissWaitingDialog();
            DTOrderPrivateNumberResponse orderResponse = event.getResponseOrder();
            if (orderResponse == null || orderResponse.getErrCode() != 0) {
                GaTracker.getInstance().trackServerResponse("PrivatePhoneAreaCodeSearchActivity", "autoSendFreeUsPhoneFail");
                return;
            }
            DTActivity currentAc = DTApplication.getInstance().getCurrentActivity();
            if (currentAc != null && !(currentAc instanceof PrivatePhoneAreaCodeSearchActivity)) {
                TZLog.i(tag, "currentActivity not is PrivatePhoneAreaCodeSearchActivity");
            } else {
                if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                }
                TZLog.i(tag, "ORDER_PRIVATE_NUMBER...phoneNum=" + orderResponse.getPhoneNumber() + "; PayType=" + orderResponse.getPayType());
                GaTracker.getInstance().trackServerResponse("PrivatePhoneAreaCodeSearchActivity", "autoSendFreeUsPhoneSuccess");
                GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_choose_order_private_number_ok", null, 0L);
                PrivatePhoneInfoCanApply apply = PrivatePhoneNumberManager.getInstance().getPendingApply();
                if (apply != null) {
                    // Type 1 always takes the PrivatePhoneBuyActivity path in gotoBuyActivity,
                    // which also finishes this screen.
                    gotoBuyActivity(1, apply, orderResponse.getPayType());
                }
            }
        }
    }

    /**
     * PayPhoneNumberActivity is chosen only when the optimize flag is on and typeUi is not 1; the
     * only call here passes 1. Only the PrivatePhoneBuyActivity path finishes this screen, and it
     * always sends false for the expired-dialog extra.
     */
    private void gotoBuyActivity(int typeUi, PrivatePhoneInfoCanApply info, int PayType) {
        if (PhoneNumberOptimizeConfigHelper.INSTANCE.enableNewMethodWhenBuyPhoneNumber() && typeUi != 1) {
            PhoneNumberInfo phoneNumberInfo = PhoneNumberInfo.from(info);
            Intent intent = new Intent(this, PayPhoneNumberActivity.class);
            intent.putExtra("INTENT_KEY_CATEGORY", info.category);
            intent.putExtra("PayPhoneNumberActivity.INTENT_KEY_PHONE_NUMBER_INFO", phoneNumberInfo);
            startActivity(intent);
            return;
        }
        Intent intent1 = new Intent(this, PrivatePhoneBuyActivity.class);
        intent1.putExtra("PrivatePhoneInfoCanApply", info);
        intent1.putExtra("TypeUI", typeUi);
        intent1.putExtra("PayType", PayType);
        intent1.putExtra("from_phone_expired_dialog", false);
        startActivity(intent1);
        finish();
    }

    /**
     * Returns true only when an order was actually sent. That needs the free-chance flag,
     * getQueryFreeChance equal to 1, the free-phone dialog not yet shown, pending apply info whose
     * category is not 1, a working network and buy type 1.
     */
    private boolean needGiveFreePhoneForUs() {
        TZLog.i(tag, "needGiveFreePhoneForUs, mIsFromGetFreeChanceDialog:" + this.mIsFromGetFreeChanceDialog);
        if (this.mIsFromGetFreeChanceDialog && SharedPreferencesUtil.getQueryFreeChance() == 1 && !SharedPreferencesUtil.isShowedGetFreePhoneDialog()) {
            PrivatePhoneInfoCanApply applyInfo = PrivatePhoneNumberManager.getInstance().getPendingApply();
            if (applyInfo == null) {
                return false;
            }
            if (applyInfo.category == 1) {
                return false;
            }
            if (!ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                return false;
            }
            int typeUI = PrivatePhoneNumberManager.getInstance().getBuyType();
            TZLog.i(tag, "needGiveFreePhoneForUs, typeUI:" + typeUI);
            if (typeUI == 1) {
                if (AppSeeUtil.isAppseeStarted()) {
                    AppSeeUtil.addGetFreePhone();
                }
                GaTracker.getInstance().trackServerResponse("PrivatePhoneAreaCodeSearchActivity", "applyAutoSendFreeUsPhone");
                GaTracker.getInstance().sendRoutedEvent("private_phone", "auto_send_free_us_phone", null, 0L);
                orderPrivateNumber(applyInfo);
                // Cleared after ordering, so a later back press fails this check and the first
                // condition of checkIpToSearchPhone, and the screen finishes.
                this.mIsFromGetFreeChanceDialog = false;
                TZLog.i(tag, "needGiveFreePhoneForUs, orderPrivateNumber:" + typeUI);
                return true;
            }
            return false;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlefinal(final ShowFreePhoneNumberDialogEvent event) {
        GaTracker.getInstance().trackAlert("PrivatePhoneAreaCodeSearchActivity", "freePrivateNumberTips");
        this.mShowFreePhoneNumberDialog = PrivatePhoneHelper.showNoFreeVanityDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrivatePhoneAreaCodeSearchActivity.this.mShowFreePhoneNumberDialog != null && PrivatePhoneAreaCodeSearchActivity.this.mShowFreePhoneNumberDialog.isShowing()) {
                    PrivatePhoneAreaCodeSearchActivity.this.mShowFreePhoneNumberDialog.dismiss();
                }
                GaTracker.getInstance().trackClick("PrivatePhoneAreaCodeSearchActivity", "freePrivateNumberTips ok");
                PrivatePhoneAreaCodeSearchActivity.this.closeSoftInput();
                if (event.areaCode == 0) {
                    // This path does not set mIsTriedCheckIp. Its result is handled by
                    // handleQueryPrivateNumberByAreaCodeEvent, the same as a back-press lookup.
                    PrivatePhoneAreaCodeSearchActivity.this.showWaitingCountDownDialog(20000, R.string.wait, null);
                    PrivatePhoneNumberManager.getInstance().queryAreaCodeByIp(DtAppInfo.getInstance().getAdReportContent());
                    return;
                }
                PrivatePhoneChooseActivity.startSearchActivity(PrivatePhoneAreaCodeSearchActivity.this, "" + event.areaCode, false, false, PrivatePhoneAreaCodeSearchActivity.this.mIsfromExpiredDialog, PrivatePhoneAreaCodeSearchActivity.this.applyPhoneType, PrivatePhoneAreaCodeSearchActivity.this.mIsFromGetFreeChanceDialog, false, "");
            }
        });
    }

    /**
     * The flag is set before the request, so the reply event is not ignored. If the network check
     * fails, nothing is sent and the flag stays unchanged.
     */
    private void orderPrivateNumber(PrivatePhoneInfoCanApply info) {
        if (ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            showWaitingCountDownDialog(20000, R.string.requesting_free_phone, null);
            this.mIsOrderPrivatePhone = true;
            PrivatePhoneNumberManager.getInstance().orderFreeNumber(info);
        }
    }

    /**
     * Helper to open this screen with the caller's extras. The bundle's keys, such as
     * APPLY_PHONE_TYPE, decide the pool and entry source.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PrivatePhoneAreaCodeSearchActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Sorts a non-empty list in AreaCodeItem order and shows it. A null or empty list shows the
     * no-result block instead.
     */
    public void onGetAreaCodeEntryListComplete(ArrayList<AreaCodeItem> list) {
        if (list != null && list.size() > 0) {
            Collections.sort(list, new Comparator<AreaCodeItem>() {
                @Override
                public int compare(AreaCodeItem first, AreaCodeItem second) {
                    return first.compareTo(second);
                }
            });
            showMatchedCityInfoData(list);
            return;
        }
        showNoMatchCity();
    }
}
