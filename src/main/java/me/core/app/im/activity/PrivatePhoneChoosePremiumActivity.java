/*
 * Runs a search screen for choosing a premium phone number. Text typed into the search field is
 * cleaned by a watcher, then verificationSearchInputAndStartSearch sorts it into one of two
 * requests: a three-digit prefix request, answered with an NXX list, or a code or pattern request,
 * answered with a list of numbers that can be applied for. Replies arrive later through
 * handleEvent from UiEventDispatcher. They switch the shared list view between a
 * PremiumCodeAdapter and a SearchApplyPhoneNumberAdapter and record which one is active in
 * listType. Choosing a number and pressing continue requests its price, and the price reply opens
 * a purchase screen. activityStatus, set in onCreate and onDestroy, stops new requests and failure
 * texts once the activity is being destroyed.
 */
package me.core.app.im.activity;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import app.stats.GaTracker;
import me.core.app.im.adapter.PremiumCodeAdapter;
import me.core.app.im.adapter.SearchApplyPhoneNumberAdapter;
import me.core.app.im.datatype.DTGetNumberPriceResponse;
import me.core.app.im.datatype.PrivatePhonePurchaseInfo;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.phonenumber.buy.PayPhoneNumberActivity;
import me.core.app.im.phonenumber.buy.model.PhoneNumberInfo;
import me.core.app.im.phonenumber.buy.model.PhoneNumberOptimizeConfigHelper;
import me.core.app.im.phonenumber.privatephone.PremiumNumberSearchCallback;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDialogs;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberComparator;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRequestNXXListResponse;
import me.syvovik.app.im.datatype.DTRequestSpecialNumberListResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * handleEvent receives the dispatcher events registered in onCreate. startSearchPremiumNumber lets
 * a caller start an exact code search without going through the search field.
 */
public class PrivatePhoneChoosePremiumActivity extends DTSearchBaseActivity implements UiEventListener, View.OnClickListener, PremiumNumberSearchCallback {
    private LinearLayout mBackLayout;
    private LinearLayout chooseTextHintLayout;
    private EditText searchEdit;
    private Button searchBtn;
    private LinearLayout searchClear;
    private TextView continueBtn;

    private LinearLayout searchTextLayout;
    private TextView searchText;
    private TextView tvNotifyLater;

    private ListView listViewCode;
    private SearchApplyPhoneNumberAdapter mApplyPhoneNumberAdapter;

    /**
     * Used both as the log tag and as the screen name reported to GaTracker.
     */
    private static String tag = "PrivatePhoneChoosePremiumActivity";
    private PrivatePhoneItemOfMine itemOfMine;

    /**
     * Holds START from onCreate until onDestroy sets DESTROY. Both request methods and both
     * waiting dialogs do nothing unless it is START, and the no-match texts are shown only while
     * it is START.
     */
    private int activityStatus = START;
    public static final int START = 0;
    public static final int DESTROY = 1;
    public static final int ListType_Default = 0;
    public static final int ListType_Npa = ListType_Default + 1;

    /**
     * Records which adapter currently backs listViewCode. The continue button and
     * checkFinishForBack both branch on it.
     */
    private int listType = ListType_Default;

    /**
     * The three-digit prefix of the last NXX request, kept as text. checkFinishForBack writes it
     * back into the field when leaving the number list.
     */
    private String nxxEditStr;
    /**
     * The last NXX reply with error code 0. It is kept so that back can rebuild the code list
     * without a new request.
     */
    private DTRequestNXXListResponse nxxListResponse;

    private PremiumCodeAdapter codeNpaAdapter;

    /**
     * The last field text the watcher accepted, stored untrimmed. Input with other characters is
     * reset to it; because it starts empty, the first rejected edit empties the field.
     */
    private String mLastInputStr = "";

