/*
 * Stores inbound SMS that arrived blocked or held back in the BlockedInboundSms table, and later
 * delivers them into chats once their cost has been reported to the server. Incoming messages
 * enter through onReceiveBlockMessage, which assigns block type 1, 2 or 3 and stores the row. For
 * held messages it also keeps a per-conversation tip message in dt_message whose content is the
 * pending count. A retrieve (retrieveBlockedSmsForConversation, smsType 1) or a receive
 * (receiveInboundSmsForConversation) first makes sure an SMS gateway is cached, then picks as many
 * messages as getScale covers and reports them through TpClient; onSmsReportResponse then delivers
 * receivedMessages and deletes their rows. isHandling is the lock shared by that flow. Table work
 * runs on MainLooperThread, pricing runs on DTBackgroundThread, and UI work and EventBus handlers
 * run on the main thread.
 */
package me.core.app.im.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import app.conversation.Conversation;
import app.conversation.ConversationUtil;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import app.callhistory.db.MainLooperThread;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MessageDbQuery;
import app.dialog2.DialogManager;
import app.dialog2.ExtendPrivatePhoneDialog;
import app.sms.SmsManager;
import stats.AnalyticsTracker;
import me.core.app.im.activity.CallActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.datatype.DTSMSReportCmd;
import me.core.app.im.event.CanGetInboundSMSEvent;
import me.core.app.im.event.GetMyBalanceEvent;
import me.core.app.im.event.GetSMSGatewayEvent;
import me.core.app.im.event.ReceiveBlockedSMSEvent;
import me.core.app.im.event.RefreshChatBySyncInboundSMSEvent;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockInboundSmsManager {
    /**
     * In-memory copy of the type 1 and type 2 rows returned by getAllBlockedMessages.
     * setBlockedMessages refills this same list object instead of replacing it, so a reference
     * obtained from getBlockedMessages stays current.
     */
    public ArrayList blockedMessages = null;			// blocked dtsmstoappmessage
    /**
     * Messages handed to retrieveBlockedSmsForConversation. If that request has to wait for a
     * gateway query, handleGetSMSGatewayEvent reads this list to resume with smsType 1.
     */
    public ArrayList retrievingMessages = null;		// retrieve dtsmstoappmessage
    /**
     * Decides which show method onSmsReportResponse calls and what handleGetSMSGatewayEvent
     * resumes. Only the two request methods assign it and nothing sets it back to 0, so it keeps
     * the value of the last request.
     */
    public int smsType = 0; 				// 1: retrieve, 2: enter chat view
    /**
     * Batch picked by calculateReceiveInboundSms, in reverse order; onSmsReportResponse delivers
     * whatever it holds. It is created on first use and cleared before each refill.
     */
    public ArrayList receivedMessages = null; 		// dtsmstoappmessage after calculator
    /**
     * Conversation whose request is waiting for an SMS gateway. For smsType 2 the gateway handler
     * reloads that conversation's rows by this id.
     */
    public String pendingConversationId = null; 		// get smsgateway
    /**
     * Sent in the refresh event at the end of showSensitiveSmsToUser. It is set only through
     * setSyncConversationId, so it can still be null at that point.
     */
    public String syncConversationId = null;
    /**
     * Null whenever no timeout is running: resetState, the gateway handler and onSmsReportResponse
     * null it after stopping it, and the timer's own callback nulls it when it fires.
     */
    public DTTimer timeoutTimer;
    /**
     * Lock for the retrieve and receive flow; both request methods refuse to start while it is
     * true. It is released by resetState, the timeout, showNetworkPoorToast, a failed gateway
     * query that a request waited on, a missing or non-type-3 conversation, or the balance event
     * after delivery.
     */
    public boolean isHandling = false;
    /**
     * Set only when the delayed balance request after a delivery is sent. handleGetMyBalanceEvent
     * releases isHandling only while this is true, so unrelated balance events leave the lock
     * alone.
     */
    public boolean balanceRefreshPending = false;
    /**
     * True while a request waits for querySMSGatewayOfPhoneNumber. The gateway handler resumes or
     * fails a request only when this is set, so lookups started by onReceiveBlockedMessage resume
     * nothing.
     */
    public boolean gatewayQueryPending = false;
    public long lastUpdateTime = 0L;
    public ArrayList pendingMessages = new ArrayList();
    /**
     * Most recent tip dialog. showSmsDialog replaces it on every call, and setDialog can overwrite
     * it from outside.
     */
    public ExtendPrivatePhoneDialog dialog;

    public BlockInboundSmsManager() {
        this.retrievingMessages = new ArrayList();
        this.blockedMessages = new ArrayList();
        this.isHandling = false;
        // Only SingletonHolder builds this, so the EventBus setup below runs once.
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            return;
        }
        // Registering lets the two @Subscribe handlers receive GetMyBalanceEvent and
        // GetSMSGatewayEvent. EventBus rejects a second registration of the same subscriber, which
        // the check above avoids.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first read of instance, as in getInstance.
     */
    public abstract static class SingletonHolder {
        public static BlockInboundSmsManager instance = new BlockInboundSmsManager();
    }

    public static BlockInboundSmsManager getInstance() {
        return BlockInboundSmsManager.SingletonHolder.instance;
    }

    /**
     * Removes the rows of every block type for one conversation, with no date limit. A null or
     * empty id returns before the table is touched.
     */
    public void deleteBlockedSmsByConversationId(String conversationId) {
        if (StringUtils.isEmpty(conversationId)) {
            return;
        }
        int raws = DatabaseHelper.getInstance().getWritableDatabaseSafe().delete("BlockedInboundSms", "conversationId=?", new String[] { conversationId });
        TZLog.d("BlockInboundSMSManager", "deleteBlockedSmsByConversationId, deleteRaws:" + raws);
    }

    /**
     * Concatenates the type 1 rows and then the type 2 rows, each newest first, so the result is
     * not sorted by time across the two types. Type 3 rows are left out.
     */
    public ArrayList getAllBlockedMessages() {
        ArrayList pendingList = queryBlockedSms(null, 1, null);
        ArrayList notifyList = queryBlockedSms(null, 2, null);
        ArrayList updatedMessages = new ArrayList(pendingList);
        updatedMessages.addAll(notifyList);
        return updatedMessages;
    }

    /**
     * Caps the count at 50, the number trimBlockedSms keeps per block type. The list itself can
     * hold up to 50 rows of each of types 1 and 2.
     */
    public int getBlockedMessageCount() {
        if ((blockedMessages == null) || (blockedMessages.isEmpty())) {
            return 0;
        }
        int count = blockedMessages.size();
        return count > 50 ? 50 : count;
    }

    public ArrayList getBlockedMessages() {
        return blockedMessages;
    }

    /**
     * Copies into the existing list rather than assigning it, so callers holding the list see the
     * change; null just clears it.
     */
    public void setBlockedMessages(ArrayList blockedMessages) {
        this.blockedMessages.clear();
        if (blockedMessages != null) {
            this.blockedMessages.addAll(blockedMessages);
        }
    }

    /**
     * Returns rows of one block type from the last 30 days, newest first, optionally narrowed to a
     * conversation, a target number or both; a null or empty filter is left out of the query.
     * Older rows stay in the table but are never returned here.
     */
    public ArrayList queryBlockedSms(String conversationId, int blockType, String targetNumber) {
        long firstTime = System.currentTimeMillis();
        // 2,592,000,000 ms is 30 days, so a row stamped 31 days ago falls outside the window.
        long timestamp = firstTime - 2592000000L;
        ArrayList messages = new ArrayList();

        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        // blockType and the cutoff are numbers written straight into the SQL. The two string
        // filters go in as bound arguments, added in the same order as their placeholders.
        StringBuilder sql = new StringBuilder("select * from BlockedInboundSms where blockType=");
        sql.append(blockType);
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (!StringUtils.isEmpty(conversationId)) {
            sql.append(" and conversationId=?");
            selectionArgs.add(conversationId);
        }
        if (!StringUtils.isEmpty(targetNumber)) {
            sql.append(" and targetNumber=?");
            selectionArgs.add(targetNumber);
        }
        sql.append(" and timeStamp>" + timestamp + " order by timeStamp desc");

        Cursor cursor = database.rawQuery(sql.toString(), selectionArgs.toArray(new String[0]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    DtSmsToAppMessage item = readBlockedSms(cursor);
                    messages.add(item);
                }
            }
            cursor.close();
        }
        TZLog.i("BlockInboundSMSManager", "getBlockedSMS " + "conversationId" + " = " + conversationId + ", " + "blockType" + " = " + blockType + ", " + "size" + " = " + messages.size());
        return messages;
    }

    /**
     * Looks up the tip row in dt_message for the message's conversation: block type 2 maps to the
     * inbound tip, 3 to the sensitive tip, and any other type yields null. The lookup can also
     * rewrite or delete the tip, as findTipMessage does.
     */
    public final DTMessage findExistingMessage(DtSmsToAppMessage smsMessage)
    {
        DTMessage existingMessage = null;
        String conversationId = ConversationUtil.makeSmsConversationId(smsMessage.getTargetNumber(), smsMessage.getFromNumber());

        if (smsMessage.getBlockType() == 2) {
            existingMessage = getInboundTipMessage(conversationId);
        } else {
            if (smsMessage.getBlockType() == 3) {
                existingMessage = getSensitiveTipMessage(conversationId);
            }
        }
        return existingMessage;
    }

    /**
     * Builds one placeholder per id after the sender; for ids a, b and c the clause is "in (?, ?,
     * ?)" and the arguments are senderId, a, b, c. The list must hold at least one id, because the
     * first is read before the loop. Returns null, not an empty list, when no row matches.
     */
    public ArrayList queryBlockedSmsByMsgIds(String senderId, ArrayList msgIds) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        Object[] datas = msgIds.toArray();
        String[] selectionArgs = new String[datas.length + 1];
        selectionArgs[0] = String.valueOf(senderId);
        StringBuilder builder = new StringBuilder();
        builder.append('(').append('?');
        selectionArgs[1] = String.valueOf(datas[0]);
        for (int i = 1; i < datas.length; i++) {
            builder.append(", ?");
            selectionArgs[i + 1] = String.valueOf(datas[i]);
        }
        String sql = String.format("select * from BlockedInboundSms where senderId=? and msgId in %s", builder.append(')').toString());
        TZLog.i("BlockInboundSMSManager", "getBlockedSMS sql: " + sql);
        ArrayList messages = null;
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                messages = new ArrayList();
                while (cursor.moveToNext()) {
                    DtSmsToAppMessage message = readBlockedSms(cursor);
                    messages.add(message);
                }
            }
            cursor.close();
        }
        return messages;
    }

    /**
     * Counts one conversation's rows of a block type inside the same 30-day window as
     * queryBlockedSms. A null cursor counts as 0.
     */
    public int countBlockedSms(String conversationId, int blockType) {
        long fisrtTime = System.currentTimeMillis();
        long timestamp = fisrtTime - 2592000000L;

        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        Cursor cursor = database.rawQuery("select _id from BlockedInboundSms where blockType=" + blockType + " " + "and conversationId=? and timeStamp>" + timestamp + " order by timeStamp desc", new String[] { String.valueOf(conversationId) });
        if (cursor != null) {
            int result = cursor.getCount();
            cursor.close();
            return result;
        }
        return 0;
    }

    public DTMessage getSensitiveTipMessage(String conversationId) {
        return findTipMessage(conversationId, 3, 1048626);
    }

    public DTMessage getInboundTipMessage(String conversationId) {
        return findTipMessage(conversationId, 2, 1048608);
    }

    /**
     * Loads the first dt_message row of tipMsgType for the conversation and brings its content,
     * the pending count, in line with countBlockedSms for blockType. When no blocked rows remain,
     * the stale tip row is deleted and null is returned, so callers treat a missing tip and an
     * emptied one alike.
     */
    public DTMessage findTipMessage(String conversationId, int blockType, int tipMsgType) {
        DTMessage message = null;
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String querySql = "select * from dt_message where conversationId=? and type=" + tipMsgType;
        Cursor cursor = database.rawQuery(querySql, new String[] { String.valueOf(conversationId) });
        if (cursor != null) {
            if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                DTMessage tipMessage = MessageDbQuery.createMessageFromCursor(cursor);
                int inboundSmsCount = countBlockedSms(conversationId, blockType);
                if (inboundSmsCount > 0) {
                    String countStr = String.valueOf(inboundSmsCount);
                    // For example, a tip reading "3" with two rows left becomes "2" and is written
                    // back on MainLooperThread; an equal count skips the write.
                    if (!tipMessage.getContent().equals(countStr)) {
                        tipMessage.setContent(countStr);
                        saveMessageAsync(tipMessage);
                    }
                    message = tipMessage;
                } else {
                    TZLog.i("BlockInboundSMSManager", "block sms is null, but tip message is exsits, so delete tip message, conversation: " + conversationId);
                    String deleteSql = "delete from dt_message where conversationId = ? and msgId = ? and senderId = ?;";
                    // The delete matches conversation, msgId and senderId, the same key that
                    // saveMessageRecord replaces on.
                    database.execSQL(deleteSql, new String[]{conversationId, tipMessage.getMsgId(), tipMessage.getSenderId()});
                }
            }
            cursor.close();
        }
        if (message != null) {
            TZLog.i("BlockInboundSMSManager", "get inbound sms message count: " + message.getContent());
        }
        return message;
    }

    /**
     * Loads the conversation's rows of block type msgType on MainLooperThread and hands them to
     * calculateReceiveInboundSms. With no rows the flow ends here: resetState releases the lock
     * and, for types 1 and 3, the waiting dialog is closed on the main thread.
     */
    public final void receiveInboundSms(final String conversationId, final int msgType) {
        MainLooperThread.getInstance().post(new Runnable()
        {
            public void run()
            {
                ArrayList smsMessages = queryBlockedSms(conversationId, msgType, null);
                if ((smsMessages == null) || (smsMessages.isEmpty())) {
                    TZLog.i("BlockInboundSMSManager", "getReceveInboundSMS block sms is empty, conversation id: " + conversationId + ", msgType:" + msgType);
                    resetState();
                    if ((msgType == 1) || (msgType == 3))
                    {
                        DTApplication.getInstance().executeInMainthread(new Runnable()
                        {
                            public void run()
                            {
                                dismissWaitingDialog();
                            }
                        });
                    }
                } else {
                    calculateReceiveInboundSms(smsMessages);
                }
            }
        });
    }

    /**
     * Starts a receive for an SMS chat only when no flow is running and getScale is at least 5.0;
     * otherwise it writes a log line and leaves isHandling untouched. The lock is taken before the
     * conversation checks and given back if the conversation is missing or is not type 3.
     */
    public void receiveInboundSmsForConversation(String conversationId, int type)
    {
        AnalyticsTracker.getInstance().sendEvent("inbound_sms", "get_inbound_sms_enter_chat", null, 0L);
        float credits = DtAppInfo.getInstance().getScale();
        if ((!this.isHandling) && !(credits < 5.0F)) {
            this.isHandling = true;
            Conversation conversation = ConversationMgr.getInstance().getConversation(conversationId);
            if (conversation == null) {
                isHandling = false;
                return;
            }
            if (conversation.getType() == 3) {
                smsType = type;
                GroupConversation smsChatConversation = (GroupConversation)conversation;
                // The gateway key is the chat's first phone number plus its owner id, the same
                // peer-then-own-number order that the retrieve path passes as fromNumber,
                // targetNumber.
                String number = (String)smsChatConversation.getPhoneNumbers().get(0);
                String ownerId = smsChatConversation.getOwnerId();
                SMSGatewayItem gatewayItem = SmsManager.getInstance().getSMSGateway(number, ownerId);
                // With no cached gateway the request is parked. gatewayQueryPending and
                // pendingConversationId let handleGetSMSGatewayEvent resume it with
                // receiveInboundSms once the query succeeds.
                if (gatewayItem == null) {
                    gatewayQueryPending = true;
                    pendingConversationId = conversationId;
                    SmsManager.getInstance().querySMSGatewayOfPhoneNumber(number, ownerId);
                    startTimeoutTimer();
                    TZLog.i("BlockInboundSMSManager", "receiveInboundSMSForConversation gateway item is null, query now. conversationId: " + conversationId);
                    return;
                }
                receiveInboundSms(conversationId, type);
                // The 20-second timer covers the whole receive. onSmsReportResponse or any gateway
                // event stops it; if neither comes, it clears isHandling.
                startTimeoutTimer();
            } else {
                isHandling = false;
            }
        } else {
            TZLog.i("BlockInboundSMSManager", "receiveInboundSMSForConversation is wait for refresh balance or credit is less than 5, credit: " + credits);
        }
    }

    public ArrayList getRetrievingMessages()
    {
        return retrievingMessages;
    }

    /**
     * Same copy-into-place rule as setBlockedMessages; null just clears.
     */
    public void setRetrievingMessages(ArrayList retrievingMessages) {
        this.retrievingMessages.clear();
        if (retrievingMessages != null)
            this.retrievingMessages.addAll(retrievingMessages);
    }

    public void setSyncConversationId(String conversationId) {
        syncConversationId = conversationId;
    }

    /**
     * Gives the amount that calculateReceiveInboundSms compares against getScale, by dividing the
     * fee by getCredits with a floor on the divisor. Fee 0.5 over 0.25 gives 2.0; with getCredits
     * at 0 the divisor becomes 0.02, so 0.5 costs 25.
     */
    public float calculateCreditCost(float credits) {
        float creditsBalance = DtAppInfo.getInstance().getCredits();
        if (creditsBalance < 1.0E-5) {
            creditsBalance = 0.02F;
        }
        return credits / creditsBalance;
    }

    /**
     * On DTBackgroundThread, keeps the leading run of messages whose summed cost stays within
     * getScale, stores them reversed in receivedMessages and reports them with deductCredits. The
     * order of the input therefore decides which messages are paid for first. If even the first
     * message is unaffordable, resetState ends the flow.
     */
    public void calculateReceiveInboundSms(final ArrayList smsMessages) {
        if ((smsMessages == null) || (smsMessages.isEmpty())) {
            return;
        }
        DTBackgroundThread.getInstance().post(new Runnable() {
            public void run() {
                // The affordable total is read once, at the start of the run.
                float credits = DtAppInfo.getInstance().getScale();

                ArrayList messages = new ArrayList();
                float creditsCost = 0.0F;
                Iterator iterator = smsMessages.iterator();
                while (iterator.hasNext()) {
                    DtSmsToAppMessage smsMessage = (DtSmsToAppMessage)iterator.next();
                    float cost = calculateCreditCost(smsMessage.getSmsFee());
                    creditsCost += cost;
                    // With getScale 5 and costs 2, 2, 2, the first two bring the total to 4. The
                    // third would make it 6, so its cost is taken back and the loop stops, even if
                    // a later, cheaper message would fit.
                    if (credits - creditsCost >= 0.0F) {
                        messages.add(smsMessage);
                    } else {
                        creditsCost -= cost;
                        break;
                    }
                }
                TZLog.i("BlockInboundSMSManager", "calculateReceiveInboundSMS total get sms count: " + messages.size() + ", used credits: " + creditsCost + ", total credits: " + credits);
                if (messages.isEmpty())
                    resetState();
                else {
                    DtSmsToAppMessage smsMessage = (DtSmsToAppMessage)messages.get(0);
                    String number = smsMessage.getFromNumber();
                    String conversationId = ConversationUtil.makeSmsConversationId(smsMessage.getTargetNumber(), number);
                    TZLog.i("BlockInboundSMSManager", "calculateReceiveInboundSMS there has some inbound sms for conversation: " + conversationId + ", blockType:" + smsMessage.getBlockType() + ", received sms count: " + messages.size());

                    // Reversing puts the last picked message first. For rows from queryBlockedSms,
                    // which come newest first, delivery then runs from oldest to newest.
                    int i = messages.size() - 1;

                    if (receivedMessages == null) {
                        receivedMessages = new ArrayList();
                    }
                    receivedMessages.clear();

                    for (; i >= 0; i--)
                        receivedMessages.add((DtSmsToAppMessage)messages.get(i));

                    // onSmsReportResponse later delivers whatever receivedMessages holds, so the
                    // list is rebuilt from exactly these messages before the report is sent.
                    deductCredits(messages);
                }
            }
        });
    }

    /**
     * Delivers a batch from onSmsReportResponse into its SMS chat, lowers the inbound tip count,
     * refreshes the chat and deletes the delivered rows. The conversation is taken from the first
     * message, so the batch is expected to share one sender and one target.
     */
    public void showInboundSmsToUser(ArrayList smsMessages, boolean isSync)
    {
        AnalyticsTracker.getInstance().sendEvent("inbound_sms", "show_inbound_sms", null, 0L);
        if ((smsMessages == null) || (smsMessages.isEmpty())) {
            return;
        }
        String fromNumber = ((DtSmsToAppMessage)smsMessages.get(0)).getFromNumber();
        String targetNumber = ((DtSmsToAppMessage)smsMessages.get(0)).getTargetNumber();
        int inboundSmsCount = smsMessages.size();
        String conversationId = ConversationUtil.makeSmsConversationId(targetNumber, fromNumber);
        Iterator iterator = smsMessages.iterator();
        while (iterator.hasNext()) {
            DtSmsToAppMessage smsMessage = (DtSmsToAppMessage)iterator.next();
            TZLog.d("BlockInboundSMSManager", "get inbound sms, content: " + smsMessage.getContent());
            SmsManager.getInstance().onReceiveSmsMessage(smsMessage);
        }
        // Runs before the rows are deleted. The tip content is recounted from the table and so
        // still includes this batch, and subtracting inboundSmsCount leaves the remainder.
        updateInboundSmsCount(inboundSmsCount, conversationId);

        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshChatBySyncInboundSMSEvent(conversationId));
        deleteBlockedSmsAsync(smsMessages);
        if (isSync) {
            MultipleDeviceSyncManager.getInstance().syncInboundSms(fromNumber, smsMessages);
        }
        // The lock stays held after delivery. Five seconds later a balance request is sent with
        // balanceRefreshPending set, and handleGetMyBalanceEvent releases isHandling when that
        // answer arrives.
        this.isHandling = true;

        DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
            public void run() {
                balanceRefreshPending = true;
                TpClient.getInstance().getMyBalance();
            }
        }
                , 5000L);
    }

    /**
     * Delivers a retrieved batch, closes the waiting dialog and hands the rows to
     * deleteBlockedSmsAfterRetrieve, which also refreshes the blocked list. With an empty batch it
     * only closes the dialog. The lock is released through the same delayed balance step as in
     * showInboundSmsToUser.
     */
    public void showBlockedSmsToUser(ArrayList smsMessages, boolean isSync)
    {
        if ((smsMessages == null) || (smsMessages.isEmpty()))
        {
            dismissWaitingDialog();
            return;
        }
        TZLog.i("BlockInboundSMSManager", "showBlockedSmsToUser");
        String fromNumber = ((DtSmsToAppMessage)smsMessages.get(0)).getFromNumber();
        Iterator iterator = smsMessages.iterator();
        while (iterator.hasNext()) {
            DtSmsToAppMessage smsMessage = (DtSmsToAppMessage)iterator.next();
            TZLog.d("BlockInboundSMSManager", "showBlockedSmsToUser, content: " + smsMessage.getContent());
            SmsManager.getInstance().onReceiveSmsMessage(smsMessage);
        }
        dismissWaitingDialog();
        deleteBlockedSmsAfterRetrieve(smsMessages, isSync);
        if (isSync) {
            MultipleDeviceSyncManager.getInstance().syncInboundSms(fromNumber, smsMessages);
        }
        this.isHandling = true;
        DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable()
        {
            public void run() {
                balanceRefreshPending = true;
                TpClient.getInstance().getMyBalance();
            }
        }
                , 5000L);
    }

    /**
     * Builds a new dialog for the conversation on each call. It is shown at once only while the
     * app is in the foreground and the current activity is not a CallActivity; otherwise
     * DialogManager queues it. A null or empty id does nothing.
     */
    public final void showSmsDialog(String conversationId) {
        if ((conversationId == null) || (conversationId.isEmpty())) {
            return;
        }
        if (dialog != null) {
            dialog = null;
        }
        if (dialog == null) {
            dialog = new ExtendPrivatePhoneDialog(conversationId);
            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (!DTApplication.getInstance().isAppInBackground()
                    && (activity == null || !(activity instanceof CallActivity))) {
                dialog.showDialog(activity);
                return;
            }
            // show it later when the app is in background or a call is on screen
            DialogManager.getInstance().enqueue(dialog);
        }
    }

    /**
     * Delivers held sensitive messages oldest first, then clears what marked them as pending: the
     * pending message of each affected conversation, every in-memory message of type 1048626 or
     * 1048629 in the sorted list, and the rows in BlockedInboundSms. The list passed in is sorted
     * in place.
     */
    public void showSensitiveSmsToUser(ArrayList messages)
    {
        if ((messages == null) || (messages.isEmpty())) {
            return;
        }
        Collections.sort(messages, new Comparator<DtSmsToAppMessage>()
        {
            public int compare(DtSmsToAppMessage o1, DtSmsToAppMessage o2) {
                return Long.compare(o1.getMsgTime(), o2.getMsgTime());
            }
        });
        ArrayList sensitiveIds = new ArrayList();
        Iterator iterator = messages.iterator();
        String conversationId;
        while (iterator.hasNext())
        {
            DtSmsToAppMessage message = (DtSmsToAppMessage)iterator.next();
            TZLog.d("BlockInboundSMSManager", "showSensitiveSmsToUser, conversationId:" + message.getConversationId());
            conversationId = message.getConversationId();
            // Distinct non-empty conversation ids are gathered so that each conversation's pending
            // message is cleared once below.
            if ((!StringUtils.isEmpty(conversationId)) && (!sensitiveIds.contains(conversationId))) {
                sensitiveIds.add(conversationId);
            }
            SmsManager.getInstance().onReceiveSmsMessage(message);
        }
        dismissWaitingDialog();
        ArrayList conversations = ConversationMgr.getInstance().getConversationList();
        if (conversations != null) {
            iterator = conversations.iterator();
            while (iterator.hasNext()) {
                Conversation conversation = (Conversation)iterator.next();
                if (sensitiveIds.contains(conversation.getConversationId())) {
                    TZLog.d("BlockInboundSMSManager", "showSensitiveSmsToUser, setSensitiveSMS null.");
                    conversation.setPendingMessage(null);
                }
            }
        }

        // Matches are collected first and removed after the loop, because removing from the list
        // while iterating it would throw ConcurrentModificationException. This pass covers every
        // conversation, not only those in the batch.
        ArrayList removeMessages = new ArrayList();
        ArrayList messageList = ChatMgr.getInstance().getSortedMessages();
        if (messageList != null) {
            iterator = messageList.iterator();
            while (iterator.hasNext()) {
                DTMessage message = (DTMessage)iterator.next();
                if ((message.getMsgType() == 1048626) || (message.getMsgType() == 1048629)) {
                    removeMessages.add(message);
                }
            }
            messageList.removeAll(removeMessages);
        }

        deleteSensitiveSmsAfterRetrieve(messages);
        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshChatBySyncInboundSMSEvent(syncConversationId));
    }

    /**
     * Finds the type 1048629 rows in dt_message whose msgId is in the list; for three ids the
     * clause is "in (?,?,?)". Returns null for a null or empty list, and otherwise a list that may
     * be empty.
     */
    public ArrayList querySensitiveMessagesByIds(ArrayList messageIds)
    {
        if ((messageIds == null) || (messageIds.isEmpty())) {
            TZLog.d("BlockInboundSMSManager", "getSensitivedInfoSmsByMsgId, messageIds is empay.");
            return null;
        }
        TZLog.i("BlockInboundSMSManager", "getSensitivedInfoSmsByMsgId, messageIds size:" + messageIds.size());
        // find message on dt_message
        ArrayList messages = new ArrayList();
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        StringBuilder buiilder = new StringBuilder("(");
        String[] selectionArgs = new String[messageIds.size()];
        for (int i = 0; i < messageIds.size(); i++) {
            String messageId = (String)messageIds.get(i);
            TZLog.d("BlockInboundSMSManager", "getSensitivedInfoSmsByMsgId, message id：" + messageId);
            selectionArgs[i] = String.valueOf(messageId);
            if (i == messageIds.size() - 1) {
                buiilder.append("?)");
            } else {
                buiilder.append("?,");
            }
        }
        String sql = "select * from dt_message where msgId in " + buiilder.toString() + " and type=" + 1048629;
        TZLog.d("BlockInboundSMSManager", "getSensitivedInfoSmsByMsgId, sql：" + sql);
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    DTMessage message = MessageDbQuery.createMessageFromCursor(cursor);
                    if (message != null) {
                        messages.add(message);
                    }
                }
            }
            cursor.close();
        }
        return messages;
    }

    /**
     * Returns the part before the bar only when the string splits into exactly two parts. "a|b"
     * gives "a", while "a|b|c", "a" and "a|" give null, because split drops the trailing empty
     * part of "a|".
     */
    public String extractFirstToken(String extendInfo)
    {
        if ((extendInfo != null) && (extendInfo.split("\\|").length == 2)) {
            return extendInfo.split("\\|")[0];
        }
        return null;
    }

    public void handleApplyExtendYearResponse(DTOrderPrivateNumberResponse response) {
        TZLog.i("BlockInboundSMSManager", "handleApplyExtendYearPhoneNumberResponse, errorCode:" + response.getErrCode());
    }

    /**
     * For each type 3 conversation that is not system owned and whose owner id is one of the
     * user's private numbers, loads that number's held sensitive messages. A number that owns
     * several conversations is processed once per conversation.
     */
    public void handleBindPhoneNumbers() {
        ArrayList conversations = ConversationMgr.getInstance().getConversationList();
        Iterator iterator = conversations.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = (Conversation)iterator.next();
            if (conversation.getType() != 3) {
                continue;
            }
            GroupConversation smsChatMessage = (GroupConversation)conversation;
            if (smsChatMessage.isSystemOwner()) {
                continue;
            }
            String privateNumber = smsChatMessage.getOwnerId();
            PrivatePhoneItemOfMine item = PrivatePhoneNumberManager.getInstance().findNumber(privateNumber);
            if (item != null) {
                TZLog.i("BlockInboundSMSManager", "SubUpgrade, handleBindPhoneNumber privateNumber " + privateNumber);
                getInstance().receiveSensitiveSms(privateNumber);
            }
        }
    }

    public void receiveSensitiveSms(String privatePhoneNumber)
    {
        TZLog.i("BlockInboundSMSManager", "receiveSensitiveSms, privatePhoneNumber:" + privatePhoneNumber);
        loadSensitiveSmsByTargetNumber(privatePhoneNumber);
    }

    /**
     * Runs on MainLooperThread. A row with the same sender and msgId is skipped, so a repeated
     * delivery is stored once. Content is encrypted here and decrypted in readBlockedSms; senderId
     * is written as fromNumber, which the deletes match on.
     */
    public final void saveBlockedSms(final DtSmsToAppMessage smsMessage)
    {
        MainLooperThread.getInstance().post(new Runnable()
        {
            public void run() {
                if (hasBlockedSms(smsMessage.getFromNumber(), smsMessage.getMsgId())) {
                    return;
                }
                ContentValues cv = new ContentValues();
                // The stored conversationId is rebuilt from the target and sender numbers rather
                // than taken from the message, so deletes and counts by conversation line up with
                // makeSmsConversationId.
                String conversationId = ConversationUtil.makeSmsConversationId(smsMessage.getTargetNumber(), smsMessage.getFromNumber());
                cv.put("conversationId", conversationId);
                cv.put("blockType", smsMessage.getBlockType());
                cv.put("content", DtUtil.encryptText(smsMessage.getContent()));
                cv.put("flag", smsMessage.getFlag());
                cv.put("fromNumber", smsMessage.getFromNumber());
                cv.put("hopeNumber", smsMessage.getHopNumber());
                cv.put("isGroupChat", smsMessage.isGroupChat() ? 1 : 0);
                cv.put("msgId", smsMessage.getMsgId());
                cv.put("smsType", smsMessage.getSmsType());
                cv.put("targetNumber", smsMessage.getTargetNumber());
                cv.put("time", smsMessage.getMsgTime());
                cv.put("type", smsMessage.getMsgType());
                cv.put("version", smsMessage.getVersion());
                cv.put("senderId", smsMessage.getFromNumber());
                cv.put("extendInfo", smsMessage.getExtendInfo());
                // timeStamp is the column the 30-day window filters and trimBlockedSms orders by.
                // Both receive paths set it to the local arrival time just before saving.
                cv.put("timeStamp", smsMessage.getMsgTimestamp());
                cv.put("mmsContent", smsMessage.getMmsContent());
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                database.insert("BlockedInboundSms", null, cv);
                // Trimming after every insert keeps at most 50 rows of this block type.
                trimBlockedSms(smsMessage.getBlockType());
            }
        });
    }

    /**
     * Delete then insert works as an upsert keyed by conversationId, senderId and msgId. Callers
     * reach this through saveMessageAsync or RefreshConversationTask on MainLooperThread.
     */
    public final void saveMessageRecord(DTMessage message) {
        ContentValues cv = new ContentValues();
        cv.put("conversationId", message.getConversationId());
        cv.put("conversationUserId", message.getConversationUserId());
        cv.put("type", message.getMsgType());
        cv.put("isGroupChat", false);
        cv.put("content", message.getContent());
        cv.put("timestamp", message.getMsgTimestamp());
        cv.put("isRead", message.getIsReadFlag());
        cv.put("time", message.getMsgTime());
        cv.put("senderId", message.getSenderId());
        cv.put("msgId", message.getMsgId());
        SQLiteDatabase warpper = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        warpper.delete("dt_message", "conversationId=? and senderId=? and msgId=?", new String[] { message.getConversationId(), message.getSenderId(), message.getMsgId() });
        warpper.insert("dt_message", null, cv);
    }

    /**
     * Only block type 3 gets this companion message; any other type returns null, and callers use
     * that to skip it. A missing conversation is first created as not blocked.
     */
    public final DTMessage buildSensitiveInfoMessage(Conversation con, DtSmsToAppMessage smsMessage) {
        TZLog.d("BlockInboundSMSManager", "createSensitivedInfoMessage, message blockType:" + smsMessage.getBlockType());
        if (smsMessage.getBlockType() != 3) {
            return null;
        }
        if (con == null) {
            con = ConversationUtil.createSmsConversationInternal(false, smsMessage.getTargetNumber(), smsMessage.getFromNumber());
        }

        DTMessage message = new DTMessage();
        // The SMS msgId is reused, which is how querySensitiveMessagesByIds finds this row again
        // later. The content is stored encrypted.
        message.setMsgId(smsMessage.getMsgId());
        message.setConversationUserId(con.getConversationUserId());
        message.setConversationId(con.getConversationId());
        message.setMsgType(1048629);
        message.setMsgTime(smsMessage.getMsgTime());
        message.setMsgTimestamp(smsMessage.getMsgTimestamp());
        message.setContent(DtUtil.encryptText(smsMessage.getContent()));
        message.setIsRead(1);
        message.setSenderId(smsMessage.getFromNumber());
        return message;
    }

    /**
     * Builds the tip message with a fresh msgId from TpClient, content "1" (which
     * InsertTipMessageTask replaces with the real count), and unread. Type 2 becomes 1048608 and
     * the conversation's notice; type 3 becomes 1048626 and its pending message; for any other
     * type no message type is set here.
     */
    public final DTMessage buildInboundSmsMessage(Conversation con, DtSmsToAppMessage smsMessage) {
        DTMessage message = new DTMessage();

        if (con == null) {
            TZLog.d("BlockInboundSMSManager", "createInboundSMSMessage, con is null.");
            boolean isBlocked = false;
            if (smsMessage.isBlocked()) {
                isBlocked = true;
            }
            // When the conversation has to be created, a type 3 message never creates it as
            // blocked, even if the message is flagged blocked.
            if (smsMessage.getBlockType() == 3) {
                isBlocked = false;
            }
            con = ConversationUtil.createSmsConversationInternal(isBlocked, smsMessage.getTargetNumber(), smsMessage.getFromNumber());
        }
        TZLog.d("BlockInboundSMSManager", "createInboundSMSMessage, conversationType:" + con.getType());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setConversationUserId(con.getConversationUserId());
        message.setConversationId(con.getConversationId());
        message.setMsgTime(smsMessage.getMsgTime());
        message.setMsgTimestamp(smsMessage.getMsgTimestamp());

        message.setContent("1");
        message.setIsRead(0);
        message.setSenderId(smsMessage.getFromNumber());
        if (smsMessage.getBlockType() == 2) {
            message.setMsgType(1048608);
            con.setNotice(message);
            return message;
        } else {
            if (smsMessage.getBlockType() == 3) {
                message.setMsgType(1048626);
                con.setPendingMessage(message);
            }
        }
        return message;
    }

    /**
     * Lowers the inbound tip by the number of messages just delivered, after getInboundTipMessage
     * has recounted the table. With 5 rows and count 3 the tip becomes "2" and is re-stamped; with
     * 3 rows and count 3 the result is 0, so the notice is cleared and the tip deleted.
     * Non-numeric content leaves everything unchanged.
     */
    public final void updateInboundSmsCount(int count, String conversationId) {
        DTMessage message = getInboundTipMessage(conversationId);
        if (message != null) {
            String countStr = message.getContent();
            try {
                int actualInboundCount = Integer.parseInt(countStr) - count;
                if (actualInboundCount > 0) {
                    message.setContent(String.valueOf(actualInboundCount));
                    message.setMsgTimestamp(System.currentTimeMillis());

                    saveMessageAsync(message);

                    // The in-memory copy is swapped out under the same key, so the open chat shows
                    // the new count.
                    DTMessage menoryMessage = ChatMgr.getInstance().getMessage(ChatMgr.getMessageKey(message));
                    if (menoryMessage != null) {
                        ChatMgr.getInstance().removeMessageToChat(menoryMessage, false);
                        ChatMgr.getInstance().addMessageToChat(message, false);
                    }
                    Conversation conversation = ConversationMgr.getInstance().getConversation(conversationId);
                    if (conversation != null) {
                        conversation.setNotice(message);
                        conversation.setLastMessage(message);
                    }
                } else {
                    Conversation conversation = ConversationMgr.getInstance().getConversation(conversationId);
                    if (conversation != null) {
                        conversation.setNotice(null);
                    }
                    message.setIsRead(1);
                    ChatMgr.getInstance().deleteOneMessage(message, true);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads on MainLooperThread and swaps the list on the main thread, so blockedMessages is
     * changed only from there.
     */
    public void refreshBlockedMessages() {
        MainLooperThread.getInstance().post(new Runnable()
        {
            public void run() {
                final ArrayList pendingList = getAllBlockedMessages();
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    public void run() {
                        setBlockedMessages(pendingList);
                    }
                });
            }
        });
    }

    /**
     * A row matches on msgId and senderId together, the same pair the per-message deletes use.
     */
    public final boolean hasBlockedSms(String senderId, String msgId) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        Cursor cursor = database.rawQuery("select * from BlockedInboundSms where msgId=? and " + "senderId" + "=?", new String[] { String.valueOf(msgId), String.valueOf(senderId) });
        boolean hasBlocked = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                hasBlocked = true;
            }
            cursor.close();
        }
        return hasBlocked;
    }

    /**
     * Rebuilds a message from a BlockedInboundSms row, mirroring the columns that saveBlockedSms
     * writes. The content is decrypted and msgFlag is always 1. Token, fee and receive time come
     * only from the extendInfo JSON and stay unset without it.
     */
    public final DtSmsToAppMessage readBlockedSms(Cursor cursor) {
        String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
        String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
        int flag = cursor.getInt(cursor.getColumnIndex("flag"));
        int smsType = cursor.getInt(cursor.getColumnIndex("smsType"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String fromNumber = cursor.getString(cursor.getColumnIndex("fromNumber"));
        String targetNumber = cursor.getString(cursor.getColumnIndex("targetNumber"));
        String hopeNumber = cursor.getString(cursor.getColumnIndex("hopeNumber"));
        long time = cursor.getLong(cursor.getColumnIndex("time"));
        int version = cursor.getInt(cursor.getColumnIndex("version"));
        int groupFlag = cursor.getInt(cursor.getColumnIndex("isGroupChat"));
        String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
        String extendInfo = cursor.getString(cursor.getColumnIndex("extendInfo"));
        long timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
        String mmsContent = cursor.getString(cursor.getColumnIndex("mmsContent"));
        int blockType = cursor.getInt(cursor.getColumnIndex("blockType"));

        DtSmsToAppMessage smsMessage = new DtSmsToAppMessage();
        smsMessage.setConversationId(conversationId);
        smsMessage.setFlag(flag);
        smsMessage.setFromNumber(fromNumber);
        smsMessage.setHopNumber(hopeNumber);
        smsMessage.setContent(DtUtil.decryptText(content));
        smsMessage.setMmsContent(mmsContent);
        smsMessage.setSmsType(smsType);
        smsMessage.setMsgId(msgId);
        smsMessage.setMsgTime(time);
        smsMessage.setGroupChat(groupFlag > 0);
        smsMessage.setTargetNumber(targetNumber);
        smsMessage.setVersion(version);

        smsMessage.setSenderId(senderId);
        smsMessage.setMsgTimestamp(timeStamp);
        smsMessage.setMsgFlag(1);
        smsMessage.setBlockType(blockType);
        if ((extendInfo == null) || (extendInfo.isEmpty()))
            return smsMessage;
        try {
            // optDouble gives NaN when fee is missing and optLong gives 0 when ts is missing. Text
            // that is not a JSON object is logged, and the message is returned without these
            // fields.
            JSONObject smsReportObj = new JSONObject(extendInfo);
            String token = smsReportObj.optString("bft");
            float fee = (float)smsReportObj.optDouble("fee");
            long receiveTime = smsReportObj.optLong("ts");
            smsMessage.setToken(token);
            smsMessage.setSmsFee(fee);
            smsMessage.setInboundSmsReceiveTime(receiveTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return smsMessage;
    }

    public final void saveMessageAsync(final DTMessage dtMessage) {
        MainLooperThread.getInstance().post(new Runnable()
        {
            public void run() {
                saveMessageRecord(dtMessage);
            }
        });
    }

    /**
     * Deletes each message's row by fromNumber and msgId inside one transaction on
     * MainLooperThread.
     */
    public final void deleteBlockedSmsAsync(final ArrayList messages) {
        if ((messages == null) || (messages.isEmpty())) {
            return;
        }
        MainLooperThread.getInstance().post(new Runnable()
        {
            public void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                database.beginTransaction();
                Iterator iterator = messages.iterator();
                while (iterator.hasNext()) {
                    DtSmsToAppMessage smsMessage = (DtSmsToAppMessage)iterator.next();
                    database.delete("BlockedInboundSms", "senderId=? and msgId=?", new String[] { smsMessage.getFromNumber(), smsMessage.getMsgId() });
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        });
    }

    /**
     * Keeps the 50 newest rows of a block type by timeStamp and deletes the rest; with 50 stored,
     * the 51st insert removes the oldest. Other block types are untouched.
     */
    public final void trimBlockedSms(int blockType) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        database.execSQL("delete from BlockedInboundSms where blockType=" + blockType + " and _id not in" + "(select _id from BlockedInboundSms where blockType=" + blockType + " order by timeStamp desc limit " + 50 + ")");
    }

    /**
     * Ends a flow: stops and drops the timer and clears both isHandling and balanceRefreshPending.
     * gatewayQueryPending and smsType keep their values.
     */
    public final void resetState() {
        if (timeoutTimer != null) {
            timeoutTimer.stopTimer();
            timeoutTimer = null;
        }
        isHandling = false;
        balanceRefreshPending = false;
    }

    public void setDialog(ExtendPrivatePhoneDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * One-shot 20-second timer. When it fires it only drops itself and releases isHandling,
     * leaving the waiting dialog and the other flags as they are.
     */
    public final void startTimeoutTimer() {
        timeoutTimer = new DTTimer(20000L, false, new DTTimer.TimerListener()
        {
            public void onTimer(DTTimer timer)
            {
                timeoutTimer = null;
                isHandling = false;
                TZLog.e("BlockInboundSMSManager", "send sms report time out");
            }
        });
        timeoutTimer.startTimer();
    }

    /**
     * Reports the batch to the server as one DTSMSReportCmd. It returns without sending when the
     * first message's target is not one of the user's private numbers or no gateway is cached for
     * the first message, so onSmsReportResponse is not reached for that batch. The country code
     * and package service id of that first number are used for every record.
     */
    public final void deductCredits(ArrayList list) {
        if ((list == null) || (list.isEmpty())) {
            return;
        }
        TZLog.i("BlockInboundSMSManager", "deductionCredits");
        DTSMSReportCmd smsReportCmd = new DTSMSReportCmd();
        smsReportCmd.setFromClient(1);
        try {
            PrivatePhoneItemOfMine item = me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager.getInstance().getItemByPhoneNumber(((DtSmsToAppMessage)list.get(0)).getTargetNumber());
            if (item == null)
                return;
            int countryCode = item.getCountryCode();
            String packageServiceId = item.getPackageServiceId();
            // The records string is an array holding one object: the user id plus a recs array
            // with one entry per message.
            JSONArray smsRecordArray = new JSONArray();
            JSONObject smsJsonObject = new JSONObject();
            smsJsonObject.put("uid", DtAppInfo.getInstance().getUserIdValue());

            JSONArray smsArray = new JSONArray();
            SMSGatewayItem gatewayItem = SmsManager.getInstance().getSMSGateway(((DtSmsToAppMessage)list.get(0)).getFromNumber(), ((DtSmsToAppMessage)list.get(0)).getTargetNumber());
            if (gatewayItem == null) {
                TZLog.i("BlockInboundSMSManager", "deductionCredits, gatewayItem is null, return.");
                return;
            }
            for (int i = 0; i < list.size(); ++i) {
                DtSmsToAppMessage smsMessage = (DtSmsToAppMessage)list.get(i);
                gatewayItem = SmsManager.getInstance().getSMSGateway(smsMessage.getFromNumber(), smsMessage.getTargetNumber());
                // Each record carries the primary gateway ids, or the backup ids when the primary
                // string is null or empty.
                String gatewayPids = gatewayItem.primaryGatewayPids;
                if ((gatewayPids == null) || (gatewayPids.isEmpty())) {
                    gatewayPids = SmsManager.getInstance().getSMSGateway(smsMessage.getFromNumber(), smsMessage.getTargetNumber()).backupGatewayPids;
                }
                JSONObject smsObject = new JSONObject();
                smsObject.put("from", smsMessage.getFromNumber());
                smsObject.put("to", smsMessage.getTargetNumber());
                // The receive time read from extendInfo is multiplied by 1000 before sending, so
                // 1,000 becomes 1,000,000.
                smsObject.put("ts", smsMessage.getInboundSmsReceiveTime() * 1000L);
                smsObject.put("tp", 1);
                smsObject.put("pid", gatewayPids);
                smsObject.put("psId", packageServiceId);
                smsObject.put("cc", countryCode);
                // smsType 0 is reported as mt 1, and any other value as mt 2.
                if (smsMessage.getSmsType() == 0)
                    smsObject.put("mt", 1);
                else {
                    smsObject.put("mt", 2);
                }
                smsObject.put("ctg", 1);
                smsObject.put("token", smsMessage.getToken());

                smsArray.put(smsObject);
            }
            smsJsonObject.put("recs", smsArray);
            smsRecordArray.put(smsJsonObject);
            smsReportCmd.setRecords(smsRecordArray.toString());

            TZLog.i("BlockInboundSMSManager", "deductionCredits sms json: " + smsReportCmd.getRecords());
            if (((DtSmsToAppMessage)list.get(0)).getBlockType() == 2) {
                AnalyticsTracker.getInstance().sendEvent("inbound_sms", "send_inbound_sms_request", null, 0L);
            }
            TpClient.getInstance().reportBlockInboundSMS(smsReportCmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the retrieved rows in one transaction. If any row was block type 1, it then reloads
     * the blocked list, publishes it on the main thread and updates conversation "30000". A
     * retrieve event carrying the first message is posted when isSync is true, and an update event
     * otherwise.
     */
    public final void deleteBlockedSmsAfterRetrieve(final ArrayList messages, final boolean isSync)
    {
        TZLog.i("BlockInboundSMSManager", "deleteBlockedSmsAfterRetrieve, sync:" + isSync);
        if ((messages == null) || (messages.isEmpty())) {
            return;
        }
        MainLooperThread.getInstance().post(new Runnable()
        {
            public void run() {
                final DtSmsToAppMessage retrieveMessage = (DtSmsToAppMessage)messages.get(0);
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                database.beginTransaction();
                boolean deleteBlocked = false;
                Iterator iterator = messages.iterator();
                while (iterator.hasNext()) {
                    DtSmsToAppMessage item = (DtSmsToAppMessage)iterator.next();
                    if ((!deleteBlocked) && (item.getBlockType() == 1)) {
                        deleteBlocked = true;
                    }
                    database.delete("BlockedInboundSms", "senderId=? and msgId=?", new String[] { item.getFromNumber(), item.getMsgId() });
                }
                database.setTransactionSuccessful();
                database.endTransaction();

                if (deleteBlocked) {
                    Conversation con = ConversationMgr.getInstance().getConversation("30000");
                    final ArrayList messages = getAllBlockedMessages();
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        public void run() {
                            setBlockedMessages(messages);
                        }
                    });
                    // With no rows left, "30000" is deleted with its messages. Otherwise its
                    // timestamp becomes the msgTime of get(0), which, given the order of
                    // getAllBlockedMessages, is the newest type 1 row, or the newest type 2 row
                    // when no type 1 rows remain.
                    if ((messages == null) || (messages.isEmpty())) {
                        ConversationMgr.getInstance().deleteConversationAndMessage(con);
                    } else {
                        //set latest message as conversation timestamp
                        DTMessage latestMessage = (DtSmsToAppMessage)messages.get(0);
                        DTMessage message = new DTMessage();
                        message.setConversationId("30000");
                        message.setConversationUserId("30000");
                        message.setMsgTimestamp(latestMessage.getMsgTime());
                        DatabaseHelper.getInstance().updateConversationTimestamp(message);
                    }
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        public void run() {
                            ReceiveBlockedSMSEvent event = new ReceiveBlockedSMSEvent();
                            if (isSync){
                                event.setEventType(ReceiveBlockedSMSEvent.EVENT_TYPE_RETRIEVE);
                                event.setRetrievingSms(retrieveMessage);
                            }
                            else{
                                event.setEventType(ReceiveBlockedSMSEvent.EVENT_TYPE_UPDATE);
                            }
                            org.greenrobot.eventbus.EventBus.getDefault().post(event);
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the sensitive tips of the batch's conversations and then the batch's rows. The tips
     * are looked up before the delete because getSensitiveTipMessage deletes a tip itself and
     * returns null once no rows remain, and then there would be nothing to pass to
     * ChatMgr.deleteOneMessage.
     */
    public final void deleteSensitiveSmsAfterRetrieve(final ArrayList messages)
    {
        if ((messages == null) || (messages.isEmpty())) {
            return;
        }
        TZLog.i("BlockInboundSMSManager", "deleteSensitiveSmsAfterRetrieve");
        MainLooperThread.getInstance().post(new Runnable()
        {
            public void run() {
                final ArrayList sensitiveMessages = new ArrayList();
                ArrayList sensitiveIds = new ArrayList();
                Iterator iterator = messages.iterator();
                String conversationId;
                while (iterator.hasNext()) {
                    DtSmsToAppMessage message = (DtSmsToAppMessage)iterator.next();
                    conversationId = message.getConversationId();
                    if ((!StringUtils.isEmpty(conversationId)) && (!sensitiveIds.contains(conversationId))) {
                        sensitiveIds.add(conversationId);
                        DTMessage sensitiveMessage = getSensitiveTipMessage(conversationId);
                        if (sensitiveMessage != null) {
                            sensitiveMessages.add(sensitiveMessage);
                        }
                    }
                }
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                database.beginTransaction();
                Iterator messageIterator = messages.iterator();
                while (messageIterator.hasNext()) {
                    DtSmsToAppMessage item = (DtSmsToAppMessage)messageIterator.next();
                    TZLog.d("BlockInboundSMSManager", "deleteSensitiveSmsAfterRetrieve, conversationId:" + item.getConversationId());
                    database.delete("BlockedInboundSms", "senderId=? and msgId=?", new String[] { item.getFromNumber(), item.getMsgId() });
                }
                database.setTransactionSuccessful();
                database.endTransaction();

                TZLog.i("BlockInboundSMSManager", "deleteSensitiveSmsAfterRetrieve, messages size:" + sensitiveMessages.size());
                // ChatMgr deletions run on the main thread, and each tip is marked read first.
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    public void run() {
                        Iterator iterator = sensitiveMessages.iterator();
                        while (iterator.hasNext()) {
                            DTMessage message = (DTMessage)iterator.next();
                            message.setIsRead(1);
                            ChatMgr.getInstance().deleteOneMessage(message, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts a retrieve of chosen blocked messages; it is ignored when the list is empty or a flow
     * is running. It stores the list, shows a waiting dialog, takes the lock with smsType 1, and
     * either waits for a gateway query or goes straight to calculateReceiveInboundSms. The gateway
     * key is the first message's sender and target.
     */
    public void retrieveBlockedSmsForConversation(ArrayList smsMessages) {
        if ((smsMessages == null) || (smsMessages.size() == 0)) {
            return;
        }
        if (this.isHandling) {
            TZLog.i("BlockInboundSMSManager", "retrieveBlockedSmsForConversation, is handling.");
            return;
        }
        setRetrievingMessages(smsMessages);
        // The dialog times out after 60 seconds and then shows the poor-network toast, which also
        // releases isHandling. The 20-second timer started below ends sooner, but it only clears
        // the lock and leaves this dialog open.
        showWaitingDialog(R.string.facebook_loading_xmpp, new DTActivity.TimeoutCallback()
        {
            public void onTimeout()
            {
                showNetworkPoorToast();
            }
        });
        AnalyticsTracker.getInstance().sendEvent("blocked_messages", "blocked_messages_detail_retrieve", null, 0L);
        this.isHandling = true;
        smsType = 1;
        DtSmsToAppMessage message = (DtSmsToAppMessage)smsMessages.get(0);
        String conversationId = ConversationUtil.makeSmsConversationId(message.getTargetNumber(), message.getFromNumber());
        String targetNumber = message.getTargetNumber();
        String fromNumber = message.getFromNumber();
        SMSGatewayItem gatewayItem = SmsManager.getInstance().getSMSGateway(fromNumber, targetNumber);
        TZLog.i("BlockInboundSMSManager", "retrieveBlockedSmsForConversation, conversationId:" + conversationId);
        // As in the receive path, the request is parked until handleGetSMSGatewayEvent resumes it
        // with retrievingMessages.
        if (gatewayItem == null) {
            gatewayQueryPending = true;
            pendingConversationId = conversationId;
            SmsManager.getInstance().querySMSGatewayOfPhoneNumber(fromNumber, targetNumber);
            startTimeoutTimer();
            TZLog.i("BlockInboundSMSManager", "retrieveBlockedSmsForConversation gateway item is null, query now. conversationId: " + conversationId);
        }
        else {
            startTimeoutTimer();
            calculateReceiveInboundSms(smsMessages);
        }
    }

    public final void showWaitingDialog(int loadingId, final DTActivity.TimeoutCallback callback) {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null)
            activity.showWaitingDialog(60000, loadingId, callback);
    }

    /**
     * Ends a retrieve as failed: closes the waiting dialog, shows a long toast and releases
     * isHandling. Timers and pending flags are left alone.
     */
    public final void showNetworkPoorToast()
    {
        dismissWaitingDialog();
        Toast.makeText(DTApplication.getInstance().getApplicationContext(), DTApplication.getInstance().getApplicationContext().getString(R.string.operation_not_allowed_network_poor), 1).show();
        this.isHandling = false;
    }

    public final void dismissWaitingDialog() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null)
            activity.dismissWaitingDialog();
    }

    /**
     * Releases the lock only for the balance request sent after a delivery. CanGetInboundSMSEvent
     * is posted on every balance event.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetMyBalanceEvent(GetMyBalanceEvent event) {
        if ((isHandling) && (balanceRefreshPending)) {
            this.isHandling = false;
            this.balanceRefreshPending = false;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new CanGetInboundSMSEvent());
    }

    /**
     * A failed query releases the lock only when a request was waiting on the gateway, and only
     * retrieves (smsType 1) show the toast. On
     * success it resumes only a request waiting on the gateway: smsType 1 reuses
     * retrievingMessages, and 2 reloads rows for pendingConversationId.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetSMSGatewayEvent(GetSMSGatewayEvent event)
    {
        // Any gateway result stops the timer, including results of lookups started by
        // onReceiveBlockedMessage that no request is waiting on.
        if (timeoutTimer != null) {
            timeoutTimer.stopTimer();
            timeoutTimer = null;
        }
        if (!event.isSuccess()) {
            if (gatewayQueryPending) {
                gatewayQueryPending = false;
                this.isHandling = false;
                if (smsType == 1)
                    showNetworkPoorToast();
            }
        } else {
            if ((pendingConversationId != null) && (!pendingConversationId.isEmpty()) && (gatewayQueryPending) && (smsType != 0)) {
                gatewayQueryPending = false;
                TZLog.i("BlockInboundSMSManager", "onQuerySMSGateway query gateway success, receive inbound sms now.");
                if (smsType == 1) {
                    calculateReceiveInboundSms(getRetrievingMessages());
                } else if (smsType == 2) {
                    receiveInboundSms(pendingConversationId, smsType);
                }
            }
        }
    }

    /**
     * Routes by flag: a low-balance message takes the sensitive path even if it is also blocked, a
     * blocked one takes the blocked path, and a message with neither flag is not stored.
     */
    public void onReceiveBlockMessage(DtSmsToAppMessage smsMessage) {
        TZLog.i("BlockInboundSMSManager", "onReceiveBlockMessage");
        if (smsMessage.isLowBalance()) {
            onReceiveSensitiveInboundSms(smsMessage);
        } else {
            if (smsMessage.isBlocked())
                onReceiveBlockedMessage(smsMessage);
        }
    }

    /**
     * Stores a blocked message and updates conversation "30000". The block type is 3 for msgType
     * 12547, 1 for 12546 without low balance, and 2 otherwise. A gateway lookup is started ahead
     * of time if none is cached.
     */
    public final void onReceiveBlockedMessage(final DtSmsToAppMessage smsMessage)
    {
        if (smsMessage == null) {
            return;
        }
        // The local arrival time becomes timeStamp, which places the row in the 30-day window and
        // in the trim order.
        smsMessage.setMsgTimestamp(System.currentTimeMillis());
        if (smsMessage.getMsgType() == 12547) {
            smsMessage.setBlockType(3);
        } else {
            if ((smsMessage.getMsgType() == 12546) && (!smsMessage.isLowBalance())) {
                smsMessage.setBlockType(1);
            } else {
                smsMessage.setBlockType(2);
            }
        }

        final String fromNumber = smsMessage.getFromNumber();
        final String targetNumber = smsMessage.getTargetNumber();
        TZLog.i("BlockInboundSMSManager", "onReceiveBlockedMessage fromNumber: " + fromNumber + ", targetNumber: " + targetNumber);
        MainLooperThread.getInstance().post(new Runnable()
        {
            public void run() {
                SMSGatewayItem gatewayItem = SmsManager.getInstance().getSMSGateway(fromNumber, targetNumber);
                if (gatewayItem == null) {
                    SmsManager.getInstance().querySMSGatewayOfPhoneNumber(fromNumber, targetNumber);
                    TZLog.i("BlockInboundSMSManager", "onReceiveBlockedMessage gateway item is null, query now. conversationId:" + smsMessage.getConversationId());
                }
            }
        });
        saveBlockedSms(smsMessage);
        // The lookup happens before the posted work runs, so the branch below depends on whether
        // "30000" existed when the message arrived.
        final Conversation conversation = ConversationMgr.getInstance().getConversation("30000");
        refreshBlockedMessages();

        final ReceiveBlockedSMSEvent event = new ReceiveBlockedSMSEvent();
        event.setEventType(ReceiveBlockedSMSEvent.EVENT_TYPE_UPDATE);
        MainLooperThread.getInstance().post(new Runnable()
        {
            public void run() {
                TZLog.i("BlockInboundSMSManager", "onReceiveBlockedMessage, blockedMsssagesCount:" + getBlockedMessageCount());
                // Without conversation "30000", an SMS conversation is created for the sender and
                // target on the main thread. Both branches then stamp "30000" with the current
                // time and post the update event.
                if (conversation == null) {
                    TZLog.i("BlockInboundSMSManager", "onReceiveBlockedMessage, first received blocked message.");
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        public void run() {
                            Conversation con = ConversationUtil.createSmsConversationInternal(smsMessage.isBlocked(), smsMessage.getTargetNumber(), smsMessage.getFromNumber());
                            con.setTimestamp(System.currentTimeMillis());

                            DTMessage message = new DTMessage();
                            message.setConversationId("30000");
                            message.setConversationUserId("30000");
                            message.setMsgTimestamp(con.getTimestamp());
                            DatabaseHelper.getInstance().updateConversationTimestampAsync(message);

                            org.greenrobot.eventbus.EventBus.getDefault().post(event);
                        }
                    });
                } else {
                    TZLog.i("BlockInboundSMSManager", "onReceiveBlockedMessage, not first received blocked message.");

                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        public void run() {
                            conversation.setTimestamp(System.currentTimeMillis());

                            DTMessage message = new DTMessage();
                            message.setConversationId("30000");
                            message.setConversationUserId("30000");
                            message.setMsgTimestamp(conversation.getTimestamp());
                            DatabaseHelper.getInstance().updateConversationTimestampAsync(message);

                            org.greenrobot.eventbus.EventBus.getDefault().post(event);
                        }
                    });
                }
            }
        });
    }

    /**
     * Handles a low-balance message: picks its block type, stores it, refreshes the blocked list
     * and queues SensitiveInboundSmsTask to create or update the conversation's tip. msgType 12547
     * gives type 3 only if the target is one of the user's private numbers, and the message is
     * dropped otherwise; 12546 without low balance gives 1, and anything else gives 2. A balance
     * request is sent on each stored message.
     */
    public void onReceiveSensitiveInboundSms(DtSmsToAppMessage smsMessage)
    {
        if (smsMessage == null) {
            return;
        }

        String privateNumber = smsMessage.getTargetNumber();
        TZLog.i("BlockInboundSMSManager", "onReceiveSensitiveInboundSms, targetNumber:" + privateNumber);
        int blockType = 2;
        if (smsMessage.getMsgType() == 12547) {
            PrivatePhoneItemOfMine privateNumberItem = PrivatePhoneNumberManager.getInstance().findNumber(privateNumber);
            if (privateNumberItem == null) {
                return;
            }
            // isExtraCharge is only logged; it does not change the block type.
            boolean isExtraCharge =privateNumberItem.isExtraCharge();
            TZLog.i("BlockInboundSMSManager", "onReceiveSensitiveInboundSms, isExtraCharge:" + isExtraCharge);
            blockType = 3;
        } else {
            if ((smsMessage.getMsgType() == 12546) && (!smsMessage.isLowBalance())) {
                blockType = 1;
            }
        }
        smsMessage.setMsgTimestamp(System.currentTimeMillis());
        smsMessage.setBlockType(blockType);
        TpClient.getInstance().getMyBalance();
        saveBlockedSms(smsMessage);
        refreshBlockedMessages();

        MainLooperThread.getInstance().post(new SensitiveInboundSmsTask(this,smsMessage));
    }

    /**
     * On MainLooperThread, loads the type 3 rows for a private number, deletes their encrypted
     * 1048629 copies from dt_message, and then delivers the rows on the main thread. With none
     * stored it only closes the waiting dialog.
     */
    public final void loadSensitiveSmsByTargetNumber(final String targetNumber)
    {
        MainLooperThread.getInstance().post(new Runnable()
        {
            public void run() {
                final ArrayList messages = queryBlockedSms(null, 3, targetNumber);
                if ((messages == null) || (messages.isEmpty())) {
                    TZLog.i("BlockInboundSMSManager", "getSensitiveMessagesByTargetNumber block sms is empty");
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        public void run() {
                            dismissWaitingDialog();
                        }
                    });
                    return;
                }
                TZLog.d("BlockInboundSMSManager", "getSensitiveMessagesByTargetNumber, message size:" + messages.size());
                ArrayList messageIds = new ArrayList();
                Iterator iterator = messages.iterator();
                while (iterator.hasNext()) {
                    DtSmsToAppMessage smsMessage = (DtSmsToAppMessage)iterator.next();
                    messageIds.add(smsMessage.getMsgId());
                }
                // messageIds is non-empty here, so the helper returns a list rather than null.
                ArrayList encodedMessages = querySensitiveMessagesByIds(messageIds);
                TZLog.i("BlockInboundSMSManager", "getSensitiveMessagesByTargetNumber encodedMessages size:" + encodedMessages.size());

                for (int i = 0; i < encodedMessages.size(); i++) {
                    DTMessage encordMessage = (DTMessage)encodedMessages.get(i);
                    DatabaseHelper.getInstance().deleteMessageById(encordMessage.getConversationId(), encordMessage.getMsgId(), encordMessage.getSenderId());
                }
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    public void run() {
                        showSensitiveSmsToUser(messages);
                    }
                });
            }
        });
    }

    /**
     * Finishes a report started by deductCredits: stops the timer and delivers receivedMessages
     * through the show method for smsType. Only a retrieve (smsType 1) is turned away by a
     * non-zero error code, with the poor-network toast; for smsType 2 the batch is shown whatever
     * the code, and any other smsType shows nothing.
     */
    public void onSmsReportResponse(DTRestCallBase response) {
        if (response == null) {
            return;
        }
        TZLog.i("BlockInboundSMSManager", "onSMSReportResponse, response:" + response.toString());
        if (timeoutTimer != null) {
            timeoutTimer.stopTimer();
            timeoutTimer = null;
        }
        if ((response.getErrCode() == 0) || (smsType != 1)) {
            TZLog.i("BlockInboundSMSManager", "onSMSReportResponse, currentSmsType:" + smsType);
            if (smsType == 2)
                showInboundSmsToUser(receivedMessages, true);
            else if (smsType == 1) {
                showBlockedSmsToUser(receivedMessages, true);
                AnalyticsTracker.getInstance().sendEvent("blocked_messages", "blocked_messages_detail_retrieve_success", null, 0L);
            }
        }
        else
            showNetworkPoorToast();
    }

    /**
     * Writes only the isRead flag of the row keyed by conversation, sender and msgId.
     */
    public void markMessageRead(final DTMessage message)
    {
        MainLooperThread.getInstance().post(new Runnable()
        {
            public void run()
            {
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                ContentValues cv = new ContentValues();
                cv.put("isRead", message.getIsReadFlag());
                database.update("dt_message", cv, "conversationId=? and senderId=? and msgId=?", new String[] { message.getConversationId(), message.getSenderId(), message.getMsgId() });
            }
        });
    }

    /**
     * Empties the blocked box. When conversation "30000" exists it is deleted with its messages
     * through ConversationMgr; otherwise only the type 1 rows are removed here. isSync also tells
     * other devices.
     */
    public void clearAllBlockedMessages(boolean isSync)
    {
        TZLog.i("BlockInboundSMSManager", "clearAllBlockedMessages");
        Conversation tzBlockedBox = ConversationMgr.getInstance().getConversation("30000");
        if (tzBlockedBox != null) {
            TZLog.i("BlockInboundSMSManager", "clearAllBlockedMessages, con is not null.");
            ConversationMgr.getInstance().deleteConversationAndMessage(tzBlockedBox);
        } else {
            TZLog.i("BlockInboundSMSManager", "clearAllBlockedMessages, con is null.");
            clearBlockedSmsInDb();
        }
        if (isSync)
            MultipleDeviceSyncManager.getInstance().syncClearBlockedMessages();
    }

    public void clearBlockedSmsInDb()
    {
        TZLog.i("BlockInboundSMSManager", "clearAllBlockedMessages");
        MainLooperThread.getInstance().post(new Runnable() {
            public void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                // Only block type 1 rows are deleted; type 2 and type 3 rows stay.
                int deleteCount = database.delete("BlockedInboundSms", "blockType = ?", new String[] { String.valueOf(1) });
                TZLog.i("BlockInboundSMSManager", "clearAllBlockedMessages, deleteCount:" + deleteCount);
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    public void run() {
                        // The in-memory list is cleared and an update event is posted on the main
                        // thread after the delete.
                        BlockInboundSmsManager.getInstance().setBlockedMessages(null);
                        ReceiveBlockedSMSEvent event = new ReceiveBlockedSMSEvent();
                        event.setEventType(ReceiveBlockedSMSEvent.EVENT_TYPE_UPDATE);
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);
                    }
                });
            }
        });
    }
}
