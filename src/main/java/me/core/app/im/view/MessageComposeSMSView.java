/*
 * Drives the SMS compose screen: it lists contacts when READ_CONTACTS is granted and shows an
 * inflatable permission prompt when it is denied, then turns a typed number into an SMS chat.
 * Contacts load through a pair of EventBus events. LoadContactEvent runs on a background thread
 * and reads the cached list into selectedContacts, then RefreshContactEvent runs on the main
 * thread and binds the adapter. A search that looks like a phone number shows the compose button.
 * Clicking it parses the input, startToChat normalizes and validates the number, and the gateway
 * methods pick a sending number before starting the chat and finishing the activity. The
 * constructor registers with EventBus, so onFinished must be called to unregister.
 */
package me.core.app.im.view;

import app.dialog.CustomDialog;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import guide.ContactsPermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.stats.GaTracker;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.FavoriteManager;
import app.sms.SmsManager;
import app.sms.SmsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.SmsSelectPrivatePhoneNumberActivity;
import me.core.app.im.adapter.ComposeAllContactAdapter;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.LoadContactEvent;
import me.core.app.im.event.RefreshContactEvent;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.SharedPreferenceUtilSMSTips;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.greenrobot.eventbus.ThreadMode;

public class MessageComposeSMSView extends MessageComposeView implements View.OnClickListener {
    private static final String TAG = "MessageComposeSMSView";

    public Button composeButton;
    public ViewStub permissionViewStub;
    /**
     * Set only by the ViewStub inflate listener, so it stays null until the permission prompt has
     * been inflated; checkPermission relies on that.
     */
    private View permissionContentView;
    public Context hostContext;
    /**
     * Non-null exactly while registered with the application: register returns early when it is
     * set, and unregister clears it after unregistering.
     */
    public BroadcastReceiver systemLoadReceiver;
    public View emptyView;
    public ProgressBar progressBar;

    /**
     * EventBus registration comes before loadSystemContacts because loadData posts a
     * LoadContactEvent that only this view subscribes to here; registering later would let that
     * first event go undelivered.
     */
    public MessageComposeSMSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
        EventBus.getDefault().register(this);
        emptyView = findViewById(R.id.tv_empty);
        progressBar = (ProgressBar) findViewById(R.id.messages_all_users_progressBar);
        composeButton = (Button) findViewById(R.id.btn_compose_message);
        composeButton.setOnClickListener(this);

        groupMode = 2;
        loadSystemContacts();
        contactPicker.setIsFromSMSView(true);

