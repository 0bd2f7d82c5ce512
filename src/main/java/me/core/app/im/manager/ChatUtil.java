/*
 * Opens the chat screen for a conversation and loads its messages from the message database page
 * by page. The start helpers build an Intent for MessageChatActivity, in some cases forwarding a
 * share action and stream data from the calling activity. All of them finish in startChatActivity,
 * which records the current conversation in ChatMgr before launching. The loader methods share
 * static counters: an init method clears ChatMgr, resets messageOffset and sets remainingCount
 * from the total, and the before/after loaders then lower remainingCount by each page they fetch.
 * Because the counters are static, they describe only the conversation initialized most recently.
 */
package me.core.app.im.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.datatype.message.DtCallStateBubbleMessage;
import me.core.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import app.conversation.Conversation;
import app.callhistory.db.MessageDbQuery;

public abstract class ChatUtil {

    public static String TAG = "ChatUtil";

    // 数据库状态相关，这里集中维护，更方便

    //当前数据库有多少消息需要加载的, 初始Conversation的时候
    public static int remainingCount;

    //已经加载到列表的消息数
    public static int messageOffset;
    /**
     * Page size for the first page and for each before/after load; it is passed to the queries as
     * a string.
     */
    public static int pageSize = 20;

    public static int cursorPosition;//当前要加载的位置

    /**
     * 更新消息加载指针的位置前部间距
     * @param msgOffset
     */
    public static void addOffset(int msgOffset){
        // Only messageOffset changes here; remainingCount is left as it is.
        messageOffset = messageOffset + msgOffset;
    }

    /**
     * 更新消息加载指针的位置后部间距
     * @param msgOffset
     */
    public static void subtractOffset(int msgOffset){
        messageOffset = messageOffset - msgOffset;
    }

    /**
     * 重新初始化数据，设置指针和加载数量：初始Conversation数据时使用
     */
    public static ArrayList initChatListData(String conversationUserId){

        // Clears ChatMgr's messages before the counters are reset for the new conversation.
        ChatMgr.getInstance().clearMessages();//清空上次聊天记录

        messageOffset = 0;
        int dbTotal = MessageDbQuery.countMessagesInConversation(conversationUserId);
        // Limit and offset are passed to the query as strings; the offset here is always 0, so
        // this fetches the first page.
        ArrayList ret = MessageDbQuery.getMessagesPage(conversationUserId, "" + pageSize, "" + messageOffset);
        int dbLoaded = 0;
        if (ret != null) {
            dbLoaded = ret.size();
        }
        // For example, 53 messages in total and a 20-row page give remainingCount 33 and
        // messageOffset 20. A null result counts as 0 loaded, so all 53 remain.
        remainingCount = dbTotal - dbLoaded;
        messageOffset += dbLoaded;
        TZLog.i(TAG, "ChatUtil...InitForDBChatListData...DB_MESSAGE_LOAD="+ remainingCount + "...DB_MESSAGE_OFFSET=" + messageOffset);
        return ret;
    }

