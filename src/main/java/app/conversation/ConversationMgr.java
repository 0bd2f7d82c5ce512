/*
 * Routes incoming chat, SMS, MMS and group messages to their handling and keeps the loaded
 * conversations in memory. Messages enter through handleMessage, either directly or through the
 * onReceive methods that wrap SMS payloads into DTMessage objects, and are dispatched by msgType.
 * Most of them end in handleReceivedMessage, which drops duplicates found in RecentMessageCache or
 * the database. It then either appends the message to the open chat or updates its conversation
 * and posts a local notification, depending on which screen is showing. Conversations are held
 * both in conversationList and in conversationMap, keyed by conversation user id;
 * addConversationToList, filterConversations and clearAll change the two together. Read receipts,
 * recalls and delivery results update message state in memory, post EventBus events and write
 * through DatabaseHelper, with part of that work posted to MainLooperThread through the small task
 * classes.
 */
package app.conversation;

import android.app.Activity;
import android.content.Intent;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import app.callhistory.db.MessageDbQuery;
import app.sms.SmsMmsDispatcher;
import app.sms.SmsUtil;
import app.sync.SaveListTask;
import app.tips.ElraniaTipsManager;
import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import conversationtype.ConversationTypes;
import grouptype.GroupTypeUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.core.app.im.call.RateManager;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.enums.DTActivityType;
import me.core.app.im.datatype.message.DTSmsLocationMessage;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtLocationMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.entity.LocationEntity;
import me.core.app.im.event.MessageReceivedEvent;
import me.core.app.im.event.MessageStatusChangeEvent;
import me.core.app.im.event.ReceiveCallMessageEvent;
import me.core.app.im.event.SendRecallMessageResultEvent;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.group.HybridGroupMember;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DownloaderMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FavoriteMessageManager;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.manager.GroupInfoSender;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.MessageCache;
import me.core.app.im.manager.MessageSendTimeOutMgr;
import me.core.app.im.manager.NewDtMessageManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.UsageManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.FileHelper;
import me.core.app.im.util.Global;
import me.core.app.im.util.NotificationSoundControler;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTBroadcastReadUserInfo;
import me.syvovik.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTReadNotifyMessage;
import me.syvovik.app.im.datatype.message.DtS3LocationMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.datatype.message.DtSmsToPstnMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationMgr {
    final static String TAG = "ConversationMgr";
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile ConversationMgr instance = null;

    /**
     * Conversations in the order they were added. getConversationList hands out this same object,
     * so callers see later changes, and filterConversations keeps it by clearing and refilling
     * rather than replacing it.
     */
    private ArrayList<Conversation> conversationList = new ArrayList<>();
    /**
     * The same conversations keyed by conversation user id. The getters look here first, and
     * addConversationToList and filterConversations update it together with conversationList.
     */
    private Map<String, Conversation> conversationMap = new HashMap<>();
    /**
     * Becomes true the first time getConversationList sees a non-empty list, so ChatMgr's
     * last-call-time setup runs at most once per instance.
     */
    private boolean listLoaded = false;

    public static ConversationMgr getInstance() {
        // The first check skips locking once the instance exists. The second check, made under the
        // class lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ConversationMgr.class) {
                if (instance == null) {
                    instance = new ConversationMgr();
                }
            }
        }
        return instance;
    }

    public Conversation getPstnSmsGroupConversation(long groupId, int groupType) {
        // Group conversations are keyed by the decimal group id, so 4021 becomes "4021".
        String conversationId = String.valueOf(groupId);
        TZLog.d(TAG, "getPstnSmsGroupConversation conversationId = " + conversationId);
        Conversation result = (Conversation) conversationMap.get(conversationId);
        // On a miss the new conversation comes from ConversationUtil and is returned directly;
        // this method puts nothing into conversationMap itself.
        if (result == null) {
            TZLog.d(TAG, "getPstnSmsGroupConversation not exit create it conversationId = " + conversationId);
            result = ConversationUtil.createPstnSmsGroupConversation(groupId, groupType);
        }
        return result;
    }


    public Conversation getSmsConversation(String localNumber, String remoteNumber) {
        // The key is whatever ConversationUtil builds from the local and remote numbers. Callers
        // in this class cast the result to GroupConversation and expect it to be non-null.
        String conversationId = ConversationUtil.makeSmsConversationId(localNumber, remoteNumber);
        TZLog.d(TAG, "getSMSConversation conversationId = " + conversationId);
        Conversation result = (Conversation) conversationMap.get(conversationId);
        if (result == null) {
            TZLog.d(TAG, "getSMSConversation conversation not exist create it");
            result = ConversationUtil.createSmsConversation(localNumber, remoteNumber);
        }
        return result;
    }

    public Conversation getSmsGroupConversation(String localNumber, ArrayList contacts) {
        Conversation result;
        // The key is built from the local number plus the contact list; the raw list's element
        // type is whatever ConversationUtil expects.
        String conversationId = ConversationUtil.makeSmsGroupConversationId(localNumber, contacts);
        TZLog.d(TAG, "getSMSGroupConversation conversationId = " + conversationId);
        result = (Conversation) conversationMap.get(conversationId);
        if (result == null) {
            TZLog.d(TAG, "getConversation convesation not exist create it");
            result = ConversationUtil.createSmsGroupConversation(localNumber, contacts);
        }
        return result;
    }

    public void handleTipsMessage(DTMessage message) {
        // A null message is ignored.
        if (message == null) {
            return;
        }

        int type = message.getMsgType();
        TZLog.i(TAG, " handleChatwaveTipsMessage  type = " + type);

        // For these two tip types the existing conversation's messages and state are wiped first,
        // so the tip is stored into an emptied conversation. A conversation that isn't loaded
        // gives null, which deleteConversationAndMessage ignores.
        if (type == 1048607) {
            Conversation conversation = getConversation(message.getConversationUserId());
            deleteConversationAndMessage(conversation);
        } else if (type == 1048606) {
            Conversation conversation = getConversation(message.getConversationUserId());
            deleteConversationAndMessage(conversation);
        }
        // Every non-null tip is stored, whether or not a wipe happened.
        handleReceivedMessage(message);
    }

    /**
     * Main entry for incoming messages. The checks run in a fixed order: gift type 14, secretary
     * types, tips types, then the switch, so a type matched earlier never reaches the switch. It
     * returns false only when handleReceivedMessage rejects a message from the first case list or
     * type 298 as a duplicate. Every other path, unknown types included, returns true.
     */
    public boolean handleMessage(DTMessage object) {
        boolean ret = true;
        int type = object.getMsgType();
        TZLog.i(TAG, "handleMessage Messsage receive  Message:" + object);
        // Later lookups and notifications key on the conversation id, so it is set to the
        // conversation user id before any handler runs.
        object.setConversationId(object.getConversationUserId());
        if (type == 14) {
            handleGiftMessage(object);
            return true;
        }
        if (UtilSecretary.isSecretaryMsg(type)) {
            // Only the first secretary message for a newly registered user triggers the welcome,
            // the credit reward and the how-to tip. The flag is set first, so later secretary
            // messages skip this block.
            if (!SharedPreferenceUtilVariousStatus.getFirstShowWelcomeSecretary() && SharedPreferenceUtilVariousStatus.getIsUserNewRegister()) {
                SharedPreferenceUtilVariousStatus.setFirstShowWelcomeSecretary(true);
                UtilSecretary.secretaryWelcomeActivation();
                // reward credit for the newly registered user
                UtilSecretary.secretaryNewUserRewardCredit();

                ElraniaTipsManager.getInstance().showHowToUseTip();
            }
            // The secretary message itself is stored whether or not the welcome ran.
            handleReceivedMessage(object);
            return true;
        }

        if (ElraniaTipsManager.getInstance().isElraniaTipsType(type)) {
            handleTipsMessage(object);
            return true;
        }
        switch (type) {
            // These types need no conversion and go straight to duplicate checking, storage and
            // notification.
            case 1:
            case 2:
            case 5:
            case 6:
            case 9:
            case 17:
            case 18:
            case 19:
            case 91:
            case 92:
            case 94:
            case 308:
            case 336:
            case 592:
            case 1027:
            case 1028:
            case 1035:
            case 2513:
            case 3247:
            case 8200:
            case 8204:
            case 8292:
            case 8294:
            case 8296:
            case 8298:
            case 8300:
            case 8302:
            case 8304:
            case 8308:
            case 8310:
            case 8316:
            case 10008:
            case 12548:
            case 1048600:
            case 1048601:
            case 1048602:
            case 1048608:
            case 1048625:
            case 1048626:
            case 1048629:
            case 1048648:
                ret = handleReceivedMessage(object);
                break;
            case 3:
                handleMapMessage(object);
                break;
            case 93:
                handleS3MapMessage(object);
                break;
            case 256:
                // Typing notices echoed back from this user's own id are dropped.
                if (!object.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
                    handleTypingMessage(object);
                }
                break;
            case 258:
                handleReadNotifyMessage(object);
                break;
            case 266:
                handleUsingAppNote(object);
                break;
            case 280:
                handleJoinFacebookMessage(object);
                break;
            case 298:
                ret = handleReceivedMessage(object);
                break;
            // Unknown types are dropped silently and still report true.
            default:
                break;
        }
        return ret;
    }

    /**
     * Handles only gifts sent by someone else; the user's own gift echoes are dropped. With
     * message flag 0, the balance is refreshed when the network check passes and a gift dialog is
     * shown. For any flag the message is then moved to the secretary conversation and stored. The
     * conversation user id must parse as a long.
     */
    public void handleGiftMessage(DTMessage object) {
        String userName;
        String giftMessage;

        if (!object.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
            if (object.getMsgFlag() == 0) {
                if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                    TpClient.getInstance().getMyBalance();
                }

                userName = ToolsForMessage.GetNameForUserId(Long.parseLong(object.getConversationUserId()));
                TZLog.d(TAG, "MSG_TYPE_GIFT_SEND......name=" + userName);

                giftMessage = object.getContent();
                String gift = giftMessage;
                // Only the part of the content before the first '#' names the gift, so "rose#3"
                // gives "rose".
                if (object.getContent().contains("#")) {
                    gift = object.getContent().split("#")[0];
                }
                DialogUtil.ShowDialogForGiftReceiverOk(DTApplication.getInstance().getCurrentActivity(), userName, gift);
            }
            // The message is rehomed to the secretary conversation with conversation type 4, so it
            // is stored there and not under the sender.
            object.setConversationId(UtilSecretary.SECRETARY_ID);
            object.setConversationUserId(UtilSecretary.SECRETARY_ID);
            object.setConversationType(4);
            TZLog.d(TAG, "gift send object.isread=" + object.getIsRead());
            handleReceivedMessage(object);
        }
    }

    /**
     * Gson parses the JSON content into a LocationEntity, and its fields are copied onto the same
     * object, cast to DtLocationMessage, before it is stored. Only NullPointerException is caught.
     * Null content is one case, because Gson returns null for it; the message is then logged and
     * dropped. A failed cast or malformed JSON is not caught here.
     */
    public void handleMapMessage(DTMessage object) {
        String content = null;
        DtLocationMessage dospl = null;
        try {
            dospl = (DtLocationMessage) object;
            content = object.getContent();
            LocationEntity le = new Gson().fromJson(content, LocationEntity.class);
            dospl.setLongitude(le.getLongtitude());
            dospl.setLatitude(le.getLatitude());
            dospl.setZoomLevel(le.getZoomLevel());
            dospl.setLocationName(le.getLocationName());
            dospl.setThoroughfare(le.getThoroughfare());
            handleReceivedMessage(dospl);
        } catch (NullPointerException e) {
            TZLog.e(TAG, "handleMessageForMap err : " + e.getMessage());
        }
    }

    /**
     * Makes the same copy as handleMapMessage, for DtS3LocationMessage. A NullPointerException is
     * also reported to GaTracker together with the raw content before the message is dropped.
     */
    public void handleS3MapMessage(DTMessage object) {
        String content = null;
        try {
            DtS3LocationMessage dospl = (DtS3LocationMessage) object;
            content = object.getContent();
            LocationEntity le = new Gson().fromJson(content, LocationEntity.class);
            dospl.setLongitude(le.getLongtitude());
            dospl.setLatitude(le.getLatitude());
            dospl.setZoomLevel(le.getZoomLevel());
            dospl.setLocationName(le.getLocationName());
            dospl.setThoroughfare(le.getThoroughfare());
            handleReceivedMessage(dospl);
        } catch (NullPointerException e) {
            e.printStackTrace();
            GaTracker.getInstance().sendException("ConversationMgr...handleMessage.MSG_TYPE_MAP...NullPointerException...object.getContent()=" + object.getContent(), false);
        }
    }
    /**
     * Handles messages from others only. The content is replaced by a localized notice naming the
     * sender, looked up from the numeric conversation user id. The message is then stored as
     * already read with type 266.
     */
    public void handleUsingAppNote(DTMessage object) {
        TZLog.i(TAG, "message type: DTMESSAGE_TYPE.kMsgTypeUsingElraniaNote");
        if (!object.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
            String content = String.format(DTApplication.getInstance().getResources().getString(R.string.messages_join_elrania_to_followers), ToolsForMessage.GetNameForUserId(Long.valueOf(Long.parseLong(object.getConversationUserId()))));
            object.setContent(content);
            object.setMsgType(266);
            object.setIsRead(1);
            handleReceivedMessage(object);
        }
    }

    /**
     * Works like handleUsingAppNote with a different notice string, except that the type becomes
     * 1, so the message is stored as a plain type-1 message.
     */
    public void handleJoinFacebookMessage(DTMessage object) {
        if (!object.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
            String content = String.format(DTApplication.getInstance().getResources().getString(R.string.messages_join_elrania_to_followers_facebook), ToolsForMessage.GetNameForUserId(Long.valueOf(Long.parseLong(object.getConversationUserId()))));
            object.setContent(content);
            object.setMsgType(1);
            object.setIsRead(1);
            handleReceivedMessage(object);
        }
    }

    /**
     * Applies a delivery result for one message sent to targetId: state 7 when delivered, 5
     * otherwise.
     */
    public void handleMessageStatus(String targetId, long messageId, boolean flag) {
        int state;
        TZLog.i(TAG, "handleMessageStatus......messageId=" + messageId + " sendId = " + targetId + ", delivered = " + flag);
        String msgID = String.valueOf(messageId);
        // The send timeout for this message is removed first, so that timer is gone once a result
        // has arrived.
        MessageSendTimeOutMgr.removeTimeOutTimer(targetId, msgID);

        if (flag) {
            state = 7;
        } else {
            state = 5;
        }

        // Only a message still held in ChatMgr has its state changed in memory, is recorded by
        // UsageManager and is announced on EventBus.
        DTMessage msg = ChatMgr.getInstance().getMessageBySender(targetId, msgID);
        if (msg != null) {
            msg.setMsgState(state);

            UsageManager.getInstance().recordMessageReceived(msg);
            MessageStatusChangeEvent changeEvent = new MessageStatusChangeEvent();
            changeEvent.setMessage(msg);
            EventBus.getDefault().post(changeEvent);
        }
        // The database write runs even when the message isn't in memory.
        DatabaseHelper.getInstance().updateMessageStateByIds(msgID, targetId, state);
    }

    /**
     * Applies a read receipt. A failed cast or any other exception is swallowed, so a bad receipt
     * is dropped without reaching the caller.
     */
    public void handleReadNotifyMessage(DTMessage object) {
        DTReadNotifyMessage readNotify = null;

        try {
            if (DtUtil.isCurrentActivityChat()) {
                TZLog.d(TAG, "handleReadNotifyMessage app is in chat ui");
                readNotify = (DTReadNotifyMessage) object;
                updateMessagesToReadState(readNotify);
            } else {
                readNotify = (DTReadNotifyMessage) object;
                updateMessagesToReadState(readNotify);
                TZLog.d(TAG, "handleReadNotifyMessage......not chat view");
            }
        } catch (Exception e) {
        }
    }

    /**
     * The content is JSON whose "RecallMsgId" names the message being recalled. If parsing fails
     * or the key is absent, the id stays empty and nothing happens. When this conversation's chat
     * is on screen, the recall goes to that chat as an event; otherwise it is applied here through
     * recallMessage.
     */
    public void handleRecallMessage(DTMessage object) {

        if (object != null) {
            String conId = object.getConversationUserId();
            String senderId = object.getSenderId();
            String msgContent = object.getContent();
            String recallMsgId = "";
            try {
                JSONObject contentObject = new JSONObject(msgContent);
                recallMsgId = contentObject.getString("RecallMsgId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!recallMsgId.isEmpty()) {
                if (DtUtil.isCurrentActivityChat() && conId.equals(ChatMgr.getInstance().getCurrentConversationUserId())) {
                    handleRecallMessageInChat(recallMsgId, senderId);
                } else {
                    recallMessage(recallMsgId, senderId);
                }
            }
        }
    }

    /**
     * A null sender or id does nothing. The pending copy, keyed by sender and id, is removed now.
     * The stored message is rewritten later by MessageSyncTask on MainLooperThread, while the
     * message's files are deleted through DatabaseHelper right away on the calling thread.
     */
    public void recallMessage(String msgId, String sender) {
        if (sender == null || msgId == null) {
            return;
        }

        //Remove from pending message
        String key = ChatMgr.buildMessageKey(sender, msgId);
        ChatMgr.getInstance().removePendingMessage(key);

        MainLooperThread.getInstance().post(
                new MessageSyncTask(this,sender,msgId));

        DatabaseHelper.getInstance().deleteMessageFilesById(msgId, sender);
    }

    /**
     * Stores one incoming message and decides how to surface it. Returns false only for a
     * duplicate, and true whenever the message is taken.
     */
    private boolean handleReceivedMessage(DTMessage message) {
        boolean ret = false;

        String conversationUserId = message.getConversationUserId();
        String senderId = message.getSenderId();
        String messageId = message.getMsgId();
        int conType = message.getConversationType();
        TZLog.i(TAG, "handleReceivedMessage, conUserId:" + conversationUserId
                + ", msgId:" + messageId
                + " msgType:" + message.getMsgType()
                + ", senderId:" + senderId
                + ", timestamp:" + message.getMsgTimestamp()
                + ", conversationType:" + conType);

        if (message instanceof DtSharingContentMessage) {
            TZLog.i(TAG, "handleReceivedMessage, thumbnail url:" + ((DtSharingContentMessage) message).getS3ThumbnailUrl() + " content url:" + ((DtSharingContentMessage) message).getS3ContentUrl());
        }

        // skip messages that were already received
        if (RecentMessageCache.getInstance().containsKey(senderId, messageId)) {
            TZLog.i(TAG, "handleReceivedMessage, message is exist in memory cache");
            return ret;
        }

        // A key missing from the memory cache is still rejected if the database already has that
        // sender and id.
        if (MessageDbQuery.isMessageExist(senderId, messageId)) {
            TZLog.i(TAG, "handleReceivedMessage, message is exist in db");
            return ret;
        }

        // The key is recorded only after both checks pass, so a second copy arriving before this
        // one reaches the database is caught by the memory check.
        RecentMessageCache.getInstance().addMessageKey(senderId, messageId, message.getMsgType());

        //check group version
        if (message.isGroupChat() && !message.isTipMessage()) {
            // Group messages that aren't tips trigger a group info request when the conversation
            // is unknown or the sender's group version is newer.
            requestGroupVersionSync(message);
        }

        TZLog.i(TAG, "handleReceivedMessage Global.CurActivityType = " + Global.CurActivityType);

        // On the message list screen, the conversation is updated with needBroadcast true and a
        // notification is shown.
        if (Global.CurActivityType == DTActivityType.ACTIVITY_TYPE_MESSAGE) {
            TZLog.i(TAG, "handleReceivedMessage CurActivityType = Message ");
            handleConversationForNewMessage(message, true);
            notifyUserMessageIn(message, message.getMsgType());
            ret = true;

        } else if (!DtUtil.isCurrentActivityChat() && !DtUtil.isActivityChatInStack() && !DtUtil.isCurrentBindActivity()) {
            // When no chat is on top or in the stack and no bind screen is current, the
            // conversation is updated without a broadcast and a notification is shown.
            TZLog.i(TAG, "handleReceivedMessage not in (Message chat) ui");
            handleConversationForNewMessage(message, false);
            notifyUserMessageIn(message, message.getMsgType());
            ret = true;

        } else {
            // A chat is open or stacked. If it is this message's conversation, the message goes
            // straight into the chat, and a notification appears only when the app or the chat is
            // in the background. Any other conversation is updated and notified as usual.
            if (conversationUserId.equals(ChatMgr.getInstance().getCurrentConversationUserId())) {
                TZLog.i(TAG, "handleReceivedMessage the app is in the chat ui of the message sender");
                ret = true;
                newChatForReceive(senderId, messageId, message);

                if (DTApplication.getInstance().isAppInBackground() || DtUtil.isActivityChatInBackground()) {
                    notifyUserMessageIn(message, message.getMsgType());
                }
            } else {
                TZLog.i(TAG, "handleReceivedMessage the app is not in the chat ui of the message sender");
                handleConversationForNewMessage(message, false);
                ret = true;

                notifyUserMessageIn(message, message.getMsgType());
            }
        }

        // notifyUserMessageIn skips type 14, so gifts get their own notification here, and only
        // while the app is in the background.
        if (message.getMsgType() == 14 &&
                DTApplication.getInstance().isAppInBackground()) {
            notifyUserMessageInForGift(message, message.getMsgType());
        }

        return ret;
    }

    /**
     * Shows a typing indicator only in an open one-to-one chat with the same conversation user id.
     * Notices for other chats, for group chats or from this user are dropped.
     */
    public void handleTypingMessage(DTMessage object) {
        if (DtUtil.isCurrentActivityChat()) {
            if (object.getConversationUserId().equals(ChatMgr.getInstance().getCurrentConversationUserId())
                    && !object.isGroupChat()) {
                TZLog.i(TAG, "Chat...Typing......is current chat, not group chat");
                if (!object.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
                    UiEventDispatcher.getInstance().dispatchRefreshUI(289, object);
                }
            } else {
                TZLog.i(TAG, "Chat...Typing......not current chat");
            }
        }
    }

    /**
     * handle send recalled message result
     */
    public boolean handleSendRecallMessageResult(String msgId) {
        // A null or empty id matches nothing.
        if (msgId == null || msgId.isEmpty()) {
            return false;
        }

        // Only a cached message of type 340 counts. Its JSON content names the recalled message,
        // and an event carrying that id is posted; the id is empty if parsing fails. Returning
        // true lets onDeliverSmsMessageResult skip its usual state update.
        DTMessage message = MessageCache.getInstance().findMessageById(msgId);
        if (message != null && message.getMsgType() == 340) {
            TZLog.i(TAG,"handleSendRecallMessageResult msgType:"+message.getMsgType()+" msgContent:"+message.getContent());
            String recallMsgId = "";
            try {
                JSONObject contentObject = new JSONObject(message.getContent());
                recallMsgId = contentObject.getString("RecallMsgId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SendRecallMessageResultEvent changeEvent = new SendRecallMessageResultEvent(recallMsgId);
            EventBus.getDefault().post(changeEvent);

            return true;
        }

        return false;
    }

    /**
     * Non-group conversations are always allowed. For group type 1, only the owner may add; anyone
     * else gets an error dialog and false. For group type 6, the owner always may; others may only
     * when the group model exists and adding by members is not disabled, and get the error dialog
     * when the model is missing. Other group types are allowed. The conversation user id must
     * parse as a long.
     */
    public boolean checkAddUserPermission(Conversation conversation, Activity activity) {
        if (conversation.isGroup()) {
            long groupId = Long.valueOf(conversation.getConversationUserId());

            int groupType = GroupTypeUtil.getGroupType(groupId);

            if (groupType == 1) {
                if (!DtAppInfo.getInstance().getUserIdValue().equals(conversation.getGroupOwnerId())) {
                    DialogUtil.ShowDialogForGroupAddError(activity,
                            ToolsForMessage.GetTitleNameForMessageAndChat(conversation, 3));
                    return false;
                }
            } else if (groupType == 6) {
                GroupModel groupModel = ContactDataManager.getInstance().findGroupById(groupId);

                if (groupModel != null) {
                    if (DtAppInfo.getInstance().getUserIdValue().equals(conversation.getGroupOwnerId())) {
                    } else if (groupModel.isMemberAddUserDisabled()) {
                        ToolsForMessage.GetTitleNameForMessageAndChat(conversation, 3);
                        return false;
                    }
                } else {
                    DialogUtil.ShowDialogForGroupAddError(activity,
                            ToolsForMessage.GetTitleNameForMessageAndChat(conversation, 3));
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * For an unknown conversation the request is sent with version 0. For a known one it is sent
     * only when the sender's version is greater, passing the local version. For example, theirs 5
     * and ours 3 asks with 3, while theirs 3 and ours 3 asks nothing. The conversation user id
     * must parse as a long.
     */
    private void requestGroupVersionSync(DTMessage message) {

        Conversation conversation = getConversation(message.getConversationUserId());
        if (conversation == null) {
            GroupInfoSender.getInstance().sendGroupInfoRequest(message.getSenderId(), Long.parseLong(message.getConversationUserId()), 0);
        } else {
            int theirVersion = message.getGroupVersion();
            int myVersion = conversation.getGroupVersion();

            if (theirVersion > myVersion) {
                GroupInfoSender.getInstance().sendGroupInfoRequest(message.getSenderId(), Long.parseLong(message.getConversationUserId()), conversation.getGroupVersion());
            }
        }
    }

    /**
     * Puts a message into the open chat. The timestamp is replaced by the local receive time, and
     * the chat and EventBus listeners get the message before its read state is worked out. In the
     * background, isRead stays FALSE and no download or cancel runs. The conversation is then
     * updated with that read state and without a broadcast.
     */
    public void newChatForReceive(String vibe, String id, DTMessage object) {
        int isRead = BOOL.FALSE;
        object.setMsgTimestamp(System.currentTimeMillis());
        TZLog.i(TAG, "newChatForReceive msgState:" + object.getMsgState());

        ChatMgr.getInstance().addMessageToChat(object, true);
        MessageReceivedEvent receiveEvent = new MessageReceivedEvent();
        receiveEvent.setMsg(object);
        EventBus.getDefault().post(receiveEvent);

        if (!DTApplication.getInstance().isAppInBackground()) {
            //mark read
            int type = object.getMsgType();
            // In the foreground a message counts as read if it is already flagged read or its type
            // is one of those listed or a secretary type. For example, an unread type-2 message
            // stays unread.
            if (object.getIsRead() == BOOL.TRUE) {
                isRead = BOOL.TRUE;
            } else if ((type == 1) ||
                    (type == 14) ||
                    (UtilSecretary.isSecretaryMsg(type)) ||
                    (type == 1048608) ||
                    (type == 1048625) ||
                    (type == 1048626)) {
                isRead = BOOL.TRUE;
            }

            // Read messages also mark the conversation read in NotificationSoundControler.
            if (isRead == BOOL.TRUE) {
                NotificationSoundControler.setConversationReadState(object.getConversationId(), true);
            }

            // Media work runs only when SDCardUtil reports a card. Types 2, 3, 5 and 6 start a
            // download and must be DtSharingContentMessage. Types 17 to 19 and 336 go to
            // SmsMmsDispatcher.cancelMessage and must be DTSmsMmsMessage. Types 91 to 94 go to
            // NewDtMessageManager. A class that doesn't match its type throws ClassCastException.
            if (SDCardUtil.hasSDCard()) {
                switch (type) {
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                        TZLog.i(TAG, "newChatForReceive.........downloading");
                        DownloaderMgr.getInstance().startDownload((DtSharingContentMessage) object);
                        break;
                    case 17:
                    case 18:
                    case 19:
                        SmsMmsDispatcher.cancelMessage((DTSmsMmsMessage) object);
                        break;
                    case 336:
                        SmsMmsDispatcher.cancelMessage((DTSmsMmsMessage) object);
                        break;
                    case 91:
                    case 92:
                    case 93:
                    case 94:
                        TZLog.i(TAG, "newChatForReceive new message.........downloading");
                        NewDtMessageManager.getInstance().downloadContent((DtSharingContentMessage) object);
                        break;
                    default:
                        break;
                }
            }
        }

        // isRead holds the result of the checks above, or FALSE in the background.
        ConversationUtil.handleExistingConversation(object, false, isRead);
    }

    /**
     * Tells receivers that conversation membership changed; the intent carries no extras.
     */
    public void sendRefreshMemberBroadcast() {
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_CONVERSATION_MEMBER_CHANGED));
    }

    //send sms callback
    public void onDeliverSmsMessageResult(long msgId, boolean delivered) {
        // Applies the delivery result for a message sent by this app: state 7 when delivered, 5
        // otherwise. Only the conversation currently open in ChatMgr is searched in memory.
        TZLog.d(TAG, "onDeliverSMSMessageResult msgId = " + msgId + " delivered = " + delivered);
        int messageState = 7;
        if (!delivered) {
            messageState = 5;
        }

        Conversation conversation = ChatMgr.getInstance().getCurrentConversation();

        // For conversation type 3 the message is looked up under the conversation's owner id as
        // sender. The send count rises even when the message is not found.
        if (conversation != null && conversation.getType() == 3) {
            GroupConversation smsConversation = (GroupConversation) conversation;
            String myId = smsConversation.getOwnerId();
            DTMessage dtMessage = ChatMgr.getInstance().getMessageBySender(myId, String.valueOf(msgId));
            if (dtMessage != null) {
                dtMessage.setMsgState(messageState);

                MessageStatusChangeEvent changeEvent = new MessageStatusChangeEvent();
                changeEvent.setMessage(dtMessage);
                EventBus.getDefault().post(changeEvent);
            }
            smsConversation.incrementSendCount();
            TZLog.d(TAG, "incrementTotal message count = " + smsConversation.getSendCount() + " conId = " + smsConversation.getConversationId());
        } else if (conversation != null && ConversationTypes.isChatType(conversation.getType())) {
            // A type-7 result that matches a cached type-340 message returns here, so no state
            // change and no database write is made for it.
            if (conversation.getType() == 7
                    && handleSendRecallMessageResult(String.valueOf(msgId))) {
                return;
            }
            // Other chat types look the message up under this user's own id.
            DTMessage dtMessage = ChatMgr.getInstance().getMessageBySender(DtAppInfo.getInstance().getUserIdValue(), String.valueOf(msgId));
            if (dtMessage != null) {
                dtMessage.setMsgState(messageState);

                MessageStatusChangeEvent changeEvent = new MessageStatusChangeEvent();
                changeEvent.setMessage(dtMessage);
                EventBus.getDefault().post(changeEvent);
            }
        }
        // Runs on every path except the recall return, including when no conversation is open.
        DatabaseHelper.getInstance().updateMessageStateLessThan7(String.valueOf(msgId), messageState);
    }

    /**
     * Wraps the group notice into a DTMessage for the group's conversation and sends it through
     * the normal handleMessage path.
     */
    public void onReceivePstnSmsGroupMemberAddedBroadcast(DTGroupBaseMessage baseMessage, String fromPhoneNumber) {
        TZLog.d(TAG, "onReceivePstnSmsGroupMemberAddedBroadcastMessage content = " + fromPhoneNumber);
        DTMessage dtMessage = buildGroupMessage(baseMessage, fromPhoneNumber);
        handleMessage(dtMessage);
    }

    /**
     * The conversation is keyed on private number then sender. The free-trial check runs before
     * the message is handled, and its tip is sent afterwards, so the tip comes after the SMS. The
     * timestamp is local time, msgTime comes from the server, and the state is 11.
     * getSmsConversation must return a GroupConversation, or the cast below throws.
     */
    public void onReceiveSmsTextMessage(DtSmsToAppMessage baseMessage) {
        String fromPhoneNum = baseMessage.getFromNumber();

        String privatePhoneNum = baseMessage.getTargetNumber();
        TZLog.d(TAG, "onReceiveSMSTextMessage fromPhoneNum = " + fromPhoneNum + " privatePhoneNum = " + privatePhoneNum + " msgId = " + baseMessage.getMsgId());

        Conversation smsCon = getSmsConversation(privatePhoneNum, fromPhoneNum);
        Preconditions.checkNotNull("smsCon shold not be null", smsCon);

        boolean flag = FreeTrialPeriodGuidePaymentManager.INSTANCE.onReceiveSmsSuccess(baseMessage, false);

        DtSmsTextMessage tempGroupMessage = new DtSmsTextMessage();

        tempGroupMessage.setContent(baseMessage.getContent());
        tempGroupMessage.setMsgId(baseMessage.getMsgId());
        tempGroupMessage.setGroupChat(false);
        tempGroupMessage.setConversationId(smsCon.getConversationId());
        tempGroupMessage.setConversationUserId(smsCon.getConversationId());
        tempGroupMessage.setConversationType(smsCon.getType());
        tempGroupMessage.setIsRead(0);
        tempGroupMessage.setSenderId(fromPhoneNum);
        tempGroupMessage.setConversationPhoneNumber(fromPhoneNum);
        tempGroupMessage.setMsgTimestamp(new Date().getTime());
        tempGroupMessage.setMsgTime(baseMessage.getMsgTime());
        tempGroupMessage.setMsgFlag(baseMessage.getMsgFlag());
        tempGroupMessage.setMsgState(11);

        ((GroupConversation) smsCon).incrementSendCount();
        // The send count above is raised before handleMessage runs its duplicate checks, so it
        // counts every delivery passed in.
        handleMessage(tempGroupMessage);

        if (flag) {
            FreeTrialPeriodGuidePaymentManager.INSTANCE.sendTipsMessage(smsCon, fromPhoneNum, privatePhoneNum);
        }
    }


    /**
     * Turns an inbound SMS-to-app payload into a DTSmsMmsMessage, or a DTSmsLocationMessage when
     * smsType is 2, and stores it unread with state 8. The type comes from
     * SmsUtil.toMsgTypeFromCode, and SmsUtil fills the body from the MMS content. Unlike the text
     * path there is no free-trial step. The conversation must be a GroupConversation for the
     * send-count cast.
     */
    public void onReceiveSmsMmsMessage(DtSmsToAppMessage baseMessage) {

        String fromPhoneNum = baseMessage.getFromNumber();
        String privatePhoneNum = baseMessage.getTargetNumber();

        TZLog.d(TAG, "onReceiveSmsMmsMessage fromPhoneNum = " + fromPhoneNum
                + " privatePhoneNum = " + privatePhoneNum + " msgId = " + baseMessage.getMsgId()
                + " content = " + baseMessage.getContent()
                + " mmsContent = " + baseMessage.getMmsContent());

        Conversation smsCon = getSmsConversation(privatePhoneNum, fromPhoneNum);
        Preconditions.checkNotNull("smsCon shold not be null", smsCon);

        DTSmsMmsMessage tempGroupMessage;
        if (baseMessage.getSmsType() == 2) {
            tempGroupMessage = new DTSmsLocationMessage();
        } else {
            tempGroupMessage = new DTSmsMmsMessage();
        }
        tempGroupMessage.setMsgType(SmsUtil.toMsgTypeFromCode(baseMessage.getSmsType()));
        tempGroupMessage.setMsgId(baseMessage.getMsgId());
        tempGroupMessage.setGroupChat(false);
        tempGroupMessage.setConversationId(smsCon.getConversationId());
        tempGroupMessage.setConversationUserId(smsCon.getConversationId());
        tempGroupMessage.setConversationType(smsCon.getType());
        tempGroupMessage.setIsRead(0);
        tempGroupMessage.setSenderId(fromPhoneNum);
        tempGroupMessage.setTargetPhoneNumber(privatePhoneNum);
        tempGroupMessage.setMsgTimestamp(new Date().getTime());
        tempGroupMessage.setMsgTime(baseMessage.getMsgTime());
        tempGroupMessage.setMsgFlag(baseMessage.getMsgFlag());
        tempGroupMessage.setMsgState(8);

        SmsUtil.setSmsMmsMessageContent(tempGroupMessage, baseMessage.getMmsContent());
        ((GroupConversation) smsCon).incrementSendCount();
        handleMessage(tempGroupMessage);
    }

    /**
     * Only the first target number is used, and a null or empty target list drops the message.
     * smsType 0 builds a text message and any other value builds an MMS-style one.
     * privatePhoneNumber must be non-null.
     */
    public void onReceiveSmsToPstnMessage(DtSmsToPstnMessage baseMessage) {
        final String privatePhoneNumber = baseMessage.getPrivatePhoneNumber();
        if (baseMessage.getTargetPhoneNumberList() == null || baseMessage.getTargetPhoneNumberList().size()
                <= 0) {
            return;
        }
        // Every non-digit is stripped, so "+1 (202) 555-0100" becomes "12025550100" and the
        // conversation key does not depend on formatting.
        final String targetPhoneNumber = ((String) baseMessage.getTargetPhoneNumberList().get(0)).replaceAll("[^\\d]*", "");
        final String privatePhoneNum = privatePhoneNumber.replaceAll("[^\\d]*", "");

        TZLog.d(TAG, "onReceiveSmsToPstnMessage targetPhoneNumber = " + targetPhoneNumber + " privatePhoneNum = " + privatePhoneNum + " msgId = " + baseMessage.getMsgId() + " smsTytpe = " + baseMessage.getSmsType() + " isSync " + baseMessage.getMsgIsSync());

        Conversation smsCon = getSmsConversation(privatePhoneNum, targetPhoneNumber);
        Preconditions.checkNotNull("smsCon shold not be null", smsCon);

        if (baseMessage.getSmsType() == 0) {
            createPstnSmsTextMessage(baseMessage, targetPhoneNumber, privatePhoneNum, smsCon);
        } else {
            createPstnSmsMmsMessage(baseMessage, targetPhoneNumber, privatePhoneNum, smsCon);
        }
    }

    /**
     * When msgIsSync is TRUE the message is stored as sent from the private number and already
     * read; otherwise it is stored as from the target and unread. The state is 8 either way, and
     * the type and body come from SmsUtil as in onReceiveSmsMmsMessage.
     */
    private void createPstnSmsMmsMessage(DtSmsToPstnMessage baseMessage, String targetPhoneNumber, String privatePhoneNumber, Conversation smsCon) {
        DTSmsMmsMessage tempGroupMessage;
        if (baseMessage.getSmsType() == 2) {
            tempGroupMessage = new DTSmsLocationMessage();
        } else {
            tempGroupMessage = new DTSmsMmsMessage();
        }
        tempGroupMessage.setMsgType(SmsUtil.toMsgTypeFromCode(baseMessage.getSmsType()));
        tempGroupMessage.setMsgId(baseMessage.getMsgId());
        tempGroupMessage.setGroupChat(false);
        tempGroupMessage.setConversationId(smsCon.getConversationId());
        tempGroupMessage.setConversationUserId(smsCon.getConversationId());
        tempGroupMessage.setTargetPhoneNumber(targetPhoneNumber);
        tempGroupMessage.setConversationType(smsCon.getType());
        tempGroupMessage.setMsgTimestamp(System.currentTimeMillis());
        tempGroupMessage.setMsgTime(baseMessage.getMsgTime());
        tempGroupMessage.setMsgFlag(baseMessage.getMsgFlag());
        tempGroupMessage.setMsgState(8);
        tempGroupMessage.setMsgIsSync(baseMessage.getMsgIsSync());

        if (baseMessage.getMsgIsSync() == BOOL.TRUE) {
            tempGroupMessage.setSenderId(privatePhoneNumber);
            tempGroupMessage.setIsRead(BOOL.TRUE);
        } else {
            tempGroupMessage.setSenderId(targetPhoneNumber);
            tempGroupMessage.setIsRead(BOOL.FALSE);
        }

        SmsUtil.setSmsMmsMessageContent(tempGroupMessage, baseMessage.getMmsContent());
        handleMessage(tempGroupMessage);
    }

    /**
     * Uses the same sender and read rules as createPstnSmsMmsMessage, but the state depends on
     * msgIsSync: 7 when it is TRUE, 11 otherwise.
     */
    private void createPstnSmsTextMessage(DtSmsToPstnMessage baseMessage, String targetPhoneNumber, String privatePhoneNumber, Conversation smsCon) {
        DtSmsTextMessage tempGroupMessage = new DtSmsTextMessage();
        tempGroupMessage.setContent(baseMessage.getSmsContent());
        tempGroupMessage.setMsgId(baseMessage.getMsgId());
        tempGroupMessage.setGroupChat(false);
        tempGroupMessage.setConversationId(smsCon.getConversationId());
        tempGroupMessage.setConversationUserId(smsCon.getConversationId());
        tempGroupMessage.setConversationPhoneNumber(targetPhoneNumber);
        tempGroupMessage.setConversationType(smsCon.getType());
        tempGroupMessage.setMsgTimestamp(System.currentTimeMillis());
        tempGroupMessage.setMsgTime(baseMessage.getMsgTime());
        tempGroupMessage.setMsgFlag(baseMessage.getMsgFlag());


        if (baseMessage.getMsgIsSync() == BOOL.TRUE) {
            tempGroupMessage.setSenderId(privatePhoneNumber);
            tempGroupMessage.setIsRead(BOOL.TRUE);
            tempGroupMessage.setMsgState(7);
        } else {
            tempGroupMessage.setSenderId(targetPhoneNumber);
            tempGroupMessage.setIsRead(BOOL.FALSE);
            tempGroupMessage.setMsgState(11);
        }
        tempGroupMessage.setMsgIsSync(baseMessage.getMsgIsSync());
        handleMessage(tempGroupMessage);
    }

    /**
     * Lets the open chat apply the recall through a ReceiveCallMessageEvent instead of
     * recallMessage.
     */
    public void handleRecallMessageInChat(String msgId, String senderId) {

        ReceiveCallMessageEvent recallEvent = new ReceiveCallMessageEvent(msgId, senderId);
        EventBus.getDefault().post(recallEvent);
        TZLog.i(TAG, "HandleRecallMessageInChat we post a ReceiveCallMessageEvent");
    }

    /**
     * The broadcast carries the conversation id under the state extra key.
     */
    public void sendGroupConversationStateBroadcast(String conId) {

        Intent intent = new Intent(BroadcastAction.REFRESH_GROUP_CONVERSATION_STATE);
        intent.putExtra(BroadcastAction.REFRESH_GROUP_CONVERSATION_STATE_EXTRA_DATA_USERID_KEY, conId);
        DTApplication.getInstance().sendBroadcast(intent);

    }

    /**
     * For each loaded conversation that is a group of type 0, the deactivated user is removed as a
     * member. When that user owned the group and its group type is 1 or 6, the private group is
     * deleted through GroupMgr. The ids of matched conversations must parse as longs.
     */
    public void onFriendDeactivation(long userId, String userName) {
        TZLog.i(TAG, "OnFriendDeactivation userId = " + userId + " name = " + userName);
        String conId = String.valueOf(userId);
        ArrayList<Conversation> conList = conversationList;
        for (Conversation con : conList) {
            if (con.isGroup() && con.getType() == 0) {
                ConversationUtil.removeConversationMember(con, conId);
                long groupId = Long.parseLong(con.getConversationId());
                //if conversation is created by userId make it invalid
                if (conId.equals(con.getGroupOwnerId())) {
                    int groupType = GroupTypeUtil.getGroupType(groupId);
                    if (groupType == 1 || groupType == 6) {
                        TZLog.i(TAG, "OnFriendDeactivation make group conversation invalid groupId = " + groupId);
                        GroupMgr.getInstance().deletePrivateGroup(String.valueOf(groupId));
                    }
                }
            }
        }

    }

    /**
     * Copies the four reserved fields of conNow onto every loaded conversation, overwriting their
     * own values.
     */
    public void updateConversationsInfo(Conversation conNow) {
        ArrayList<Conversation> conversationList = this.conversationList;
        for (Conversation conTmp : conversationList) {
            conTmp.setReservedInt(conNow.getReservedInt());
            conTmp.setReservedString(conNow.getReservedString());
            conTmp.setReservedFloat(conNow.getReservedFloat());
            conTmp.setReservedInt2(conNow.getReservedInt2());
        }
    }

    /**
     * Posts a local notification for a stored message, and the listed types never notify. For
     * conversation type 3, the loaded conversation must also be type 3; otherwise a precondition
     * check fails and the mismatch goes to GaTracker. A number pair silenced by the SMS block
     * settings gets no notification either. Any exception is swallowed, so notification trouble
     * never stops message handling.
     */
    private void notifyUserMessageIn(DTMessage object, int type) {
        if (type == 14 || type == 1028 || type == 1027 || type == 8308
                || type == 8310
                || type == 8204
                || type == 8302
                || type == 8292
                || type == 8294
                || type == 8316
                || type == 8296
                || type == 8304
                || type == 10008
                || type == 298
                || type == 1048648
                || type == 3247
        ) {
            return;
        }
        TZLog.i(TAG, "TellUserMessageIn type = " + type + " conversationType = " + object.getConversationType());
        try {
            if (object.getConversationType() == 3) {

                Conversation conversation = ConversationMgr.getInstance().getConversation(object.getConversationId());
                if (conversation != null) {
                    if (conversation.getType() != 3) {
                        Preconditions.checkState("conversation type should not be " + conversation.getType(), false);
                        GaTracker.getInstance().sendException("TellUserMessageIn convesation type should be sms " + conversation.getType() + " actually", false);
                        return;
                    }

                    GroupConversation smsCon = (GroupConversation) conversation;

                    String targetPhoneNumber = object.getSenderId();
                    String privatePhoneNumber = smsCon.getOwnerId();

                    if (SmsUtil.isSilentForBlockSms(privatePhoneNumber, targetPhoneNumber)) {
                        TZLog.d(TAG, " tellUserMessageIn privatePhoneNumber = " + privatePhoneNumber + " is silence");
                        return;
                    }
                }

            }
            String name;
            // Conversation types 1, 4 and 3 title the notification with the conversation's chat
            // title; other types use the sender's name.
            if (object.getConversationType() == 1 ||
                    object.getConversationType() == 4
                    || object.getConversationType() == 3) {
                name = ToolsForMessage.GetTitleNameForChat(ConversationMgr.getInstance().getConversation(object.getConversationId()));
            } else {
                name = ToolsForMessage.getMessageSenderName(object);
            }
            ToolsForNotification.showLocalNotification(
                    DTApplication.getInstance().getBaseContext(),
                    name, object);

        } catch (Exception e) {
        }
    }

    /**
     * Applies receipts from this user's own account to one conversation. The unread count drops by
     * the number of entries, so three entries lower it by 3. Each message is marked read in
     * ChatMgr with msgTime, the database is updated in one call, and receivers are told to refresh
     * unread counts. Reached through SyncReadStateTask.
     */
    void syncReadMessageState(ArrayList<DTReadNotifyMessage.MsgReadNotifyInfo> list, long msgTime, String conversationUserId) {

        UnreadManager.getInstance().deleteUnreadMsgNum(conversationUserId, list.size());
        TZLog.d(TAG, "syncReadMessageState receive sync read notify message after delete unreadCount " + UnreadManager.getInstance().getUnreadNum(conversationUserId));
        for (DTReadNotifyMessage.MsgReadNotifyInfo readNotifyInfo : list) {

            ChatMgr.getInstance().updateMessagesToReadState(msgTime, conversationUserId, readNotifyInfo.getMsgId(), readNotifyInfo.getSenderId());
        }

        DatabaseHelper.getInstance().markMessagesRead(conversationUserId, list, msgTime);

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));

    }

    /**
     * In conversation type 1 the notification title comes from the conversation; otherwise it
     * comes from the sender, whose id must parse as a long.
     */
    private void notifyUserMessageInForGift(DTMessage object, int type) {
        String name;
        Conversation conversation = null;
        TZLog.i(TAG, "TellUserMessageInForGift...type");
        if (object.getConversationType() == 1) {
            conversation = ConversationMgr.getInstance().getConversation(object.getConversationId());
            name = ToolsForMessage.GetTitleNameForChat(conversation);
        } else {
            name = ToolsForMessage.GetNameForUserId(Long.valueOf(Long.parseLong(object.getSenderId())));
        }
        ToolsForNotification.showLocalNotification(DTApplication.getInstance().getBaseContext(), name, object);
    }

    /**
     * Rebuilds a group SMS conversation from server group data, creating it if missing, then
     * writes it to the database. The header fields are set first; a null member list stops there
     * and leaves those changes in memory only. Members are rebuilt from scratch, so anyone not in
     * the group's list drops out.
     */
    public void updatePstnSmsGroupConversation(HybridGroup hybridGroup) {
        TZLog.d(TAG, "updagePstnSmsGroupConversation groupId = " + hybridGroup.getGroupId() + " groupName = " + hybridGroup.getGroupName() + " groupType = " + hybridGroup.getGroupType());
        SmsConversation smsConversation = (SmsConversation) getPstnSmsGroupConversation(hybridGroup.getGroupId(), hybridGroup.getGroupType());
        smsConversation.setGroupOwnerId(String.valueOf(hybridGroup.getGroupOwnerId()));
        smsConversation.setGroupVersion((int) hybridGroup.getGroupVersion());
        smsConversation.setPrivateGroupName(hybridGroup.getGroupName());
        smsConversation.setUserCount(hybridGroup.getUserCount());
        // A null background URL is stored as an empty string.
        smsConversation.setExtraText(hybridGroup.getGroupBackGroundUrl() == null ? "" : hybridGroup.getGroupBackGroundUrl());

        ArrayList<ContactListItemModel> groupMemberList = hybridGroup.getSubUserList();
        Preconditions.checkNotNull("subUserList should not be null", groupMemberList);

        if (groupMemberList == null) {
            return;
        }
        ArrayList conMemberList = new ArrayList();

        for (ContactListItemModel tempSuer : groupMemberList) {
            HybridGroupMember hybridGroupMember = (HybridGroupMember) tempSuer;
            SmsConversationMember conMember = new SmsConversationMember();
            // A member with user id 0 is checked by raw id only. It is skipped when that id equals
            // DtAppInfo's pending ad info or adwords campaign value, or when
            // PrivatePhoneNumberManager.findOwnNumber returns non-null for it. A member with a
            // user id is skipped when it is this user. Each entry must be a HybridGroupMember.
            if (hybridGroupMember.getUserId() == 0) {
                String rawId = hybridGroupMember.getRawId();
                TZLog.d(TAG, " Raw id is " + rawId);

                if (rawId.equals(DtAppInfo.getInstance().getPendingAdInfo())) {
                    TZLog.i(TAG, " rawId is equal to main phone number = " + rawId);
                    continue;
                }

                if (rawId.equals(DtAppInfo.getInstance().getAdwordsCampaign())) {
                    TZLog.i(TAG, " rawId is equal to main phone number " + rawId);
                    continue;
                }

                if (PrivatePhoneNumberManager.getInstance().findOwnNumber(rawId) != null) {
                    TZLog.i(TAG, " rawId is private phone number" + rawId);
                    continue;
                }

            } else {
                if (hybridGroupMember.getUserId() == DtAppInfo.getInstance().getUserIdLong()) {
                    TZLog.i(TAG, " updagePstnSmsGroupConversation is myself ignore it");
                    continue;
                }
            }
            conMember.setConversationId(smsConversation.getConversationId());
            conMember.setUserId(String.valueOf(hybridGroupMember.getUserId()));

            String userName;
            // The first non-empty of display name and profile name wins, otherwise the alias. For
            // example, display "" and profile "Ann" gives "Ann".
            if (hybridGroupMember.getDisplayName() != null && !"".equals(hybridGroupMember.getDisplayName())) {
                userName = hybridGroupMember.getDisplayName();
            } else if (hybridGroupMember.getProfileName() != null && !"".equals(hybridGroupMember.getProfileName())) {
                userName = hybridGroupMember.getProfileName();
            } else {
                userName = hybridGroupMember.getAliasName();
            }
            conMember.setUserName(userName);
            TZLog.i(TAG, "userName is " + conMember.getUserName());

            conMember.setSrcRawId(hybridGroupMember.getRawId());
            conMember.setSrcRawType(hybridGroupMember.getRawType());
            TZLog.d(TAG, " conMember " + conMember.toString());
            conMemberList.add(conMember);
        }

        // Unless the owner is this user, the owner is appended apart from the sub-user list, keyed
        // by the owner's private number with raw type 2.
        if (hybridGroup.getGroupOwnerId() != DtAppInfo.getInstance().getUserIdLong()) {
            SmsConversationMember conMember = new SmsConversationMember();
            conMember.setConversationId(smsConversation.getConversationId());
            conMember.setUserId(String.valueOf(hybridGroup.getGroupOwnerId()));
            conMember.setUserName(hybridGroup.getGroupOwnerName());
            conMember.setSrcRawId(hybridGroup.getOwnerPrivateNumber());
            conMember.setSrcRawType(2);
            TZLog.d(TAG, "Add owner conMember " + conMember.toString());
            conMemberList.add(conMember);
        }

        // setMembers replaces the whole member list.
        smsConversation.setMembers(conMemberList);

        DatabaseHelper.getInstance().updateGroupConversation(smsConversation);

    }

    /**
     * Adds a conversation, or merges it into the one already loaded under the same conversation
     * user id, so the list never gets a second entry for that id. On a merge the incoming last
     * message and members win when the loaded conversation has no last message. They also win when
     * both have one and the incoming message is strictly newer. For example, loaded at 1000 and
     * incoming at 2000 takes the incoming, but 2000 against 2000 keeps the loaded one.
     */
    public void addConversationToList(Conversation conTemp) {
        Conversation conversation = getConversation(conTemp.getConversationUserId());
        if (conversation == null) {
            TZLog.d(TAG, "addConversationToList conversaitonId = " + conTemp.getConversationId());
            conversationList.add(conTemp);
            conversationMap.put(conTemp.getConversationUserId(), conTemp);
        } else {
            if (conversation.getLastMessage() != null) {
                if (conTemp.getLastMessage() != null) {
                    if (conTemp.getLastMessage().getMsgTimestamp() > conversation.getLastMessage().getMsgTimestamp()) {
                        TZLog.i(TAG, "conversationManager... conTemp.getDtMessage() != null");
                        conversation.setLastMessage(conTemp.getLastMessage());
                        conversation.setMembers(conTemp.getMembers());
                    }
                }
                return;
            } else {
                // With no last message loaded, the incoming one is taken even if it is null too.
                TZLog.i(TAG, "conversationManager... conTemp.getDtMessage() == null");
                conversation.setLastMessage(conTemp.getLastMessage());
                conversation.setMembers(conTemp.getMembers());
            }
        }
    }

    /**
     * Records a reader for a message in a type-7 conversation with the current time and persists
     * the serialized reader list; other types are ignored. userId must parse as a long. There is
     * no check for an earlier entry from the same user.
     */
    private void addBroadcastReadUser(DTMessage message, String userId) {

        if (message.getConversationType() == 7) {

            if (message.broadcastReadUsers == null) {
                message.broadcastReadUsers = new ArrayList<>();
            }

            DTBroadcastReadUserInfo readUserInfo = new DTBroadcastReadUserInfo();
            readUserInfo.readTime = System.currentTimeMillis();
            readUserInfo.userId = Long.parseLong(userId);
            message.broadcastReadUsers.add(readUserInfo);

            DatabaseHelper.getInstance().updateMessageBroadcastReaders(message.getMsgId(), message.broadcastReadUserToString());
        }

    }

    /**
     * Adds only members not yet present by raw id, using the same self filters as
     * updatePstnSmsGroupConversation and the alias as name. New members go into the conversation
     * in memory at once and are upserted in one database call, which is skipped when nothing was
     * new. The conversation must already be loaded.
     */
    public void addPstnSmsGroupConversationMembers(ArrayList<HybridGroupMember> groupMemberList, long groupId) {
        SmsConversation smsConversation = (SmsConversation) getConversation(String.valueOf(groupId));
        Preconditions.checkNotNull("addPstnSmsGroupConversationMembers conversatoin should not be null of gorup = " + groupId, smsConversation);
        if (smsConversation != null) {
            ArrayList conMemberList = new ArrayList();

            for (HybridGroupMember tempSuer : groupMemberList) {
                HybridGroupMember hybridGroupMember = tempSuer;

                if (smsConversation.findMemberBySrcRawId(hybridGroupMember.getRawId()) != null) {
                    continue;
                } else {
                    TZLog.i(TAG, "addPstnSmsGroupConversationMembers srcRawId  " + hybridGroupMember.getRawId() + " into conversation");
                }

                SmsConversationMember conMember = new SmsConversationMember();
                if (hybridGroupMember.getUserId() == 0) {
                    String rawId = hybridGroupMember.getRawId();
                    TZLog.d(TAG, " Raw id is " + rawId);

                    if (rawId.equals(DtAppInfo.getInstance().getPendingAdInfo())) {
                        TZLog.i(TAG, " rawId is equal to main phone number = " + rawId);
                        continue;
                    }

                    if (rawId.equals(DtAppInfo.getInstance().getAdwordsCampaign())) {
                        TZLog.i(TAG, " rawId is equal to main phone number " + rawId);
                        continue;
                    }

                    if (PrivatePhoneNumberManager.getInstance().findOwnNumber(rawId) != null) {
                        TZLog.i(TAG, " rawId is private phone number" + rawId);
                        continue;
                    }

                } else {
                    if (hybridGroupMember.getUserId() == DtAppInfo.getInstance().getUserIdLong()) {
                        TZLog.i(TAG, " updagePstnSmsGroupConversation is myself ignore it");
                        continue;
                    }
                }

                conMember.setConversationId(smsConversation.getConversationId());
                conMember.setUserId(String.valueOf(hybridGroupMember.getUserId()));
                conMember.setUserName(hybridGroupMember.getAliasName());

                conMember.setSrcRawId(hybridGroupMember.getRawId());
                conMember.setSrcRawType(hybridGroupMember.getRawType());
                conMemberList.add(conMember);
                smsConversation.addMember(conMember);
            }

            if (conMemberList.size() > 0) {
                DatabaseHelper.getInstance().upsertConversationMembers(conMemberList);
            }
        }
    }

    /**
     * A loaded conversation gets the new validity and group name and a state broadcast. The
     * database is updated either way, so unloaded conversations change too.
     */
    public void updateIsValidByConId(long userId, String PrivateGroupName, int isValid) {
        Conversation con = ConversationMgr.getInstance().getConversation(String.valueOf(userId));
        if (con != null) {
            con.setValid(isValid);
            con.setPrivateGroupName(PrivateGroupName);
            TZLog.i(TAG, "updateIsValidByConId name = " + PrivateGroupName + " uerId " + userId + " isValid " + isValid);
            sendGroupConversationStateBroadcast(String.valueOf(userId));
        }
        DatabaseHelper.getInstance().updateConversationValid(String.valueOf(userId), isValid, PrivateGroupName);
    }

    /**
     * Keeps only conversations of types 4, 8, 9 and 11 and rebuilds the map from them, so loaded
     * types 3, 4, 7 and 9 leave 4 and 9. The list object itself is kept, so references from
     * getConversationList see the filtered contents.
     */
    public void filterConversations() {
        List<Integer> validTypeList = new ArrayList<Integer>(4);

        validTypeList.add(Integer.valueOf(4));
        validTypeList.add(Integer.valueOf(8));
        validTypeList.add(Integer.valueOf(9));
        validTypeList.add(Integer.valueOf(11));

        ArrayList<Conversation> tempConversationList = new ArrayList<Conversation>();

        for (Conversation conversatoin : conversationList) {
            if(validTypeList.contains(conversatoin.getType())){
                tempConversationList.add(conversatoin);
            }
        }

        this.conversationList.clear();
        this.conversationList.addAll(tempConversationList);

        this.conversationMap.clear();

        for (Conversation tempConversation : tempConversationList) {
            conversationMap.put(tempConversation.getConversationUserId(),tempConversation);
        }
    }

    /**
     * Works like updateIsValidByConId but leaves the group name alone, passing null to the
     * database.
     */
    public void updateIsValidByConIdString(String conid, int isValid) {
        Conversation con = ConversationMgr.getInstance().getConversation(conid);
        if (con != null) {
            con.setValid(isValid);
            sendGroupConversationStateBroadcast(conid);
        } else {
            TZLog.d(TAG, "updateIsValidByConId con == null conId = " + conid);
        }

        DatabaseHelper.getInstance().updateConversationValid(conid, isValid, null);
    }

    /**
     * Clears the list and the map together so neither keeps entries the other lacks.
     */
    public void clearAll() {
        if (conversationList != null) {
            conversationList.clear();
        }
        if (conversationMap != null) {
            conversationMap.clear();
        }
    }

    /**
     * Applies a read receipt in memory and in the database. A receipt from this user's own account
     * with an info list goes to ReadNotifyTask, which finds the conversation and syncs those
     * entries. A receipt from someone else uses its info list when present, acting only on entries
     * whose sender is this user. Without that list, the content is read as colon-separated ids of
     * this user's messages, so "12:15" gives 12 and 15. Each id is handled in its own task on
     * MainLooperThread.
     */
    public void updateMessagesToReadState(final DTReadNotifyMessage readNotify) {
        String[] idList = readNotify.getContent().split(":");
        int length = idList.length;

        // A receipt from this user's own id that has no info list is ignored.
        if (DtAppInfo.getInstance().getUserIdValue().equals(readNotify.getSenderId())) {
            ArrayList<DTReadNotifyMessage.MsgReadNotifyInfo> infoList = readNotify.getMsgReadNofityInfoList();
            if (infoList != null && infoList.size() != 0) {
                MainLooperThread.getInstance().post(
                        new ReadNotifyTask(this,infoList,readNotify));
            }
        } else {
            if (readNotify.getMsgReadNofityInfoList() != null && readNotify.getMsgReadNofityInfoList().size() > 0) {
                TZLog.d(TAG, " readNofity info list size = " + readNotify.getMsgReadNofityInfoList().size());
                final String myId = DtAppInfo.getInstance().getUserIdValue();
                for (final DTReadNotifyMessage.MsgReadNotifyInfo info : readNotify.getMsgReadNofityInfoList()) {
                    TZLog.d(TAG, "updateMessagesToReadState...msgId=" + info.getMsgId() +" senderId = " + info.getSenderId());
                    if (myId.equals(info.getSenderId())) {
                        MainLooperThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The message is looked up in ChatMgr first and in the database
                                // otherwise. The database row is marked read even when neither
                                // lookup finds the message.
                                DTMessage message = ChatMgr.getInstance().getMessageBySender(myId, info.getMsgId());
                                if (message == null) {
                                    message = MessageDbQuery.getMessageBySenderIdAndMessageId(myId, info.getMsgId());
                                }
                                if (message != null) {
                                    message.setIsRead(BOOL.TRUE);
                                    message.setMsgReadTime(readNotify.getMsgTime());
                                    ToolsForNotification.cancelNotificationMessage(message);
                                    addBroadcastReadUser(message, readNotify.getSenderId());

                                    MessageStatusChangeEvent changeEvent = new MessageStatusChangeEvent();
                                    changeEvent.setMessage(message);
                                    EventBus.getDefault().post(changeEvent);
                                }
                                DatabaseHelper.getInstance().markMessageRead(info.getSenderId(),info.getMsgId(),readNotify.getMsgTime());
                            }
                        });
                    }
                }
            } else {
                final String myId = DtAppInfo.getInstance().getUserIdValue();
                for (int i = 0; i < length; i++) {
                    final int index = i;

                    MainLooperThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            DTMessage message = ChatMgr.getInstance().getMessageBySender(myId, idList[index]);
                            if (message == null) {
                                message = MessageDbQuery.getMessageBySenderIdAndMessageId(myId, idList[index]);
                            }

                            if (message != null) {
                                TZLog.d(TAG, "updateMessagesToReadState...msgId=" + idList[index]);
                                message.setIsRead(BOOL.TRUE);
                                message.setMsgReadTime(readNotify.getMsgTime());
                                ToolsForNotification.cancelNotificationMessage(message);
                                // addBroadcastReadUser records the reader only for type-7
                                // conversations.
                                addBroadcastReadUser(message, readNotify.getSenderId());

                                MessageStatusChangeEvent changeEvent = new MessageStatusChangeEvent();
                                changeEvent.setMessage(message);
                                EventBus.getDefault().post(changeEvent);
                            }
                            DatabaseHelper.getInstance().markMessageRead(myId, idList[index], readNotify.getMsgTime());

                        }
                    });

                }
            }
        }
    }

    /**
     * A loaded conversation is updated only when its valid flag is 0. An unloaded one is treated
     * as new when ConversationManager isn't initialized or has no stored row for it. A stored row
     * with valid 0 is added to the list first and then updated; any other valid value drops the
     * update.
     */
    private void handleConversationForNewMessage(DTMessage message, boolean needBroadcast) {
        String conversationUserId = message.getConversationUserId();
        String messageId = message.getMsgId();


        Conversation conversation = getConversation(conversationUserId);
        if (conversation == null) {
            // make sure the conversation manager instance exists
            ConversationManager.getInstance();
            if (!ConversationManager.isInitialized()) {
                TZLog.i(TAG, "Global.DB_INIT == 0...new conversation conId=" + conversationUserId + ",msgId=" + messageId);
                ConversationUtil.handleReceivedConversation(message, needBroadcast);

            } else {
                Conversation temp = ConversationManager.getInstance().queryConversation(conversationUserId);
                if (temp == null) {
                    TZLog.i(TAG, "selectConversationById...new conversation conId=" + conversationUserId + ",msgId=" + messageId);
                    ConversationUtil.handleReceivedConversation(message, needBroadcast);
                } else {
                    TZLog.i(TAG, "selectConversationById...old conversation conId=" + conversationUserId + ",msgId=" + messageId + "; isValid=" + temp.getValid());
                    if (temp.getValid() == 0) {
                        addConversationToList(temp);
                        ConversationUtil.handleExistingConversation(message, needBroadcast, message.getIsRead());
                    }
                }
            }
        } else {
            TZLog.i(TAG, "old conversation conId=" + conversationUserId + ",msgId=" + messageId + "; isValid=" + conversation.getValid() + " isRead = " + message.getIsRead());
            if (conversation.getValid() == 0) {
                ConversationUtil.handleExistingConversation(message, needBroadcast, message.getIsRead());
            }
        }

    }

    /**
     * Finds or creates the SMS conversation for the number pair, then applies the hop number to
     * it.
     */
    public void updateSmsConversationHopNumber(String localNumber, String remoteNumber, String hopNumber, int hopNumberProviderType) {
        Conversation conversation = ConversationMgr.getInstance().getSmsConversation(localNumber, remoteNumber);
        applySmsConversationHopNumber(conversation, hopNumber, hopNumberProviderType);
    }

    /**
     * The content is the given phone number, the sender is the source raw id and the state is 11.
     * Types 8300 and 8298 stay unread and others are marked read. groupChat is false, so
     * handleReceivedMessage runs no group version check for it. The group conversation is created
     * if missing.
     */
    public DTMessage buildGroupMessage(DTGroupBaseMessage baseMessage, String fromPhoneNumber) {
        Conversation conversation = getPstnSmsGroupConversation(baseMessage.getGroupId(), baseMessage.getGroupType());

        DTMessage tempGroupMessage = new DTMessage();
        tempGroupMessage.setMsgType(baseMessage.getMsgType());
        tempGroupMessage.setContent(fromPhoneNumber);
        tempGroupMessage.setMsgId(baseMessage.getMsgId());
        tempGroupMessage.setGroupChat(false);
        tempGroupMessage.setConversationId(conversation.getConversationId());
        tempGroupMessage.setConversationUserId(conversation.getConversationId());
        if (baseMessage.getMsgType() == 8300
                || baseMessage.getMsgType() == 8298) {
            tempGroupMessage.setIsRead(0);
        } else {
            tempGroupMessage.setIsRead(1);
        }
        tempGroupMessage.setSenderId(baseMessage.getSrcRawId());
        tempGroupMessage.setConversationType(conversation.getType());
        tempGroupMessage.setMsgTimestamp(System.currentTimeMillis());
        tempGroupMessage.setMsgTime(baseMessage.getMsgTime());
        tempGroupMessage.setMsgFlag(baseMessage.getMsgFlag());
        tempGroupMessage.setMsgState(11);
        return tempGroupMessage;
    }

    /**
     * Updates when the hop number differs, or when the provider type differs and the new one is
     * positive. A provider type of 0 or less keeps the stored type, and the stored type is what
     * gets written. For example, stored ("A", 2) with ("A", 0) changes nothing; with ("B", 0) the
     * hop number becomes B, 2 is written, and no rate query runs. The conversation must be an
     * GroupConversation with at least one phone number. hopNumber must be non-null.
     */
    public void applySmsConversationHopNumber(Conversation conversation, String hopNumber, int hopNumberProviderType) {
        if (conversation != null) {
            GroupConversation topicTipTopConversation = (GroupConversation) conversation;
            TZLog.i(TAG, " updateSmsConversationHopNumber hopNUmber = " + hopNumber + " hopNumberProviderType = " + hopNumberProviderType
                    + " conversationHopNumber = " + topicTipTopConversation.getDisplayName()
                    + " conversationHopNumberProviderType = " + topicTipTopConversation.getUnknownCount());

            if (!hopNumber.equals(topicTipTopConversation.getDisplayName())
                    || (topicTipTopConversation.getUnknownCount() != hopNumberProviderType && hopNumberProviderType > 0)) {

                // The first phone number is read before anything changes and is used as the target
                // for the rate query below.
                String targetNUmber = (String) topicTipTopConversation.getPhoneNumbers().get(0);

                TZLog.i(TAG, "updateSmsConversationHopNumber hopNUmber or prover type changed targetPhoneNumber = " + targetNUmber);
                if (hopNumberProviderType > 0) {
                    // saveRateMapping gets the display name before it is overwritten below, so it
                    // pairs the previous hop number with the target.
                    RateManager.getInstance().saveRateMapping(topicTipTopConversation.getDisplayName(), (String) topicTipTopConversation.getPhoneNumbers().get(0));
                }

                topicTipTopConversation.setDisplayName(hopNumber);
                if (hopNumberProviderType > 0) {
                    topicTipTopConversation.setUnknownCount(hopNumberProviderType);
                } else {
                    hopNumberProviderType = topicTipTopConversation.getUnknownCount();
                }

                DatabaseHelper.getInstance().updateConversationGroupName(conversation.getConversationId(), hopNumber, hopNumberProviderType);
                // Receivers find the changed conversation's id under "conversationId".
                Intent intent = new Intent(BroadcastAction.INTRENATIONAL_SMS_HOP_NUMBER_CHANGED);
                intent.putExtra("conversationId", conversation.getConversationId());
                DTApplication.getInstance().sendBroadcast(intent);

                if (hopNumberProviderType > 0) {
                    RateManager.getInstance().queryPhoneNumberSmsRateWithHopNumber(hopNumber, hopNumberProviderType, targetNUmber, null);
                }
            }
        } else {
            TZLog.e(TAG, " updateSmsConversationHopNumber conversaiton is null");
        }
    }

    /**
     * Clears a conversation's messages and state but leaves it in conversationList and
     * conversationMap; a null conversation does nothing. Message files are cleaned up later by a
     * task posted to MainLooperThread, while the database rows and blocked SMS for the
     * conversation are removed now. Type 10 also clears every blocked SMS in the database. A
     * non-group type 3 drops its ConversationPrivateNumberSMSCloseAdCache entry.
     */
    public void deleteConversationAndMessage(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        TZLog.d(TAG, "deleteConversationAndMessage, conversationType:" + conversation.getType());
        deleteMessagesOfConversation(conversation.getConversationId());

        if (conversation.getType() == 10) {
            BlockInboundSmsManager.getInstance().clearBlockedSmsInDb();
        }
        DatabaseHelper.getInstance().clearConversationMessages(conversation);
        BlockInboundSmsManager.getInstance().deleteBlockedSmsByConversationId(conversation.getConversationId());

        if (!conversation.isGroup() && conversation.getType() == 3) {
            ConversationPrivateNumberSMSCloseAdCache.getInstance().removeEntry(conversation.getConversationId());
        }

        // The loaded conversation is looked up by user id, so the object in memory is reset even
        // when the argument is a different object with the same id.
        Conversation realConversation = ConversationMgr.getInstance().getConversation(conversation.getConversationUserId());
        if (realConversation != null) {
            realConversation.setLastMessage(null);
            realConversation.setExtra(null);
            realConversation.setNotice(null);
            realConversation.setPendingMessage(null);
            realConversation.setTimestamp(0L);
        }

        // Both unread counts drop by the current unread number, bringing the conversation to zero;
        // nothing changes when that number is null or 0.
        Integer tempUnreadNum = UnreadManager.getInstance().getUnreadNum(conversation.getConversationId());
        if (tempUnreadNum != null && tempUnreadNum > 0) {
            UnreadManager.getInstance().deleteUnreadMsgNum(conversation.getConversationId(), tempUnreadNum);
            UnreadManager.getInstance().deletePendingUnreadNum(conversation.getConversationId(), tempUnreadNum);
        }
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
    }

    /**
     * Clears each loaded conversation whose id equals the decimal user id; a user id of 0 is
     * ignored.
     */
    public void deleteAllMessageByUserId(long userId) {
        TZLog.d(TAG, "delete all message by userId " + userId);
        String conId = Long.valueOf(userId).toString();
        if (userId != 0 && conId != null) {
            ArrayList<Conversation> conList = getConversationList();
            if (conList != null) {
                for (Conversation con : conList) {
                    if (conId.equals(con.getConversationId())) {
                        deleteConversationAndMessage(con);
                    }
                }
            }
        }
    }

    /**
     * Loads the conversation's messages on MainLooperThread and, when there are any, hands them to
     * SaveListTask on the AsyncTask thread pool.
     */
    private void deleteMessagesOfConversation(final String conversationId) {

        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<DTMessage> messageList = MessageDbQuery.getMessageListByConversation(conversationId);
                if (messageList == null || messageList.isEmpty()) {
                    return;
                }
                new SaveListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageList, null, null);
            }
        });
    }

    /**
     * Deletes the local media of each message, skipping favorites. Types 2, 6, 17, 19, 91 and 92
     * lose both clip paths. Types 3, 5, 18 and 93 lose the small one and type 94 the big one,
     * while type 9 loses its voice file. Other types keep everything. The casts expect the class
     * to match the type.
     */
    public void deleteMessageFiles(ArrayList<DTMessage> messageList) {
        for (DTMessage tempMessage : messageList) {
            if (FavoriteMessageManager.getInstance().isFavorite(tempMessage)) {
                continue;
            }
            switch (tempMessage.getMsgType()) {
                case 2:
                case 6:
                case 17:
                case 19:
                case 91:
                case 92: {
                    DtSharingContentMessage sharingMessage = (DtSharingContentMessage) tempMessage;
                    FileHelper.deleteDirectory(sharingMessage.getSmallClipPath());
                    FileHelper.deleteDirectory(sharingMessage.getBigClipPath());
                    break;
                }
                case 3:
                case 5:
                case 18:
                case 93:
                    DtSharingContentMessage sharingMessage = (DtSharingContentMessage) tempMessage;
                    FileHelper.deleteDirectory(sharingMessage.getSmallClipPath());
                    break;
                case 94:
                    DtSharingContentMessage contentMessage = (DtSharingContentMessage) tempMessage;
                    FileHelper.deleteDirectory(contentMessage.getBigClipPath());
                    break;
                case 9:
                    DtVoiceMessage dtVoiceMessage = (DtVoiceMessage) tempMessage;
                    FileHelper.deleteDirectory(dtVoiceMessage.getVoiceFilePath());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes the member matching the raw id from the loaded conversation and from the database.
     * An unknown member or an unloaded conversation changes nothing.
     */
    public void removePstnSmsGroupMember(HybridGroupMember hybridGroupMember, long groupId) {
        SmsConversation smsConversation = (SmsConversation) getConversation(String.valueOf(groupId));
        Preconditions.checkNotNull("addPstnSmsGroupConversationMembers conversatoin should not be null of gorup = " + groupId, smsConversation);

        if (smsConversation != null) {
            SmsConversationMember conMember = (SmsConversationMember) smsConversation.findMemberBySrcRawId(hybridGroupMember.getRawId());

            if (conMember != null) {
                smsConversation.removeMember(conMember);
                DatabaseHelper.getInstance().deleteConversationMember(conMember);
            }
        }
    }

    /**
     * Matches by substring, so id "123" also matches "91234". All matches are collected before any
     * deletion runs.
     */
    public void deleteConversationsContaining(String id) {
        ArrayList<Conversation> delConversationList = new ArrayList<Conversation>();
        ArrayList<Conversation> tempConversationList = conversationList;

        for (Conversation con : tempConversationList) {
            String conversationId = con.getConversationId();
            if (conversationId.contains(id)) {
                delConversationList.add(con);
            }
        }
        if (delConversationList.size() > 0) {
            for (Conversation tempCon : delConversationList) {
                deleteConversationAndMessage(tempCon);
            }
        }
    }

    /**
     * A plain lookup by conversation user id; it returns null when the conversation isn't loaded
     * and never creates one.
     */
    public Conversation getConversation(String conversationId) {
        return (Conversation) conversationMap.get(conversationId);
    }

    /**
     * Creates the conversation through ConversationUtil on a miss. A non-empty userName fills in
     * the group name only when the stored one is null or empty, and is then written to the
     * database. For example, a stored "" with "Ann" becomes "Ann", while a stored "Bo" stays.
     */
    public Conversation getOrCreateConversation(String userId, String userName) {
        Conversation result = (Conversation) conversationMap.get(userId);
        if (result == null) {
            result = ConversationUtil.createFacebookConversation(userId, userName);
        }
        if (result != null && userName != null && !userName.isEmpty() && (result.getPrivateGroupName() == null || result.getPrivateGroupName().isEmpty())) {
            result.setPrivateGroupName(userName);
            DatabaseHelper.getInstance().updatePrivateGroupName(userId, userName);
        }
        return result;
    }

    /**
     * On a miss, starts a download of the group and returns a placeholder with an empty owner,
     * count 0 and version 0. Any later getUpdatedGroupConversation with a version above 0 then
     * replaces those fields. groupId must parse as a long.
     */
    public Conversation getGroupConversation(String groupId) {

        Conversation result = (Conversation) conversationMap.get(groupId);
        if (result == null) {
            TZLog.i(TAG, "getConversationFromMapForGroup conversation is null create it " + groupId);
            GroupMgr.getInstance().downloadGroup2(Long.parseLong(groupId));

            result = ConversationUtil.createGroupConversation(groupId, "", 0, 0);
        }
        return result;
    }

    /**
     * On a hit, the owner, count and version are replaced and written only when groupVersion is
     * strictly greater. A stored 4 with 4 changes nothing; with 5 it updates.
     */
    public Conversation getUpdatedGroupConversation(String groupId, String groupOwnerId, int groupCount, int groupVersion) {
        Conversation result = (Conversation) conversationMap.get(groupId);
        if (result == null) {
            return ConversationUtil.createGroupConversation(groupId, groupOwnerId, groupCount, groupVersion);
        }

        if (groupVersion > result.getGroupVersion()) {
            result.setGroupOwnerId(groupOwnerId);
            result.setUserCount(groupCount);
            result.setGroupVersion(groupVersion);
            TZLog.i("GroupMgr", "GroupMgr...groupId=" + groupId + ",groupOwnerId=" + groupOwnerId + ",groupCount=" + groupCount);

            ContactDbManager.updateConversationGroupInfo(null, groupVersion, groupCount, groupId, groupOwnerId);
        }
        return result;

    }

    /**
     * Returns null when nothing is loaded for the id and the model is null.
     */
    public Conversation getGroupConversationFromModel(String groupId, GroupModel groupModel) {
        Conversation result = (Conversation) conversationMap.get(groupId);
        if (result == null) {
            if (groupModel != null) {
                result = ConversationUtil.createGroupConversation(String.valueOf(groupModel.getGroupId()),
                        String.valueOf(groupModel.getGroupOwnerId()), groupModel.getUserCount(),
                        (int) groupModel.getGroupVersion());
            }
        }
        return result;
    }

    /**
     * On a miss the conversation is built by ConversationUtil.createConversation.
     */
    public Conversation getConversationFromDb(String conversationId) {
        Conversation result = (Conversation) conversationMap.get(conversationId);
        if (result == null) {
            return ConversationUtil.createConversation(conversationId);
        }
        return result;
    }

    /**
     * The first call that sees a non-empty list also sets last call times through ChatMgr. The
     * list returned is the live field, not a copy.
     */
    public ArrayList getConversationList() {

        if (!listLoaded && conversationList.size() > 0) {
            listLoaded = true;
            TZLog.i(TAG, "getConversationListData initLastCallTimeForConversationList");
            ChatMgr.getInstance().initLastCallTimeForConversationList(conversationList);
        }
        return conversationList;
    }
}
