/*
 * Lets the user pick contacts for a group or a call, then sends the matching group command and
 * returns a result to the caller. The mode comes from the Type extra. It decides which users are
 * hidden, how the list is built, what the Done button sends and how replies are handled. Picks
 * live in three lists kept in step: app users, phone-book entries and their union. Row taps, chip
 * deletion and results from a child screen all update them. Group commands go through GroupMgr
 * with a command cookie and a timeout message, and the reply callbacks accept only the matching
 * cookie. Searching runs one background match at a time and keeps only the newest waiting query.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.stats.GaTracker;
import app.conversation.ConversationMember;
import app.conversation.ConversationMgr;
import app.dialog.CustomDialog;
import app.group.GroupServiceManager;
import grouptype.GroupTypeUtil;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.VersionConstants;

import java.util.ArrayList;

import me.core.app.im.adapter.GroupAddSystemAdapter;
import me.core.app.im.appfeature.AppFeatureManager;
import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.DTUpdateGroupUsersCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.RefreshContactEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DeactiveUserMgr;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.GroupResponseListener;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.ToastUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.ContactsSelectView;
import me.core.app.im.view.CustomProgressDialog;
import me.core.app.im.view.contactpicker.ContactPickerView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;


/**
 * Registers itself as a GroupResponseListener in onCreate, except in INAPP_BROADCAST mode, so the
 * group callbacks below arrive here. It is unregistered under the same condition in onDestroy.
 */
public class ContactAddGroupMembersActivity extends DTActivity implements View.OnClickListener, GroupResponseListener {
    /**
     * Key for the list of picked app users put in the result intent after users are added in EDIT
     * and CHAT_EDIT modes.
     */
    public static final String TAG_CONTACT_LIST = "ContactList";
    /**
     * Key for an ArrayList of Long user ids that ADD_CALL mode hides from the list.
     */
    public static final String TAG_EXCLUDE_CONTACT_LIST = "ExcludeContactList";
    /**
     * Key for the string id read in CHAT and CHAT_EDIT modes; it is parsed as a long when commands
     * are sent.
     */
    public static final String TAG_ID = "ID";
    /**
     * Key for the TYPE value that selects the mode; it must be present, since mType is used
     * without a null check.
     */
    public static final String TAG_TYPE = "Type";
    /**
     * Key for the GroupModel read in modes other than CHAT, CHAT_EDIT and ADD_CALL, and also
     * returned in result intents.
     */
    public static final String TAG_GROUP_MODEL = "GroupModel";

    private static final String tag = "ContactAddGroupMembersActivity";
    private static final String screenTag = tag;

    public static String getLogTag() {
        return tag;
    }

    private LinearLayout mCancellLayout;
    private LinearLayout mDoneLayout;
    private TextView mTitleTextView;

    private Activity mActivity;

    /**
     * User ids, as strings, to leave out of the list: current group members, the chat partner or
     * ids excluded by the caller.
     */
    private ArrayList<String> existedUserIdList = new ArrayList<String>();
    /**
     * Picked app users, those with an elrania id above zero. It can hold the same user twice; the
     * Done handler removes the repeats.
     */
    private ArrayList<ContactListItemModel> selectedDTList = new ArrayList<>();
    /**
     * Picked phone-book entries; their numbers feed the SMS invitation dialog.
     */
    private ArrayList<ContactListItemModel> selectedSystemList = new ArrayList<>();
    /**
     * Union of both picked lists, kept without duplicates; it drives the adapter check marks and
     * the title count.
     */
    private ArrayList<ContactListItemModel> selectedList = new ArrayList<ContactListItemModel>();

    /**
     * Handler code posted with a delay of Global.TimeOut after each group command. If the progress
     * dialog is still up when it fires, a network-error dialog is shown.
     */
    public static final int TIMEOUT_MESSAGE = 1;
    /**
     * Cookie of the last group command sent. Replies carrying another cookie are ignored, so only
     * the reply to the newest request is handled.
     */
    private int mCommandCookie = 0;

    /**
     * Rows shown when not searching: app users first, then any phone-book entries appended in
     * CREATE mode.
     */
    private ArrayList<ContactListItemModel> mContentList = new ArrayList<ContactListItemModel>();
    private String mID;

    private CustomProgressDialog mProgressDialog;

    private GroupModel mGroupModel;

    /**
     * Group photo bytes taken from GroupMgr.sharedBuffer in onCreate. When they are non-empty
     * after a group is created, they are uploaded as the group head image.
     */
    private byte[] mPhotoByte;

    private TYPE mType;

    private ContactsSelectView vContactSelect;
    private View mNoContacts;
    private GroupAddSystemAdapter mDisplayAdapter;

    private GroupAddSystemAdapter mSearchResultAdapter;
    private boolean isSearched = false;
    private String lastInputText;
    /**
     * Number of app-user rows at the start of mContentList. Indexes below it are app users and the
     * rest are phone-book entries.
     */
    private int dtUserCount;
    /**
     * True while the last size change was not a growth of over 100 pixels. While it is set,
     * clearing the search box leaves the side bar hidden.
     */
    private boolean isSizeChanged = false;
    private HdImageUploadListener mImageUploaderListener;
    /**
     * Handler codes for the photo upload outcome, distinct from TIMEOUT_MESSAGE.
     */
    private final int UPLOAD_HDIMAGE_SUCC = 31;
    private final int UPLOAD_HDIMAGE_FAIL = 32;

    public enum TYPE {
        CREATE, EDIT, INVITE_TO_JOIN_GROUP, CHAT, CHAT_EDIT, ADD_CALL, INAPP_BROADCAST
    }

    ;