    public static void startChatFromActivity(Conversation conversation, Activity context) {
        if (context != null) {
            String conversationUserId = conversation.getConversationUserId();
            TZLog.i(TAG, "StartToChat conversationUserId = " + conversationUserId);
            Intent intent = new Intent(context, MessageChatActivity.class);
            Intent sourceIntent = context.getIntent();
            String action = sourceIntent.getAction();
            String type = sourceIntent.getType();
            // Share data is forwarded only when the source intent has both an action and a MIME
            // type. SEND passes the single stream Uri as data with that type, and SEND_MULTIPLE
            // passes the type plus the stream list as an extra. Any other action is copied without
            // data.
            if (action != null && type != null) {
                intent.setAction(action);
                if (action.equals("android.intent.action.SEND")) {
                    intent.setDataAndType((Uri) sourceIntent.getParcelableExtra("android.intent.extra.STREAM"), type);
                } else if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                    intent.setType(type);
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", sourceIntent.getParcelableArrayListExtra("android.intent.extra.STREAM"));
                }
            }
            // Marks the chat as secret when the conversation's last message has a secretary
            // message type.
            if(conversation.getLastMessage() != null && UtilSecretary.isSecretaryMsg(conversation.getLastMessage().getMsgType())) {
                intent.putExtra("extra_is_secret", true);
            }
            startChatActivity(context, intent, conversationUserId);
        }
    }

    /**
     * Same share forwarding as startChatFromActivity, plus the previous conversation id when one
     * is given.
     */
    public static void startChatWithGroup(Conversation conversation, Activity context, String lastConversationId) {
        if (context != null) {
            String conversationUserId = conversation.getConversationUserId();
            TZLog.i(TAG, "StartToChat conversationUserId = " + conversationUserId + ", group conversation id = " + lastConversationId);
            Intent intent = new Intent(context, MessageChatActivity.class);
            Intent sourceIntent = context.getIntent();
            String action = sourceIntent.getAction();
            String type = sourceIntent.getType();
            if (action != null && type != null) {
                intent.setAction(action);
                if (action.equals("android.intent.action.SEND")) {
                    intent.setDataAndType((Uri) sourceIntent.getParcelableExtra("android.intent.extra.STREAM"), type);
                } else if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                    intent.setType(type);
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", sourceIntent.getParcelableArrayListExtra("android.intent.extra.STREAM"));
                }
            }
            if (lastConversationId != null) {
                intent.putExtra("extra_last_conversation_id", lastConversationId);
            }
            startChatActivity(context, intent, conversationUserId);
        }
    }

    /**
     * Same share forwarding, and the usernoinputcc flag is always added, whether true or false.
     */
    public static void startChatWithNoInputCc(Conversation conversation, Activity context, boolean isReview) {
        if (context != null) {
            String conversationUserId = conversation.getConversationUserId();
            TZLog.i(TAG, "StartToChat conversationUserId = " + conversationUserId);
            Intent intent = new Intent(context, MessageChatActivity.class);
            Intent sourceIntent = context.getIntent();
            String action = sourceIntent.getAction();
            String type = sourceIntent.getType();
            if (action != null && type != null) {
                intent.setAction(action);
                if (action.equals("android.intent.action.SEND")) {
                    intent.setDataAndType((Uri) sourceIntent.getParcelableExtra("android.intent.extra.STREAM"), type);
                } else if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                    intent.setType(type);
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", sourceIntent.getParcelableArrayListExtra("android.intent.extra.STREAM"));
                }
            }
            intent.putExtra("usernoinputcc", isReview);
            startChatActivity(context, intent, conversationUserId);
        }
    }

    public static void startChatInNewTask(Conversation conversation, Context context) {
        if (context != null) {
            String conversationUserId = conversation.getConversationUserId();
            TZLog.i(TAG, "StartToChat conversationUserId = " + conversationUserId);
            Intent intent = new Intent(context, MessageChatActivity.class);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context needs FLAG_ACTIVITY_NEW_TASK. No share data is forwarded.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startChatActivity(context, intent, conversationUserId);
        }
    }

    public static void enterChatForTalk(Conversation conversation, Activity context, boolean isTalk) {
        // Forwards no share data; only the talk flag is added.
        Intent intent = new Intent(context, MessageChatActivity.class);
        intent.putExtra(MessageChatActivity.EXTRA_IS_TALK, isTalk);
        startChatActivity(context, intent, conversation.getConversationUserId());
    }

    public static int countMessages(String conversationUserId){
        // Returns whatever MessageDbQuery.getLatestMessageId gives for the conversation.
        return MessageDbQuery.getLatestMessageId(conversationUserId);
    }

    /**
     * 指定位置开始加载聊天数据
     * @param mid
     */
    public static ArrayList initChatListWithMessage(String conversationUserId, int mid){
        ChatMgr.getInstance().clearMessages();//清空上次聊天记录
        messageOffset = 0;
        int dbTotal = MessageDbQuery.countMessagesInConversation(conversationUserId);
        // Fetches the messages around mid with the fixed arguments 5 and 15 rather than pageSize.
        // The counters are then set as in initChatListData: 100 in total and 12 returned give
        // remainingCount 88 and messageOffset 12.
        ArrayList ret = MessageDbQuery.getMessagesAroundId(conversationUserId, mid, "" + 5, "" + 15);
        int dbLoaded = 0;
        if (ret != null) {
            dbLoaded = ret.size();
        }
        remainingCount = dbTotal - dbLoaded;
        messageOffset += dbLoaded;
        TZLog.i(TAG, "ChatUtil...initForDBChatListWithMessage...DB_MESSAGE_LOAD="+ remainingCount + "...DB_MESSAGE_OFFSET=" + messageOffset);
        return ret;
    }

    /**
     * 加载在该ID之前的消息: onPull消息
     * @param mid
     */
    public static ArrayList loadMoreDBChatListBefore(String conversationUserId, int mid){
        // Fetches up to pageSize messages before mid. Only remainingCount goes down; messageOffset
        // does not move, so it still reflects the initial load plus any addOffset or
        // subtractOffset calls.
        ArrayList ret = MessageDbQuery.getMessagesBeforeId(conversationUserId, mid, pageSize + "");
        int loadCount = 0;
        if (ret != null) {
            loadCount = ret.size();
        }
        remainingCount = remainingCount - loadCount;
        TZLog.i(TAG, "ChatUtil...loadMoreForDBChatListDataBefor...DB_MESSAGE_LOAD=" + remainingCount);
        return ret;
    }

    /**
     * 加载在该ID之后的消息: onScrollBottom消息
     * @param mid
     */
    public static ArrayList loadMoreDBChatListAfter(String conversationUserId, int mid){
        ArrayList ret = MessageDbQuery.getMessagesAfterId(conversationUserId, mid, pageSize + "");
        int loadCount = 0;
        if (ret != null) {
            loadCount = ret.size();
        }
        // Uses the same remainingCount as the before-loader, so both directions count down a
        // single total.
        remainingCount = remainingCount - loadCount;
        TZLog.i(TAG, "ChatUtil...loadMoreForDBChatListDataBefor...DB_MESSAGE_LOAD=" + remainingCount);
        return ret;
    }

    public static ArrayList loadUnreadMessages(String conversationUserId) {
        // Reads unread messages without changing remainingCount or messageOffset.
        ArrayList ret = MessageDbQuery.getUnreadMessages(conversationUserId);
        int size = 0;
        if (ret != null) {
            size = ret.size();
        }
        TZLog.i(TAG, "ChatUtil...loadUnreadMsgForDBChatListData...count = " + size);
        return ret;
    }

    /**
     * 将已经结束的呼叫信息，从消息中，剔除掉
     */
    public static ArrayList filterEndedCallMessages(ArrayList messages) {
        // Removes, in place, call-state bubbles (type 263) whose state is 5, 8, 0 or 2, unless the
        // bubble belongs to the call that CallManager reports as current. The same list object is
        // returned.
        if (messages != null && !messages.isEmpty()) {
            int size = messages.size();
            for (int pos = 0; pos < size; pos++) {
                DTMessage Msg = (DTMessage) messages.get(pos);
                if (Msg.getMsgType() == 263) {
                    // The cast assumes that every message with type 263 is a
                    // DtCallStateBubbleMessage; any other class with that type would throw
                    // ClassCastException.
                    DtCallStateBubbleMessage msg = (DtCallStateBubbleMessage) Msg;
                    int callState = msg.getCallState();
                    if (callState == 5
                            || callState == 8
                            || callState == 0
                            || callState == 2) {
                        //检查当前call和消息里的call是同一个，那么说明当前正在打，不能删除信息。
                        DTCall call = CallManager.getInstance().getCurrentCall();
                        if(call==null || !call.getCallId().equals(msg.getCallId())){
                            // After a removal, size shrinks and pos steps back, so the element
                            // that moved into this index is checked next. For example, with [A, B,
                            // C] and B removed at index 1, size becomes 2 and pos goes to 0 and
                            // then 1, so C is examined.
                            messages.remove(pos);
                            size--;
                            pos--;
                        }
                    }
                }
            }
        }
        return messages;
    }

    public static void setCursorPosition(int cursorPosition){
        ChatUtil.cursorPosition = cursorPosition;
    }

    public static void startChatActivity(Context context, Intent intent, String conversationUserId) {
        // Every start helper ends here: ChatMgr gets the conversation id before the activity
        // starts. FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from receiving
        // onUserLeaveHint for this launch.
        ChatMgr.getInstance().setCurrentConversationUserId(conversationUserId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    public static void startChatAtMessage(String conversationUserId, int messageId, Context context) {
        if (context != null) {
            TZLog.i(TAG, "StartToChat conversationUserId = " + conversationUserId);
            Intent intent = new Intent(context, MessageChatActivity.class);
            // Passes the target message id in extra_cur_message_id; no share data is forwarded.
            intent.putExtra("extra_cur_message_id", messageId);
            startChatActivity(context, intent, conversationUserId);
        }
    }
}
