/*
 * Keeps one user's devices in step by sending small JSON payloads as chat messages addressed to
 * the user's own ID. Each sync method puts an integer "type" and that change's fields into a
 * JSONObject, wraps it with buildSyncMessage and passes it to TpClient.sendMessage. On another
 * device, onReceiveSyncMessage parses the message content, switches on the same type number and
 * calls the matching handle method, which updates local managers, preferences or the database. A
 * sender and its handler must agree on key names and value encodings, because nothing else checks
 * them. Several handlers do database work on MainLooperThread and then update memory and the UI on
 * the main thread through DTApplication.
 */
package me.core.app.im.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.callhistory.CallHistoryManager;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.ConversationUtil;
import app.conversation.GroupConversation;
import app.callhistory.db.CallHistoryDbUtil;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import follow.FollowListManager;
import app.lottery2.LotteryConfig2;
import app.lottery2.LotterySyncInfo;
import me.core.app.im.call.FreeCallPolicyManager;
import me.core.app.im.datatype.DTBlockUser;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.DTLotteryQueryStatusResponse;
import me.core.app.im.history.CallRecord;
import me.core.app.im.invite.InviteFriendMgr;
import me.core.app.im.secretary.SecretaryDialogManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.core.app.im.util.StrUtils;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the constant log tag, so every sender and handler can be called through the
 * single shared instance without setup or call order.
 */
public class MultipleDeviceSyncManager {
    private final static String TAG = "MultipleDeviceSyncManager";
	/**
	 * Delegates to SingletonHolder. Its static instance is created when the holder class is first
	 * initialised, so the first call here builds the manager.
	 */
	public static MultipleDeviceSyncManager getInstance(){
        return SingletonHolder.getInstance();
    }

