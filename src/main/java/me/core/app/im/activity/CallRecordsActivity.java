/*
 * Shows one month of PSTN call records, which can be narrowed to a single phone number and call
 * type passed in the launching intent, with a month picker, a long-press action menu and, for
 * private numbers, a bottom bar with SMS and block/unblock buttons. onStart picks a month and
 * calls updateDate, which calls prepareQueryPstnCallRecord; that either reads the local cache
 * through PstnCallRecordDao or asks the server through TpClient. A server answer arrives in
 * handleEvent as event 1032, is cached with insertDB, is filtered into callRecordsListData, and
 * then a REFRESH_LIST_UI message on mHandler runs refreshList, which binds the adapter and the
 * footer tips. activityStatus (START or DESTROY) stops timeout dialogs and save toasts after the
 * screen is destroyed. Inner and anonymous classes reach private members through the static
 * accessor methods.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apptype.UrlConstants;
import app.contacts.ContactFieldKeys;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.PstnCallRecordDao;
import app.dialog.CustomDialog;
import app.sms.SmsManager;
import app.sms.SmsUtil;
import app.stats.GaTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import me.core.app.im.adapter.CallRecordsAdapter;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.datatype.DTDeletePstnCallRecordCmd;
import me.core.app.im.datatype.DTQueryPSTNCallRecordCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.newprofile.activity.SystemContactProfileActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.PstnCallRecordsUtil;
import me.core.app.im.util.ScreenUtils;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTQueryPSTNCallRecordResponse;
import me.syvovik.app.im.datatype.PSTNCallRecord;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.QueryPSTNCallRecordParam;
import me.syvovik.app.im.datatype.QueryPSTNCallRecordResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * Receives dispatcher events registered in onCreate and handles clicks on the back area, the date
 * area and the two bottom buttons in a single onClick.
 */
public class CallRecordsActivity extends DTActivity implements UiEventListener, View.OnClickListener {
    /**
     * Serves as the log tag and also as the screen name sent to GaTracker.
     */
    private static String tag = "CallRecordsActivity";

    /**
     * A long press opens a dialog titled with the number the row displays. The menu has four
     * entries when the row's add-user view is visible and three otherwise. The press is always
     * consumed.
     */
    public class PstnLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * The chosen index is turned back into its label, and the label is compared with string
         * resources. Because matching is by text, one handler serves both the three-entry and the
         * four-entry menus.
         */
        public class PstnMenuClickListener implements DialogInterface.OnClickListener {
            public final String [] menuItems;
            public final String phoneNumber;
            public final PSTNCallRecord record;

            /**
             * Runs only after CallPurchaseHelper.ensureCallPrivilege decides to run it.
             * contactModel is null when no local contact has the number.
             */
            public class CallStartRunnable implements Runnable {
                public final ContactListItemModel contactModel;
                public CallStartRunnable(ContactListItemModel modelContactList) {
                    this.contactModel = modelContactList;
                }

                @Override // java.lang.Runnable
                public void run() {
                    CallStarter.startCheapCall(CallRecordsActivity.getActivity(CallRecordsActivity.this), PstnMenuClickListener.this.phoneNumber, this.contactModel);
                }
            }