    /**
     * Runs on the thread that builds the activity, so each case may touch views. The two upload
     * cases open the SMS dialog when phone-book contacts were picked, or else close the page and
     * open the group chat.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMEOUT_MESSAGE:
                    Bundle data = msg.getData();

                    //dismiss the progress dialog
                    Dialog progressDialog = getProgressDialog(ContactAddGroupMembersActivity.this);
                    // The check makes a late timeout harmless when a reply has already dismissed
                    // and cleared the dialog.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        getProgressDialog(ContactAddGroupMembersActivity.this).dismiss();
                        setProgressDialog(ContactAddGroupMembersActivity.this, null);
                        DialogUtil.ShowDialogForNetworkError(getActivity(ContactAddGroupMembersActivity.this));
                    }
                    break;
                case UPLOAD_HDIMAGE_SUCC:
                    Toast.makeText(ContactAddGroupMembersActivity.this, ContactAddGroupMembersActivity.this.getResources().getString(R.string.upload_group_hdimage_succ), Toast.LENGTH_SHORT).show();
                    if (getSelectedSystemList(ContactAddGroupMembersActivity.this).size() > 0) {
                        showSendSMSDialogForActivity(ContactAddGroupMembersActivity.this, getGroupModel(ContactAddGroupMembersActivity.this).getGroupId());
                    } else {
                        closePage(ContactAddGroupMembersActivity.this);
                    }
                    break;
                case UPLOAD_HDIMAGE_FAIL:
                    Toast.makeText(ContactAddGroupMembersActivity.this, ContactAddGroupMembersActivity.this.getResources().getString(R.string.upload_group_hdimage_fail), Toast.LENGTH_SHORT).show();
                    if (getSelectedSystemList(ContactAddGroupMembersActivity.this).size() > 0) {
                        showSendSMSDialogForActivity(ContactAddGroupMembersActivity.this, getGroupModel(ContactAddGroupMembersActivity.this).getGroupId());
                    } else {
                        closePage(ContactAddGroupMembersActivity.this);
                    }
                default:
                    break;
            }
        }

    };

    /**
     * Registered in onCreate and unregistered in onDestroy. A call ending closes the page with
     * RESULT_OK only in ADD_CALL mode. A group conversation refresh closes it when the refreshed
     * user id equals mID, and never when mID is null.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.CALL_ENDED)) {
                if (getType(ContactAddGroupMembersActivity.this) == TYPE.ADD_CALL) {
                    ContactAddGroupMembersActivity.this.setResult(Activity.RESULT_OK);
                    ContactAddGroupMembersActivity.this.finish();
                }
            } else if (BroadcastAction.REFRESH_GROUP_CONVERSATION_STATE.equals(intent.getAction())) {
                String userId = intent.getStringExtra(BroadcastAction.REFRESH_GROUP_CONVERSATION_STATE_EXTRA_DATA_USERID_KEY);
                String id = getID(ContactAddGroupMembersActivity.this);
                if (id != null && id.equals(userId)) {
                    ContactAddGroupMembersActivity.this.setResult(Activity.RESULT_OK);
                    ContactAddGroupMembersActivity.this.finish();
                }
            }
        }
    };

    /**
     * Receives the group photo upload outcome and turns it into an UPLOAD_HDIMAGE message. The
     * timeout callback sets the cancelled flag.
     */
    public class HdImageUploadListener implements HdImageManager.UploadListener {
        public boolean cancelled = false;

        @Override
        public void onUploadSuccess(long groupID) {
            // Clears the shared photo buffer on both outcomes so it is not picked up again.
            GroupMgr.sharedBuffer = null;
            // After a timeout has cancelled the upload, a late success only dismisses the waiting
            // dialog and posts nothing. Neither the SMS dialog nor the group chat follows from it.
            if (isUploadCanceled()) {
                dismissWaitingDialog();
            } else {
                dismissWaitingDialog();
                mHandler.sendEmptyMessage(UPLOAD_HDIMAGE_SUCC);
            }
        }

        @Override
        public void onUploadFailed(long groupID) {
            GroupMgr.sharedBuffer = null;
            dismissWaitingDialog();
            mHandler.sendEmptyMessage(UPLOAD_HDIMAGE_FAIL);
        }

        @Override
        public boolean isUploadCanceled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

