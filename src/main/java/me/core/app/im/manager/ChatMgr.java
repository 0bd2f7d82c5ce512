/*
 * Keeps the message cache of the chat that is open and drives sending, forwarding, read receipts
 * and navigation into chats, while also receiving call and push-to-talk events. The open chat's
 * messages live in a list and in a map keyed "senderId#msgId"; addMessageToChat,
 * removeMessageToChat and clearMessages update the two together, and many lookups and all
 * call-bubble searches scan only this cache. Outgoing messages are stored through
 * insertDBForSendMsg and handed to TpClient, the SMS/MMS dispatcher or an upload manager, chosen
 * by message type and conversation type. Read handling marks received messages read, lowers unread
 * counters and sends read notifications grouped by sender, either to the peer or to the user's own
 * other devices. Call events create or update one call-state bubble per call id, store it, show it
 * when that call's chat is open, and record last-call times as JSON in shared preferences.
 */
package me.core.app.im.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.stats.GaTracker;
import apptype.UrlConstants;
import conversationtype.ConversationTypes;
import comparators.MessageTimeComparator;
import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.ConversationMgr;
import app.conversation.ConversationUtil;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MessageDbQuery;
import follow.FollowListManager;
import app.group.S3GroupMessageManager;
import profile.UserProfileManager;
import app.sms.SmsMmsDispatcher;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.call.CallListener;
import me.core.app.im.call.CallSignalHandler;
import me.core.app.im.call.DTCall;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtCallStateBubbleMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.entity.LastCallTimeRecord;
import me.core.app.im.event.MessageStatusChangeEvent;
import me.core.app.im.event.RefreshMessageListForForwardEvent;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.ptt.PushToTalkListener;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.NotificationSoundControler;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForNotification;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTReadNotifyMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

/**
 * One shared instance, reached through getInstance. Most voice-player and push-to-talk callbacks
 * below are relayed unchanged to each registered VoiceMessageListener by index over a size read
 * before the loop, so a listener added during a relay is not called in that pass.
 */
public class ChatMgr implements CallListener, PushToTalkListener {

    public String tag = "ChatMgr";
    /**
     * Null or empty means no chat is open: getCurrentConversation then returns null, and
     * isChattingWith, removeMessageToChat, updateMessagesToReadState and sendMessageForForward
     * compare against this id.
     */
    public String currentConversationUserId = "";
    /**
     * Messages of the open chat in the order they were added, unless getSortedMessages reorders
     * them; positions from getMessagePosition and getMessagePositionBySqlId index this list.
     */
    public ArrayList messages = new ArrayList<DTMessage>();
    /**
     * The same messages keyed by getMessageKey for direct lookup; addMessageToChat,
     * removeMessageToChat and clearMessages change it together with messages.
     */
    public Map messageMap = new HashMap<String, DTMessage>();
    /**
     * VoiceMessageListener instances without duplicates, since addListener checks membership;
     * removeListener takes one out.
     */
    public ArrayList listeners = new ArrayList();
    /**
     * Written by the double-checked locking in getInstance; volatile lets other threads see a
     * fully built object once the reference is non-null.
     */
    public static volatile ChatMgr instance = null;
    public static float scale;
    public static float textSize = ChatBackgroundManager.textSizeNormal;
    public Set conversationSet = new HashSet();
    public PendingPushData pendingPushData;

    /**
     * Conversation user id to the wall-clock millis of the last read alert sent, used by
     * sendReadNotifyMessage to allow one alert per peer per day; held only in memory.
     */
    public HashMap lastReadAlertTime = new HashMap();
    /**
     * Messages picked for forwarding, keyed "senderId#msgId" by addPendingMessage;
     * sendMessageForForward resolves each key of its forward key here.
     */
    public Map pendingMessages = new HashMap<String, DTMessage>();
    
    /**
     * Registers this object as the push-to-talk listener, so PTT callbacks reach the singleton
     * from the moment getInstance first builds it.
     */
    public ChatMgr() {
        PushToTalkManager.getInstance().setListener(this);
    }

    /**
     * Lazily creates the singleton; the second null check inside the lock stops two threads that
     * both saw null from building two instances.
     */
    public static ChatMgr getInstance() {
        if (instance == null) {
            synchronized (ChatMgr.class) {
                if (instance == null) {
                    instance = new ChatMgr();
                }
            }
        }

        return instance;
    }
    
    /**
     * Message id and sender id from a notification tap, stored by goChatForPush when no main
     * activity exists yet and read back later through getPendingPushData.
     */
    public static class PendingPushData{
        public String msgId;
        public String senderId;
    }
    
    public Set getConversationSet() {
        return conversationSet;
    }
    
    public ArrayList getMessages() {
        return messages;
    }
    
    /**
     * Sorts the shared list in place with MessageTimeComparator and returns that same list, so
     * positions obtained before the call may point at other messages afterwards.
     */
    public ArrayList getSortedMessages() {
        Collections.sort(messages, new MessageTimeComparator());
        return messages;
    }
    
    public PendingPushData getPendingPushData(){
        return pendingPushData;
    }
    
    public void setPendingPushData(PendingPushData data){
        pendingPushData = data;
    }

    public void setCurrentConversationUserId(String id) {
        currentConversationUserId = id;
    }
    
    public String getCurrentConversationUserId() {
        return currentConversationUserId;
    }
    
    /**
     * Looks the conversation up in ConversationMgr by the current user id; null when no id is set
     * or ConversationMgr has no such conversation.
     */
    public Conversation getCurrentConversation() {
        if (currentConversationUserId == null || "".equals(currentConversationUserId)) {
            return null;
        } else {
            return ConversationMgr.getInstance().getConversation(currentConversationUserId);
        }
    }
    
    /**
     * Stores the message before dispatching it. The sender id must be non-null and non-empty;
     * isEmpty is called on it directly.
     */
    public void sendSmsMmsMessage(DTSmsMmsMessage extendSmsMsg) {
        TZLog.i(tag, "sendSmsMmsMessage msgId = " + extendSmsMsg.getMsgId() + " sendId = " + extendSmsMsg.getSenderId() + " type = " + extendSmsMsg.getMsgType());
        Preconditions.checkArgument("sender id should not be empty", !extendSmsMsg.getSenderId().isEmpty());
        insertDBForSendMsg(extendSmsMsg);
        SmsMmsDispatcher.sendMessage(extendSmsMsg);
    }
    
    /**
     * Dispatches without inserting a database row, unlike sendSMSMessage below.
     */
    public void resendSMSMessage(DtSmsTextMessage msg) {
        TZLog.i(tag, "sendSMSMessage msgId = " + msg.getMsgId() + " sendId = " + msg.getSenderId() + " conversation type = " + msg.getConversationType());
        Preconditions.checkArgument("sender id should not be empty", !msg.getSenderId().isEmpty());
        SmsMmsDispatcher.sendTextMessage(msg);
    }
    
    public void sendSMSMessage(DtSmsTextMessage smsMessage) {
        TZLog.i(tag, "sendSMSMessage msgId = " + smsMessage.getMsgId() + " sendId = " + smsMessage.getSenderId() + " conversation type = " + smsMessage.getConversationType());
        Preconditions.checkArgument("sender id should not be empty", !smsMessage.getSenderId().isEmpty());
        insertDBForSendMsg(smsMessage);
        SmsMmsDispatcher.sendTextMessage(smsMessage);
    }
    
    /**
     * Shared store step of the send paths in this class: inserts the message row, then moves the
     * conversation timestamp asynchronously.
     */
    public void insertDBForSendMsg(DTMessage message) {
        DatabaseHelper.getInstance().insertMessage(message);
        
        // 263 is the type createCallStateMessage assigns to call-state bubbles.
        if (message.getMsgType() == 263) {
            // Call state bubbles do not update the conversation.
            return;
        }
        DatabaseHelper.getInstance().updateConversationTimestampAsync(message);
    }
    
    /**
     * Acts only on a received message that is still unread or whose read notification is not yet
     * sent; own messages are left alone. It marks the passed object and any unread cached copy,
     * clears the system notification, stores the read state, lowers the unread counter by one and
     * broadcasts REFRESH_UNREAD_NUM.
     */
    public void setMessageRead(DTMessage message) {
        if (!message.isSentMsg(DtAppInfo.getInstance().getUserID(), DtAppInfo.getInstance().getBindFacebookId())
                && (message.getIsRead() == 0 || !message.isReadNotifySent())) {
            message.setIsRead(1);
            NotificationSoundControler.setConversationReadState(message.getConversationId(), true);
            // The cached copy may be a different object with the same key; it is marked too so the
            // open chat shows the new state.
            DTMessage cachedMessage = (DTMessage) messageMap.get(getMessageKey(message));
            if (cachedMessage != null && cachedMessage.getIsRead() == 0) {
                cachedMessage.setIsRead(1);
                NotificationSoundControler.setConversationReadState(cachedMessage.getConversationId(), true);
            }
            ToolsForNotification.cancelNotificationMessage(message);
            DatabaseHelper.getInstance().updateMessageReadState(message.getSenderId(), message.getMsgId(), 0L);
            UnreadManager.getInstance().decreaseUnreadCount(message.getConversationId(), 1);
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
            // Type 592 (the voicemail type, see getVoicemailMessage) sends no read notification
            // and lowers the voicemail unread counter instead; every other type sends one and
            // returns before that step.
            if (message.getMsgType() != 592) {
                sendReadNotifyMsgForChat(message);
                return;
            }
            UnreadManager.getInstance().decreaseVoicemailUnreadCount(message.getConversationId(), 1);
        }
    }
    
    /** An incoming message whose content arrived is read at once when the open chat shows it. */
    public void notifyIncomingMessage(DTMessage message) {
        // Presence of the key in messageMap is what counts as the message being shown in the open
        // chat.
        if (messageMap.containsKey(getMessageKey(message))) {
            setMessageRead(message);
        }
    }
    
    /**
     * Sends a read notification for one message and sets its read flag to 3; returns 0 on every
     * path. A null message, or a conversation ConversationMgr does not hold, sends nothing.
     */
    public int sendReadNotifyMsgForChat(DTMessage msg) {
        if (msg == null) {
            return 0;
        }
        
        Conversation con = ConversationMgr.getInstance().getConversation(msg.getConversationId());
        Preconditions.checkNotNull("conversation should not be null", con);
        if (con == null) {
            return 0;
        }
        
        TZLog.d(tag, "sendReadNotifyMsgForChat: isread:" + msg.getIsRead()
                + " messageType:" + msg.getMsgType() + " isReadNotifySend:"
                + msg.isReadNotifySent() + " messageId:" + msg.getMsgId()
                + " messageIsGroup:" + msg.isGroupChat());
        
        // Types 266 and 336 get no notification here and their read flag stays as it was.
        if (msg.getMsgType() == 266) {
            return 0;
        }
        
        if (msg.getMsgType() == 336) {
            return 0;
        }
        
        // send for current messages
        ArrayList<DTReadNotifyMessage.MsgReadNotifyInfo> list = new ArrayList<DTReadNotifyMessage.MsgReadNotifyInfo>();
        DTReadNotifyMessage.MsgReadNotifyInfo info = new DTReadNotifyMessage.MsgReadNotifyInfo();
        info.setMsgId(msg.getMsgId());
        info.setSenderId(msg.getSenderId());
        list.add(info);
        // The single message id is the content string, the same shape the batch methods send when
        // one id is read.
        sendReadNotifyMessage(msg.getMsgId(), list, con, con.isGroup());
        // Flag 3 is set after the send; sendReadNotifyMessage decides between the peer and the
        // user's own devices from the conversation type.
        msg.setIsReadFlag(3);
        return 0;
    }
    
