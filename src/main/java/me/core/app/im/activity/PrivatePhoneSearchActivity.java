/*
 * Fetches the private phone numbers that can be applied for under the type passed in the intent,
 * shows them sorted under a tip header, and lets the user filter them by digits typed into a
 * search box. The list is requested from onStart and arrives as event 2048, which fills the list
 * and turns on searching. Each keystroke filters the numbers on DTBackgroundThread, with at most
 * one task running and one waiting, and views change only inside posts to mHandler. Continue asks
 * for the selected number's price, and the reply (event 2054) opens a purchase screen. A broadcast
 * or the back press closes the activity.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import app.dialog.CustomDialog;
import app.stats.GaTracker;
import me.core.app.im.adapter.SearchApplyPhoneNumberAdapter;
import me.core.app.im.datatype.DTGetNumberPriceResponse;
import me.core.app.im.datatype.PrivatePhonePurchaseInfo;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.phonenumber.buy.PayPhoneNumberActivity;
import me.core.app.im.phonenumber.buy.model.GAForOptimizingPhoneNumber;
import me.core.app.im.phonenumber.buy.model.PhoneNumberInfo;
import me.core.app.im.phonenumber.buy.model.PhoneNumberOptimizeConfigHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneCityComparator;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * Input keyword to search phone. And choose phone
 *
 */
public class PrivatePhoneSearchActivity extends UploadAntiFraudActivity implements EventListener,View.OnClickListener {
    /**
     * Used as the log tag and as the GA category for click tracking.
     */
    private final String tag="PrivatePhoneSearchActivity";

    /**
     * Message code for mHandler that finishes the activity from the main looper queue.
     */
    private final int FINISH_ACTIVITY=9;

    /**
     * Intent extra key for the number type to list; a missing or zero value makes onCreate finish
     * the activity.
     */
    public static final String APPAY_PHONE_TYPE = "applyPhoneType";
    private LinearLayout mTopBackLayout; //返回
    private LinearLayout mTopSearchLayout;
    private ImageView mSearchClear; //清除icon

    private EditText mSearchEdit; //搜索框

    private  LinearLayout mSearchNoMatched; //无匹配的号码
    private TextView mSearchResultTip;

    private RelativeLayout mSearchResult;  //搜索的结果

    private Button mContinue;
    private ListView mPhoneList;
    private SearchApplyPhoneNumberAdapter mApplyPhoneAdapter; //适配器
    /**
     * Taken from the intent only to be forwarded unchanged to PrivatePhoneBuyActivity.
     */
    private PrivatePhoneItemOfMine itemOfMine;
    private Activity mActivity;
    private Resources mResources;

    /**
     * Number type used for the list request, the sold-out text and GA package names.
     */
    private int applyPhoneType;

    /**
     * Forwarded as "from_phone_expired_dialog" when opening PrivatePhoneBuyActivity.
     */
    private boolean mIsfromExpiredDialog=false;


    // edit text search
    private static final int SHOW_INPUT_METHOD=1;

    /**
     * Search task now running on DTBackgroundThread, or null when idle; it is read and written
     * only on the main thread, in afterTextChanged and in the task's posted UI update.
     */
    private SearchTextWatchThread handlingSearchTextThread=null;
    /**
     * Newest keyword task waiting for the running one to finish; a newer keystroke replaces it, so
     * skipped intermediate keywords are never searched.
     */
    private SearchTextWatchThread pendingSearchTextThread=null;
    private SearchTextWatcher mSearchTextWatcher=null;

    /**
     * Text watcher bound to one snapshot of the full number list, so searches always filter that
     * list and not an earlier result.
     */
    public class SearchTextWatcher implements TextWatcher{
        private String inputContent;

        /**
         * Copy of the list handed in; an empty query shows this full list again.
         */
        private ArrayList items=new ArrayList();

        private long beforeChangeTime=0;
        private long afterChangeTime=0;