    /**
     * Routes taps to the pick toggle, or in ADD_CALL mode to choosing a call partner.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getType(ContactAddGroupMembersActivity.this) != TYPE.ADD_CALL) {
                onItemSelectAdd(parent, view, position, id);
            } else {
                onItemSelectCall(parent, view, position, id);
            }
        }

    }

    /**
     * Reloads the list when a refresh event of type 0 arrives, delivered on the main thread by
     * EventBus. The subscription is registered in onCreate and removed in onDestroy.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshContactEvent(RefreshContactEvent event) {
        if (event.getType() == 0) {
            initContactData();
        }
    }

    /**
     * Handles a contact returned from another screen under the ClickedUser extra. In ADD_CALL mode
     * the contact is returned as the call partner unless deactivated. Otherwise its row is checked
     * and it is added to the picks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ContactListItemModel clickedUser = (ContactListItemModel) data.getSerializableExtra("ClickedUser");
            if (mType == TYPE.ADD_CALL) {
                if (clickedUser != null && DeactiveUserMgr.getSharedInstance().isDeactiveUser(String.valueOf(clickedUser.getUserId()))) {
                    DialogUtil.ShowDialogInInfoForUserDeactive(mActivity);
                } else if (clickedUser != null) {
                    chooseFriendToCall(clickedUser);
                }
            } else {
                // indexOf uses equals, so the returned model must match a row in mContentList; a
                // contact not in the list gives -1 and is ignored.
                int position = mContentList.indexOf(clickedUser);
                if (position >= 0) {
                    mDisplayAdapter.setChecked(position, true);
                    mDisplayAdapter.notifyDataSetChanged();
                    TZLog.d(tag, "position:" + position + "    getDTListSize:" + ContactDataManager.getInstance().getContactCount() + "   dtUserCount:" + dtUserCount);
                    if (!selectedList.contains(clickedUser)) {
                        // App users sit before dtUserCount, so the index alone decides which
                        // picked list gets the contact. For example, with dtUserCount 12, a
                        // contact at index 14 goes to selectedSystemList.
                        if (position < dtUserCount) {
                            selectedDTList.add(clickedUser);
                        } else {
                            selectedSystemList.add(clickedUser);
                        }
                        selectedList.add(clickedUser);
                    }
                    updateSelectedUI(mDisplayAdapter, selectedList);
                }
            }

        }
    }

    /**
     * Ends the page with RESULT_OK and the chosen user id, as a long, under the ID extra.
     */
    private void chooseFriendToCall(ContactListItemModel model) {
        Intent intent = new Intent();
        TZLog.d("AddCall", String.format("select user(%d) to call", model.getUserId()));
        intent.putExtra("ID", model.getUserId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Toggles a tapped row in either the display or the search adapter, both GroupAddSystemAdapter
     * instances. It keeps the three picked lists and the title in step.
     */
    private void onItemSelectAdd(AdapterView<?> adapterView, View ItemView, int position, long id) {
        GroupAddSystemAdapter adapter = (GroupAddSystemAdapter) adapterView.getAdapter();
        Object e = adapter.getItem(position);
        if (e instanceof ContactListItemModel) {
            ContactListItemModel item = (ContactListItemModel) e;
            RadioButton radioButton = ItemView.findViewById(R.id.add_members_item_radio);
            // The row's radio button still shows the state before this tap, so a checked button
            // means the tap deselects.
            boolean isChecked = radioButton.isChecked();
            if (isChecked) {
                // A elrania id greater than zero marks an app user. Otherwise the contact is a
                // phone-book entry, and it is added only if it has a non-empty number.
                if (item.getElraniaId() > 0) {
                    selectedDTList.remove(item);
                } else {
                    selectedSystemList.remove(item);
                }
                selectedList.remove(item);
                updateSelectedUI(adapter, selectedList);
            } else {
                if (item.getElraniaId() > 0) {
                    // Outside INAPP_BROADCAST mode, an app user can be picked only if
                    // AppFeatureManager reports new-group support for that user id. Otherwise a
                    // toast names the contact.
                    if (!mType.equals(TYPE.INAPP_BROADCAST)) {
                        if (AppFeatureManager.isUserSupportNewGroup(item.getUserId())) {
                            // Only selectedList is guarded against duplicates here; repeats in
                            // selectedDTList are removed when Done is pressed.
                            selectedDTList.add(item);
                            if (!selectedList.contains(item)) {
                                selectedList.add(item);
                            }
                            updateSelectedUI(adapter, selectedList);
                        } else {
                            ToastUtil.showMessage(
                                    ContactAddGroupMembersActivity.this, ContactAddGroupMembersActivity.this.getString(R.string.new_group_not_available, item.getContactNameForUI()));
                        }
                    } else {
                        selectedDTList.add(item);
                        if (!selectedList.contains(item)) {
                            selectedList.add(item);
                        }
                        updateSelectedUI(adapter, selectedList);
                    }
                } else {
                    if (item.getContactNum() != null && item.getContactNum().length() > 0) {
                        selectedSystemList.add(item);
                        if (!selectedList.contains(item)) {
                            selectedList.add(item);
                        }
                        updateSelectedUI(adapter, selectedList);
                    }
                }
            }
        }
    }

    /**
     * Pushes the picks into the given adapter and shows their count in the title, or the default
     * title when none are picked.
     */
    private void updateSelectedUI(GroupAddSystemAdapter adapter, ArrayList<ContactListItemModel> list) {
        adapter.setSelected(list);
        adapter.notifyDataSetChanged();

        int length = list.size();
        if (length > 0) {
            mTitleTextView.setText(getString(R.string.add_member_count, length));
        } else {
            mTitleTextView.setText(R.string.add_members_to_group);
        }
    }

    /**
     * Deactivated users get an info dialog and stay unpicked; any other contact ends the page as
     * the call partner.
     */
    private void onItemSelectCall(AdapterView<?> adapterView, View ItemView, int position, long id) {
        Object e = adapterView.getAdapter().getItem(position);
        if (e instanceof ContactListItemModel) {
            ContactListItemModel item = (ContactListItemModel) e;
            if (item != null && DeactiveUserMgr.getSharedInstance().isDeactiveUser(String.valueOf(item.getUserId()))) {
                DialogUtil.ShowDialogInInfoForUserDeactive(mActivity);
            } else if (item != null) {
                chooseFriendToCall(item);
            }
        }
    }

    /**
     * Order matters: findView reads the mode and loads the list, and setListener wires the picker.
     * Only then are the receiver and the group listener registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        GaTracker.getInstance().trackScreen(screenTag);

        setContentView(R.layout.contacts_group_add_members);
        mActivity = this;
        findView();
        setListener();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastAction.CALL_ENDED);
        filter.addAction(BroadcastAction.REFRESH_GROUP_CONVERSATION_STATE);
        this.registerReceiver(mReceiver, filter);
        // mType is already set by findView at this point; the same condition guards removal in
        // onDestroy.
        if (!mType.equals(TYPE.INAPP_BROADCAST)) {
            GroupMgr.getInstance().addListener(this);
        }
        mPhotoByte = GroupMgr.sharedBuffer;
        // ADJUST_RESIZE lets the keyboard resize the layout, which the size listener uses to show
        // or hide the side bar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Binds views and list callbacks, reads the mode from the intent, then builds the list through
     * initContactData.
     */
    private void findView() {
        mCancellLayout = findViewById(R.id.add_members_cancel);
        mDoneLayout = findViewById(R.id.add_members_done);
        mTitleTextView = findViewById(R.id.add_members_title);
        vContactSelect = findViewById(R.id.v_contact_select);
        mNoContacts = findViewById(R.id.add_members_no_contact);

        ItemClickListener itemClickListener = new ItemClickListener();
        vContactSelect.setOnItemClickListener(itemClickListener);
        vContactSelect.setOnSizeChangedListener(onSizeChangedListener);

        vContactSelect.setSearchBarHint(this.getString(R.string.search));
        vContactSelect.setSearchBarTip(this.getString(R.string.add));
        vContactSelect.setShowSelectTip(false);
        vContactSelect.setAutoAddEnable(false);
        vContactSelect.setPageLabel("conference");

        // Read before initContactData, which switches on it.
        mType = (TYPE) getIntent().getSerializableExtra(TAG_TYPE);

        initContactData();

    }

    /**
     * Builds mContentList and its adapter for the current mode. It collects ids to hide, loads app
     * users, appends phone-book entries when creating on a phone and removes hidden users. It then
     * shows either the list or the empty view. A refresh event runs it again, which clears and
     * rebuilds mContentList.
     */
    private void initContactData() {
        switch (mType) {
            case CHAT:
                mTitleTextView.setText(R.string.messages_add_friends_title);
                mID = getIntent().getStringExtra(TAG_ID);
                // The chat partner is already in the conversation, so it is hidden. A new
                // GroupModel named with the current time in milliseconds is kept for createGroup.
                existedUserIdList.add(mID);

                mGroupModel = new GroupModel();
                mGroupModel.setGroupName("" + System.currentTimeMillis());
                break;
            case CHAT_EDIT:
                mTitleTextView.setText(R.string.messages_add_friends_title);
                mID = getIntent().getStringExtra(TAG_ID);
                // Current conversation members are hidden. If the conversation has no member list,
                // only a tracker flag is set and nobody is hidden.
                if (ConversationMgr.getInstance().getConversation(mID).getMembers() != null) {
                    ArrayList<ConversationMember> member = new ArrayList<ConversationMember>();
                    member.addAll(ConversationMgr.getInstance().getConversation(mID).getMembers());
                    for (int i = 0, len = member.size(); i < len; i++) {
                        existedUserIdList.add(member.get(i).getUserId());
                    }
                } else {
                    GaTracker.getInstance().setFlag("ContactsGroupAddMemberActivity conversationList is null", false);
                }
                break;
            case ADD_CALL:
                mTitleTextView.setText(R.string.call_add_friend_to_call);
                // Only ids the caller passed are hidden; no group model is read in this mode.
                ArrayList<Long> excludeUserIds = (ArrayList<Long>) getIntent().getSerializableExtra(TAG_EXCLUDE_CONTACT_LIST);
                if (excludeUserIds != null) {
                    for (Long userId : excludeUserIds) {
                        existedUserIdList.add(String.valueOf(userId));
                    }
                }
                break;
            default:
                // EDIT, CREATE, INVITE_TO_JOIN_GROUP and INAPP_BROADCAST read the group model from
                // the intent and hide its current members. The model must be present, since it is
                // used without a check.
                mGroupModel = (GroupModel) getIntent().getSerializableExtra(TAG_GROUP_MODEL);

                ArrayList<ContactListItemModel> subUserList = mGroupModel.getSubUserList(); //group members list
                for (int i = 0, len = subUserList.size(); i < len; i++) {
                    ContactListItemModel e = subUserList.get(i);
                    existedUserIdList.add(e.getUserId() + "");
                }
                break;
        }

        mContentList.clear();

        mContentList.addAll(ContactDataManager.getInstance().getAllContacts());

        // Counted before phone-book entries are appended, so it marks where app users end.
        dtUserCount = mContentList.size();
        if (mType == TYPE.CREATE) {
            // Phone-book contacts are appended after the app users only in CREATE mode, and only
            // when ToolsForAll.IsPad reports Phone. Entries whose data type equals
            // VersionConstants.initialVersion, or that are already listed, are skipped.
            if ("Phone".equals(ToolsForAll.IsPad(this))) {
                ArrayList<ContactListItemModel> temp = ContactDataManager.getInstance().copyContacts();
                for (int i = 0; i < temp.size(); i++) {
                    if (temp.get(i).getDataType() != VersionConstants.initialVersion) {
                        if (!mContentList.contains(temp.get(i))) {
                            mContentList.add(temp.get(i));
                        }
                    }
                }
            }
        }

        //remove excluded contacts
        for (String e : existedUserIdList) {
            // Only the first dtUserCount rows are scanned, so phone-book entries are never removed
            // here. On a match the row is deleted, dtUserCount shrinks and i steps back, so the
            // row that slid into that slot is checked too. For example, with dtUserCount 5 and a
            // match at index 2, the old index 3 becomes index 2 and is tested next, and
            // dtUserCount becomes 4. Ids of zero or below never match.
            for (int i = 0; i < dtUserCount; i++) {
                if (Long.parseLong(e) > 0 && Long.parseLong(e) == mContentList.get(i).getUserId()) {
                    TZLog.d(tag, "dtUserCount(for):" + dtUserCount + "   name" + mContentList.get(i).getContactNameForUI());
                    mContentList.remove(mContentList.get(i));
                    dtUserCount--;
                    --i;
                }
            }
        }

        if (mContentList.size() > 0) {
            mNoContacts.setVisibility(View.GONE);
            vContactSelect.setVisibility(View.VISIBLE);
            // The third argument is false only in ADD_CALL mode, and dtUserCount tells the adapter
            // where app users end.
            mDisplayAdapter = new GroupAddSystemAdapter(this, mContentList,
                    mType != TYPE.ADD_CALL, dtUserCount, true);
            // Modes that work on an existing group, chat or broadcast open the adapter expanded;
            // CREATE and ADD_CALL do not.
            if (mType == TYPE.EDIT || mType == TYPE.CHAT_EDIT ||
                    mType == TYPE.CHAT || mType == TYPE.INAPP_BROADCAST || mType == TYPE.INVITE_TO_JOIN_GROUP) {
                mDisplayAdapter.setExpanded(true);
            }
            vContactSelect.setAdapter(mDisplayAdapter);
            vContactSelect.setSideBar();
            // The DT catalog entry is added to the side bar only when the adapter has favorites
            // but not only favorites.
            if (mDisplayAdapter.getFavoriteCount() > 0 && mDisplayAdapter.getFavoriteCount() != mDisplayAdapter.getCount()) {
                vContactSelect.getSideBar().addFirstCatalog("DT");
            }
        } else {
            mNoContacts.setVisibility(View.VISIBLE);
            vContactSelect.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        vContactSelect.setOnContactDelListener(onContactDel);
        vContactSelect.setTextWatcher(textWatcher);
        mCancellLayout.setOnClickListener(this);
        mDoneLayout.setOnClickListener(this);
    }

    /**
     * Called when a picked contact's chip is deleted in the picker. The id is a user id for app
     * users and a contact id for phone-book entries. The first pick that matches is removed from
     * its lists, and the adapter on screen is refreshed.
     */
    private ContactPickerView.OnContactDelListener onContactDel = new ContactPickerView.OnContactDelListener() {

        @Override
        public void onContactDeleted(String id, String name) {
            ArrayList<ContactListItemModel> data = getSelectedList(ContactAddGroupMembersActivity.this);
            ContactListItemModel model = null;
            for (ContactListItemModel item : data) {
                if (item.getElraniaId() > 0) {// DT contact
                    if (id.equals(String.valueOf(item.getUserId()))) {
                        model = item;
                        break;
                    }
                } else {
                    if (id.equals(String.valueOf(item.getContactId()))) {
                        model = item;
                        break;
                    }
                }
            }
            if (model != null) {
                if (model.getElraniaId() > 0) {
                    selectedDTList.remove(model);
                } else {
                    selectedSystemList.remove(model);
                }
                selectedList.remove(model);
                updateSelectedUI((GroupAddSystemAdapter) vContactSelect.getAdapter(), selectedList);
            }

        }
    };

    /**
     * Switches between the full list and search results as the search text changes.
     */
    private ContactPickerView.PickerTextWatcher textWatcher = new ContactPickerView.PickerTextWatcher() {

        @Override
        public void onTextChanged(String inputContent) {
            inputContent = inputContent.trim();
            lastInputText = inputContent;
            if (inputContent == null || inputContent.isEmpty()) {
                isSearched = false;
                // Posted to the handler so the display adapter is restored on its thread. The
                // current picks are re-applied, since they may have changed during the search.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mDisplayAdapter != null) {
                            mDisplayAdapter.setSelected(selectedList);
                            vContactSelect.setAdapter(mDisplayAdapter);
                            vContactSelect.setNoResultVisibility(View.GONE);
                        }

                    }
                });

                // Drops any queued query; a search still running finds isSearched false when its
                // result arrives and discards it.
                pendingPhoneBookSearchThread = null;

                if (!isSizeChanged) {
                    vContactSelect.setSideBarVisibility(View.VISIBLE);
                }
            } else {
                vContactSelect.setSideBarVisibility(View.INVISIBLE);
                isSearched = true;

                // The task gets a copy of mContentList, so later changes to the list do not reach
                // a running search.
                pendingPhoneBookSearchThread = new PhoneBookSearchTask(inputContent, new ArrayList<ContactListItemModel>(mContentList));

                // Only one search runs at a time. A new query arriving while one runs waits in the
                // pending slot, replacing any earlier waiting one. For example, typing a, ab and
                // abc quickly runs a, then abc, and ab never runs.
                if (handlingPhoneBookSearchThread == null) {
                    handlingPhoneBookSearchThread = pendingPhoneBookSearchThread;
                    pendingPhoneBookSearchThread = null;

                    DTBackgroundThread.getInstance().post(handlingPhoneBookSearchThread);
                }
            }
        }
    };


