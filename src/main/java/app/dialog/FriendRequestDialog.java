/*
 * Builds and runs the pop-up for an incoming friend request from one user. A constructor stores
 * the sender's name, ids and optional country and greeting. initDialog then creates an empty
 * AlertDialog and inflates and fills the content view. show() attaches that view and marks the
 * matching FriendRequestData as displayed; dismissal clears the mark. Both the accept and reject
 * buttons remove the pending request through InviteFriendMgr and close the dialog. Accepting also
 * sends the agreement, updates a known follower and sends a first chat message. Tapping the photo
 * opens the image viewer only after refreshHeadImage(true) has attached the listener.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import follow.FollowListManager;
import follow.FollowerDao;

import java.util.Date;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.activity.PhotoLookImageActivity;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.FriendRequestData;
import me.core.app.im.event.ShowDialogEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteFriendMgr;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.Global;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class FriendRequestDialog implements View.OnClickListener {
    public Activity activity;

    public AlertDialog alertDialog;
    public View contentView;

    public String userName = "";
    public long userId = 0;
    public long displayId = 0;
    public String countryIsoCode = "";
    /**
     * The four-argument constructor leaves this null, which makes createContentView hide the
     * greeting line.
     */
    public String sayHelloMessage;

    public TextView userNameText;
    public TextView noticeText;
    public TextView idKeyText;
    public TextView idValueText;
    public TextView countryKeyText;
    public TextView countryValueText;
    public TextView sayHelloText;
    public ImageView photoView;
    public Button rejectButton;
    public Button acceptButton;
    /**
     * Set by createContentView: true when ContactUtil has no contact model for userId. On accept
     * it decides whether a buddy pair is also set up.
     */
    public boolean isNotContact = false;

    /**
     * Used when no country or greeting is known, so those fields keep their defaults.
     */
    public FriendRequestDialog(Activity activity, String userName, long userId, long displayId) {
        this.activity = activity;
        this.userName = userName;
        this.userId = userId;
        this.displayId = displayId;
        initDialog();
    }

    public FriendRequestDialog(Activity activity, String userName, long userId, long displayId, String countryIsoCode, String sayHello) {
        this.activity = activity;
        this.userName = userName;
        this.userId = userId;
        this.displayId = displayId;
        this.countryIsoCode = countryIsoCode;
        this.sayHelloMessage = sayHello;

        initDialog();
    }

    /**
     * Both constructors call this, so every view field is filled before any other method runs. The
     * content view is attached to the dialog only in show().
     */
    public final void initDialog() {
        alertDialog = new AlertDialog.Builder(activity).create();
        contentView = createContentView();
    }

    public final View createContentView() {
        View view = android.view.View.inflate(activity, R.layout.warning_friend_request_received, null);

        userNameText = (TextView) view.findViewById(R.id.friend_request_info_user_name);
        noticeText = (TextView) view.findViewById(R.id.warning_friend_request_received_notice);
        idKeyText = (TextView) view.findViewById(R.id.friend_request_elrania_key);
        idValueText = (TextView) view.findViewById(R.id.friend_request_elrania_value);
        countryKeyText = (TextView) view.findViewById(R.id.friend_request_country_key);
        countryValueText = (TextView) view.findViewById(R.id.friend_request_country_value);

        sayHelloText = (TextView) view.findViewById(R.id.friend_request_say_hello_msg);

        photoView = (ImageView) view.findViewById(R.id.friend_requeest_photo);

        rejectButton = (Button) view.findViewById(R.id.warning_friend_request_received_reject);
        acceptButton = (Button) view.findViewById(R.id.warning_friend_request_received_accept);


        userNameText.setText(this.userName);
        noticeText.setText(String.format(activity.getResources().getString(R.string.friend_request_received_notice), this.userName));
        idKeyText.setText(activity.getResources().getString(R.string.elrania_id));
        idValueText.setText(String.valueOf(this.displayId));
        countryKeyText.setText(activity.getResources().getString(R.string.country_code));
        countryValueText.setText(ToolsForCountryCode.GetCountryNameForIsoCode(countryIsoCode));

        // An existing contact gets the contact's head image and the notice text, and the greeting
        // view is hidden. Otherwise the head image is loaded by user id, with the name passed
        // along.
        ContactListItemModel contact = ContactUtil.getLatestContactModel(this.userId);
        if (contact != null) {
            noticeText.setVisibility(View.VISIBLE);
            sayHelloText.setVisibility(View.GONE);
            isNotContact = false;
            HeadImgMgr.getInstance().displayContactHead(contact.getContactId(), contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(), photoView);
        } else {
            isNotContact = true;
            HeadImgMgr.getInstance().displayHeadFile(userId, HeadImgMgr.HeaderType.Elrania, photoView, this.userName);
        }

        // For a contact the greeting stays GONE even when a message exists, because this branch
        // only sets the text and never makes the view visible again.
        if (sayHelloMessage == null || "".equals(sayHelloMessage)) {
            sayHelloText.setVisibility(View.GONE);
        } else {
            sayHelloText.setText(sayHelloMessage);
        }

        // Lets a long greeting scroll within the TextView's bounds.
        sayHelloText.setMovementMethod(new ScrollingMovementMethod());

        rejectButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);

        return view;
    }

    public final void openPhotoViewer(Long userId) {
        TZLog.d("FriendRequestReceived", "showImageInGalley:" + userId);

        PhotoLookImageActivity.start(activity, userId);
    }


    /**
     * The request is removed by this.userId converted to a string. isAcceptOrReject is true from
     * the accept path and false from the reject path.
     */
    public final void removeRequest(long userId, boolean isAcceptOrReject) {
        InviteFriendMgr.getInstance().removeFriendRequest("" + this.userId, isAcceptOrReject);
    }

    /**
     * Acts only while the dialog is showing. hasClick true makes this object the photo's click
     * listener, which is the only place the photo branch of onClick gets enabled; false removes
     * the listener.
     */
    public void refreshHeadImage(boolean hasClick) {
        TZLog.d("FriendRequestReceived", "refreshHdImage " + hasClick);
        if (alertDialog.isShowing()) {
            TZLog.d("FriendRequestReceived", "refresh invite friend dialog head image.");
            HeadImgMgr.getInstance().displayHeadFile(userId, HeadImgMgr.HeaderType.Elrania, photoView, null);
            if (hasClick) {
                photoView.setOnClickListener(this);
            } else {
                photoView.setOnClickListener(null);
            }
        }
    }

    /**
     * Does nothing when InviteFriendMgr has no request stored for userId.
     */
    public final void setShowDialogFlag(long userId, boolean isShowDialog) {
        FriendRequestData data = InviteFriendMgr.getInstance().getFriendRequestByUserId(String.valueOf(userId));
        if (data != null) {
            data.isShowDialog = isShowDialog;
        }
    }

    /**
     * The conversation must already exist in the database, because the loaded conversation is used
     * without a null check. The message is addressed to that conversation and stamped with the
     * current user as sender, a newly allocated id and the current time. It is then recorded as
     * the conversation's last message and handed to ChatMgr.
     */
    public final void sendFirstMessage(String conversationId) {
        Conversation conversation = ConversationMgr.getInstance().getConversationFromDb(conversationId);
        DTMessage message = new DTMessage();
        message.setConversationId(conversation.getConversationId());
        message.setConversationUserId(conversation.getConversationId());
        message.setGroupChat(false);
        message.setMsgType(1);
        message.setConversationType(0);

        message.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setMsgTime((new Date()).getTime());
        message.setMsgTimestamp(System.currentTimeMillis());
        message.setContent(DTApplication.getInstance().getApplicationContext().getString(R.string.friend_received_firsrt_msg));

        conversation.setLastMessage(message);
        conversation.setTimestamp(System.currentTimeMillis());
        ChatMgr.getInstance().sendMessage(message);
    }

    public long getUserId() {
        return userId;
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        alertDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void dismissDialog() {
        alertDialog.dismiss();
    }

    /**
     * setContentView runs after show() so that it replaces the alert layout that onCreate installs
     * during show(). The width is 79% of Global.WidthPixels, e.g. 1080 px gives (int) 853.2 = 853
     * px. The show flag is set true here and reset to false by the dismiss listener, which fires
     * on every dismissal.
     */
    public void show() {


        alertDialog.show();
        alertDialog.setContentView(contentView);
        alertDialog.getWindow().setLayout((int) (Global.WidthPixels * 0.79), WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setShowDialogFlag(userId, false);
            }

        });
        setShowDialogFlag(userId, true);
    }

    @Override
    public void onClick(View v) {
        // Reject clears the notification and the pending invite key, then removes the request as
        // rejected before dismissing. No message is sent.
        int viewId = v.getId();
        if (viewId == R.id.warning_friend_request_received_reject) {
            GaTracker.getInstance().sendEvent("friend", "add_friend_reject", null, 0l);
            ToolsForNotification.cancelFriendRequestNotification();
            InviteFriendUtil.setPendingInviteKey("");
            removeRequest(this.userId, false);
            alertDialog.dismiss();
            return;
        }

        // Accept runs in this order: send the agreement, remove the request as accepted, set up
        // the buddy pair only for non-contacts, clear the pending key, and update a stored
        // follower's invite status. It then dismisses and sends the first message into the
        // conversation whose id is the user id as a string.
        if (viewId == R.id.warning_friend_request_received_accept) {
            GaTracker.getInstance().sendEvent("friend", "add_friend_agree", null, 0l);

            EventBus.getDefault().post(new ShowDialogEvent());

            long userId = this.userId;
            InviteFriendUtil.sendAgreeToBeFriend(String.valueOf(userId), false);
            removeRequest(userId, true);
            if (isNotContact) {
                InviteFriendUtil.setupBuddyPair2(new DTUserItem(userId, displayId, this.userName));
            }

            InviteFriendUtil.setPendingInviteKey("");
            //Update the status of this follower when i agree this request.
            DTFollowerInfo dtFollowerInfo = FollowListManager.getInstance().findFollower(userId);
            if (dtFollowerInfo != null) {
                dtFollowerInfo.inviteStatus = 2;
                FollowerDao.updateFollowerInfo(dtFollowerInfo);
            }
            alertDialog.dismiss();
            sendFirstMessage(userId + "");
            return;
        }

        if (viewId == R.id.friend_requeest_photo) {
            openPhotoViewer(userId);
            return;
        }
    }

}
