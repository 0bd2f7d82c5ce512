/*
 * Shows the details of one call record: a header with the matched contact or the raw number, a row
 * of actions, and two CallRecordsListView lists for incoming and outgoing calls that can be
 * filtered by month or week from a popup date picker. The host passes the activity through
 * setActivity, the contact through setSystemContact and the record through setCallRecord. It calls
 * onDestroy when the view goes away. For a known contact, its phones, emails, addresses and other
 * fields load asynchronously through QueryHandler, keyed by query token. Calls go through
 * CallPurchaseHelper, CallStarter and a lazily built CreditCallPopupWindow. Invite SMS go out
 * either from the SIM or through SmsManager's private-number gateway.
 */
package me.core.app.im.view;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.stats.GaTracker;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.FavoriteManager;
import app.contacts.ContactFieldKeys;
import app.contacts.ContactInfoViews;
import app.dialog.CustomDialog;
import app.dialog.DialogCallback;
import app.dialog3.DialogFactory;
import app.sms.SmsManager;
import app.sms.SmsUtil;
import billing.TelbeZoManager;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.TelbeZoSendMoneyActivity;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.dialog.CreditCallPopupWindow;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.history.CallRecord;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.newprofile.activity.SystemContactProfileActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.HistoryRecordsInfoUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForSMS;
import me.core.app.im.view.datepicker.DatePickerController;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * The view is its own click listener for every action view, the date-picker trigger and the
 * popup's Done, Cancel, Month and Week controls, and onClick dispatches on the clicked view id.
 */
public class CallRecordDetailView extends FrameLayout implements View.OnClickListener {

    private View dividerView;
    private View infoView;
    private ImageView headImageView;
    private TextView nameView;
    private TextView companyView;
    private View cheapCallView;
    private View smsView;
    private View sendMoneyView;
    private TextView addContactView;
    private TextView blockContactView;
    private TextView inviteView;
    /**
     * Must be set before any action is clicked, because the call, SMS, invite, send-money and
     * dialog paths use it without a null check.
     */
    private DTActivity activity;
    private TextView callTypeView;

    private LinearLayout phoneLayout;
    private LinearLayout emailLayout;
    private LinearLayout homepageLayout;
    private LinearLayout addressLayout;
    private LinearLayout dateLayout;
    private LinearLayout memberLayout;
    private LinearLayout imLayout;
    private LinearLayout notesLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout bottomLayout;

    /**
     * Stays null until setSystemContact receives a contact. While null, the add button creates a
     * new contact instead of toggling a favorite, send money uses the raw call id, and
     * setCallRecord runs its invite handling for unknown numbers.
     */
    private ContactListItemModel contactModel;
    private CallRecord callRecord;

    private View noRecordsView;
    /**
     * Given type 1 in initView; outgoingList gets type 2, and the time-changed listener uses these
     * values to tell the lists apart.
     */
    private CallRecordsListView incomingList;
    private CallRecordsListView outgoingList;

    /**
     * Built once in createDatePickView and reused; it is shown from the date-picker row and
     * dismissed by Done or Cancel.
     */
    private PopupWindow datePickerPopup;
    private DatePickerController datePickerHelper;
    private TextView monthView;
    private TextView weekView;
    private TextView datePickerText;
    private ScrollView scrollView;

    private View datePickerView;

    /**
     * Holds the period the lists show. setCallRecord sets it as yyyy/MM/dd from the record start
     * time, Done sets it to the picker's selection, and the list listener sets it to the month or
     * week string a list reports.
     */
    private String currentDate;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the view; it is used only to run scroll-to-top after list changes.
     */
    private Handler handler = new Handler();
    /**
     * Created on first use by createPopupWindow and kept, so its callbacks are registered once;
     * unregistPopupwindow releases them.
     */
    private CreditCallPopupWindow creditPopup;

    //add for cheap call
    private String parsedNumber;
    /**
     * Written together with parsedNumber by onClickForCallWithPopWindow just before the popup
     * opens. The popup callbacks read both fields only when an option is picked, so they always
     * refer to the last tapped number.
     */
    private long callUserId;

    /**
     * Set to the single call id of this record by onClickInviteSms before the gateway query, and
     * read again by handleSmsGatewayReady when the query returns.
     */
    private ArrayList pendingCallIds;
    /**
     * Filled as a side effect of isPrivatePhoneCallerId. isBlocked, onClickBlock and
     * onClickUnblock pass it along with the call id, so it must be set before the block button is
     * used.
     */
    private String privatePhoneNumber;
    private boolean fromCallList;
    /**
     * Becomes true once either list reports a month or week query. After that, setCallRecord no
     * longer hides one of the lists based on the call direction.
     */
    private boolean userPickedDate = false;

    /**
     * All three constructors end in initView, so the view is fully wired whether it is built in
     * code or inflated from XML.
     */
    public CallRecordDetailView(Context context) {
        super(context);
        initView(context);
    }

    public CallRecordDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CallRecordDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    /**
     * Not set by the constructors; the host must call this before the user can act on the view.
     */
    public void setActivity(DTActivity activity) {
        this.activity = activity;
    }