    /**
     * Sends type 22 with no other fields. The receiver maps 22 to
     * BlockInboundSmsManager.clearAllBlockedMessages(false). Any exception is logged with its
     * stack trace, and nothing is sent.
     */
    public void syncClearBlockedMessages() {
        TZLog.i(TAG, "synClearBlockedMessages");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", 22);
            DTMessage msg = buildSyncMessage(jsonObj.toString());
            TZLog.i(TAG, "synClearBlockedMessages, clear block call, send mutiple device, notif msgId:" + msg.getMsgId());
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e(TAG, "synClearBlockedMessages desc = " + desc);
            return;
        }
    }
    /**
     * A null or empty list returns before any JSON is built, so no empty deletion is ever sent.
     * Any exception in the body is swallowed, and nothing is sent.
     */
    public void syncDeleteChatMessages(final ArrayList<DTMessage> msgIds) {
        if (msgIds == null || msgIds.size() == 0) {
            return;
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", 13);
            JSONArray array = new JSONArray();
            // Each entry carries both the message ID and its sender ID.
            // handleDeleteChatMessageList reads them back as (msg, sender) pairs to find the
            // stored messages.
            for (DTMessage msg : msgIds) {
                JSONObject messageObj = new JSONObject();
                messageObj.put("msg", msg.getMsgId());
                messageObj.put("sender", msg.getSenderId());
                array.put(messageObj);
            }
            jsonObj.put("list", array);
            String jsonRep = jsonObj.toString();
            TZLog.i(TAG, "syncDeleteChateMessages jsonRep = " + jsonRep);
            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * @param currentCallModeType    <p/>
     *                               1: Free call mode  <br/>
     */
    public void syncCallModeInfo(int currentCallModeType, int todayCallFreeModeCount) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", 24);
            jsonObj.put("currentCallModeType", currentCallModeType);
            jsonObj.put("todayCallFreeModeCount", todayCallFreeModeCount);
            // The free-policy call count is read from local preferences when the message is sent,
            // not passed in. handleCallModeInfo on the other device keeps the larger of this value
            // and its own.
            int pstnCallFreeCount = SharedPreferencesUtil.getUseFreePolicyCallCount();
            jsonObj.put("pstnCallFreeCount", pstnCallFreeCount);
            String jsonRep = jsonObj.toString();
            TZLog.i(TAG, "syncPstnDurationTime jsonRep = " + jsonRep);
            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState(" syncCallModeInfo exception " + desc, false);
            TZLog.e(TAG, "syncCallModeInfo desc = " + desc);
            return;
        }
    }

    /**
     * Sends type 17 with the transaction ID and the duration as given, both as strings.
     * handlePstnDurationTime writes the duration against that transaction in the database.
     * Exceptions are swallowed.
     */
    public void syncPstnDurationTime(String transactionId, String duration) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", 17);
            jsonObj.put("transactionId", transactionId);
            jsonObj.put("durationTime", duration);
            String jsonRep = jsonObj.toString();
            TZLog.i(TAG, "syncPstnDurationTime jsonRep = " + jsonRep);
            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Sends type 15. The receiver passes callId and privateNumber to
     * UnreadManager.updateMissedCallRecord. A missing privateNumber arrives as an empty string
     * through optString.
     */
    public void syncOneMissedVoiceMailCall(String callId, String privateNumber) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", 15);
            jsonObj.put("callId", callId);
            jsonObj.put("privateNumber", privateNumber);
            String jsonRep = jsonObj.toString();
            TZLog.i(TAG, "syncOneMissedVoiceMailCall jsonRep = " + jsonRep);
            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Sends type 1 with no fields. The receiver calls UnreadManager.clearAllMissedCalls, so every
     * missed call is cleared rather than a chosen set.
     */
    public void syncReadAllMissedCall() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", 1);
            String jsonRep = jsonObj.toString();
            TZLog.i(TAG, "syncReadAllMissedCall jsonRep = " + jsonRep);
            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Describes the deleted record by direction, the day it fell on, its session numbers, call ID,
     * caller ID and call type, so the receiver can find the matching record through
     * CallHistoryManager.queueOrDeleteCallRecord. A null record or pns list throws inside the try,
     * and nothing is sent.
     */
    public void syncDeleteCallHistoryItem(CallRecord record, final ArrayList<String> pns, boolean isMiss) {
        JSONObject outObj = new JSONObject();
        try {
            outObj.put("type", 6);
            boolean isCallIn = CallHistoryDbUtil.isIncomingCall(record.getCallMotion());
            int in = isCallIn ? 1 : 0;
            outObj.put("in", in);
            // The bounds are the start and end of the record's day, converted from milliseconds to
            // whole seconds. For example, an end of 86399999 ms becomes 86399. The receiver
            // multiplies it back to 86399000, so the sub-second part is dropped.
            long end = CallHistoryDbUtil.getEndOfDay(record.getStartTime()) / 1000;
            long start = CallHistoryDbUtil.getStartOfDay(record.getStartTime()) / 1000;
            outObj.put("start", start);
            outObj.put("end", end);
            JSONArray array = new JSONArray();
            // Every phone number in pns goes into the "sessionId" array in list order. An empty
            // list sends an empty array.
            for (String pn : pns) {
                array.put(pn);
            }
            outObj.put("sessionId", array);
            outObj.put("callId", record.getCallId());
            // callerId is only written when the private number is non-null and non-empty.
            // handleDeleteCallHistoryItem reads it with optString, so a missing key becomes an
            // empty string there.
            if (record.getToPrivatePhoneNumber() != null &&
                    !"".equals(record.getToPrivatePhoneNumber())) {
                outObj.put("callerId", record.getToPrivatePhoneNumber());
            }
            outObj.put("isMiss", isMiss ? 1 : 0);
            outObj.put("callType", record.getCallType());
            String jsonRep = outObj.toString();
            TZLog.i(TAG, "syncDeleteCallHistoryItem jsonRep = " + jsonRep);
            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState(" syncDeleteCallHistoryItem exception " + desc, false);
            TZLog.e(TAG, "syncDeleteCallHistoryItem desc = " + desc);
            return;
        }
    }

    /**
     * Carries no list data, only type 28. The receiving device sends a new
     * DTGetPrivateNumberListCmd through TpClient to fetch the list itself.
     */
    public void syncPrivatePhoneListUpdate() {
        JSONObject outObj = new JSONObject();
        try {
            outObj.put("type", 28);
            String jsonRep = outObj.toString();
            TZLog.i(TAG, "syncPrivatePhoneListUpdate jsonRep = " + jsonRep);
            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState(" syncPrivatePhoneListUpdate exception " + desc, false);
            TZLog.e(TAG, "syncPrivatePhoneListUpdate desc = " + desc);
            return;
        }
    }

    /**
     * turn on/off pstn sms mode
     */
    public void syncPstnSmsModeChange() {
        JSONObject outObj = new JSONObject();
        try {
            // Only JSONException is caught here, unlike most senders, so a runtime failure from
            // buildSyncMessage or sendMessage reaches the caller. The receiver re-requests free
            // SMS info and the balance; no mode value travels.
            outObj.put("type", 14);
            String jsonRep = outObj.toString();
            TZLog.i(TAG, "syncPSTNSMSModeChange jsonRep = " + jsonRep);
            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (JSONException e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState(" syncPSTNSMSModeChange exception " + desc, false);
            TZLog.e(TAG, "syncPSTNSMSModeChange desc = " + desc);
            return;
        }
    }

    /**
     * The MessageType value is passed unchanged to SecretaryDialogManager.removeSecretary on the
     * receiving device. There, a missing key becomes 0 through optInt.
     */
    public void syncSecretaryDialogInfo(int messageType) {
        JSONObject outObj = new JSONObject();
        try {
            outObj.put("type", 26);
            outObj.put("MessageType", messageType);
            String jsonRep = outObj.toString();
            TZLog.i(TAG, "syncSecretaryDialogInfo jsonRep = " + jsonRep);
            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState(" syncSecretaryDialogInfo exception " + desc, false);
            TZLog.e(TAG, "syncSecretaryDialogInfo desc = " + desc);
            return;
        }
    }

    /**
     * Turns the conversation's local type into the sessionType code that handleDeleteChatSession
     * reads. A conversation of any type not listed below is sent with only the type field.
     * handleDeleteChatSession then throws on the missing sessionType, and the exception is caught
     * there.
     */
    public void syncDeleteConversation(Conversation conv) {
        JSONObject outObj = new JSONObject();
        try {
            outObj.put("type", 10);
            // Mapping of local conversation type to sessionType: 0 to 0, 5 to 2, 6 to 3, 7 to 4, 1
            // to 5 and 3 to 1. Only sessionType 1 needs the private number as well, because the
            // receiver must rebuild a combined ID.
            if (conv.getType() == 0) {
                outObj.put("sessionId", conv.getConversationUserId());
                outObj.put("sessionType", 0);
            } else if (conv.getType() == 5) {
                outObj.put("sessionId", conv.getConversationUserId());
                outObj.put("sessionType", 2);
            } else if (conv.getType() == 6) {
                outObj.put("sessionId", conv.getConversationUserId());
                outObj.put("sessionType", 3);
            } else if (conv.getType() == 7) {
                outObj.put("sessionId", conv.getConversationUserId());
                outObj.put("sessionType", 4);
            } else if (conv.getType() == 1) {
                outObj.put("sessionId", conv.getConversationUserId());
                outObj.put("sessionType", 5);
            } else if (conv.getType() == 3) {
                // Type 3 sends the first target number as sessionId and the private number as
                // "pn". The receiver joins them again with makeSmsConversationId. An empty
                // target list throws here, and nothing is sent.
                GroupConversation gConvSatranger = (GroupConversation) conv;
                outObj.put("sessionId", gConvSatranger.getTargetPhoneNumbers().get(0));
                outObj.put("pn", gConvSatranger.getPrivatePhoneNumber());
                outObj.put("sessionType", 1);
            } else if (conv.getType() == 10) {
                // Conversation type 10 replaces the outgoing type with 22 and adds no session.
                // onReceiveSyncMessage routes 22 to clearing all blocked inbound messages instead
                // of deleting one conversation.
                outObj.put("type", 22);
            }

            String jsonRep = outObj.toString();
            TZLog.i(TAG, "syncDeleteConversation jsonRep = " + jsonRep);
            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            TZLog.e(TAG, " syncDeleteConversation exception e = " +
                    org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            return;
        }
    }

    /**
     * Sends type 18 with the friend's numeric ID. handleDeleteFriend removes the contact, the
     * messages and the call history for that ID, in that order.
     */
    public void syncDeleteFriend(long friendId) {
        TZLog.i(TAG, "syncDeleteFriend " + friendId);
        JSONObject outObj = new JSONObject();
        try {
            outObj.put("type", 18);
            outObj.put("friendId", friendId);
            DTMessage msg = buildSyncMessage(outObj.toString());
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState(" syncDeleteFriend exception " + desc, false);
            TZLog.e(TAG, "syncDeleteFriend desc = " + desc);
            return;
        }
    }

    /**
     * sync follow list operate.
     * @param isInvite invite code, 0: no, 1: yes
     */
    public void syncFollowListOperate(String uid, boolean isInvite) {
        TZLog.i(TAG, "syn follow list operate.");
        JSONObject outObj = new JSONObject();
        try {
            // isInvite is sent as 1 or 0. handleFollowListOperate treats any value above 0 as
            // true, and the dispatcher ignores type 4 when the message arrives offline.
            outObj.put("type", 4);
            outObj.put("uid", uid);
            outObj.put("isInvite", isInvite ? 1 : 0);

            DTMessage msg = buildSyncMessage(outObj.toString());
            TZLog.i(TAG, "syncFollowListOperate msgId:" + msg.getMsgId());
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            TZLog.e(TAG, "syncFollowListOperate desc = " +
                    org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            return;
        }
    }

    /**
     * sync friend request operate.
     */
    public void syncFriendRequestOperate(String uid, boolean bAccept) {
        TZLog.i(TAG, "syn friend request operate.");
        JSONObject outObj = new JSONObject();
        try {
            // Type 3 carries the uid as a string. The receiver skips an empty uid and parses a
            // non-empty one as a long.
            outObj.put("type", 3);
            outObj.put("uid", uid);
            outObj.put("isAccept", bAccept);

            DTMessage msg = buildSyncMessage(outObj.toString());
            TZLog.i(TAG, "syncFriendRequestOperate msgId:" + msg.getMsgId());
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            TZLog.e(TAG, "syncFriendRequestOperate desc = " +
                    org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            return;
        }
    }

    /**
     * Only the IDs of the blocked SMS messages are sent, not their content. The receiver queries
     * its own blocked store by sender and those IDs, so messages it does not hold are dropped.
     */
    public void syncInboundSms(String senderId, ArrayList<DtSmsToAppMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        JSONObject outObj = new JSONObject();
        try {
            outObj.put("type", 23);
            outObj.put("sendUserId", senderId);
            JSONArray array = new JSONArray();
            for (DtSmsToAppMessage message : messages) {
                // Array order follows the list order. The receiver decides how to show the whole
                // result by the block type of its first element.
                array.put(message.getMsgId());
            }
            outObj.put("delBlockMessage", array);
            DTMessage msg = buildSyncMessage(outObj.toString());
            TpClient.getInstance().sendMessage(msg);
            TZLog.i(TAG, "syncInboundSMS sender id: " + senderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * sync signature to other app instances
     */
    public void syncSignature(Conversation conversation) {
        // A null conversation is ignored before anything is logged or built.
        if (conversation == null) {
            return;
        }

        TZLog.i(TAG, "sync signature, conversation: " + conversation.getConversationId()
                + ", is signature open: " + conversation.isSignatureFlag()
                + ", signature: " + conversation.getSignature());
        JSONObject outObj = new JSONObject();
        try {
            outObj.put("type", 16);
            outObj.put("session", conversation.getConversationId()); // "Global_Signature" to indicate global chat signature
            // The key spellings "bOpenSingature" and "messageSingature" must match
            // handleSyncSignature exactly, because the receiver uses optBoolean and optString. A
            // mismatch silently gives false and an empty signature.
            outObj.put("bOpenSingature", conversation.isSignatureFlag());
            outObj.put("messageSingature", conversation.getSignature());

            String jsonRep = outObj.toString();
            TZLog.d(TAG, "sync signature: " + jsonRep);

            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState(" syncSignature exception " + desc, false);
            TZLog.e(TAG, "syncSignature desc = " + desc);
            return;
        }
    }

    /**
     * sync StickOnTop state to other app instances
     */
    public void syncStickOnTop(Conversation conversation) {
        // A null conversation is ignored, and nothing is sent.
        if (conversation == null) {
            return;
        }

        TZLog.i(TAG, "sync StickOnTop, conversation: " + conversation.getConversationId()
                + ", is StickOnTop open: " + conversation.isStickyOnTop());
        JSONObject outObj = new JSONObject();
        try {
            outObj.put("type", 20);
            // onTop and sessionType are sent as strings here, unlike the integers in
            // syncDeleteConversation. handleSyncStickOnTop parses onTop with Integer.valueOf and
            // reads sessionType with getInt.
            outObj.put("onTop", conversation.isStickyOnTop() ? "1" : "0");
            // Uses the same type-to-sessionType mapping as syncDeleteConversation, but has no
            // branch for type 10. Any unmapped type is sent without sessionId, and
            // handleSyncStickOnTop then throws on getInt and catches the exception.
            if (conversation.getType() == 0) {
                outObj.put("sessionId", conversation.getConversationUserId());
                outObj.put("sessionType", String.valueOf(0));
            } else if (conversation.getType() == 5) {
                outObj.put("sessionId", conversation.getConversationUserId());
                outObj.put("sessionType", String.valueOf(2));
            } else if (conversation.getType() == 6) {
                outObj.put("sessionId", conversation.getConversationUserId());
                outObj.put("sessionType", String.valueOf(3));
            } else if (conversation.getType() == 7) {
                outObj.put("sessionId", conversation.getConversationUserId());
                outObj.put("sessionType", String.valueOf(4));
            } else if (conversation.getType() == 1) {
                outObj.put("sessionId", conversation.getConversationUserId());
                outObj.put("sessionType", String.valueOf(5));
            } else if (conversation.getType() == 3) {
                GroupConversation gConvSatranger = (GroupConversation) conversation;
                outObj.put("sessionId", gConvSatranger.getTargetPhoneNumbers().get(0));
                outObj.put("pn", gConvSatranger.getPrivatePhoneNumber());
                outObj.put("sessionType", String.valueOf(1));
            }

            String jsonRep = outObj.toString();
            TZLog.d(TAG, "sync StickyOnTop: " + jsonRep);

            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState(" syncSignature exception " + desc, false);
            TZLog.e(TAG, "syncSignature desc = " + desc);
            return;
        }
    }

    /**
     * Shared envelope for every outgoing sync. Type 335 marks the message as a sync, and both the
     * conversation user and the sender are the current user's ID. Because the JSON goes into the
     * content field, onReceiveSyncMessage can parse the content directly.
     */
    public final DTMessage buildSyncMessage(String jsonRep) {
        DTMessage msg = new DTMessage();
        msg.setMsgType(335);
        // Each call asks TpClient for a fresh message ID, so two syncs built back to back never
        // share an ID. Several senders log this ID to match sends with receipts.
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        msg.setConversationUserId(DtAppInfo.getInstance().getUserID());
        msg.setGroupChat(false);
        msg.setSenderId(DtAppInfo.getInstance().getUserID());
        msg.setContent(jsonRep);
        return msg;
    }

    /**
     * Holder for the single instance. It is initialised under the JVM's class initialisation
     * rules, which makes creation thread-safe without locking in getInstance.
     */
    public static abstract class SingletonHolder {
        public static final MultipleDeviceSyncManager instance = new MultipleDeviceSyncManager();

        public static MultipleDeviceSyncManager getInstance() {
            return instance;
        }
    }

    /**
     * Applies a block or unblock done on another device. On success it saves the sent block list
     * version and broadcasts the completion with errorCode 0 and the user ID.
     */
    public final void handleBlockUnBlockUser(JSONObject jsonObj) {
        TZLog.i(TAG, "handleBlockUnBlockUser " + jsonObj);
        try {
            long friendId = jsonObj.getLong("friendId");
            int blockType = jsonObj.getInt("isBlock");
            boolean isBlock = true;
            // Only 0 means unblock. Any other number, such as 2, is treated as a block.
            if (blockType == 0) {
                isBlock = false;
            }

            // All four keys are read before any state changes. A missing key throws before
            // blockUserSuccess or unBlockUserSuccess runs, so no partial update is applied.
            long blockListVersion = jsonObj.getLong("blockListVersion");
            String displayName = jsonObj.getString("displayName");
            if (isBlock) {
                TZLog.d(TAG, "sync block user " + friendId);
                BlockListManager.getInstance().blockUserSuccess(friendId, displayName, null);
                BlockListManager.getInstance().saveBlockListVersion(blockListVersion);
                final Intent intent = new Intent(BroadcastAction.ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE);
                intent.putExtra("extra_userid", friendId);
                intent.putExtra("extra_isblock", true);
                intent.putExtra("errorCode", 0);
                DTApplication.getInstance().sendBroadcast(intent);
            } else {
                TZLog.d(TAG, "sync unblock user " + friendId);
                BlockListManager.getInstance().unBlockUserSuccess(friendId);
                BlockListManager.getInstance().saveBlockListVersion(blockListVersion);
                // Only the unblock path asks ContactManager to reload the friend list after the
                // version is saved.
                ContactManager.requestFriendList();
                final Intent intent = new Intent(BroadcastAction.ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE);
                intent.putExtra("extra_userid", friendId);
                intent.putExtra("extra_isblock", false);
                intent.putExtra("errorCode", 0);
                DTApplication.getInstance().sendBroadcast(intent);
            }
        } catch (Exception e) {
            Preconditions.checkState("handleBlockUnBlockUser exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
            return;
        }
    }

    /**
     * Copies the call mode and today's free-mode count from the other device, then raises the
     * stored free-policy call count if the remote one is larger. Missing keys read as 0 through
     * optInt.
     */
    public final void handleCallModeInfo(JSONObject jsonObj) {
        if (jsonObj == null) {
            return;
        }

        int currentCallModeType = jsonObj.optInt("currentCallModeType");// 1: free call mode
        int todayCallFreeModeCount = jsonObj.optInt("todayCallFreeModeCount");
        int pstnCallFreeCount = jsonObj.optInt("pstnCallFreeCount");
        int useFreePolicyCallCount = SharedPreferencesUtil.getUseFreePolicyCallCount();

        // The stored count can only grow through sync. With a local 3, a remote 5 saves 5, while a
        // remote 2 leaves 3 unchanged.
        if(pstnCallFreeCount > useFreePolicyCallCount) {
            SharedPreferencesUtil.saveUseFreePolicyCallCount(pstnCallFreeCount);
        }

        if (currentCallModeType == 1) {
            FreeCallPolicyManager.getInstance().setFreeCallModeSelected(true);
        } else {
            FreeCallPolicyManager.getInstance().setFreeCallModeSelected(false);
        }

        // Today's used count is overwritten outright, not merged, so the last device to sync wins.
        FreeCallPolicyManager.getInstance().setTodayUsedCount(todayCallFreeModeCount);

        // Event 2306 is dispatched only after the mode flag and the count are set, so whatever
        // handles it reads the new values.
        WalkieTalkieManager.getInstance().dispatch(2306, null);
    }

    /**
     * Rebuilds the deletion request written by syncDeleteCallHistoryItem and passes it to
     * CallHistoryManager.queueOrDeleteCallRecord. A missing required key throws before that call
     * and is caught, and nothing is deleted.
     */
    public final void handleDeleteCallHistoryItem(JSONObject jsonObj) {
        try {
            boolean in = jsonObj.getInt("in") == 0 ? false : true;
            boolean isMiss = jsonObj.getInt("isMiss") == 0 ? false : true;
            // Seconds are converted back to milliseconds: 86399 becomes 86399000. These bounds
            // cover whole seconds of the day that held the original record.
            long start = jsonObj.getLong("start") * 1000;
            long end = jsonObj.getLong("end") * 1000;
            String callId = jsonObj.getString("callId");
            // optString is used because the sender omits callerId when it is empty. Every other
            // field here is required.
            String callerId = jsonObj.optString("callerId");
            int callType = jsonObj.getInt("callType");

            ArrayList<String> sessionIds = new ArrayList<String>();
            JSONArray sessionArray = jsonObj.getJSONArray("sessionId");
            for (int i = 0; i < sessionArray.length(); i++) {
                sessionIds.add(sessionArray.getString(i));
            }
            TZLog.i(TAG, "handleDeleteCallHistoryItem isCallIn = " + in
                    + " isMissedCall = " + isMiss
                    + " callType = " + callType);
            CallHistoryManager.getInstance().queueOrDeleteCallRecord(in, isMiss, start, end,
                    sessionIds, callId, callerId, callType);

        } catch (Exception e) {
            Preconditions.checkState("handleDeleteCallHistoryItem exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
            return;
        }
    }

    /**
     * An empty or absent uid does nothing. A uid that is not numeric makes Long.valueOf throw, and
     * onReceiveSyncMessage catches that.
     */
    public final void handleFollowListOperate(JSONObject jsonObj) {
        if (jsonObj != null) {
            String userStr = jsonObj.optString("uid", "");
            if (!userStr.isEmpty()) {
                long uid = Long.valueOf(userStr);
                boolean isInvite = jsonObj.optInt("isInvite", 0) > 0;
                FollowListManager.getInstance().setInviteStatus(uid, isInvite);
            }
        }
    }
    /**
     * Same uid handling as handleFollowListOperate. The accept flag is passed to
     * InviteFriendMgr.handleMultiDeviceSynMsg for the parsed user ID.
     */
    public final void handleFriendRequestOperate(JSONObject jsonObj) {
        if (jsonObj != null) {
            String userStr = jsonObj.optString("uid", "");
            if (!userStr.isEmpty()) {
                long uid = Long.valueOf(userStr);
                // the sender writes "isAccept" as a boolean
                boolean bAccept = jsonObj.optInt("isAccept", 0) > 0 || jsonObj.optBoolean("isAccept", false);
                InviteFriendMgr.getInstance().handleMultiDeviceSynMsg(uid, bAccept);
            }
        }
    }
    /**
     * Stores the lottery ID whose free ticket was received on another device, then saves
     * LotteryConfig2 so the value survives a restart. A missing ID becomes 0 through optLong.
     */
    public final void handleLotteryFreeReceiveInfoOperate(JSONObject jsonObj) {
        TZLog.i(TAG, "handleLotteryFreeReceiveInfoOperate jsonObj = " + jsonObj.toString());
        long lotteryId = jsonObj.optLong("lotteryId");
        LotteryConfig2.getInstance().setReceiveFreeLotteryId(lotteryId);
        LotteryConfig2.getInstance().saveToPreferences();
    }
    /**
     * Expects a non-null object; the dispatcher always passes the one it parsed. The stored coupon
     * is expired only if its ID equals the synced couponId. The lottery ID is stored either way.
     */
    public final void handleLotteryReceiveCouponOperate(JSONObject jsonObj) {
        TZLog.i(TAG, "handleLotteryReceiveCouponOperate jsonObj = " + jsonObj.toString());
        long lotteryId = jsonObj.optLong("lotteryId");
        String couponId = jsonObj.optString("couponId");
        DTLotteryQueryStatusResponse.LotteryCoupon coupon = (DTLotteryQueryStatusResponse.LotteryCoupon)SPUtils.getObject("sp_file_name_lottery_coupon", "sp_key_lottery_coupon", DTApplication.getInstance().getApplicationContext());
        // A null stored coupon, an empty couponId or a different ID leaves the saved coupon
        // untouched. Setting the expiry to 0 and saving it back writes the expired coupon to the
        // same preference file and key.
        if(coupon != null && !TextUtils.isEmpty(couponId) && couponId.equals(coupon.getCouponId())){
            coupon.setCouponExpireTime(0L);
            SPUtils.saveObject("sp_file_name_lottery_coupon","sp_key_lottery_coupon",DTApplication.getInstance().getApplicationContext(),coupon);
        }

        // Runs even when the coupon did not match, so the free-receive lottery ID is always
        // updated by this sync type.
        LotteryConfig2.getInstance().setReceiveFreeLotteryId(lotteryId);
        LotteryConfig2.getInstance().saveToPreferences();
    }

    /**
     * Type 14 carries no values. This device asks for fresh free SMS info and a new balance
     * instead of applying a mode from the payload.
     */
    public final void handlePstnSmsModeChange() {
        FreeSmsManager.getInstance().requestFreeSmsInfo();
        //request new balance
        TpClient.getInstance().getMyBalance();
    }

    /**
     * Both keys are required. A missing one throws before the database update, and the exception
     * is swallowed, so no duration is written.
     */
    public final void handlePstnDurationTime(JSONObject jsonObj) {
        try {
            TZLog.d(TAG, "handleReadOneMissedVoiceMailCallRecordSync");
            String transactionID = jsonObj.getString("transactionId");
            String duration = jsonObj.getString("durationTime");
            DatabaseHelper.getInstance().updateCallDurationByTransaction(transactionID, duration);

        } catch (Exception e) {
        }
    }

    /**
     * Clears every missed call through UnreadManager. The payload carries no IDs.
     */
    public final void handleReadAllMissedCallRecord() {
        TZLog.d(TAG, "handleReadAllMissedCallRecordSync");
        UnreadManager.getInstance().clearAllMissedCalls();
    }

    /**
     * Only callId is required. A missing privateNumber becomes an empty string and is still passed
     * to UnreadManager.updateMissedCallRecord.
     */
    public final void handleOneMissedVoiceMailCall(JSONObject jsonObj) {
        try {
            TZLog.d(TAG, "handleReadOneMissedVoiceMailCallRecordSync");
            String callId = jsonObj.getString("callId");
            String privateNumber = jsonObj.optString("privateNumber");
            UnreadManager.getInstance().updateMissedCallRecord(callId, privateNumber);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the message ID list, queries the matching blocked SMS on MainLooperThread, then
     * shows them on the main thread. A missing "delBlockMessage" array throws JSONException, which
     * is printed, and nothing is posted.
     */
    public void handleSyncInboundSms(final JSONObject jsonObj) {

        if (jsonObj == null) {
            return;
        }
        try {
            final String senderId = jsonObj.optString("sendUserId");
            JSONArray msgArray = jsonObj.getJSONArray("delBlockMessage");
            if (msgArray != null) {
                final ArrayList<String> msgIds = new ArrayList<String>();
                for (int i = 0; i < msgArray.length(); i++) {
                    msgIds.add(msgArray.getString(i));
                }
                // The lookup is posted so the database query runs on MainLooperThread. senderId
                // and msgIds are final so the Runnable can capture them.
                MainLooperThread.getInstance().post(new Runnable() {
                    public void run() {
                        List<DtSmsToAppMessage> smsToApps =
                                BlockInboundSmsManager.getInstance().queryBlockedSmsByMsgIds(senderId, msgIds);
                        TZLog.i(TAG, "handleSyncInboundSMS received message size: " + (smsToApps == null ? 0 : smsToApps.size()));

                        if (smsToApps != null && !smsToApps.isEmpty()) {
                            // The results are copied into a new list before the second hop, so the
                            // main-thread Runnable works on its own list, not the returned one.
                            final ArrayList<DtSmsToAppMessage> list = new ArrayList<DtSmsToAppMessage>(smsToApps);
                            DTApplication.getInstance().executeInMainthread(new Runnable() {
                                public void run() {
                                    DtSmsToAppMessage dtSms = list.get(0);
                                    if (dtSms != null) {
                                        // The first message's block type picks the display path
                                        // for the whole list: 2 shows the messages as inbound SMS,
                                        // 1 shows them as blocked. Any other value, or a null
                                        // first entry, shows nothing.
                                        if (dtSms.getBlockType() == 2) {
                                            BlockInboundSmsManager.getInstance().showInboundSmsToUser(list, false);
                                        } else if (dtSms.getBlockType() == 1) {
                                            BlockInboundSmsManager.getInstance().showBlockedSmsToUser(list, false);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the synced chat messages. The (message ID, sender ID) pairs are parsed on the
     * calling thread, the messages are deleted from the database on MainLooperThread, and then
     * they are removed from ChatMgr on the main thread. A JSON error stops before anything is
     * posted.
     */
    public final void handleDeleteChatMessageList(final JSONObject jsonObj) {
        TZLog.i(TAG, "handleDeleteChatMessageListSync");
        try {
            final ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
            JSONArray jsonArray = jsonObj.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject messageObj = jsonArray.getJSONObject(i);
                String msgId = messageObj.getString("msg");
                String senderId = messageObj.getString("sender");
                TZLog.d(TAG, " handleDeleteChatMessageListSync msgId " + msgId + " senderId = " + senderId);
                pairs.add(new Pair<String, String>(msgId, senderId));
            }
            // Turning pairs into DTMessage objects needs the database, so it runs inside the
            // posted Runnable with the deletion.
            MainLooperThread.getInstance().post(new Runnable() {
                public void run() {
                    TZLog.d(TAG, " delete message info size = " + pairs.size());
                    final ArrayList<DTMessage> list = DatabaseHelper.getInstance().toMessages(pairs);
                    TZLog.d(TAG, " delete message size = " + list.size());
                    // The database delete happens before the in-memory removal. The list handed to
                    // the main thread therefore describes messages already gone from storage.
                    DatabaseHelper.getInstance().deleteMessagesAndNotify(list);
                    // Each message is removed from ChatMgr with false as the second argument, one
                    // at a time in list order.
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        public void run() {
                            for (DTMessage msg : list) {
                                ChatMgr.getInstance().deleteOneMessage(msg, false);
                            }
                        }

                    });
                }

            });
        } catch (JSONException e) {
        }
    }

    /**
     * Finds the conversation named by the payload and deletes it with its messages. If it is open,
     * its in-memory messages are cleared, and then the message list is refreshed. An unknown
     * conversation does nothing.
     */
    public final void handleDeleteChatSession(final JSONObject jsonObj) {
        try {
            int sessionType = jsonObj.getInt("sessionType");
            String conversationUserId = jsonObj.getString("sessionId");
            TZLog.d(TAG, "handleDeleteChatSessionSync sessionType = " + sessionType + " conversationId = " + conversationUserId);
            // For sessionType 1, sessionId holds the target number. The key is rebuilt by
            // combining it with pn through makeSmsConversationId; all other types use sessionId as
            // the key.
            if (sessionType == 1) {
                String targetPhoneNumber = jsonObj.getString("sessionId");
                String privatePhoneNumber = jsonObj.getString("pn");
                TZLog.d(TAG, "handleDeleteChatSessionSync privatePhoneNumber " + privatePhoneNumber + " targetPhoneNumber = " + targetPhoneNumber);
                conversationUserId = ConversationUtil.makeSmsConversationId(privatePhoneNumber, targetPhoneNumber);
            }

            // Only a conversation already known to ConversationMgr is deleted. A null result skips
            // the deletion, the clearing and both refresh notifications.
            Conversation conv = ConversationMgr.getInstance().getConversation(conversationUserId);
            if (conv != null) {
                TZLog.i(TAG, "handleDeleteChatSessionSync delete the conversation id = " + conversationUserId);
                ConversationMgr.getInstance().deleteConversationAndMessage(conv);
                // The current conversation ID is compared after the deletion. When it matches,
                // ChatMgr.clearMessages empties the open chat so no deleted messages stay on
                // screen.
                String currenConv = ChatMgr.getInstance().getCurrentConversationUserId();
                if (conversationUserId.equals(currenConv))// user in the conversation
                {
                    TZLog.i(TAG, " clear all messages from memory of current chat conversation");
                    ChatMgr.getInstance().clearMessages();
                }
                final Intent intent = new Intent(BroadcastAction.REFRESH_MESSAGES_LIST);
                DTApplication.getInstance().sendBroadcast(intent);
                UiEventDispatcher.getInstance().dispatchRefreshUI(288, null);
            }
        } catch (Exception e) {
            Preconditions.checkState("handleDeleteChatSessionSync exception e " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
            return;
        }
    }

    /**
     * Removes the secretary dialog entry named by MessageType. A missing key becomes 0 through
     * optInt and is passed on.
     */
    public final void handleSecretaryDialogInfo(JSONObject jsonObj) {
        if (jsonObj == null) {
            return;
        }
        int type = jsonObj.optInt("MessageType");

        SecretaryDialogManager.getInstance().removeSecretary(type);
    }

    /**
     * Applies a friend deletion from another device. A missing friendId throws before any removal,
     * and the exception is caught.
     */
    public final void handleDeleteFriend(JSONObject jsonObj) {
        TZLog.i(TAG, "handleDeleteFriend " + jsonObj);
        try {
            long friendId = jsonObj.getLong("friendId");
            ContactManager.deleteContact(friendId);
            ConversationMgr.getInstance().deleteAllMessageByUserId(friendId);
            CallHistoryManager.getInstance().deleteHistoryById(friendId);
            // Order matters here. The contact, the user's conversations and the call history are
            // removed first. A stored conversation that still counts unknown messages then gets a
            // count of 5, and its unknown state is stored.
            UnknownUserManager.getInstance().setIsDeleteMaster(friendId, true);
            Conversation conv = ConversationMgr.getInstance().getConversationFromDb(Long.toString(friendId));
            if (conv != null && conv.getUnknownMsgCount() > 0) {
                conv.setUnknownMsgCount(5);
                DatabaseHelper.getInstance().updateUnknownState(conv);

            }
            // The completion broadcast always carries errorCode 0 and is sent only after every
            // step above has succeeded.
            Intent intent = new Intent(BroadcastAction.ELRANIA_DELETE_FRIEND_RELATION_COMPLETE);
            intent.putExtra("errorCode", 0);
            intent.putExtra("extra_userid", friendId);
            DTApplication.getInstance().sendBroadcast(intent);
        } catch (Exception e) {
            Preconditions.checkState("handleDeleteCallHistoryItem exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
            return;
        }
    }

    /**
     * Stores a signature setting synced from another device. The special session
     * "Global_Signature" goes to preferences; any other session ID is written to that conversation
     * through the database on MainLooperThread.
     */
    public final void handleSyncSignature(final JSONObject jsonObj) {
        TZLog.i(TAG, "handleSyncSignature " + jsonObj);

        if (jsonObj == null) {
            return;
        }

        String session = jsonObj.optString("session");

        // optString never returns null, so in practice only an empty or absent session returns
        // early.
        if (session == null || session.isEmpty()) {
            return;
        }

        boolean bSync = jsonObj.optBoolean("bOpenSingature");
        String signature = jsonObj.optString("messageSingature");

        // The global case saves the open flag and the signature text to preferences and returns,
        // so no conversation is created or touched.
        if(session.equals("Global_Signature")) {
            SharedPreferencesUtil.saveGlobalChatSignatureOpen(bSync);
            SharedPreferencesUtil.setGlobalChatSignature(signature);

            return;
        }

        // A conversation not held in memory is replaced by a new one that holds only the ID. The
        // database update then uses that ID with the synced signature and flag.
        Conversation conv = ConversationMgr.getInstance().getConversation(session);
        if (conv == null) {
            conv = new Conversation();
            conv.setConversationId(session);
        }

        conv.setSignature(signature);
        conv.setSignatureFlag(bSync);

        final Conversation target = conv;
        // The in-memory conversation is changed on the calling thread right away. The database
        // write happens later on MainLooperThread.
        MainLooperThread.getInstance().post(new Runnable() {
            public void run() {
                DatabaseHelper.getInstance().updateConversationSignature(target);
            }
        });
    }

    /**
     * Applies a stick-on-top change. The key is rebuilt as in handleDeleteChatSession, the flag is
     * set on an existing or new conversation, the database write is queued, and the message list
     * is refreshed. Any parse error is caught, and no refresh is sent.
     */
    public final void handleSyncStickOnTop(final JSONObject jsonObj) {
        try {
            int sessionType = jsonObj.getInt("sessionType");
            String conversationUserId = jsonObj.getString("sessionId");
            String onTop = jsonObj.getString("onTop");
            TZLog.d(TAG, "handleSyncStickOnTop sessionType = " + sessionType + " conversationId = " + conversationUserId);
            if (sessionType == 1) {
                String targetPhoneNumber = jsonObj.getString("sessionId");
                String privatePhoneNumber = jsonObj.getString("pn");
                TZLog.d(TAG, "handleSyncStickOnTop privatePhoneNumber " + privatePhoneNumber + " targetPhoneNumber = " + targetPhoneNumber);
                conversationUserId = ConversationUtil.makeSmsConversationId(privatePhoneNumber, targetPhoneNumber);
            }

            Conversation conv = ConversationMgr.getInstance().getConversation(conversationUserId);
            // As in handleSyncSignature, a conversation not in memory becomes a new object with
            // only its ID, so the later database write still targets the right conversation.
            if (conv == null) {
                conv = new Conversation();
                conv.setConversationId(conversationUserId);
            }

            // Only a value that parses to 1 gives true. "1" sets it on top, "0" or "2" clears it,
            // and a non-numeric string makes Integer.valueOf throw, which the catch below handles.
            conv.setStickyOnTop(Integer.valueOf(onTop) != 1 ? false : true);
            final Conversation target = conv;
            MainLooperThread.getInstance().post(new Runnable() {
                public void run() {
                    // Stick-on-top state is stored through the same updateConversationSignature
                    // call that signatures use.
                    DatabaseHelper.getInstance().updateConversationSignature(target);
                }
            });
            // The refresh broadcast and the UI event 288 are sent without waiting for the posted
            // database write to finish.
            final Intent intent = new Intent(BroadcastAction.REFRESH_MESSAGES_LIST);
            DTApplication.getInstance().sendBroadcast(intent);
            UiEventDispatcher.getInstance().dispatchRefreshUI(288, null);
        } catch (Exception e) {
            Preconditions.checkState("handleDeleteChatSessionSync exception e " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
            return;
        }
    }

    /**
     * Takes the list of share times synced for one social type, stores the last entry as that
     * network's most recent post time, and saves the full list under the network's key. Unknown
     * types and empty lists store nothing.
     */
    public final void handleBonusSharedTimeRecord(JSONObject jsonObj) {
        if (jsonObj != null) {
            TZLog.i(TAG, "Invite optimize, handlerBonusSharedTimeRecord jsonObj = " + jsonObj.toString());
            try {
                int socialType = jsonObj.getInt("socialType");
                JSONArray jsonArray = jsonObj.getJSONArray("bonusSharedRecord");
                ArrayList<String> postTimeStrList = new ArrayList<String>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        postTimeStrList.add(jsonArray.getString(i));
                    }
                }
                int size = StrUtils.size(postTimeStrList);
                String socialKey = "";
                // The newest time is taken to be the last array element. For ["a","b","c"], "c" is
                // saved as the recent post time.
                if (size > 0) {
                    String lastBonusSharedTime = postTimeStrList.get(size - 1);
                    // These codes mirror syncBonusSharedTimeRecord: 98 is the Facebook key, 97 the
                    // Twitter key and 99 the WeChat key. The same key name therefore comes back on
                    // the receiving side.
                    if (socialType == 98) {
                        socialKey = "lastPostFacebookTimeArray";
                        SharedPreferencesUtil.saveRecentPostFacebookTime(lastBonusSharedTime);
                    } else if (socialType == 97) {
                        socialKey = "lastPostTwitterTimeArray";
                        SharedPreferencesUtil.saveRecentPostTwitterTime(lastBonusSharedTime);
                    } else if (socialType == 99) {
                        socialKey = "lastPostWechatTimeArray";
                        SharedPreferencesUtil.saveRecentPostWeChatTime(lastBonusSharedTime);
                    }
                }

                // socialKey stays empty for an empty list or an unknown type, so the full list is
                // saved only when a recent time was saved too.
                if (!org.apache.commons.lang.StringUtils.isEmpty(socialKey)) {
                    TZLog.d(TAG, "Invite optimize, handlerBonusSharedTimeRecord socialKey:" + socialKey +
                            " postTimeStrList:" + StrUtils.getStringFromList(postTimeStrList));
                    SharedPreferencesUtil.saveLastPostSocialTimeArray(socialKey, postTimeStrList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records only a finished task. A synced isComplete of true sets the state to 1; false leaves
     * the local state as it is. A missing key is logged.
     */
    public final void handleFacebookLikeTaskState(JSONObject jsonObj) {
        if (jsonObj != null) {
            TZLog.i(TAG, "Invite optimize, handlerFacebookLikeTaskState jsonObj = " + jsonObj.toString());
            try {
                boolean taskComplete = jsonObj.getBoolean("isComplete");
                TZLog.i(TAG, "Invite optimize, handlerFacebookLikeTaskState taskComplete = " + taskComplete
                        + " fbLikeTaskState = " + SharedPreferencesUtilForInvite.getFacebookLikeTaskState());

                // The state is never lowered by sync, so a device that has already finished stays
                // finished.
                if (taskComplete) {
                    SharedPreferencesUtilForInvite.setFacebookLikeTaskState(1);
                }
            } catch (JSONException e) {
                TZLog.e(TAG, "Invite optimize, handlerFacebookLikeTaskState e = " + e.getMessage());
            }
        }
    }

    /**
     * Builds a LotterySyncInfo from the whole payload, replaces the stored sync info and saves
     * LotteryConfig2 to preferences. The payload must be non-null; the dispatcher always passes
     * the one it parsed.
     */
    public final void handleLotteryInfoOperate(JSONObject jsonObj) {
        TZLog.i(TAG, "handlerLotteryInfoOperate jsonObj = " + jsonObj.toString());
        LotterySyncInfo syncInfo = new LotterySyncInfo(jsonObj);
        LotteryConfig2.getInstance().setLotterySyncInfo(syncInfo);
        LotteryConfig2.getInstance().saveToPreferences();
    }

    /**
     * Entry point for incoming sync messages. It parses the content as JSON, reads the required
     * "type" and calls the matching handler. Any exception, including invalid JSON or a missing
     * type, is caught here and reported through Preconditions.
     */
    public void onReceiveSyncMessage(final DTMessage msg) {
        try {
            // The content is the JSON string that buildSyncMessage stored on the sending device.
            JSONObject jsonObj = new JSONObject(msg.getContent());
            int syncType = jsonObj.getInt("type");
            TZLog.i(TAG, "onReceiveUniversalDeviceSysncMessage syncType = " + syncType);
            // A type with no case is silently ignored. Types 22, 21 and 28 call their managers or
            // TpClient directly instead of a handle method.
            switch (syncType) {
                case 15:
                    handleOneMissedVoiceMailCall(jsonObj);
                    break;
                case 1:
                    handleReadAllMissedCallRecord();
                    break;
                case 17:
                    handlePstnDurationTime(jsonObj);
                    break;
                case 14:
                    handlePstnSmsModeChange();
                    break;
                case 13:
                    handleDeleteChatMessageList(jsonObj);
                    break;
                case 10:
                    handleDeleteChatSession(jsonObj);
                    break;
                case 6:
                    handleDeleteCallHistoryItem(jsonObj);
                    break;
                case 26:
                    handleSecretaryDialogInfo(jsonObj);
                    break;
                case 16:
                    handleSyncSignature(jsonObj);
                    break;
                case 18:
                    handleDeleteFriend(jsonObj);
                    break;
                case 19:
                    handleBlockUnBlockUser(jsonObj);
                    break;
                case 28:
                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                    break;
                case 20:
                    handleSyncStickOnTop(jsonObj);
                    break;
                case 24:
                    handleCallModeInfo(jsonObj);
                    break;
                case 22:
                    BlockInboundSmsManager.getInstance().clearAllBlockedMessages(false);
                    break;
                case 21:
                    BlockCallManager.getInstance().clearBlockedCalls(false);
                    break;
                case 23:
                    handleSyncInboundSms(jsonObj);
                    break;
                case 27:
                    handleLotteryFreeReceiveInfoOperate(jsonObj);
                    break;
                case 25:
                    handleLotteryInfoOperate(jsonObj);
                    break;
                case 29:
                    handleLotteryReceiveCouponOperate(jsonObj);
                    break;
                case 30:
                    handleBonusSharedTimeRecord(jsonObj);
                    break;
                case 31:
                    handleFacebookLikeTaskState(jsonObj);
                    break;
                case 4:
                    // A follow-list change is applied only when the message is not flagged
                    // offline. Offline copies of type 4 are dropped.
                    if (!msg.isOffline()) {
                        handleFollowListOperate(jsonObj);
                    }
                    break;
                case 3:
                    handleFriendRequestOperate(jsonObj);
                    break;
            }
        } catch (Exception e) {
            Preconditions.checkState("shoule not be here exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
            return;
        }
    }

    /**
     * Sends type 21 with no other fields. The receiving device calls
     * BlockCallManager.clearBlockedCalls(false). Failures are logged, and nothing is sent.
     */
    public void clearBlockCallHistory() {
        TZLog.i(TAG, "synDelBlockCallHistory");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", 21);
            DTMessage msg = buildSyncMessage(jsonObj.toString());
            TZLog.i(TAG, "synDelBlockCallHistory, clear block call, send mutiple device, notif msgId:" + msg.getMsgId());
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e(TAG, "synDelBlockCallHistory desc = " + desc);
            return;
        }
    }

    /**
     * Sends the share times for one social network. socialKey is turned into the type code that
     * handleBonusSharedTimeRecord turns back into the same key. An empty or null list, or an
     * unknown key, returns without sending.
     */
    public void syncBonusSharedTimeRecord(String socialKey, final List<String> timeList) {
        if (StrUtils.size(timeList) == 0) {
            return;
        }

        int socialType = 0;
        // socialKey must be non-null here. Only these three exact keys give a type; any other
        // string leaves 0.
        if (socialKey.equals("lastPostTwitterTimeArray")) {
            socialType = 97;
        } else if (socialKey.equals("lastPostFacebookTimeArray")) {
            socialType = 98;
        } else if (socialKey.equals("lastPostWechatTimeArray")) {
            socialType = 99;
        }

        // A socialType of 0 means the key was not recognised, so nothing is sent.
        if (socialType <= 0) {
            return;
        }

        try {
            JSONObject outObj = new JSONObject();
            outObj.put("type", 30);
            outObj.put("socialType", socialType);
            // The list order is kept, because the receiver treats the last element as the most
            // recent share time.
            outObj.put("bonusSharedRecord", new JSONArray(timeList));

            String jsonRep = outObj.toString();
            TZLog.i(TAG, "Invite optimize, syncBonusSharedTimeRecord socialKey:" + socialKey + " jsonRep = " + jsonRep);

            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState("Invite optimize, syncBonusSharedTimeRecord exception " + desc, false);
            TZLog.e(TAG, "Invite optimize, syncBonusSharedTimeRecord desc = " + desc);
            return;
        }
    }

    /**
     * Sends a block or unblock done on this device so handleBlockUnBlockUser can repeat it
     * elsewhere. A null user is ignored.
     */
    public void syncBlockUser( DTBlockUser user, boolean isBlock, long blockListVersion) {
        if (user == null) {
            return;
        }

        TZLog.i(TAG, "syncBlockUser " + user.userID + " name " + user.displayName + " isBlock " + isBlock + " blockListVersion " + blockListVersion);

        JSONObject outObj = new JSONObject();
        try {
            outObj.put("type", 19);
            outObj.put("friendId", user.userID);
            outObj.put("displayName", user.displayName);
            // Written as 1 or 0. The receiver treats only 0 as unblock and saves blockListVersion
            // on both paths.
            outObj.put("isBlock", isBlock ? 1 : 0);
            outObj.put("blockListVersion", blockListVersion);

            DTMessage msg = buildSyncMessage(outObj.toString());
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState(" syncBlockUser exception " + desc, false);
            TZLog.e(TAG, "syncBlockUser desc = " + desc);
            return;
        }
    }

    /**
     * Sends type 27 with the lottery ID whose free ticket was received.
     * handleLotteryFreeReceiveInfoOperate stores it in LotteryConfig2 and saves it.
     */
    public void syncFreeTicketsLotteryId(long lotteryId)
    {
        JSONObject outObj = new JSONObject();
        try {
            outObj.put("type", 27);
            outObj.put("lotteryId", lotteryId);

            String jsonRep = outObj.toString();
            TZLog.i(TAG, "syncFreeTicketsLotteryId jsonRep = " + jsonRep);

            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState(" syncFreeTicketsLotteryId exception " + desc, false);
            TZLog.e(TAG, "syncFreeTicketsLotteryId desc = " + desc);
            return;
        }
    }

    /**
     * Sends type 29. The receiver expires its stored coupon only when couponId matches that
     * coupon's ID, and it stores lotteryId in either case.
     */
    public void syncLotteryCoupon(long lotteryId, String couponId)
    {
        JSONObject outObj = new JSONObject();
        try {
            outObj.put("type", 29);
            outObj.put("lotteryId", lotteryId);
            outObj.put("couponId", couponId);

            String jsonRep = outObj.toString();
            TZLog.i(TAG, "syncLotteryCoupon jsonRep = " + jsonRep);

            DTMessage msg = buildSyncMessage(jsonRep);
            TpClient.getInstance().sendMessage(msg);
        } catch (Exception e) {
            String desc = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            Preconditions.checkState(" syncLotteryCoupon exception " + desc, false);
            TZLog.e(TAG, "syncLotteryCoupon desc = " + desc);
            return;
        }
    }

}
