/*
 * Lets the user name a new group, optionally pick an avatar photo, and then create the group,
 * either from scratch or from an existing conversation. With no conversation id in the intent, the
 * name and photo bytes are handed to the member picker, and its OK result is passed back to the
 * caller. With a conversation id, an already known group is saved through a request whose
 * completion arrives as a SaveGroupToFriendListEvent. Otherwise the conversation's known members
 * plus the current user are sent as a create-group command and then an add-users command, with
 * each response matched by its command cookie. After success, any picked photo is uploaded before
 * the chat for the group is opened.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import app.callhistory.db.ContactDbManager;
import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.ConversationMgr;
import app.group.GroupServiceManager;
import grouptype.GroupTypeUtil;
import app.stats.GaTracker;
import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.DTUpdateGroupUsersCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.SaveGroupToFriendListEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.CameraPhotoManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.GroupResponseListener;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForGroupName;
import me.core.app.im.util.ToolsForImage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateGroupActivity extends DTActivity implements View.OnClickListener, GroupResponseListener {
    private static final String tag = "CreateGroupActivity";

    private DTActivity mActivity;
    private EditText etName;
    private Button btnOk;
    private LinearLayout btnBack;
    private ImageView ibHeadImg;

    public static final String CONVERSATION_ID = "conversation_id";
    /**
     * Holds -1 when the intent carries no CONVERSATION_ID extra. That value sends the OK action
     * down the member-picker path instead of the conversation-based paths.
     */
    private long conversationId;

    public static final int GROUP_TYPE_OWNER = 1;
    public static final int GROUP_TYPE_SMSGROUP = 2;
    /**
     * Decides which group model toGroupEditActivity opens. OWNER uses the locally built
     * mGroupModel, and SMSGROUP looks the group up again by conversationId.
     */
    private int mCurrentGroupType = GROUP_TYPE_OWNER;

    /**
     * The contacts matched from the conversation's members, excluding the current user. They are
     * added to mGroupModel only once the add-users response succeeds.
     */
    private ArrayList<ContactListItemModel> groupSubUsers;

    /**
     * Set once a group has been created or saved, so that the upload result handlers open the
     * group chat instead of just finishing.
     */
    private boolean bToGroupEditActivity = false;
    private GroupModel mGroupModel;

    /**
     * Encoded bytes of the picked avatar, or null when none was picked. A non-null value makes
     * both completion paths upload the image before navigating.
     */
    private byte[] mPhotoByte;
    /**
     * Cookie of the last group command sent. Responses carrying any other cookie are logged and
     * ignored.
     */
    private int mCommandCookie = 0;

    /**
     * Receives the avatar upload result and forwards it to mHandler as a message, so that the
     * toast and navigation run through the handler.
     */
    public class HdImageUploadListener implements HdImageManager.UploadListener {
        public boolean cancelled = false;

        @Override
        public boolean isUploadCanceled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void onUploadSuccess(long elraniaId) {
            // After a timeout has marked the upload cancelled, a late success only closes the
            // dialog. No success message is posted, because the timeout path has already reported
            // the failure.
            if (isUploadCanceled()) {
                dismissWaitingDialog();
                return;
            }

            dismissWaitingDialog();
            mHandler.sendEmptyMessage(UPLOAD_HDIMAGE_SUCC);
        }

        @Override
        public void onUploadFailed(long elraniaId) {
            // Failure is never suppressed by the cancelled flag. The timeout path calls this
            // directly when stopUpload returns false.
            dismissWaitingDialog();
            mHandler.sendEmptyMessage(UPLOAD_HDIMAGE_FAIL);
        }
    }

    private HdImageUploadListener mImageUploaderListener;

    private final int SHOW_EDIT_INPUT = 12;
    private final int UPLOAD_HDIMAGE_SUCC = 31;
    private final int UPLOAD_HDIMAGE_FAIL = 32;

    /**
     * The handler is built without an explicit Looper, so it uses the looper of the thread that
     * constructs the activity. Its messages are therefore processed there, along with the other UI
     * work.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SHOW_EDIT_INPUT: {
                    showSoftInput();
                }
                break;
                case UPLOAD_HDIMAGE_SUCC: {
                    Context c = CreateGroupActivity.this;
                    Toast t = Toast.makeText(c,
                            c.getResources().getString(R.string.upload_group_hdimage_succ), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    if (bToGroupEditActivity) {
                        toGroupEditActivity(mCurrentGroupType);
                    } else {
                        finish();
                    }
                }
                break;
                case UPLOAD_HDIMAGE_FAIL: {
                    // Passing null resets the avatar view to the default head bitmap, so a photo
                    // that was not uploaded is not left on screen.
                    setProfileIcon(null);
                    Context c = CreateGroupActivity.this;
                    Toast t = Toast.makeText(c,
                            c.getResources().getString(R.string.upload_group_hdimage_fail), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    if (bToGroupEditActivity) {
                        toGroupEditActivity(mCurrentGroupType);
                    } else {
                        finish();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        GaTracker.getInstance().trackScreen("CreateGroupActivity");

        adjustResize(this);

        mActivity = this;
        etName = (EditText) findViewById(R.id.create_group_et_name);
        btnOk = (Button) findViewById(R.id.create_group_btn_ok);
        btnBack = (LinearLayout) findViewById(R.id.create_group_btn_back);
        ibHeadImg = (ImageView) findViewById(R.id.create_group_camera_view);

        conversationId = getIntent().getLongExtra(CONVERSATION_ID, -1);
        // The group response listener is registered only when a conversation id is present,
        // because only those paths send group commands.
        if (conversationId != -1) {
            GroupMgr.getInstance().addListener(this);
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        btnOk.setOnClickListener(this);
        ibHeadImg.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // OK stays disabled until the name has at least one character. For example,
                // deleting the last character disables it again.
                btnOk.setEnabled(text.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Showing the keyboard is delayed 300 ms, presumably until the layout is up, through the
        // SHOW_EDIT_INPUT message.
        mHandler.sendEmptyMessageDelayed(SHOW_EDIT_INPUT, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
        EventBus.getDefault().unregister(this);
        // Removal runs even when addListener was skipped because no conversation id was given.
        GroupMgr.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_group_btn_ok:
                okClickOKAction();
                break;
            case R.id.create_group_camera_view:
                if (mActivity != null) {
                    hideSoftInput();
                    DTApplication.getInstance().setScreenLabel("group");
                    CameraPhotoManager.getInstance().showChooseDialog(mActivity);
                }
                break;
            case R.id.create_group_btn_back:
                if (mActivity != null) {
                    ToolsForAll.CollapseSoftInputMethod(mActivity, etName);
                }
                // Clears any photo bytes stashed for the member picker, so that cancelling does
                // not leave them for a later screen.
                GroupMgr.sharedBuffer = null;
                finish();
                break;
            default:
                break;
        }
    }

    private void showSoftInput() {
        if (etName != null && mActivity != null) {
            // Collapses first, then focuses the field and asks for the keyboard again.
            ToolsForAll.CollapseSoftInputMethod(mActivity, etName);
            etName.setFocusable(true);
            etName.requestFocus();
            ToolsForAll.ShowInputMethod(mActivity);
        }
    }

    private void hideSoftInput() {
        if (etName != null && mActivity != null) {
            ToolsForAll.CollapseSoftInputMethod(mActivity, etName);
            ToolsForAll.hideSoftInputMethod(mActivity);
        }
    }

    private void okClickOKAction() {
        String groupName = etName.getText().toString();
        // ToolsForGroupName.show is treated as the validity check: nothing happens unless it
        // returns true.
        if (mActivity != null && ToolsForGroupName.show(groupName, mActivity)) {
            if (conversationId != -1) {
                GroupModel gp = GroupServiceManager.getInstance().getGroup(conversationId);
                // A group already registered under this conversation id only needs saving. The
                // reply arrives as a SaveGroupToFriendListEvent, not through the
                // GroupResponseListener callbacks.
                if (gp != null) {
                    GroupMgr.sharedBuffer = null;
                    GroupServiceManager.getInstance().sendSaveGroupToFriendListRequest(conversationId, groupName);
                } else {
                    createGroupFromExistConversation(groupName);
                }
            } else {
                // The photo bytes travel to the member picker through this static buffer rather
                // than through the intent.
                GroupMgr.sharedBuffer = mPhotoByte;
                gotoSelectGroupMemberForCreate(groupName);
            }
        }
    }

    private void gotoSelectGroupMemberForCreate(String groupName) {
        // A placeholder model: the ids and counters are zero because the group does not exist on
        // the server yet.
        GroupModel groupModel = new GroupModel();
        groupModel.setGroupId(0);
        groupModel.setGroupName(ToolsForGroupName.getName(groupName));
        groupModel.setElraniaId(0);
        groupModel.setCallCount(0);
        groupModel.setMsgCount(0);
        Intent intent = new Intent(mActivity, ContactAddGroupMembersActivity.class);
        intent.putExtra("GroupModel", groupModel);
        intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.CREATE);
        // Request code 5010 is matched in onActivityResult, which forwards the picker's OK result
        // and finishes.
        mActivity.startActivityForResult(intent, 5010);
    }

    private void createGroupFromExistConversation(String groupName) {
        Conversation conversation = ConversationMgr.getInstance().getConversation(String.valueOf(conversationId));
        if (conversation != null) {
            ArrayList<DTGroupContact> subUsers = new ArrayList<>();
            ArrayList<ConversationMember> members = conversation.getMembers();
            if (members != null && !members.isEmpty()) {
                groupSubUsers = new ArrayList<>();
                for (ConversationMember member : members) {
                    // Member user ids are stored as strings. Long.parseLong throws if one is not
                    // numeric.
                    long userId = Long.parseLong(member.getUserId());
                    ContactListItemModel c = ContactDataManager.getInstance().getContactById(userId);
                    // Members with no matching contact are skipped for both lists. For example,
                    // three members with one unknown, plus the current user, give three subUsers
                    // and two groupSubUsers.
                    if (c != null) {
                        DTGroupContact groupContact = new DTGroupContact();
                        groupContact.elraniaID = c.getElraniaId();
                        groupContact.userID = c.getUserId();
                        groupContact.displayName = c.getContactNameForUI();
                        groupContact.contactId = c.getContactId();
                        subUsers.add(groupContact);
                        groupSubUsers.add(c);
                    }
                }
            }
            // Put me as group member
            DTGroupContact groupContactMe = new DTGroupContact();
            groupContactMe.userID = Long.parseLong(AccountManager2.getInstance().getUserIdValue());
            groupContactMe.elraniaID = Long.parseLong(AccountManager2.getInstance().getElraniaId());
            groupContactMe.displayName = MyProfileManager.getProfile().getFullName();
            subUsers.add(groupContactMe);
            mGroupModel = new GroupModel();
            mGroupModel.setGroupName(groupName);
            mGroupModel.setGroupType(6);
            mGroupModel.setGroupOwnerId(Long.parseLong(AccountManager2.getInstance().getUserIdValue()));

            // The returned cookie identifies this create command, and onAddGroupResponse accepts
            // only a response carrying it.
            mCommandCookie = GroupMgr.getInstance().createGroup(groupName, subUsers, 6, true);
            showWaitingDialog(R.string.create_group_notice);
        }
    }

    private void toGroupEditActivity(int groupType) {
        if (groupType == GROUP_TYPE_OWNER) {
            // Get current group conversation
            String groupConversationId = String.valueOf(mGroupModel.getGroupId());
            // The group id from the add-group response is used as the conversation id for the chat
            // view.
            ChatMgr.getInstance().changeViewToChatForGroup(groupConversationId, mGroupModel, mActivity);
            finish();
        } else if (groupType == GROUP_TYPE_SMSGROUP) {
            // For the SMS group path, the model is fetched again by conversationId. A group was
            // found under that id before the save request was sent.
            GroupModel currentGroup = GroupServiceManager.getInstance().getGroup(conversationId);
            String groupConversationId = String.valueOf(currentGroup.getGroupId());
            ChatMgr.getInstance().changeViewToChatForGroup(groupConversationId, currentGroup, mActivity);
            finish();
        }
    }

    @Override
    public void onAddGroupResponse(DTAddGroupResponse resp, DTAddGroupCmd cmd) {
        if (resp.getCommandCookie() != mCommandCookie) {
            String msg = String.format("The commandCookie(%d) of response is not equal(%d)",
                    resp.getCommandCookie(), mCommandCookie);
            TZLog.d(tag, msg);
            return;
        }

        // Only type 6 groups are handled here, which is the type this activity requests. Responses
        // resolving to other types fall through without action.
        int groupType = GroupTypeUtil.getGroupTypeFromId(resp.groupID);
        TZLog.i(tag, "onAddGroupResponse is called!  errorCode = " + resp.getErrCode() +
                " groupType = " + groupType + " groupName = " + cmd.groupName);
        if (groupType == 6) {
            if (resp.getErrCode() == 0) {
                mGroupModel.setElraniaId(resp.elraniaID);
                mGroupModel.setGroupId(resp.groupID);
                mGroupModel.setGroupVersion(resp.groupVersion);

                // Reassigning the cookie makes the add-users response the only one the next
                // callback accepts. Because of this, the create response can no longer match after
                // this step.
                mCommandCookie = GroupMgr.getInstance().addGroupUsers(resp.groupID, cmd.subUsers);
            } else {
                dismissWaitingDialog();
                finish();
            }
        }
    }

    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse resp) {

    }

    @Override
    public void onAddGroupUsersResponse(DTUpdateGroupUsersResponse resp, DTUpdateGroupUsersCmd cmd) {
        if (resp.getCommandCookie() != mCommandCookie) {
            String msg = String.format("commandCookie(%d) is not equal to cookie of response(%d)",
                    mCommandCookie, resp.getCommandCookie());
            TZLog.d(tag, msg);
            return;
        }

        TZLog.i(tag, "onAddGroupUsersResponse is called! groupId = " + resp.groupID);
        // The waiting dialog closes on any matching response, whether it succeeded or failed.
        dismissWaitingDialog();
        if (resp.getErrCode() == 0) {
            mGroupModel.setGroupVersion(resp.groupVersion);
            mGroupModel.addSubUserList(groupSubUsers);
            mGroupModel.setUserCount(resp.userCount);

            bToGroupEditActivity = true;
            mCurrentGroupType = GROUP_TYPE_OWNER;

            // Reloads the group list in the background so that it includes the new group.
            ContactDbManager.initGroupListAsync();
        }

        // Without a photo, the activity finishes, after opening the chat if the users were added.
        // With a photo, the upload runs even when adding users failed, and its handler decides the
        // next screen.
        if (mPhotoByte == null) {
            if (bToGroupEditActivity) {
                toGroupEditActivity(mCurrentGroupType);
            }
            finish();
        } else {
            hideSoftInput();
            uploadSmsGroupHdImage(resp.groupID);
        }
    }

    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse resp) {

    }

    @Override
    public void onDeleteGroupUserResponse(DTUpdateGroupUsersResponse resp, ArrayList<Long> userid) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed sub-activities are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 6020, 6021 and 6022 are the camera, gallery and clip steps started through
                // CameraPhotoManager. The first two lead into clipping, and the clip result
                // returns its file path under clipImagePath.
                case 6020:
                    CameraPhotoManager.getInstance().startCropCapturedPhoto(mActivity);
                    break;
                case 6021:
                    if (data != null && data.getData() != null) {
                        CameraPhotoManager.getInstance().startClipPhoto(mActivity, data.getData(),
                                data.getData().getPath());
                    }
                    break;
                case 6022: {
                    String path = data.getStringExtra("clipImagePath");
                    if (path != null) {
                        Uri photoUri = Uri.fromFile(new File(path));
                        onPhotoPicked(photoUri);
                    }
                }
                break;
                case 5010: {
                    // The member picker's result is passed through unchanged to whoever started
                    // this activity.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            }
        }
    }

    public void onPhotoPicked(Uri uri) {
        TZLog.i(tag, "onPhotoPicked");
        if (uri != null) {
            setProfileIcon(ToolsForImage.getFilePathFromURI(this, uri));
            // The view gets a decoded file path, while the upload uses these raw bytes. Once both
            // are read, the temporary camera file is deleted.
            mPhotoByte = ToolsForAll.getPhotoFromURI(uri);

            CameraPhotoManager.getInstance().deleteTakePhotoFile();
        } else {
            Toast.makeText(this, "Save photo image failed!", Toast.LENGTH_SHORT).show();
        }
    }

    private void setProfileIcon(String imagePath) {
        ibHeadImg.setBackground(null);
        ibHeadImg.setPadding(0, 0, 0, 0);
        // A null or empty path falls back to the default head bitmap. A path that fails to decode
        // leaves the view blank, because its background was cleared above.
        if (imagePath != null && !"".equals(imagePath)) {
            Bitmap b = ToolsForImage.getDefaultCropedBitmap(imagePath);
            if (b != null) {
                b = HeadImgMgr.getInstance().convertToCircleImage(b);
                ibHeadImg.setImageBitmap(b);
            }
        } else {
            Bitmap b = HeadImgMgr.getInstance().getDefaultHeadBitmap(false, 0);
            ibHeadImg.setImageBitmap(b);
        }
    }

    private void uploadSmsGroupHdImage(final long groupId) {
        // An empty byte array is treated like no photo: the activity finishes without uploading.
        if (mPhotoByte != null && mPhotoByte.length > 0) {
            TZLog.d(tag, "create group upload hdimage............." + groupId);
            showUploadHdImageProgressDialog();
            mImageUploaderListener = new HdImageUploadListener();
            // A fresh listener is made for each upload, so the cancelled flag from an earlier
            // timeout does not carry over.
            HeadImgMgr.getInstance().saveAndUploadHeadImg(groupId, HeadImgMgr.HeaderType.Elrania, mPhotoByte, 4, mImageUploaderListener);
        } else {
            finish();
        }
    }

    private void showUploadHdImageProgressDialog() {
        TZLog.d(tag, "showUploadHdImageProgressDialog");
        // Waits up to 60 * 1000 ms, which is 60 seconds. The callback then marks the listener
        // cancelled and tries to stop the upload.
        showWaitingDialog(60 * 1000, R.string.uploading_hdimage, new DTActivity.TimeoutCallback() {
            @Override
            public void onTimeout() {
                TZLog.d(tag, "time out .....");
                mImageUploaderListener.setCancelled(true);

                // When stopUpload reports false, the failure callback is invoked manually so the
                // handler still shows the failure and navigates.
                if (!HdImageManager.getInstance().stopUpload()) {
                    // In case we can not stop upload, will call the callback
                    // manually.
                    mImageUploaderListener.onUploadFailed(0);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSaveGroupToFriendListEvent(SaveGroupToFriendListEvent event) {
        TZLog.d(tag, "onEventMainThread sms group create complete! " + event.groupId + " conversationId " + conversationId);
        // Events for other groups are ignored. A match marks the SMS group path, then either
        // uploads the photo first or opens the chat at once.
        if (event.groupId == conversationId) {
            bToGroupEditActivity = true;
            mCurrentGroupType = GROUP_TYPE_SMSGROUP;
            if (mPhotoByte != null) {
                hideSoftInput();
                uploadSmsGroupHdImage(event.groupId);
            } else {
                toGroupEditActivity(GROUP_TYPE_SMSGROUP);
            }
        }
    }
}
