/*
 * Sends and handles the messages that tell a user's other devices about activation and about
 * binding or unbinding of phone numbers and email, and tells followers when these are removed. The
 * send methods build each outgoing message from DtAppInfo state, address it to the user's own id,
 * give it an id from TpClient.allocMessageId and hand it to TpClient. Incoming messages enter
 * through handleActivationMessage, which routes each message type to a handler. A handler may show
 * a warning dialog, query again through TpClient, clear local binding state or update contacts.
 * checkActivateDeviceState and showActivateTipDialog share the choice stored through setChatCount,
 * so a choice made once in the tip dialog is acted on by later checks while isInBlock is false.
 * Dialogs open only when the app is in the foreground and has a current activity.
 */
package me.core.app.im.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.dialog.CustomDialog;
import me.core.app.im.datatype.DTDeactiveOthers;
import me.core.app.im.datatype.DTQueryBindedEmailCmd;
import me.core.app.im.datatype.DTQueryRegistedPhoneNumberCmd;
import me.core.app.im.entity.DeactivateSecondPhoneEntity;
import me.core.app.im.entity.DeviceActivateEntity;
import me.core.app.im.entity.UnbindEmailEntity;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BindType;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Declared abstract and holds only static members; the state it reads and writes lives in the
 * DtAppInfo singleton, in preferences and in TpClient.
 */
public abstract class ActivationMessageHandler {
    /**
     * Log tag passed to every TZLog call in this class.
     */
    public static String TAG = "MessageHandler";

    /**
     * Maps an activation type, the same codes dispatchActivateAction switches on, to the tip text
     * shown to the user. Types 1 and 4 and any unknown value all give the phone-number text, so
     * getActivateText(5) returns the same string as getActivateText(1).
     */
    public static String getActivateText(int activetype) {
        String text;
        switch (activetype) {
        case 1:
            text = DTApplication.getInstance().getString(
                    R.string.devices_phonenum_activate_text);
            break;
        case 2:
            text = DTApplication.getInstance().getString(
                    R.string.devices_facebook_activate_text);
            break;
        case 3:
            text = DTApplication.getInstance().getString(
                    R.string.devices_email_activate_text);
            
            break;
        case 4:
            	text = DTApplication.getInstance().getString(
                        R.string.devices_phonenum_activate_text);
            break;
        case 6:
        	 // The WeChat text is a format string filled with the app name from app_name_format.
        	 text = DTApplication.getInstance().getString(
        			 R.string.wechat_activate_text,
        			 DTApplication.getInstance().getString(R.string.app_name_format));
        	 break;
        default:
            text = DTApplication.getInstance().getString(
                    R.string.devices_phonenum_activate_text);
            break;
        }
        return text;
    }

    /**
     * Acts on the choice held in getChatCount. A positive value equal to adTypeSecond deactivates
     * other devices, and one equal to adTypeFirst sends this device's activation notice. Zero or
     * less opens the tip dialog that records the choice. Nothing happens when there is no tip
     * text.
     */
    public static void checkActivateDeviceState() {
        if (DtAppInfo.getInstance().getActivateTipText() == null || DtAppInfo.getInstance().getActivateTipText().length() <= 0) {
            return;
        }
        
        if (DtAppInfo.getInstance().getChatCount() > 0) {
            // adTypeSecond and adTypeFirst are the same values the tip dialog's listeners store
            // through setChatCount.
            if (DtAppInfo.getInstance().getChatCount() == AccountManager2.adTypeSecond) {
                // Skipped while isInBlock is true; unlike the adTypeFirst branch, this branch does
                // not set the flag.
                if (!DtAppInfo.getInstance().isInBlock()) {
                    DTDeactiveOthers otherDeactive = new DTDeactiveOthers();
                    TpClient.getInstance().deactiveOthers(otherDeactive);
                } 
            } else if (DtAppInfo.getInstance().getChatCount() == AccountManager2.adTypeFirst) {
                if (!DtAppInfo.getInstance().isInBlock()) {
                    // getCallStatus supplies the activation type. Setting inBlock afterwards makes
                    // later calls skip this branch, so the notice is sent once while the flag
                    // stays set, and the preference records that the action was done.
                    dispatchActivateAction(DtAppInfo.getInstance().getCallStatus());
                    DtAppInfo.getInstance().setInBlock(true);
                    SharedPreferencesUtil.SaveIsActivateDevicesDialogActionDone();
                }
            }
        } else {
            // No choice is stored yet, so the user is asked; the dialog's listeners store the
            // choice and perform the same actions as the branches above.
            showActivateTipDialog();
        }
    }

