/*
 * Shows the member list of one group, or of the current chat when no group is passed in, and keeps
 * that list in step with group changes. When a GroupModel arrives in the intent, an edit adapter
 * lists its members. The adapter reports accept, ignore and delete actions back through the
 * GroupEditListener methods, and deletions are sent to GroupMgr. Answers come back through
 * GroupResponseListener and are matched by command cookie, while broadcasts trigger reloads from
 * the group stores or close the screen. A search box appears once the list passes ten entries. Its
 * matching runs on DTBackgroundThread, with at most one task running and one newest task waiting.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.conversation.Conversation;
import app.group.GroupServiceManager;

import java.util.ArrayList;

import me.core.app.im.adapter.ChatGroupInfoAdapter;
import me.core.app.im.adapter.ContactGroupEditAdapter;
import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.DTUpdateGroupUsersCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactGroupEditManager;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.GroupResponseListener;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.log.TZLog;
import grouptype.GroupTypeUtil;
import app.callhistory.db.ContactDbManager;

public class GroupMembersActivity extends DTActivity implements View.OnClickListener, ContactGroupEditAdapter.GroupEditListener, GroupResponseListener {
    private static final String TAG = "GroupMembersActivity";
    private static final int SHOW_INPUT_METHOD = 1;
    /**
     * Built as a field with the no-argument constructor, so it posts to the thread that creates
     * the activity. Search tasks use it to return their results to that thread, and the clear
     * button uses it for the delayed keyboard message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_INPUT_METHOD:
                    ToolsForAll.ShowInputMethod(GroupMembersActivity.this);
                    break;
            }
        }
    };

    private ListView mGroupMemberListView;

    private BroadcastReceiver groupEditReceiver;

    /**
     * Stays null until refreshGroupUI first sees more than ten entries, and the hide check in
     * onDeleteGroupUserResponse relies on that null.
     */
    private View mGroupMemberSearchLayout;
    private ImageView mSearchClearImg;
    private EditText mSearchEdit;
    private View mSearchResultNull;
    private FrameLayout mNormalDisplayLayout;
    private FrameLayout mSearchResultLayout;
    private ListView mGroupMemberSearchListView;
    /**
     * Created lazily on the first non-empty search result and reused for later results.
     */
    private ContactGroupEditAdapter mSearchResultAdapter;

    /**
     * A null value selects conversation mode in refreshGroupUI. Reloads replace it with the stored
     * copy, which can itself come back null.
     */
    private GroupModel mGroupModel;
    private ContactGroupEditAdapter mContactGroupEditAdapter;

    private TextView mGroupMemberNum;
    private boolean mIsGroupOwner;
    private boolean mIsPendingMembers;      // 是否展示未认证成员列表
    private String mTitleStr;
    /**
     * Holds the cookie returned by deleteGroupUsers. onDeleteGroupUserResponse and
     * onUpdateGroupNameResponse ignore responses carrying any other cookie.
     */
    private int mCommandCookie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);
        init();
    }

    private void init() {
        findViewById(R.id.group_members_back).setOnClickListener(this);
        mGroupMemberListView = (ListView) findViewById(R.id.group_edit_member_list);
        mGroupMemberNum = (TextView) findViewById(R.id.group_members_num);
        // The no-verify tip view shows in place of the list whenever the adapter is empty.
        mGroupMemberListView.setEmptyView(findViewById(R.id.ll_no_verify_members_tip));
        Intent intent = getIntent();
        mGroupModel = (GroupModel) intent.getSerializableExtra("GroupModel");
        mIsGroupOwner = intent.getBooleanExtra("isGroupOwner", false);
        mIsPendingMembers = intent.getBooleanExtra("isPendingMember", false);
        // The pending flag wins over the model check: isPendingMember true with a GroupModel
        // present still gives the pending-members title.
        if(mIsPendingMembers) {
            mTitleStr = getString(R.string.chat_setting_pending_members);
        } else if(mGroupModel != null) {
            mTitleStr = getString(R.string.group_edit_member);
        } else {
            mTitleStr = getString(R.string.messages_group_chat_infolist_title);
        }

        // Must run after mGroupModel, mIsPendingMembers and mTitleStr are set, since it builds the
        // adapter and the header text from them.
        refreshGroupUI();
        GroupMgr.getInstance().addListener(this);
        // Non-PSTN groups passed as a model listen only for refresh-complete. PSTN groups and
        // conversation mode (null model) also listen for leave and flag-update broadcasts.
        if(mGroupModel != null && !GroupTypeUtil.isPstnGroup(mGroupModel.getGroupType())) {
            GroupMgr.getInstance().addListener(this);
            groupEditReceiver = new GroupEditReceiver();
            IntentFilter groupFilter = new IntentFilter(BroadcastAction.GROUP_REFRESH_COMPLETE);
            this.registerReceiver(groupEditReceiver, groupFilter);
        } else {
            groupEditReceiver = new GroupEditReceiver();
            IntentFilter groupFilter = new IntentFilter();
            groupFilter.addAction(BroadcastAction.PSTN_GROUP_LEAVE_SUCCESSUL);
            groupFilter.addAction(BroadcastAction.GROUP_REFRESH_COMPLETE);
            groupFilter.addAction(BroadcastAction.GROUP_FLAG_UPDATE);
            this.registerReceiver(groupEditReceiver, groupFilter);
        }
    }

    private void initSearchView(){
        mSearchClearImg = (ImageView) findViewById(R.id.iv_search_clear);
        mSearchEdit = (EditText) findViewById(R.id.search_contact_edit);
        // The watcher is attached before the setText("") below. That call therefore fires
        // afterTextChanged with an empty keyword and runs the reset path once.
        mSearchEdit.addTextChangedListener(new SearchTextWatcher());
        mSearchResultNull = findViewById(R.id.group_members_search_null);
        mNormalDisplayLayout = (FrameLayout) findViewById(R.id.group_members_content);
        mSearchResultLayout = (FrameLayout) findViewById(R.id.group_members_search_content);
        mGroupMemberSearchListView = (ListView) findViewById(R.id.group_member_search_list);
        
        mNormalDisplayLayout.setVisibility(View.VISIBLE);
        mSearchResultLayout.setVisibility(View.GONE);
        mSearchEdit.setText("");
        mSearchEdit.setFocusable(true);
        mSearchEdit.setFocusableInTouchMode(true);
        mSearchEdit.requestFocus();
        mSearchEdit.requestFocusFromTouch();
        
        mSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsForAll.showSoftInputMethod(GroupMembersActivity.this, mSearchEdit);
            }
        });
        // Only the IME search key is consumed, and it just hides the keyboard, because results
        // already follow every text change through the watcher.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ToolsForAll.hideSoftInputMethod(GroupMembersActivity.this);
                    return true;
                } else {
                    return false;
                }
            }
        });
        
        // Clearing the text resets the search through the watcher. The SHOW_INPUT_METHOD message,
        // sent 100 ms later, reopens the keyboard.
        mSearchClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEdit.setText("");
                mHandler.sendEmptyMessageDelayed(SHOW_INPUT_METHOD, 100);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.group_members_back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GroupMgr.getInstance().removeListener(this);
        // Both branches of init assign the receiver, so this is only null if init never completed.
        if(groupEditReceiver != null) {
            unregisterReceiver(groupEditReceiver);
        }
    }

    /**
     * Left empty: this screen never adds groups, but the listener interface requires the method.
     */
    @Override
    public void onAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd cmd) {

    }

    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse response) {
        // The delete-group cookie is owned by GroupMgr, so it is read here before the
        // comparison. It is kept in a local so any cookie left from a member deletion stays.
        int deleteCookie = GroupMgr.getInstance().getPendingDeleteCookie();
        // The dialog closes only for the delete command GroupMgr is tracking. On error code 0 the
        // caller gets RESULT_OK and the screen closes; otherwise the screen stays open.
        if (deleteCookie == response.getCommandCookie()) {
            dismissWaitingDialog();
            if (response.getErrCode() == 0) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onDeleteGroupUserResponse(DTUpdateGroupUsersResponse response, ArrayList<Long> groupIDsLongs) {
        // Responses for other commands return here without touching the waiting dialog.
        if (mCommandCookie != response.getCommandCookie()) {
            return;
        }
        // Example: with 12 members, deleting 3 ids leaves 9. The header then reads "title (9)",
        // and because 9 < 10 a visible search bar is hidden. At exactly 10 the bar keeps its
        // current state, since it appears only above 10 and hides only below 10.
        if (response.getErrCode() == 0) {
            // The group is re-read from the store for its type and the deleted ids are removed from
            // that copy, so the list stays in step even before a refresh broadcast arrives.
            if (GroupTypeUtil.isPstnGroup(mGroupModel.getGroupType())) {
                mGroupModel = GroupServiceManager.getInstance().getGroup(mGroupModel.getGroupId());
            } else {
                mGroupModel = ContactDataManager.getInstance().getGroupById(mGroupModel.getGroupId());
            }
            if (mGroupModel != null) {
                for (Long userId : groupIDsLongs) {
                    mGroupModel.removeItemByUserId(userId);
                }
                mContactGroupEditAdapter.setItems(mGroupModel.getUserList(mIsPendingMembers));
                mContactGroupEditAdapter.notifyDataSetChanged();
                mGroupMemberNum.setText(mTitleStr + " (" + mContactGroupEditAdapter.getCount() + ")");
                // 判断搜索View是否要影藏
                if(mContactGroupEditAdapter.getCount() < 10 && mGroupMemberSearchLayout != null && mGroupMemberSearchLayout.getVisibility() == View.VISIBLE) {
                    mGroupMemberSearchLayout.setVisibility(View.GONE);
                }
            }
        }
        // Reached for matching cookies on both success and failure, so the dialog from
        // deleteSubUser always closes.
        dismissWaitingDialog();
    }

    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {
        // Called before the cookie check, so any name-update response closes the dialog, even one
        // this screen did not send.
        dismissWaitingDialog();
        if (mCommandCookie != response.getCommandCookie()) {
            return;
        }
        if (response.getErrCode() == 0) {
            GroupModel groupModel = ContactDataManager.getInstance().getGroupById(response.groupID);
            if (groupModel != null) {
                // Copies the name held by this screen's model into the stored group, then has
                // ContactGroupEditManager send its notify message for that group id.
                groupModel.setGroupName(mGroupModel.getGroupName());
                ContactGroupEditManager.getInstance().sendNotifyMessage(response.groupID);
            }
        }
    }

    @Override
    public void acceptUserAsGroupMember(long groupId, ContactListItemModel contactItem) {
        // The dialog stays up until GroupMgr runs the onComplete callback below.
        showWaitingDialog(R.string.update_group_notice);
        GroupMgr.getInstance().addUserToGroup(groupId, contactItem, new GroupMgr.Callback2() {
            @Override
            public void onComplete() {
                dismissWaitingDialog();
                // The current model is read into a local first, because the store lookup that
                // follows may replace the field with null.
                GroupModel group = mGroupModel;
                if(group != null) {
                    long groupId = group.getGroupId();
                    if(GroupTypeUtil.isPstnGroup(mGroupModel.getGroupType())) {
                        mGroupModel = GroupServiceManager.getInstance().getGroup(groupId);
                    } else {
                        mGroupModel = ContactDataManager.getInstance().getGroupById(groupId);
                    }
                    if(mGroupModel != null) {
                        mGroupMemberNum.setText(mTitleStr + " (" + mContactGroupEditAdapter.getCount() + ")");
                    }
                }
                mContactGroupEditAdapter.notifyDataSetChanged();
                // Closes the screen once nothing is left, for example after the last pending
                // member is accepted.
                if(mContactGroupEditAdapter.getCount() <= 0) {
                    finish();
                }
            }
        });
    }

    @Override
    public void ignoreUserAsGroupMember(long groupId, ContactListItemModel contactItem) {
        if(mGroupModel != null) {
            if(GroupTypeUtil.isPstnGroup(mGroupModel.getGroupType())) {
                mGroupModel = GroupServiceManager.getInstance().getGroup(groupId);
            } else {
                mGroupModel = ContactDataManager.getInstance().getGroupById(groupId);
            }
            if(mGroupModel != null) {
                mGroupMemberNum.setText(mTitleStr + " (" + mContactGroupEditAdapter.getCount() + ")");
            }
        }
        mContactGroupEditAdapter.notifyDataSetChanged();
        if(mContactGroupEditAdapter.getCount() <= 0) {
            finish();
        }
    }

    @Override
    public void deleteSubUser(long groupId, ArrayList<Long> groupIDsLongs) {
        showWaitingDialog(R.string.update_group_notice);
        // A second delete issued before the first answers overwrites this cookie, so only the
        // later response is acted on.
        mCommandCookie = GroupMgr.getInstance().deleteGroupUsers(groupId, groupIDsLongs);
    }

    /**
     * Two modes. With a model, the edit adapter is built once and later calls only swap its items.
     * Without one, the members of ChatMgr's current conversation are shown in a new read-only
     * ChatGroupInfoAdapter.
     */
    private void refreshGroupUI() {
        if (mGroupModel != null) {
            ArrayList<ContactListItemModel> itemModelArrayList = mGroupModel.getUserList(mIsPendingMembers);
            if (mContactGroupEditAdapter == null) {
                mContactGroupEditAdapter = new ContactGroupEditAdapter(GroupMembersActivity.this,
                        mGroupModel,
                        mGroupModel.getGroupId(),
                        mGroupModel.getGroupType(),
                        mGroupModel.getGroupOwnerId(),
                        itemModelArrayList,
                        mIsGroupOwner);
                mContactGroupEditAdapter.setListener(this);
                mGroupMemberListView.setAdapter(mContactGroupEditAdapter);

            } else {
                mContactGroupEditAdapter.setItems(itemModelArrayList);
                mContactGroupEditAdapter.notifyDataSetChanged();
            }
            // 群聊成员是否是超过十个，超过的话展示搜索view
            if (mContactGroupEditAdapter.getCount() > 10) {
                mGroupMemberSearchLayout = findViewById(R.id.group_members_search_layout);
                mGroupMemberSearchLayout.setVisibility(View.VISIBLE);
                if (mSearchEdit == null) {
                    initSearchView();
                }
            }
            mGroupMemberNum.setText(mTitleStr + " (" + mContactGroupEditAdapter.getCount() + ")");
        } else {
            Conversation c = ChatMgr.getInstance().getCurrentConversation();
            ArrayList groupMembers = c.getMembers();
            ChatGroupInfoAdapter adapter = new ChatGroupInfoAdapter(this, groupMembers, c.getType());
            mGroupMemberListView.setAdapter(adapter);
            mGroupMemberNum.setText(mTitleStr + " (" + adapter.getCount() + ")");
        }
    }

    /**
     * pending holds the newest task waiting for a slot, and handling holds the task currently
     * posted. Both are written only from afterTextChanged and from runnables run through mHandler.
     */
    PhoneBookSearchTask pendingPhoneBookSearchThread;
    PhoneBookSearchTask handlingPhoneBookSearchThread;

    /**
     * The user list is fetched once, at construction in initSearchView. Later reloads replace
     * mGroupModel, but this watcher keeps searching the list it got then.
     */
    public class SearchTextWatcher implements TextWatcher {
        public ArrayList userList;
        public String keyword;
        
        public SearchTextWatcher(){
            if(mGroupModel != null) {
                userList = mGroupModel.getUserList(mIsPendingMembers);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so input of only spaces counts as empty and takes the reset path.
            keyword = s.toString().trim();
            if (keyword.length() == 0) {
                // Dropping the queued task stops another search from being chained. The reset
                // itself passes through the background thread before reaching mHandler.
                pendingPhoneBookSearchThread = null;
                DTBackgroundThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSearchResultLayout.setVisibility(View.GONE);
                                mSearchClearImg.setVisibility(View.GONE);
                                mNormalDisplayLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            } else {
                // Each keystroke replaces the waiting task, so only the newest keyword survives.
                // Example: typing "a", "ab", "abc" quickly while "a" runs leaves "abc" pending,
                // and "ab" never runs.
                pendingPhoneBookSearchThread = new PhoneBookSearchTask(keyword, userList);
                if (handlingPhoneBookSearchThread == null) {
                    handlingPhoneBookSearchThread = pendingPhoneBookSearchThread;
                    pendingPhoneBookSearchThread = null;
                    DTBackgroundThread.getInstance().post(handlingPhoneBookSearchThread);
                }
            }
        }
    }

    /**
     * Does the matching on DTBackgroundThread, then posts the view updates and the hand-off to the
     * next task back through mHandler.
     */
    public class PhoneBookSearchTask implements Runnable {

        public String keyword;
        public ArrayList userList;
        public ArrayList searchResults;

        public PhoneBookSearchTask(String keyword, ArrayList userList) {
            this.keyword = keyword;
            this.userList = userList;
        }

        @Override
        public void run() {
            searchResults = ContactDbManager.getMatchedContactList(userList, keyword);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSearchClearImg.setVisibility(View.VISIBLE);
                    mNormalDisplayLayout.setVisibility(View.GONE);
                    mSearchResultLayout.setVisibility(View.VISIBLE);
                    if (searchResults.size() == 0) {
                        mGroupMemberSearchListView.setVisibility(View.GONE);
                        mSearchResultNull.setVisibility(View.VISIBLE);
                    } else {
                        mSearchResultNull.setVisibility(View.GONE);
                        mGroupMemberSearchListView.setVisibility(View.VISIBLE);
                        // The adapter is built with the full member list and then given the
                        // results. Long-click is turned off for search results.
                        if (mSearchResultAdapter == null) {
                            mSearchResultAdapter = new ContactGroupEditAdapter(GroupMembersActivity.this,
                                    mGroupModel,
                                    mGroupModel.getGroupId(),
                                    mGroupModel.getGroupType(),
                                    mGroupModel.getGroupOwnerId(),
                                    mGroupModel.getUserList(mIsPendingMembers),
                                    mIsGroupOwner);
                            mSearchResultAdapter.setLongClickEnabled(false);
                            mSearchResultAdapter.setItems(searchResults);
                            mGroupMemberSearchListView.setAdapter(mSearchResultAdapter);
                        } else {
                            mSearchResultAdapter.setItems(searchResults);
                            mSearchResultAdapter.notifyDataSetChanged();
                        }
                    }
                    // Chains the waiting task, if any. Otherwise handling is cleared so the next
                    // keystroke posts its search at once.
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
    }

    /**
     * Left empty: adding members goes through GroupMgr.addUserToGroup with its own callback, not
     * through this response.
     */
    @Override
    public void onAddGroupUsersResponse(DTUpdateGroupUsersResponse response, DTUpdateGroupUsersCmd cmd) {

    }

    /**
     * Receives group broadcasts for this screen and either closes it, reloads the model and
     * redraws the list, or checks that the group still exists.
     */
    public class GroupEditReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastAction.PSTN_GROUP_LEAVE_SUCCESSUL.equals(intent.getAction())) {
                // A missing extra reads as 0, which only matches a group whose id is 0.
                long groupId = intent.getLongExtra("groupId", 0);
                GroupModel groupModel = mGroupModel;
                if (null != groupModel
                        && groupModel.getGroupId() == groupId ) {
                    TZLog.d(TAG, " Leave group successfully");
                    finish();
                }
            } else if (BroadcastAction.GROUP_REFRESH_COMPLETE.equals(intent.getAction())) {
                // The model is reloaded from the store that fits its type. If the reload returns
                // null, refreshGroupUI falls into its conversation branch and shows the current
                // chat's members.
                GroupModel group = mGroupModel;
                if (null != group) {
                    long groupId = group.getGroupId();
                    if(GroupTypeUtil.isPstnGroup(mGroupModel.getGroupType())) {
                        mGroupModel = GroupServiceManager.getInstance().getGroup(groupId);
                    } else {
                        mGroupModel = ContactDataManager.getInstance().getGroupById(groupId);
                    }
                }
                refreshGroupUI();
            } else if (BroadcastAction.GROUP_FLAG_UPDATE.equals(intent.getAction())) {
                long groupId = intent.getLongExtra("groupId", 0);
                GroupModel groupModel = mGroupModel;
                if(null != groupModel && groupModel.getGroupId() == groupId) {
                    // This lookup always uses GroupServiceManager, whatever the group type, and
                    // the screen closes when no group is found.
                    mGroupModel = GroupServiceManager.getInstance().getGroup(groupId);
                    if(mGroupModel == null) {
                        finish();
                    }
                }
            }
        }
    }
}
