/*
 * Lets the user pick one of their non-expired private numbers as the sender for an SMS chat, a
 * forwarded message or a new group, then passes that choice on. The list starts on the default
 * number, or else on the first non-expired one. Tapping a number whose to-use count is above zero
 * shows a dialog and does not select it. Done checks the network and the selection, turns group
 * contacts into target numbers, and asks SmsManager to query the gateway for any targets it does
 * not know yet. Only supported targets are kept; they open an SMS chat and go back to the caller
 * as the result. A group whose sender has package service id DT01001 is instead created through
 * GroupServiceManager and finished by a GroupCreateEvent.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.group.GroupServiceManager;
import app.sms.SmsManager;
import app.sms.SmsUtil;
import app.stats.GaTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.GroupCreateEvent;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.ComposeSmsUtil;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmsSelectPrivatePhoneNumberActivity extends DTActivity {
    private static final String TAG = "SmsSelectPrivatePhoneNumberActivity";

    /**
     * Key for the target list in both the starting intent and the RESULT_OK intent; in the result
     * it holds only the supported targets.
     */
    public final static String TARGET_PHONENUMBER_LIST_TAG = "targetPNList";
    public final static String TARGET_CONTACT_LIST_TAG = "targetContactList";
    public final static String TAG_SELECTED_PRIVATE_PHONE_NUMBER = "selectedPPN";
    public final static String TAG_SUPPORTED_PHONE_NUMBER_LIST = "supportedPNList";
    public final static String TAG_GROUP = "createGroup";
    public final static String TAG_GROUP_TYPE = "groupType";
    public final static String TAG_FORWARD = "messageForward";
    private ArrayList<String> mTargetPhoneNumberList;
    private ArrayList<ContactListItemModel> targetContactList;
    /**
     * Read from TAG_FORWARD; when true, done returns the result without opening an SMS chat.
     */
    private boolean isMessageForward = false;
    /**
     * Read from TAG_GROUP; it controls EventBus registration and the contact-parsing branch of
     * done.
     */
    private boolean isCreateGroup = false;
    private int groupType;
    private LinearLayout mBackLayout;
    private LinearLayout mDoneLayout;
    private ListView mListView;
    private PrivatePhoneAdapter mAdapter;
    /**
     * Current choice, drawn as the checked row by matching phone numbers in getView; while it is
     * null, done does nothing.
     */
    private PrivatePhoneItemOfMine mSelectedPhoneNumber;
    /**
     * Passed on to the SMS chat. It comes from the usernoinputcc extra and is replaced by the
     * parsed bwithcc flag in group mode.
     */
    private boolean mBContainsNumberUserNotInputCountryCode = false;

    /**
     * Parses the chosen contacts into a map whose target list holds valid numbers and whose
     * incorrect list holds rejected ones. With no valid target only the incorrect-number dialog
     * appears, and a null map does nothing. The group id is the current time in milliseconds as
     * decimal text, and the result arrives later as a GroupCreateEvent.
     */
    private void createGroup(String currentUsePrivatePhoneNumber) {
        Map<String, Object> numbermap = ComposeSmsUtil.parseSelectedPhonenumber(targetContactList);

        if (numbermap != null) {
            ArrayList<String> tolist = (ArrayList<String>) numbermap.get("target");
            ArrayList<String> faillist = (ArrayList<String>) numbermap.get("incorrect");
            if (tolist == null || tolist.isEmpty()) {
                DialogUtil.showIncorrectPhoneNumberListDialog(this, faillist);
                return;
            }
            Date date = new Date();
            String groupId = String.valueOf(date.getTime());
            GroupServiceManager.getInstance().createGroup(groupId, targetContactList, groupType, currentUsePrivatePhoneNumber);
        }
    }

    /**
     * Keeps only targets whose gateway supports sending from the chosen number. With at least one
     * target left, it opens the SMS chat unless this is a forward, then returns the filtered list
     * and the number as RESULT_OK and finishes. With none left it shows the
     * unsupported-destination dialog and the picker stays open.
     */
    private void handleSmsGatewayReady(String currentUsePrivatePhoneNumber) {
        ArrayList<String> availableNumberList = SmsUtil.filterSupportedGatewayNumbers(mTargetPhoneNumberList, currentUsePrivatePhoneNumber);
        TZLog.i(TAG, " handleSmsGatewayReady available list " + Arrays.toString(availableNumberList.toArray()));

        if (availableNumberList.size() > 0) {

            if (!isMessageForward) { //not message forward
                //if is from image or file share to start third party android
                String action = getIntent().getAction();
                // Content shared in through ACTION_SEND or ACTION_SEND_MULTIPLE first makes sure
                // the main activity exists before the chat opens.
                if (action != null && (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE))) {
                    ChatMgr.getInstance().ensureMainActivity(this);
                }

                SmsUtil.startSmsChatWithFlag(this, currentUsePrivatePhoneNumber, availableNumberList, mBContainsNumberUserNotInputCountryCode);
            }

            Intent intent = new Intent();
            intent.putExtra(TARGET_PHONENUMBER_LIST_TAG, availableNumberList);
            intent.putExtra(TAG_SELECTED_PRIVATE_PHONE_NUMBER, currentUsePrivatePhoneNumber);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            SmsUtil.showUnsupportedDestinationDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_select_private_phone_number);

        GaTracker.getInstance().trackScreen("SmsSelectPrivatePhoneNumberActivity");

        // initView does not read the intent, so it may run first; the EventBus check must come
        // after initData, which sets isCreateGroup.
        initView();
        initData();

        if (isCreateGroup) {
            EventBus.getDefault().register(this);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Unchecked cast of the serializable extra; it may be null when the caller sends no list,
        // and the log below allows for that.
        mTargetPhoneNumberList = (ArrayList<String>) intent.getSerializableExtra(TARGET_PHONENUMBER_LIST_TAG);
        isMessageForward = intent.getBooleanExtra(TAG_FORWARD, false);
        mBContainsNumberUserNotInputCountryCode = intent.getBooleanExtra("usernoinputcc", false);
        isCreateGroup = intent.getBooleanExtra(TAG_GROUP, false);
        TZLog.d(TAG, "targetPhoneNumber list size = " + (mTargetPhoneNumberList != null ? mTargetPhoneNumberList.size() : 0) + ", isMessageForward: " + isMessageForward);
        if (isCreateGroup) {
            // Group type and contacts are read only in group mode; otherwise targetContactList
            // stays null.
            groupType = intent.getIntExtra(TAG_GROUP_TYPE, 0);
            targetContactList = (ArrayList<ContactListItemModel>) intent.getSerializableExtra(TARGET_CONTACT_LIST_TAG);
            TZLog.d(TAG, "targetContactList list size = " + (targetContactList != null ? targetContactList.size() : 0) + ", isCreateGroup: " + isCreateGroup + ", groupType: " + groupType);
        }
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.select_pn_back);
        mDoneLayout = (LinearLayout) findViewById(R.id.select_pn_done);

        mAdapter = new PrivatePhoneAdapter();
        // May be null; the fallback below then picks the first entry of the sorted non-expired
        // list, and the selection stays null if that list is empty.
        mSelectedPhoneNumber = PrivatePhoneNumberManager.getInstance().getDefaultPhoneItem();

        ArrayList<PrivatePhoneItemOfMine> nonExpiredPrivateNumberList = PrivatePhoneDataManager.getInstance().getNonExpiredItemsSorted();
        mAdapter.setItems(nonExpiredPrivateNumberList);

        if (mSelectedPhoneNumber == null && nonExpiredPrivateNumberList != null && nonExpiredPrivateNumberList.size() > 0) {
            mSelectedPhoneNumber = nonExpiredPrivateNumberList.get(0);
        }

        mListView = (ListView) findViewById(R.id.private_phone_number_listview);
        mListView.setAdapter(mAdapter);
        // Row clicks go to the adapter, which decides whether that row may become the selection.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.handleItemClick(view, position);
            }
        });

        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDoneButton();
            }
        });


    }


    /**
     * Each failed check ends the click here: no network or login, no selection, or a selected
     * number with a to-use count above zero, which shows the private number dialog instead.
     */
    private void onClickDoneButton() {
        TZLog.d(TAG, "onClick done");
        if (!ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            return;
        }

        if (mSelectedPhoneNumber == null) {
            return;
        }

        final String phoneNumber = mSelectedPhoneNumber.getPhoneNumber();
        int toUseCount = PrivatePhoneNumberManager.getInstance().getToUseCount(phoneNumber);

        if (toUseCount > 0) {
            SmsUtil.showPrivateNumberDialog(this, phoneNumber);
            return;
        }

        if (isCreateGroup) {
            // A sender with this package service id skips the gateway path and creates the group
            // directly.
            if ("DT01001".equals(mSelectedPhoneNumber.getPackageServiceId())) {
                createGroup(mSelectedPhoneNumber.getPhoneNumber());
                return;
            }
            Map<String, Object> numbermap = ComposeSmsUtil.parseSelectedPhonenumber(targetContactList);

            // When parsing gives no map, every contact's raw number is listed as incorrect.
            if (numbermap == null) {
                ArrayList<String> list = new ArrayList<>();
                for (ContactListItemModel selectedContact : targetContactList) {
                    list.add(selectedContact.getContactNum());
                }

                DialogUtil.showIncorrectPhoneNumberListDialog(this, list);
                return;

            }
            // In group mode the targets from the intent are replaced by the parsed ones, together
            // with the country-code flag for the chat.
            mTargetPhoneNumberList = (ArrayList<String>) numbermap.get("target");
            mBContainsNumberUserNotInputCountryCode = (boolean) numbermap.get("bwithcc");
            if (mTargetPhoneNumberList == null || mTargetPhoneNumberList.isEmpty()) {
                ArrayList<String> failList = (ArrayList<String>) numbermap.get("incorrect");
                DialogUtil.showIncorrectPhoneNumberListDialog(this, failList);
                return;
            }
        }


        // Only targets whose gateway status is unknown for this sender need a query. For example,
        // with targets A, B and C where only C is unknown, one query runs for C, and all three are
        // filtered afterwards in handleSmsGatewayReady.
        ArrayList<String> needQueryList = SmsUtil.filterUnknownGatewayNumbers(mTargetPhoneNumberList, phoneNumber);
        TZLog.i(TAG, "needQueryList " + Arrays.toString(needQueryList.toArray()));

        if (needQueryList.size() > 0) {

            SmsManager.getInstance().showIndicator(this);

            // The listener is set before the query starts so the reply cannot be missed; it
            // dismisses the indicator, then continues with handleSmsGatewayReady on success or
            // shows a toast on failure.
            SmsManager.getInstance().setListener(new SmsManager.SmsQueryListener() {

                @Override
                public void onQuerySMSGateway(final boolean isSuccess) {
                    TZLog.i(TAG, "onQuerySMSGateway isSuccess " + isSuccess);
                    SmsManager.getInstance().dismissIndicator();

                    if (isSuccess) {
                        //handle success
                        handleSmsGatewayReady(phoneNumber);
                    } else {
                        //handle failed
                        Toast.makeText(SmsSelectPrivatePhoneNumberActivity.this, R.string.prepare_sms_chat_failed, Toast.LENGTH_LONG).show();
                    }
                    // Clearing the listener means it handles only a single reply.
                    SmsManager.getInstance().setListener(null);
                }
            });


            //query now
            SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(needQueryList, phoneNumber);

        } else {
            //not need query the gateway
            handleSmsGatewayReady(phoneNumber);
        }


    }

    /**
     * A finished group creation opens the group's chat and closes this picker; the event is only
     * subscribed in group mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGroupCreateEvent(GroupCreateEvent event) {
        ChatMgr.getInstance().changeViewToChatForGroup(String.valueOf(event.groupModel.getGroupId()), null, this);
        this.finish();
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Otherwise a reply still pending at destroy would reach this finished activity through
        // the listener, and the indicator would stay on screen.
        SmsManager.getInstance().dismissIndicator();
        SmsManager.getInstance().setListener(null);
        // Matches onCreate, which registers only in group mode.
        if (isCreateGroup) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Backs the list with its own copy of the non-expired numbers and draws the selection held in
     * mSelectedPhoneNumber.
     */
    public class PrivatePhoneAdapter extends BaseAdapter {

        public ArrayList<PrivatePhoneItemOfMine> items = new ArrayList<>();

        /**
         * A number with a to-use count above zero shows the private number dialog and leaves the
         * selection unchanged. Any other row becomes the selection, and notifyDataSetChanged
         * redraws the check state of every row.
         */
        public void handleItemClick(View convertView, int position) {
            TZLog.d(TAG, "onitemClicked position = " + position);

            PrivatePhoneItemOfMine selectedItem = items.get(position);
            final String phoneNumber = selectedItem.getPhoneNumber();
            int toUseCount = PrivatePhoneNumberManager.getInstance().getToUseCount(phoneNumber);

            if (toUseCount > 0) {
                SmsUtil.showPrivateNumberDialog(SmsSelectPrivatePhoneNumberActivity.this, phoneNumber);
                return;
            }

            mSelectedPhoneNumber = selectedItem;
            notifyDataSetChanged();
        }

        /**
         * Replaces the rows with the entries of the given list; the list object itself is not
         * kept.
         */
        public void setItems(ArrayList<PrivatePhoneItemOfMine> privatePhoneNumberList) {
            TZLog.d(TAG, "setPrivatePhoneNumberList size = " + privatePhoneNumberList.size());
            items.clear();
            items.addAll(privatePhoneNumberList);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TZLog.d(TAG, "getView position = " + position);
            ViewHolder viewHolder;
            // Rows are inflated once and then reused; the ViewHolder stored as the tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(SmsSelectPrivatePhoneNumberActivity.this).inflate(R.layout.sms_select_private_number_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.sms_select_pn_radio);
                viewHolder.phoneNumberText = (TextView) convertView.findViewById(R.id.private_pn_tv);
                viewHolder.delimiterLine = (LinearLayout) convertView.findViewById(R.id.delimiter_line);
                viewHolder.delimiterLongLine = (LinearLayout) convertView.findViewById(R.id.delimiter_line_longer);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PrivatePhoneItemOfMine privateNumberRecord = items.get(position);

            // Row text is the formatted number followed by the display-name suffix from
            // PrivatePhoneDataManager.
            String formatedPhoneNumberWithName = DtUtil.getFormatedPrivatePhoneNumber(privateNumberRecord.getPhoneNumber()) + PrivatePhoneDataManager.getInstance().getDisplayNameSuffix(privateNumberRecord.getPhoneNumber());

            viewHolder.phoneNumberText.setText(formatedPhoneNumberWithName);
            PrivatePhoneItemOfMine selectedPhoneItem = mSelectedPhoneNumber;
            // Compares by phone number, so a selected item that is a different object still checks
            // its row.
            if (selectedPhoneItem != null && selectedPhoneItem.getPhoneNumber().equals(privateNumberRecord.getPhoneNumber())) {
                viewHolder.setChecked(true);
            } else {
                viewHolder.setChecked(false);
            }
            // Only the last row shows the long delimiter. For example, with three numbers,
            // position 2 shows the long line and positions 0 and 1 show the short one.
            if (position == items.size() - 1) {
                viewHolder.delimiterLongLine.setVisibility(View.VISIBLE);
                viewHolder.delimiterLine.setVisibility(View.GONE);
            } else {
                viewHolder.delimiterLongLine.setVisibility(View.GONE);
                viewHolder.delimiterLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public class ViewHolder {
            public RadioButton radioButton;
            public TextView phoneNumberText;
            public LinearLayout delimiterLine;
            public LinearLayout delimiterLongLine;

            /**
             * Checked rows get the highlight text color and the others opaque black; both the
             * radio state and the color are set on every bind because rows are reused.
             */
            public void setChecked(boolean checked) {
                if (checked) {
                    radioButton.setChecked(true);
                    phoneNumberText.setTextColor(0xFF59A3EF);
                } else {
                    radioButton.setChecked(false);
                    phoneNumberText.setTextColor(0xFF000000);
                }
            }
        }
    }

}
