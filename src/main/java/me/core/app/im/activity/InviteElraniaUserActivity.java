/*
 * Shows a screen for sending an invite with a short personal message to one user. It reads the
 * target's name, country code, public id and user id from intent extras and fills the header from
 * those values. If any of them is missing, it uses the cached profile instead, and if there is
 * none, it downloads the profile. initUI must run before getIntentDataAndRefreshUI, because the
 * latter fills and disables views that initUI finds. mUserInfo is the record that both displayHead
 * overloads and the send action share. When a download is started, the send button stays disabled
 * until handleEvent gets a successful event 276. The listener for that event is registered in
 * onCreate and removed in onDestroy.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.UpdateUIAfterInviteElraniaUserEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.InviteFriendManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCountryCode;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

import profile.ProfileCache;

public class InviteElraniaUserActivity extends DTActivity implements View.OnClickListener, UiEventListener {
    /**
     * Target user's values. After getIntentDataAndRefreshUI, a null or empty displayName, or a
     * countryCode or publicId of -1, means the intent did not carry that value.
     */
    public class UserInfo {
        public String displayName;
        public int countryCode;
        public long publicId;
        public long userId;
        public boolean followList;
    }

    private ImageView mHeadImg;
    private Button mSendLayout;
    private EditText mEditInviteMsg;
    private TextView mEditInviteMsgCount;
    private TextView mUserName;
    private TextView mElraniaId;
    private TextView mCountryCode;
    private UserInfo mUserInfo;

    static final String LOG_TAG = InviteElraniaUserActivity.class.getSimpleName();
    private static final String screenTag = "InviteElraniaUserActivity";

    private void initUI() {
        mSendLayout = findViewById(R.id.invite_elrania_user_send_layout);
        mSendLayout.setOnClickListener(this);
        LinearLayout buttonBack = findViewById(R.id.invite_elrania_user_back);
        buttonBack.setOnClickListener(this);

        mHeadImg = findViewById(R.id.invite_elrania_user_photo);
        mEditInviteMsg = findViewById(R.id.invite_elrania_user_msg);
        mEditInviteMsgCount = findViewById(R.id.invite_elrania_user_msg_text_count);
        mUserName = findViewById(R.id.invite_elrania_user_name);
        mElraniaId = findViewById(R.id.invite_elrania_user_id);
        mCountryCode = findViewById(R.id.invite_elrania_user_country);

        // The default message is built from the signed-in user's full name. The cursor is placed
        // at its end and the counter shows its length out of 100.
        String defMessage = getString(R.string.self_introduction_key, MyProfileManager.getMyProfile().fullName);
        mEditInviteMsg.setText(defMessage);
        int defSize = mEditInviteMsg.getText().toString().length();
        mEditInviteMsg.setSelection(defSize);
        mEditInviteMsgCount.setText(defSize + "/100");

        mEditInviteMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the message at 100 characters at most. A paste that makes it 130
                // characters is cut to its first 100, with the cursor moved to the end. The
                // setText call fires this watcher again, but that second pass sees exactly 100
                // characters and takes the else branch, so it goes only one level deep.
                if (s.toString().length() >= 101) {
                    String val = s.toString();
                    mEditInviteMsg.setText(val.substring(0, 100));
                    mEditInviteMsg.setSelection(100);
                    mEditInviteMsgCount.setText("100" + "/100");
                } else {
                    mEditInviteMsgCount.setText(s.toString().length() + "/100");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    /**
     * Copies a cached or downloaded profile into mUserInfo and then draws it; userId is left as it
     * was. A country value that Integer.parseInt rejects, including null, falls back to country
     * code 1.
     */
    private void displayHead(ImageView imageView, DTUserProfileInfo userProfileInfo) {
        this.mUserInfo.publicId = userProfileInfo.elraniaID;
        try {
            mUserInfo.countryCode = Integer.parseInt(userProfileInfo.address_country);
        }catch (NumberFormatException e) {
            TZLog.i(LOG_TAG, e.toString());
            mUserInfo.countryCode = 1;
        }

        mUserInfo.displayName = userProfileInfo.fullName;

        displayHead(imageView, mUserInfo);
    }

    /**
     * A contact model found for userId takes priority: its name and head image are shown.
     * Otherwise the values in userInfo are used. Both callers pass mUserInfo, so reading
     * mUserInfo.publicId here gives the same value as userInfo.publicId.
     */
    private void displayHead(ImageView imageView, UserInfo userInfo) {
        // Turns the numeric country code into an ISO code and then into a display name. It is
        // computed up front even on the path that hides the country row.
        String contryName = ToolsForCountryCode.GetCountryNameForIsoCode(ToolsForCountryCode.GetIsoCodeForCountryCode("" + userInfo.countryCode));
        ContactListItemModel listItemModel = ContactUtil.getLatestContactModel(userInfo.userId);
        if (listItemModel == null) {
            // With an empty name, the public id is shown in the name row, and the separate id and
            // country rows are hidden.
            if ("".equals(userInfo.displayName)) {
                mUserName.setText("" + userInfo.publicId);
                mElraniaId.setVisibility(View.GONE);
                mCountryCode.setVisibility(View.GONE);
            } else {
                mUserName.setText(userInfo.displayName);
                mElraniaId.setText(String.valueOf(mUserInfo.publicId));
                mCountryCode.setText(contryName);
            }

            HeadImgMgr.getInstance().displayHeadImgWithName(userInfo.userId, HeadImgMgr.HeaderType.Elrania, imageView, userInfo.displayName);
        } else {
            mUserName.setText(listItemModel.getContactNameForUI());
            mElraniaId.setText(String.valueOf(mUserInfo.publicId));
            mCountryCode.setText(contryName);

            HeadImgMgr.getInstance().displayContactHead(listItemModel.getContactId(), listItemModel.getUserId(), listItemModel.getSocialID(),
                    listItemModel.getPhotoUrl(), imageView);
        }
    }

    private void downloadUserProfile(long userId) {
        InviteFriendManager.getInstance().downloadUserProfile(userId);
    }

    /**
     * Missing extras come back as null for the name, -1 for the numbers and false for the flag.
     * The check below relies on those defaults.
     */
    private void getIntentDataAndRefreshUI() {
        mUserInfo = new UserInfo();
        mUserInfo.displayName = getIntent().getStringExtra("invite elrania user user info display name");
        mUserInfo.countryCode = getIntent().getIntExtra("invite elrania user user info country code", -1);
        mUserInfo.publicId = getIntent().getLongExtra("invite elrania user user info public id", -1);
        mUserInfo.userId = getIntent().getLongExtra("invite elrania user user info user id", -1);
        mUserInfo.followList = getIntent().getBooleanExtra("invite elrania user user info is follow list", false);
        // Any missing name, country or public id sends the lookup to the profile cache for userId,
        // and then to a download if the cache has nothing.
        if (TextUtils.isEmpty(mUserInfo.displayName) || mUserInfo.countryCode==-1 || mUserInfo.publicId==-1) {
            DTUserProfileInfo userProfileInfo = ProfileCache.getInstance().getProfile(mUserInfo.userId);
            if (userProfileInfo == null) {
                downloadUserProfile(mUserInfo.userId);
                // Sending stays blocked while the profile is unknown; handleEvent enables it again
                // on a successful response.
                mSendLayout.setEnabled(false);
            } else {
                displayHead(mHeadImg, userProfileInfo);
            }
        } else {
            displayHead(mHeadImg, mUserInfo);
        }
    }

    /**
     * Static accessors that hand other code this activity's message field and counter view.
     */
    public static EditText getInviteMsgEditText(InviteElraniaUserActivity activity) {
        return activity.mEditInviteMsg;
    }

    public static TextView getInviteMsgCountText(InviteElraniaUserActivity activity) {
        return activity.mEditInviteMsgCount;
    }

    /**
     * When showUnblockConfirm returns true, nothing is sent. Otherwise the trimmed message is
     * used, and the UI-update event for userId is posted before inviteFriendDirect is called,
     * without waiting on that call.
     */
    private void inviteElraniaUser(long userId) {
        boolean isBlock = BlockListManager.showUnblockConfirm(this, userId);
        if (isBlock) {
            return ;
        }

        String inviteMsg = mEditInviteMsg.getEditableText().toString().trim();
        TZLog.i(LOG_TAG, "invite content = " + inviteMsg);
        UpdateUIAfterInviteElraniaUserEvent updateUIEvent = new UpdateUIAfterInviteElraniaUserEvent();
        updateUIEvent.setUserId(userId);
        EventBus.getDefault().post(updateUIEvent);
        InviteFriendUtil.inviteFriendDirect(this, userId, false, inviteMsg, true);
    }

    /**
     * Back closes the screen. Send invites mUserInfo.userId but keeps the screen open; both
     * actions hide the keyboard.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.invite_elrania_user_back) {
            finish();
            ToolsForAll.hideSoftInputMethod(this);
        } else if (id == R.id.invite_elrania_user_send_layout) {
            inviteElraniaUser(mUserInfo.userId);
            ToolsForAll.hideSoftInputMethod(this);
        }
    }

    /**
     * setContentView must come before initUI so its findViewById calls resolve. initUI must come
     * before getIntentDataAndRefreshUI, which writes to those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_elrania_user);
        GaTracker.getInstance().trackScreen(screenTag);
        initUI();
        getIntentDataAndRefreshUI();
        UiEventDispatcher.getInstance().registerListener(276, this);
    }

    @Override
    public void onDestroy() {
        UiEventDispatcher.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void handleRefreshUI(int eventType, Object data) {

    }

    /**
     * Any non-zero error code leaves the header as it was and keeps sending disabled.
     */
    @Override
    public void handleEvent(int eventId, Object o) {
        // 276: profile download response
        if (eventId == 276) {
            DTDownloadProfileResponse response = (DTDownloadProfileResponse) o;
            if (response.getErrCode() == 0) {
                DTUserProfileInfo userProfileInfo = response.profileInfo;
                displayHead(mHeadImg, userProfileInfo);
                mSendLayout.setEnabled(true);
            }
        }
    }
}