    /**
     * The first field holds the task running on the background thread or awaiting its UI step; the
     * second holds the newest query waiting behind it.
     */
    PhoneBookSearchTask handlingPhoneBookSearchThread = null;
    PhoneBookSearchTask pendingPhoneBookSearchThread = null;

    /**
     * One search query with its input snapshot. searchResult is filled on the background thread
     * and read in the posted UI step.
     */
    public class PhoneBookSearchTask implements Runnable {
        public String keyword;
        public ArrayList contentList;

        public ArrayList searchResult;

        public PhoneBookSearchTask(String keyword, ArrayList contentList) {
            this.keyword = keyword;
            this.contentList = contentList;
        }

        @Override
        public void run() {
            // Runs on DTBackgroundThread. Only the match happens here; the view work is posted
            // back to mHandler.
            searchResult = ContactDbManager.getMatchedContactList(contentList, keyword);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    TZLog.d(getLogTag(), "on search isSearched = " + isSearched);
                    // The box was cleared after this search started, so the result is dropped and
                    // the slot freed.
                    if (!isSearched) {
                        handlingPhoneBookSearchThread = null;
                        return;
                    }

                    //update UI
                    if (PhoneBookSearchTask.this.searchResult.size() == 0) {
                        getContactSelectView(ContactAddGroupMembersActivity.this).setNoResultVisibility(View.VISIBLE);
                    } else {
                        getContactSelectView(ContactAddGroupMembersActivity.this).setNoResultVisibility(View.GONE);
                        GroupAddSystemAdapter adapter = getSearchResultAdapter(ContactAddGroupMembersActivity.this);
                        // The search adapter is built once, on the first non-empty result, with -1
                        // in place of an app-user count, and is reused afterwards. It is swapped
                        // back in if the display adapter replaced it after a clear.
                        if (adapter == null) {
                            setSearchResultAdapter(ContactAddGroupMembersActivity.this, new GroupAddSystemAdapter(
                                    getActivity(PhoneBookSearchTask.this.getOuterActivity()), PhoneBookSearchTask.this.searchResult,
                                    getType(PhoneBookSearchTask.this.getOuterActivity()) != TYPE.ADD_CALL, -1, false));
                            getSearchResultAdapter(PhoneBookSearchTask.this.getOuterActivity()).setContacts(PhoneBookSearchTask.this.searchResult);
                            getSearchResultAdapter(ContactAddGroupMembersActivity.this).setSelected(getSelectedList(ContactAddGroupMembersActivity.this));
                            getContactSelectView(ContactAddGroupMembersActivity.this).setAdapter(getSearchResultAdapter(ContactAddGroupMembersActivity.this));
                        } else {
                            if (adapter != getContactSelectView(ContactAddGroupMembersActivity.this).getAdapter()) {
                                getContactSelectView(ContactAddGroupMembersActivity.this).setAdapter(getSearchResultAdapter(ContactAddGroupMembersActivity.this));
                            }
                            getSearchResultAdapter(PhoneBookSearchTask.this.getOuterActivity()).setContacts(PhoneBookSearchTask.this.searchResult);
                            getSearchResultAdapter(ContactAddGroupMembersActivity.this).setSelected(getSelectedList(ContactAddGroupMembersActivity.this));
                            getSearchResultAdapter(ContactAddGroupMembersActivity.this).notifyDataSetChanged();
                        }
                    }

                    // Starts the newest waiting query, if any, only after this result is shown, so
                    // results appear in typing order.
                    if (pendingPhoneBookSearchThread != null) {
                        handlingPhoneBookSearchThread = pendingPhoneBookSearchThread;
                        pendingPhoneBookSearchThread = null;

                        DTBackgroundThread.getInstance().post(handlingPhoneBookSearchThread);
                    } else {
                        handlingPhoneBookSearchThread = null;
                    }

                }
            });
        }

        final ContactAddGroupMembersActivity getOuterActivity() {
            return ContactAddGroupMembersActivity.this;
        }
    }

    /**
     * Tracks keyboard-driven height changes to keep the index side bar out of the way.
     */
    private ContactsSelectView.SizeChangedListener onSizeChangedListener = new ContactsSelectView.SizeChangedListener() {
        @Override
        public void onSizeChanged2(int w, int h, int oldw, int oldh) {
            // A growth of more than 100 pixels, as when the keyboard closes, clears isSizeChanged
            // and shows the side bar if the box is empty. Any other change, including a shrink,
            // sets the flag and hides the side bar.
            if (h - oldh > 100) {
                isSizeChanged = false;
                String currInput = lastInputText;
                // an empty input shows the side bar again
                if (currInput == null || currInput.isEmpty()) {
                    vContactSelect.setSideBarVisibility(View.VISIBLE);
                }
                if (mContentList != null && mContentList.size() > 0) {
                    getIsSearched(ContactAddGroupMembersActivity.this);
                }
            } else {
                isSizeChanged = true;
                vContactSelect.setSideBarVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Shows a waiting dialog for at most 60 * 1000 = 60000 ms. On timeout it marks the listener
     * cancelled and asks HdImageManager to stop. If stopUpload returns false, it reports a failure
     * itself, so the page still moves on to the SMS dialog or the group chat. The caller assigns
     * mImageUploaderListener right after this call, before the timeout can fire.
     */
    private void showUploadHdImageProgressDialog() {
        showWaitingDialog(60 * 1000, R.string.uploading_hdimage, new TimeoutCallback() {

            @Override
            public void onTimeout() {
                TZLog.d(getLogTag(), "time out .....");
                mImageUploaderListener.setCancelled(true);
                if (!HdImageManager.getInstance().stopUpload()) {
                    mImageUploaderListener.onUploadFailed(0);
                }
            }
        });
    }

    /**
     * Non-owner form of the dialog, with no settings intent.
     */
    private void showSendSMSDialog(long groupId) {
        showSendSMSDialog(groupId, false);
    }

    /**
     * Opens the invitation dialog for the picked phone-book contacts. For a group owner it also
     * passes an intent to ChatSettingsActivity carrying the group model; otherwise that intent is
     * null.
     */
    private void showSendSMSDialog(long groupId, boolean isGroupOwner) {
        Intent i = null;
        if (isGroupOwner) {
            i = new Intent(ContactAddGroupMembersActivity.this, ChatSettingsActivity.class);
            i.putExtra("GroupModel", mGroupModel);
            i.putExtra("isGroupOwner", true);
        }

        // Each number is followed by a semicolon, so for numbers 111 and 222 the string is
        // 111;222;.
        String phoneNumbers = "";
        for (ContactListItemModel item : selectedSystemList) {
            phoneNumbers += item.getContactNum() + ";";
        }

        DialogUtil.showDialogForGroupContainsSystemContact(mActivity, phoneNumbers, groupId, isGroupOwner, i);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_members_cancel) {
            finish();
        } else if (id == R.id.add_members_done) {
            onClickDoneButton();
        }
    }

    /**
     * Acts on the picks for the current mode. Group commands show a progress dialog, store the
     * cookie from GroupMgr and post TIMEOUT_MESSAGE. The page then waits for onAddGroupResponse or
     * onAddGroupUsersResponse to close it.
     */
    private void onClickDoneButton() {
        TZLog.d(tag + "invite", "dt: " + selectedDTList.size() + "---elrania: " + selectedSystemList.size());
        // Nothing happens, and the page stays open, when GroupMgr reports no network or
        // connection.
        if (!GroupMgr.checkNetworkAndConnection(mActivity)) {
            return;
        }

        if (mType == TYPE.ADD_CALL) {
            this.setResult(Activity.RESULT_OK);
            finish();
        }
        // App users are invited through GroupMgr and the page closes. Phone-book picks are handled
        // only when no app user was picked, through the SMS dialog, with the page left open.
        if (mType == TYPE.INVITE_TO_JOIN_GROUP) {
            TZLog.d(tag, "Invite user to join group user size = " + selectedDTList.size());
            if (selectedDTList.size() > 0) {
                GroupMgr.getInstance().inviteUserIntoGroupByMember(mGroupModel, selectedDTList);
                this.setResult(Activity.RESULT_OK);
                finish();
                return;
            } else if (selectedSystemList.size() > 0) {
                showSendSMSDialog(mGroupModel.getGroupId());
                return;
            } else {
                return;
            }
        }

        // Members are added through GroupServiceManager with no cookie or timeout, and the page
        // closes with RESULT_OK at once.
        if (mType == TYPE.INAPP_BROADCAST) {
            onClickDoneButtonForInAppBroadcastGroup();
            this.setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        if (selectedDTList.size() > 0 || selectedSystemList.size() > 0) {
            TZLog.d("invite", "dt > 0");
            //remove the duplcite user
            ArrayList<Long> userIdList = new ArrayList<Long>();
            // Removes repeated user ids in place. For picks with ids 7, 9 and 7, the third is
            // removed and i steps back, so the loop ends after two entries.
            for (int i = 0; i < selectedDTList.size(); ++i) {
                if (userIdList.contains(selectedDTList.get(i).getUserId())) {
                    TZLog.d(tag, "remove the dupliatid user");
                    selectedDTList.remove(i);
                    --i;
                } else {
                    userIdList.add(selectedDTList.get(i).getUserId());
                }
            }
            ArrayList<DTGroupContact> subUsers = new ArrayList<DTGroupContact>();
            for (ContactListItemModel e : selectedDTList) {
                DTGroupContact groupContact = new DTGroupContact();
                groupContact.userID = e.getUserId();
                groupContact.elraniaID = e.getElraniaId();
                groupContact.displayName = e.getContactNameForUI();
                groupContact.contactId = e.getContactId();
                subUsers.add(groupContact);
            }

            // The current user, built from the account and profile, is added only in CHAT and
            // CREATE, where a new group is created.
            DTGroupContact dtGroupContact = new DTGroupContact();
            dtGroupContact.userID = Long.parseLong(AccountManager2.getInstance().getUserId());
            dtGroupContact.elraniaID = Long.parseLong(AccountManager2.getInstance().getElraniaId());
            dtGroupContact.displayName = MyProfileManager.getInstance().getFullName();

            // Not cancellable, so the user waits for the reply or the timeout.
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            switch (mType) {
                default:
                    break;
                case EDIT:
                    // The break inside this branch leaves the switch. With only phone-book picks,
                    // no command is sent and the SMS dialog opens instead.
                    if (subUsers.size() > 0) {
                        mProgressDialog.setMessage(getResources().getString(R.string.update_group_notice));
                        mProgressDialog.show();
                        mCommandCookie = GroupMgr.getInstance().addGroupUsers(mGroupModel.getGroupId(), subUsers);
                        Message msg = new Message();
                        msg.what = TIMEOUT_MESSAGE;
                        mHandler.sendMessageDelayed(msg, Global.TimeOut);
                        break;
                    } else if (selectedSystemList.size() > 0) {
                        showSendSMSDialog(mGroupModel.getGroupId());
                    } else {
                        TZLog.w(tag, "add group member error when edit the group");
                    }
                    break;
                case CHAT_EDIT:
                    mProgressDialog.setMessage(getResources().getString(R.string.update_group_notice));
                    mProgressDialog.show();
                    // mID is parsed as the group id here.
                    mCommandCookie = GroupMgr.getInstance().addGroupUsers(Long.parseLong(mID), subUsers);
                    Message msg = new Message();
                    msg.what = TIMEOUT_MESSAGE;
                    mHandler.sendMessageDelayed(msg, Global.TimeOut);
                    break;
                case CHAT:
                    // The new group holds the current user, the chat partner when ContactUtil
                    // finds it, and the picks. The partner is also added to selectedDTList, so the
                    // result model lists them.
                    subUsers.add(dtGroupContact);
                    DTContact chatContact = ContactUtil.getContact(Long.parseLong(mID));

                    if (chatContact != null) {
                        DTGroupContact chatGroupContact = new DTGroupContact();
                        chatGroupContact.userID = chatContact.getUserId();
                        chatGroupContact.elraniaID = chatContact.getElraniaId();
                        chatGroupContact.displayName = chatContact.getDisplayName();
                        subUsers.add(chatGroupContact);
                    }
                    selectedDTList.add(ContactUtil.getLatestContactModel(Long.parseLong(mID)));
                    mProgressDialog.setMessage(getResources().getString(R.string.create_group_notice));
                    mProgressDialog.show();
                    // The reply handler reads the type from the returned group id, not from this
                    // value; only type 6 goes on to a separate add-users step.
                    mGroupModel.setGroupType(2);
                    mGroupModel.setGroupOwnerId(Long.parseLong(AccountManager2.getInstance().getUserId()));
                    mCommandCookie = GroupMgr.getInstance().createGroup(mGroupModel.getGroupName(), subUsers, mGroupModel.getGroupType(), false);
                    msg = new Message();
                    msg.what = TIMEOUT_MESSAGE;
                    mHandler.sendMessageDelayed(msg, Global.TimeOut);
                    break;
                case CREATE:
                    subUsers.add(dtGroupContact);
                    mProgressDialog.setMessage(getResources().getString(R.string.create_group_notice));
                    mProgressDialog.show();
                    // When the reply carries type 6, onAddGroupResponse sends the members in a
                    // second command. No new timeout is posted then, so the one posted here also
                    // covers that step.
                    mGroupModel.setGroupType(6);
                    mGroupModel.setGroupOwnerId(Long.parseLong(AccountManager2.getInstance().getUserId()));
                    mCommandCookie = GroupMgr.getInstance().createGroup(mGroupModel.getGroupName(), subUsers, mGroupModel.getGroupType(), true);
                    msg = new Message();
                    msg.what = TIMEOUT_MESSAGE;
                    mHandler.sendMessageDelayed(msg, Global.TimeOut);
                    break;
            }

        } else {
            switch (mType) {
                case CREATE:
                    // CREATE needs at least one pick: a dialog says so and the page stays open.
                    // Every other mode closes with RESULT_OK and no data.
                    CustomDialog.createOneButtonDialog(mActivity, mActivity.getString(R.string.tips), mActivity.getString(R.string.group_create_not_select_friends), null, mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    return;
            }
            this.setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Phone-book picks are ignored here, so nothing is sent when no app user is picked. The group
     * id comes from the model when present, and otherwise from mID.
     */
    private void onClickDoneButtonForInAppBroadcastGroup() {
        if (selectedDTList.size() == 0) {
            return;
        }
        long groupId;
        if (mGroupModel != null) {
            groupId = mGroupModel.getGroupId();
        } else {
            groupId = Long.parseLong(mID);
        }
        GroupServiceManager.getInstance().addMemberToGroup(groupId, selectedDTList);
    }

    /**
     * Undoes the registrations made in onCreate under the same conditions and dismisses a showing
     * progress dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (!mType.equals(TYPE.INAPP_BROADCAST)) {
            GroupMgr.getInstance().removeListener(this);
        }
        this.unregisterReceiver(mReceiver);
        Dialog progressDialog = getProgressDialog(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            getProgressDialog(this).dismiss();
            setProgressDialog(this, null);
        }
        // Removing the pending timeout stops a network-error dialog from being shown for a
        // destroyed page.
        if (mHandler != null) {
            mHandler.removeMessages(TIMEOUT_MESSAGE);
        }
    }

    /**
     * Re-shows the progress dialog, if one exists, when the select view reports a refresh on
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (vContactSelect.onResumeRefresh()) {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Group deletion, user removal and name changes need no handling on this page.
     */
    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse delGroupResponse) {

    }

    /**
     * Handles the reply to createGroup, sent from CHAT or CREATE.
     */
    @Override
    public void onAddGroupResponse(DTAddGroupResponse addGroupResponse, DTAddGroupCmd dtAddGroupCmd) {
        // Replies to commands other than the last one sent are dropped.
        if (addGroupResponse.getCommandCookie() != mCommandCookie) {
            TZLog.d(tag, String.format("The commandCookie(%d) of response is not equal(%d)", addGroupResponse.getCommandCookie(), mCommandCookie));
            return;
        }

        int groupType = GroupTypeUtil.getGroupType(addGroupResponse.groupID);
        TZLog.i(tag, "onAddGroupResponse is called!  errorCode = " + addGroupResponse.getErrCode() + " groupType = " + groupType + " groupName = " + dtAddGroupCmd.groupName);
        switch (addGroupResponse.getErrCode()) {
            case 0:
            default:
                break;
        }
        // Type 6 success stores the ids and sends the members in a second command. Its cookie
        // replaces the current one, so onAddGroupUsersResponse accepts its reply, and the progress
        // dialog stays up. Type 6 failure closes the page and opens the group chat.
        if (groupType == 6) {
            if (addGroupResponse.getErrCode() == 0) {
                mGroupModel.setElraniaId(addGroupResponse.elraniaID);
                mGroupModel.setGroupId(addGroupResponse.groupID);
                mGroupModel.setGroupVersion(addGroupResponse.groupVersion);
                mCommandCookie = GroupMgr.getInstance().addGroupUsers(addGroupResponse.groupID, dtAddGroupCmd.subUsers);
            } else {
                closePageAndReturn();
            }
        } else {
            // Other types finish here. On success the result carries the filled model; on failure
            // no result is set here.
            if (addGroupResponse.getErrCode() == 0) {
                mGroupModel.setElraniaId(addGroupResponse.elraniaID);
                mGroupModel.setGroupId(addGroupResponse.groupID);
                mGroupModel.setGroupVersion(addGroupResponse.groupVersion);
                mGroupModel.addSubUserList(selectedDTList);
                mGroupModel.setUserCount(addGroupResponse.userCount);
                Intent intent = new Intent();
                intent.putExtra(TAG_GROUP_MODEL, mGroupModel);
                setResult(Activity.RESULT_OK, intent);
            }

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            this.finish();
        }
    }

    /**
     * Handles the reply to addGroupUsers, sent from EDIT, CHAT_EDIT or the second step of CREATE,
     * and sets the result for the caller by mode.
     */
    @Override
    public void onAddGroupUsersResponse(DTUpdateGroupUsersResponse updateGroupUsersResponse, DTUpdateGroupUsersCmd dtUpdateGroupUsersCmd) {
        if (updateGroupUsersResponse.getCommandCookie() != mCommandCookie) {
            TZLog.d(tag, String.format("commandCookie(%d) is not equal to cookie of response(%d)", mCommandCookie, updateGroupUsersResponse.getCommandCookie()));
            return;
        }

        TZLog.i(tag, "onAddGroupUsersResponse is called! mType = " + mType + " groupId = " + updateGroupUsersResponse.groupID);
        if (updateGroupUsersResponse.getErrCode() == 0) {
            if (mType == TYPE.EDIT) {
                // mID is switched to the group id as a string.
                mID = "" + mGroupModel.getGroupId();
                mGroupModel.setGroupVersion(updateGroupUsersResponse.groupVersion);
                mGroupModel.setUserCount(updateGroupUsersResponse.userCount);
                Intent intent = new Intent();
                intent.putExtra(TAG_GROUP_MODEL, mGroupModel);
                intent.putExtra(TAG_CONTACT_LIST, selectedDTList);
                setResult(Activity.RESULT_OK, intent);
            } else if (mType == TYPE.CHAT_EDIT) {
                // A fresh model holds only the group id, owner, version and count. The owner comes
                // from the current conversation and is skipped when null or empty.
                mGroupModel = new GroupModel();
                mGroupModel.setGroupId(updateGroupUsersResponse.groupID);
                String currentConversationUserId = ChatMgr.getInstance().getCurrentConversationUserId();
                String groupOwnerId = ConversationMgr.getInstance().getConversation(currentConversationUserId).getGroupOwnerId();
                TZLog.i(tag, tag + "...ContactsGroupAddMembersActivity...CHAT_EDIT...groupOwnerId=" + groupOwnerId);
                if (groupOwnerId != null && !"".equals(groupOwnerId)) {
                    mGroupModel.setGroupOwnerId(Long.parseLong(groupOwnerId));
                }
                mGroupModel.setGroupVersion(updateGroupUsersResponse.groupVersion);
                mGroupModel.setUserCount(updateGroupUsersResponse.userCount);
                Intent intent = new Intent();
                intent.putExtra(TAG_GROUP_MODEL, mGroupModel);
                intent.putExtra(TAG_CONTACT_LIST, selectedDTList);
                setResult(Activity.RESULT_OK, intent);
            } else if (mType == TYPE.CREATE) {
                mGroupModel.setGroupVersion(updateGroupUsersResponse.groupVersion);
                mGroupModel.addSubUserList(selectedDTList);
                mGroupModel.setUserCount(updateGroupUsersResponse.userCount);
                Intent intent = new Intent();
                intent.putExtra(TAG_GROUP_MODEL, mGroupModel);
                setResult(Activity.RESULT_OK, intent);
                // The new group is registered in ContactDataManager and its name cached before any
                // photo upload or SMS dialog.
                ContactDataManager.getInstance().addGroup(mGroupModel);
                ContactNameCache.getInstance().putName(mGroupModel.getGroupId(), mGroupModel.getGroupName());
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // With a photo, the page stays open until the upload listener posts its outcome to
                // mHandler. That handler then opens the SMS dialog or closes the page.
                if (mPhotoByte != null && mPhotoByte.length > 0) {
                    dismissWaitingDialog();
                    showUploadHdImageProgressDialog();
                    mImageUploaderListener = new HdImageUploadListener();
                    HeadImgMgr.getInstance().saveAndUploadHeadImg(updateGroupUsersResponse.groupID,
                            HeadImgMgr.HeaderType.Elrania,
                            mPhotoByte,
                            4,
                            mImageUploaderListener);

                    return;
                } else {
                    if (selectedSystemList.size() > 0) {
                        // Passing true makes the SMS dialog carry an intent to
                        // ChatSettingsActivity for the owner.
                        showSendSMSDialog(updateGroupUsersResponse.groupID, true);
                        return;
                    } else {
                        closePageAndReturn();
                        return;
                    }
                }
            }
            // In the non-CREATE modes, phone-book contacts get the SMS dialog, and the page stays
            // open for it.
            if (selectedSystemList.size() > 0) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                showSendSMSDialog(updateGroupUsersResponse.groupID);
                return;
            }
        } else {
            // On error the caller still gets RESULT_OK, but with no group model.
            setResult(Activity.RESULT_OK);
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        finish();
    }

    @Override
    public void onDeleteGroupUserResponse(DTUpdateGroupUsersResponse response, ArrayList<Long> list) {

    }

    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {

    }

    /**
     * Dismisses the progress dialog, opens the chat for mGroupModel and finishes, so mGroupModel
     * must not be null. It runs both after a successful CREATE and after a failed type-6 create.
     */
    private void closePageAndReturn() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        String groupId = mGroupModel.getGroupId() + "";
        ChatMgr.getInstance().changeViewToChatForGroup(groupId, mGroupModel, mActivity);
        finish();
    }

    /**
     * These static helpers give inner classes and holders of a reference access to private
     * members; each one only forwards to the field or method it names.
     */
    public static void closePage(ContactAddGroupMembersActivity ref) {
        ref.closePageAndReturn();
    }

    /**
     * Forwards with isGroupOwner false, so no settings intent is attached.
     */
    public static void showSendSMSDialogForActivity(ContactAddGroupMembersActivity ref, long groupId) {
        ref.showSendSMSDialog(groupId);
    }

    public static TYPE getType(ContactAddGroupMembersActivity ref) {
        return ref.mType;
    }

    public static CustomProgressDialog getProgressDialog(ContactAddGroupMembersActivity ref) {
        return ref.mProgressDialog;
    }

    public static void setProgressDialog(ContactAddGroupMembersActivity ref, CustomProgressDialog pd) {
        ref.mProgressDialog = pd;
    }

    public static GroupModel getGroupModel(ContactAddGroupMembersActivity ref) {
        return ref.mGroupModel;
    }

    public static HdImageUploadListener getImageUploaderListener(ContactAddGroupMembersActivity ref) {
        return ref.mImageUploaderListener;
    }

    public static String getID(ContactAddGroupMembersActivity ref) {
        return ref.mID;
    }

    public static void dispatchItemSelectAdd(ContactAddGroupMembersActivity ref, AdapterView<?> adapterView, View itemView, int position, long id) {
        ref.onItemSelectAdd(adapterView, itemView, position, id);
    }

    public static void dispatchItemSelectCall(ContactAddGroupMembersActivity ref, AdapterView<?> adapterView, View itemView, int position, long id) {
        ref.onItemSelectCall(adapterView, itemView, position, id);
    }

    public static ContactsSelectView getContactSelectView(ContactAddGroupMembersActivity ref) {
        return ref.vContactSelect;
    }

    public static GroupAddSystemAdapter getSearchResultAdapter(ContactAddGroupMembersActivity ref) {
        return ref.mSearchResultAdapter;
    }

    public static void setSearchResultAdapter(ContactAddGroupMembersActivity ref, GroupAddSystemAdapter adapter) {
        ref.mSearchResultAdapter = adapter;
    }

    /**
     * Only reads the flag; it does not change it.
     */
    public static boolean getIsSearched(ContactAddGroupMembersActivity ref) {
        return ref.isSearched;
    }

    public static void setIsSearched(ContactAddGroupMembersActivity ref, boolean isSearched) {
        ref.isSearched = isSearched;
    }

    public static String getLastInputText(ContactAddGroupMembersActivity ref) {
        return ref.lastInputText;
    }

    public static void setLastInputText(ContactAddGroupMembersActivity ref, String text) {
        ref.lastInputText = text;
    }

    public static boolean getIsSizeChanged(ContactAddGroupMembersActivity ref) {
        return ref.isSizeChanged;
    }

    public static void setIsSizeChanged(ContactAddGroupMembersActivity ref, boolean isChanged) {
        ref.isSizeChanged = isChanged;
    }

    public static ArrayList getContentList(ContactAddGroupMembersActivity ref) {
        return ref.mContentList;
    }

    public static ArrayList getSelectedSystemList(ContactAddGroupMembersActivity ref) {
        return ref.selectedSystemList;
    }

    public static ArrayList getSelectedDTList(ContactAddGroupMembersActivity ref) {
        return ref.selectedDTList;
    }

    public static void updateSelectedUI2(ContactAddGroupMembersActivity ref, GroupAddSystemAdapter adapter, ArrayList<ContactListItemModel> list) {
        ref.updateSelectedUI(adapter, list);
    }

    /**
     * Returns the live union list, not a copy, so callers share it with the activity.
     */
    public static ArrayList getSelectedList(ContactAddGroupMembersActivity ref) {
        return ref.selectedList;
    }

    public static GroupAddSystemAdapter getDisplayAdapter(ContactAddGroupMembersActivity ref) {
        return ref.mDisplayAdapter;
    }

    public static Activity getActivity(ContactAddGroupMembersActivity ref) {
        return ref.mActivity;
    }
}