    /**
     * Inflates call_records_detail into this FrameLayout, caches its child views and wires the
     * click listener. It also builds the date popup once and configures the two record lists
     * before any record is set.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_records_detail, this);

        dividerView = view.findViewById(R.id.v_divider);
        infoView = view.findViewById(R.id.ll_info);
        headImageView = (ImageView)view.findViewById(R.id.iv_head);
        nameView = (TextView)view.findViewById(R.id.tv_name);
        companyView = (TextView)view.findViewById(R.id.tv_company);
        cheapCallView = view.findViewById(R.id.ll_cheap_call);
        smsView = view.findViewById(R.id.ll_sms);
        sendMoneyView = view.findViewById(R.id.ll_send_money);
        addContactView = (TextView)view.findViewById(R.id.tv_add_contact);
        blockContactView = (TextView) view.findViewById(R.id.tv_block_contact);
        inviteView = (TextView) view.findViewById(R.id.tv_invite_use_elrania);
        callTypeView = (TextView) view.findViewById(R.id.call_type_textView);

        phoneLayout = (LinearLayout)view.findViewById(R.id.ll_phone);
        emailLayout = (LinearLayout)view.findViewById(R.id.ll_email);
        homepageLayout = (LinearLayout)view.findViewById(R.id.ll_homepage);
        addressLayout = (LinearLayout)view.findViewById(R.id.ll_address);
        dateLayout = (LinearLayout)view.findViewById(R.id.ll_date);
        memberLayout = (LinearLayout)view.findViewById(R.id.ll_member);
        imLayout = (LinearLayout)view.findViewById(R.id.ll_im);
        notesLayout = (LinearLayout)view.findViewById(R.id.ll_notes);
        birthdayLayout = (LinearLayout)view.findViewById(R.id.ll_birthday);

        noRecordsView = view.findViewById(R.id.rl_no_records);
        incomingList = (CallRecordsListView) view.findViewById(R.id.v_incoming_list);
        outgoingList = (CallRecordsListView) view.findViewById(R.id.v_outgoing_list);
        datePickerText = (TextView) view.findViewById(R.id.tv_date_picker);

        scrollView = (ScrollView) view.findViewById(R.id.scrollview);

        datePickerView = view.findViewById(R.id.ll_date_picker);

        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);

        // The send-money action is shown only while TelbeZoManager reports the feature as enabled;
        // this is decided once here, at construction.
        sendMoneyView.setVisibility(TelbeZoManager.getInstance().isEnable() ? VISIBLE : GONE);
        cheapCallView.setOnClickListener(this);
        smsView.setOnClickListener(this);
        sendMoneyView.setOnClickListener(this);
        addContactView.setOnClickListener(this);
        blockContactView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        datePickerView.setOnClickListener(this);

        createDatePickView();


        // With no private numbers there is nothing to block against, so the block button starts
        // hidden. setCallRecord can show it again later for a record that targets one of the
        // user's private numbers.
        if (!PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()){
            blockContactView.setVisibility(GONE);
        }

        // Type 1 marks the incoming list and type 2 the outgoing list. The shared
        // timeChangedListener compares against these values to decide which other list to
        // re-query.
        incomingList.setType(1);
        outgoingList.setType(2);
        incomingList.setOnQueryRecordsTimeChangedListener(timeChangedListener);
        outgoingList.setOnQueryRecordsTimeChangedListener(timeChangedListener);

        // Only one date picker is visible at a time; setCallRecord and HistoryRecordsInfoUtil
        // later decide which list shows it.
        outgoingList.setDatePickerVisibility(View.GONE);
    }

    /**
     * Inflates the month/week date picker into a full-screen PopupWindow. Its buttons report to
     * this view's onClick, where Done applies the chosen date to both lists.
     */
    private void createDatePickView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.date_pick_both, null);
        Button doneButton = (Button) view.findViewById(R.id.btn_done);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        monthView = (TextView) view.findViewById(R.id.tv_month);
        weekView = (TextView) view.findViewById(R.id.tv_week);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        monthView.setOnClickListener(this);
        weekView.setOnClickListener(this);

        // The last argument starts the controller in mode 2, the same mode the Week button passes
        // to updateDatePickerMode, which matches weekView being pre-selected below.
        datePickerHelper = new DatePickerController(view.findViewById(R.id.time_picker),
                R.id.year, R.id.month, R.id.day, 2);

        // Focusable with a transparent ColorDrawable background. PopupWindow needs a background
        // drawable before it reacts to outside touches and the back key on older platform
        // versions.
        datePickerPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        datePickerPopup.setFocusable(true);
        datePickerPopup.setBackgroundDrawable(new ColorDrawable(0));
        //init default value
        monthView.setSelected(false);
        // The initial selection matches the week mode (2) the controller was created with, so the
        // highlighted tab and the picker agree until the user switches.
        weekView.setSelected(true);
    }

    /**
     * Binds a record to the view. It decides block-button visibility first, since
     * isPrivatePhoneCallerId also fills privatePhoneNumber for setBlockText. Then it passes the
     * record to both lists, arranges date pickers and the empty view, and applies the special
     * cases for unknown numbers and call type 2.
     */
    public void setCallRecord(CallRecord record, boolean fromCallList) {
        this.fromCallList = fromCallList;
        this.callRecord = record;
        // The check has to run before setBlockText, because it stores privatePhoneNumber, which
        // isBlocked reads.
        if (isPrivatePhoneCallerId()) {
            blockContactView.setVisibility(VISIBLE);
            setBlockText();
        } else {
            blockContactView.setVisibility(GONE);
        }
        // Stored as yyyy/MM/dd of the call start time; the empty-records view receives it with
        // mode 1, and getCurrentMonth later splits it on "/" to build yyyy-MM.
        this.currentDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date(record.getStartTime()));

        incomingList.setCallRecord(record, fromCallList);
        outgoingList.setCallRecord(record, fromCallList);

        // Both helpers are called so the visible picker ends up on whichever list
        // HistoryRecordsInfoUtil chooses from their current contents. The no-records view then
        // gets currentDate in mode 1.
        HistoryRecordsInfoUtil.showOutgoingDatePicker(incomingList, outgoingList);
        HistoryRecordsInfoUtil.showIncomingDatePicker(incomingList, outgoingList);
        HistoryRecordsInfoUtil.showNoRecordsView(incomingList, outgoingList, noRecordsView, datePickerText, 1, currentDate);

        // Runs only when no contact has been set yet, so the outcome depends on whether
        // setSystemContact was called first. For the literal call id 99999999999, send money,
        // invite and add contact are hidden; any other number gets the invite link built from the
        // call id.
        if (contactModel == null) {
            if ("99999999999".equals(callRecord.getCallId())) {
                sendMoneyView.setVisibility(GONE);
                inviteView.setVisibility(GONE);
                addContactView.setVisibility(GONE);
                setBlockText();
            } else {
                inviteView.setVisibility(VISIBLE);
                setInviteText(callRecord.getCallId());
            }
        }

        // Posted with a 50 ms delay rather than run at once, so the scroll to the top happens
        // after the lists have been laid out with the new record.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 50);

        // Until the user has picked a period, only the list that matches the record's direction
        // stays visible, and that list carries the date picker. For example, an incoming record
        // hides outgoingList and shows incomingList's picker.
        if (!userPickedDate) {
            if (HistoryRecordsInfoUtil.isCallIn(record)) {
                outgoingList.setVisibility(GONE);
                incomingList.setDatePickerVisibility(View.VISIBLE);
            } else {
                incomingList.setVisibility(GONE);
                outgoingList.setDatePickerVisibility(View.VISIBLE);
            }
        }

        // A call type of 2 gets the local-call label; SMS, invite and the no-records view are
        // hidden. These run last, so they override the visibility set above.
        if (callRecord.getCallType() == 2) {
            smsView.setVisibility(GONE);
            inviteView.setVisibility(GONE);
            callTypeView.setText(R.string.keypad_localcall);
            noRecordsView.setVisibility(View.GONE);
        }
    }

    /**
     * A null contact hides the contact info block and uses number-oriented labels. A non-null
     * contact fills the header and starts the asynchronous detail queries.
     */
    public void setSystemContact(ContactListItemModel contactModel) {
        this.contactModel = contactModel;
        if (contactModel != null) {
            initSystemContact();
        } else {
            initUnknown();
        }
    }

    @Override
    public void onClick(View v) {
        // The id comparison chain covers the action row, the date trigger, and the popup's Month,
        // Week, Cancel and Done controls; any other id is ignored.
        int i = v.getId();
        if (i == R.id.ll_cheap_call) {
            // The literal call id 99999999999 is never dialed or messaged; the user gets a
            // one-button error dialog instead. Any other id goes through the privilege check in
            // onClickForCall.
            if (!callRecord.getCallId().equals("99999999999")) {
                onClickForCall(callRecord.getCallId());
            } else {
                showAnonymousDialog(activity.getResources().getString(R.string.call_failed), activity.getResources().getString(R.string.call_failed_invalid_number));
            }
        } else if (i == R.id.ll_sms) {
            if (!callRecord.getCallId().equals("99999999999")) {
                SmsUtil.startSmsChatWithPhoneNumber(activity, callRecord.getCallId());
            } else {
                showAnonymousDialog(activity.getResources().getString(R.string.send_failed), activity.getResources().getString(R.string.sms_failed_sms_provider_number_anonymous));
            }
        } else if (i == R.id.tv_add_contact) {
            // The same button toggles the favorite state for a known contact, or opens the
            // new-contact screen pre-filled with the call id for an unknown one.
            if (contactModel != null) {
                onClickAddToFavorite();
            } else {
                clickAddContact(callRecord.getCallId());
            }
        } else if (i == R.id.tv_block_contact) {
            if (isBlocked()) {
                onClickUnblock();
            } else {
                onClickBlock();
            }
        } else if (i == R.id.tv_invite_use_elrania) {
            if (!callRecord.getCallId().equals("99999999999")) {
                onClickInviteSms(callRecord.getCallId());
            }
        } else if (i == R.id.ll_date_picker) {
            // Shown anchored to this view at the bottom; because the popup is MATCH_PARENT in both
            // dimensions, it covers the screen.
            datePickerPopup.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        } else if (i == R.id.tv_month) {
            // Mode 1 is month and mode 2 is week. The helper switches the controller and tab
            // selection, and both lists then take the controller's resulting mode so their own
            // pickers agree.
            HistoryRecordsInfoUtil.updateDatePickerMode(datePickerHelper, monthView, weekView, 1);
            incomingList.setDatePickerMode(datePickerHelper.getMode());
            outgoingList.setDatePickerMode(datePickerHelper.getMode());
        } else if (i == R.id.tv_week) {
            HistoryRecordsInfoUtil.updateDatePickerMode(datePickerHelper, monthView, weekView, 2);
            incomingList.setDatePickerMode(datePickerHelper.getMode());
            outgoingList.setDatePickerMode(datePickerHelper.getMode());
        } else if (i == R.id.btn_cancel) {
            datePickerPopup.dismiss();
        } else if (i == R.id.btn_done) {
            // Done reads the picker's date into currentDate before the helper re-queries both
            // lists, so the empty-records view and getCurrentMonth see the new period.
            currentDate = datePickerHelper.getSelectedDate();
            HistoryRecordsInfoUtil.updateRecordsList(incomingList, outgoingList, scrollView,
                    noRecordsView, datePickerText, datePickerHelper, handler, currentDate);
            datePickerPopup.dismiss();
        } else if (i == R.id.ll_send_money) {
            clickOnSendMoney();
        }
    }

    /**
     * Only does work once the call popup has been created; before the first phone-row tap there is
     * nothing to unregister.
     */
    public void unregistPopupwindow(){
        if (creditPopup != null){
            creditPopup.unregisterCallbacks();
        }
    }

    /**
     * Besides the popup callbacks, this dismisses any SMS gateway progress indicator and clears
     * the SmsManager listener. That listener was set by onClickInviteSms and refers to this view's
     * activity.
     */
    public void onDestroy() {
        unregistPopupwindow();
        SmsManager.getInstance().dismissIndicator();
        SmsManager.getInstance().setListener(null);
    }

    /**
     * Builds the popup only on the first call. The callbacks read parsedNumber, callUserId and
     * contactModel when they fire, not when they are registered, so later taps reuse the same
     * popup with fresh values.
     */
    private void createPopupWindow(){
        if (creditPopup == null) {
            creditPopup = new CreditCallPopupWindow(activity);
            creditPopup.setCallActionListener(new DialogCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onPause() {
                    // This callback opens an SMS chat with the parsed number and finishes the
                    // activity only when SmsUtil reports that the chat started.
                    if (SmsUtil.startSmsChatWithPhoneNumber(activity, parsedNumber)) {
                        activity.finish();
                    }
                }

                @Override
                public void onResume() {
                    // This callback places a paid call to the parsed number once
                    // CallPurchaseHelper runs the runnable after its privilege check.
                    CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                        @Override
                        public void run() {
                            CallActionHelper.callPhoneNumber(activity, parsedNumber, contactModel, true);
                        }
                    });
                }

                @Override
                public void onStop() {
                    // This callback starts a free call to the app user id stored in callUserId,
                    // using the check done inside CallStarter.
                    onClickCallButton(callUserId);
                }
            });
        }
    }

    /**
     * Delegates to CallStarter.startFreeCallAfterCheck, which receives the app user id stored when
     * the phone row was tapped.
     */
    private void onClickCallButton(long contactId) {
        CallStarter.startFreeCallAfterCheck(activity, contactId);
    }

    /**
     * Hides the divider and contact info block, and labels the buttons for a bare number: add to
     * contact and block number.
     */
    private void initUnknown() {
        dividerView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);

        addContactView.setText(R.string.add_to_contact);
        blockContactView.setText(R.string.block_number);
    }

    /**
     * Shows the contact's head image and name, sets favorite and block-contact labels, and decides
     * whether to offer an invite. It then starts the detail queries whose results land in
     * QueryHandler.
     */
    private void initSystemContact() {
        HeadImgMgr.getInstance().displayContactHead(contactModel.getContactId(), contactModel.getUserId(), contactModel.getSocialID(), contactModel.getPhotoUrl(), headImageView);
        nameView.setText(contactModel.getContactNameForUI());
        addContactView.setText(R.string.contacts_operations_bar_text_favorite);
        blockContactView.setText(R.string.block_contact);

        // The invite link is offered only when the display name is not the literal 99999999999 and
        // the contact has user id 0. Otherwise the invite row is hidden and the bottom margin is
        // removed to close the gap it leaves.
        if (!"99999999999".equals(contactModel.getContactNameForUI()) && contactModel.getUserId() == 0) {
            inviteView.setVisibility(VISIBLE);
            setInviteText(contactModel.getContactNameForUI());  //set invite text
        } else {
            inviteView.setVisibility(GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            bottomLayout.setLayoutParams(layoutParams);
        }

        // A new handler is built on each call, bound to the application content resolver.
        // ContactInfoViews.startContactQueries issues the queries, and each one comes back to
        // onQueryComplete with its token.
        QueryHandler queryHandler = new QueryHandler(DTApplication.getInstance().getContentResolver());
        ContactInfoViews.startContactQueries(String.valueOf(contactModel.getContactId()), queryHandler);
        // Checked after the default favorite label was set above, so a contact that is already a
        // local favorite shows the remove-favorite label instead.
        if (FavoriteManager.getInstance().isLocalFavorite(contactModel.getContactId())) {
            addContactView.setText(R.string.contacts_operations_bar_text_remove_favorite);
        }
    }

    /**
     * Receives the results of the contact detail queries on the thread that created it and turns
     * each cursor into rows in the matching section layout. The query token selects the section.
     */
    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Token 1 appends company text. Tokens 2 to 10 each clear their section layout before
            // adding rows, so a repeated query replaces rows instead of duplicating them. Every
            // branch closes its cursor when it is non-null.
            switch (token) {
                case 1:
                    if (cursor != null) {
                        ContactInfoViews.appendCursorText(cursor,companyView);
                        cursor.close();
                    }
                    break;
                case 2: {
                    // Column 0 holds the phone type and column 1 the number; rows with a null
                    // number are skipped.
                    phoneLayout.removeAllViews();// avoid duplicate load
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int type = cursor.getInt(0);
                            String value = cursor.getString(1);
                            if (value != null) {
                                boolean isFavorite = FavoriteManager.isFavoriteNumber(contactModel.getContactId(), value);
                                // Out-of-range phone types are clamped before the resource lookup:
                                // type 0 becomes 1 and type 25 becomes 6.
                                if (type < 1) {
                                    type = 1;
                                }
                                if (type > 20) {
                                    type = 6;
                                }
                                // parsePhoneNumber can return null; the raw value is then used, so
                                // the row always shows a number.
                                String parsedPhoneNo = parsePhoneNumber(value);
                                if (null == parsedPhoneNo) {
                                    parsedPhoneNo = value;
                                }
                                final String finalNumber = parsedPhoneNo;
                                // The user id is looked up from the unparsed value. It is later
                                // used to choose between the free-call and paid-call options in
                                // the popup.
                                final long userId = ContactDbManager.getUserIdByPhoneNumber(value);
                                ContactInfoViews.addCallableItem(phoneLayout, activity, GlobalForContactType.getResourceIdByPhoneType(type), parsedPhoneNo, userId,
                                        isFavorite, new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // A tap on an ImageView inside the row counts as an
                                                // auto call, which places a direct paid call for a
                                                // number without an app user instead of opening the
                                                // options popup.
                                                onClickForCallWithPopWindow(finalNumber, userId, view, view instanceof ImageView);
                                            }
                                        });
                            }
                        }
                        cursor.close();
                        ContactInfoViews.hideDeliverView(phoneLayout);
                    }
                    break;
                }
                case 3: {
                    emailLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int type = cursor.getInt(0);
                            String value = cursor.getString(1);
                            // Types below 1 are raised to 1 because the value indexes a zero-based
                            // label array as type minus one. For example, type 0 and type 1 both
                            // use index 0.
                            if (type < 1) {
                                type = 1;
                            }
                            ContactInfoViews.addEmailItem(emailLayout, activity, GlobalForContactType.EmailTypes[type - 1], value);
                        }
                        cursor.close();
                        ContactInfoViews.hideDeliverView(emailLayout);
                    }
                    break;
                }
                case 4: {
                    homepageLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int type = cursor.getInt(0);
                            String value = cursor.getString(1);
                            if (type < 1) {
                                type = 1;
                            }
                            ContactInfoViews.addInfoItem(homepageLayout, activity, GlobalForContactType.HomepageTypes[type - 1], value);
                        }
                        cursor.close();
                        ContactInfoViews.hideDeliverView(homepageLayout);
                    }
                    break;
                }
                case 5: {
                    addressLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int type = cursor.getInt(0);
                            String street = cursor.getString(1);
                            String pobox = cursor.getString(2);
                            String city = cursor.getString(3);
                            String region = cursor.getString(4);
                            String country = cursor.getString(5);

                            if (type < 1) {
                                type = 1;
                            }
                            ContactInfoViews.addAddressView(addressLayout, activity, GlobalForContactType.DefaultContactsTypes[type - 1], street, pobox, city, region, country);
                        }
                        cursor.close();
                        ContactInfoViews.hideDeliverView(addressLayout);
                    }
                    break;
                }
                case 9: {
                    imLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int type = cursor.getInt(0);
                            String value = cursor.getString(1);
                            if (type < 1) {
                                type = 1;
                            }
                            ContactInfoViews.addInfoItem(imLayout, activity, GlobalForContactType.DefaultContactsTypes[type - 1], value);
                        }
                        cursor.close();
                        ContactInfoViews.hideDeliverView(imLayout);
                    }
                    break;
                }
                case 10: {
                    notesLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // Notes and birthday rows read only column 0 and use a fixed label
                            // from resources instead of a type lookup.
                            String value = cursor.getString(0);
                            ContactInfoViews.addOptionalItem(notesLayout, activity, activity.getResources().getString(R.string.contacts_add_notes), value);
                        }
                        cursor.close();
                        ContactInfoViews.hideDeliverView(notesLayout);
                    }
                    break;
                }
                case 8: {
                    memberLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int type = cursor.getInt(0);
                            String value = cursor.getString(1);
                            if (type < 1) {
                                type = 1;
                            }
                            ContactInfoViews.addInfoItem(memberLayout, activity, GlobalForContactType.RelationTypes[type - 1], value);
                        }
                        cursor.close();
                        ContactInfoViews.hideDeliverView(memberLayout);
                    }
                    break;
                }
                case 7: {
                    dateLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int type = cursor.getInt(0);
                            String value = cursor.getString(1);
                            if (type < 1) {
                                type = 1;
                            }
                            ContactInfoViews.addInfoItem(dateLayout, activity, GlobalForContactType.RelationTypes[type - 1], value);
                        }
                        cursor.close();
                    }
                    break;
                }
                case 6: {
                    birthdayLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String value = cursor.getString(0);
                            ContactInfoViews.addOptionalItem(birthdayLayout, activity, activity.getResources().getString(R.string.profile_birthday), value);
                        }
                        cursor.close();
                        ContactInfoViews.hideDeliverView(birthdayLayout);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Without a contact, the record's call id goes straight to the send-money screen. With a
     * contact, the numbers are read back from the rows already rendered in phoneLayout. Nothing
     * happens if the phone query has not produced any rows yet.
     */
    private void clickOnSendMoney() {
        if (contactModel == null) {
            if(callRecord.getCallId() != null) {
                Intent topupIntent = new Intent(activity, TelbeZoSendMoneyActivity.class);
                topupIntent.putExtra("phoneNumber", callRecord.getCallId());
                activity.startActivity(topupIntent);
            }
        } else {
            // Each phone row is read through its type and value TextViews. labels joins type and
            // number with four spaces for the picker dialog, and values keeps just the number at
            // the same index.
            int count = phoneLayout.getChildCount();
            if (count > 0) {
                final String[] values = new String[count];
                final String[] labels = new String[count];

                for (int i = 0; i < count; i++) {
                    View view = phoneLayout.getChildAt(i);
                    TextView typeView = (TextView) view.findViewById(R.id.contacts_info_item_type);
                    TextView valeView = (TextView) view.findViewById(R.id.contacts_info_item_value);
                    final String type = typeView.getText().toString();
                    final String value = valeView.getText().toString();
                    labels[i] = type + "    " + value;
                    values[i] = value;
                }
                // With a single number, the send-money screen gets only the contact model and no
                // phone number extra.
                if (count == 1) {
                    Intent topupIntent = new Intent(activity, TelbeZoSendMoneyActivity.class);
                    topupIntent.putExtra("contactModel", contactModel);
                    activity.startActivity(topupIntent);
                    GaTracker.getInstance().sendRoutedEvent("inte_topup", "topup_entrance_call_record", null, 0);
                } else {
                    // The dialog title uses the contact's display name, or the first number when
                    // the name is empty, shortened by ToolsForAll.getEndEllipseStr with a limit of
                    // 12.
                    String phoneNumber = values[0];
                    String contactName = contactModel.getContactNameForUI();
                    if (!contactName.isEmpty()) {
                        phoneNumber = contactName;
                    }
                    String displayName = ToolsForAll.getEndEllipseStr(phoneNumber, 12);
                    DialogFactory.showDialog(activity, activity.getResources().getString(R.string.inte_topup_recharge_for, displayName), activity.getResources().getString(R.string.inte_topup_contact_info_recharge_tip, displayName),
                            labels, null, new DialogFactory.ItemClickListener() {
                                @Override
                                public void onClick(int pos) {
                                    // The position is checked against labels before indexing, and
                                    // the chosen number is sent along with the contact model.
                                    if (pos < labels.length) {
                                        String phoneNumber = values[pos];
                                        Intent topupIntent = new Intent(activity, TelbeZoSendMoneyActivity.class);
                                        topupIntent.putExtra("contactModel", contactModel);
                                        topupIntent.putExtra("phoneNumber", phoneNumber);
                                        activity.startActivity(topupIntent);
                                        GaTracker.getInstance().sendRoutedEvent("inte_topup", "topup_entrance_call_record", null, 0);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * A one-button dialog whose OK button only dismisses it; it is used for the 99999999999 call
     * and SMS cases.
     */
    private void showAnonymousDialog(String title, String content) {
        CustomDialog.createOneButtonDialog(activity, title, content, null,
                activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * A number with an international prefix is returned unchanged, a number starting with "+" goes
     * through getProcessedString, and any other goes through parserPhoneNumber. That last path can
     * return null, which callers handle.
     */
    private String parsePhoneNumber(String callingNumber) {
        if (PhoneNumberUtils.hasIntePrefix(callingNumber) != null) {
            return callingNumber;
        } else {
            if (callingNumber.startsWith("+")) {
                return PhoneNumberParser.getProcessedString(callingNumber);
            } else {
                return PhoneNumberParser.parserPhoneNumber(callingNumber);
            }
        }
    }

    /**
     * Both block actions pass the private number found by isPrivatePhoneCallerId together with the
     * call id to PrivatePhoneHelper.
     */
    private void onClickBlock() {
        PrivatePhoneHelper.gotoBlockSettingIfConnected(activity, privatePhoneNumber, callRecord.getCallId());
    }

    private void onClickUnblock() {
        PrivatePhoneHelper.unblockNumberIfConnected(activity, privatePhoneNumber, callRecord.getCallId());
    }

    /**
     * Toggles the local favorite for this contact and flips the button label to match the new
     * state.
     */
    private void onClickAddToFavorite() {
        if (!FavoriteManager.getInstance().isLocalFavorite(contactModel.getContactId())) {
            FavoriteManager.getInstance().addFavorite(contactModel.getUserId(), contactModel.getContactId());
            addContactView.setText(R.string.contacts_operations_bar_text_remove_favorite);
        } else {
            FavoriteManager.getInstance().removeFavorite(contactModel.getUserId(), contactModel.getContactId());
            addContactView.setText(R.string.contacts_operations_bar_text_favorite);
        }
    }

    /**
     * Builds a ContactBean with one phone entry, labelled with the name for phone type 1 and
     * holding the given number, and opens the contact profile screen with it.
     */
    private void clickAddContact(String number) {
        ContactBean contactBean = new ContactBean();
        ArrayList<Map<String, String>> phoneArray = new ArrayList<Map<String, String>>();
        int phoneType = 1;

        String typeString = activity.getString(GlobalForContactType.getResourceIdByPhoneType(phoneType));
        String value = number;
        Map<String, String> aPhone = new HashMap<String, String>();
        aPhone.put(ContactFieldKeys.personPhoneLabelKey, typeString);
        aPhone.put(ContactFieldKeys.personPhoneKey, value);

        phoneArray.add(aPhone);
        contactBean.setPhoneArray(phoneArray);

        SystemContactProfileActivity.start(activity, contactBean);
    }



    /**
     * With a ready SIM, the invite goes out as a native SMS. Otherwise it needs network
     * reachability, a login and an available private number. If the primary private number still
     * has provision minutes left, a dialog is shown and the invite stops. Otherwise the gateway
     * for the number is resolved first, asynchronously if it is unknown, and sending continues in
     * handleSmsGatewayReady.
     */
    private void onClickInviteSms(final String number){
        GaTracker.getInstance().sendEvent("invite_friends", "invite_sms", null, 0);
        if (DtUtil.isSimReady(activity)) {
            ToolsForSMS.SendSMS(activity, number, false);
        } else {
            // Either an unreachable network or a missing login shows the network error dialog and
            // ends the invite.
            if (!DTApplication.getInstance().getNetworkMonitor().isReachable()
                    || !AppConnectionManager.getInstance().isLoggedIn()) {
                DialogUtil.ShowDialogForNetworkError(activity);
                return;
            }

            if (PrivatePhoneNumberManager.getInstance().getAvailableNumber() == null) {
                CustomDialog.createOneButtonDialog
                        (
                                activity,
                                activity.getString(R.string.warning),
                                activity.getString(R.string.more_invite_sms_cannot_send),
                                null,
                                activity.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
            } else {
                String privatephone = PrivatePhoneDataManager.getInstance().getPrimaryItem().getPhoneNumber();
                // A positive remaining provision-minutes count for the primary number ends the
                // flow at the private-number dialog, so no invite is sent.
                if (PrivatePhoneNumberManager.getInstance().getRestProvisionMinutesByNumber(privatephone) > 0) {
                    SmsUtil.showPrivateNumberDialog(activity, privatephone);
                    return;
                }
                TZLog.d("CallRecordDetailView", "privatephone " + privatephone);
                // Re-created on each invite with only this record's call id, so
                // handleSmsGatewayReady never sees ids from an earlier tap.
                pendingCallIds = new ArrayList<>();
                pendingCallIds.add(callRecord.getCallId());
                final String privatePhone = privatephone;
                // Keeps the numbers whose SMS gateway is not yet known for this private phone; an
                // empty result means sending can proceed at once.
                ArrayList list = SmsUtil.filterUnknownGatewayNumbers(pendingCallIds, privatephone);
                TZLog.i("CallRecordDetailView", "onQuerySMSGateway isSuccess size" + list.size());
                // While the gateway query runs, a progress indicator is shown. The listener
                // dismisses it, continues or shows a failure toast, and then removes itself so
                // later queries do not reach this view.
                if(list.size()>0){
                    SmsManager.getInstance().showIndicator(activity);
                    SmsManager.getInstance().setListener(new SmsManager.SmsQueryListener() {
                        @Override
                        public void onQuerySMSGateway(boolean isSuccess) {
                            TZLog.i("CallRecordDetailView", "onQuerySMSGateway isSuccess " + isSuccess);
                            SmsManager.getInstance().dismissIndicator();
                            if (isSuccess) {
                                handleSmsGatewayReady(privatePhone);
                            } else {
                                Toast.makeText(activity, R.string.prepare_sms_chat_failed,
                                        Toast.LENGTH_LONG).show();
                            }
                            SmsManager.getInstance().setListener(null);
                        }
                    });
                    SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(list, privatePhone);
                }else{
                    handleSmsGatewayReady(privatePhone);
                }
            }

        }
    }

    /**
     * Keeps only the numbers whose gateway supports sending, groups them by gateway and sends the
     * invite text once per group. It then reports the invite with the number of groups. If no
     * number is supported, the unsupported-destination dialog is shown.
     */
    private void handleSmsGatewayReady(String privatePhone) {
        if(pendingCallIds.size()==0){
            return;
        }
        ArrayList list = SmsUtil.filterSupportedGatewayNumbers(pendingCallIds, privatePhone);
        TZLog.i("CallRecordDetailView", " handleSmsGatewayReady available list " + Arrays.toString(list.toArray()));

        // The invite link is the replaced invite URL followed by the activated device id, and it
        // is inserted into the invite_sms_content string.
        String inviteUrl = DtAppInfo.getInstance().getInviteUrlFromReplace(1) + DtAppInfo.getInstance().getActivatedDeviceId();
        String inviteSms = getResources().getString(R.string.invite_sms_content, inviteUrl);
        if (list.size() > 0) {
            Map<String, ArrayList<String>> orderedList = SmsManager.getInstance()
                    .groupPhoneNumbersByGateway(privatePhone, list);
            for (String pids : orderedList.keySet()) {
                TZLog.d("CallRecordDetailView", "pids= " + pids + " and value= "
                        + orderedList.get(pids));
                SmsManager.getInstance().sendInviteSmsMessages(privatePhone, orderedList.get(pids), inviteSms);
            }
            InviteUtil.sendToInvitee(1, orderedList.size(), false, 0, inviteUrl);
        } else {
            SmsUtil.showUnsupportedDestinationDialog();
        }
    }

    /**
     * Builds the invite line around the given text and shortens the text until the line fits the
     * screen width minus a margin. The loop removes roughly as many characters as the overflow is
     * wide and appends "...". If the result still overflows, the method calls itself on the
     * shortened text.
     */
    private String getMeasuredText(String text) {
        // Use Elrania
        String content = activity.getString(R.string.invite_contact_use_elrania, text);
        // measure the text to decide whether it can be fit in one line.
        Paint paint = inviteView.getPaint();
        int textLen = (int) paint.measureText(content);
        // The margin is 10 density-independent pixels converted to pixels; at density 3.0 that is
        // 30 px.
        int margin = (int) (getResources().getDisplayMetrics().density * 10.0F);
        int exceedWidth = textLen - (Global.WidthPixels - margin);
        // Uses the average width of one character of the text as its step. For example, a
        // 10-character text measuring 200 px gives 20 px per character.
        int widthOfOneChar = (int) paint.measureText(text) / text.length();
        // Only an overflow wider than one character triggers shortening. Example: a 1100 px line
        // on a 1080 px screen with a 30 px margin overflows by 50, which is more than 20, so the
        // text is shortened.
        if (exceedWidth > widthOfOneChar) {
            // cannot be fit in one line
            // we need to reproduce the content
            int removeWidth = exceedWidth + (int) paint.measureText("...");
            // Continuing the example: a 30 px "..." makes removeWidth 80, so 4 characters are
            // removed first, and the remaining text may be at most 200 - 80 = 120 px wide.
            int remove = removeWidth / widthOfOneChar;
            int maxWidth = (int) paint.measureText(text) - removeWidth;
            int textWidth;
            // Each pass cuts the text to the new length, measures it and turns the remaining
            // excess into a character count, at least 1. With 6 characters at 120 px, the loop
            // ends because 120 is not greater than 120.
            do {
                int newLength = text.length() - remove;
                // Stops once fewer than 2 characters would remain, so the loop cannot keep cutting
                // an almost empty text.
                if (newLength < 2) {
                    text = text.substring(0, newLength);
                    break;
                }
                text = text.substring(0, newLength);
                textWidth = (int) paint.measureText(text);
                remove = (textWidth - maxWidth) / widthOfOneChar;
                if (remove == 0) {
                    remove = 1;
                }
            } while (textWidth > maxWidth);
            String truncated = text + "...";
            String result = activity.getString(R.string.invite_contact_use_elrania, truncated);
            // Checks the rebuilt line against the same width limit once more, because average
            // character widths can still leave it slightly too wide.
            if ((int) paint.measureText(result) - (Global.WidthPixels - margin) > 0) {
                return getMeasuredText(truncated);
            }
            return result;
        }
        return content;
    }

    /**
     * Used when a number cannot be dialed as parsed. It broadcasts a switch to main-UI layout
     * index 2 carrying the raw number, then finishes this activity.
     */
    private void gotoKeypad(final String phoneNumber) {
        TZLog.d("CallRecordDetailView", "no country code for this " +
                "phone number=" + phoneNumber);
        Intent gotoKeypad = new Intent(BroadcastAction.SWITCH_LAYOUT_OF_MAIN_UI);
        gotoKeypad.putExtra("layout_index", 2);
        gotoKeypad.putExtra("phone_number", phoneNumber);
        activity.sendBroadcast(gotoKeypad);
        activity.finish();
    }

    /**
     * Picks one of four labels: unblock or block, combined with contact or number, depending on
     * whether a contact matches the call id.
     */
    private void setBlockText() {
        ContactListItemModel ec = ContactDataManager.getInstance().findContactByNumber(callRecord.getCallId());
        if (isBlocked()) {
            if (ec != null) {
                blockContactView.setText(R.string.unblock_contact);
            } else {
                blockContactView.setText(R.string.unblock_number);
            }
        } else {
            if (ec != null) {
                blockContactView.setText(R.string.block_contact);
            } else {
                blockContactView.setText(R.string.block_number);
            }
        }
    }

    /**
     * Shortens the text to fit one line and underlines everything but its last three characters.
     */
    private void setInviteText(String phone) {
        String text = getMeasuredText(phone);//truncate the text to make sure it can be displayed in one single line.
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), 0, text.length() - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        inviteView.setText(spannableString);
    }

    /**
     * Blocked state is looked up per pair of private number and call id, so it uses the
     * privatePhoneNumber stored by isPrivatePhoneCallerId.
     */
    private boolean isBlocked() {
        return PrivatePhoneHelper.isNumberBlocked(privatePhoneNumber, callRecord.getCallId());
    }

    /**
     * Returns false for null without a lookup; otherwise true when PrivatePhoneNumberManager knows
     * the number.
     */
    private boolean isPrivatePhone(String callId) {
        if (callId == null) {
            return false;
        }

        return PrivatePhoneNumberManager.getInstance().findNumber(callId) != null;
    }

    /**
     * When the record's target private number is one of the user's private numbers, it is stored
     * in privatePhoneNumber and the method returns true. The result therefore both answers the
     * question and sets the state the block actions need.
     */
    private boolean isPrivatePhoneCallerId() {
        String privatePhone = callRecord != null ? callRecord.getToPrivatePhoneNumber() : null;
        if (privatePhone != null) {
            if (isPrivatePhone(privatePhone)) {
                privatePhoneNumber = privatePhone;
                return true;
            }
        } else {
            String enVersionCode = DtAppInfo.getInstance().getAppVersionCode();
            if (isPrivatePhone(enVersionCode)) {
                privatePhoneNumber = enVersionCode;
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards the recording refresh to both lists, whether or not each list is visible.
     */
    public void updateCallRecording() {
        incomingList.updateCallRecording();
        outgoingList.updateCallRecording();
    }

    /**
     * Rebuilds the block label only while the button is shown, for example after the block state
     * changed outside this view.
     */
    public void updateView() {
        if (blockContactView.getVisibility() == View.VISIBLE) {
            setBlockText();
        }
    }

    /**
     * The dial step runs only once CallPurchaseHelper.ensureCallPrivilege invokes the runnable.
     */
    private void onClickForCall(final String phoneNumber) {
        CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
            @Override
            public void run() {
                onClickForCallAfterPreCheck(phoneNumber);
            }
        });
    }

    /**
     * Call type 2 records are redialed as a local call with the stored call id. Any other record
     * starts a PSTN call to the given number, passing the local contact found for it.
     */
    private void onClickForCallAfterPreCheck(String phoneNumber) {
        if (callRecord != null && callRecord.getCallType() == 2) {
            if (callRecord != null) {
                CallActionHelper.startLocalCall(callRecord.getCallId(), null, null);
            }
        } else {
            ContactListItemModel searchedContactListItemModel = ContactDbManager.getLocalContactByPhoneNumber(phoneNumber);
            // The record's target private number is set as caller id only around this single call
            // start and cleared right after, so the shared PSTNCallManager does not keep it for
            // later calls.
            PSTNCallManager.getInstance().setCallerId(callRecord.getToPrivatePhoneNumber());
            GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_history", null, 0L);
            CallStarter.checkAndStartPstnCall(activity, phoneNumber, searchedContactListItemModel);
            PSTNCallManager.getInstance().setCallerId(null);
        }
    }

    /**
     * Handles a tap on one of the contact's phone rows. It normalizes the number, sends anything
     * undialable to the keypad, and then either places a direct paid call or opens the call
     * options popup.
     */
    private void onClickForCallWithPopWindow(final String phoneNumberForCall, long userId, View v, boolean autoCall) {
        GaTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_history", null, 0 );
        TZLog.d("CallRecordDetailView", "onClickForCallWithPopWindow phone = " + phoneNumberForCall);
        String parsedNumber = PhoneNumberParser.parserPhoneNumber(phoneNumberForCall);
        TZLog.d("CallRecordDetailView", "Parsed number " + parsedNumber);
        if (parsedNumber == null)
        //support more than 10 digits Long Distance Call without prefix.
        {
            // A number that does not parse is still accepted as is when a country code can be
            // found for it and it is longer than 10 characters, for example an 11-digit number
            // without a "+".
            String countryCodeForThisNumber = DtUtil.getCountryCodeByPhoneNumber(phoneNumberForCall);
            if (!"".equals(countryCodeForThisNumber) && phoneNumberForCall.length() > 10) {
                parsedNumber = phoneNumberForCall;
            }
        }

        // Goes to the keypad when the parsed result is rejected by invalidNumberToKeyPad, or when
        // the raw number has characters other than digits or a leading "+".
        if(PhoneNumberUtils.invalidNumberToKeyPad(parsedNumber) || !DtUtil.isPureDigitalOrStartWithPlus(phoneNumberForCall)){
            gotoKeypad(phoneNumberForCall);
            return;
        }

        // Stored in fields because the popup callbacks registered in createPopupWindow read them
        // later, when the user picks an option.
        this.parsedNumber = parsedNumber;
        this.callUserId = userId;

        // An icon tap for a number without an app user skips the popup and places a paid call
        // after the privilege check.
        if (autoCall && userId <= 0) {
            CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                @Override
                public void run() {
                    CallActionHelper.callPhoneNumber(activity, CallRecordDetailView.this.parsedNumber, contactModel, true);
                }
            });
            return;
        }

        // The popup is created on first use. It shows options for a free app call only when
        // callUserId is positive, and it is anchored to the tapped row view.
        createPopupWindow();

        creditPopup.showCallOptions(callUserId > 0, parsedNumber);
        creditPopup.show(v);
    }


    public String getPrivatePhone() {
        return privatePhoneNumber;
    }

    /**
     * Turns a yyyy/MM/dd currentDate into yyyy-MM from its first two parts. If currentDate is null
     * or empty, it formats the record's start time as yyyy-MM instead.
     */
    public String getCurrentMonth() {
        if (currentDate != null && !currentDate.isEmpty()) {
            String[] dateArray = currentDate.split("/");
            return dateArray[0] + "-" + dateArray[1];
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
        String time = dateFormat.format(new Date(callRecord.getStartTime()));

        return time;
    }

    /**
     * Shared by both lists. When one list changes its period, the other list is queried for the
     * same month or week, and the pickers, empty view, mode tabs and scroll position are brought
     * back in line.
     */
    private CallRecordsListView.OnQueryRecordsTimeChangedListener timeChangedListener = new CallRecordsListView.OnQueryRecordsTimeChangedListener() {

        @Override
        public void onMonthRecordsQueried(String month, int type) {
            userPickedDate = true;
            CallRecordDetailView.this.currentDate = month;

            // Type 1 means the incoming list reported the change, so the outgoing list is
            // re-queried; otherwise the incoming list is.
            if (type == 1) {
                outgoingList.queryRecordsMonth(month);
            } else {
                incomingList.queryRecordsMonth(month);
            }

            HistoryRecordsInfoUtil.showOutgoingDatePicker(incomingList, outgoingList);
            HistoryRecordsInfoUtil.showIncomingDatePicker(incomingList, outgoingList);
            HistoryRecordsInfoUtil.showNoRecordsView(incomingList, outgoingList, noRecordsView, datePickerText, 1, currentDate);
            HistoryRecordsInfoUtil.updateDatePickerMode(datePickerHelper, monthView, weekView, 1);

            // The scroll to the top is posted so it runs after the lists and the empty view have
            // applied their new visibility.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }

        @Override
        public void onWeekRecordsQueried(String week, int type) {
            userPickedDate = true;
            CallRecordDetailView.this.currentDate = week;
            if (type == 1) {
                outgoingList.queryRecordsWeek(week);
            } else {
                incomingList.queryRecordsWeek(week);
            }
            HistoryRecordsInfoUtil.showOutgoingDatePicker(incomingList, outgoingList);
            HistoryRecordsInfoUtil.showIncomingDatePicker(incomingList, outgoingList);
            HistoryRecordsInfoUtil.showNoRecordsView(incomingList, outgoingList, noRecordsView, datePickerText, 2, currentDate);
            HistoryRecordsInfoUtil.updateDatePickerMode(datePickerHelper, monthView, weekView, 2);

            handler.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
    };
}