    /**
     * The keyboard's search action is handled like a tap on the search button. Returning true
     * consumes the action, and any other action falls through to default handling.
     */
    public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onClickSearchBtn();
                GaTracker.getInstance().trackClickAction(tag, "search[keyboard]");
                return true;
            }
            return false;
        }
    };

    private String searchCondition;
    /**
     * Taken from the "SearchCode" intent extra. When it is non-empty, setListener puts it in the
     * field and onCreate searches it at once.
     */
    private String searchCode;
    /**
     * Inflated once and added as the list header. Both list modes share it and only change its tip
     * text. It occupies position 0, so both item click handlers ignore position 0 and subtract the
     * header count.
     */
    private View headerView;

    private final int SHOW_EDIT_INPUT = 12;
    /**
     * Only SHOW_EDIT_INPUT is acted on. onCreate posts it with a 300 ms delay when no code was
     * passed in, to focus the field and raise the keyboard.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_EDIT_INPUT:
                    showSoftInput();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Closes this screen when the get-phone-success broadcast arrives. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY.equals(action)) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dispatcher listeners are registered before any search starts, so a reply to the
        // search started below cannot arrive unheard. initChooseView must run before setListener
        // and onClickSearchBtn, which use the bound views.
        super.onCreate(savedInstanceState);

        TZLog.i(tag, "onCreate...");

        setContentView(R.layout.activity_private_phone_choose_premium);
        GaTracker.getInstance().trackScreen(tag);
        GaTracker.getInstance().sendEvent("private_phone", "private_phone_choose_premium_view", null, 0L);

        // These are the four event ids handleEvent switches on. onDestroy unregisters this
        // listener.
        UiEventDispatcher.getInstance().registerListener(537, this);
        UiEventDispatcher.getInstance().registerListener(538, this);
        UiEventDispatcher.getInstance().registerListener(2054, this);
        UiEventDispatcher.getInstance().registerListener(2049, this);

        Intent i = getIntent();
        if (null != i) {
            searchCode = i.getStringExtra("SearchCode");
            TZLog.i(tag, "onCreate searchCode = " + searchCode);
            itemOfMine = (PrivatePhoneItemOfMine) i.getSerializableExtra("PrivatePhoneItemOfMine");
        }

        initChooseView();

        activityStatus = START;

        TZLog.i(tag, "onStart...");
        setListener();
        // setListener has already copied the incoming code into the field, so onClickSearchBtn
        // searches that text. The list is made visible before the reply arrives.
        if (searchCode != null && !searchCode.isEmpty()) {
            onClickSearchBtn();
            setListAndHintLayoutVisible();
        } else {
            mHandler.sendEmptyMessageDelayed(SHOW_EDIT_INPUT, 300);
        }

        registerReceiver(mReceiver, new IntentFilter(BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY));

        AppSeeUtil.addPhoneNumberSearchEvent();
        // System back goes through the same checkFinishForBack as the back layout. Back from a
        // number list therefore returns to the code list instead of closing.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                checkFinishForBack();
            }
        });
    }

    private void initChooseView() {
        mBackLayout = (LinearLayout) findViewById(R.id.private_choose_premium_back);
        chooseTextHintLayout = (LinearLayout) findViewById(R.id.private_choose_premium_text_hint);
        searchEdit = (EditText) findViewById(R.id.private_choose_premium_search_edit);
        searchBtn = (Button) findViewById(R.id.private_choose_premium_search_btn);
        searchClear = (LinearLayout) findViewById(R.id.private_choose_premium_search_clear);
        searchTextLayout = (LinearLayout) findViewById(R.id.private_choose_premium_search_text_layout);
        searchText = (TextView) findViewById(R.id.private_choose_premium_search_text);
        tvNotifyLater = (TextView) findViewById(R.id.private_choose_premium_search_notice);
        listViewCode = (ListView) findViewById(R.id.private_choose_premium_listview);
        continueBtn = (TextView) findViewById(R.id.private_choose_premium_continue_btn);
    }

    @Override
    public void onDestroy() {
        // DESTROY is set before anything else, so replies that arrive afterwards show no failure
        // text and no request or waiting dialog can start.
        activityStatus = DESTROY;

        super.onDestroy();
        TZLog.i(tag, "onDestory...");
        closeSoftInput();
        UiEventDispatcher.getInstance().unregisterListener(this);
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.private_choose_premium_back) {
            checkFinishForBack();
            GaTracker.getInstance().trackClickAction(tag, "Back");
        } else if (id == R.id.private_choose_premium_search_clear) {
            if (searchEdit != null) {
                searchEdit.setText("");
            }
        } else if (id == R.id.private_choose_premium_search_btn) {
            onClickSearchBtn();
            GaTracker.getInstance().trackClickAction(tag, "search[SearchBar]");
        } else if (id == R.id.private_choose_premium_continue_btn) {
            // In code-list mode, continue means searching with the chosen code. The code is
            // written into the field and goes through the same classification as typed input.
            // Nothing happens when no row is selected.
            if (listType == ListType_Npa) {
                if (codeNpaAdapter != null && codeNpaAdapter.getSelectedPosition() > -1) {
                    String selectCode = codeNpaAdapter.getSelectedCode();
                    if (selectCode != null && !selectCode.isEmpty()) {
                        searchEdit.setText(selectCode);
                        searchEdit.setSelection(searchEdit.length());
                        onClickSearchBtn();
                    }
                }
            } else {
                // In number mode, continue requests the selected number's price. The 2054 reply
                // then calls clickOnContinueBtn. With no selection, nothing is sent.
                if (mApplyPhoneNumberAdapter != null) {
                    PrivatePhoneInfoCanApply phoneInfoCanApply = mApplyPhoneNumberAdapter.getSelectedItem();
                    if (phoneInfoCanApply != null) {
                        GaTracker.getInstance().trackClickAction(tag, "continue");
                        int phoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfApply(phoneInfoCanApply);
                        if (phoneType == 3 || phoneType == 2) {
                            getPrivatePhonePrice();
                        } else {
                            getPrivatePhonePrice();
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard and trims the input, and ignores blank text. Accepted text is stored as
     * the manager's pending number before it is classified, even if it is later rejected with a
     * warning.
     */
    private void onClickSearchBtn() {
        if (searchEdit != null) {
            ToolsForAll.CollapseSoftInputMethod(this, searchEdit);
            String searchEditStr = searchEdit.getText().toString().trim();
            if (!org.apache.commons.lang.StringUtils.isEmpty(searchEditStr)) {
                saveSearchCode(searchEditStr);
                TZLog.i(tag, "onClickSearchBtn, searchEditStr:" + searchEditStr);
                verificationSearchInputAndStartSearch(searchEditStr);
            }
        }
    }

    /**
     * Classifies the input and starts the matching request. For example, "212" or "2125" both
     * becomes an NXX request for 212 with the field cut to "212". "2125551" becomes an exact
     * search for "212555". One or two digits give a warning. Inputs starting with '*', and inputs
     * matching the NPA-NXX or area patterns, are sent unchanged as fuzzy searches. Other wildcard
     * input is accepted only at four characters. Anything else gives a warning.
     */
    private void verificationSearchInputAndStartSearch(String searchEditStr) {
        int length = searchEditStr.length();

        boolean isNumeric = ToolsForAll.IsNumeric(searchEditStr);

        if (isNumeric) {
            // 全数字
            if (length >= 3 && length < 6) {
                //比例搜索
                String subStr = searchEditStr.substring(0, 3);
                // A toll-free prefix is not sent as an NXX request. Instead the first two digits
                // plus '*' go out with likeSearch true.
                if (PrivatePhoneHelper.isTollFreeNumber(subStr)) {
                    requestPrivateNumberForCode(subStr.substring(0, 2) + "*", true, false);
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_800", null, 0L);
                    GaTracker.getInstance().trackClickAction(tag, "requestVanityNumber 0");
                } else {
                    int intSubStr = Integer.parseInt(subStr);
                    requestPrivateNumberForNpaCode(intSubStr);
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_3_digital", null, 0L);
                    GaTracker.getInstance().trackClickAction(tag, "requestVanityNumber 1");
                }
                // The field is cut to the three digits actually searched. showNoMatchCode reads
                // the field, so a failed "2125" then gets the three-digit message meant for "212".
                searchEdit.setText(subStr);
                searchEdit.setSelection(subStr.length());
            } else if (length >= 6) {
                //精确搜索
                String subStr = searchEditStr.substring(0, 6);
                // Only the first six digits are used, with likeSearch and fuzzySearch both false.
                requestPrivateNumberForCode(subStr, false, false);
                searchEdit.setText(subStr);
                searchEdit.setSelection(subStr.length());
                GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_6_digital", null, 0L);
                GaTracker.getInstance().trackClickAction(tag, "requestVanityNumber 2");
            } else {
                //error tips,3 or 6
                GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_enter_wrong_not3or6digit", null, 0L);
                PrivatePhoneNumberManager.getInstance().showWarningDialog(PrivatePhoneChoosePremiumActivity.this, getString(R.string.search_vanity_numbers_warming3));
                GaTracker.getInstance().trackAlert(tag, "errorTips 0");
            }
            GaTracker.getInstance().trackAlert(tag, "errorTips 1");
        } else if (searchEditStr.startsWith("*")) {
            // Star input is accepted only if the manager recognises it as a four-character star
            // pattern or a star prefix. It is then sent as a fuzzy search.
            if (PrivatePhoneNumberManager.getInstance().isStarPattern4(searchEditStr) || PrivatePhoneNumberManager.getInstance().isStarPrefix(searchEditStr)) {
                //模糊查询
                requestPrivateNumberForCode(searchEditStr, false, true);
                GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_wild_card", null, 0L);
            } else {
                //error tips, *abcd
                GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_enter_wrong_*abcd ", null, 0L);
                PrivatePhoneNumberManager.getInstance().showWarningDialog(PrivatePhoneChoosePremiumActivity.this, getString(R.string.search_vanity_numbers_warming1));
                GaTracker.getInstance().trackAlert(tag, "errorTips 2");
            }
        } else if (PrivatePhoneNumberManager.getInstance().matchesNpaNxxPattern(searchEditStr) || PrivatePhoneNumberManager.getInstance().matchesAreaPattern(searchEditStr)) {
            //比例查询
            requestPrivateNumberForCode(searchEditStr, false, true);
            GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_wild_card", null, 0L);
        } else if (PrivatePhoneNumberManager.getInstance().matchesWildcard(searchEditStr)) {
            // A four-character wildcard input is handled through its first three characters,
            // exactly like the three-digit numeric case above.
            if (searchEditStr.length() == 4) {
                String subStr = searchEditStr.substring(0, 3);
                if (PrivatePhoneHelper.isTollFreeNumber(subStr)) {
                    requestPrivateNumberForCode(subStr.substring(0, 2) + "*", true, false);
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_800", null, 0L);
                } else {
                    int intSubStr = Integer.parseInt(subStr);
                    requestPrivateNumberForNpaCode(intSubStr);
                    GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_3_digital", null, 0L);
                }
            } else {
                //error tips, xyz*abc*
                GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_enter_wrong_xyz*abc*", null, 0L);
                PrivatePhoneNumberManager.getInstance().showWarningDialog(PrivatePhoneChoosePremiumActivity.this, getString(R.string.search_vanity_numbers_warming4));
                GaTracker.getInstance().trackAlert(tag, "errorTips 4");
            }

        } else {
            //error tips, xy*abcd*
            GaTracker.getInstance().sendRoutedEvent("private_phone", "request_special_number_with_enter_wrong_xy*abcd*", null, 0L);
            PrivatePhoneNumberManager.getInstance().showWarningDialog(PrivatePhoneChoosePremiumActivity.this, getString(R.string.search_vanity_numbers_warming2));
            GaTracker.getInstance().trackAlert(tag, "errorTips 3");
        }
    }

    /**
     * Hands the accepted search text to the manager as its pending number.
     */
    private void saveSearchCode(String newCode) {
        PrivatePhoneNumberManager.getInstance().setPendingNumber(newCode);
    }

    @Override
    public void handleEvent(int eventType, Object data) {

        switch (eventType) {
            // An NXX list reply. With error code 0, the reply is stored for back navigation and
            // the code list is shown. Otherwise a no-match text chosen from the field contents is
            // shown, and the error code is logged.
            case 537: {
                TZLog.i(tag, "REQUEST_SPECIAL_NUMBER_LIST...");

                dismissWaitingDialog();
                DTRequestNXXListResponse requestNxx = (DTRequestNXXListResponse) data;
                if (requestNxx != null && requestNxx.getErrCode() == 0) {
                    nxxListResponse = requestNxx;
                    setListenerForCodeNpaList(requestNxx);
                } else {
                    if (activityStatus == START) {
                        showNoMatchCode();
                    }
                    if (null != requestNxx) {
                        TZLog.i(tag, "REQUEST_SPECIAL_NUMBER_LIST...errCode=" + requestNxx.getErrCode());
                        GaTracker.getInstance().sendEvent("private_phone", "private_phone_choose_request_private_number_error", "ErrorCode", requestNxx.getErrCode());
                    }
                }
                break;
            }
            // A number list reply. Success needs error code 0 and a non-null list. An empty list
            // still reaches setListenerForCodeList, which shows the no-match text. The freeChance
            // flag is stored as 1 or 0.
            case 538: {
                TZLog.i(tag, "REQUEST_SPECIAL_NUMBER_LIST...");

                dismissWaitingDialog();
                DTRequestSpecialNumberListResponse requestNumber = (DTRequestSpecialNumberListResponse) data;
                if (requestNumber != null && requestNumber.getErrCode() == 0 && requestNumber.phoneNumberList != null) {
                    TZLog.i(tag, "REQUEST_SPECIAL_NUMBER_LIST...freeChance = " + requestNumber.freeChance);
                    int freeChance = requestNumber.freeChance ? 1 : 0;
                    GaTracker.getInstance().sendEvent("private_phone", "private_phone_choose_request_private_number_ok", "freeChance", freeChance);
                    PrivatePhoneNumberManager.getInstance().saveFreeChance(freeChance);
                    setListenerForCodeList(requestNumber.phoneNumberList);
                } else {
                    TZLog.i(tag, "REQUEST_SPECIAL_NUMBER_LIST...err");
                    if (activityStatus == START) {
                        // laterAction 1 selects the variant with a second notice line; any other
                        // value or a null reply gives the normal no-match text.
                        if (requestNumber != null && requestNumber.laterAction == 1) {
                            showNoMatchCodeWillNotifyLater();
                        } else {
                            showNoMatchCode();
                        }
                    }
                    if (null != requestNumber) {
                        TZLog.i(tag, "REQUEST_PRIVATE_NUMBER...errCode=" + requestNumber.getErrCode());
                        GaTracker.getInstance().sendEvent("private_phone", "private_phone_choose_request_private_number_error", "ErrorCode", requestNumber.getErrCode());
                    }
                }
                break;
            }

            // Handled only while this screen is in front. On success the price is requested. On
            // failure, the unavailable dialog shows the selected number, or "" when nothing is
            // selected.
            case 2049:
                if (isInFront()) {
                    dismissWaitingDialog();
                    DTRestCallBase base = (DTRestCallBase) data;
                    if (base != null && base.getErrCode() == 0) {
                        TZLog.i(tag, "number locked success");
                        getPrivatePhonePrice();
                    } else {
                        DialogUtil.showUnavailablePhoneNumberDialog(this, getCurrentPhoneNumber());
                    }
                }
                break;
            // A price reply. Even on failure, clickOnContinueBtn runs with null purchase info, so
            // the purchase screen still opens if a number is selected.
            case 2054:
                dismissWaitingDialog();
                DTGetNumberPriceResponse dtResponse = (DTGetNumberPriceResponse) data;
                if (dtResponse != null && dtResponse.getErrCode() == 0) {
                    clickOnContinueBtn(PrivatePhoneNumberManager.toPurchaseInfo(dtResponse));
                } else {
                    clickOnContinueBtn(null);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns "" when there is no number adapter or no selection.
     */
    private String getCurrentPhoneNumber() {
        if (null != mApplyPhoneNumberAdapter) {
            PrivatePhoneInfoCanApply infoCanApply = mApplyPhoneNumberAdapter.getSelectedItem();
            if (null != infoCanApply) {
                return infoCanApply.phoneNumber;
            }
        }
        return "";
    }

    @Override
    public void handleRefreshUI(int eventType, Object data) {
    }

    /**
     * Hides both text layouts and shows the list. Continue button visibility is handled separately
     * by the list setup methods.
     */
    private void setListAndHintLayoutVisible() {
        searchTextLayout.setVisibility(View.GONE);
        chooseTextHintLayout.setVisibility(View.GONE);
        setListCodeVisible();
    }

    private void showNoMatchCodeWillNotifyLater() {
        setSearchTextLayoutVisible(getString(R.string.search_vanity_numbers_fail_later_will_notice), true);
    }

    /**
     * Chooses the failure text from the trimmed field text. For example, "212" gives the area-code
     * text, a toll-free first three digits at any length gives the toll text, and "212555", "*55"
     * or input under three characters give the generic text. An empty field shows nothing, leaving
     * the screen as it was.
     */
    private void showNoMatchCode() {
        String searchEditStr = searchEdit.getText().toString().trim();
        if (org.apache.commons.lang.StringUtils.isEmpty(searchEditStr)) {
            return;
        }
        int length = searchEditStr.length();

        if (length >= 3) {
            boolean isNumeric = ToolsForAll.IsNumeric(searchEditStr);
            TZLog.d(tag, "search_btn...isNum=" + isNumeric);
            if (isNumeric) {
                String subString3 = searchEditStr.substring(0, 3);
                if (PrivatePhoneHelper.isTollFreeNumber(subString3)) {
                    showNoMatchCodeForToll();
                } else if(length == 3) {
                    showNoMatchCodeForAreaCode();
                } else {
                    showNoMatchCodeForThis();
                }
            } else {
                showNoMatchCodeForThis();
            }
        } else {
            showNoMatchCodeForThis();
        }
    }

    /*显示为空的情况：号码区号*/
    private void showNoMatchCodeForAreaCode() {
        setSearchTextLayoutVisible(getString(R.string.search_vanity_numbers_fail_area_code), false);
    }

    private void showNoMatchCodeForToll() {
        setSearchTextLayoutVisible(getString(R.string.private_phone_choose_premium_error_toll), false);
    }

    /*显示为空的情况：*120*/
    private void showNoMatchCodeForStartingWith(String inputNum) {
        setSearchTextLayoutVisible(getString(R.string.private_phone_choose_premium_error_starting_with, inputNum), false);
    }

    private void showNoMatchCodeForDigitals() {
        setSearchTextLayoutVisible(getString(R.string.private_phone_choose_premium_error_digitals), false);
    }

    private void showNoMatchCodeForThis() {
        setSearchTextLayoutVisible(getString(R.string.search_vanity_numbers_fail), false);
    }

    /**
     * Shown when the field becomes empty. It also hides the list and the continue button.
     */
    private void setChooseTextHintLayoutVisible() {
        searchTextLayout.setVisibility(View.GONE);
        setListCodeGone();
        chooseTextHintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * showLaterAction fills the second notice line; otherwise that line is cleared so an earlier
     * notice does not linger. The list and continue button are hidden.
     */
    private void setSearchTextLayoutVisible(String text, boolean showLaterAction) {
        searchTextLayout.setVisibility(View.VISIBLE);
        chooseTextHintLayout.setVisibility(View.GONE);
        searchText.setText(text);
        if (showLaterAction) {
            tvNotifyLater.setText(getString(R.string.search_vanity_numbers_fail_later_notice));
        } else {
            tvNotifyLater.setText("");
        }
        setListCodeGone();
    }

    /**
     * The incoming code is written before the watcher is attached, so the watcher does not process
     * the prefill. setSearchBtnAndClearGoneOrVisible is called by hand instead. The search button
     * is then hidden even if that call showed it.
     */
    private void setListener() {
        mBackLayout.setOnClickListener(this);

        if (searchCode != null && !searchCode.isEmpty()) {
            searchEdit.setText(searchCode);
            searchEdit.setSelection(searchEdit.length());
        }
        setSearchBtnAndClearGoneOrVisible(searchEdit.getText().toString().trim());

        searchBtn.setVisibility(View.GONE);

        searchEdit.addTextChangedListener(myWatcher);
        searchEdit.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Every rewrite of the field is posted to run after this callback returns. It detaches the
     * watcher around setText so the rewrite does not re-enter it, and reattaches it in finally
     * even if setText throws.
     */
    private TextWatcher myWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            String newText = searchEdit.getText().toString().trim();
            // The text is trimmed first, so only inner spaces reach here. For example, "212 555"
            // is rewritten to "212555".
            if (newText.contains(" ")) {
                final String a = newText.replaceAll(" ", "");
                searchEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchEdit != null) {
                            searchEdit.removeTextChangedListener(myWatcher);
                            try {
                                searchEdit.setText(a);
                                searchEdit.setSelection(searchEdit.length());
                            } finally {
                                searchEdit.addTextChangedListener(myWatcher);
                            }
                        }
                    }
                });

            } else if (!PrivatePhoneNumberManager.getInstance().isDigitsAndStars(newText)) {
                // restore the last accepted input
                searchEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchEdit != null) {
                            searchEdit.removeTextChangedListener(myWatcher);
                            try {
                                searchEdit.setText(mLastInputStr);
                                searchEdit.setSelection(searchEdit.length());
                            } finally {
                                searchEdit.addTextChangedListener(myWatcher);
                            }
                        }
                    }
                });
                // The warning shows at once, while the posted runnable restores mLastInputStr a
                // moment later.
                PrivatePhoneNumberManager.getInstance().showWarningDialog(PrivatePhoneChoosePremiumActivity.this, getString(R.string.edittext_enter_error));
            } else {
                // Only text made of digits and stars gets here. That text is what a later rejected
                // edit falls back to.
                mLastInputStr = searchEdit.getText().toString();
                setSearchBtnAndClearGoneOrVisible(newText);
                updateSearchBtnTextAsSearch();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Strips a single leading 0 or 1 from the field by a posted rewrite that runs with the watcher
     * detached. For example, "1212" becomes "212", but "11212" only becomes "1212" until the next
     * edit. Visibility is then decided from the stripped text: empty shows the hint, equal to
     * searchCondition shows only the clear button, and anything else shows both buttons.
     */
    private void setSearchBtnAndClearGoneOrVisible(String newStr) {

        if (newStr.startsWith("0") || newStr.startsWith("1")) {
            // drop the leading 0 or 1
            newStr = newStr.substring(1);
            final String a = newStr;
            searchEdit.post(new Runnable() {
                @Override
                public void run() {
                    if (searchEdit != null) {
                        searchEdit.removeTextChangedListener(myWatcher);
                        try {
                            searchEdit.setText(a);
                            searchEdit.setSelection(searchEdit.length());
                        } finally {
                            searchEdit.addTextChangedListener(myWatcher);
                        }
                    }
                }
            });
        }

        // A lone "0" or "1" strips to "" and so brings back the hint layout.
        if ("".equals(newStr)) {
            setSearchBtnAndClearGone();
        } else if (newStr.equals(searchCondition)) {
            searchClear.setVisibility(View.VISIBLE);
            searchClear.setOnClickListener(this);
        } else {
            setSearchBtnAndClearVisible();
        }
    }

    private void setSearchBtnGoneOnly() {
    }

    /**
     * The click listeners are attached whenever the views are shown, so both reach onClick.
     */
    private void setSearchBtnAndClearVisible() {
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(this);

        searchClear.setVisibility(View.VISIBLE);
        searchClear.setOnClickListener(this);
    }

    /**
     * Also resets the button label and shows the hint layout, which hides the list and the
     * continue button.
     */
    private void setSearchBtnAndClearGone() {
        searchBtn.setVisibility(View.GONE);
        updateSearchBtnTextAsSearch();
        searchClear.setVisibility(View.GONE);
        setChooseTextHintLayoutVisible();
    }

    private void updateSearchBtnTextAsRefresh() {
        searchBtn.setText(getResources().getString(R.string.refresh_choose_number));
    }

    private void updateSearchBtnTextAsSearch() {
        searchBtn.setText(getResources().getString(R.string.search));
    }

    private void setListCodeVisible() {
        listViewCode.setVisibility(View.VISIBLE);
    }

    /**
     * The continue button goes with the list, so it is never left visible over a text layout.
     */
    private void setListCodeGone() {
        listViewCode.setVisibility(View.GONE);
        continueBtn.setVisibility(View.GONE);
    }

    /**
     * The click listener is attached only while the button is visible; setContinueBtnDisabled
     * detaches it again.
     */
    private void setContinueBtnEnabled() {
        TZLog.d(tag, "setContinueBtnEnabled");
        if (continueBtn != null) {
            continueBtn.setOnClickListener(this);
            continueBtn.setVisibility(View.VISIBLE);
        }
    }

    private void setContinueBtnDisabled() {
        TZLog.d(tag, "setContinueBtnDisabled");
        if (continueBtn != null) {
            continueBtn.setVisibility(View.GONE);
            continueBtn.setOnClickListener(null);
        }
    }

    /**
     * likeSearch is true only on the toll-free prefix path, and fuzzySearch is true for star and
     * pattern input. The reply comes back as event 538. Without a network connection, nothing is
     * sent and no dialog is shown. Exceptions are only logged.
     */
    private void requestPrivateNumberForCode(String code, boolean likeSearch, boolean fuzzySearch) {
        TZLog.d(tag, "code length:  " + code.length());
        if (activityStatus != START) {
            TZLog.d(tag, "requestPrivateNumberForCode activity is finishing");
            return;
        }

        if (ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            try {
                showWaitProgressDialog();
                PrivatePhoneNumberManager.getInstance().requestSpecialNumbers(code, likeSearch, fuzzySearch);
                if (fuzzySearch) {
                    GaTracker.getInstance().trackClickAction(tag, "requestVanityNumber 4");
                }
            } catch (Exception exception) {
                TZLog.e(tag, "requestPrivateNumberForCode exception = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(exception));
            }
        }
    }

    private void showWaitProgressDialog() {
        // The dialog times out after 30 s. On timeout it records an analytics event and shows the
        // search-failed dialog.
        if (activityStatus == START) {
            final int timeout = 30000;
            showWaitingDialog(timeout, R.string.wait, new DTActivity.TimeoutCallback() {

                @Override
                public void onTimeout() {
                    GaTracker.getInstance().sendEvent("private_phone", "private_phone_choose_request_private_number_timeout", null, 0L);
                    PrivatePhoneDialogs.showSearchPhoneFailedDialog(PrivatePhoneChoosePremiumActivity.this);
                }
            });
        }
    }

    private void requestPrivateNumberForNpaCode(int npaCode) {
        TZLog.d(tag, "requestPrivateNumberForNpaCode...npaCode" + npaCode);
        if (activityStatus != START) {
            TZLog.d(tag, "requestPrivateNumberForNpaCode activity is finishing");
            return;
        }

        // A prefix of 0 is ignored. Otherwise it is remembered in nxxEditStr before the network
        // check, and the reply comes back as event 537.
        if (0 != npaCode) {
            nxxEditStr = String.valueOf(npaCode);

            if (ToolsForConnect.CheckNetworkStatusForLogined(this)) {
                try {
                    showWaitProgressDialog();
                    PrivatePhoneNumberManager.getInstance().requestNxxList(npaCode);
                } catch (Exception exception) {
                    TZLog.e(tag, "requestPrivateNumberForCode exception = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(exception));
                }
            }
        }
    }

    /**
     * Switches to code-list mode with continue hidden. It rebuilds the list from the reply's npa
     * and nxxList, or shows the no-match text when the list is null or empty.
     */
    private void setListenerForCodeNpaList(DTRequestNXXListResponse nxxListResponse) {
        searchBtn.setVisibility(View.GONE);
        setContinueBtnDisabled();
        listType = ListType_Npa;

        if (null != nxxListResponse && null != nxxListResponse.nxxList && nxxListResponse.nxxList.size() > 0) {
            setListAndHintLayoutVisible();
            // The old adapter is detached before the header is added, so addHeaderView runs on a
            // list without an adapter.
            listViewCode.setAdapter(null);
            codeNpaAdapter = new PremiumCodeAdapter(this, nxxListResponse.npa, nxxListResponse.nxxList);
            // The header is added only once. Later calls only replace its tip text.
            if (listViewCode.getHeaderViewsCount() == 0) {
                if (headerView == null) {
                    headerView = View.inflate(this, R.layout.layout_search_apply_phone_choose_tip, null);
                }
                ((TextView) headerView.findViewById(R.id.apply_number_tip))
                        .setText(R.string.private_phone_choose_premium_select_digitals);
                listViewCode.addHeaderView(headerView, null, true);
            } else {
                ((TextView) headerView.findViewById(R.id.apply_number_tip))
                        .setText(R.string.private_phone_choose_premium_select_digitals);
            }

            listViewCode.setAdapter(codeNpaAdapter);
            listViewCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listviewWhat, View parent, int position, long id) {
                    TZLog.d(tag, "listviewWhat on clicked");
                    if (position == 0) {
                        return;
                    }

                    // Converts the list position to an adapter index. For example, position 3 with
                    // one header selects code index 2.
                    int adjustPos = position - listViewCode.getHeaderViewsCount();
                    codeNpaAdapter.setSelectedPosition(adjustPos);
                    codeNpaAdapter.notifyDataSetChanged();
                }
            });
        } else {
            showNoMatchCode();
        }
    }

    /**
     * Sorts with PrivatePhoneNumberComparator, then puts items with useHistory 1 first, each group
     * keeping its sorted order. Blank isoCountryCode values are set to "US" on the items
     * themselves. An empty or null list shows the no-match text.
     */
    private void setListenerForCodeList(ArrayList<PrivatePhoneInfoCanApply> dataList) {
        listType = ListType_Default;
        searchBtn.setVisibility(View.GONE);

        if (dataList != null && dataList.size() > 0) {
            TZLog.d(tag, "setListenerForCodeList...size=" + dataList.size());
            setListAndHintLayoutVisible();
            listViewCode.setAdapter(null);

            ArrayList<PrivatePhoneInfoCanApply> hisTemp = new ArrayList<PrivatePhoneInfoCanApply>();
            ArrayList<PrivatePhoneInfoCanApply> unTemp = new ArrayList<PrivatePhoneInfoCanApply>();
            Collections.sort(dataList, new PrivatePhoneNumberComparator());

            for (PrivatePhoneInfoCanApply temp : dataList) {
                if (org.apache.commons.lang.StringUtils.isEmpty(temp.isoCountryCode)) {
                    temp.isoCountryCode = "US";
                }
                if (temp.useHistory == 1) {
                    hisTemp.add(temp);
                } else {
                    unTemp.add(temp);
                }
            }
            ArrayList<PrivatePhoneInfoCanApply> infoCanApplyList = new ArrayList<PrivatePhoneInfoCanApply>();
            infoCanApplyList.addAll(hisTemp);
            infoCanApplyList.addAll(unTemp);
            mApplyPhoneNumberAdapter = new SearchApplyPhoneNumberAdapter(this, infoCanApplyList);
            mApplyPhoneNumberAdapter.setShowAllCities(true);
            // On first use the header keeps the layout's own text; on reuse its tip is set to the
            // number-selection text.
            if (listViewCode.getHeaderViewsCount() == 0) {
                if (headerView == null) {
                    headerView = View.inflate(this, R.layout.layout_search_apply_phone_choose_tip, null);
                }
                listViewCode.addHeaderView(headerView, null, true);
            } else {
                ((TextView) headerView.findViewById(R.id.apply_number_tip))
                        .setText(R.string.private_phone_choose_select_num);
            }

            listViewCode.setAdapter(mApplyPhoneNumberAdapter);
            listViewCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listviewWhat, View parent, int position, long id) {
                    if (position == 0) {
                        return;
                    }

                    int adjustPos = position - listViewCode.getHeaderViewsCount();
                    mApplyPhoneNumberAdapter.setSelectedPosition(adjustPos);
                    mApplyPhoneNumberAdapter.notifyDataSetChanged();

                    // scroll so that the item after the selected one becomes visible
                    int last = listViewCode.getLastVisiblePosition();
                    int forward = position + 1;
                    if (forward >= last) {
                        if (position == mApplyPhoneNumberAdapter.getCount()) {
                            listViewCode.smoothScrollToPosition(position);
                        } else if (forward <= mApplyPhoneNumberAdapter.getCount()) {
                            listViewCode.smoothScrollToPosition(forward);
                        }
                    }

                    setContinueBtnEnabled();
                    GaTracker.getInstance().trackClickAction(tag, "selectPhoneNumber");
                }
            });
            // Continue starts visible only if the new adapter already reports a selection.
            if (mApplyPhoneNumberAdapter != null && mApplyPhoneNumberAdapter.getSelectedPosition() > -1) {
                setContinueBtnEnabled();
            } else {
                setContinueBtnDisabled();
            }

        } else {
            showNoMatchCode();
        }
    }

    /**
     * Does nothing without a selected number. The price comes back as event 2054.
     */
    private void getPrivatePhonePrice() {

        if (null != mApplyPhoneNumberAdapter) {
            PrivatePhoneInfoCanApply infoCanApply = mApplyPhoneNumberAdapter.getSelectedItem();
            if (null != infoCanApply) {
                showWaitProgressDialogForGetNumberPrice();
                PrivatePhoneNumberManager.getInstance().requestNumberPrice(infoCanApply);
            }
        }
    }

    private void showWaitProgressDialogForGetNumberPrice() {
        if (activityStatus == START) {
            final int timeout = 30000;
            // 30 s wait with no action on timeout.
            showWaitingDialog(timeout, R.string.wait, new DTActivity.TimeoutCallback() {

                @Override
                public void onTimeout() {
                }
            });
        }
    }

    /**
     * Chooses the TypeUI value for the purchase screen: 6 when the area code is toll-free,
     * otherwise 8 for category 2 and 5 for any other category. Purchase info may be null.
     */
    private void clickOnContinueBtn(PrivatePhonePurchaseInfo phoneNumberPurchaseInfo) {
        if (mApplyPhoneNumberAdapter != null && mApplyPhoneNumberAdapter.getSelectedPosition() > -1) {
            PrivatePhoneInfoCanApply privatePhoneInfo = mApplyPhoneNumberAdapter.getSelectedItem();
            if (privatePhoneInfo != null) {
                if (PrivatePhoneHelper.isTollFreeNumber(String.valueOf(privatePhoneInfo.areaCode))) {
                    gotoBuyActivity(6, privatePhoneInfo, phoneNumberPurchaseInfo);
                } else {
                    if (privatePhoneInfo.category == 2) {
                        gotoBuyActivity(8, privatePhoneInfo, phoneNumberPurchaseInfo);
                    } else {
                        gotoBuyActivity(5, privatePhoneInfo, phoneNumberPurchaseInfo);
                    }

                }
            }
        }
    }

    /**
     * Returns the trimmed field text only when it is numeric. Star or pattern searches therefore
     * pass "" as SearchCode.
     */
    private String getSearchEditStr() {
        if (searchEdit != null) {
            String searchEditStr = searchEdit.getText().toString().trim();
            TZLog.i(tag, "search_btn...searchEditStr=" + searchEditStr);
            boolean isNum = ToolsForAll.IsNumeric(searchEditStr);
            TZLog.i(tag, "search_btn...isNum=" + isNum);
            if (isNum) {
                return searchEditStr;
            }
        }

        return "";
    }

    private void gotoBuyActivity(int type, PrivatePhoneInfoCanApply privatePhoneInfo, PrivatePhonePurchaseInfo phoneNumberPurchaseInfo) {

        // The config flag chooses the flow. The new flow passes only the category and a
        // PhoneNumberInfo built from the selection, so type and purchase info are not used. The
        // old flow passes all of them. This screen stays open until the success broadcast finishes
        // it.
        if (PhoneNumberOptimizeConfigHelper.INSTANCE.enableNewMethodWhenBuyPhoneNumber()) {
            PhoneNumberInfo phoneNumberInfo = PhoneNumberInfo.from(privatePhoneInfo);

            Intent intent = new Intent(this, PayPhoneNumberActivity.class);
            intent.putExtra("INTENT_KEY_CATEGORY", privatePhoneInfo.category);
            intent.putExtra("PayPhoneNumberActivity.INTENT_KEY_PHONE_NUMBER_INFO", phoneNumberInfo);
            startActivity(intent);
        } else {
            String searchEditStr = getSearchEditStr();
            Intent intent = new Intent(this, PrivatePhoneBuyActivity.class);
            intent.putExtra("PrivatePhoneItemOfMine", itemOfMine);
            intent.putExtra("PrivatePhoneInfoCanApply", privatePhoneInfo);
            intent.putExtra("TypeUI", type);
            intent.putExtra("SearchCode", searchEditStr);
            intent.putExtra("phone_number_purchase_info", phoneNumberPurchaseInfo);
            startActivity(intent);
        }
    }

    /**
     * Closes unless a number list is showing and an earlier NXX reply exists. In that case the
     * prefix is put back and the code list is rebuilt. For example, after "212", choosing a code
     * and getting numbers, back shows the 212 codes; a second back closes, since listType is now
     * the NXX mode.
     */
    private void checkFinishForBack() {

        if (listType != ListType_Default || nxxListResponse == null) {
            finish();
            return;
        }

        if (searchEdit != null) {
            searchEdit.setText(nxxEditStr);
            searchEdit.setSelection(searchEdit.length());
        }
        setListenerForCodeNpaList(nxxListResponse);
    }


    /**
     * Collapses the keyboard first, then focuses the field and shows the input method again.
     */
    private void showSoftInput() {
        if (searchEdit != null) {
            ToolsForAll.CollapseSoftInputMethod(this, searchEdit);
            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
            ToolsForAll.ShowInputMethod(this);
        }
    }

    private void closeSoftInput() {
        if (searchEdit != null) {
            ToolsForAll.CollapseSoftInputMethod(this, searchEdit);
        }
    }

    /**
     * Runs an exact search for the given text without changing the field or classifying it. Blank
     * text is ignored.
     */
    @Override
    public void startSearchPremiumNumber(String phoneNumber) {
        if (!org.apache.commons.lang.StringUtils.isEmpty(phoneNumber)) {
            requestPrivateNumberForCode(phoneNumber, false, false);
        }
    }
}