        /**
         * Copies the list so later changes to the caller's list do not affect searching.
         */
        public SearchTextWatcher(ArrayList list) {
            items.clear();
            items.addAll(list);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

            beforeChangeTime=System.currentTimeMillis();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        /**
         * Runs on the UI thread after each edit. Example: typing "1", "12", "123" quickly starts
         * "1"; "12" becomes pending and is then replaced by "123"; when "1" finishes, "123" runs
         * and "12" never does.
         */
        @Override
        public void afterTextChanged(Editable s) {
            afterChangeTime=System.currentTimeMillis();
            mSearchEdit.requestFocus();

            inputContent=s.toString().trim();
            TZLog.d(tag, "inputContent:" + inputContent);

            // Empty or all-blank input: dropping the pending task stops a queued keyword from
            // running after the box is cleared, and the full list is shown again.
            if(inputContent==null || inputContent.length()==0){
                pendingSearchTextThread=null;

                // The view changes are made only inside the mHandler post, so they run on the main
                // thread.
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSearchNoMatched.setVisibility(View.GONE);
                                mSearchClear.setVisibility(View.GONE);
                                mSearchResult.setVisibility(View.VISIBLE);

                                showList(items);
                            }
                        });
                    }
                });
                return;
            }

            //每输入一个字符,启动一个线程
            pendingSearchTextThread=new SearchTextWatchThread(inputContent,items);
            if(handlingSearchTextThread==null){
                handlingSearchTextThread=pendingSearchTextThread;
                pendingSearchTextThread=null;

                DTBackgroundThread.getInstance().post(handlingSearchTextThread);
            }
        }
    }

    /**
     * Plain Runnable that filters its own list copy by keyword, then hands control to the pending
     * task, if there is one, from the main thread.
     */
    public class SearchTextWatchThread implements Runnable{
        private String keyword;
        private ArrayList allItems=new ArrayList();
        private ArrayList matchedItems=new ArrayList();

        public SearchTextWatchThread(String iKeyword,ArrayList list) {

            // Keyword is already trimmed and non-empty; the list is copied so the filtering does
            // not read the watcher's list while it runs.
            keyword=iKeyword;
            allItems.clear();
            allItems.addAll(list);
        }
        @Override
        public void run() {

            TZLog.d(tag, "SearchTextWatchThread, run...");
            // Cleared so a task object never carries matches from an earlier run.
            matchedItems.clear();
            for (Object phoneItem : allItems) {
                PrivatePhoneInfoCanApply itemInfo = (PrivatePhoneInfoCanApply) phoneItem;
                TZLog.d(tag, "item number:" + itemInfo.phoneNumber);

                //按号码搜索
                if (itemInfo.phoneNumber.indexOf(keyword) != -1) {
                    matchedItems.add(itemInfo);
                }
            }

            //更新UI
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    TZLog.d(tag, "mHandler, post run...");
                    mSearchClear.setVisibility(View.VISIBLE);
                    // No match hides the list and shows the no-match panel; otherwise the list is
                    // rebuilt with only the matches.
                    if(matchedItems.size()==0){
                        mSearchNoMatched.setVisibility(View.VISIBLE);
                        mSearchResult.setVisibility(View.GONE);
                    }else{
                        mSearchNoMatched.setVisibility(View.GONE);
                        mSearchResult.setVisibility(View.VISIBLE);
                        showList(matchedItems);
                    }
                    // With nothing pending the searcher goes idle; otherwise the pending task is
                    // promoted and started, so only one task is ever in flight.
                    if(pendingSearchTextThread==null){
                        handlingSearchTextThread=null;
                    }else{
                        handlingSearchTextThread=pendingSearchTextThread;
                        pendingSearchTextThread=null;

                        DTBackgroundThread.getInstance().post(handlingSearchTextThread);
                    }
                }
            });

        }
    }

    /**
     * Created on the main thread with the activity, so its messages and posts run there.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what){
                case FINISH_ACTIVITY:{
                    mActivity.finish();
                    break;
                }
                // Sent with a 100 ms delay by the clear button: it gives focus back to the search
                // box and then shows the keyboard.
                case SHOW_INPUT_METHOD:{
                    if(mSearchEdit!=null){
                        mSearchEdit.setFocusable(true);
                        mSearchEdit.requestFocus();
                    }
                    ToolsForAll.ShowInputMethod(PrivatePhoneSearchActivity.this);
                    break;
                }
            }
        }
    };

    /**
     * Does nothing for a null activity; uiType is stored under APPAY_PHONE_TYPE, and a value of 0
     * makes the new screen close at once.
     */
    public static void start(Activity activity, int uiType) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PrivatePhoneSearchActivity.class);
        intent.putExtra(APPAY_PHONE_TYPE, uiType);
        activity.startActivity(intent);
    }

    /**
     * Sets up the layout, the finish broadcast, the three event listeners and the intent data. The
     * list itself is requested later from onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_uk_private_phone);
        GaTracker.getInstance().trackScreen("PrivatePhoneSearchActivity");

        mActivity=this;
        mResources = getResources();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, new IntentFilter(BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY));

        // The numeric ids must match the cases in handleEvent: 2048 list response, 2054 price
        // response, 2049 the result handled before a price request.
        UiEventDispatcher.getInstance().registerListener(2048, this);
        UiEventDispatcher.getInstance().registerListener(2054, this);
        UiEventDispatcher.getInstance().registerListener(2049, this);

        Intent intent = getIntent();
        if (intent != null) {
            itemOfMine = (PrivatePhoneItemOfMine) intent.getSerializableExtra("PrivatePhoneItemOfMine");
            mIsfromExpiredDialog = intent.getBooleanExtra("from_phone_expired_dialog", false);

            applyPhoneType = intent.getIntExtra(APPAY_PHONE_TYPE, 0);
            TZLog.i(tag, "onCreate, applyPhoneType:" + applyPhoneType);
            // finish() does not stop the rest of onCreate, so the views are still looked up below.
            if (applyPhoneType == 0) {
                finish();
            }
        }

        findViews();

        AppSeeUtil.addPhoneNumberSearchEvent();
        // Back hides the keyboard before finishing, then tracks the click.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                ToolsForAll.hideSoftInputMethod(mActivity);
                mActivity.finish();
                GaTracker.getInstance().trackClickAction(tag, "Back");
            }
        });
    }

    // finishes this activity once a phone number has been obtained
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // The action check ignores anything else; finishing goes through a FINISH_ACTIVITY message
        // instead of being called directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BroadcastAction.GET_PHONE_SUCCESS_FINISH_ACTIVITY.equals(action)) {

                mHandler.sendEmptyMessage(FINISH_ACTIVITY);
            }
        }
    };

    /**
     * Must run before onStart, because setListeners uses these views without null checks.
     */
    private void findViews(){
        mTopBackLayout=(LinearLayout)findViewById(R.id.private_choose_back);
        mTopSearchLayout=(LinearLayout)findViewById(R.id.contacts_all_search_layout);
        mSearchClear=(ImageView)findViewById(R.id.iv_search_clear);

        mSearchEdit=(EditText)findViewById(R.id.search_contact_edit);

        mSearchNoMatched=(LinearLayout)findViewById(R.id.search_result_no_matched);
        mSearchResultTip=(TextView)findViewById(R.id.search_result_numbers_sold_out);
        mSearchResult=(RelativeLayout) findViewById(R.id.search_result_layout);

        mContinue=(Button)findViewById(R.id.private_choose_continue_btn);
        mPhoneList=(ListView)findViewById(R.id.private_choose_listview);
    }

    /**
     * Skipped while finishing. Without a network nothing is requested and no dialog is shown, so
     * the search box stays disabled.
     */
    private void requestPhoneNumberList() {
        if (isFinishing()) {
            TZLog.d(tag, "requestUKPhoneNumbers activity is finishing");
            return;
        }

        boolean hasNetwork = ToolsForConnect.CheckNetworkStatusForLogined(this);
        if (hasNetwork) {
            // The 30 second timeout shows a one-button failure dialog; a normal reply comes back
            // as event 2048, which dismisses the waiting dialog.
            showWaitingDialog(30000, R.string.wait, new DTActivity.TimeoutCallback() {

                @Override
                public void onTimeout() {
                    String title = mResources.getString(R.string.private_phone_get_a_phone_num);
                    String message = mResources.getString(R.string.private_phone_dialog_search_phone_failed);
                    String okText = mResources.getString(R.string.close);
                    CustomDialog.createOneButtonDialog(mActivity, title, message, null, okText, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            TZLog.i(tag, "requestPhoneNumberList");
            PrivatePhoneNumberManager.getInstance().requestNumberListByType(applyPhoneType);
        }
    }

    /**
     * Runs on every start, so the list is fetched again each time the activity comes back to the
     * foreground.
     */
    @Override
    public void onStart() {
        super.onStart();
        setListeners();
    }

    /**
     * Undoes the listener and receiver registrations made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UiEventDispatcher.getInstance().unregisterListener(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Enabling also attaches the click listener, so Continue reaches onClick only while enabled.
     */
    private void setContinueEnabled() {
        if (mContinue != null) {
            mContinue.setEnabled(true);
            mContinue.setOnClickListener(this);
        }
    }

    /**
     * Detaches the listener as well as disabling, so a disabled Continue cannot reach onClick.
     */
    private void setContinueDisabled() {
        if (mContinue != null) {
            mContinue.setEnabled(false);
            mContinue.setOnClickListener(null);
        }
    }

    /**
     * The search box stays disabled until inflateListView enables it with the fetched list; input
     * is limited to numbers.
     */
    private void setListeners() {
        mTopBackLayout.setOnClickListener(this);
        //禁用输入框等待
        mSearchEdit.setEnabled(false);
        mSearchEdit.setHint(R.string.apply_number_uk_search_hint);
        mSearchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        requestPhoneNumberList();
    }

    /**
     * Continue does nothing without an adapter or a selected item; otherwise it starts the price
     * request, whose reply arrives as event 2054.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.private_choose_back) {
            ToolsForAll.hideSoftInputMethod(mActivity);
            mActivity.finish();
        } else if (id == R.id.private_choose_continue_btn) {
            if(mApplyPhoneAdapter!=null) {
                PrivatePhoneInfoCanApply selectedItem = mApplyPhoneAdapter.getSelectedItem();
                if (selectedItem != null) {
                    TZLog.i(tag, "choose continue: phoneNumber="
                                            + selectedItem.phoneNumber
                                            + " phoneType="
                                            + selectedItem.phoneType
                                            + " countryCode="
                                            + selectedItem.countryCode
                                            + " areaCode="
                                            + selectedItem.areaCode
                    );

                    getPrivatePhonePrice();
                    GaTracker.getInstance().trackClickAction(tag, "continue");
                }
            }
        }
    }

    /**
     * Builds a fresh adapter for the given list on each call. The tip header is added only when
     * the list has none, so repeated searches don't stack headers; it takes list position 0.
     */
    private void showList(ArrayList<PrivatePhoneInfoCanApply> privatePhoneList) {
        mApplyPhoneAdapter = new SearchApplyPhoneNumberAdapter(this, privatePhoneList);
        if(mPhoneList.getHeaderViewsCount()==0){
            View view = View.inflate(mActivity, R.layout.layout_search_apply_phone_choose_tip, null);
            mPhoneList.addHeaderView(view, null, true);
        }
        mPhoneList.setAdapter(mApplyPhoneAdapter);
    }

    /**
     * Called with the event ids registered in onCreate; other ids fall through to default.
     */
    @Override
    public void handleEvent(int eventType, final Object object) {

        switch (eventType) {
            case 2048: {
                TZLog.d(tag, "handleEvent, DTRESTCALL_TYPE_REQUEST_PRIVATE_NUMBER");
                dismissWaitingDialog();
                DTRequestPrivateNumberResponse resp = (DTRequestPrivateNumberResponse)object;
                TZLog.d(tag, "handleEvent, response error code:" + resp.getErrCode() + ", result code:" + resp.getResult());
                // Error code 0 stores the free-chance count and fills the list; any other code
                // only tracks it, leaving the list and disabled search box as they were.
                if (resp.getErrCode() == 0) {
                    final int freeChance = resp.freeChance;
                    TZLog.d(tag, "handleEvent, freeChance:" + freeChance);
                    PrivatePhoneNumberManager.getInstance().saveFreeChance(freeChance);

                    ArrayList<PrivatePhoneInfoCanApply> privatePhoneList = resp.phones;
                    inflateListView(privatePhoneList);

                    GaTracker.getInstance().trackClickAction(tag, "requestPrivateNuberListResponse 1");
                } else {
                    GaTracker.getInstance().trackClickAction(tag, "requestPrivateNuberListResponse -1");
                }
                break;
            }
            // A missing or failed price reply still continues, with null purchase info.
            case 2054: {
                dismissWaitingDialog();
                DTGetNumberPriceResponse resp = (DTGetNumberPriceResponse) object;
                if (resp == null || resp.getErrCode() != 0) {
                    clickOnContinueBtn(null);
                } else {
                    PrivatePhonePurchaseInfo purchaseInfo = PrivatePhoneNumberManager.toPurchaseInfo(resp);
                    clickOnContinueBtn(purchaseInfo);
                }
                break;
            }
            // Ignored unless the activity is in front. On failure the currently selected number
            // goes into the unavailable dialog; on success the price is requested, which leads to
            // event 2054.
            case 2049: {
                if (!isInFront()) {
                    break;
                }
                dismissWaitingDialog();
                DTRestCallBase resp = (DTRestCallBase) object;
                if (resp == null || resp.getErrCode() != 0) {
                    DialogUtil.showUnavailablePhoneNumberDialog(this, getCurrentPhoneNumber());
                } else {
                    TZLog.i(tag, "number locked success");
                    getPrivatePhonePrice();
                }
                break;
            }
            default:
                break;


        }
    }

    @Override
    public void handleRefreshUI(int refreshType, Object object) {

    }

    /**
     * Does nothing without a selected item; otherwise a waiting dialog covers the request until
     * event 2054 arrives.
     */
    private void getPrivatePhonePrice() {
        if (mApplyPhoneAdapter != null) {
            PrivatePhoneInfoCanApply selectedItem = mApplyPhoneAdapter.getSelectedItem();
            if (selectedItem != null) {
                showWaitProgressDialogForGetNumberPrice();
                PrivatePhoneNumberManager.getInstance().requestNumberPrice(selectedItem);
            }
        }
    }

    /**
     * The timeout callback is empty, so unlike the list request no failure dialog is shown for a
     * slow price reply.
     */
    private void showWaitProgressDialogForGetNumberPrice() {
        showWaitingDialog(30000, R.string.wait, new DTActivity.TimeoutCallback() {

            @Override
            public void onTimeout() {
            }
        });
    }

    /**
     * Chooses between two purchase screens based on the config flag and, for the older screen
     * only, closes this activity.
     */
    private void clickOnContinueBtn(PrivatePhonePurchaseInfo purchaseInfo) {
        // The flag event is sent before the selection is checked, so it fires even if nothing is
        // selected.
        if (PhoneNumberOptimizeConfigHelper.INSTANCE.enableNewMethodWhenBuyPhoneNumber()) {
            GAForOptimizingPhoneNumber.INSTANCE.sendEvent("Click", "Continue");
        }


        if (mApplyPhoneAdapter != null) {
            PrivatePhoneInfoCanApply selectedItem = mApplyPhoneAdapter.getSelectedItem();
            if (selectedItem != null) {
                // New flow: opens PayPhoneNumberActivity with the category and a PhoneNumberInfo
                // built from the item; purchaseInfo is not passed, and the return skips finish()
                // so this screen stays open.
                if (PhoneNumberOptimizeConfigHelper.INSTANCE.enableNewMethodWhenBuyPhoneNumber()) {
                    PhoneNumberInfo info = PhoneNumberInfo.from(selectedItem);
                    Intent intent = new Intent(this, PayPhoneNumberActivity.class);
                    intent.putExtra("INTENT_KEY_CATEGORY", selectedItem.category);
                    intent.putExtra("PayPhoneNumberActivity.INTENT_KEY_PHONE_NUMBER_INFO", info);
                    startActivity(intent);
                    return;
                }
                String packageName = PrivatePhoneNumberManager.getInstance().getPackageNameByServiceId(selectedItem.packageServiceId);
                GaTracker.getInstance().trackEvent("private_phone", "apply_private_phone_continue", packageName);

                Intent intent = new Intent(this, PrivatePhoneBuyActivity.class);
                intent.putExtra("PrivatePhoneItemOfMine", itemOfMine);
                intent.putExtra("PrivatePhoneInfoCanApply", selectedItem);
                // Older flow: the buy screen gets the owned item, the chosen item, TypeUI 3, the
                // expired-dialog flag and the possibly null purchase info.
                intent.putExtra("TypeUI", 3);
                intent.putExtra("from_phone_expired_dialog", mIsfromExpiredDialog);
                intent.putExtra("phone_number_purchase_info", purchaseInfo);
                startActivity(intent);
            }
            // Runs whenever an adapter exists, even when no item is selected.
            finish();
        }
    }

    /**
     * Null or empty list: hides the search bar and shows the sold-out text with the country name
     * for applyPhoneType. Otherwise sorts the list in place, shows it and turns on selection and
     * searching.
     */
    private void inflateListView(ArrayList<PrivatePhoneInfoCanApply> privatePhoneList) {
        if ((privatePhoneList == null) || (privatePhoneList.size() == 0)){
            TZLog.i(tag, "inflateListView, privatePhoneList is empty.");
            mTopSearchLayout.setVisibility(View.GONE);
            mSearchNoMatched.setVisibility(View.VISIBLE);
            String areaName = PrivatePhoneNumberManager.getInstance().getCountryNameByType(applyPhoneType);
            mSearchResultTip.setText(
                    mActivity.getString(R.string.private_phone_sold_out, areaName));
            mSearchResult.setVisibility(View.GONE);
            String packageName = PrivatePhoneNumberManager.getInstance().getPackageNameByType(applyPhoneType);
            GaTracker.getInstance().sendEvent("private_phone", "apply_private_phone_empty", packageName, 0l);
        } else {
            TZLog.d(tag, "inflateListView, private phone list size:" + privatePhoneList.size());
            mSearchResult.setVisibility(View.VISIBLE);

            //对号码排序
            Collections.sort(privatePhoneList, new PrivatePhoneCityComparator());

            showList( privatePhoneList);

            mPhoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header added by showList. Example: position 3 with one
                    // header gives adapter index 2.
                    if (position == 0) {
                        return;
                    }
                    int realIndex = position - mPhoneList.getHeaderViewsCount();
                    mApplyPhoneAdapter.setSelectedPosition(realIndex);
                    mApplyPhoneAdapter.notifyDataSetChanged();
                    setContinueEnabled();
                }
            });
            // The fresh adapter's selection decides whether Continue starts enabled.
            if ((mApplyPhoneAdapter != null) && (mApplyPhoneAdapter.getSelectedPosition() > -1)) {
                setContinueEnabled();
            } else {
                setContinueDisabled();
            }

            //enable search input
            mSearchEdit.setEnabled(true);
            // The old watcher is removed before clearing the text; otherwise setText("") would
            // fire it and show the previous list.
            if (mSearchTextWatcher != null) {
                mSearchEdit.removeTextChangedListener(mSearchTextWatcher);
            }
            // Cleared before the new watcher is attached, so this reset does not start a search.
            mSearchEdit.setText("");
            mSearchEdit.setFocusable(true);
            mSearchEdit.setFocusableInTouchMode(true);
            mSearchEdit.requestFocus();
            mSearchEdit.requestFocusFromTouch();
            ToolsForAll.CollapseSoftInputMethod(mActivity, mSearchEdit);
            mSearchEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The search key only hides the keyboard, because filtering already happens on each
            // keystroke.
            mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        ToolsForAll.hideSoftInputMethod(mActivity);
                        return true;
                    }
                    return false;
                }
            });

            mSearchClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //清除
                    mSearchEdit.setText("");

                    //延迟100ms后弹出输入法
                    mHandler.sendEmptyMessageDelayed(SHOW_INPUT_METHOD,100L);
                }
            });

            //edit text watcher
            mSearchTextWatcher = new SearchTextWatcher(privatePhoneList);
            mSearchEdit.addTextChangedListener(mSearchTextWatcher);
        }
    }

    /**
     * Returns the selected item's number, or an empty string when there is no adapter or no
     * selection.
     */
    private String getCurrentPhoneNumber() {
        String result = "";
        if (mApplyPhoneAdapter != null) {
            PrivatePhoneInfoCanApply selectedItem = mApplyPhoneAdapter.getSelectedItem();
            if (selectedItem != null) {
                result = selectedItem.phoneNumber;
            }
        }
        return result;
    }
}