    /**
     * Marks read the received, unread or unnotified messages in the open chat's cache and sends
     * read notifications grouped by sender. Returns the unread count as it was on entry, or 0 when
     * UnreadManager has none or the cache is empty.
     */
    public int sendReadNotifyMsgForInit(Conversation conversation) {
        if (conversation == null) {
            return 0;
        }
        // Read before the loop, so the caller gets the entry value: with 5 unread and three
        // messages marked, the method returns 5 while the counter drops to 2.
        Integer unreadNum = UnreadManager.getInstance().getUnreadCount(conversation.getConversationId());
        TZLog.i(tag, "sendReadNotifyMsgForInit conversation = " + conversation.getConversationId() + " unreadnum = " + unreadNum);
        int size = messages.size();
        if (size == 0) {
            TZLog.e(tag, "sendReadNotifyMsgForInit message size is 0");
            return 0;
        }
        // map groups notification infos by sender id; strRead collects every notified id from all
        // senders as ":id1:id2...".
        HashMap map = new HashMap();
        ArrayList list = new ArrayList();
        int readNum = 0;
        String strRead = "";
        for (int i = 0; i < size; i++) {
            DTMessage msg = (DTMessage) messages.get(i);
            int msgType = msg.getMsgType();
            TZLog.d(tag, "sendReadNotifyMsgForInit conversation message type = " + msgType);
            // Only these types are examined; anything else in the cache, such as call-state
            // bubbles, is left untouched.
            if (msgType == 1 || msgType == 308 || msgType == 8300 || msgType == 8298 || msgType == 1048626
                    || UtilSecretary.isSecretaryMsg(msgType)) {
                TZLog.d(tag, "sendReadNotifyMsgForInit msg.isSentMsg(DtAppInfo.getInstance().getUserID(),DtAppInfo.getInstance().getBindFacebookId()) = "
                        + msg.isSentMsg(DtAppInfo.getInstance().getUserID(), DtAppInfo.getInstance().getBindFacebookId()) + ", msg.getIsRead() = "
                        + msg.getIsRead() + ", msg.isReadNotifySent() = " + msg.isReadNotifySent()
                        + " messageId = " + msg.getMsgId());
                // Same test as setMessageRead: not sent by this user (by user id or bound Facebook
                // id) and either unread or without a read notification sent.
                if (!msg.isSentMsg(DtAppInfo.getInstance().getUserID(), DtAppInfo.getInstance().getBindFacebookId())
                        && (msg.getIsRead() == 0 || !msg.isReadNotifySent())) {
                    msg.setIsRead(1);
                    NotificationSoundControler.setConversationReadState(msg.getConversationId(), true);
                    readNum++;
                    ToolsForNotification.cancelNotificationMessage(msg);
                    // Types 308, 8300, 8298, 1048626 and secretary messages are marked read and
                    // counted but get no notification, so of the accepted types only type 1 is
                    // notified here.
                    if (msgType != 308 && msgType != 8300 && msgType != 8298 && !UtilSecretary.isSecretaryMsg(msgType)
                            && msgType != 592 && msgType != 1048626) {
                        DTReadNotifyMessage.MsgReadNotifyInfo info = new DTReadNotifyMessage.MsgReadNotifyInfo();
                        strRead = strRead + ":" + msg.getMsgId();
                        info.setMsgId(msg.getMsgId());
                        info.setSenderId(msg.getSenderId());
                        list.add(info);
                        // Appends to the sender's existing list or starts a new one; either way
                        // the list ends up mapped under the sender id.
                        ArrayList senderInfos = (ArrayList) map.get(msg.getSenderId());
                        if (senderInfos != null) {
                            TZLog.d(tag, "list not null msgSenderId:" + msg.getSenderId() + " size:" + senderInfos.size());
                            senderInfos.add(info);
                            map.put(msg.getSenderId(), senderInfos);
                        } else {
                            ArrayList newSenderInfos = new ArrayList();
                            newSenderInfos.add(info);
                            map.put(msg.getSenderId(), newSenderInfos);
                            TZLog.d(tag, "list is null msgSenderId:" + msg.getSenderId() + " size:" + newSenderInfos.size());
                        }
                    }
                    // Flag 3 and the stored read state are set for each message marked read,
                    // whether or not it gets a notification.
                    msg.setIsReadFlag(3);
                    DatabaseHelper.getInstance().updateMessageReadState(msg.getSenderId(), msg.getMsgId(), 0L);
                }
            }
        }
        TZLog.d(tag, "sendReadNotifyMsgForInit strRead = " + strRead);
        // One notification per sender: its info list holds that sender's ids, while its content is
        // temp, the ids of all senders. Example: A sent 10 and 11, B sent 12; strRead is
        // ":10:11:12", so two notifications each carry "10:11:12", with infos [10, 11] and [12].
        if (map.size() > 0) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                ArrayList senderInfos = (ArrayList) entry.getValue();
                if (senderInfos == null) {
                    continue;
                }
                int infoCount = senderInfos.size();
                String msgIds = "";
                for (int i = 0; i < infoCount; i++) {
                    msgIds = msgIds + ":" + ((DTReadNotifyMessage.MsgReadNotifyInfo) senderInfos.get(i)).getMsgId();
                }
                // Each map entry was created with at least one info, so msgIds is non-empty and
                // strRead has a leading ":" for substring(1) to drop.
                if (!"".equals(msgIds)) {
                    String temp = strRead.substring(1);
                    TZLog.i(tag, " sendReadNotifyMsgForInit temp:" + temp + " senderId:" + entry.getKey() + " conversationType:" + conversation.getType());
                    sendReadNotifyMessage(temp, senderInfos, conversation, conversation.isGroup());
                }
            }
        }
        // Lowers the unread counter by the number marked read, notified or not; three marked
        // lowers it by 3.
        if (readNum > 0) {
            TZLog.d(tag, "sendReadNotifyMsgForInit set read message num = " + readNum);
            UnreadManager.getInstance().decreaseUnreadCount(conversation.getConversationId(), readNum);
        }
        if (unreadNum == null) {
            return 0;
        }
        return unreadNum;
    }
    
    /**
     * Same marking and per-sender grouping as sendReadNotifyMsgForInit, but over the
     * conversation's messages loaded from the database rather than the open chat cache, over a
     * wider set of types, and through sendReadNotifyMessageWithoutAlert so no read alert goes out.
     * A null conversation, or no stored messages, does nothing at all, not even the broadcast.
     */
    public void sendReadNotifyMsgForConversation(Conversation conversation) {
        if (conversation != null) {
            ArrayList conversationMessages = MessageDbQuery.getMessageListByConversation(conversation.getConversationUserId());
            if (conversationMessages != null && conversationMessages.size() != 0) {
                int size = conversationMessages.size();
                HashMap map = new HashMap();
                ArrayList list = new ArrayList();
                String strRead = "";
                int readNum = 0;
                for (int i = 0; i < size; i++) {
                    DTMessage msg = (DTMessage) conversationMessages.get(i);
                    int msgType = msg.getMsgType();
                    TZLog.d(tag, "sendReadNotifyMsgForInit conversation message type = " + msgType);
                    // Accepted types include the sharing and SMS/MMS types; 308, 8300, 8298, 592
                    // and secretary messages are marked read without a notification, while 336 is
                    // notified here.
                    if (msgType == 1 || msgType == 2 || msgType == 17 || msgType == 5 || msgType == 3 || msgType == 18
                            || msgType == 6 || msgType == 91 || msgType == 92 || msgType == 94 || msgType == 93
                            || msgType == 19 || msgType == 9 || msgType == 336 || msgType == 592 || msgType == 308
                            || msgType == 8300 || msgType == 8298 || UtilSecretary.isSecretaryMsg(msgType)) {
                        TZLog.d(tag, "sendReadNotifyMsgForInit msg.isSentMsg(DtAppInfo.getInstance().getUserID(),DtAppInfo.getInstance().getBindFacebookId()) = "
                                + msg.isSentMsg(DtAppInfo.getInstance().getUserID(), DtAppInfo.getInstance().getBindFacebookId()) + ", msg.getIsRead() = "
                                + msg.getIsRead() + ", msg.isReadNotifySent() = " + msg.isReadNotifySent()
                                + " messageId = " + msg.getMsgId());
                        if (!msg.isSentMsg(DtAppInfo.getInstance().getUserID(), DtAppInfo.getInstance().getBindFacebookId())
                                && (msg.getIsRead() == 0 || !msg.isReadNotifySent())) {
                            msg.setIsRead(1);
                            NotificationSoundControler.setConversationReadState(msg.getConversationId(), true);
                            readNum++;
                            ToolsForNotification.cancelNotificationMessage(msg);
                            if (msgType != 308 && msgType != 8300 && msgType != 8298
                                    && !UtilSecretary.isSecretaryMsg(msgType) && msgType != 592) {
                                DTReadNotifyMessage.MsgReadNotifyInfo info = new DTReadNotifyMessage.MsgReadNotifyInfo();
                                strRead = strRead + ":" + msg.getMsgId();
                                info.setMsgId(msg.getMsgId());
                                info.setSenderId(msg.getSenderId());
                                list.add(info);
                                ArrayList senderInfos = (ArrayList) map.get(msg.getSenderId());
                                if (senderInfos != null) {
                                    TZLog.d(tag, "list not null msgSenderId:" + msg.getSenderId() + " size:" + senderInfos.size());
                                    senderInfos.add(info);
                                    map.put(msg.getSenderId(), senderInfos);
                                } else {
                                    ArrayList newSenderInfos = new ArrayList();
                                    newSenderInfos.add(info);
                                    map.put(msg.getSenderId(), newSenderInfos);
                                    TZLog.d(tag, "list is null msgSenderId:" + msg.getSenderId() + " size:" + newSenderInfos.size());
                                }
                            }
                            msg.setIsReadFlag(3);
                            DatabaseHelper.getInstance().updateMessageReadState(msg.getSenderId(), msg.getMsgId(), 0L);
                        }
                    }
                }
                TZLog.d(tag, "sendReadNotifyMsgForInit strRead = " + strRead);
                if (map.size() > 0) {
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        ArrayList senderInfos = (ArrayList) entry.getValue();
                        if (senderInfos == null) {
                            continue;
                        }
                        int infoCount = senderInfos.size();
                        String msgIds = "";
                        for (int i = 0; i < infoCount; i++) {
                            msgIds = msgIds + ":" + ((DTReadNotifyMessage.MsgReadNotifyInfo) senderInfos.get(i)).getMsgId();
                        }
                        if (!"".equals(msgIds)) {
                            String temp = strRead.substring(1);
                            TZLog.i(tag, " sendReadNotifyMsgForInit temp:" + temp + " senderId:" + entry.getKey() + " conversationType:" + conversation.getType());
                            sendReadNotifyMessageWithoutAlert(temp, senderInfos, conversation, conversation.isGroup());
                        }
                    }
                }
                if (readNum > 0) {
                    TZLog.d(tag, "sendReadNotifyMsgForInit set read message num = " + readNum);
                    UnreadManager.getInstance().decreaseUnreadCount(conversation.getConversationId(), readNum);
                }
                // Broadcast whenever stored messages were found, even when none needed marking.
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
            }
        }
    }
    
    /**
     * Handles only type-1 messages from the given list: marks received ones read, stores the
     * state, notifies per sender and lowers the unread counter. Unlike the other batch methods it
     * neither cancels system notifications nor sets the conversation read state. unreadMessages
     * must be non-null; an empty list logs and returns.
     */
    public void sendReadNotifyForUnreadClicked(Conversation conversation, ArrayList unreadMessages) {
        if (conversation != null) {
            int size = unreadMessages.size();
            if (size == 0) {
                TZLog.e(tag, "sendReadNotifyForUnreadClicked message size is 0");
                return;
            }
            HashMap map = new HashMap();
            ArrayList list = new ArrayList();
            String strRead = "";
            int readNum = 0;
            for (int i = 0; i < size; i++) {
                DTMessage msg = (DTMessage) unreadMessages.get(i);
                int msgType = msg.getMsgType();
                TZLog.d(tag, "sendReadNotifyForUnreadClicked conversation message type = " + msgType);
                // Other types in the list stay unread and are not counted.
                if (msgType == 1) {
                    TZLog.d(tag, "sendReadNotifyForUnreadClicked msg.isSentMsg(DtAppInfo.getInstance().getUserID(),DtAppInfo.getInstance().getBindFacebookId()) = "
                            + msg.isSentMsg(DtAppInfo.getInstance().getUserID(), DtAppInfo.getInstance().getBindFacebookId()) + ", msg.getIsRead() = "
                            + msg.getIsRead() + ", msg.isReadNotifySent() = " + msg.isReadNotifySent()
                            + " messageId = " + msg.getMsgId());
                    if (!msg.isSentMsg(DtAppInfo.getInstance().getUserID(), DtAppInfo.getInstance().getBindFacebookId())
                            && (msg.getIsRead() == 0 || !msg.isReadNotifySent())) {
                        msg.setIsRead(1);
                        readNum++;
                        DTReadNotifyMessage.MsgReadNotifyInfo info = new DTReadNotifyMessage.MsgReadNotifyInfo();
                        strRead = strRead + ":" + msg.getMsgId();
                        info.setMsgId(msg.getMsgId());
                        info.setSenderId(msg.getSenderId());
                        list.add(info);
                        ArrayList senderInfos = (ArrayList) map.get(msg.getSenderId());
                        if (senderInfos != null) {
                            TZLog.d(tag, "list not null msgSenderId:" + msg.getSenderId() + " size:" + senderInfos.size());
                            senderInfos.add(info);
                            map.put(msg.getSenderId(), senderInfos);
                        } else {
                            ArrayList newSenderInfos = new ArrayList();
                            newSenderInfos.add(info);
                            map.put(msg.getSenderId(), newSenderInfos);
                            TZLog.d(tag, "list is null msgSenderId:" + msg.getSenderId() + " size:" + newSenderInfos.size());
                        }
                        msg.setIsReadFlag(3);
                        DatabaseHelper.getInstance().updateMessageReadState(msg.getSenderId(), msg.getMsgId(), 0L);
                    }
                }
            }
            TZLog.d(tag, "sendReadNotifyForUnreadClicked strRead = " + strRead);
            if (map.size() > 0) {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    ArrayList senderInfos = (ArrayList) entry.getValue();
                    if (senderInfos == null) {
                        continue;
                    }
                    int infoCount = senderInfos.size();
                    String msgIds = "";
                    for (int i = 0; i < infoCount; i++) {
                        msgIds = msgIds + ":" + ((DTReadNotifyMessage.MsgReadNotifyInfo) senderInfos.get(i)).getMsgId();
                    }
                    if (!"".equals(msgIds)) {
                        String temp = strRead.substring(1);
                        TZLog.i(tag, " sendReadNotifyForUnreadClicked temp:" + temp + " senderId:" + entry.getKey() + " conversationType:" + conversation.getType());
                        sendReadNotifyMessage(temp, senderInfos, conversation, conversation.isGroup());
                    }
                }
            }
            if (readNum > 0) {
                TZLog.d(tag, "sendReadNotifyForUnreadClicked set read message num = " + readNum);
                UnreadManager.getInstance().decreaseUnreadCount(conversation.getConversationId(), readNum);
            }
        }
    }
    
    /**
     * Turns the numeric user id into a string and uses the stored conversation; if none is found,
     * sendMessageForForward receives null and sends nothing.
     */
    public void sendMessageForForwardToContact(ContactListItemModel cm, String forwardKey) {
        String userId = "" + cm.getUserId();
        Conversation con = ConversationMgr.getInstance().getConversationFromDb(userId);
        sendMessageForForward(con, forwardKey);
    }
    
    /**
     * Conversation built from the group model's id and the model itself.
     */
    public void sendMessageForForwardToGroup(GroupModel dtContacts, String forwardKey) {
        Conversation con = ConversationMgr.getInstance().getGroupConversationFromModel(String.valueOf(dtContacts.getGroupId()), dtContacts);
        sendMessageForForward(con, forwardKey);
    }
    
    /**
     * Uses the PSTN SMS group conversation ConversationMgr returns for the group id and group
     * type.
     */
    public void sendMessageForForwardToGroupType(GroupModel dtContacts, String forwardKey) {
        Conversation con = ConversationMgr.getInstance().getPstnSmsGroupConversation(dtContacts.getGroupId(), dtContacts.getGroupType());
        sendMessageForForward(con, forwardKey);
    }
    
    /**
     * Several targets give an SMS group conversation with the numbers as given; a single target is
     * first normalized with removePrefixZeroAndNonDigialCharacterOfPhoneNumber. A null or empty
     * target list forwards nothing.
     */
    public void sendMessageForForwardSMS(String privatePhoneNumber, ArrayList targetPhoneNumbers, String forwardKey) {
        if (targetPhoneNumbers != null && !targetPhoneNumbers.isEmpty()) {
            Conversation con;
            if (targetPhoneNumbers.size() > 1) {
                con = ConversationMgr.getInstance().getSmsGroupConversation(privatePhoneNumber, targetPhoneNumbers);
            } else {
                String targetPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber((String) targetPhoneNumbers.get(0));
                TZLog.d(tag, "sendMessageForForwardSMS after process privatePhoneNumber = " + privatePhoneNumber + " targetPhoneNumber = " + targetPhoneNumber);
                con = ConversationMgr.getInstance().getSmsConversation(privatePhoneNumber, targetPhoneNumber);
            }
            sendMessageForForward(con, forwardKey);
        }
    }
    
    /**
     * forwardKey is a ":"-separated list of pending-message keys in getMessageKey form, so
     * "100#7:100#8" forwards two messages in that order. A key missing from pendingMessages, or a
     * message copyMessage cannot copy, ends the whole call: later keys are not sent and
     * notifyChatRead is not called. A null conversation does nothing.
     */
    public void sendMessageForForward(Conversation conversation, String forwardKey) {
        if (conversation != null) {
            String[] tempStr = forwardKey.split(":");
            int size = tempStr.length;
            TZLog.i(tag,"ChatMgr...SendMessageForForward...size ="+size);
            for (int i = 0; i < size; i++) {
                TZLog.i(tag,"ChatMgr...SendMessageForForward...str[" + i + "] ="+tempStr[i]);
                DTMessage message = (DTMessage) pendingMessages.get(tempStr[i]);
                if (message == null) {
                    TZLog.i(tag,"ChatMgr...SendMessageForForward...item == null");
                    return;
                } else {
                    // Type-3 group conversations send the signature-adjusted text as one or more
                    // SMS texts from createSmsTextMessages, each stored and dispatched by
                    // sendSMSMessage; the source message's type is not consulted on this path.
                    if (conversation.getType() == 3 && conversation.isGroup()) {
                        String content = replaceSignature(message, conversation);
                        
                        GroupConversation groupConversation = (GroupConversation)conversation;
                        
                        ArrayList<DTMessage> messageList = MessageUtil.createSmsTextMessages(content, groupConversation);
                        int messageSize = messageList.size();
                        for (int index = 0; index < messageSize; index++) {
                            DtSmsTextMessage smsMessage = (DtSmsTextMessage)messageList.get(index);
                            sendSMSMessage(smsMessage);
                        }
                        
                        // The first part becomes the conversation's last message and the entry
                        // shown in the open chat; createSmsTextMessages must return at least one
                        // message for get(0).
                        conversation.setLastMessage(messageList.get(0));
                        String conversationUserId = conversation.getConversationUserId();
                        // The message is added to the cache only when the target is the open chat;
                        // the event lets that list redraw.
                        if (conversationUserId != null && conversationUserId.equals(currentConversationUserId)) {
                            addMessageToChat(messageList.get(0), true);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshMessageListForForwardEvent(currentConversationUserId));
                        }
                        
                    } else {
                        // Other conversations get a per-type copy with this user as sender, a new
                        // id and the current time.
                        DTMessage item = copyMessage(message, conversation);
                        if (item == null) {
                            TZLog.i(tag,"ChatMgr...SendMessageForForward...copyMessage item == null");
                            return;
                        } else {
                            // Removes any text R.string.signature formats from the target
                            // conversation's signature or from this user's own signature; empty
                            // signatures and empty content are skipped.
                            String content = item.getContent();
                            if (!org.apache.commons.lang.StringUtils.isEmpty(content)) {
                                String signtak = conversation.getSignature();
                                if (!org.apache.commons.lang.StringUtils.isEmpty(signtak)) {
                                    content = content.replace(DTApplication.getInstance().getString(R.string.signature, signtak), "");
                                }
                                
                                String signtakMine = MessageUtil.getMySignature();
                                if (!org.apache.commons.lang.StringUtils.isEmpty(signtakMine)) {
                                    content = content.replace(DTApplication.getInstance().getString(R.string.signature, signtakMine), "");
                                }
                                
                                item.setContent(content);
                            }
                            
                            conversation.setLastMessage(item);
                            String conversationUserId = item.getConversationUserId();
                            if (conversationUserId != null && conversationUserId.equals(currentConversationUserId)) {
                                addMessageToChat(item, true);
                                org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshMessageListForForwardEvent(currentConversationUserId));
                            }
                            
                            // The send path is picked from the original message's type and the
                            // target's conversation type, not from the copy's type.
                            sendForwardMessageByType(message.getMsgType(), item, conversation.getType());
                        }
                    }
                }
            }
            
            // Reached only when every key was handled; marks the target conversation as read in
            // the UI.
            UiEventDispatcher.getInstance().notifyChatRead(conversation.getConversationUserId());
        }
    }

    /**
     * Routes a forwarded copy to a send path. Its case list covers the same types copyMessage can
     * copy.
     */
    public final void sendForwardMessageByType(int msgType, DTMessage newMessage, int conversationType) {
        switch (msgType) {
        case 1:
        case 1048648: {
            // Text to an IM conversation goes through sendMessageByType, which stores it and sends
            // it with TpClient; text to type 3 or an SMS type goes out as SMS, so the copy must
            // then be a DtSmsTextMessage.
            if (conversationType != 3 && !ConversationTypes.isSmsType(conversationType)) {
                sendMessageByType(newMessage);
            } else {
                sendSMSMessage((DtSmsTextMessage)newMessage);
            }
            break;
        }

        case 2:
        case 3:
        case 6:
        case 91:
        case 92:
        case 93:
            // Media to SMS or type-3 conversations goes through sendMessageByType, which calls
            // sendSharingMessage for these types; media to other conversations is sent with
            // TpClient and stored directly.
            if (conversationType == 3 || ConversationTypes.isSmsType(conversationType)) {
                sendMessageByType(newMessage);
            } else {
                sendAndSaveMessage(newMessage);
            }
            break;

        case 5:
        case 94:
            TZLog.i(tag, "ChatMgr...SendMessageForForward...insertDBForSendMsg msgtype:" + msgType);
            sendAndSaveMessage(newMessage);
            break;

        // Type 9 to a type-0 conversation also calls MessageUtil.onForwardMessageSent after
        // sending.
        case 9:
            sendAndSaveMessage(newMessage);
            if (conversationType == 0) {
                MessageUtil.onForwardMessageSent(newMessage);
            }
            break;

        case 17:
        case 18:
        case 19:
        case 336:
            sendMessageByType(newMessage);
            break;
        }
    }

    /**
     * Sends by the message's own type: text through TpClient with a stored row, sharing types
     * through sendSharingMessage, SMS/MMS types through sendSmsMmsMessage. Unlisted types are
     * neither sent nor stored.
     */
    public void sendMessageByType(DTMessage imMessage) {
        switch (imMessage.getMsgType()) {
        // Type 14 is marked read and then falls through to the text case, as there is no break.
        case 14:
            imMessage.setIsRead(1);
            
        case 1:
        case 1048648:
            sendAndSaveMessage(imMessage);
            break;
            
        case 2:
        case 3:
        case 5:
        case 6:
        case 91:
        case 92:
        case 93:
        case 94:
            sendSharingMessage(imMessage);
            break;
            
        case 17:
        case 18:
        case 19:
        case 336:
            // The cast requires messages of these types to be DTSmsMmsMessage instances.
            sendSmsMmsMessage((DTSmsMmsMessage)imMessage);
            break;
        }
    }
    
    /**
     * Friend bookkeeping first, then the network send, then the database row and conversation
     * timestamp.
     */
    public void sendAndSaveMessage(DTMessage message) {
        addNewFriendByMessage(message);
        TpClient.getInstance().sendMessage(message);
        insertDBForSendMsg(message);
    }

    /**
     * Same as sendAndSaveMessage minus the network send.
     */
    public void saveMessageForSend(DTMessage message) {
        addNewFriendByMessage(message);
        insertDBForSendMsg(message);
    }

    /**
     * For type-0 conversations, adds the peer, or for group chats the group owner, as a friend
     * when FollowListManager has them as a follower. The conversation user id must parse as a
     * long: Long.valueOf throws NumberFormatException before the type check otherwise.
     */
    public void addNewFriendByMessage(DTMessage msg) {
        long ftoUserid = Long.valueOf(msg.getConversationUserId());
        if (msg.getConversationType() == 0) {
            if (msg.isGroupChat()) {
                Conversation con = ConversationMgr.getInstance().getConversation(String.valueOf(ftoUserid));
                // If the owner id does not parse, the error is logged and the group's own id stays
                // in ftoUserid.
                if (con != null && con.getGroupOwnerId() != null && !con.getGroupOwnerId().isEmpty()) {
                    try {
                        ftoUserid = Long.valueOf(con.getGroupOwnerId());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        TZLog.i(tag, "addNewNexoraFriendByMessage format conversation group owner id to long exception. id = " + con.getGroupOwnerId());
                    }
                }
            }

            if (FollowListManager.getInstance().findFollower(ftoUserid) != null) {
                // The friend id is passed to addFriend whatever its value; the comparison only
                // decides whether to log.
                long ftoFriendId = InviteFriendUtil.getFriendUserId(ftoUserid);
                if (ftoFriendId > 0) {
                    TZLog.d(tag, "addNewNexoraFriendByMessage: unknown user in FollowList " + ftoUserid);
                }
                UserProfileManager.addFriend(ftoUserid, ftoFriendId);
            } else {
                TZLog.d(tag, "addNewNexoraFriendByMessage: user not in FollowList " + ftoUserid);
            }
        }
    }
    
    /**
     * The message is always saved first. Without an SD card or a network it is only stored. Types
     * other than 91 to 94 are uploaded. Those four go to the S3 group manager for conversation
     * type 7, and otherwise to NewDtMessageManager.
     */
    public void sendSharingMessage(DTMessage msg) {
        // Stored before any upload, so the row exists locally whatever the checks below decide.
        addNewFriendByMessage(msg);
        insertDBForSendMsg(msg);
        if (SDCardUtil.hasSDCard()) {
            // can send data
            if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                // when there is network
                
                int msgType = msg.getMsgType();
                if (msgType != 94 && msgType != 91 && msgType != 92 && msgType != 93) {
                    // These casts require the message to be a DtSharingContentMessage.
                    SharingUploadManager.getInstance().startUpload((DtSharingContentMessage) msg);
                    return;
                }
                
                // Within types 91 to 94, conversation type 7 goes to S3GroupMessageManager and
                // every other conversation type to NewDtMessageManager.
                if (msg.getConversationType() == 7) {
                    TZLog.d(tag, " S3GroupIMMessageMgr send message");
                    S3GroupMessageManager.getInstance().sendMessage2((DtSharingContentMessage) msg);
                    return;
                }
                
                NewDtMessageManager.getInstance().sendMessage((DtSharingContentMessage) msg);
            }
        }
    }
    
    /**
     * userId must parse as a long. An unknown contact opens nothing; a group contact opens the
     * group chat with its GroupModel, any other contact the single chat.
     */
    public void startChatWithUserForCall(String userId, Activity activity) {
        if (userId == null || activity == null) {
            TZLog.e(tag, "StartChatWithUserForCall...userId == null || activity == null");
            return;
        } else {
            DTContact contact = ContactUtil.getContact(Long.valueOf(userId));
            if (contact == null) {
                return;
            }
            if (!contact.isGroup()) {
                changeViewToChat(userId, activity);
            } else {
                changeViewToChatForGroup(userId, ContactUtil.getGroupModel(Long.valueOf(userId)), activity);
            }
        }
    }
    
    public DTMessage locationMessage;

    public void setLocationMessage(DTMessage msg) {
        locationMessage = msg;
    }

    /**
     * Stored under getMessageKey so a forward key made of the same keys finds it; a second message
     * with the same sender and id replaces the first.
     */
    public void addPendingMessage(DTMessage msg) {
        pendingMessages.put(getMessageKey(msg), msg);
    }
    
    public void removePendingMessage(String key) {
        pendingMessages.remove(key);
    }
    
    /**
     * A listener already present is not added again.
     */
    public void addListener(VoiceMessageListener l) {
        if (listeners.contains(l) == false)
            listeners.add(l);

    }
    
    public DTMessage getPendingMessage(String key) {
        if (pendingMessages != null) {
            return (DTMessage)pendingMessages.get(key);
        }
        return null;
    }
    
    /**
     * Gets or creates the conversation from the two ids and opens it with
     * ChatUtil.startChatInNewTask; a null userId or context opens nothing.
     */
    public void changeViewToChatForFacebook(String userId, String userIdStr, Context context) {
        if (userId == null || context == null) {
            TZLog.e(tag, "chanageViewToChatForFacebook...facebookId == null || activity == null");
            return;
        } else {
            Conversation con = ConversationMgr.getInstance().getOrCreateConversation(userId, userIdStr);
            ChatUtil.startChatInNewTask(con, context);
        }
    }
    
    /**
     * Ensures the main activity exists through ensureMainActivityForUser, then opens the stored
     * conversation together with the group item name.
     */
    public void changeViewToChatForGroupItemName(String userId, Activity activity, String groupItemName) {
        if (userId == null || activity == null) {
            TZLog.e(tag, "chanageViewToChatForGroupItemName...userId == null || activity == null");
            return;
        } else {
            ensureMainActivityForUser(userId, activity);
            Conversation con = ConversationMgr.getInstance().getConversationFromDb(userId);
            ChatUtil.startChatWithGroup(con, activity, groupItemName);

        }
    }
    
    /**
     * When the main activity is missing, ensureMainActivity starts it and finishes the calling
     * activity; the chat is still started from that activity afterwards. The stored conversation
     * may be null and is passed to ChatUtil as it is.
     */
    public void changeViewToChat(String userId, Activity activity) {
        if (userId == null || activity == null) {
            TZLog.e(tag, "chanageViewToChat...userId == null || activity == null");
            return;
        } else {
            ensureMainActivity(activity);
            Conversation con = ConversationMgr.getInstance().getConversationFromDb(userId);
            TZLog.i(tag, "con == null?" + (con == null));
            ChatUtil.startChatFromActivity(con, activity);
        }
    }
    
    /**
     * Conversation built from the group model; nothing opens when none results.
     */
    public void changeViewToChatForGroup(String userId, GroupModel groupModel, Activity activity) {
        if (userId == null || activity == null) {
            TZLog.e(tag, "chanageViewToChatForGroup...userId == null || activity == null");
            return;
        } else {
            ensureMainActivity(activity);
            Conversation con = ConversationMgr.getInstance().getGroupConversationFromModel(userId, groupModel);
            TZLog.i(tag, "(group)con==null?" + (con == null));
            if (con != null) {
                ChatUtil.startChatFromActivity(con, activity);
            }
        }
    }
    
    /**
     * Same as changeViewToChatForGroup but enters through ChatUtil.enterChatForTalk with the
     * isTalk choice.
     */
    public void changeViewToChatForGroupTalk(String userId, GroupModel groupModel, Activity activity, boolean isTalk) {
        if (userId == null || activity == null) {
            TZLog.e(tag, "chanageViewToChatForGroup...userId == null || activity == null");
            return;
        } else {
            ensureMainActivity(activity);
            Conversation con = ConversationMgr.getInstance().getGroupConversationFromModel(userId, groupModel);
            TZLog.i(tag, "(group)con==null?" + (con == null));
            if (con != null) {
                ChatUtil.enterChatForTalk(con, activity, isTalk);
            }
        }
    }
    
    /**
     * Opens MessageChatActivity with extra_is_talk set, identified by conversation id; a
     * conversation not found in the database only logs.
     */
    public void startChat(String conId, Activity activity) {
        GaTracker.getInstance().sendEvent("Talk", "enter_chat", null, 0L);
        Conversation con = ConversationMgr.getInstance().getConversationFromDb((String) conId);
        if (con != null) {
            Intent intent = new Intent(activity, MessageChatActivity.class);
            intent.putExtra("extra_is_talk", true);
            ChatUtil.startChatActivity(activity, intent, con.getConversationId());
        } else {
            TZLog.e(tag, "startChat can not find cnoversation from userId = " + conId);
        }
    }
    
    /**
     * Unlike startChat there is no null check on the group conversation, so getGroupConversation
     * must return one for userId.
     */
    public void startGroupChatFromTalk(String userId, Activity activity) {
        if (userId == null || activity == null) {
            TZLog.e(tag, "startGroupChatFormTalk...groupId == null || activity == null");
            return;
        } else {
            GaTracker.getInstance().sendEvent("Talk", "enter_chat", null, 0L);
            Conversation con = ConversationMgr.getInstance().getGroupConversation((String) userId);
            Intent i = new Intent(activity, MessageChatActivity.class);
            i.putExtra("extra_is_talk", true);
            ChatUtil.startChatActivity(activity, i, con.getConversationId());

        }
    }
    
    /**
     * The target number passes through parseMexicoPhoneNumber and then
     * removePrefixZeroAndNonDigialCharacterOfPhoneNumber before the SMS conversation is fetched;
     * the private number is used as given.
     */
    public void startSmsChat(Activity activity, String privatePhoneNumber, String targetPhoneNumber) {
        TZLog.i(tag, "start sms chat privatePhoneNumber = " + privatePhoneNumber + " targetPhoneNumber = " + targetPhoneNumber);
        String processedNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(PhoneNumberParser.parseMexicoPhoneNumber(targetPhoneNumber));
        TZLog.d(tag, "after process start sms chat privatePhoneNumber = " + privatePhoneNumber + " targetPhoneNumber = " + processedNumber);
        ChatUtil.startChatFromActivity(ConversationMgr.getInstance().getSmsConversation(privatePhoneNumber, processedNumber), activity);
    }
    
    /**
     * Same normalization as startSmsChat, then opens through ChatUtil.startChatWithGroup with
     * groupConId.
     */
    public void startSmsChatWithGroupConId(Activity activity, String privatePhoneNumber, String targetPhoneNumber, String groupConId) {
        TZLog.i(tag, "start sms chat privatePhoneNumber = " + privatePhoneNumber + " targetPhoneNumber = " + targetPhoneNumber + ", groupConId = " + groupConId);
        String processedNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(PhoneNumberParser.parseMexicoPhoneNumber(targetPhoneNumber));
        TZLog.d(tag, "after process start sms chat privatePhoneNumber = " + privatePhoneNumber + " targetPhoneNumber = " + processedNumber);
        ChatUtil.startChatWithGroup(ConversationMgr.getInstance().getSmsConversation(privatePhoneNumber, processedNumber), activity, groupConId);
    }
    
    /**
     * Same normalization as startSmsChat, entering through ChatUtil.enterChatForTalk with the
     * isTalk choice.
     */
    public void startSmsChatForTalk(Activity activity, String privatePhoneNumber, String targetPhoneNumber, boolean isTalk) {
        TZLog.i(tag, "start sms chat privatePhoneNumber = " + privatePhoneNumber + " targetPhoneNumber = " + targetPhoneNumber);
        String processedNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(PhoneNumberParser.parseMexicoPhoneNumber(targetPhoneNumber));
        TZLog.d(tag, "after process start sms chat privatePhoneNumber = " + privatePhoneNumber + " targetPhoneNumber = " + processedNumber);
        ChatUtil.enterChatForTalk(ConversationMgr.getInstance().getSmsConversation(privatePhoneNumber, processedNumber), activity, isTalk);
    }
    
    /**
     * Each target number goes through parseMexicoPhoneNumber only, without the prefix and
     * non-digit removal the one-to-one SMS methods add. targetPhoneNumbers must be non-null.
     */
    public void startSMSGroupChat(Activity activity, String privatePhoneNumber, ArrayList targetPhoneNumbers) {
        TZLog.i(tag, "start sms chat startSMSGroupChat = " + privatePhoneNumber + " targetPhoneNumbers size = " + targetPhoneNumbers.size());
        ArrayList tempTargetList = new ArrayList();
        int size = targetPhoneNumbers.size();
        for (int i = 0; i < size; i++) {
            tempTargetList.add(PhoneNumberParser.parseMexicoPhoneNumber((String) targetPhoneNumbers.get(i)));
        }
        TZLog.i(tag, "start sms chat startSMSGroupChat = " + privatePhoneNumber + " tempTargetList size = " + tempTargetList.size());
        Conversation con = ConversationMgr.getInstance().getSmsGroupConversation(privatePhoneNumber, tempTargetList);
        Preconditions.checkNotNull("con should not be null", con);
        ChatUtil.startChatFromActivity(con, activity);
    }
    
    /**
     * Same number handling as startSMSGroupChat, entering through ChatUtil.enterChatForTalk.
     */
    public void startSMSGroupChatForTalk(Activity activity, String privatePhoneNumber, ArrayList targetPhoneNumbers, boolean isTalk) {
        TZLog.i(tag, "start sms chat startSMSGroupChat = " + privatePhoneNumber + " targetPhoneNumbers size = " + targetPhoneNumbers.size());
        ArrayList tempTargetList = new ArrayList();
        int size = targetPhoneNumbers.size();
        for (int i = 0; i < size; i++) {
            tempTargetList.add(PhoneNumberParser.parseMexicoPhoneNumber((String) targetPhoneNumbers.get(i)));
        }
        TZLog.i(tag, "start sms chat startSMSGroupChat = " + privatePhoneNumber + " tempTargetList size = " + tempTargetList.size());
        Conversation con = ConversationMgr.getInstance().getSmsGroupConversation(privatePhoneNumber, tempTargetList);
        Preconditions.checkNotNull("con should not be null", con);
        ChatUtil.enterChatForTalk(con, activity, isTalk);
    }

    /**
     * Same steps as ensureMainActivity: when the application has no main activity, starts it and
     * finishes the given one.
     */
    public void checkMainActivity(Activity activity) {
        if (activity != null && DTApplication.getInstance().getMainActivity() == null) {
            activity.startActivity(new Intent(activity, UrlConstants.MainActivity));
            activity.finish();
        }
    }

    public void ensureMainActivity(Activity activity) {
        if (activity != null && DTApplication.getInstance().getMainActivity() == null) {
            activity.startActivity(new Intent(activity, UrlConstants.MainActivity));
            activity.finish();
        }
    }

    /**
     * Does not check activity for null, unlike ensureMainActivity;
     * changeViewToChatForGroupItemName checks it before calling.
     */
    public void ensureMainActivityForUser(String userId, Activity activity) {
        if (DTApplication.getInstance().getMainActivity() == null) {
            Intent intent = new Intent(activity, UrlConstants.MainActivity);
            intent.addFlags(262144);
            activity.startActivity(intent);
            activity.finish();
        }

    }
    
    /**
     * Last in list order, which is insertion order unless getSortedMessages sorted the list; null
     * when the cache is empty.
     */
    public DTMessage getLastMessage() {
        int size = messages.size();
        if(size>0){
            return (DTMessage) messages.get(size - 1);
        }else{
            return null;
        }
    }
    
    public int getMessageCount() {
        return messages.size();
    }
    
    /**
     * Linear scan comparing against the decimal string of each sql id, so "42" matches sql id 42;
     * -1 when nothing matches or msgSqlId is null.
     */
    public int getMessagePositionBySqlId(String msgSqlId) {
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            if (msgSqlId != null && msgSqlId.equals(String.valueOf(((DTMessage)messages.get(i)).getMsgSqlId()))) {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Index of the first message whose sender and message ids both match; -1 when none does or
     * either argument is null.
     */
    public int getMessagePosition(String senderId, String msgId) {
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            if (senderId != null && msgId != null && senderId.equals(((DTMessage)messages.get(i)).getSenderId()) && msgId.equals(((DTMessage)messages.get(i)).getMsgId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Key for messageMap and pendingMessages: sender "1001" and message id "7" give "1001#7". Null
     * parts become "null" in the key, while buildMessageKey returns an empty string instead.
     */
    public static String getMessageKey(DTMessage msg) {
        return msg.getSenderId() + "#" + msg.getMsgId();
    }
    
    /**
     * Same format as getMessageKey, but an empty string when either part is null.
     */
    public static String buildMessageKey(String senderId, String msgId) {
        if (senderId != null && msgId != null) {
            return senderId + "#" + msgId;
        } else {
            return "";
        }
    }
    
    /**
     * Appends to the open chat cache. If the first cached message has another conversation user
     * id, the cache is cleared first, keeping it to one conversation. A sql id of 0 becomes the
     * last message's sql id plus one, so 41 gives 42; with an empty cache it stays 0. A key
     * already present adds a second list entry while the map keeps the newer object.
     */
    public void addMessageToChat(DTMessage message, boolean showTip) {
        if (messages != null) {
            if (messages != null && messages.size() > 0) {
                DTMessage temp = (DTMessage) messages.get(0);
                if (temp != null && temp.getConversationUserId() != null && !temp.getConversationUserId().equals(message.getConversationUserId())) {
                    clearMessages();
                }
            }
            
            if (message.getMsgSqlId() == 0) {
                DTMessage tempMessage = getInstance().getLastMessage();
                if (tempMessage != null) {
                    message.setMsgSqlId(tempMessage.getMsgSqlId() + 1);
                }
            }

            messages.add(message);
            messageMap.put(getMessageKey(message), message);
            
            if (showTip == true) {
                // showTip moves ChatUtil's offset by one; removeMessageToChat with updateTips
                // moves it back.
                ChatUtil.addOffset(1);
            }
        }

    }
    
    /**
     * Removes from list and map only when the message belongs to the open chat and is found by
     * sender and message id; returns whether anything was removed.
     */
    public boolean removeMessageToChat(DTMessage message, boolean updateTips) {
        Preconditions.checkNotNull("conversaiton user id should not be null", message.getConversationUserId());
        if (message.getConversationUserId() == null) {
            return false;
        }
        if (!message.getConversationUserId().equals(currentConversationUserId)) {
            TZLog.d(tag, "removeMessageToChat msg is not belong to current conversation");
            return false;
        }
        // The position comes from the list, and the map entry is removed by key, so both caches
        // lose the message together.
        int position = getMessagePosition(message.getSenderId(), message.getMsgId());
        TZLog.d(tag, "removeMessageToChat, position:" + position);
        if (position >= 0) {
            messageMap.remove(getMessageKey(message));
            messages.remove(position);
            if (updateTips) {
                ChatUtil.subtractOffset(1);
            }
            return true;
        }
        return false;
    }
    
    public DTMessage getMessage(String key) {
        return (DTMessage) messageMap.get(key);
    }
    
    /**
     * Builds the key inline, so null ids give a key containing "null" rather than the empty key of
     * buildMessageKey.
     */
    public DTMessage getMessageBySender(String senderId, String msgId) {
        String key = senderId + "#" + msgId;
        return (DTMessage) messageMap.get(key);
    }
    
    /**
     * Stores the conversation's valid flag, passing null as the third argument.
     */
    public void updateConversationStatus(Conversation conversation) {
        DatabaseHelper.getInstance().updateConversationValid(conversation.getConversationId(), conversation.getValid(), null);
    }
    
    /**
     * Scans from the newest end and returns the first message of a displayable type, so trailing
     * call-state bubbles (type 263, not in this list) are skipped; null when nothing qualifies.
     */
    public DTMessage getLastDisplayMessage() {
        for (int i = messages.size() - 1; i > -1; i--) {
            DTMessage message = (DTMessage) messages.get(i);
            int messageType = message.getMsgType();
            if (isNormalMessageType(messageType) || isSmsMmsMessageType(messageType) ||
                    messageType == 308 || messageType == 592 ||
                    messageType == 8300 || messageType == 8298 ||
                    messageType == 1048601 || messageType == 1048602 ||
                    messageType == 1048608 || messageType == 1048626 ||
                    UtilSecretary.isSecretaryMsg(messageType) || messageType == 2513) {
                return (DTMessage) messages.get(i);
            }
        }

        return null;
    }
    
    /**
     * Changes the type of a cached message and stores it. An incoming unread message first lowers
     * the unread counter by one, and the voicemail counter as well when its old type is 592,
     * because that check runs before setMsgType. A message absent from messageMap changes nothing.
     */
    public void updateMessageType(String senderId, String msgId, int msgType) {
        int position = getMessagePosition(senderId, msgId);
        DTMessage message = getMessageBySender(senderId, msgId);
        if (message == null) {
            return;
        }
        if (!message.isSentMsg(DtAppInfo.getInstance().getUserID(), DtAppInfo.getInstance().getBindFacebookId())
                && message.getIsRead() == 0) {
            UnreadManager.getInstance().decreaseUnreadCount(message.getConversationId(), 1);
            if (message.getMsgType() == 592) {
                UnreadManager.getInstance().decreaseVoicemailUnreadCount(message.getConversationId(), 1);
            }
        }
        message.setMsgType(msgType);
        // Relies on the list holding the same message found in the map; set needs position to be a
        // valid index.
        messages.set(position, message);
        messageMap.put(getMessageKey(message), message);
        DatabaseHelper.getInstance().updateMessageState(message);
    }
    
    /**
     * Acts only when conversationUserId, which must be non-null, is the open chat. Marks the first
     * cached message matching both ids as read with the given read time and posts
     * MessageStatusChangeEvent so its row can redraw; later matches are not looked at.
     */
    public void updateMessagesToReadState(long readTime, String conversationUserId, String msgId, String senderId) {
        TZLog.d(tag, "updateMessagesToReadState curConId " + currentConversationUserId + " msg conversationUserId = " + conversationUserId);
        if (messages != null && messages.size() != 0 && conversationUserId.equals(currentConversationUserId)) {
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                DTMessage message = (DTMessage) messages.get(i);
                if (message.getMsgId().equals(msgId) && message.getSenderId().equals(senderId)) {
                    TZLog.d(tag, "updateMessagesToReadState found the msg  msgId = " + msgId + " type = " + message.getMsgType()
                            + " content " + message.getContent());
                    message.setIsRead(BOOL.TRUE);
                    message.setMsgReadTime(readTime);
                    MessageStatusChangeEvent event = new MessageStatusChangeEvent();
                    event.setMessage(message);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);
                    return;
                }
            }
        }
    }
    
    /**
     * First cached message of type 592 with the given recording id, or null; only the open chat's
     * cache is searched.
     */
    public DtSmsVoicemailMessage getVoicemailMessage(long recordingId) {
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            DTMessage msg = (DTMessage) messages.get(i);
            if (msg.getMsgType() == 592) {
                DtSmsVoicemailMessage voicemailMessage = (DtSmsVoicemailMessage) msg;
                if (voicemailMessage.getRecordingId() == recordingId) {
                    return voicemailMessage;
                }
            }
        }
        return null;
    }
    
    /**
     * Marks the message read only when ConversationMgr holds its conversation; otherwise logs and
     * leaves it unchanged.
     */
    public void markMessageRead(DTMessage message) {
        if (ConversationMgr.getInstance().getConversation(message.getConversationId()) != null) {
            setMessageRead(message);
            return;
        }
        TZLog.e(tag, String.format("Conversation object not exist %s", message.getConversationId()));
    }
    
    /**
     * List and map are cleared together so neither keeps entries the other lacks.
     */
    public void clearMessages() {
        messages.clear();
        messageMap.clear();
    }

    public void clearPendingMessages() {
        pendingMessages.clear();
    }
    
    /**
     * Treated as a delete by the user: the database row goes and the deletion is synced.
     */
    public void deleteMessage(DTMessage msg) {
        deleteOneMessage(msg, true);
    }

    /**
     * Removes the message from the open chat cache, then either deletes its row and syncs the
     * deletion (deleteByUser) or refreshes the chat UI when something was removed and a chat is
     * showing. Unread counters drop for an incoming unread message, the conversation's last
     * message is recomputed and listeners are told the data changed. Any exception is caught and
     * dropped, so the remaining steps are skipped without notice.
     */
    public void deleteOneMessage(DTMessage message, boolean deleteByUser) {
        TZLog.d(tag, "deleteOneMessage deleteByUer = " + deleteByUser);
        try {
            boolean ret = removeMessageToChat(message, true);
            if (deleteByUser) {
                DatabaseHelper.getInstance().deleteMessageById(message.getConversationId(), message.getMsgId(), message.getSenderId());
                
                ArrayList<DTMessage> array = new ArrayList<DTMessage>();
                array.add(message);
                // Messages flagged as sent by local are not synced to other devices.
                if (!message.isSentByLocal()) {
                    MultipleDeviceSyncManager.getInstance().syncDeleteChatMessages(array);
                }
            } else {
                TZLog.d(tag, "deleteOneMessage delete msg msgId = " + message.getMsgId() + " msgSenderId = " + message.getSenderId() + " ret = " + ret);
                // The UI refresh happens only when the message was really removed from the cache
                // and the chat screen is current.
                if (ret && DtUtil.isCurrentActivityChat()) {
                    UiEventDispatcher.getInstance().dispatchRefreshUI(288, null);
                }
            }
            
            // Same unread test as updateMessageType: an incoming unread message lowers the
            // counter, and a voicemail also the voicemail counter.
            if (!message.isSentMsg(DtAppInfo.getInstance().getUserID(), DtAppInfo.getInstance().getBindFacebookId())
                    && message.getIsRead() == 0) {
                UnreadManager.getInstance().decreaseUnreadCount(message.getConversationId(), 1);
                if (message.getMsgType() == 592) {
                    UnreadManager.getInstance().decreaseVoicemailUnreadCount(message.getConversationId(), 1);
                }
            }
            
            final Conversation conversation = ConversationMgr.getInstance().getConversation(message.getConversationId());
            if (conversation != null) {
                int size = getInstance().getMessageCount();
                TZLog.d(tag, "deleteOneMessage size = " + size);

                // With cached messages left, the last displayable one is taken from the cache;
                // otherwise it is loaded asynchronously, and the list broadcast and listener calls
                // run again when it arrives.
                if (size > 0) {
                    DTMessage lastMessage = getLastDisplayMessage();
                    conversation.setLastMessage(lastMessage);
                } else {
                    app.conversation.ConversationManager.loadLastMessageAsync(conversation.getConversationId(), new app.conversation.ConversationManager.MessageCallback() {
                        @Override
                        public void onMessage(DTMessage lastMessage) {
                            conversation.setLastMessage(lastMessage);
                            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_MESSAGES_LIST));

                            ArrayList list = listeners;
                            int size = list.size();

                            for (int i = 0; i < size; i++) {
                                VoiceMessageListener l = (VoiceMessageListener) list.get(i);
                                l.onChatDataSetChanged();
                            }
                        }
                    });
                }
            }
            
            // Listeners are told immediately, before any asynchronous last-message load completes.
            ArrayList list = listeners;
            int listenerCount = list.size();

            for (int i = 0; i < listenerCount; i++) {
                VoiceMessageListener l = (VoiceMessageListener) list.get(i);
                l.onChatDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Returns the text with the source conversation's signature removed when that conversation's
     * signature flag is set, this user's signature removed, and the target's signature appended
     * when the target's flag is set. Example: "Hi" plus the source's signature text, forwarded to
     * a flagged target, gives "Hi" plus the target's signature text. The message content must be
     * non-null.
     */
    public final String replaceSignature(DTMessage message, Conversation conversation) {
        Conversation sourceConversation = ConversationMgr.getInstance().getConversation(message.getConversationId());
        String content = message.getContent();
        if (sourceConversation != null && sourceConversation.isSignatureFlag()) {
            content = content.replace(DTApplication.getInstance().getString(R.string.signature, sourceConversation.getSignature()), "");
        }
        String signtakMine = MessageUtil.getMySignature();
        if (!org.apache.commons.lang.StringUtils.isEmpty(signtakMine)) {
            content = content.replace(DTApplication.getInstance().getString(R.string.signature, signtakMine), "");
        }
        if (!conversation.isSignatureFlag()) {
            return content;
        }
        return content + DTApplication.getInstance().getString(R.string.signature, conversation.getSignature());
    }
    
    /**
     * Builds a new outgoing message for the target conversation by the source type; returns null
     * for a null message, for any type not listed and when the type-9 copy fails.
     */
    public DTMessage copyMessage(DTMessage message, Conversation conversation) {
        DTMessage newMessage = null;
        if (message == null) {
            return null;
        }
        Date date = new Date(System.currentTimeMillis());
        int msgType = message.getMsgType();
        switch (msgType) {
        case 1:
        case 1048648:
            // Text: SMS conversations get one SMS text, type-3 conversations the first of the
            // split SMS texts, all others an IM text; each uses the text from replaceSignature.
            if (ConversationTypes.isSmsType(conversation.getType())) {
                newMessage = MessageUtil.createSmsTextMessage(replaceSignature(message, conversation), (SmsConversation) conversation);
            } else if (conversation.getType() == 3) {
                newMessage = MessageUtil.createSmsTextMessages(replaceSignature(message, conversation), (GroupConversation) conversation).get(0);
            } else {
                newMessage = MessageUtil.createTextMessage(replaceSignature(message, conversation), conversation.isGroup(), conversation.getConversationId());
            }
            break;

        case 2:
        case 17:
        case 91:
            newMessage = MessageUtil.copyMediaMessage(message, conversation, date);
            break;

        case 3:
        case 18:
        case 93:
            newMessage = MessageUtil.copyAttachmentMessage(message, conversation, date);
            break;

        // For 5 and 94 the copy's fields are set here: state 4, the current time, the conversation
        // id as both conversation id and user id, unread, this user as sender and a fresh id from
        // TpClient.allocMessageId. copyContentMessage must return a message, as there is no null
        // check.
        case 5:
        case 94:
            newMessage = MessageUtil.copyContentMessage(message, conversation.getConversationUserId(), date);
            newMessage.setContent(message.getContent());
            newMessage.setMsgState(4);
            newMessage.setMsgType(message.getMsgType());
            newMessage.setMsgTimestamp(date.getTime());
            newMessage.setConversationId(conversation.getConversationId());
            newMessage.setConversationUserId(conversation.getConversationId());
            newMessage.setGroupChat(conversation.isGroup());
            newMessage.setIsRead(0);
            newMessage.setSenderId(DtAppInfo.getInstance().getUserID());
            newMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
            break;

        case 6:
        case 19:
        case 92:
            newMessage = MessageUtil.copyFileMessage(message, conversation, date);
            break;

        // Type 9 sets the same fields as 5 and 94, but returns null first when the copy fails.
        case 9:
            newMessage = MessageUtil.copyMessageForUser(message, conversation.getConversationUserId(), date);
            if (newMessage == null) {
                return null;
            }
            newMessage.setMsgState(4);
            newMessage.setMsgType(message.getMsgType());
            newMessage.setMsgTimestamp(date.getTime());
            newMessage.setConversationId(conversation.getConversationId());
            newMessage.setConversationUserId(conversation.getConversationId());
            newMessage.setGroupChat(conversation.isGroup());
            newMessage.setIsRead(0);
            newMessage.setSenderId(DtAppInfo.getInstance().getUserID());
            newMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
            break;

        case 336:
            newMessage = MessageUtil.copySmsMmsMessage(message, conversation, date);
            break;
        }
        if (newMessage != null) {
            TZLog.i(tag, "ChatMgr...CopyMessage...conId=" + newMessage.getConversationId());
        }
        return newMessage;
    }
    
    /**
     * Type-0 conversations notify the conversation and may then send a read alert; other types
     * notify only this user's own devices. isGroup decides whether the alert branch can run.
     */
    public final void sendReadNotifyMessage(String strRead, ArrayList list, Conversation conversation, boolean isGroup) {
        if (conversation.getType() == 0) {
            TZLog.i(tag, "sendReadNotifyMessage sender userId: " + DtAppInfo.getInstance().getUserID() + " receiverUserId:" + conversation.getConversationUserId());

            // The preference only gates the read alert; the notification below is sent either way.
            boolean isSend = SharedPreferenceUtilVariousStatus.getSendReadAlertStatus();
            sendReadNotifyMessageToConversation(strRead, list, conversation);

            if (isSend && !isGroup) {
                String conversationUserId = conversation.getConversationUserId();
                long ftoUserid = 0;
                // A conversation user id that is not a number leaves 0, which skips the presence
                // lookup so the peer counts as offline.
                try {
                    ftoUserid = Long.parseLong(conversationUserId);
                } catch (NumberFormatException ex) {
                    TZLog.i(tag, "send read notify parse conversationUser error:" + conversationUserId);
                }
                boolean isOnline = false;
                if (ftoUserid != 0) {
                    DTFriend friend = ContactDataManager.getInstance().getFriendById(ftoUserid);
                    // Presence status 2 counts as online, and an online peer gets no read alert.
                    if (friend != null && friend.presenceStatus == 2) {
                        isOnline = true;
                    }
                }
                TZLog.i(tag, "send read alert conversationUserId:" + conversationUserId + " online status:" + isOnline);
                
                // Limits alerts to one offline peer to one per 86400000 ms, that is 24 hours: with
                // the last alert at T, T plus 23 h sends nothing, while T plus 24 h plus 1 ms
                // sends and stores the new time. A clock earlier than the stored time also sends
                // nothing and keeps the stored time.
                if (!isOnline) {
                    if (lastReadAlertTime.containsKey(conversationUserId)) {
                        long nowTime = System.currentTimeMillis();
                        long lastTime = (Long)lastReadAlertTime.get(conversationUserId);
                        if (nowTime > lastTime) {
                            if (nowTime - lastTime > 86400000) {
                                sendReadAlertMessage(conversation);
                                lastReadAlertTime.put(conversationUserId, nowTime);
                            }
                        }
                    } else {
                        sendReadAlertMessage(conversation);
                        
                        long nowTime = System.currentTimeMillis();
                        lastReadAlertTime.put(conversationUserId, nowTime);
                    }
                }
            }
        } else {
            sendReadNotifyMessageToOtherDevice(strRead, list, conversation);
        }
    }
    
    /**
     * One-to-one message of type 306 from this user with a fresh id, sent through TpClient without
     * a database row.
     */
    public final void sendReadAlertMessage(Conversation conversation) {
        DTMessage message = new DTMessage();
        message.setConversationUserId(conversation.getConversationUserId());
        message.setGroupChat(false);
        message.setSenderId(DtAppInfo.getInstance().getUserID());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setMsgType(306);
        TpClient.getInstance().sendMessage(message);
    }
    
    /**
     * Same routing as sendReadNotifyMessage without the read-alert step.
     */
    public final void sendReadNotifyMessageWithoutAlert(String strRead, ArrayList list, Conversation conversation, boolean isGroup) {
        if (conversation.getType() == 0) {
            TZLog.i(tag, "sendReadNotifyMessage sender userId: " + DtAppInfo.getInstance().getUserID() + " receiverUserId:" + conversation.getConversationUserId());
            
            sendReadNotifyMessageToConversation(strRead, list, conversation);
        } else {
            sendReadNotifyMessageToOtherDevice(strRead, list, conversation);
        }
    }
    
    /**
     * Group chats of type 0 go to this user's other devices instead; any other conversation gets a
     * DTReadNotifyMessage addressed to its conversation user, with strRead as content and the
     * per-message infos.
     */
    public final void sendReadNotifyMessageToConversation(String strRead, ArrayList list, Conversation conversation) {
        // for personal chat
        TZLog.d(tag, "sendReadNotifyMessageToConversation readMsgList = " + strRead + " conversaitonType = " + conversation.getType());
        if (conversation.isGroup() && conversation.getType() == 0) {
            sendReadNotifyMessageToOtherDevice(strRead, list, conversation);
        } else {
            DTReadNotifyMessage msg = new DTReadNotifyMessage();
            msg.setConversationUserId(conversation.getConversationUserId());
            msg.setGroupChat(conversation.isGroup());
            msg.setSenderId(DtAppInfo.getInstance().getUserID());
            msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
            msg.setContent(strRead);
            msg.setMsgReadNofityInfoList(list);
            TpClient.getInstance().sendMessage(msg);
        }
    }

    /**
     * Addressed to this user's own id as a one-to-one message, carrying the same content and info
     * list as a peer notification.
     */
    public final void sendReadNotifyMessageToOtherDevice(String strRead, ArrayList list, Conversation conversation) {
        // send to sync device
        TZLog.d(tag, "sendReadNotifyMessageToOtherDevice readMsgList = " + strRead + " conversaitonType = " + conversation.getType());
        DTReadNotifyMessage msg = new DTReadNotifyMessage();
        msg.setConversationUserId(DtAppInfo.getInstance().getUserID());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserID());
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        msg.setContent(strRead);
        msg.setMsgReadNofityInfoList(list);
        TpClient.getInstance().sendMessage(msg);
    }

    /**
     * Without a main activity, the app's main activity is started with show_missed_call set and
     * the call signal is not handled here; otherwise the tap is tracked and passed to
     * CallSignalHandler.
     */
    public void onMissedCallClicked(Activity activity, DTCallSignalMessage callMessage, String userPhoneNumber) {
        if (DTApplication.getInstance().getMainActivity() == null) {
            Intent intent = new Intent(activity, UrlConstants.MainActivity);
            intent.putExtra("show_missed_call", true);
            activity.startActivity(intent);
        } else {
            GaTracker.getInstance().sendEvent("push_misscall", "click_call", null, 0L);
            CallSignalHandler.handleCallSignal(callMessage, userPhoneNumber);
        }
    }
    
    /**
     * Opens the chat a push refers to. Type-3 conversations must already be in memory, else the
     * miss is reported to GaTracker and nothing opens. The conversation user id is made current
     * before any activity starts, and the intents carry only the message and sender ids.
     */
    public void goChatForPush(String conId, Activity activity, boolean isGroupChat, String msgId, String sndId, int conType, boolean isFromNotification) {
        if (conId == null || activity == null) {
            TZLog.e(tag, "GoChatForPush...conid == null || activity == null");
            return;
        } else {
            if (conType == 3) {
                Conversation conversation = ConversationMgr.getInstance().getConversation(conId);
                if (conversation == null) {
                    String exp = "GoChatForPush can't find the conversation in memory conId = " + conId;
                    GaTracker.getInstance().sendException(exp, false);
                    return;
                }
            }
            
            Conversation con;
            // Group pushes use the group conversation; others are read from the database.
            if (isGroupChat) {
                con = ConversationMgr.getInstance().getGroupConversation(conId);
            } else {
                con = ConversationMgr.getInstance().getConversationFromDb(conId);
            }
            if (con == null) {
                TZLog.e(tag, "GoChatForPush can't find the conversation conId = " + conId);
                return;
            }
            getInstance().setCurrentConversationUserId(con.getConversationUserId());
            // No main activity: a notification tap stores the ids as PendingPushData for
            // getPendingPushData, while any other source starts the main activity with message
            // "pushToChat" and the ids as extras.
            if (DTApplication.getInstance().getMainActivity() == null) {
                if (isFromNotification) {
                    PendingPushData pendingPushData = new PendingPushData();
                    this.pendingPushData = pendingPushData;
                    pendingPushData.msgId = msgId;
                    pendingPushData.senderId = sndId;
                    setPendingPushData(pendingPushData);
                } else {
                    Intent intent = new Intent(activity, UrlConstants.MainActivity);
                    intent.addFlags(262144);
                    intent.putExtra("message", "pushToChat");
                    intent.putExtra("msgId", msgId);
                    intent.putExtra("sndId", sndId);
                    activity.startActivity(intent);
                }
            } else {
                // A main activity exists, so the chat activity opens directly.
                Intent intent = new Intent(activity, MessageChatActivity.class);
                intent.putExtra("msgId", msgId);
                intent.putExtra("sndId", sndId);

                intent.addFlags(262144);
                activity.startActivity(intent);
            }
        }
    }


    @Override
    public void onCallCanceled(DTCall call, ArrayList contactArray) {
    }

    /**
     * Creation and join failures are tracked and shown as a long toast.
     */
    @Override
    public void onCallCreateFailed(DTCall call) {
        GaTracker.getInstance().sendSimpleEvent("dt_call", "callFinish", "onCallCreateFailed");
        Toast.makeText(DTApplication.getInstance(), R.string.call_call_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCallJoinFailed(DTCall call) {
        GaTracker.getInstance().sendSimpleEvent("dt_call", "callFinish", "onCallJoinFailed");
        Toast.makeText(DTApplication.getInstance(), R.string.call_fail_to_join_call, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates a state-0 bubble unless the cached bubble for this call, or the one held on the
     * call, already has state 0, so repeated onCalling events add no duplicate rows. The new
     * bubble is stored; with the call's chat open it is shown, otherwise it is kept on the call.
     * The last call time is then saved with the calling number, or an empty string when there is
     * none.
     */
    @Override
    public void onCalling(DTCall call) {
        DtCallStateBubbleMessage statusBubble = getCallStateMessage(call.getCallId());
        if (statusBubble == null || statusBubble.getCallState() != 0) { 
            if (call.getCallStateMessage() == null || call.getCallStateMessage().getCallState() != 0) {
                statusBubble = createCallStateMessage(call,
                        0, DtAppInfo.getInstance().getUserID());
                insertDBForSendMsg(statusBubble);

                if (getInstance().isChattingWith(getCallUserId(call))) {
                    addMessageToChat(statusBubble, true);
                    UiEventDispatcher.getInstance().dispatchRefreshUI(288, statusBubble);
                } else {
                    // Kept on the DTCall, so a later onCalling for this call sees state 0 there
                    // and adds nothing.
                    call.setCallStateMessage(statusBubble);
                }
                if (statusBubble != null) {
                    String phoneNumber = call.getCallingPhoneNumber();
                    if (org.apache.commons.lang.StringUtils.isEmpty(phoneNumber)) {
                        phoneNumber = "";
                    }
                    TZLog.d(tag, "getCallingPhoneNumber "+call.getCallingPhoneNumber());
                    saveLastCallTime(statusBubble.getConversationId(), statusBubble.getMsgTimestamp(), phoneNumber);
                }
            }
        }
    }

    /**
     * Listeners hear onCallEnded only when the call's chat is open; the 304 refresh is dispatched
     * regardless.
     */
    @Override
    public void onCallEnded(DTCall call) {
        if (isChattingWith(getCallUserId(call))) {
            ArrayList array = listeners;
            int size = array.size();
            for (int i = 0; i < size; i++) {
                ((VoiceMessageListener) array.get(i)).onCallEnded();
            }
        }
        UiEventDispatcher.getInstance().dispatchRefreshUI(304, null);
    }

    /**
     * Answering sets state 8 with this user as sender.
     */
    @Override
    public void onCallAnswering(DTCall call) {
        updateCallStateMessageOfCall(call, 8,
                DtAppInfo.getInstance().getUserID());
    }

    /**
     * Declining sets state 6 with this user as sender.
     */
    @Override
    public void onCallDeclined(DTCall call) {
        GaTracker.getInstance().sendSimpleEvent("dt_call", "callFinish", "onCallDeclined");
        updateCallStateMessageOfCall(call, 6, DtAppInfo.getInstance().getUserID());
    }

    /**
     * Two-party calls keep one bubble per call id, set to state 4 with the decliner as sender and
     * written with replaceCallStateBubble. Conference or joined calls add a new bubble for each
     * decline instead.
     */
    @Override
    public void onCallDeclinedByUser(DTCall call, String userId) {
        GaTracker.getInstance().sendSimpleEvent("dt_call", "callFinish", "onCallDeclinedByUser");
        TZLog.d(tag, "onCallDeclinedByUser");
        DtCallStateBubbleMessage statusBubble;
        if (!call.isConferenceCall() && !call.isJoinedCall()) {
            statusBubble = getCallStateMessage(call.getCallId());
            if (statusBubble == null) {
                TZLog.d(tag, "onCallDeclinedByUser can't find call bubble message in memory");
                statusBubble = createCallStateMessage(call, 4, userId);

                if (getInstance().isChattingWith(getCallUserId(call))) {
                    addMessageToChat(statusBubble, true);
                }
            }
            statusBubble.setSenderId(userId);
            statusBubble.setCallState(4);
            statusBubble.setMsgTimestamp(new Date().getTime());
            // getNextMsgSqlId places the bubble after the last cached message.
            statusBubble.setMsgSqlId(getNextMsgSqlId());
            DatabaseHelper.getInstance().replaceCallStateBubble(statusBubble);
        } else {
            statusBubble = createCallStateMessage(call, 4, userId);
            // The id is the call id followed by the current millis, so call "c9" at 5000 gives
            // "c95000"; each decline becomes its own row, inserted rather than replaced.
            statusBubble.setMsgId(call.getCallId() + new Date().getTime());
            statusBubble.setSenderId(userId);
            statusBubble.setCallState(4);
            statusBubble.setMsgTimestamp(new Date().getTime());
            statusBubble.setMsgSqlId(getNextMsgSqlId());
            if (getInstance().isChattingWith(getCallUserId(call))) {
                addMessageToChat(statusBubble, true);
            }
            insertDBForSendMsg(statusBubble);
        }
        if (getInstance().isChattingWith(getCallUserId(call))) {
            UiEventDispatcher.getInstance().dispatchRefreshUI(288, statusBubble);
        }
    }

    @Override
    public void onCallMissed(DTCall call) {
        GaTracker.getInstance().sendSimpleEvent("dt_call", "callFinish", "onCallMissed");
        updateCallStateMessageOfCall(call, 7, call.getCallSignalMessage().getSenderId());
    }

    /**
     * The sender is the joining user for invited calls and this user otherwise. The bubble is
     * reused or created, set to state 2 with the current time and next sql id, stored, and with
     * the chat open shown and announced to listeners as connected.
     */
    @Override
    public void onCallConnected(DTCall call, long userId) {
        String senderId = DtAppInfo.getInstance().getUserID();
        if (call.isInvitedCall()) {
            senderId = userId + "";
        }
        
        DtCallStateBubbleMessage statusBubble = getCallStateMessage(call.getCallId());
        if (statusBubble == null) {
            TZLog.d(tag, "onCallConnected can't find call bubble message in memory");
            statusBubble = createCallStateMessage(call, 2, senderId);

            if (getInstance().isChattingWith(getCallUserId(call))) {
                addMessageToChat(statusBubble, true);
            }
        } else {
            statusBubble.setSenderId(senderId);
        }
        
        statusBubble.setCallState(2);
        statusBubble
                .setMsgTimestamp(new Date().getTime());
        statusBubble.setMsgSqlId(getNextMsgSqlId());
        DatabaseHelper.getInstance().replaceCallStateBubble(statusBubble);
        if (getInstance().isChattingWith(getCallUserId(call))) {
            UiEventDispatcher.getInstance().dispatchRefreshUI(288, statusBubble);
            ArrayList array = listeners;
            int size = array.size();
            for (int i = 0; i < size; i++) {
                ((VoiceMessageListener) array.get(i)).onCallConnected();
            }
        }
    }

    @Override
    public void onCallEndedByUser(DTCall call, long userId) {
        GaTracker.getInstance().sendSimpleEvent("dt_call", "callFinish", "onCallEndedByUser");
        DtCallStateBubbleMessage statusBubble = getCallStateMessage(call.getCallId());
        if (statusBubble == null) {
            TZLog.d(tag, "onCallEndedByUser can't find call bubble message in memory");
            statusBubble = createCallStateMessage(call, 3, DtAppInfo.getInstance().getUserID());

            if (getInstance().isChattingWith(getCallUserId(call))) {
                addMessageToChat(statusBubble, true);
            }
        }
        
        // The user who ended the call becomes the sender, whichever side created the bubble.
        statusBubble.setSenderId(String.valueOf(userId));
        statusBubble.setCallState(3);
        statusBubble.setMsgTimestamp(new Date().getTime());
        statusBubble.setMsgSqlId(getNextMsgSqlId());
        TZLog.d(tag, String.format("onCallEndedByUser %d", call.getCallDuration()));
        // The call's duration is copied onto the bubble before it is written.
        statusBubble.setCallDuration(call.getCallDuration());
        DatabaseHelper.getInstance().replaceCallStateBubble(statusBubble);

        if (getInstance().isChattingWith(getCallUserId(call))) {
            UiEventDispatcher.getInstance().dispatchRefreshUI(288, statusBubble);
            ArrayList array = listeners;
            int size = array.size();
            for (int i = 0; i < size; i++) {
                ((VoiceMessageListener) array.get(i)).onCallEnded();
            }
        }
    }

    @Override
    public void onUserJoined(DTCall call, long userId) {

    }
    
    /**
     * Finds the type-263 bubble with this call id in the open chat's cache only; bubbles with a
     * null call id, or a null argument, never match. Null makes callers create a new bubble.
     */
    public DtCallStateBubbleMessage getCallStateMessage(String callId) {
        int size = messages.size();

        for (int i = 0; i < size; i++) {
            DTMessage msg = (DTMessage) messages.get(i);
            if (msg.getMsgType() == 263) {
                DtCallStateBubbleMessage statusBubble = (DtCallStateBubbleMessage) msg;
                if (statusBubble.getCallId() == null || callId == null) {

                } else if (statusBubble.getCallId().equals(callId)) {
                    return statusBubble;
                }
            }
        }

        return null;
    }
    
    /**
     * Builds a bubble that is not yet stored: id "sys" plus the call id, conversation id and user
     * id both from getCallConversationId, marked read, group flag from the call and the current
     * time as timestamp.
     */
    public static DtCallStateBubbleMessage createCallStateMessage(DTCall call, int callState, String senderId) {
        DtCallStateBubbleMessage statusBubble = new DtCallStateBubbleMessage();
        statusBubble.setMsgType(263);
        statusBubble.setMsgId(buildCallMessageId(call.getCallId()));
        statusBubble.setCallId(call.getCallId());
        statusBubble.setConversationUserId(getCallConversationId(call));
        statusBubble.setConversationId(getCallConversationId(call));
        statusBubble.setSenderId(senderId);
        statusBubble.setCallState(callState);
        statusBubble.setIsRead(1);
        statusBubble.setGroupChat(call.isGroupCall());
        
        long timestamp;
        timestamp = new Date().getTime();
        statusBubble.setMsgTimestamp(timestamp);
        
        return statusBubble;
    }
    
    /**
     * For PSTN and callback calls, when the open conversation is a non-group type-3 conversation
     * whose first target number equals the calling number, the bubble belongs to that
     * conversation; otherwise it belongs to the call's user id.
     */
    public static String getCallConversationId(DTCall call) {
        String conversationUserId = call.getUserId();
        if (call.isPstnCall() || call.isPstnCallback()) {
            Conversation con = getInstance().getCurrentConversation();
            if (con != null && con.getType() == 3 && !con.isGroup()) {
                GroupConversation groupConversation = (GroupConversation) con;
                if (groupConversation.getTargetPhoneNumbers().get(0).equals(call.getCallingPhoneNumber())) {
                    return groupConversation.getConversationId();
                }
            }
        }
        return conversationUserId;
    }

    /**
     * Call id "c9" gives "sysc9", so every bubble createCallStateMessage makes for one call shares
     * that id.
     */
    public static String buildCallMessageId(String callId) {
        return "sys" + callId;
    }
    
    /**
     * Shared by answer, decline and missed events: reuses the cached bubble or creates one (shown
     * if the chat is open), sets sender, state, current time and next sql id, writes it with
     * replaceCallStateBubble and refreshes the open chat.
     */
    public final void updateCallStateMessageOfCall(DTCall call, int callState, String senderId) {
        DtCallStateBubbleMessage statusBubble = getCallStateMessage(call.getCallId());
        if (statusBubble == null) {
            TZLog.d(tag, String.format("updateCallStateMessageOfCall state %d can't find call bubble message in memory", callState));
            statusBubble = createCallStateMessage(call, callState, senderId);

            if (getInstance().isChattingWith(getCallUserId(call))) {
                addMessageToChat(statusBubble, true);
            }
        }
        
        statusBubble.setSenderId(senderId);
        statusBubble.setCallState(callState);
        statusBubble.setMsgTimestamp(new Date().getTime());
        statusBubble.setMsgSqlId(getNextMsgSqlId());
        DatabaseHelper.getInstance().replaceCallStateBubble(statusBubble);
        if (getInstance().isChattingWith(getCallUserId(call))) {
            UiEventDispatcher.getInstance().dispatchRefreshUI(288, statusBubble);
        }
    }
    
    /**
     * Sets or creates state 5 for an incoming call, with the signal's sender as sender when
     * created; the signal message must be non-null when no bubble is cached. An incoming group
     * call from another user stores that user as a conversation member. The last call time is then
     * saved with the caller's number when the signal has one.
     */
    public void updateIncomingCallMessage(DTCall call) {
        DtCallStateBubbleMessage statusBubble = getCallStateMessage(call.getCallId());
        if (statusBubble == null) {
            statusBubble = createCallStateMessage(call, 5, call.getCallSignalMessage().getSenderId());
            if (getInstance().isChattingWith(getCallUserId(call))) {
                addMessageToChat(statusBubble, true);
            }
        } else {
            statusBubble.setCallState(5);
            statusBubble.setMsgTimestamp(new Date().getTime());
            statusBubble.setMsgSqlId(getNextMsgSqlId());
        }
        // Looked up by the bubble's conversation user id; the result is passed to ConversationUtil
        // even when null.
        Conversation conversation = ConversationMgr.getInstance().getConversation(statusBubble.getConversationUserId());
        if (statusBubble.isGroupChat() && !statusBubble.isSentMsg(DtAppInfo.getInstance().getUserID(), DtAppInfo.getInstance().getBindFacebookId())) {
            ConversationMember member = ConversationUtil.createMemberForSender(statusBubble, conversation);
            if (member != null) {
                DatabaseHelper.getInstance().insertConversationManager(member);
            }
        }
        DatabaseHelper.getInstance().replaceCallStateBubble(statusBubble);
        if (getInstance().isChattingWith(getCallUserId(call))) {
            UiEventDispatcher.getInstance().dispatchRefreshUI(288, statusBubble);
        }
        // The caller's number comes from the signal message when present and non-empty, else an
        // empty string is saved.
        DTCallSignalMessage signalMessage = call.getCallSignalMessage();
        String phoneNumber = "";
        if (signalMessage != null) {
            String callerPhoneNumber = call.getCallSignalMessage().getCallerPhoneNumber();
            if (!org.apache.commons.lang.StringUtils.isEmpty(callerPhoneNumber)) {
                phoneNumber = callerPhoneNumber;
            }
            TZLog.d(tag, "phoneNumber" + phoneNumber);
        }
        saveLastCallTime(statusBubble.getConversationId(), statusBubble.getMsgTimestamp(), phoneNumber);
    }
    
    /**
     * Last cached message's sql id plus one, so 41 gives 42, or 0 with an empty cache; a bubble
     * that is already last gets one more than its own sql id.
     */
    public final int getNextMsgSqlId() {
        DTMessage lastMessage = getInstance().getLastMessage();
        if (lastMessage != null) {
            return lastMessage.getMsgSqlId() + 1;
        } else {
            return 0;
        }
    }
    
    @Override
    public void onUserLeft(DTCall call, long userId) {
    }

    @Override
    public void onUserRecalled(DTCall call, long userId) {
    }

    @Override
    public void onPstnCallEnded(String summary) {

    }
    
    /**
     * True only while MessageChatActivity is the current activity and userId equals either the
     * open conversation user id or, for a non-group type-3 conversation, its first target number;
     * the second case matches PSTN calls, whose id from getCallUserId is the calling number.
     */
    public boolean isChattingWith(String userId) {
        if (userId == null)
            return false;
        if (DTApplication.getInstance().getCurrentActivity() == null) {
            return false;
        } else if (DTApplication.getInstance().getCurrentActivity().getClass().equals(MessageChatActivity.class)) {
            Conversation con = getCurrentConversation();
            if (con != null && con.getType() == 3 && !con.isGroup()) {
                String groupFacebookId = ((GroupConversation) con).getTargetPhoneNumbers().get(0);
                if (userId.equals(groupFacebookId)) {
                    return true;
                }
            }
            
            if (userId.equals(getCurrentConversationUserId())) {
                return true;
            }
            return false;
        }

        return false;
    }

    @Override
    public void onCallUnmuted(DTCall call) {

    }

    @Override
    public void onCallMuted(DTCall call) {

    }

    @Override
    public void onCallQualityUpdate(ArrayList list) {

    }

    @Override
    public void onUserDisconnected(DTCall call, long userId) {
        GaTracker.getInstance().sendSimpleEvent("dt_call", "callFinish", "onUserDisconnected");
    }

    @Override
    public void onCallWillended(DTCall call) {

    }

    @Override
    public void onCallDisconnected(DTCall call) {
        GaTracker.getInstance().sendSimpleEvent("dt_call", "callFinish", "onCallDisconnected");
    }

    @Override
    public void onCallReconnectingFailed(DTCall call) {
        GaTracker.getInstance().sendSimpleEvent("dt_call", "callFinish", "onCallReconnectingFailed");
    }
    
    /**
     * State 1 for a cancel and 9 when the ring timed out. The bubble is reused or created with
     * this user as sender, written, and as in onCallEnded the 304 refresh follows whether or not
     * the chat is open.
     */
    @Override
    public void onCallCanceled(DTCall call, boolean isRingTimeOut) {
        TZLog.d(tag, "onCallCanceled");
        
        int callStatus = 1;
        if (isRingTimeOut) {
            callStatus = 9;
        }
        
        DtCallStateBubbleMessage statusBubble = getCallStateMessage(call.getCallId());
        if (statusBubble == null) {
            TZLog.d(tag, "onCallCanceled can't find call bubble message in memory");
            statusBubble = createCallStateMessage(call, callStatus, DtAppInfo.getInstance().getUserID());

            if (getInstance().isChattingWith(getCallUserId(call))) {
                addMessageToChat(statusBubble, true);
            }
        }
        
        statusBubble.setSenderId(DtAppInfo.getInstance().getUserID());
        statusBubble.setCallState(callStatus);
        statusBubble.setMsgTimestamp(new Date().getTime());
        statusBubble.setMsgSqlId(getNextMsgSqlId());
        DatabaseHelper.getInstance().replaceCallStateBubble(statusBubble);

        if (getInstance().isChattingWith(getCallUserId(call))) {
            UiEventDispatcher.getInstance().dispatchRefreshUI(288, statusBubble);
            ArrayList array = listeners;
            int size = array.size();
            for (int i = 0; i < size; i++) {
                ((VoiceMessageListener) array.get(i)).onCallEnded();
            }
        }
        UiEventDispatcher.getInstance().dispatchRefreshUI(304, null);
    }

    /**
     * Types counted as ordinary chat messages by getLastDisplayMessage.
     */
    public static boolean isNormalMessageType(int messageType) {
        return messageType == 1 || messageType == 1048648 
                || messageType == 2 || messageType == 3
                || messageType == 5 || messageType == 6
                || messageType == 9 || messageType == 91      
                || messageType == 93 || messageType == 92
                || messageType == 94;
    }
    
    /**
     * SMS/MMS types; 336 is among the types sendMessageByType casts to DTSmsMmsMessage.
     */
    public static boolean isSmsMmsMessageType(int messageType) {
        return messageType == 17
                 || messageType == 19
                 || messageType == 18
                 || messageType == 336;
    }
    
    /**
     * Friend bookkeeping and the network send, without a database row.
     */
    public void sendMessage(DTMessage msg) {
        addNewFriendByMessage(msg);
        TpClient.getInstance().sendMessage(msg);
    }
    
    /**
     * Removes the bubble object from the list only, leaving messageMap as it is, and tells
     * listeners the data changed even when no bubble was found.
     */
    public void removeCallStateMessage(String calldId) {
        DtCallStateBubbleMessage statusBubble = getCallStateMessage(calldId);
        if (statusBubble != null) {
            messages.remove(statusBubble);
        }
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            VoiceMessageListener l = (VoiceMessageListener) listeners.get(i);
            l.onChatDataSetChanged();
        }
    }

    /**
     * Reads the last-call records stored as JSON, drops and re-saves old ones, then sets each
     * conversation's last call time from records whose conversation id equals it or whose phone
     * number occurs in it. A conversation matching several records ends with the time of the last
     * match in list order. An empty conversation list, empty JSON or invalid JSON changes nothing.
     */
    public void initLastCallTimeForConversationList(ArrayList conversationList) {

        if (conversationList.size() != 0) {
            String lastCallTimeRecordJson = SharedPreferencesUtil.getLastCallTimeRecord();
            if (!org.apache.commons.lang.StringUtils.isEmpty(lastCallTimeRecordJson)) {
                TZLog.i(tag, "initLastCallTimeForConversationList lastCallTimeRecord1 " + lastCallTimeRecordJson);
                Gson gson = new Gson();
                ArrayList<LastCallTimeRecord> lastCallTimeRecords = null;
                try {
                    lastCallTimeRecords = gson.fromJson(lastCallTimeRecordJson, new TypeToken<ArrayList<LastCallTimeRecord>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    TZLog.e(tag, e.toString());
                    return;
                }

                if (lastCallTimeRecords != null) {
                    long currentTime = System.currentTimeMillis();
                    Iterator iterator = lastCallTimeRecords.iterator();
                    boolean hasChanged = false;
                    while (iterator.hasNext()) {
                        LastCallTimeRecord lastCallTimeRecord = (LastCallTimeRecord) iterator.next();
                        long mina = currentTime - lastCallTimeRecord.getLastCallTime();
                        // records older than seven days are dropped
                        if (mina > 604800000L) {
                            iterator.remove();
                            hasChanged = true;
                        }
                    }

                    // The pruned list is written back only when something was dropped.
                    if (hasChanged) {
                        lastCallTimeRecordJson = gson.toJson(lastCallTimeRecords);
                        SharedPreferencesUtil.saveLastCallTimeRecord(lastCallTimeRecordJson);
                        TZLog.d(tag, "initLastCallTimeForConversationList lastCallTimeRecord2 " + lastCallTimeRecordJson);
                    }

                    int size = conversationList.size();
                    for (int i = 0; i < size; i++) {
                        Conversation con = (Conversation) conversationList.get(i);
                        int len = lastCallTimeRecords.size();
                        for (int j = 0; j < len; j++) {
                            LastCallTimeRecord lastCallTimeRecord = (LastCallTimeRecord) lastCallTimeRecords.get(j);
                            // Example: a record with number "5550100" matches any conversation id
                            // containing "5550100", even when its conversation id differs.
                            if (con.getConversationId().equals(lastCallTimeRecord.getConversationId()) || (!org.apache.commons.lang.StringUtils.isEmpty(lastCallTimeRecord.getPhoneNumber()) && con.getConversationId().contains(lastCallTimeRecord.getPhoneNumber()))) {
                                con.setLastCallTime(lastCallTimeRecord.getLastCallTime());
                                TZLog.d(tag, "initLastCallTimeForConversationList getConversationId  " + con.getConversationId() + "   getLastCallTime " + con.getLastCallTime());
                            }
                        }
                        TZLog.d(tag, "initLastCallTimeForConversationList getConversationId  " + con.getConversationId() + "   getLastCallTime " + con.getLastCallTime());
                    }

                }
            }
        }
    }

    /**
     * Records a call time: a conversation matches when its id equals conversationId or contains
     * phoneNumber. If the first matching conversation finds a matching record, that record and the
     * conversation are updated, saved and the method returns; otherwise a new record is appended
     * and saved for each matching conversation. Nothing happens when conversationId is empty or
     * the conversation list is empty.
     */
    public final void saveLastCallTime(String conversationId, long lastCallTime, String phoneNumber) {
        if (org.apache.commons.lang.StringUtils.isEmpty(conversationId)) {
            return;
        }

        TZLog.d(tag, "saveLastCallTime2  getConversationId  " + conversationId + "   getLastCallTime " + lastCallTime);
        ArrayList conversations = ConversationMgr.getInstance().getConversationList();

        if (conversations.size() != 0) {
            String lastCallTimeRecordJson = SharedPreferencesUtil.getLastCallTimeRecord();
            TZLog.d(tag, "saveLastCallTime lastCallTimeRecordJson " + lastCallTimeRecordJson);
            Gson gson = new Gson();
            // Invalid stored JSON throws JsonSyntaxException out of this method; a null result
            // makes the first matching conversation start a new list.
            ArrayList<LastCallTimeRecord> lastCallTimeRecords = (ArrayList<LastCallTimeRecord>) gson.fromJson(lastCallTimeRecordJson,
                    new TypeToken<ArrayList<LastCallTimeRecord>>() {
                    }.getType());
            int size = conversations.size();
            for (int i = 0; i < size; i++) {
                Conversation con = (Conversation) conversations.get(i);
                if (conversationId.equals(con.getConversationId()) ||( !org.apache.commons.lang.StringUtils.isEmpty(phoneNumber) && con.getConversationId().contains(phoneNumber))) {
                    if (lastCallTimeRecords != null) {
                        int recordSize = lastCallTimeRecords.size();
                        for (int j = 0; j < recordSize; j++) {
                            LastCallTimeRecord lastCallTimeRecord = (LastCallTimeRecord) lastCallTimeRecords.get(j);
                            // A record matches by its conversation id, or by its stored number
                            // occurring in this conversation's id; its number is then replaced
                            // with phoneNumber.
                            if (conversationId.equals(lastCallTimeRecord.getConversationId()) || (!org.apache.commons.lang.StringUtils.isEmpty(lastCallTimeRecord.getPhoneNumber()) && con.getConversationId().contains(lastCallTimeRecord.getPhoneNumber()))) {
                                lastCallTimeRecord.setLastCallTime(lastCallTime);
                                con.setLastCallTime(lastCallTime);
                                lastCallTimeRecord.setPhoneNumber(phoneNumber);
                                TZLog.d(tag, "saveLastCallTime  getConversationId  " + con.getConversationId() + "   getLastCallTime " + con.getLastCallTime());
                                lastCallTimeRecordJson = gson.toJson(lastCallTimeRecords);
                                SharedPreferencesUtil.saveLastCallTimeRecord(lastCallTimeRecordJson);
                                return;
                            }
                        }
                    } else {
                        lastCallTimeRecords = new ArrayList<LastCallTimeRecord>();
                    }

                    TZLog.d(tag, "saveLastCallTime2  getConversationId  " + con.getConversationId() + "   getLastCallTime " + con.getLastCallTime());

                    LastCallTimeRecord lastCallTimeRecord = new LastCallTimeRecord();
                    lastCallTimeRecord.setConversationId(conversationId);
                    lastCallTimeRecord.setLastCallTime(lastCallTime);
                    lastCallTimeRecord.setPhoneNumber(phoneNumber);
                    lastCallTimeRecords.add(lastCallTimeRecord);
                    // The conversation's in-memory time is set together with the new record, so
                    // the list shows it without reloading.
                    con.setLastCallTime(lastCallTime);
                    SharedPreferencesUtil.saveLastCallTimeRecord(gson.toJson(lastCallTimeRecords));
                }
            }
        }
    }
    
    public void removeListener(VoiceMessageListener l) {
        listeners.remove(l);
    }

    /**
     * Marks the played voice message read, looked up in the database by sender and id, before
     * relaying the start to listeners; a stored message that is not a DtVoiceMessage is logged and
     * the relay still happens.
     */
    @Override
    public void onVoicePlayerStarted(String id, String senderId) {
        try {
            DtVoiceMessage message = (DtVoiceMessage) MessageDbQuery.findMessageBySenderAndMsgId(senderId, id);
            if (message != null) {
                getInstance().markMessageRead(message);
            }
        } catch (ClassCastException e) {
            TZLog.e(tag, "onVoicePlayerStarted...ClassCastException");
        }
        
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onVoicePlayerStarted(id, senderId);
        }
        
    }

    @Override
    public void onVoicePlayerStoped(String id, String senderId) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onVoicePlayerStoped(id, senderId);
        }
    }

    @Override
    public void onVoiceMessageAudioRouteChanged(String id, String senderId) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onVoiceMessageAudioRouteChanged(id, senderId);
        }
    }

    /**
     * Relays to the listeners' onVoiceMessageAudioRouteChanged, the same callback used when a
     * message's route changes.
     */
    @Override
    public void onVoicePlayerAudioRouteChanged(String id, String senderId) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onVoiceMessageAudioRouteChanged(id, senderId);
        }
    }

    /**
     * A deleted voice message goes through deleteMessage, the user-delete path that removes the
     * row and syncs it.
     */
    @Override
    public void onVoiceMessageDeleted(DtVoiceMessage message) {
        deleteMessage(message);
    }

    @Override
    public void onFailToStartTalk() {
        Toast.makeText(DTApplication.getInstance(), R.string.walkie_talkie_fail_to_start_talk, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVoiceMessageEnded(String id, String senderId, int position) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onVoiceMessageEnded(id, senderId, position);
        }
    }

    /**
     * The chat rows count down with onVoicePlayerRemainPlayTimeChanged; the second reached is
     * not shown.
     */
    @Override
    public void onVoicePlayerProgressChanged(String id, String senderId, int progress) {
    }

    @Override
    public void onVociePlayerUnmuted(String id, String senderId) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onVociePlayerUnmuted(id, senderId);
        }
    }

    @Override
    public void onVoicePlayerMuted(String id, String senderId) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onVoicePlayerMuted(id, senderId);
        }
    }

    @Override
    public void onVoicePlayerPaused(String id, String senderId) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onVoicePlayerPaused(id, senderId);
        }
    }

    @Override
    public void onVoicePlayerResumed(String id, String senderId) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onVoicePlayerResumed(id, senderId);
        }
    }

    @Override
    public void onVoicePlayerRemainPlayTimeChanged(int remainTime, String id, String senderId) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onVoicePlayerRemainPlayTimeChanged(remainTime, id, senderId);
        }
    }

    /**
     * Stores the new recording, tells listeners, then makes it the conversation's last message
     * when ConversationMgr holds the conversation.
     */
    @Override
    public void onPttVoiceMessageCreate(DtVoiceMessage message) {
        Preconditions.checkNotNull("onPttVoiceMessageCreate param msg should not be null", message);
        if (message == null) {
            return;
        }
        insertDBForSendMsg(message);

        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onPttVoiceMessageCreate(message);
        }
        
        // update conversation last message
        Conversation conversation = ConversationMgr.getInstance().getConversation(message.getConversationId());
        if (conversation != null) {
            conversation.setLastMessage(message);
        }
    }

    @Override
    public void onPttVoiceMessageDataPrepared(DtVoiceMessage message) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onPttVoiceMessageDataPrepared(message);
        }
    }

    @Override
    public void onMultipleUsersStartListeing(int userCount) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onMultipleUsersStartListeing(userCount);
        }
    }

    @Override
    public void onUserStartListeing(String userName) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onUserStartListeing(userName);
        }
    }

    @Override
    public void onUserEndListeing() {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onUserEndListeing();
        }
    }

    @Override
    public void onSwitchToPushToTalkMode() {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onSwitchToPushToTalkMode();
        }
    }

    @Override
    public void onPttRecordingStart() {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onPttRecordingStart();
        }
    }

    @Override
    public void onPttRecrodingVolumeUpdate(int vol) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onPttRecrodingVolumeUpdate(vol);
        }
    }

    @Override
    public void onPttRecordingStop(boolean isSuccess) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onPttRecordingStop(isSuccess);
        }
    }

    /**
     * Call time ticks reach listeners only while the call's chat is open.
     */
    @Override
    public void onCallTimeUpdate(DTCall call, int callTime) {
        if (isChattingWith(getCallUserId(call))) {
            ArrayList array = listeners;
            int size = array.size();
            for (int i = 0; i < size; i++) {
                ((VoiceMessageListener) array.get(i)).onCallTimeUpdate(callTime);
            }
        }
    }

    /**
     * PSTN and callback calls are identified by the calling number, others by the call's user id;
     * isChattingWith compares against this value.
     */
    public final String getCallUserId(DTCall call) {
        String id = call.getUserId();
        if (call.isPstnCall() || call.isPstnCallback()) {
            id = call.getCallingPhoneNumber();
        }
        TZLog.d(tag, "call user id: " + id);

        return id;
    }
    
    /**
     * Same result as DtUtil.isCurrentActivityChat.
     */
    public boolean isChatForeground() {
        if (DtUtil.isCurrentActivityChat()) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void onPttRecordingTimeUpdate(int rTime) {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onPttRecordingTimeUpdate(rTime);
        }
    }

    @Override
    public void onPromptUserReachedTheLimitOfPlayingVoiceMessageCount() {
        ArrayList array = listeners;
        int size = array.size();
        for (int i = 0; i < size; i++) {
            ((VoiceMessageListener) array.get(i)).onPromptUserReachedTheLimitOfPlayingVoiceMessageCount();
        }

    }

    @Override
    public void onCallShowBusy(DTCall call) {
        
    }
    
    /**
     * Removes the call's bubble from the cache and tells listeners, then deletes its database row
     * by call id.
     */
    @Override
    public void onDeleteCallStatusMessage(DTCall call) {
        removeCallStateMessage(call.getCallId());
        DatabaseHelper.getInstance().deleteCallStateMessage(call.getCallId());
    }

    @Override
    public void onGroupPrepareed(DTCall call) {
        
    }

    @Override
    public void onPromoteToSpeaker(DTCall call, boolean fromPstnPhone) {
        
    }

    @Override
    public void onDemoteToListener(DTCall call) {
        
    }

    @Override
    public void onRemoteUserInAnotherCall(boolean isHoldOn) {
        
    }

    @Override
    public void onSwitchToCallConnectedState(DTCall call) {
        
    }

    /**
     * For non-PSTN calls that were not switched back, records a new bubble: state 8 with the
     * signal's sender when a signal message exists, else state 0 with the call's user id. It is
     * inserted as a new row and shown when the call's chat is open.
     */
    @Override
    public void onCallPropertyChanged(DTCall call) {
        if (call != null && !call.isPstnCall() && !call.isSwitchedBack()) {
            DtCallStateBubbleMessage statusBubble = null;
            if (call.getCallSignalMessage() != null) {
                statusBubble = createCallStateMessage(call, 8, call.getCallSignalMessage().getSenderId());
            } else {
                statusBubble = createCallStateMessage(call, 0, call.getUserId());
            }

            if (statusBubble != null) {
                insertDBForSendMsg(statusBubble);

                if (getInstance().isChattingWith(getCallUserId(call))) {
                    addMessageToChat(statusBubble, true);
                    UiEventDispatcher.getInstance().dispatchRefreshUI(288, statusBubble);
                }
            }
        }
    }
    
}