    /**
     * Handles a peer device's notice that the second phone number was unbound; the message content
     * is not read, only this device's stored values. Both outcomes end with the profile-changed
     * and unregister broadcasts.
     */
    public static void handleUnbindSecondPhoneNumber(DTMessage msg) {
        String myphoneNumber = DtAppInfo.getInstance().getDeviceName();
        
        String m1 = DtAppInfo.getInstance().getPendingAdInfo();
        String m2 = DtAppInfo.getInstance().getAdwordsCampaign();
        int deviceCount = DtAppInfo.getInstance().getRetryLimit();
        String activateEmail = DtAppInfo.getInstance().getPendingEmail();
        
        // A non-empty pending email stops this device from deactivating itself below, even when
        // the numbers match.
        boolean activateEmailInail = false;
        if(activateEmail != null && activateEmail.length() >0) {
            activateEmailInail = true;
        }

        TZLog.i(TAG, String.format("get unbind second number msg from other device,current,m1=%s,m2=%s,deviceCount=%d,myphoneNumber=%s,activatefacebook=%s,activateEmail=%s", m1, m2, deviceCount, myphoneNumber, DtAppInfo.getInstance().getPendingEmail(), ""));
        
        // Example: with second number "123" and device name "123" and no pending email, the device
        // deactivates itself. With a pending email set, or a device name of "456", only the stored
        // second number is cleared and saved.
        if (m2 != null && m2.length() > 0 && m2.equals(myphoneNumber) && !activateEmailInail) {
            DeactivateManager.deactivateMyself();
        } else {
            DtAppInfo.getInstance().setAdwordsCampaign("");
            SharedPreferencesUtil.SaveSecondPhoneNum();
        }
        // broadcast
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.MY_PROFILE_CHANGED_NOTIFICATION));
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.UNREGISTER_SECOND_PHONENUMBER_SUCCESS_NOTIFICATION));
    }

    /**
     * Handles a follower notice, as built by sendUnbindSecondPhoneToFollowers, that a friend
     * unbound a second phone number. Content that is not a JSON object makes Gson throw
     * JsonSyntaxException, which leaves entity null and sends control to the comma-separated path.
     */
    public static void handleDeactivateSecondPhone(DTMessage msg) {
        TZLog.i(TAG, String.format("get msg friend:%s, unbind second phone number:%s", msg.getSenderId(), msg.getContent()));
        // An empty sender id or empty content ends here before parsing; the sender id is later
        // parsed as a long to identify the friend.
        if (!(msg.getSenderId().length() > 0 && msg.getContent().length() > 0)){
            return;
        }
        
        String content = msg.getContent();  
        
        Gson json = new Gson();
        DeactivateSecondPhoneEntity entity = null;
        try {
            entity = json.fromJson(msg.getContent(), DeactivateSecondPhoneEntity.class);
        } catch (JsonSyntaxException ex) {
            entity = null;
        }
        if(entity != null) {
            String email = entity.getEmail();
            String frist = entity.getFrist();
            String second = entity.getSecond();
            
            // The three values go to ContactManager as received, in first, second, email order.
            ContactManager.onFriendUnbindSecondNumber(Long.parseLong(msg.getSenderId()),frist ,second, email);
            
            
        }else {
            // older content format: two comma-separated values
            String[] items = content.split(",");
            // Example: "aa,bb" splits into two items and is applied with a null email; "aa" or
            // "aa,bb,cc" gives another count and is ignored.
            if (items.length == 2) {
                ContactManager.onFriendUnbindSecondNumber(Long.parseLong(msg.getSenderId()), items[0], items[1], null);
            }
        }

        // Runs after either format, including when the comma content was ignored.
        DeactiveUserMgr.getSharedInstance().hasUser(msg.getSenderId());
    }

    /**
     * Handles an incoming notice of any of the four activation types. Content starting with '{' is
     * parsed as a JSON DeviceActivateEntity; any other content becomes only the device name of a
     * fresh entity, and the dialog fills the rest from the message and local fallbacks.
     */
    public static void handleActivateMessage(DTMessage msg) {
        if (msg == null) {
            TZLog.e(TAG, "ReceivePhoneNumberMessage" + " object is null");
            return;
        }
        String deviceMsg = msg.getContent();
        if (deviceMsg == null) {
            TZLog.e(TAG, "ReceivePhoneNumMessage" + " content is null");
            return;
        }
        TZLog.i(TAG, "ReceivePhoneNumMessage...content=" + deviceMsg);
        // The fresh entity serves the non-JSON path; on the JSON path Gson's result replaces it.
        DeviceActivateEntity mActivateEntity = new DeviceActivateEntity();
        if (deviceMsg.startsWith("{")) {
            Gson json = new Gson();
            mActivateEntity = json.fromJson(deviceMsg, DeviceActivateEntity.class);
            TZLog.i(TAG, "construct gson email " + mActivateEntity.getActifeInfo_email());
        } else {
            mActivateEntity.setActifeInfo_deviceName(deviceMsg);
        }
        showActivateReceiveDialog(msg, mActivateEntity);
    }

    /**
     * Sends the activation notice for the type: 1 phone, 2 Facebook, 3 email, 6 WeChat. Any other
     * value sends nothing, including 4, which getActivateText accepts.
     */
    public static void dispatchActivateAction(int activeType) {
        switch (activeType) {
        case 1:
            sendPhoneActivationMessage();
            break;
        case 2:
            sendFacebookActivationMessage();
            break;
        case 3:
            sendEmailActivationMessage();
        	break;
        case 6:
            sendWechatActivationMessage();
            break;
        }
    }
    
    /**
     * Tells the user's other devices, with type 4097, that an email was bound. The content is the
     * activated email passed through DtUtil.md5HexDigest, not the address itself. Receivers ignore
     * the content and query the bound email again in handleBindEmailMessage.
     */
    public static void sendBindEmailActivateMessage() {
    	DTMessage msg = new DTMessage();
        msg.setMsgType(4097);
        String emailId = DtAppInfo.getInstance().getActivatedEmail();
        emailId = DtUtil.md5HexDigest(emailId);
        msg.setContent(emailId);
        // Conversation, conversation user and sender are all the user's own id; every send method
        // here uses this same addressing.
        msg.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        
        // Each message gets a fresh id from TpClient before sending; the number is stored as a
        // string.
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));

        TZLog.i(TAG, String.format("Send bind email activate messages(%s) to other devices from user %s", msg.getMsgId(), msg.getSenderId()));

        TpClient.getInstance().sendMessage(msg);
    }
    
    /**
     * Follows the same pattern as sendBindEmailActivateMessage, with type 295 and the digest of
     * getPendingAdInfo; receivers of 285 and 295 query the registered phone numbers again.
     */
    public static void sendBindPrimaryPhoneMessage() {
    	DTMessage msg = new DTMessage();
        msg.setMsgType(295);
        String email_phoneNumer = DtAppInfo.getInstance().getPendingAdInfo();
        email_phoneNumer = DtUtil.md5HexDigest(email_phoneNumer);
        msg.setContent(email_phoneNumer);
        msg.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));

        TZLog.i(TAG, String.format("Send bind primary phone numbermessages(%s) to other devices from user %s", msg.getMsgId(), msg.getSenderId()));

        TpClient.getInstance().sendMessage(msg);
    }
    
    /**
     * Type 285 carries the digest of getAdwordsCampaign, the stored second number that
     * handleUnbindSecondPhoneNumber compares with the device name.
     */
    public static void sendBindSecondPhoneMessage() {
    	DTMessage msg = new DTMessage();
        msg.setMsgType(285);
        String email_phoneNumer = DtAppInfo.getInstance().getAdwordsCampaign();
        email_phoneNumer = DtUtil.md5HexDigest(email_phoneNumer);
        msg.setContent(email_phoneNumer);
        msg.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));

        TZLog.i(TAG, String.format("Send bind second activate messages(%s) to other devices from user %s", msg.getMsgId(), msg.getSenderId()));

        TpClient.getInstance().sendMessage(msg);
    }
    
    /**
     * Builds a type 296 JSON DeviceActivateEntity that holds this device's name cut to 30
     * characters, the activated email cut to 20, and the current time. Example: a 27-character
     * email is sent as its first 20 characters, and a 45-character name as its first 30.
     */
    public static void sendEmailActivationMessage() {
        String myname = DtAppInfo.getInstance().getShareTextValue();
        // read too long
        if (myname != null && myname.length() > 30) {
            myname = myname.substring(0, 30);
        }
        String emailId = DtAppInfo.getInstance().getActivatedEmail();
        if (emailId != null && emailId.length() > 20) {
            emailId = emailId.substring(0, 20);
        }

        DTMessage msg = new DTMessage();
        msg.setMsgType(296);
        msg.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));
        DeviceActivateEntity mActivateEntity = new DeviceActivateEntity();
        mActivateEntity.setActifeInfo_deviceName(myname);
        mActivateEntity.setActifeInfo_email(emailId);
        // The send time travels in the entity so the receiver can show it; a receiver falls back
        // to the message time only when this value is zero.
        mActivateEntity.setActifeInfo_deviceTime(System.currentTimeMillis());
        Gson json = new Gson();
        String json2String = json.toJson(mActivateEntity);
        msg.setContent(json2String);
        TZLog.i(TAG, "SendEmailActivationMessageToOtherDevice conent " + msg.toString());

        TpClient.getInstance().sendMessage(msg);
    }

    /**
     * Type 294 counterpart of sendEmailActivationMessage, carrying getPendingEmail in the
     * facebookName field.
     */
    public static void sendFacebookActivationMessage() {
        String myname = DtAppInfo.getInstance().getShareTextValue();
        // read too long
        if (myname != null && myname.length() > 30) {
            myname = myname.substring(0, 30);
        }
        // A null pending email leaves facebookName null, so receivers use their fallback. A longer
        // name is cut to 20 characters.
        String facebookName = DtAppInfo.getInstance().getPendingEmail();
        if (facebookName != null && facebookName.length() > 20) {
            facebookName = facebookName.substring(0, 20);
        }

        DeviceActivateEntity mActivateEntity = new DeviceActivateEntity();
        mActivateEntity.setActifeInfo_deviceName(myname);
        mActivateEntity.setActifeInfo_facebookName(facebookName);
        mActivateEntity.setActifeInfo_deviceTime(System.currentTimeMillis());

        Gson json = new Gson();
        String json2String = json.toJson(mActivateEntity);
        DTMessage msg = new DTMessage();
        msg.setMsgType(294);
        msg.setContent(json2String);
        msg.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));

        TZLog.i(TAG, String.format("Send activate messages(%s) to other devices from user %s", msg.getMsgId(), msg.getSenderId()));

        TpClient.getInstance().sendMessage(msg);
    }

    /**
     * Type 284 notice; the phone number from getDeviceName is sent whole, without the 20-character
     * cut the email and Facebook variants apply.
     */
    public static void sendPhoneActivationMessage() {
        String myname = DtAppInfo.getInstance().getShareTextValue();
        // read too long
        if (myname != null && myname.length() > 30) {
            myname = myname.substring(0, 30);
        }

        String phoneNumber = DtAppInfo.getInstance().getDeviceName();
        DeviceActivateEntity mActivateEntity = new DeviceActivateEntity();
        mActivateEntity.setActifeInfo_deviceName(myname);
        mActivateEntity.setActifeInfo_phoneNumber(phoneNumber);
        mActivateEntity.setActifeInfo_deviceTime(System.currentTimeMillis());

        Gson json = new Gson();
        String json2String = json.toJson(mActivateEntity);
        DTMessage msg = new DTMessage();
        msg.setMsgType(284);
        msg.setContent(json2String);
        msg.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));

        TZLog.i(TAG, String.format("Send activate messages(%s) to other devices from user %s", msg.getMsgId(), msg.getSenderId()));

        TpClient.getInstance().sendMessage(msg);
    }

    /**
     * Type 4098 notice that the linked email was removed. Unlike the bind messages, the content is
     * the activated email as stored, not a digest. Receivers clear their own activated email in
     * handleUnbindEmailMessage.
     */
    public static void sendUnbindLinkedEmailMessage() {
        DTMessage msg = new DTMessage();
        msg.setMsgType(4098);
        msg.setContent(DtAppInfo.getInstance().getActivatedEmail());
        msg.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));
        TZLog.i(TAG, "SendUnBindLinkedEmailMessageToOtherDevice msg " + msg.toString());

        TpClient.getInstance().sendMessage(msg);
    }

    /**
     * Tells followers, with type 4099 through sendMessageToFollowers, that this user unbound an
     * email. The primary number, second number and activated email are each digested only when
     * non-empty; a null or empty value is left unset on the entity.
     */
    public static void sendUnbindEmailToFollowers() {
        String m1 = DtAppInfo.getInstance().getPendingAdInfo();
        String m2 = DtAppInfo.getInstance().getAdwordsCampaign();
        
        String pendingEmail = DtAppInfo.getInstance().getActivatedEmail();
        Gson gson = new Gson();

        UnbindEmailEntity entity = new UnbindEmailEntity();
        if (m1 != null && m1.length() > 0) {
            entity.setFrist(DtUtil.md5HexDigest(m1));
        }

        if (m2 != null && m2.length() > 0) {
            entity.setSecond(DtUtil.md5HexDigest(m2));
        }
        if (pendingEmail != null && pendingEmail.length() > 0) {
            entity.setEmail(DtUtil.md5HexDigest(pendingEmail));
        }
        
        String json2String = gson.toJson(entity);

        DTMessage msg = new DTMessage();
        msg.setMsgType(4099);
        msg.setContent(json2String);
        msg.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));

        // Goes to followers rather than to the user's own devices; the log line comes after the
        // send.
        TpClient.getInstance().sendMessageToFollowers(msg);
        TZLog.i(TAG, "SendUnBindLinkedEmailMsgToFollowers msg " + msg.toString());

    }

    /**
     * Type 286 tells the user's other devices that the second number was unbound and carries its
     * digest. Receivers in handleUnbindSecondPhoneNumber compare their own stored values and do
     * not read the content.
     */
    public static void sendUnbindSecondPhoneMessage() {
        DTMessage msg = new DTMessage();
        msg.setMsgType(286);
        String second_phoneNumer = DtAppInfo.getInstance().getAdwordsCampaign();
        second_phoneNumer = DtUtil.md5HexDigest(second_phoneNumer);
        msg.setContent(second_phoneNumer);
        msg.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));

        TZLog.i(TAG, String.format("Send un bind second phone number messages(%s) to other devices from user %s", msg.getMsgId(), msg.getSenderId()));

        TpClient.getInstance().sendMessage(msg);
    }

    /**
     * Follower counterpart with type 287. It fills a DeactivateSecondPhoneEntity with the same
     * digest-if-present fields, which handleDeactivateSecondPhone reads back.
     */
    public static void sendUnbindSecondPhoneToFollowers() {
        String m1 = DtAppInfo.getInstance().getPendingAdInfo();
        String m2 = DtAppInfo.getInstance().getAdwordsCampaign();
        String pendingEmail = DtAppInfo.getInstance().getActivatedEmail();
        Gson gson = new Gson();

        DeactivateSecondPhoneEntity entity = new DeactivateSecondPhoneEntity();
        if (m1 != null && m1.length() > 0) {
            entity.setFrist(DtUtil.md5HexDigest(m1));
        }

        if (m2 != null && m2.length() > 0) {
            entity.setSecond(DtUtil.md5HexDigest(m2));
        }
        if (pendingEmail != null && pendingEmail.length() > 0) {
            entity.setEmail(DtUtil.md5HexDigest(pendingEmail));
        }
        
        String json2String = gson.toJson(entity);

        DTMessage msg = new DTMessage();
        msg.setMsgType(287);
        msg.setContent(json2String);
        msg.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));

        TpClient.getInstance().sendMessageToFollowers(msg);

        TZLog.i(TAG, "SendUnBindSecondPhoneNumberMsgToFollowers msg " + msg.toString());
    }

    /**
     * Type 291 notice. The number from getRecentCallNumber goes in the facebookName field, and the
     * 291 case of showActivateReceiveDialog reads it back from that same field.
     */
    public static void sendWechatActivationMessage() {
        String myname = DtAppInfo.getInstance().getShareTextValue();
        // read too long
        if (myname != null && myname.length() > 30) {
            myname = myname.substring(0, 30);
        }
        String wechatNumber = DtAppInfo.getInstance().getRecentCallNumber();
        DeviceActivateEntity mActivateEntity = new DeviceActivateEntity();
        mActivateEntity.setActifeInfo_deviceName(myname);
        mActivateEntity.setActifeInfo_facebookName(wechatNumber);
        mActivateEntity.setActifeInfo_deviceTime(System.currentTimeMillis());

        Gson json = new Gson();
        String json2String = json.toJson(mActivateEntity);
        DTMessage msg = new DTMessage();
        msg.setMsgType(291);
        msg.setContent(json2String);
        msg.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        msg.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));

        TZLog.i(TAG, String.format("Send activate messages(%s) to other devices from user %s", msg.getMsgId(), msg.getSenderId()));

        TpClient.getInstance().sendMessage(msg);
    }

    /**
     * Second warning, reached from the receive dialog. The more_deactivate button deactivates this
     * device through DeactivateManager, and cancel only dismisses. In the background or without an
     * activity it returns, so the offer is dropped rather than queued.
     */
    public static void showNotMeDeactivateDialog() {
        final Context activity = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }
        String title = activity.getString(R.string.warning);
        String subTitle = null;
        String negitiveBtnText = activity.getString(R.string.cancel);
        String positiveText = activity.getString(R.string.more_deactivate);
        String bodyText = activity.getString(R.string.devices_phonenum_activate_receive_notme_text);;
        OnClickListener rightBtnListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DeactivateManager.deactivateMyself();
            }
        };
        OnClickListener leftBtnListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        CustomDialog.createTwoButtonDialog(activity, title, bodyText, subTitle, negitiveBtnText, leftBtnListener, positiveText, rightBtnListener);
    }

    /**
     * Shows the tip from getActivateTipText with two choices. The first listener stores
     * adTypeSecond and deactivates other devices; the second stores adTypeFirst and sends this
     * device's activation notice. Both save the choice through SaveDeviceButtonAction, so
     * checkActivateDeviceState can act on it later without asking.
     */
    public static void showActivateTipDialog() {
        if (DTApplication.getInstance().isAppInBackground() || DTApplication.getInstance().getCurrentActivity() == null) {
            return;
        }

        DialogUtil.showDevicesActivateTipDialog(DTApplication.getInstance().getCurrentActivity(), DtAppInfo.getInstance().getActivateTipText(),
                new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DtAppInfo.getInstance().setChatCount(AccountManager2.adTypeSecond);
                        SharedPreferencesUtil.SaveDeviceButtonAction();
                        DTDeactiveOthers otherDeactive = new DTDeactiveOthers();
                        TpClient.getInstance().deactiveOthers(otherDeactive);
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DtAppInfo.getInstance().setChatCount(AccountManager2.adTypeFirst);
                        SharedPreferencesUtil.SaveDeviceButtonAction();
                        dispatchActivateAction(DtAppInfo.getInstance().getCallStatus());
                    }
                });
    }

    /**
     * Builds the warning text for a received activation notice and shows it. The account shown
     * comes from the entity, or from a local value when it is missing. A type 296 notice with a
     * null email, or an unknown type, leaves the body empty, and the dialog still opens.
     */
    public static void showActivateReceiveDialog(DTMessage msg, DeviceActivateEntity mActivateEntity) {
        if (mActivateEntity == null) {
            return;
        }
        String bodyText = "";
        long goTime = 0;
        goTime = mActivateEntity.getActifeInfo_deviceTime();
        // A zero device time is replaced by the message's own time before formatting.
        if (goTime == 0) {
            goTime = msg.getMsgTime();
        }
        String time = ToolsForTime.GetSystemTime(ToolsForTime.LongToDate(goTime), false);

        switch (msg.getMsgType()) {
        case 284:
            String phoneNumber = mActivateEntity.getActifeInfo_phoneNumber();
            // A missing or empty number falls back to this device's getPendingAdInfo.
            if (phoneNumber == null || phoneNumber.isEmpty()) {
                phoneNumber = DtAppInfo.getInstance().getPendingAdInfo();
            }
            bodyText = DTApplication.getInstance().getString(R.string.devices_phonenum_activate_receive_text, time, phoneNumber);
            break;
        case 294:
            String facebookName = mActivateEntity.getActifeInfo_facebookName();
            if (facebookName == null || facebookName.isEmpty()) {
                facebookName = DtAppInfo.getInstance().getInviteUrlFormat();
            }
            bodyText = DTApplication.getInstance().getString(R.string.devices_facebook_activate_receive_text, time, facebookName);
            break;
        case 296:
            String emailName = mActivateEntity.getActifeInfo_email();
            // Only null is checked here, so an empty email still fills the text; a null email
            // leaves bodyText empty.
            if (emailName != null) {
                bodyText = DTApplication.getInstance().getString(R.string.devices_email_activate_receive_text, time, emailName);
            } else {
                TZLog.e(TAG, "receive email account  is null");
            }
            break;
        case 291:
            String wechatName = mActivateEntity.getActifeInfo_facebookName();
            if (wechatName == null || wechatName.isEmpty()) {
                wechatName = DtAppInfo.getInstance().getRecentCallNumber();
            }
            bodyText = DTApplication.getInstance().getString(R.string.devices_wechat_activate_receive_text, time, wechatName,
                    DTApplication.getInstance().getString(R.string.app_name_format));
            break;
        default:
            break;
        }

        // The text is built before this check, so in the background that work is discarded and no
        // dialog is shown later for this message.
        final Context activity = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }
        String title = activity.getString(R.string.warning);
        String subTitle = null;
        String negitiveBtnText = activity.getString(R.string.devices_activate_receive_btn_me);
        String positiveText = activity.getString(R.string.devices_activate_receive_btn);
        // Paired with the devices_activate_receive_btn text, this listener opens the
        // deactivate-myself dialog; the button labelled devices_activate_receive_btn_me only
        // dismisses.
        OnClickListener rightBtnListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showNotMeDeactivateDialog();
            }
        };
        OnClickListener leftBtnListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        CustomDialog.createTwoButtonDialog(activity, title, bodyText, subTitle, positiveText, rightBtnListener, negitiveBtnText, leftBtnListener);
    }

    /**
     * Logs the message, ignores its content and asks TpClient to query the bound email again.
     */
    public static void handleBindEmailMessage(DTMessage msg) {
        TZLog.i(TAG, "handleBindEmailmessageFormOtherDeivice msg " + msg.toString());
        DTQueryBindedEmailCmd queryBindedEmailCmd = new DTQueryBindedEmailCmd();
        TpClient.getInstance().queryBindedEmail(queryBindedEmailCmd);
    }

    /**
     * Entry point for incoming account messages. The four activation types go to the dialog path,
     * and 285 and 295 trigger a registered-number query. The remaining known types go to their
     * bind or unbind handlers, and any other type is ignored.
     */
    public static void handleActivationMessage(DTMessage msg) {
        switch (msg.getMsgType()) {
        case 284:
        case 294:
        case 296:
        case 291:
            handleActivateMessage(msg);
            break;
        	
		case 285:
		case 295:
			//发送的刷新通讯录
			TpClient.getInstance().queryRegistedPhoneNumber(new DTQueryRegistedPhoneNumberCmd());
			break;
        
			
        case 4097:
        	handleBindEmailMessage(msg);
        	break;
        	
        // p2p
        case 4098:
            handleUnbindEmailMessage(msg);
            break;
            
        case 286:
            handleUnbindSecondPhoneNumber(msg);
            break;
        // follower
        case 4099:
            handleUnbindEmailNotificationToFollower(msg);
            break;
        case 287:
            handleDeactivateSecondPhone(msg);
            break;
        default:
            break;
        }
    }

    /**
     * Clears this device's activated email after another device unbound it. When neither a primary
     * number nor a pending email remains, the state is set with setSendCount(BindType.UNBIND). The
     * success broadcast is sent in every case.
     */
    public static void handleUnbindEmailMessage(DTMessage msg) {
        String m1 = DtAppInfo.getInstance().getPendingAdInfo();
        String m2 = DtAppInfo.getInstance().getAdwordsCampaign();
        String activatedEmail = DtAppInfo.getInstance().getActivatedEmail();
        int deviceCount = DtAppInfo.getInstance().getRetryLimit();
        TZLog.i(TAG, "handleUnbindEmailMessageFromOtherDevice msg " + msg.toString() + " primaryNumber " + m1 + " secondNumber " + m2 + " activatedEmail "
                + activatedEmail + " deviceCount " + deviceCount);

        // Cleared before the checks below, which look only at the primary number and the pending
        // email.
        DtAppInfo.getInstance().saveActivatedEmail("");

        if (m1 == null || m1.isEmpty()) {
            if (DtAppInfo.getInstance().getPendingEmail() == null || DtAppInfo.getInstance().getPendingEmail().isEmpty()) {
                DtAppInfo.getInstance().setSendCount(BindType.UNBIND);
            }
        }

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.UNREGISTER_EAMIL_SUCCESS));

    }

    /**
     * Reads the follower notice built by sendUnbindEmailToFollowers and passes the friend's id and
     * the three values to ContactManager. Empty content returns early, and malformed JSON is
     * logged and dropped.
     */
    public static void handleUnbindEmailNotificationToFollower(DTMessage msg) {
        TZLog.i(TAG, "handleUnbindEmailNotificationToFollowerMessage msg " + msg.toString());
        if (msg.getContent() == null || msg.getContent().isEmpty()) {
            TZLog.e(TAG, "handleUnbindEmailNotificationToFollowerMessage msg conent is null");
            return;
        }
        try {
            Gson gson = new Gson();
            UnbindEmailEntity unbindEmailEntity = gson.fromJson(msg.getContent(), UnbindEmailEntity.class);
            String first = unbindEmailEntity.getFrist();
            String second = unbindEmailEntity.getSecond();
            String UnbindEmail = unbindEmailEntity.getEmail();
            ContactManager.onFriendUnbindEmail(Long.valueOf(msg.getSenderId()), first, second, UnbindEmail);
        } catch (JsonSyntaxException ex) {
            TZLog.e(TAG, "handleUnbindEmailNotificationToFollowerMessage parse json exception");
        }

    }
   
}