            public PstnMenuClickListener(String[] menuItems, String phoneNumber, PSTNCallRecord record) {
                this.menuItems = menuItems;
                this.phoneNumber = phoneNumber;
                this.record = record;
            }

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same array that was given to setItems, so index and label
                // always correspond.
                String selectedItem = this.menuItems[which];
                if (selectedItem.equals(CallRecordsActivity.getActivity(CallRecordsActivity.this).getResources().getString(R.string.contact_info_create))) {
                    CallRecordsActivity.addContactFromMenu(CallRecordsActivity.this, this.phoneNumber);
                } else if (selectedItem.equals(CallRecordsActivity.getActivity(CallRecordsActivity.this).getResources().getString(R.string.menu_call))) {
                    // Only the first local contact that matches the number is used. An empty or
                    // null result leaves the model null, and the call still starts.
                    ArrayList<ContactListItemModel>  localContacts = ContactDbManager.getLocalContactListByPhoneNumber(this.phoneNumber);
                    ContactListItemModel modelContactList = null;
                    if (localContacts != null && localContacts.size() > 0) {
                        modelContactList = localContacts.get(0);
                    }
                    // Records an analytics event for calls started from a long press on a record.
                    GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_call_records_long_click", null, 0L);
                    CallPurchaseHelper.ensureCallPrivilege(CallRecordsActivity.getActivity(CallRecordsActivity.this), new CallStartRunnable(modelContactList));
                } else if (selectedItem.equals(CallRecordsActivity.getActivity(CallRecordsActivity.this).getResources().getString(R.string.menu_msg))) {
                    SmsUtil.startSmsChatWithPhoneNumber(CallRecordsActivity.getActivity(CallRecordsActivity.this), this.phoneNumber);
                } else if (selectedItem.equals(CallRecordsActivity.getActivity(CallRecordsActivity.this).getResources().getString(R.string.menu_delete)) && this.record != null) {
                    CallRecordsActivity.deleteRecordFromMenu(CallRecordsActivity.this, this.record);
                }
            }
        }

        public PstnLongClickListener() {
        }

        @Override // android.widget.AdapterView.OnItemLongClickListener
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The record comes from the adapter at the pressed position, not from
            // callRecordsListData directly.
            PSTNCallRecord record = (PSTNCallRecord) parent.getAdapter().getItem(position);
            // The dialog title uses the text the row shows. The actions use the raw number taken
            // from the record on the next line.
            String shownNumber = ((TextView) view.findViewById(R.id.call_records_item_num)).getText().toString();
            // For an inbound VoIP call the other party is the caller, so callerPhoneNumber is
            // used. For every other call type targetPhoneNum is used.
            String phoneNumber = record.callType == PSTNCallRecord.CALL_TYPE_INBOUND_CALL_VOIP ? record.callerPhoneNumber : record.targetPhoneNum;
            // Whether the row's add-user view is visible decides if a create-contact entry leads
            // the menu.
            if (((LinearLayout) view.findViewById(R.id.call_records_item_add_user)).getVisibility() == View.VISIBLE) {
                String createLabel = CallRecordsActivity.getActivity(CallRecordsActivity.this).getResources().getString(R.string.contact_info_create);
                String callLabel = CallRecordsActivity.getActivity(CallRecordsActivity.this).getResources().getString(R.string.menu_call);
                String messageLabel = CallRecordsActivity.getActivity(CallRecordsActivity.this).getResources().getString(R.string.menu_msg);
                String deleteLabel = CallRecordsActivity.getActivity(CallRecordsActivity.this).getResources().getString(R.string.menu_delete);
                String[] items = new String[]{createLabel, callLabel, messageLabel, deleteLabel};
                new CustomDialog.Builder(CallRecordsActivity.getActivity(CallRecordsActivity.this)).setTitle(shownNumber).setItems(items, new PstnMenuClickListener(items, phoneNumber, record)).createAndShow().setCanceledOnTouchOutside(true);
            } else {
                String callLabel = CallRecordsActivity.getActivity(CallRecordsActivity.this).getResources().getString(R.string.menu_call);
                String messageLabel = CallRecordsActivity.getActivity(CallRecordsActivity.this).getResources().getString(R.string.menu_msg);
                String deleteLabel = CallRecordsActivity.getActivity(CallRecordsActivity.this).getResources().getString(R.string.menu_delete);
                String[] items = new String[]{callLabel, messageLabel, deleteLabel};
                new CustomDialog.Builder(CallRecordsActivity.getActivity(CallRecordsActivity.this)).setTitle(shownNumber).setItems(items, new PstnMenuClickListener(items, phoneNumber, record)).createAndShow().setCanceledOnTouchOutside(true);
            }
            // Returning true consumes the long press, so a normal item click does not also fire.
            return true;
        }
    }

    /**
     * These are the intent extra keys. onCreate reads the same strings as literals, so a change
     * here must also be made there.
     */
    public static final String CALL_TYPE = "callType";
    /**
     * DESTROY and START are the two values of activityStatus. START (0) is also the default
     * callType when that extra is missing.
     */
    public static final int DESTROY = 1;
    public static final String PHONE_NUMBER = "RawPhoneNum";
    public static final String PRIVATE_NUMBER = "private_number";
    public static final String QUERY_MONTH = "QueryMonth";
    public static final int START = 0;
    public static final String THIS_MONTH_OR_LAST_MONTH = "this_month_or_last_month";
    private CallRecordsAdapter mAdapter;
    private LinearLayout mBackLayout;
    private LinearLayout mDateLayout;
    private ListView mListView;
    private View footerView;
    private LinearLayout noListText;
    private int callType;
    private TextView dateText;
    private Activity mActivity;
    /**
     * The current month as "year-MM". It may be preset from the QueryMonth extra, otherwise
     * onStart computes it. Past months are cached, while the current month is fetched from the
     * server first.
     */
    private String monthCurrent;
    /**
     * The month on screen. Responses for any other month are cached but not shown.
     */
    private String monthQuery;
    /**
     * The current month, one-based, and the current year. Both stay 0 until onStart computes them
     * from the clock.
     */
    private int monthC;
    private int yearC;
    private String rawPhoneNum = null;
    /**
     * When false, onStart shows the previous month instead of the current one.
     */
    private boolean isUsageThisMonth = true;
    private AdapterView.AdapterContextMenuInfo selectedMenuInfo = null;
    /**
     * The list on screen. It is cleared and refilled in place and never replaced, so the same
     * object is always the one handed to the adapter.
     */
    private ArrayList<PSTNCallRecord> callRecordsListData = new ArrayList<>();
    /**
     * The credit exchange ratio taken from the last loaded month, passed to the adapter for
     * display.
     */
    private float creditExchangeRatio;
    /**
     * The last year and zero-based month picked in the date picker. A year of 0 means nothing has
     * been picked yet.
     */
    private int currentDatePickerYear = 0;
    private int currentDatePickerMonth = 0;
    private int activityStatus = START;
    /**
     * Handler message codes, set in the constructor to 3, 22 and 23.
     */
    private final int REFRESH_LIST_UI;
    private final int REFRESH_SAVE_OK;
    private final int REFRESH_SAVE_ERROR;
    /**
     * The private-number record for toPrivateNumberString. It is looked up again before block
     * decisions and is read by the broadcast receiver.
     */
    private PrivatePhoneItemOfMine item;
    private PrivatePhoneItemOfMine newItem;
    private String toPrivateNumberString;
    private Button bottomSmsBtn;
    private Button bottomBlockBtn;
    private LinearLayout bottomLayout;

    /**
     * Builds a contact holding only this number, labelled with the phone type 1 label, and opens
     * the system contact profile screen with it.
     */
    private void clickAddContact(String phoneNumber) {
        ContactBean contact = new ContactBean();
        ArrayList<Map<String, String>> phoneArray = new ArrayList<>();
        String phoneLabel = this.mActivity.getString(GlobalForContactType.getResourceIdByPhoneType(1));
        Map<String, String> map = new HashMap<>();
        map.put(ContactFieldKeys.personPhoneLabelKey, phoneLabel);
        map.put(ContactFieldKeys.personPhoneKey, phoneNumber);
        phoneArray.add(map);
        contact.setPhoneArray(phoneArray);
        SystemContactProfileActivity.start(this.mActivity, contact);
    }

    /**
     * Removes the record locally first, then rebuilds the list on screen and posts a refresh. The
     * server delete is sent only while online, so when offline only the local copy is removed.
     */
    private void deletePstnCallRecord(PSTNCallRecord record) {
        TZLog.i(tag, "deletePstnCallRecord");
        long transactionId = record.transactionId;
        PstnCallRecordDao.deleteCallRecord(transactionId);
        // Returns the list without the record that has this transactionId. A null result leaves
        // the list unchanged, but the refresh is still posted.
        ArrayList<PSTNCallRecord> remainingRecords = PstnCallRecordsUtil.RefreshCallRecordsListForDelete(transactionId, this.callRecordsListData);
        if(remainingRecords != null) {
            this.callRecordsListData.clear();
            this.callRecordsListData.addAll(remainingRecords);
        } else {
            TZLog.i(tag, "deletePstnCallRecord REFRESH_LIST_UI returnList == null");
        }
        // The refresh goes through mHandler, so refreshList runs on the thread that created the
        // handler.
        Message message = new Message();
        message.what = REFRESH_LIST_UI;
        this.mHandler.sendMessage(message);
        if (AppConnectionManager.getInstance().isOnline()) {
            deletePstnCallRecord(transactionId);
        }
    }

    private void gotoPrivatePhoneNumBlock() {
        PrivatePhoneHelper.gotoBlockSettingIfConnected(this, this.toPrivateNumberString, this.rawPhoneNum);
    }

    private void gotoPrivatePhoneNumUnblock() {
        PrivatePhoneHelper.unblockNumberIfConnected(this, this.toPrivateNumberString, this.rawPhoneNum);
    }

    /**
     * Must run after setContentView and before setListener, because setListener uses every view
     * found here.
     */
    private void initUI() {
        this.mBackLayout = (LinearLayout) findViewById(R.id.call_records_back);
        this.mDateLayout = (LinearLayout) findViewById(R.id.call_records_date);
        this.mListView = (ListView) findViewById(R.id.call_records_listview);
        this.noListText = (LinearLayout) findViewById(R.id.call_records_no_data);
        this.dateText = (TextView) findViewById(R.id.call_records_date_text);
        this.bottomLayout = (LinearLayout) findViewById(R.id.call_records_listview_bottom_layout);
        this.bottomSmsBtn = (Button) findViewById(R.id.call_records_listview_bottom_sms);
        this.bottomBlockBtn = (Button) findViewById(R.id.call_records_listview_bottom_block);
    }

    /**
     * Caches one month's server response in the local database, where prepareQueryPstnCallRecord
     * later finds it.
     */
    private void insertDB(QueryPSTNCallRecordResponse queryPSTNCallRecordResponse) {
        DatabaseHelper.getInstance().insertPstnCallRecords(queryPSTNCallRecordResponse);
    }

    /**
     * Returns true when the raw number is blocked on the private number. In that case the button
     * shows Unblock and a click unblocks.
     */
    private boolean isBlockOrUnblock() {
        return PrivatePhoneHelper.isNumberBlocked(this.toPrivateNumberString, this.rawPhoneNum);
    }

    /**
     * Compares the private number with each usable number by exact string match. A null private
     * number returns false without any lookup.
     */
    private boolean isPrivatePhone() {
        String privateNumber = this.toPrivateNumberString;
        if (privateNumber == null) {
            return false;
        }
        Iterator<String> it = PrivatePhoneDataManager.getInstance().getUsablePhoneNumbers().iterator();
        while (it.hasNext()) {
            if (privateNumber.equals(it.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * These static accessors let the inner classes, the handler and the receiver reach private
     * fields and methods.
     */
    public static int getActivityStatus(CallRecordsActivity activity) {
        return activity.activityStatus;
    }

    public static PrivatePhoneItemOfMine getPrivatePhoneItem(CallRecordsActivity activity) {
        return activity.item;
    }

    public static Activity getActivity(CallRecordsActivity activity) {
        return activity.mActivity;
    }

    public static void setCurrentDatePickerMonth(CallRecordsActivity activity,int month) {
      activity.currentDatePickerMonth = month;
    }

    public static void setCurrentDatePickerYear(CallRecordsActivity activity, int year) {
        activity.currentDatePickerYear = year;
    }


    public static void addContactFromMenu(CallRecordsActivity activity, String phoneNumber) {
        activity.clickAddContact(phoneNumber);
    }

    public static void deleteRecordFromMenu(CallRecordsActivity activity,PSTNCallRecord record) {
        activity.deletePstnCallRecord(record);
    }

    public static void refreshBlockUiFor(CallRecordsActivity activity) {
        activity.refreshBlockUI();
    }

    public static void refreshListFor(CallRecordsActivity activity) {
        activity.refreshList();
    }

    /**
     * Looks up item again and resets the block button label. It runs from onResume, after request
     * 4101 returns, and after the private-number-list broadcast. It changes views only when both
     * numbers are non-empty, and otherwise leaves them as setListener set them.
     */
    private void refreshBlockUI() {
        TZLog.i(tag, "refreshBlockUI");
        this.item = PrivatePhoneNumberManager.getInstance().findNumber(this.toPrivateNumberString);
        String rawNumber = this.rawPhoneNum;
        if (rawNumber != null && !rawNumber.isEmpty()) {
            String privateNumber = this.toPrivateNumberString;
            if (privateNumber != null && !privateNumber.isEmpty()) {
                this.bottomLayout.setVisibility(View.VISIBLE);
                if (!isPrivatePhone()) {
                    this.bottomBlockBtn.setVisibility(View.GONE);
                } else if (isBlockOrUnblock()) {
                    this.bottomBlockBtn.setText(R.string.private_phone_mute_unblock);
                } else {
                    this.bottomBlockBtn.setText(R.string.private_phone_mute_block);
                }
            }
        }
    }

    /**
     * Shows the empty view for an empty list. Otherwise it binds the list, creating the adapter on
     * the first non-empty call and updating it after that, then sets the header and the footer
     * tips.
     */
    private void refreshList() {
        TZLog.i(tag, "refreshList ");
        // Dismisses the wait dialog on every call, including the call in
        // prepareQueryPstnCallRecord, which shows the dialog again right afterwards.
        dismissWaitingDialog();
        ArrayList<PSTNCallRecord> records = this.callRecordsListData;
        if (records == null || records.size() <= 0) {
            this.noListText.setVisibility(View.VISIBLE);
            this.mListView.setVisibility(View.GONE);
            return;
        }
        TZLog.i(tag, "refreshList callRecordsListData size = " + this.callRecordsListData.size());
        this.noListText.setVisibility(View.GONE);
        this.mListView.setVisibility(View.VISIBLE);
        if (this.mAdapter == null) {
            this.mAdapter = new CallRecordsAdapter(this, this.callRecordsListData, this.creditExchangeRatio);
            this.mListView.setAdapter(this.mAdapter);
        } else {
            this.mAdapter.setCreditRate(this.creditExchangeRatio);
            this.mAdapter.setItems(this.callRecordsListData);
            this.mAdapter.notifyDataSetChanged();
        }
        // The long-press listener is set again on each refresh. That has no effect because it
        // holds no per-refresh state.
        this.mListView.setOnItemLongClickListener(new PstnLongClickListener());
        // isSingleType stays 1 only when every record that has a target number has call type 6 or
        // 7 and all of them share one target. For example, type 6 and type 7 records that both
        // target A keep it at 1, while a type 2 record or a second target B sets it to 0. Records
        // whose target is null are skipped.
        String lastTargetNumber = "";
        int isSingleType = 1;
        int isCdr = 0;
        for (PSTNCallRecord record : this.callRecordsListData) {
            String targetNumber = record.targetPhoneNum;
            if (targetNumber != null) {
                int recordCallType = record.callType;
                if(recordCallType < 6 || recordCallType > 7) {
                    isSingleType = 0;
                }
                if(!targetNumber.equals(lastTargetNumber) && lastTargetNumber.length() > 0) {
                    isSingleType = 0;
                }
                lastTargetNumber = record.targetPhoneNum;
                TZLog.i("connectFee", "PSTNCallRecord.connectFee = " + record.connectFee);
                // once any record has a connect fee the flag stays set
                if(isCdr == 0 && record.connectFee > 0.0f) {
                    isCdr = 1;
                }
            }
        }
        // For a single-number list the date text is replaced by the formatted number. Otherwise
        // the month text set by updateDate stays.
        if(isSingleType != 0 ) {
            this.dateText.setText(DtUtil.getFormatedPhoneNumber(lastTargetNumber));
        }
        // The footer is inflated and added only once. Calling addFooterView on every refresh would
        // stack duplicate footers.
        if (this.footerView == null) {
            this.footerView = LayoutInflater.from(this).inflate(R.layout.call_records_footer_view, null);
            this.mListView.addFooterView(this.footerView);
        }
        final View footer = this.footerView;
        footer.setOnClickListener(null);
        final View tips1 = footer.findViewById(R.id.tips1);
        final View tips2 = footer.findViewById(R.id.tips2);
        final View tips3 = footer.findViewById(R.id.tips3);
        // All three tips show only when the global flag is on and at least one record has a
        // connect fee greater than zero.
        if (UrlConstants.connectFeeTipsEnabled && isCdr != 0) {
            tips1.setVisibility(View.VISIBLE);
            tips2.setVisibility(View.VISIBLE);
            tips3.setVisibility(View.VISIBLE);
        } else {
            tips1.setVisibility(View.GONE);
            tips2.setVisibility(View.GONE);
            tips3.setVisibility(View.GONE);
        }
    }

    public static void setListenerFor(CallRecordsActivity activity) { activity.setListener(); }

    /**
     * Wires the back and date clicks and runs a first refresh, which shows the empty view because
     * no data has loaded yet. The bottom bar stays visible only when both the raw and the private
     * numbers are non-empty. The block button is hidden for an unusable private number, and grayed
     * out and disabled when findOwnNumber finds no number of the user's own.
     */
    private void setListener() {
        this.mBackLayout.setOnClickListener(this);
        this.mDateLayout.setOnClickListener(this);
        refreshList();
        String rawNumber = this.rawPhoneNum;
        if (rawNumber != null && !rawNumber.isEmpty()) {
            String privateNumber = this.toPrivateNumberString;
            if (privateNumber != null && !privateNumber.isEmpty()) {
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.bottomSmsBtn.setOnClickListener(this);
                this.bottomBlockBtn.setOnClickListener(this);
                if (!isPrivatePhone()) {
                    this.bottomBlockBtn.setVisibility(View.GONE);
                } else if (isBlockOrUnblock()) {
                    this.bottomBlockBtn.setText(R.string.private_phone_mute_unblock);
                } else {
                    this.bottomBlockBtn.setText(R.string.private_phone_mute_block);
                }
                if (PrivatePhoneNumberManager.getInstance().findOwnNumber(this.toPrivateNumberString) == null) {
                    this.bottomBlockBtn.setBackgroundResource(R.drawable.ellipse_bg_gray_addfriends);
                    this.bottomBlockBtn.setEnabled(false);
                    return;
                }
                // Both returns skip the final line, so the bar is hidden only when one of the two
                // numbers is missing.
                return;
            }
        }
        this.bottomLayout.setVisibility(View.GONE);
    }

    private void showDatePickerDialog() {
        int year = this.currentDatePickerYear;
        int month = this.currentDatePickerMonth;
        // 0 in the year field means there was no earlier pick, so today's year and zero-based month
        // are used.
        if (year == 0) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
        }
        // The day is preset to 1 because only the year and month are used.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.mActivity, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int dayOfMonth) {
                setCurrentDatePickerYear(CallRecordsActivity.this,pickedYear);
                setCurrentDatePickerMonth(CallRecordsActivity.this,pickedMonth);
                // The picker month is zero-based, so it becomes one-based and is padded to two
                // digits. For example, 0 becomes "01" and 11 becomes "12", giving "year-01" or
                // "year-12".
                int monthNumber = pickedMonth + 1;
                String monthText = String.valueOf(monthNumber);
                if (monthNumber < 10) {
                    monthText = String.format("0%s", monthNumber);
                }
                updateDateFor(CallRecordsActivity.this, pickedYear + "-" + monthText);
            }
        }, year, month, 1);
        // Hides the day column, found through the platform id name "day". If that lookup fails on
        // a picker style, the exception is caught and the day column simply stays.
        try {
            datePickerDialog.getDatePicker().findViewById(getResources().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window width is set after show. For example, a 1080-pixel-wide screen gives a dialog
        // 864 pixels wide, which is 80 percent.
        datePickerDialog.show();
        WindowManager.LayoutParams attributes = datePickerDialog.getWindow().getAttributes();
        attributes.width = (int) (ScreenUtils.getScreenWidth(this.mActivity) * 0.8d);
        datePickerDialog.getWindow().setAttributes(attributes);
    }

    private void showWaitingProgressDialog() {
        // The dialog times out after 30000 ms. The network error dialog appears only if the
        // activity has not been destroyed in the meantime.
        showWaitingDialog(30000, R.string.wait, new DTActivity.TimeoutCallback() {
            @Override
            public void onTimeout() {
                if (getActivityStatus(CallRecordsActivity.this) == START) {
                    DialogUtil.ShowDialogForNetworkException();
                }
            }
        });
    }

    public static void updateDateFor(CallRecordsActivity activity, String month) { activity.updateDate(month); }

    /**
     * monthQuery is set before the query starts, because handleEvent compares each response's
     * month with it.
     */
    private void updateDate(String month) {
        TZLog.i(tag, "current time =" + month);
        this.monthQuery = month;
        this.dateText.setText(month);
        prepareQueryPstnCallRecord(month);
    }

    /**
     * Only event 1032, the call-record query response, is handled. A null response or a non-zero
     * error code just closes the wait dialog.
     */
    @Override
    public void handleEvent(int eventType, Object data) {
        if (eventType != 1032) {
            return;
        }
        dismissWaitingDialog();
        DTQueryPSTNCallRecordResponse response = (DTQueryPSTNCallRecordResponse) data;
        if (response == null || response.getErrCode() != 0) {
            dismissWaitingDialog();
            return;
        }
        QueryPSTNCallRecordResponse queryInfo = response.queryInfo;
        TZLog.i(tag, "response:" + response.toString());
        if (queryInfo != null) {
            // The month is expected as "year-MM". split and parseInt rely on that form.
            String month = queryInfo.month;
            TZLog.i(tag, "handleEvent monthResponse = " + month + " monthCurrent:" + this.monthCurrent);
            if (!month.equals(this.monthCurrent)) {
                // only months before the current one are cached
                String[] split = month.split("-");
                // Example: in the current year with monthC 5, a response for month 04 is cached
                // and one for month 06 is not. A response for an earlier year is always cached.
                int responseYear = Integer.parseInt(split[0]);
                int responseMonth = Integer.parseInt(split[1]);
                if (responseYear < this.yearC) {
                    insertDB(queryInfo);
                } else if (responseYear == this.yearC && responseMonth < this.monthC) {
                    insertDB(queryInfo);
                }
            } else {
                // The response for the current month is cached as well, so offline viewing of the
                // current month can fall back to it.
                insertDB(queryInfo);
            }
            // Only the response for the month on screen replaces the list, after filtering by raw
            // number and call type. The ratio is updated only when the filter returns a list.
            if(month.equals(this.monthQuery)) {
                TZLog.i(tag, "rawPhone number = " + this.rawPhoneNum);
                ArrayList<PSTNCallRecord> filteredRecords = PstnCallRecordsUtil.GetCallRecordsList(this.rawPhoneNum, queryInfo.callRecordList, this.callType);
                if(filteredRecords != null) {
                    this.callRecordsListData.clear();
                    this.callRecordsListData.addAll(filteredRecords);
                    this.creditExchangeRatio = queryInfo.creditExchangeRatio;
                } else {
                    TZLog.i(tag, "REFRESH_LIST_UI record == null");
                }
            }
            // The refresh is posted for any response with query info, including responses for
            // months not on screen.
            Message message = new Message();
            message.what = REFRESH_LIST_UI;
            this.mHandler.sendMessage(message);
            return;
        }
        TZLog.i(tag, "handleEvent QueryPSTNCallRecordResponse == null");
        dismissWaitingDialog();
    }

    @Override
    public void handleRefreshUI(int eventType, Object data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4101 returns from the block settings.
        if (resultCode == RESULT_OK && requestCode == 4101) {
            refreshBlockUI();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Routes each click by view id. Ids that do not match do nothing.
        int id = view.getId();
        if(id == R.id.call_records_back) {
            finish();
        } else if(id == R.id.call_records_date) {
            showDatePickerDialog();
        } else if(id == R.id.call_records_listview_bottom_sms) {
            SmsUtil.startSmsChatWithPhoneNumber(this, this.rawPhoneNum);
        } else if(id == R.id.call_records_listview_bottom_block) {
            // Looks up the private-number record again so that the block or unblock action uses
            // the latest data.
            this.item = PrivatePhoneNumberManager.getInstance().findNumber(this.toPrivateNumberString);
            if (isBlockOrUnblock()) {
                gotoPrivatePhoneNumUnblock();
            } else {
                gotoPrivatePhoneNumBlock();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters here: the extras are read, listeners and the receiver are registered,
        // and views are bound in initUI before setListener uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_records);
        adjustResize(this);
        this.mActivity = this;
        GaTracker.getInstance().trackScreen(tag);
        // Without extras every field keeps its default, so rawPhoneNum and toPrivateNumberString
        // stay null and the bottom bar ends up hidden.
        if (getIntent().getExtras() != null) {
            this.rawPhoneNum = getIntent().getStringExtra("RawPhoneNum");
            this.callType = getIntent().getIntExtra("callType", START);
            this.toPrivateNumberString = getIntent().getStringExtra("private_number");
            this.item = PrivatePhoneNumberManager.getInstance().findNumber(this.toPrivateNumberString);
            this.isUsageThisMonth = getIntent().getBooleanExtra("this_month_or_last_month", true);
            this.monthCurrent = getIntent().getStringExtra("QueryMonth");
            TZLog.i(tag, "onCreate rawPhoneNum = " + this.rawPhoneNum + " callType = " + this.callType + " toPrivateNumberString = " + this.toPrivateNumberString + " isUsageThisMonth = " + this.isUsageThisMonth + " monthCurrent = " + this.monthCurrent);
        }
        // Both registrations are removed by unregisterListener in onDestroy.
        UiEventDispatcher.getInstance().registerListener(1032, this);
        UiEventDispatcher.getInstance().registerListener(786, this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS);
        intentFilter.addAction(BroadcastAction.SAVE_PRIVATE_NUMBER_SETTING_FAILED);
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        registerReceiver(this.mReceiver, intentFilter);
        initUI();
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting DESTROY stops the timeout dialog and the save toasts from acting later. Pending
        // list refresh messages are removed as well.
        this.activityStatus = DESTROY;
        TZLog.d(tag, "onDestory...");
        dismissWaitingDialog();
        this.mHandler.removeMessages(REFRESH_LIST_UI);
        UiEventDispatcher.getInstance().unregisterListener(this);
        unregisterReceiver(this.mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the block label each time the screen returns, for example from the block
        // settings screen.
        refreshBlockUI();
    }

    @Override
    public void onStart() {
        // Runs on every start, so the month query is repeated each time the screen becomes
        // visible.
        super.onStart();
        this.activityStatus = START;
        // When the intent supplied QueryMonth, that month is shown and yearC and monthC stay 0.
        // Because yearC is still 0, later starts take this same path again.
        if (this.yearC == 0 && this.monthCurrent != null && !this.monthCurrent.isEmpty()) {
            updateDate(this.monthCurrent);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        this.yearC = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, and the month is padded to two digits as the picker and
        // the query want, so month index 2 yields "year-03".
        this.monthC = calendar.get(Calendar.MONTH) + 1;
        this.monthCurrent = String.format("%d-%02d", this.yearC, this.monthC);
        TZLog.d(tag, "monthCurrent =" + this.monthCurrent);
        if (this.isUsageThisMonth) {
            updateDate(this.monthCurrent);
            return;
        }
        // Calendar.add rolls January back to December of the previous year, so the previous month
        // is always valid.
        calendar.add(Calendar.MONTH, -1);
        updateDate(String.format("%d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
    }

    /**
     * Clears the list and shows the empty state, then shows the wait dialog. A past month reads
     * the cache first, asks the server when the cache is empty and the device is online, and
     * otherwise only closes the dialog. The current month asks the server first when online and
     * falls back to the cache.
     */
    public void prepareQueryPstnCallRecord(String month) {
        TZLog.i(tag, "prepareQueryPstnCallRecord month = " + month + " rawPhoneNum = " + this.rawPhoneNum);
        this.callRecordsListData.clear();
        refreshList();
        showWaitingProgressDialog();
        if (!month.equals(this.monthCurrent)) {
            TZLog.i(tag, "prepareQueryPstnCallRecord is not current month");
            // The cache is looked up by month and raw number.
            QueryPSTNCallRecordResponse queryCallRecords = PstnCallRecordDao.queryCallRecords(month, this.rawPhoneNum);
            // a cached past month is used when it has a ratio or any records
            if (queryCallRecords != null && (queryCallRecords.creditExchangeRatio != 0.0f
                    || (queryCallRecords.callRecordList != null && queryCallRecords.callRecordList.size() > 0))) {
                if (queryCallRecords.callRecordList != null) {
                    TZLog.i(tag, "prepareQueryPstnCallRecord callRecordList size = " + queryCallRecords.callRecordList.size());
                    this.callRecordsListData.clear();
                    this.callRecordsListData.addAll(queryCallRecords.callRecordList);
                }
                this.creditExchangeRatio = queryCallRecords.creditExchangeRatio;
                refreshList();
                return;
            }
            TZLog.i(tag, "prepareQueryPstnCallRecord record is null");
            if (ToolsForConnect.CheckNetworkStatus(this)) {
                queryPSTNCallRecord(month);
                return;
            }
            dismissWaitingDialog();
        } else {
            TZLog.i(tag, "prepareQueryPstnCallRecord is current month");
            if (ToolsForConnect.CheckNetworkStatus(this)) {
                queryPSTNCallRecord(month);
                return;
            }
            QueryPSTNCallRecordResponse queryCallRecords = PstnCallRecordDao.queryCallRecords(month, this.rawPhoneNum);
            // A cached current month is accepted even when it has no records, unlike a past month.
            if (queryCallRecords != null) {
                if (queryCallRecords.callRecordList != null) {
                    TZLog.i(tag, "prepareQueryPstnCallRecord callRecordList size = " + queryCallRecords.callRecordList.size());
                    this.callRecordsListData.clear();
                    this.callRecordsListData.addAll(queryCallRecords.callRecordList);
                }
                this.creditExchangeRatio = queryCallRecords.creditExchangeRatio;
                refreshList();
                return;
            }
            dismissWaitingDialog();
        }
    }

    /**
     * Sends the month and the short standard-time zone name, formatted in the US locale. The reply
     * arrives later through handleEvent as event 1032.
     */
    public void queryPSTNCallRecord(String month) {
        showWaitingProgressDialog();
        String displayName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
        TZLog.i(tag, "timezone id =" + displayName);
        QueryPSTNCallRecordParam queryParam = new QueryPSTNCallRecordParam();
        queryParam.month = month;
        queryParam.timezone = displayName;
        DTQueryPSTNCallRecordCmd queryCmd = new DTQueryPSTNCallRecordCmd();
        queryCmd.queryPSTNCallRecordParam = queryParam;
        TpClient.getInstance().queryPSTNCallRecord(queryCmd);
    }

    /**
     * Sends a server delete for a list holding one transaction id. Nothing in this class handles
     * the reply.
     */
    private void deletePstnCallRecord(long transactionId) {
        DTDeletePstnCallRecordCmd deleteCmd = new DTDeletePstnCallRecordCmd();
        ArrayList<Long> transactionIds = new ArrayList<>();
        transactionIds.add(transactionId);
        deleteCmd.cdrTransactionIdList = transactionIds;
        TpClient.getInstance().deletePstnCallRecord(deleteCmd);
    }

    public Handler mHandler;
    private BroadcastReceiver mReceiver;

    /**
     * Sets the message codes and builds the handler and the receiver before onCreate, which
     * registers the receiver.
     */
    public CallRecordsActivity() {
        this.REFRESH_LIST_UI = 3;
        this.REFRESH_SAVE_OK = 22;
        this.REFRESH_SAVE_ERROR = 23;
        // Message 3 refreshes the list. Messages 22 and 23, while the activity is still started,
        // rebuild the listeners and show a success or failure toast. Every other message is
        // ignored.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int what = message.what;
                if (what != REFRESH_LIST_UI) {
                    if (what != REFRESH_SAVE_OK) {
                        if (what != REFRESH_SAVE_ERROR) {
                            return;
                        }
                        if (getActivityStatus(CallRecordsActivity.this) != START) {
                            return;
                        }
                        setListenerFor(CallRecordsActivity.this);
                        PrivatePhoneHelper.showSetupResultToast(CallRecordsActivity.this, false);
                        return;
                    }
                    if (getActivityStatus(CallRecordsActivity.this) != START) {
                        return;
                    }
                    setListenerFor(CallRecordsActivity.this);
                    PrivatePhoneHelper.showSetupResultToast(CallRecordsActivity.this, true);
                    return;
                }
                refreshListFor(CallRecordsActivity.this);
            }
        };
        // On the list-success broadcast it notifies the SMS manager about the known item, closes
        // the dialog, refreshes the block UI and shows a success toast. On the save-failed
        // broadcast it closes the dialog and shows a failure toast.
        this.mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS.equals(action)) {
                    if (getPrivatePhoneItem(CallRecordsActivity.this) != null) {
                        SmsManager.getInstance().notifyPrivatePhoneNumberSettingChangedToPgs(getPrivatePhoneItem(CallRecordsActivity.this).getPhoneNumber(), 8, getPrivatePhoneItem(CallRecordsActivity.this));
                    }
                    CallRecordsActivity.this.dismissWaitingDialog();
                    refreshBlockUiFor(CallRecordsActivity.this);
                    PrivatePhoneHelper.showSetupResultToast(CallRecordsActivity.this, true);
                    return;
                }
                if (BroadcastAction.SAVE_PRIVATE_NUMBER_SETTING_FAILED.equals(action)) {
                    CallRecordsActivity.this.dismissWaitingDialog();
                    PrivatePhoneHelper.showSetupResultToast(CallRecordsActivity.this, false);
                }
            }
        };
    }
}