        initUiForPermission();
    }

    /**
     * Runs its body once, guarded by the stub field. With the permission not denied, the stub is
     * collapsed and nothing is inflated. Otherwise the prompt is inflated, and its link asks for
     * contacts and, when granted, continues to gotoOpenpermission.
     */
    private void initUiForPermission() {
        if (permissionViewStub == null) {
            permissionViewStub = (ViewStub) findViewById(R.id.v_elrania_msg_compose_permission);
            // The listener must be set before inflate() below, because inflation is what hands the
            // inflated view to permissionContentView.
            permissionViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    permissionContentView = inflated;
                }
            });
            if (!CommonUtil.checkPermissionDeniedByContext(hostContext, Manifest.permission.READ_CONTACTS)) {
                TZLog.i(TAG, "mPermissionContent gone");
                permissionViewStub.setVisibility(View.GONE);
                return ;
            }
            // Clears the empty-state text and the no-result view so neither overlaps the
            // permission prompt.
            hideSmsEmptyState("contacts permission denied");
            setSearchNoResultVisible(false);
            View inflate = permissionViewStub.inflate();
            TextView textContactLink = (TextView) inflate.findViewById(R.id.id_contact_openpermission);
            textContactLink.setText(hostContext.getString(R.string.permission_content_link)+">>");
            textContactLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactsPermissionHelper.requestContacts(ContactsScene.SMS, new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean res) {
                            if (res) {
                                gotoOpenpermission();
                            }
                            return null;
                        }
                    });
                }
            });
            TZLog.i(TAG, "mPermissionContent visible");
            // No contact load starts while permission is denied, so the spinner would otherwise
            // never be hidden.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When runWithPermission returns true, the prompt is hidden, the spinner shown and contacts
     * are reloaded off the main thread. Its success callback calls this method again so that the
     * same true branch does the reload.
     */
    private void openPermissionForRefresh() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity.runWithPermission("main_sms", true, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult result) {
                openPermissionForRefresh();
            }

            @Override
            public void onFail(PermissionManager.PermissionResult result, boolean b) {

            }
        })) {
            permissionViewStub.setVisibility(View.GONE);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            DTBackgroundThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    DTApplication.getInstance().reloadContacts();
                }
            });
        }
    }

    /**
     * Only a READ_CONTACTS denial marked as permanent goes to the system settings screen; every
     * other case, granted or still askable, goes through openPermissionForRefresh.
     */
    private void gotoOpenpermission() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity.isPermissionDanied(Manifest.permission.READ_CONTACTS)) {
            if (activity.isPermissionDaniedForever(Manifest.permission.READ_CONTACTS)) {
                //denied forever, open the permission settings
                PermissionManager.getInstance().openSettings(activity, "main_sms");
            }else {
                openPermissionForRefresh();
            }
        }else {
            openPermissionForRefresh();
        }
    }

    /**
     * The no-result view is shown only when asked for and contacts permission is held; for example
     * requested=true without permission gives GONE, leaving room for the permission prompt.
     */
    private void setSearchNoResultVisible(boolean requested) {
        boolean hasContactsPermission = CommonUtil.checkContactPermission();
        boolean showNoResult = requested && hasContactsPermission;
        noResultView.setVisibility(showNoResult ? VISIBLE : GONE);
        TZLog.i(TAG, "setSearchNoResultVisible requested=" + requested + ", hasContactsPermission=" + hasContactsPermission + ", showNoResult=" + showNoResult);
    }

    /**
     * Pairs with the constructor: drops the pending contact-load receiver and the EventBus
     * registration so no later event reaches a finished view.
     */
    @Override
    public void onFinished() {
        super.onFinished();
        TZLog.i(TAG, " onFinished");
        unregisterSystemLoadCompleteReceiver();
        EventBus.getDefault().unregister(this);
    }

    private void registerSystemLoadCompleteReceiver() {
        TZLog.i(TAG, "registerSystemLoadCompleteReceiver");
        if (systemLoadReceiver != null) {
            return;
        }

        Preconditions.checkNull(" mReceiver should be null ", systemLoadReceiver);
        systemLoadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself before loading, so a repeated refresh broadcast
                // cannot start a second load, and clearing the field lets a later register create
                // a new one.
                if (BroadcastAction.CONTACT_REFRESH_COMPLETE.equals(intent.getAction())) {
                    TZLog.i(TAG, " system contacts load complete");
                    unregisterSystemLoadCompleteReceiver();
                    loadSystemContacts();
                }
            }
        };

        // Registered on the application rather than this view's context, so only
        // unregisterSystemLoadCompleteReceiver or onFinished removes it.
        DTApplication.getInstance().registerReceiver(systemLoadReceiver, new IntentFilter(BroadcastAction.CONTACT_REFRESH_COMPLETE));
    }


    private void unregisterSystemLoadCompleteReceiver() {
        TZLog.i(TAG, "unregisterSystemLoadCompleteReceiver");
        if (systemLoadReceiver != null) {
            DTApplication.getInstance().unregisterReceiver(systemLoadReceiver);
            systemLoadReceiver = null;
        }
    }

    /**
     * Does nothing while READ_CONTACTS is denied. If the contact list is not ready yet, it waits
     * for the refresh-complete broadcast, which calls back here; otherwise it posts the load event
     * at once. In both cases the spinner is shown until handleRefreshContactEvent hides it.
     */
    private void loadSystemContacts() {
        if (!CommonUtil.checkPermissionDeniedByContext(hostContext, Manifest.permission.READ_CONTACTS)) {
            if (!ContactDataManager.getInstance().isContactListReady()) {
                TZLog.i(TAG, "loadSystemContacts system contacts has not read system contacts");
                registerSystemLoadCompleteReceiver();
            } else {
                loadData();
            }

            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadData() {
        EventBus.getDefault().post(new LoadContactEvent());
    }

    /**
     * Prepends two synthetic rows, user id 1 for group and 2 for broadcast, ahead of the real
     * contacts. With 3 contacts the result has 5 items, group at index 0 and broadcast at index 1,
     * and it always has at least 2 items.
     */
    private ArrayList<ContactListItemModel> addGroupModel() {
        ArrayList<ContactListItemModel> tempList = new ArrayList<>();
        ContactListItemModel item = new ContactListItemModel();
        item.setUserId(1L);
        item.setContactName(getContext().getString(R.string.message_compose_sms_group));
        tempList.add(0, item);

        ContactListItemModel itemBroadcast = new ContactListItemModel();
        itemBroadcast.setUserId(2L);
        itemBroadcast.setContactName(getContext().getString(R.string.message_compose_sms_broadcast));
        tempList.add(1, itemBroadcast);

        if (contacts != null) {
            tempList.addAll(contacts);
        }
        return tempList;
    }

    private void hideSmsEmptyState(String reason) {
        if (null != this.emptyView) {
            this.emptyView.setVisibility(View.GONE);
        }
        TZLog.i(TAG, "hideSmsEmptyState reason=" + reason);
    }


    /**
     * After the base reset the compose button is hidden, and the permission prompt may reappear if
     * contacts permission is missing.
     */
    @Override
    public void reset() {
        super.reset();
        setComposeVisible(false);
    }

    /**
     * Rechecks permission on resume so that a grant made in system settings refreshes the list.
     */
    @Override
    public void onResume() {
        checkPermission();
    }

    /**
     * Acts only while the permission prompt is inflated and visible, an activity is current, and
     * READ_CONTACTS is no longer denied; then the refresh path hides the prompt and reloads.
     */
    public void checkPermission() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (permissionContentView != null && permissionContentView.getVisibility() == View.VISIBLE) {
            if (activity != null) {
                if (!activity.isPermissionDanied(Manifest.permission.READ_CONTACTS)) {
                    openPermissionForRefresh();
                }
            }
        }
    }

    /**
     * Runs on EventBus's background thread. It fills selectedContacts from the cache, and the
     * main-thread handler reads that field after the RefreshContactEvent posted here arrives.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleLoadContactEvent(LoadContactEvent event) {
        TZLog.i("Message==", "onEventBackgroundThread=");
        selectedContacts = ContactDbManager.loadMsgComposeSmsListFromCache();
        if (!CommonUtil.checkPermissionDeniedByContext(hostContext, Manifest.permission.READ_CONTACTS)) {
            EventBus.getDefault().post(new RefreshContactEvent());
        }
        TZLog.i("Message==", "onEventBackgroundThread=end");
    }

    /**
     * Rebuilds contacts as a new list filled from selectedContacts by FavoriteManager, then binds
     * it with the group and broadcast rows in front and hides the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshContactEvent(RefreshContactEvent event) {
        TZLog.i("Message==", "onEventMainThread===");
        contacts = new ArrayList<>();
        FavoriteManager.getInstance().groupFavoritesFirst(selectedContacts, contacts);
        initContactsListView(addGroupModel());
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the contacts field. The adapter is also installed as the list's scroll
     * listener, so it must implement that listener interface for the cast to succeed.
     */
    private void initContactsListView(ArrayList<ContactListItemModel> contacts) {
        // On an empty list, showSystemContactsEmpty checks the contacts field, not this parameter.
        if (contacts == null || contacts.size() == 0) {
            showSystemContactsEmpty();
            return;
        }
        hideSmsEmptyState("contacts loaded");
        contactAdapter = new ComposeAllContactAdapter(getContext(), contacts, 2);
        contactAdapter.setSideBar(sideBar);
        listView.setAdapter(contactAdapter);
        listView.setOnScrollListener((ComposeAllContactAdapter)contactAdapter);
        setSideBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With permission denied, the empty text stays hidden because the permission prompt covers
     * that case. With permission granted, it is shown only when the contacts field exists and is
     * empty; a null field leaves it unchanged.
     */
    private void showSystemContactsEmpty() {
        if (CommonUtil.checkPermissionDeniedByContext(hostContext, Manifest.permission.READ_CONTACTS)) {
            hideSmsEmptyState("showSystemContactsEmpty permission denied");
            return;
        }
        if (contacts != null && contacts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            TZLog.i(TAG, "showSystemContactsEmpty permission granted, contact list empty");
        }
    }

    /**
     * The compose button is the only view registered with this listener. The current search
     * keyword becomes a contact item, and startToChat does the real validation.
     */
    @Override
    public void onClick(View v) {
        ContactListItemModel contactListItemModel = parseLastInputText(keyword);
        boolean isPhoneNumber = null != contactListItemModel;
        if (isPhoneNumber) {
            startToChat(contactListItemModel);
        } else {
            showIncorrectPhoneNumberDialog(keyword);
        }
    }

    /**
     * Builds a contact item from the raw search input.
     */
    private ContactListItemModel parseLastInputText(String phoneNumber) {
        // Mexican numbers lose the mobile marker after 52, but only when parseMexicoPhoneNumber
        // accepts the processed input. For example "5215512345678" becomes "525512345678" and
        // "+5201551234567" becomes "+52551234567".
        String checkPhoneNumber = PhoneNumberParser.getProcessedString(phoneNumber);
        Object mexicoParsed = PhoneNumberParser.parseMexicoPhoneNumber(checkPhoneNumber);
        if (null != mexicoParsed) {
            if (checkPhoneNumber.startsWith("521")) {
                checkPhoneNumber = "52" + checkPhoneNumber.substring(3);
            } else if (checkPhoneNumber.startsWith("+521")) {
                checkPhoneNumber = "+52" + checkPhoneNumber.substring(4);
            } else if (checkPhoneNumber.startsWith("5201")) {
                checkPhoneNumber = "52" + checkPhoneNumber.substring(4);
            } else if (checkPhoneNumber.startsWith("+5201")) {
                checkPhoneNumber = "+52" + checkPhoneNumber.substring(5);
            }
        }
        String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(checkPhoneNumber);
        // The number counts as full only when the parser returns it unchanged. Any other case
        // marks the item with user id -2, which startToChat reads as the flag for a number entered
        // without a country code.
        boolean isFullPhoneNumber = wholePhoneNumber != null && wholePhoneNumber.equals(checkPhoneNumber);
        if (wholePhoneNumber == null) {
            wholePhoneNumber = PhoneNumberParser.getProcessedString(checkPhoneNumber);
        }

        if (wholePhoneNumber != null) {
            TZLog.d(TAG, "onClickForSystemDone add wholePhoneNumber = " + wholePhoneNumber + " into select list");
            ContactListItemModel contactListItemModel = new ContactListItemModel();
            contactListItemModel.setContactNum(wholePhoneNumber);
            contactListItemModel.setContactName(wholePhoneNumber);
            if (!isFullPhoneNumber) {
                contactListItemModel.setUserId(-2);
            }
            return contactListItemModel;
        } else {
            // Reached only when getProcessedString also returned null, so the Mexico-adjusted
            // input is used as typed.
            ContactListItemModel contactListItemModel = new ContactListItemModel();
            contactListItemModel.setContactNum(checkPhoneNumber);
            contactListItemModel.setContactName(checkPhoneNumber);
            if (!isFullPhoneNumber) {
                contactListItemModel.setUserId(-2);
            }
            return contactListItemModel;
        }
    }

    /**
     * Validates and normalizes the chosen number before any dialog or chat starts. Any rejection
     * shows an error dialog, hides the keyboard and returns without saving the usage counters. The
     * no-country-code flag stays false for numbers under 7 characters when the device country code
     * is 1 or 44. Otherwise it comes from user id -2, and typed numbers (contact id 0 or below)
     * raise the first-use count, capped at 2.
     */
    @Override
    public void startToChat(ContactListItemModel contactListItemModel) {
        GaTracker.getInstance().sendEvent("sms", "start_sms_in_compse", null, 0L);
        int count = SharedPreferenceUtilSMSTips.getFirstUseCount();
        boolean addZeroToNoCountryCodePhnumber = false;
        short countryCode = DTSystemContext.getCountryCode();
        Preconditions.checkNotNull("phone number should not be null", contactListItemModel.getContactNum());
        String processPhoneNumber = contactListItemModel.getContactNum();
        final String showNumber = contactListItemModel.getContactShowNumString();
        TZLog.d(TAG, "onClickForSystemDone phoneNumber = " + contactListItemModel.getContactNum());
        if ((countryCode == 1 || countryCode == 44) && processPhoneNumber.length() < 7) {
            addZeroToNoCountryCodePhnumber = false;
        } else {
            if (count < 2 && contactListItemModel.getContactId() <= 0) {
                count++;
            }
            addZeroToNoCountryCodePhnumber = contactListItemModel.getUserId() == -2;
        }
        if (processPhoneNumber == null || !DtUtil.isPhoneNumberLengthValid(processPhoneNumber)) {
            showIncorrectPhoneNumberDialog(processPhoneNumber);
            ToolsForAll.hideSoftInputMethod(getContext());
            return;
        }

        // A display number wrapped in parentheses is unwrapped, and if it then starts with a plus
        // it replaces the stored number; "(+441234567890)" becomes "+441234567890".
        if (null != showNumber) {
            String filterStr = showNumber;
            if (filterStr.startsWith("(") && filterStr.endsWith(")")) {
                filterStr = filterStr.substring(1, filterStr.length() - 1);
            }
            if (!filterStr.isEmpty() && DtUtil.isPhoneNumberStartWithPlus(filterStr)) {
                processPhoneNumber = filterStr;
            }
        }

        //2. verify phone number
        String orginalPhoneNumber = processPhoneNumber;
        // A leading plus is dropped, so "+441234567890" becomes "441234567890". Without a plus,
        // lengths 4 to 6 are kept unchanged as short codes. Any other length is replaced by the
        // stored contact number passed through removePrefixZeroAndNonDigialCharacterOfPhoneNumber.
        if (DtUtil.isPhoneNumberStartWithPlus(processPhoneNumber)) {
            processPhoneNumber = processPhoneNumber.substring(1);
        } else {
            //No need to deal with this situation, this is a SMS short code
            if (processPhoneNumber.length() >= 4 && processPhoneNumber.length() <= 6) {
                TZLog.i(TAG, "short code = " + processPhoneNumber + " processedPhoneNumber " + processPhoneNumber);
            } else {
                // The parse result is only logged; it does not change which number is used.
                String msisdn = PhoneNumberParser.parserPhoneNumber(contactListItemModel.getContactNum());

                if (null == msisdn) {
                    TZLog.d(TAG, "the phone number = " + contactListItemModel.getContactNum() + " entered is not valid no country code ");
                }
                processPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(contactListItemModel.getContactNum());
            }
        }

        // An empty result after normalization is reported using the number as it was before the
        // plus or prefix handling.
        if ("".equals(processPhoneNumber)) {
            showIncorrectPhoneNumberDialog(orginalPhoneNumber);
            ToolsForAll.hideSoftInputMethod(getContext());
            return;
        }

        // Usage counters and the last-use time are written only once the number has passed the
        // checks above.
        SharedPreferenceUtilSMSTips.setFirstUseCount(count);
        if (SharedPreferenceUtilSMSTips.getUserNotInputCCCount() == 1) {
            SharedPreferenceUtilSMSTips.setUserNotInputCCCount(0);
        }
        SharedPreferenceUtilSMSTips.setLastUseTime(System.currentTimeMillis());
        // The country code is taken from the normalized digits; a missing or unparsable value
        // leaves 0.
        String countryCodeString = DtUtil.getCountryCodeByPhoneNumber(processPhoneNumber);
        int countryCodeInt = 0;
        if (countryCodeString != null && countryCodeString.length() != 0) {
            try {
                countryCodeInt = Integer.parseInt(countryCodeString);
            } catch (Exception e) {
            }
        }
        boolean isValidPhoneNumber = PhoneNumberParser.getInstance().googleLibIsValidPhoneNumber(processPhoneNumber, countryCodeInt);
        // For code 1, an invalid number is rejected only when longer than 7 characters. For other
        // codes, an invalid number offers continue or cancel, unless the device country code is 1,
        // in which case it goes straight on.
        if (countryCodeInt == 1) {
            if (!isValidPhoneNumber && processPhoneNumber.length() > 7) {
                showIncorrectPhoneNumberDialog(orginalPhoneNumber);
                ToolsForAll.hideSoftInputMethod(getContext());
                return;
            }
        } else {
            if (!isValidPhoneNumber && countryCode != 1) {
                showIncorrectPhoneNumberDialogWith2Choice(orginalPhoneNumber, processPhoneNumber, addZeroToNoCountryCodePhnumber);
                ToolsForAll.hideSoftInputMethod(getContext());
                return;
            }
        }

        checkTargetPhoneNumbersAndStartSmsChat(processPhoneNumber, addZeroToNoCountryCodePhnumber);
        ToolsForAll.hideSoftInputMethod(getContext());
    }

    /**
     * Skipped for a null number, when the app is in the background, or when there is no current
     * activity; the dialog is shown on the current activity rather than this view's context.
     */
    private void showIncorrectPhoneNumberDialog(String targetPhoneNumber) {
        if (targetPhoneNumber == null) {
            return;
        }
        Context context = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isAppInBackground() || context == null) {
            return;
        }

        CustomDialog.createOneButtonDialog(context, context.getResources().getString(R.string.info), getContext().getString(R.string.sms_incorrect_format_phone_number, DtUtil.getFormatedPrivatePhoneNumber(targetPhoneNumber)), null, context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
    }


    /**
     * The message shows the number as entered, but Continue proceeds with the normalized number
     * and the original no-country-code flag.
     */
    private void showIncorrectPhoneNumberDialogWith2Choice(String targetPhoneNumberWithoutCountry, final String targetPhoneNumberWithCountry, final boolean addZeroToNoCountryCodePhnumber) {
        if (targetPhoneNumberWithoutCountry == null) {
            return;
        }
        Context context = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isAppInBackground() || context == null) {
            return;
        }

        CustomDialog.createDialog(context, context.getResources().getString(R.string.info), getContext().getString(R.string.sms_incorrect_format_phone_number_continue, DtUtil.getFormatedPrivatePhoneNumber(targetPhoneNumberWithoutCountry)), Gravity.CENTER, null, Gravity.CENTER, context.getResources().getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                checkTargetPhoneNumbersAndStartSmsChat(targetPhoneNumberWithCountry, addZeroToNoCountryCodePhnumber);
                dialog.dismiss();
            }
        }, null, null, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The route depends on how many private numbers are usable. With none, the notify dialog may
     * stop the flow; otherwise the default gateway is queried. With exactly one, a positive
     * remaining provision time shows the private-number dialog instead of sending. With two or
     * more, a picker activity is started with request code 7000.
     */
    private void checkTargetPhoneNumbersAndStartSmsChat(String targetPhoneNumber, boolean noCountryCode) {
        TZLog.i(TAG, "checkTargetPhoneNumbersAndStartSmsChat targetPhoneNumber " + targetPhoneNumber);
        targetPhoneNumber = SmsUtil.processPhoneNumberForSms(targetPhoneNumber);
        ArrayList<String> userablePNs = PrivatePhoneDataManager.getInstance().getUsablePhoneNumbers();
        // Assumes the view's context is an Activity.
        final Activity activity = (Activity) getContext();
        if (userablePNs.size() == 0) {
            if (DialogUtil.shouldShowSendSmsNotifyDialog(activity, targetPhoneNumber)) {
                return;
            }
            String dtGateway = "140800000000";//default gateway when no private number is usable
            querySmsGatewayOfTargetPhoneNumbersAndStartSmsChat(dtGateway, targetPhoneNumber, noCountryCode);
        } else if (userablePNs.size() == 1) {
            String dtGateway = userablePNs.get(0);
            if (PrivatePhoneNumberManager.getInstance().getRestProvisionMinutesByNumber(dtGateway) > 0) {
                SmsUtil.showPrivateNumberDialog(activity, dtGateway);
            } else {
                querySmsGatewayOfTargetPhoneNumbersAndStartSmsChat(dtGateway, targetPhoneNumber, noCountryCode);
            }
        } else {
            ArrayList<String> targetPhoneNumbers = new ArrayList<>();
            targetPhoneNumbers.add(targetPhoneNumber);
            Intent intent = setIntentData();
            intent.putExtra("targetPNList", targetPhoneNumbers);
            intent.putExtra("usernoinputcc", noCountryCode);
            activity.startActivityForResult(intent, 7000);
        }
    }

    /**
     * Splits the single target into numbers whose gateway status still needs a query and numbers
     * blocked for this gateway, the latter only logged. With nothing to query, the supported list
     * decides between starting the chat and finishing the activity, or showing the
     * unsupported-destination dialog. Otherwise the same decision runs in the query callback.
     */
    private void querySmsGatewayOfTargetPhoneNumbersAndStartSmsChat(final String dtGateway, final String targetPhoneNumber, final boolean noCountryCode) {
        // Assumes the view's context is a DTActivity.
        final DTActivity activity = (DTActivity) getContext();
        ArrayList<String> addressList = new ArrayList<>();
        addressList.add(targetPhoneNumber);
        final ArrayList<String> phoneNumbers = addressList;
        ArrayList<String> needQueryList = SmsUtil.filterUnknownGatewayNumbers(phoneNumbers, dtGateway);
        ArrayList<String> smsGateWayEvaList = SmsUtil.filterBlockedGatewayNumbers(phoneNumbers, dtGateway);
        TZLog.i(TAG, "querySmsGatewayOfTargetPhoneNumbersAndStartSmsChat need query size = " + needQueryList.size() + " not available list size = " + smsGateWayEvaList.size());
        if (needQueryList.size() == 0) {
            ArrayList<String> smsGatewayAvailableList = SmsUtil.filterSupportedGatewayNumbers(phoneNumbers, dtGateway);
            TZLog.i(TAG, " smsGatewayAvailableList " + Arrays.toString(smsGatewayAvailableList.toArray()));
            if (smsGatewayAvailableList.size() > 0) {
                ChatMgr.getInstance().ensureMainActivity(activity);
                // The waiting dialog is shown only when the launching intent carries an action, as
                // in a share flow.
                if (activity.getIntent().getAction() != null)
                    activity.showWaitingDialog(R.string.wait);
                SmsUtil.startSmsChatWithFlag(activity, dtGateway, smsGatewayAvailableList, noCountryCode);
                activity.finish();
            } else {
                SmsUtil.showUnsupportedDestinationDialog();
            }
        } else {
            SmsManager.getInstance().showIndicator(activity);
            // The listener is installed before the query so it is in place when the result is
            // reported.
            SmsManager.getInstance().setListener(new SmsManager.SmsQueryListener() {
                @Override
                public void onQuerySMSGateway(boolean isSuccess) {
                    TZLog.i(TAG, "onQuerySMSGateway isSuccess " + isSuccess);
                    SmsManager.getInstance().dismissIndicator();
                    if (isSuccess) {
                        ArrayList<String> smsGatewayAvailableList = SmsUtil.filterSupportedGatewayNumbers(phoneNumbers, dtGateway);
                        TZLog.i(TAG, " OnQuerySmsGateway available list " + Arrays.toString(smsGatewayAvailableList.toArray()));
                        if (smsGatewayAvailableList.size() > 0) {
                            if (activity.getIntent().getAction() != null)
                                activity.showWaitingDialog(R.string.wait);
                            ChatMgr.getInstance().ensureMainActivity(activity);
                            SmsUtil.startSmsChatWithFlag(activity, dtGateway, smsGatewayAvailableList, noCountryCode);
                            activity.finish();
                        } else {
                            SmsUtil.showUnsupportedDestinationDialog();
                        }
                    } else {
                        Toast.makeText(activity, R.string.prepare_sms_chat_failed, Toast.LENGTH_LONG).show();
                    }
                    // Cleared after every outcome, so this view's callback is not reused for a
                    // later query.
                    SmsManager.getInstance().setListener(null);
                }
            });
            SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(needQueryList, dtGateway);
        }
    }

    /**
     * Builds the intent for the private-number picker and forwards the launching intent's share
     * data. A missing action or type yields a bare intent. SEND copies its single EXTRA_STREAM
     * item, SEND_MULTIPLE copies the list, and other actions forward only the action and type.
     */
    private Intent setIntentData() {
        Activity activity = (Activity) getContext();
        Intent intent = new Intent(getContext(), SmsSelectPrivatePhoneNumberActivity.class);
        Intent callIntent = activity.getIntent();
        String action = callIntent.getAction();
        String type = callIntent.getType();
        //If there is no action or no type
        if (action == null || type == null) return intent;

        intent.setAction(action);
        intent.setType(type);
        if (action.equals(Intent.ACTION_SEND)) {
            Bundle extras = new Bundle();
            Parcelable parcelable = callIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            extras.putParcelable(Intent.EXTRA_STREAM, parcelable);
            intent.putExtras(extras);
            return intent;
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                    callIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        }
        return intent;
    }

    /**
     * Showing compose hides the permission prompt. Hiding compose brings the prompt back, with the
     * no-result view cleared, when contacts permission is missing. Making a ViewStub visible
     * inflates it if needed, which also sets permissionContentView through the inflate listener.
     */
    private void setComposeVisible(boolean visible) {
        hideSmsEmptyState(visible ? "compose target available" : "searching or no compose target");
        if (visible) {
            composeButton.setVisibility(View.VISIBLE);
            if (permissionViewStub != null) {
                permissionViewStub.setVisibility(View.GONE);
            }
        } else {
            composeButton.setVisibility(View.GONE);
            if (permissionViewStub != null && !CommonUtil.checkContactPermission()) {
                setSearchNoResultVisible(false);
                permissionViewStub.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Non-empty results hide compose. Otherwise input made only of digits, with an optional
     * leading plus, shows compose once it has at least 5 digits. "+1234" has 4 digits and shows
     * no-result, while "12345" shows compose. Non-numeric input such as "ab1" shows no-result.
     */
    @Override
    public void onSearchResult(ArrayList<ContactListItemModel> searchResult, String s) {
        if (searchResult != null && !searchResult.isEmpty()) {
            setComposeVisible(false);
            setSearchNoResultVisible(false);
        } else {
            // The empty string also matches this pattern; it has 0 digits and so takes the
            // no-result branch.
            String regexPattern = "\\+[0-9]*|[0-9]*";
            Pattern pattern = Pattern.compile(regexPattern);
            Matcher matcher = pattern.matcher(s);
            if (matcher.matches()) {
                String dialString = s.startsWith("+") ? s.substring(1) : s;
                if (dialString.length() >= 5) {
                    setComposeVisible(true);
                    setSearchNoResultVisible(false);
                } else {
                    setComposeVisible(false);
                    setSearchNoResultVisible(true);
                }
            } else {
                setComposeVisible(false);
                setSearchNoResultVisible(true);
            }
        }
    }
}
