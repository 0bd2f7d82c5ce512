/*
 * Sends the app's outgoing SMS and MMS through server-side gateways, and handles incoming texts,
 * delivery results and synced copies of the user's own sends. A cache of routes, keyed by a target
 * number and a sending private number, holds a primary and a backup gateway for each pair. Gateway
 * query responses fill the cache, and each send reads the active side of its route. Each outgoing
 * message stays in pendingMessages from send until its delivery result arrives, while a send timer
 * flips routes and retries or fails messages left waiting ten seconds. Delivery results update
 * conversation status, may redirect or re-query a route, and drive counters for balance refresh
 * and invite prompts.
 */
package app.sms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.ConversationPrivateNumberSMSCloseAdCache;
import app.conversation.ConversationUtil;
import app.conversation.GroupConversation;
import app.dialog.CustomDialog;
import app.dialog2.DialogManager;
import app.group.GroupServiceManager;
import grouptype.GroupTypeUtil;
import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import app.callhistory.db.MainLooperThread;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.activity.LinkSecondPhoneActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.RateManager;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.DTGetInviteLinkCmd;
import me.core.app.im.datatype.DTGetSMSGatewayExCmd;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.GetSMSGatewayEvent;
import me.core.app.im.event.SMSDeliverResultEvent;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.manager.MessageFactory;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.manager.PhoneNumberInfoManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.support.MessageSupport;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BindType;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilBindNumbers;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.core.app.im.util.UserIdentityCheckUtils;
import me.core.app.im.util.verify.IdentityVerify;
import me.core.app.im.view.CustomProgressDialog;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetSMSGatewayExResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayResponse;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.datatype.SmsTargetPhoneNumber;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtClientPropertyChangedNotifyMessage;
import me.syvovik.app.im.datatype.message.DtSmsDeliverResultMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.datatype.message.DtSmsToPstnMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.Preconditions;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the completion listener of its own MMS uploader, so a finished upload continues in
 * onComplete as an ordinary send.
 */
public class SmsManager implements SmsMmsMessageMgr.CompletionListener {

    private static final String TAG = "SMSManager";
    /**
     * Counts successful delivery results and received texts together; checkIfNeedRefreshBalance
     * fetches the balance each time this reaches a multiple of ten.
     */
    public int sentCount = 0;
    /**
     * The single receiver of gateway query outcomes. Setting a new one replaces the old one, and
     * the indicator timeout also reports failure to it.
     */
    public SmsQueryListener listener;
    /**
     * Started by showIndicator. If it fires before dismissIndicator stops it, the indicator closes
     * and the listener is told the query failed.
     */
    public DTTimer timeoutTimer;
    public CustomProgressDialog progressDialog;
    /**
     * Route cache shared by every send, retry, delivery result and gateway response in this class.
     * Lookups pair a target number with a sending private number, or with PGS_TOLL_FREE when there
     * is none.
     */
    public SmsGatewayCache gatewayCache = new SmsGatewayCache();
    /**
     * Uploads and downloads MMS content; its completion callback is this manager.
     */
    public SmsMmsMessageMgr mmsUploader;
    /**
     * Used as the private number whenever a message or route has none, so toll-free traffic still
     * gets a cache key and a conversation id.
     */
    private static final String PGS_TOLL_FREE = "140800000000";

    /**
     * Millisecond time of the last low-balance notice; onReceiveSmsToAppMessage posts another only
     * when more than 10 seconds have passed since it.
     */
    public long lastBalanceNotifyTime = 0;

    public static String[] countryCodes = {"1264","1268","54","297","1242", "1246", "501", "1441", "591", "55", "1284","1",
    "1345","56","86", "57","506","1767","593", "503","1473","502","592","504" ,
    "1876","52","1664","599","505","507","595","51","1787","1939","1869","1758","597","1868" ,
    "1649","598","1","58"
    } ;

    /**
     * the map used to search the PSGId to send message
     * K- message id V-pstn to pgs message
     */
    public HashMap pendingMessages = new HashMap();
    /**
     * Non-null only while the timeout check is scheduled. addPendingMessage starts it, and it is
     * stopped when the pending map empties or when a redirect result arrives.
     */
    public DTTimer sendTimer;
    /**
     * While this map is null, setSendTime stores nothing and getSendTime returns -1.
     */
    public HashMap sendTimes;

    /**
     * Read by onReceiveSmsDeliverResult to decide whether to show the bind-number dialogs; each
     * call of sendSmsMessageToTargets resets it to false.
     */
    public boolean isGroupMsg = false;

    /**
     * Registers this manager on the uploader so that finished MMS uploads come back through
     * onComplete.
     */
    public SmsManager() {
        mmsUploader = new SmsMmsMessageMgr();
        mmsUploader.setCompletionListener(this);
    }

    /**
     * Class SmsManagerHolder
     */
    public static abstract class SmsManagerHolder {
        /**
         * The instance is created when the holder class is first initialised, for example by the
         * first getInstance call; the language runs class initialisation once, so only one
         * instance exists.
         */
        public static final SmsManager INSTANCE = new SmsManager();

        public static SmsManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * get the  manager instance
     *
     * @return the manager instance
     */
    public static SmsManager getInstance() {
        // Every caller shares this one instance, and with it the route cache, the pending map and
        // the counters.
        return SmsManagerHolder.getInstance();
    }

    /**
     * notify pgs balance changed.
     */
    public final void notifyPgsBalanceChanged() {
        // Sends tag 0x10 with no number and no item, and only when the user owns at least one
        // private number; notifyPrivatePhoneNumberSettingChanged sends the same notice without
        // that check.
        TZLog.d(TAG, "notifyPgsBalanceChanged ");
        if (PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()) {
            notifyPrivatePhoneNumberSettingChangedToPgs(null, 0x10, null);
        }
    }

    /**
     * notify the server the client's private phone number setting change
     */
    public void notifyPrivatePhoneNumberSettingChanged() {
        notifyPrivatePhoneNumberSettingChangedToPgs(null, 0x10, null);
    }

    /**
     * notify the server the client's private phone number setting change
     *
     * @param aPrivatePhoneNumber the phone number
     * @param tag the tag
     * @param info the info
     */
    public void notifyPrivatePhoneNumberSettingChangedToPgs(final String aPrivatePhoneNumber, final int tag, final PrivatePhoneItemOfMine info) {
        // The work is posted to the main looper thread, so this method returns before anything is
        // sent; any exception inside the task is printed and dropped.
        TZLog.i(TAG, "notifyPrivatePhoneNumberSettingChangedToPgs, privatePhoneNumber:" + aPrivatePhoneNumber + ", tag:" + tag);
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gateway ids come from the route cache, so no notice goes out until at least
                    // one gateway query has filled it.
                    HashSet allDiffSMSGatewayIds =  gatewayCache.getGatewayIds();
                    if(allDiffSMSGatewayIds == null || allDiffSMSGatewayIds.size() == 0) {
                        TZLog.i(TAG, "notifyPrivatePhoneNumberSettingChangedToPgs, allDiffSMSGatewayIds is empty.");
                        return;
                    }

                    // One message is built and reused: its conversation user id is overwritten for
                    // each gateway id before it is sent, so every gateway receives the same
                    // message id.
                    DTMessage message = MessageUtil.createPropertyChangedMessage(aPrivatePhoneNumber, tag, info);
                    if (message != null) {
                        TZLog.i(TAG, "notifyPrivatePhoneNumberSettingChangedToPgs, msgId:" + message.getMsgId());
                    }

                    Iterator<Long> it = allDiffSMSGatewayIds.iterator();
                    while (it.hasNext()) {
                        long pgsId = it.next();
                        message.setConversationUserId(String.valueOf(pgsId));
                        TpClient.getInstance().sendMessage(message);
                        TZLog.d(TAG, "notifyPrivatePhoneNumberSettingChangedToPgs, sms gate way id:" + pgsId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * notify the server the client's private phone number setting change
     *
     * @param aPrivatePhoneNumber the phone number
     * @param aBlockSMSHandle the sms block handle
     * @param aSuspend the suspend service flag
     */
    public void notifyCallBlockChangedToPgs(String aPrivatePhoneNumber, int aBlockSMSHandle, boolean aSuspend) {
        TZLog.i(TAG, "notifyPrivatePhoneNumberSettingChangedToPgs privatePhoneNumber = " + aPrivatePhoneNumber
                + " callBlockHandle = " + aBlockSMSHandle + " suspend = " + aSuspend);
        // A handle above 1 sets bit 0x1 and suspend sets bit 0x2. For example, handle 2 with
        // suspend gives tag 3, handle 1 without suspend gives 0, and handle 0 with suspend gives
        // 2.
        int tag = aBlockSMSHandle > 1 ? 0x1 : 0x0;
        tag |= aSuspend ? 0x2 : 0x0;
        notifyPrivatePhoneNumberSettingChangedToPgs(aPrivatePhoneNumber, tag, null);
    }

    /**
     * the  Query listener
     */
    public interface SmsQueryListener {
        /**
         * handled when query sms gateway
         *
         * @param success the query state
         */
        void onQuerySMSGateway(boolean success);
    }

    /**
     * set up the listener
     *
     * @param aListener the listener
     */
    public void setListener(SmsQueryListener aListener) {
        listener = aListener;
    }

    /**
     * when recieved the dtGetSmsGatewayExResponse
     *
     * @param response the message
     */
    public void onGetSMSGatewayExResponse(DTGetSMSGatewayExResponse response) {
        TZLog.i(TAG, "onGetSMSGatewayExResponse " + response.toString());
        // On an error code nothing is cached, but the event and the listener below still fire,
        // with false.
        if (response.getErrCode() == 0) {        
            // A response that names an origin country but no private number is filed under
            // PGS_TOLL_FREE. That matches the key that toll-free sends, timeouts and delivery
            // results look up.
            if (response.fromISOCC != null && !"".equals(response.fromISOCC)) {
                if (response.privatePhoneNumber == null || "".equals(response.privatePhoneNumber)) {
                    response.privatePhoneNumber = PGS_TOLL_FREE;
                }
            }
            
            ArrayList<SMSGatewayItem> list = response.gatewayList;
            if (list != null) {
                for (SMSGatewayItem item : list) {
                    SmsGatewayRoute gatewayRoute = new SmsGatewayRoute();
                    // Stripping non-digits turns a number such as "+1-555-0100" into "15550100",
                    // the digits-only form the cache key is built from.
                    String phoneNumber = item.phoneNumber.replaceAll("[^\\d]", "");
                    // A route with a zero gateway id is still saved below. getSMSGatewayState then
                    // reports 2 for it, and sendSmsMessageToTargets fails messages to it at once
                    // instead of querying again.
                    if (item.primaryGatewayId == 0 || item.backupGatewayId == 0) {
                        TZLog.e(TAG, "onGetSMSGatewayResponse gateway is not available");
                    } else {                              
                        // When the new route names the same gateway ids and pids as the cached
                        // one, the current primary/backup choice carries over. This way a route
                        // already flipped after a failure is not reset by a repeated query. Any
                        // difference starts the new route from its default choice.
                        SmsGatewayRoute existGatewayItem = gatewayCache.getGateway(phoneNumber, response.privatePhoneNumber);
                        if (existGatewayItem != null) {
                            if (existGatewayItem.primaryGatewayId == item.primaryGatewayId
                                    && existGatewayItem.primaryGatewayPids != null && existGatewayItem.primaryGatewayPids.equals(item.primaryGatewayPids)
                                    && existGatewayItem.backupGatewayId == item.backupGatewayId
                                    && existGatewayItem.backupGatewayPids != null && existGatewayItem.backupGatewayPids.equals(item.backupGatewayPids)) {
                                TZLog.i(TAG, "onGetSMSGatewayResponse found the exist gateway item");
                                gatewayRoute.setPrimary(existGatewayItem.isPrimary());
                            }
                        } else {
                            TZLog.d(TAG, "onGetSMSGatewayResponse exist item is null phoneNumber = " + item.phoneNumber);
                        }
                    }

                    //Records the latest status
                    gatewayRoute.phoneNumber = phoneNumber;
                    gatewayRoute.privatePhoneNumber = response.privatePhoneNumber;
                    gatewayRoute.primaryGatewayId = item.primaryGatewayId;
                    gatewayRoute.primaryGatewayPids = item.primaryGatewayPids;
                    gatewayRoute.backupGatewayId = item.backupGatewayId;
                    gatewayRoute.backupGatewayPids = item.backupGatewayPids;
                    gatewayRoute.smsRate = item.smsRate;
                    gatewayRoute.mmsRate = item.mmsRate;
                    gatewayRoute.isPrivateNumber = item.isPrivateNumber;

                    TZLog.d(TAG, "onGetSMSGatewayResponse item = " + item.toString());
                    // The route is saved under its target/private pair whether or not its gateway
                    // ids are usable.
                    gatewayCache.save(gatewayRoute);
                }
            }            
        }
        
        // Posted even on error so subscribers learn of both outcomes; the listener is then called
        // with the same boolean.
        EventBus.getDefault().post(new GetSMSGatewayEvent(response.getErrCode() == 0));
        
        if (listener != null) {
            listener.onQuerySMSGateway(response.getErrCode() == 0);
        }
    }

    /**
     * when recieved the dtGetSmsGatewayResponse
     *
     * @param response the message
     */
    public void onGetSMSGatewayResponse(DTGetSMSGatewayResponse response) {
        TZLog.i(TAG, "onGetSMSGatewayResponse response = " + response.toString());
        // Unlike the extended response, this one sets no private number on its routes. It skips
        // routes with a zero gateway id instead of saving them, starts each route from its default
        // primary/backup choice, and posts no event.
        if (response.getErrCode() == 0) {
            ArrayList<SMSGatewayItem> list = response.smsGatewayItemList;
            // The list is iterated without a null check, so a successful response must carry one.
            for (SMSGatewayItem item : list) {
                SmsGatewayRoute gatewayItem = new SmsGatewayRoute();
                if (item.primaryGatewayId == 0 || item.backupGatewayId == 0) {
                    TZLog.e(TAG, "onGetSMSGatewayResponse gateway is not available");
                } else {
                    //Records the latest status
                    gatewayItem.phoneNumber = item.phoneNumber.replaceAll("[^\\d]", "");
                    gatewayItem.primaryGatewayId = item.primaryGatewayId;
                    gatewayItem.primaryGatewayPids = item.primaryGatewayPids;
                    gatewayItem.backupGatewayId = item.backupGatewayId;
                    gatewayItem.backupGatewayPids = item.backupGatewayPids;
                    gatewayItem.smsRate = item.smsRate;
                    gatewayItem.mmsRate = item.mmsRate;

                    TZLog.d(TAG, "onGetSMSGatewayResponse item = " + item.toString());
                    gatewayCache.save(gatewayItem);
                }
            }
        } else {
            TZLog.e(TAG, "onGetSMSGatewayResponse errCode = " + response.getErrCode());
        }

        if (listener != null) {
            listener.onQuerySMSGateway(response.getErrCode() == 0);
        }
    }

    /**
     * Received an acknowledgment of short message delivery
     *
     * @param msg the message
     */
    public final void onReceiveSmsDeliverResult(DtSmsDeliverResultMessage msg) {
        TZLog.i(TAG, "onRecieveSmsDeliverResult message  = " + msg.toString() + " , is  groupMsg =" + isGroupMsg);

        //judge the bind number is fraud
        SmsManager.getInstance().judgeBindNumbersIsFraud();
        //sent success ,send notification.
        if (msg.isInviteSmsAck()) {
            // Invite acknowledgements are broadcast as success or failure first, and then continue
            // through the normal handling below.
            if (msg.getResult() == 0) {
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.SEND_INVITE_MESSAGE_SUCCESS));
            } else {
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.SEND_INVITE_MESSAGE_FAILED));
            }
        }

        // The key is the string form of the returned message id, which must equal the id string
        // that sendSmsMessageToTargets stored. A miss leaves pstnMessage null. That limits what
        // the success path can update and ends the failure path early.
        DtSmsToPstnMessage pstnMessage = (DtSmsToPstnMessage) pendingMessages.get(String.valueOf(msg.getReturnMsgId()));
        if (pstnMessage != null) {
            // Removing the entry here can stop the send timer when it was the last pending
            // message, so the timeout check does not run for a message already answered.
            removePendingMessage(String.valueOf(msg.getReturnMsgId()));
        }

        // The support record starts with id, type and result code, and picks up sender and
        // receiver numbers along whichever path runs. It is handed to SupportManager at every exit
        // below except the early return for an unknown failed message.
        MessageSupport messageSupport = new MessageSupport().setMsgId(msg.getMsgId()).setMsgType(msg.getMsgType()).setMsgErrorCode(msg.getResult());
        // Bind advice, forced bind and fraud dialogs are only considered for one-to-one sends. All
        // three checks read the same bindAck value, so more than one dialog can be requested for
        // one result.
        if (!isGroupMsg) {
            int bindAck = msg.getBindAck();
            if (msg.isAdvisedBindPhoneNumber(bindAck)) { // advice to do bind
                TZLog.i(TAG, "onRecieveSmsDeliverResult：advise bind the phoneNUmber");
                showBindPhoneNumberDialog(DTApplication.getInstance().getApplicationContext().getString(R.string.text_limit_link_toast), bindAck);

                GaTracker.getInstance().sendEvent("sms", "show_advise_bind_tips", null, 0);
            }

            if (msg.isForcedBindPhoneNumber(bindAck)) { // forced to bind
                TZLog.i(TAG, "onRecieveSmsDeliverResult：force bind the phoneNUmber ");
                showBindPhoneNumberDialog(DTApplication.getInstance().getApplicationContext().getString(R.string.text_limit_link_alert), bindAck);
            }

            // fraud bind number
            if (msg.isFraudBindPhoneNumber(bindAck)) { // bind phone number is fraud
                TZLog.i(TAG, "onRecieveSmsDeliverResult：the phoneNumber is fraud");
                showBindPhoneNumberDialog(DTApplication.getInstance().getApplicationContext().getString(R.string.text_limit_fraud_link_alert), bindAck);
            }
        }

        //send message success 0
        if (msg.getResult() == 0) {

            // The first successful send sets the flag in memory and in preferences; later
            // successes skip both writes.
            if (!DtAppInfo.getInstance().hasSentSms()) {
                DtAppInfo.getInstance().setHasSentSms(true);
                SharedPreferencesUtil.saveHasSentSms();
            }

            // With the original message known, the status is updated by sender and message id, and
            // hop number, rate and counters can be handled. Without it, the else branch can only
            // update by message id.
            if (pstnMessage != null) {
                //group conversation count increment
                Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
                // Type 3 is treated as a group conversation, as the cast shows. The count goes to
                // whichever conversation is currently open, which is looked up rather than taken
                // from this message.
                if (conversation != null && conversation.getType() == 3) {
                    ((GroupConversation) conversation).incrementSendCount();
                }

                ConversationMgr.getInstance().handleMessageStatus(pstnMessage.getSenderId(), msg.getReturnMsgId(), true);
                // Extra info only matters when DtUtil reports that it parsed. In that case the
                // close-ad cache is told about this delivery for the sender and message id.
                if (msg.getExtraInfo() != null && !msg.getExtraInfo().isEmpty()) {
                    TZLog.d(TAG, "msg.getExtraInfo() is :" + msg.getExtraInfo());
                    if (DtUtil.parsePrivateNumberSMSExtraInfo(msg.getExtraInfo())) {
                        TZLog.d(TAG, "msg.getExtraInfo() parse success");
                        ConversationPrivateNumberSMSCloseAdCache.getInstance().handleDeliverResult(pstnMessage.getSenderId(), String.valueOf(msg.getReturnMsgId()));
                    }
                } else {
                    TZLog.d(TAG, "msg.getExtraInfo() is null");
                }

                // A hop number in the result updates the conversation's hop number and, when the
                // provider type changed, the saved rate mapping. The target is the first stored
                // target with non-digits stripped, so a stored gateway key such as "1|5550100"
                // becomes "15550100".
                if (msg.getHopNumber() != null && !"".equals(msg.getHopNumber())) {
                    String targetPhoneNumber = pstnMessage.getTargetPhoneNumberList().get(0).replaceAll("[^\\d]", "");
                    String privatePhoneNumber = pstnMessage.getPrivatePhoneNumber();
                    if (privatePhoneNumber != null) {
                        privatePhoneNumber = privatePhoneNumber.replaceAll("[^\\d]", "");
                    }

                    TZLog.d(TAG, "onReceiveSmsDeliverResultMessage deliverMsg targetPhoneNumber = " + targetPhoneNumber + " privatePhoneNumber = " + privatePhoneNumber);
                    if (privatePhoneNumber == null || "".equals(privatePhoneNumber)) {
                        //consider toll free
                        privatePhoneNumber = PGS_TOLL_FREE;
                    }                    
                    // The conversation is only updated when one already exists for this
                    // private/target pair, but the rate mapping above is saved either way when the
                    // provider type changed.
                    String conversationId = ConversationUtil.makeSmsConversationId(privatePhoneNumber, targetPhoneNumber);

                    //update the rate
                    if (msg.isHopNumberProviderTypeChanged()) {
                        TZLog.i(TAG, "hop number provider type changed ");
                        RateManager.getInstance().saveRateMapping(privatePhoneNumber, targetPhoneNumber);
                    }

                    Conversation c = ConversationMgr.getInstance().getConversation(conversationId);
                    if (c != null) {
                        ConversationMgr.getInstance().updateSmsConversationHopNumber(privatePhoneNumber, targetPhoneNumber, msg.getHopNumber(), msg.getHopNumberProviderType());
                    }

                    messageSupport.setReceivedNumber(targetPhoneNumber).setSenderNumber(privatePhoneNumber);
                }

                //count the unbind phoneNumberSMS
                if (DtAppInfo.getInstance().getBindType() == BindType.UNBIND && UserIdentityCheckUtils.getUserIdentityType() == 2) {
                    // Unbound users of identity type 2 have each successful send counted against
                    // the sending private number. Non-digits are removed first, so "1|5550100" is
                    // counted as "15550100".
                    String privatePhoneNumber = pstnMessage.getPrivatePhoneNumber();
                    if (privatePhoneNumber != null) {
                        privatePhoneNumber = privatePhoneNumber.replaceAll("[^\\d]", "");
                    }
                    TZLog.i(TAG, "onReceiveSmsDeliverResultMessage save unbind user count privatePhoneNumber:" + privatePhoneNumber);
                    DtUtil.updateTheCountOfPrivateNumberSMSMessage(privatePhoneNumber);
                    messageSupport.setSenderNumber(privatePhoneNumber);
                }
            } else {

                // Without the pending message only the returned id is known, so the result goes to
                // ConversationMgr by id alone.
                ConversationMgr.getInstance().onDeliverSmsMessageResult(msg.getReturnMsgId(), true);

                // whether is unbind user
                if (DtAppInfo.getInstance().getBindType() == BindType.UNBIND && UserIdentityCheckUtils.getUserIdentityType() == 2) {
                    // With no original message, the sending number is taken from the owner id of
                    // the currently open group conversation. If no such conversation is open, the
                    // count is skipped and the support record gets an empty sender.
                    String newPrivatePhoneNumber = "";
                    Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
                    if (conversation != null && conversation.getType() == 3) {
                        newPrivatePhoneNumber = ((GroupConversation) conversation).getOwnerId();
                        if (newPrivatePhoneNumber != null) {
                            newPrivatePhoneNumber = newPrivatePhoneNumber.replaceAll("[^\\d]", "");
                        }
                        PrivatePhoneNumberManager.getInstance().findNumber(newPrivatePhoneNumber);
                        TZLog.i(TAG, "onReceiveSmsDeliverResultMessage can't find orignal message save unbind user count privatePhoneNumber:" + newPrivatePhoneNumber);
                        DtUtil.updateTheCountOfPrivateNumberSMSMessage(newPrivatePhoneNumber);
                    }

                    messageSupport.setSenderNumber(newPrivatePhoneNumber);
                }
            }

            // Counts this delivery toward the balance refresh at every tenth message; received
            // texts raise the same counter.
            sentCount++;

            // The free-trial manager only hears of a success when a target and a private number
            // are known, both reduced to digits.
            if ((pstnMessage != null) && (pstnMessage.getTargetPhoneNumberList() != null) && (pstnMessage.getTargetPhoneNumberList().size() > 0)) {
                String targetPhoneNumber = pstnMessage.getTargetPhoneNumberList().get(0).replaceAll("[^\\d]", "");
                if (pstnMessage.getPrivatePhoneNumber() != null) {
                    String privatePhoneNumber = pstnMessage.getPrivatePhoneNumber().replaceAll("[^\\d]", "");
                    FreeTrialPeriodGuidePaymentManager.INSTANCE.onSendSmsSuccess(privatePhoneNumber, targetPhoneNumber);
                }
            }

            // True marks this as a sent message for the invite prompt counters.
            checkInviteByPhoneAfterSms(true);
            checkIfNeedRefreshBalance();
            //进入到此分枝之后就一定要从pengingMessages中删除
            pendingMessages.remove(String.valueOf(msg.getReturnMsgId()));

            GaTracker.getInstance().sendEvent("sms", "sms_send_success", null, 0);
            SupportManager.getInstance().addItem(messageSupport);
            // Success returns here; everything below handles failure result codes.
            return;
        }
        // The failure code is tracked before the pending check, so results for unknown messages
        // are counted as well.
        GaTracker.getInstance().sendEvent("sms", "sms_send_failed", "" + msg.getResult(), 0);

        // Without the original message there is no target or route to adjust, so this failure ends
        // here without a support record.
        if (pstnMessage == null) {
            return;
        }

        // Target and private numbers are reduced to digits to form the cache key, and an empty
        // private number falls back to PGS_TOLL_FREE, the same rule the timeout check uses.
        String targetPhoneNumber = pstnMessage.getTargetPhoneNumberList().get(0).replaceAll("[^\\d]", "");
        String privatePhoneNumber = pstnMessage.getPrivatePhoneNumber();
        SmsGatewayRoute gatewayItem;
        if (privatePhoneNumber != null && !"".equals(privatePhoneNumber)) {
            privatePhoneNumber = privatePhoneNumber.replaceAll("[^\\d]", "");
            gatewayItem = gatewayCache.getGateway(targetPhoneNumber, privatePhoneNumber);
        } else {
            //consider toll free
            gatewayItem = gatewayCache.getGateway(targetPhoneNumber, PGS_TOLL_FREE);
        }

        // The sender recorded here is the digits-only private number, or the raw value when it was
        // null or empty.
        messageSupport.setSenderNumber(privatePhoneNumber).setReceivedNumber(targetPhoneNumber);

        if (gatewayItem != null) {
            // Any failure flips the route so the next send or retry for this pair goes to the
            // other gateway, and the flipped state is saved back to the cache.
            gatewayItem.togglePrimary();

            //Save current status to local cache
            gatewayCache.save(gatewayItem);

            // Result 4 asks the server for a fresh route for this pair, and result 1 refreshes the
            // balance instead. Both happen only when a cached route was found.
            if (msg.getResult() == 4) {
                Preconditions.checkState("privatePhoneNumber should not be null or empty " + gatewayItem.privatePhoneNumber, (gatewayItem.privatePhoneNumber != null && !"".equals(gatewayItem.privatePhoneNumber)));
                querySMSGatewayOfPhoneNumber(targetPhoneNumber, gatewayItem.privatePhoneNumber);
            } else if (msg.getResult() == 1) {
                TpClient.getInstance().getMyBalance();
            }
        }

        // Results 1, 21 and 22 are published with the sender and message id so subscribers can
        // react to them.
        if (msg.getResult() == 1
                || msg.getResult() == 21
                || msg.getResult() == 22) {
            SMSDeliverResultEvent event = new SMSDeliverResultEvent(msg.getResult(), pstnMessage.getSenderId(), String.valueOf(msg.getReturnMsgId()));
            EventBus.getDefault().post(event);
        }


        // Result 25 with a redirect payload resends the same message through the gateways given
        // there. The timer is stopped first, and sendRedirectSmsMessage puts the message back in
        // the pending map, which starts a fresh timer. If the payload fails to parse, handling
        // falls through and the message is marked failed.
        if (msg.getResult() == 25) {//25
            TZLog.i(TAG, "redirectSmsGateway is " + msg.getRedirectSmsGateway());
            if (msg.getRedirectSmsGateway() != null && !"".equals(msg.getRedirectSmsGateway())) {
                stopSendMessageTimer();
                SMSGatewayItem item = parseRedirectSmsGateway(msg.getRedirectSmsGateway());
                if (item != null) {
                    updateSMSGateway(item);
                    // The resend reads the route that updateSMSGateway has just saved under the
                    // redirect's target and private numbers.
                    sendRedirectSmsMessage(pstnMessage, item.phoneNumber, item.privatePhoneNumber);
                    SupportManager.getInstance().addItem(messageSupport);
                    return;
                }
            }
        } else if(msg.getResult() == 44) { //44
            // need to do identity auth
            TZLog.i(TAG, "IdentityVerify, onReceiveSmsDeliverResultMessage response error code = " + "auth");
            // Result 44 opens identity verification for the sending number; the message is still
            // marked failed below.
            IdentityVerify identityVerify = new IdentityVerify(privatePhoneNumber);
            identityVerify.showIdentityVerifyDialog();
        }

        // Every failure that does not end in a redirect finishes by marking the message failed for
        // its sender.
        ConversationMgr.getInstance().handleMessageStatus(pstnMessage.getSenderId(), msg.getReturnMsgId(), false);
        SupportManager.getInstance().addItem(messageSupport);
    }

    /**
     * receive a sms message
     *
     * @param message the message
     */
    public void onReceiveSmsMessage(DTMessage message) {
        // Dispatches by message type code. 561 goes to the incoming-text handler, 562 to the
        // delivery-result handler, and 560 to the sent-copy handler. 563 is ignored, and any other
        // code fails a state check and is logged.
        if (message.getMsgType() == 561) {
            onReceiveSmsToAppMessage((DtSmsToAppMessage) message);
        } else if (message.getMsgType() == 562) {
            onReceiveSmsDeliverResult((DtSmsDeliverResultMessage) message);
        } else if (message.getMsgType() == 563) {
            // to do nothing now
        } else if (message.getMsgType() == 560) {
            // Marking the copy as synced makes onReceiveSmsToPstnMessage check that the sending
            // number belongs to the user before the copy is shown.
            message.setMsgIsSync(BOOL.TRUE);
            onReceiveSmsToPstnMessage((DtSmsToPstnMessage) message);
        } else {
            Preconditions.checkState("sms moduel doesn't recognize this msg type = " + message.getMsgType(), false);
            TZLog.e(TAG, "onReceiveSmsMessage unknown type = " + message.getMsgType());
        }
    }

    /**
     * receive a  sms sent to this app
     *
     * @param msg the message
     */
    public final void onReceiveSmsToAppMessage(DtSmsToAppMessage msg) {
        // When the SMS country code is 1, a sender number of 4 to 6 characters gets a leading 1,
        // so "12345" becomes "112345". The changed number is used for everything below, including
        // the tracking event.
        if (DtUtil.getCountryCodeForSMS() == 1) {
            if (msg.getFromNumber() != null && msg.getFromNumber().length() >= 4 && msg.getFromNumber().length() <= 6) {
                //add the leading "1" to the short code
                msg.setFromNumber("1" + msg.getFromNumber());
                GaTracker.getInstance().sendEvent("sms", "sms_receive_sms_from_short_code", msg.getFromNumber(), 0);
            }
        }

        String fromPhoneNumber = msg.getFromNumber();
        String targetPhoneNumber = msg.getTargetNumber();

        // When the sender matches the current call's calling number or peer id, a broadcast tells
        // listeners that a text arrived during that call.
        DTCall call = CallManager.getInstance().getCurrentCall();
        if (call != null && (fromPhoneNumber != null)) {
            if (fromPhoneNumber.equals(call.getCallingPhoneNumber()) || fromPhoneNumber.equals(call.getPeerId())) {
                Intent i = new Intent(BroadcastAction.CALL_RECEIVE_MESSAGE);
                DTApplication.getInstance().sendBroadcast(i);
            }
        }

        TZLog.i(TAG, " onReceiveSmsToAppMessage fromPhoneNumber = " + fromPhoneNumber + " targetPhoneNumber = " + targetPhoneNumber);

        // A text addressed to a number the user does not own is filed under PGS_TOLL_FREE, but
        // only when it carries a hop number; otherwise the original target is kept.
        if (PrivatePhoneNumberManager.getInstance().findOwnNumber(targetPhoneNumber) == null) {
            if (msg.getHopNumber() != null && !"".equals(msg.getHopNumber())) {
                // use toll free number to replace non-exist private phone number
                TZLog.i(TAG, "onReceiveSmsToAppMessage private phone number = " + targetPhoneNumber + " not exist");
                msg.setTargetNumber(PGS_TOLL_FREE);
                targetPhoneNumber = msg.getTargetNumber();
            }
        }

        TZLog.i(TAG, "onReceiveSmsToAppMessage msgId = " + msg.getMsgId() + " fromPhoneNumber = " + fromPhoneNumber
                + " targetPhoneNumber = " + targetPhoneNumber + " version = " + msg.getVersion()
                + " flag = " + msg.getFlag() + " smsType = " + msg.getSmsType() + " hopNumber = " + msg.getHopNumber());

        // Incoming texts share sentCount with sent ones, so ten messages in either direction
        // trigger a balance refresh. False feeds the invite prompt's receive counter.
        sentCount++;
        checkInviteByPhoneAfterSms(false);
        checkIfNeedRefreshBalance();

        // Type 0 goes to the text handler and types 1 to 4 go to the MMS handler; any other type
        // fails a state check and is only logged.
        if (msg.getSmsType() == 0) {
            ConversationMgr.getInstance().onReceiveSmsTextMessage(msg);
        } else if (msg.getSmsType() == 1
                || msg.getSmsType() == 3
                || msg.getSmsType() == 2
                || msg.getSmsType() == 4) {
            ConversationMgr.getInstance().onReceiveSmsMmsMessage(msg);
        } else {
            Preconditions.checkState("unknown sms type = " + msg.getSmsType(), false);
            TZLog.e(TAG, "unknown sms type");
        }

        // Active code 1 adds a tip message once per conversation. A preference keyed by the
        // conversation id records that the tip was shown.
        if (msg.getActiveCode() == 1) {
            Conversation c = ConversationMgr.getInstance().getSmsConversation(targetPhoneNumber, msg.getFromNumber());
            if (!SPUtils.getBoolean(c.getConversationId(), false)) {
                DTMessage tip = MessageFactory.createActiveCodeMessage(c);
                ConversationMgr.getInstance().handleMessage(tip);
                SPUtils.put(c.getConversationId(), true);
            }
        }

        // Texts of a known type that come from a private number mark their conversation in the
        // close-ad cache with the value 1.
        if (msg.isFromPrivateNumber() && (msg.getSmsType() == 0
                || msg.getSmsType() == 1
                || msg.getSmsType() == 3
                || msg.getSmsType() == 2
                || msg.getSmsType() == 4)) {
            String conversationId = ConversationUtil.makeSmsConversationId(targetPhoneNumber, fromPhoneNumber);
            ConversationPrivateNumberSMSCloseAdCache.getInstance().setPrivateNumberSms(conversationId, 1L);
        }

        // hop number is not null or "", update the conversation
        if (msg.getHopNumber() != null && !"".equals(msg.getHopNumber())) {
            // The provider type is read through a cast to GroupConversation; when no conversation
            // is found it stays 0.
            Conversation c = ConversationMgr.getInstance().getSmsConversation(targetPhoneNumber, fromPhoneNumber);
            int hopNumberProviderType = 0;
            if (c != null) {
                hopNumberProviderType = ((GroupConversation) c).getUnknownCount();
                TZLog.i(TAG, "onReceiveSmsToAppMessage hopNumberProviderType = " + hopNumberProviderType);
            }
            ConversationMgr.getInstance().updateSmsConversationHopNumber(targetPhoneNumber, fromPhoneNumber, msg.getHopNumber(), hopNumberProviderType);
        }

        GaTracker.getInstance().sendEvent("sms", "sms_receive_sms", null, 0);
        PrivatePhoneNumberManager.getInstance().checkAndMarkUsed();

        // A low-balance notice is posted only when the message reports a low balance, more than 10
        // * 1000 ms have passed since the last notice, and the app's scale is below 10.
        long durationForNotify = System.currentTimeMillis() - lastBalanceNotifyTime;
        if ((msg.isLowBalance()) && (durationForNotify > 10 * 1000) && (DtAppInfo.getInstance().getScale() < 10.0F)) {
            lastBalanceNotifyTime = System.currentTimeMillis();
            UtilSecretary.postReceiveSmsWhenBalanceNotEnoughSecretaryMessage();
        }
    }

    /**
     * sync the sms sent by self
     *
     * @param msg the message
     */
    public void onReceiveSmsToPstnMessage(DtSmsToPstnMessage msg) {
        try {
            TZLog.i(TAG, "onReceiveSmsToPstnMessage msgId = " + msg.getMsgId()
                    + " privatePhoneNumber = " + msg.getPrivatePhoneNumber() + "smsType = " + msg.getMsgType()
                    + " flag " + msg.getMsgFlag() + "smsFlag = " + msg.getSmsFlag());

            // Only synced copies are checked against the user's own numbers; other copies go
            // straight to the flag check.
            if (msg.getMsgIsSync() == BOOL.TRUE) {
                String fromPhone = msg.getPrivatePhoneNumber();
                // The pattern removes every non-digit, so a stored key such as "1|5550100" is
                // looked up as "15550100".
                fromPhone = fromPhone.replaceAll("[^\\d]*", "");                
                // An international copy from a number the user does not own is shown under the
                // toll-free number, while a domestic copy from such a number is dropped.
                if (msg.isInternationalSms()) {
                    TZLog.i(TAG, "onReceiveSmsToPstnMessage is internal sms private phone number = " + fromPhone);
                    PrivatePhoneItemOfMine privatePhoneNumber = PrivatePhoneNumberManager.getInstance().findOwnNumber(fromPhone);
                    if (privatePhoneNumber == null) {
                        //use toll_free to show
                        msg.setPrivatePhoneNumber("140800000000");
                    }
                } else {
                    PrivatePhoneItemOfMine privatePhoneNumber = PrivatePhoneNumberManager.getInstance().findOwnNumber(fromPhone);
                    if (privatePhoneNumber == null) {
                        TZLog.e(TAG, "onReceiveSmsToPstnMessage private phone item is null");
                        return;
                    }
                }
            }

            // Bit 4 of the SMS flag marks an MMS reply sent by another device of the same user,
            // and such copies are dropped before reaching the conversation.
            if ((msg.getSmsFlag() & 4) > 0) {
                TZLog.i(TAG, "This msg need to be quit cause it's a mmsReplyMessage sent from other device by the same userId!");
                return;
            }

            ConversationMgr.getInstance().onReceiveSmsToPstnMessage(msg);

        } catch (Exception e) {
            // Any exception while handling the copy is logged with its stack trace instead of
            // propagating to the caller.
            TZLog.e(TAG, "onReceiveSmsToPstnMessage exception " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * set up the sending time
     *
     * @param attachId the id
     * @param aTime    the time
     */
    public void setSendTime(String attachId, long aTime) {
        if (sendTimes != null) {
            sendTimes.put(attachId, aTime);
        }
    }

    /**
     * Query the gate way of the specific phone number
     *
     * @param phoneNumber        the phone number
     * @param aPrivatePhoneNumber the private phone number
     */
    public void querySMSGatewayOfPhoneNumber(final String phoneNumber, final String aPrivatePhoneNumber) {
        TZLog.d(TAG, "querySMSGatewayOfPhoneNumberEx targetPhoneNumber = " + phoneNumber + " privatePhoneNumber = " + aPrivatePhoneNumber);
        // A null number fails the precondition and, if that does not throw, is logged and ignored.
        Preconditions.checkNotNull("phoneNumber should not be null", phoneNumber);
        if (phoneNumber == null) {
            TZLog.e(TAG, "querySMSGatewayOfPhoneNumberEx targetPhoneNumber is null");
            return;
        }

        // Numbers of 5 to 7 characters are checked for a leading 1. Since those lengths are taken
        // by the first branch, the second check only ever sees 4-character numbers.
        if (phoneNumber.length() >= 5 && phoneNumber.length() <= 7) {
            // phone number starT with 1
            Preconditions.checkState("phoneNumber should start with 1" + phoneNumber, phoneNumber.startsWith("1"));
        } else if (phoneNumber.length() >= 4 && phoneNumber.length() <= 6) {
            Preconditions.checkState("phoneNumber not start with 1" + phoneNumber, phoneNumber.startsWith("1"));
        }

        // The single number is wrapped in a list so both query entry points build the same
        // command.
        ArrayList<String> list = new ArrayList<String>();
        list.add(phoneNumber);
        querySMSGatewayOfPhoneNumberList(list, aPrivatePhoneNumber);
    }

    /**
     * Query the gate way of the specific phone numbers
     *
     * @param list    the phone numbers
     * @param aPrivatePhoneNumber the private phone number
     */
    public void querySMSGatewayOfPhoneNumberList(final ArrayList list, final String aPrivatePhoneNumber) {
        TZLog.d(TAG, "querySMSGatewayOfPhoneNumberListEx privatePhoneNumber = " + aPrivatePhoneNumber);
        ArrayList<SmsTargetPhoneNumber> targetPhoneNumberList = new ArrayList<SmsTargetPhoneNumber>();
        for (Object number : list) {
            String phoneNumber = (String) number;
            // Null or empty numbers are skipped. The rest carry their country code when DtUtil
            // finds one, and an empty code leaves targetCountryCode at its default.
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                String countryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
                SmsTargetPhoneNumber targetPhoneNumber = new SmsTargetPhoneNumber();
                if (!"".equals(countryCode)) {
                    targetPhoneNumber.targetCountryCode = Integer.valueOf(countryCode);
                }
                targetPhoneNumber.targetPhoneNumber = phoneNumber;
                targetPhoneNumberList.add(targetPhoneNumber);
                TZLog.i(TAG, "querySMSGatewayOfPhoneNumberListEx phoneNumber = " + phoneNumber + " countryCode = " + countryCode);
            }
        }
        DTGetSMSGatewayExCmd getSMSGatewayExCmd = new DTGetSMSGatewayExCmd();
        getSMSGatewayExCmd.targetPhoneNumberList = targetPhoneNumberList;
        
        // Toll-free queries send the device's ISO country code instead of a private number. A
        // response with fromISOCC set and no private number is filed under PGS_TOLL_FREE by
        // onGetSMSGatewayExResponse.
        if (PGS_TOLL_FREE.equals(aPrivatePhoneNumber)) {
            getSMSGatewayExCmd.fromISOCC = DTSystemContext.getISOCode();
            TZLog.d(TAG, "from IsoCC = " + getSMSGatewayExCmd.fromISOCC);
        } else {
            getSMSGatewayExCmd.privatePhoneNumber = aPrivatePhoneNumber;
            PrivatePhoneItemOfMine privatePhoneNumberItem = PrivatePhoneNumberManager.getInstance().findOwnNumber(aPrivatePhoneNumber);
            // Country, area, provider and package come from the user's own number record. A
            // provider id of 0 becomes 2000, and a missing package id becomes a fixed default. For
            // a number the user does not own, only the private number itself is sent.
            if (privatePhoneNumberItem != null) {
                getSMSGatewayExCmd.countryCode = privatePhoneNumberItem.getCountryCode();
                getSMSGatewayExCmd.areaCode = privatePhoneNumberItem.getAreaCode();
                if (privatePhoneNumberItem.providerId != 0) {
                    getSMSGatewayExCmd.providerId = privatePhoneNumberItem.providerId;
                } else {
                    getSMSGatewayExCmd.providerId = 2000;
                }

                String packageServiceId = privatePhoneNumberItem.getPackageServiceId();
                if (packageServiceId == null || packageServiceId.isEmpty()) {
                    packageServiceId = "DT01001";
                }

                getSMSGatewayExCmd.packageServiceId = packageServiceId;
            }
        }
        TpClient.getInstance().getSMSGatewayEx(getSMSGatewayExCmd);
    }

    /**
     * notify sent failed
     *
     * @param privatePhoneNumber the number
     * @param msgId           the message id
     * @param delay           the delay time
     */
    public final void notifySendFailedDelayed(final String privatePhoneNumber, final String msgId, long delay) {
        // Runs on the main thread after the delay and marks the message failed. msgId must be a
        // decimal string, since it is parsed with Long.valueOf.
        DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
            @Override
            public void run() {
                ConversationMgr.getInstance().handleMessageStatus(privatePhoneNumber, Long.valueOf(msgId), false);
            }
        }, delay);
    }

    /**
     * Invite friend to join the app
     *
     * @param privatePhoneNumber the private phone number
     * @param targetPhoneNumbers the target phone numbers
     * @param content            the content
     */
    public void sendInviteSmsMessages(String privatePhoneNumber, ArrayList targetPhoneNumbers, String content) {
        // One message id and one message cover every target, with the route taken from the first
        // target. An invite link request is sent straight after the send call.
        TZLog.i(TAG, "sendInviteSmsMesssages privatePhoneNumber " + privatePhoneNumber + " targetPhoneNumberList " + Arrays.toString(targetPhoneNumbers.toArray()));
        String msgId = String.valueOf(TpClient.getInstance().allocMessageId());
        sendSmsMessageToTargets(msgId, targetPhoneNumbers, content, privatePhoneNumber, 0, "", "", true, false, false);
        DTGetInviteLinkCmd cmd = new DTGetInviteLinkCmd();
        TpClient.getInstance().getInviteLink(cmd);
    }


    /**
     * send the reply message
     *
     * @param message the message
     */
    public final void sendMmsReplyMessage(DTSmsMmsMessage message) {
        // Replies are limited to one per week per MMS token. The last send time is stored under
        // the token, and 1 * 7 * 24 * 60 * 60 * 1000L = 604,800,000 ms must have passed since it.
        long lastTime = SmsConfig.getLongConfig(message.getMmsToken());
        boolean needSendReply = false;
        if (System.currentTimeMillis() - lastTime > 1 * 7 * 24 * 60 * 60 * 1000L) {
            //Do automatic replies once a week for one conversation
            needSendReply = true;
        }

        TZLog.i(TAG, "sendMmsReplyMessage msgId = " + message.getMsgId() + " token = " + message.getMmsToken() + " needReply = " + needSendReply);

        if (needSendReply) {
            // The time is recorded before sending, so even a reply whose send fails blocks another
            // reply for a week.
            SmsConfig.putLongConfig(message.getMmsToken(), System.currentTimeMillis());
            String replyMsg = buildMmsReplyContent(message);
            // The reply text goes to the same target, from the same sender number, as the MMS it
            // answers. As a type 0 message with a token, it gets both token flags in
            // sendSmsMessageToTargets, and isReplyMsg keeps bind info off it.
            sendSmsMessage(String.valueOf(TpClient.getInstance().allocMessageId()), message.getTargetPhoneNumber(), replyMsg, message.getFromPhoneNumber(), 0, "", message.getMmsToken(), false, true);
        }

    }

    /**
     * delayed send the reply message
     *
     * @param from_MmsReplyMessage the message
     */
    public final void sendMmsReplyMessageDelayed(final DTSmsMmsMessage from_MmsReplyMessage) {
        // The week check runs here and again when sendMmsReplyMessage runs 5000 ms later, so two
        // calls inside that delay still send at most one reply.
        long lastTime = SmsConfig.getLongConfig(from_MmsReplyMessage.getMmsToken());
        if (System.currentTimeMillis() - lastTime > 1 * 7 * 24 * 60 * 60 * 1000L) {
            DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                @Override
                public void run() {
                    sendMmsReplyMessage(from_MmsReplyMessage);
                }
            }, 5000);
        } else {
            TZLog.i(TAG, "sendMmsReplyMessageDelay last send time is less than 7 days, do not send now");
        }
    }


    /**
     * send a redirected pgs message
     *
     * @param msg       the message
     * @param phoneNum  the phone number
     * @param privateNumber the private phone number
     */
    public void sendRedirectSmsMessage(DtSmsToPstnMessage msg, String phoneNum, String privateNumber) {
        TZLog.i(TAG, "sendRedirectSmsMessage targetPhoneNumber is " + phoneNum + " fromPrivatePhoneNumber is " + privateNumber);
        // Expects a route already cached for this pair; in the delivery result, updateSMSGateway
        // saves it just before this call.
        SmsGatewayRoute gatewayItem = gatewayCache.getGateway(phoneNum, privateNumber);

        //update the pgsId and pgsPids of the message
        msg.setSmsGatewayPids(gatewayItem.getActivePids());
        msg.setConversationUserId(String.valueOf(gatewayItem.getActiveGatewayId()));
        // Both times are reset so the timeout check measures ten seconds from this resend rather
        // than from the first send.
        msg.setMsgTime(System.nanoTime());
        msg.setMsgTimestamp(System.nanoTime());

        // Back in the pending map, the resend gets its own timeout and delivery-result handling
        // under the same message id.
        addPendingMessage(msg);
        TpClient.getInstance().sendMessage(msg);
    }

    /**
     * Send an message to the pgs
     *
     * @param content      the content
     * @param targetNumber the target phone number
     * @param fromNumber   the from phone number
     * @param smsType      the sms type
     * @param mmsContent   the message
     * @param mmsToken     the token
     * @param isKazoolinkInvite  is kazoolink invite
     */
    public final void sendSmsMessage(String msgId, String targetNumber, String content, String fromNumber, int smsType, String mmsContent, String mmsToken, boolean isKazoolinkInvite, boolean isReplyMsg) {
        // Wraps the one target in a list; this path never sets the invite flag.
        ArrayList<String> targetPhoneNumberList = new ArrayList<String>();
        targetPhoneNumberList.add(targetNumber);
        sendSmsMessageToTargets(msgId, targetPhoneNumberList, content, fromNumber, smsType, mmsContent, mmsToken, false, isKazoolinkInvite, isReplyMsg);
    }

    /**
     * send an message to some targets
     *
     * @param content            the content
     * @param targetPhoneNumberList the target phone number list
     * @param fromNumber         the from phone number
     * @param smsType            the sms type
     * @param mmsContent         the contenet
     * @param mmsToken           the token
     * @param isInviteSms        is invited sms
     */
    public final void sendSmsMessageToTargets(String msgId, ArrayList targetPhoneNumberList, String content, String fromNumber, int smsType, String mmsContent, String mmsToken, boolean isInviteSms, boolean isKazoolinkInvite, boolean isReplyMsg) {
        // An empty target list is logged and dropped, with no status update scheduled for the
        // message.
        if (targetPhoneNumberList.size() == 0) {
            TZLog.e(TAG, " target phone number list size is 0");
            return;
        }

        // Only the first target picks the route, so every target in the list is sent through that
        // target's gateway.
        String targetPhoneNumber = (String) targetPhoneNumberList.get(0);
        TZLog.i(TAG, "sendSmsMessage targetPhoneNumber = " + targetPhoneNumber + " fromPrivatePhoneNumber = " + fromNumber + " msgId = " + msgId + " isInviteSms = " + isInviteSms + " isKazoolinkInvite " + isKazoolinkInvite);
        SmsGatewayRoute gatewayItem = gatewayCache.getGateway(targetPhoneNumber, fromNumber);
        // Without a cached route nothing is sent. A route query starts and the message is marked
        // failed after 1000 ms; a later send can use the route once the answer is cached.
        if (gatewayItem == null) {
            TZLog.w(TAG, "sms gateway item is null");
            querySMSGatewayOfPhoneNumber(targetPhoneNumber, fromNumber);
            notifySendFailedDelayed(fromNumber, msgId, 1000);
            return;
        } else {
            // A cached route with a zero gateway id fails the message after 1000 ms, without a new
            // query.
            if (gatewayItem.backupGatewayId == 0 || gatewayItem.primaryGatewayId == 0) {
                TZLog.e(TAG, "Destcode not supported ");
                notifySendFailedDelayed(fromNumber, msgId, 1000);
                return;
            }
        }

        // Which side is active depends on how often the route has been flipped by failures and
        // timeouts.
        long activeGatewayId = gatewayItem.getActiveGatewayId();
        String smsPids = gatewayItem.getActivePids();

        // Type 4 is sent as plain text: the type becomes 0 and the token and MMS content are
        // cleared, so no token flags are set below.
        if (smsType == 4) {
            smsType = 0;
            mmsToken = null;
            mmsContent = "";
        }
        
        String fromPhoneNumber = fromNumber;

        DtSmsToPstnMessage msg = new DtSmsToPstnMessage();
        msg.setMsgId(msgId);
        msg.setGroupChat(false);
        msg.setSenderId(fromNumber);

        msg.setConversationUserId(String.valueOf(activeGatewayId));
        msg.setSmsContent(content);
        msg.setContent(content);

        // A token sets the token flag, and a type 0 message with a token also gets the free-reply
        // flag, as the weekly MMS reply does.
        if (mmsToken != null && mmsToken.length() > 0) {
            msg.setMmsToken(mmsToken);
            msg.setMmsTokenFlag();
            if (smsType == 0) {
                msg.setMmsFreeReplyFlag();
            }
        }

        // The sender becomes a gateway key such as "1|5550100", and readers strip the bar to get
        // "15550100" back. Toll-free sends carry only the hop-number flag and no private number,
        // which is why readers fall back to PGS_TOLL_FREE when it is empty.
        fromNumber = toGatewayKey(fromPhoneNumber);
        if (PGS_TOLL_FREE.equals(fromPhoneNumber)) {
            msg.setHopNumberFlag();
        } else {
            msg.setPrivatePhoneNumber(fromNumber);
        }

        if (isInviteSms) {
            msg.setInviteSmsFlag();
        }

        // Every direct send clears the group flag, so the next delivery result may show bind
        // dialogs.
        isGroupMsg = false;

        TZLog.d(TAG, "isInviteSms = " + isInviteSms + ", isReplyMsg = " + isReplyMsg);
        // Bind info goes only on ordinary messages. Two linked numbers give "first|second", and a
        // missing second gives the first alone. A second number without a first leaves the value
        // empty. Fraud info for the pair is added from preferences.
        if (!isInviteSms && !isReplyMsg) {
            String firmPhoneNumber = DtAppInfo.getInstance().getFirstPhoneNumber();
            String secondPhoneNumber = DtAppInfo.getInstance().getSecondPhoneNumber();

            String bindPhoneNumber = "";
            if (!TextUtils.isEmpty(firmPhoneNumber) && !TextUtils.isEmpty(secondPhoneNumber)) {
                bindPhoneNumber = firmPhoneNumber + "|" + secondPhoneNumber;
            } else if (TextUtils.isEmpty(secondPhoneNumber)) {
                bindPhoneNumber = firmPhoneNumber;
            }

            TZLog.d(TAG, "bindPhoneNumber = " + bindPhoneNumber);
            JsonObject jsonObjectBindInfo = new JsonObject();
            jsonObjectBindInfo.addProperty("bindPhoneNumbers", bindPhoneNumber);
            jsonObjectBindInfo.addProperty("fraud", SharedPreferencesUtilBindNumbers.getBindNumbersFraudInfo(firmPhoneNumber, secondPhoneNumber));
            TZLog.d(TAG, "jsonObjectBindInfo = " + jsonObjectBindInfo.toString());

            msg.setBindInfo(jsonObjectBindInfo.toString());
        }

        if (isKazoolinkInvite) {
            msg.setKazoolinkInviteFlag();
        }

        msg.setRedirectSmsFlag();

        // Targets are stored as gateway keys too, so code reading the first target back must strip
        // non-digits before a cache lookup.
        ArrayList<String> targetPhoneNumberListEx = new ArrayList<String>();
        for (Object target : targetPhoneNumberList) {
            String targetNum = (String) target;
            targetPhoneNumberListEx.add(toGatewayKey(targetNum));
        }
        msg.setTargetPhoneNumberList(targetPhoneNumberListEx);
        msg.setSmsGatewayPids(smsPids);
        // The nanoTime stamp is what checkIfDeliveringSmsMessageTimeout measures against; msgTime
        // is not set on this path.
        msg.setMsgTimestamp(System.nanoTime());

        msg.setSmsType(smsType);
        msg.setMmsContent(mmsContent);
        TZLog.i(TAG, "sendSmsMessage psgId = " + activeGatewayId + " smsPids = " + smsPids + " privatePhoneNum = " + fromNumber + " targetPhoneNum = " + targetPhoneNumber
                + " smsType = " + smsType + " mmsContent = " + mmsContent + " flag = " + msg.getMsgFlag());

        // The message enters the pending map before it is sent, so the delivery result finds it
        // under its id and the timer covers it from the start.
        addPendingMessage(msg);
        TpClient.getInstance().sendMessage(msg);

        //text:0 picture:1
        if (smsType == 0) {
            GaTracker.getInstance().sendEvent("sms", "sms_start_send", "text", 0);
        } else if (smsType == 1) {
            GaTracker.getInstance().sendEvent("sms", "sms_start_send", "image", 0);
        }

        // Targets of 5 to 7 characters are tracked as short codes, the same lengths
        // querySMSGatewayOfPhoneNumber checks for a leading 1.
        if (targetPhoneNumber != null && targetPhoneNumber.length() >= 5 && targetPhoneNumber.length() <= 7) {
            GaTracker.getInstance().sendEvent("sms", "sms_send_sms_to_short_code", targetPhoneNumber, 0);
        }

        PrivatePhoneNumberManager.getInstance().checkAndMarkUsed();
    }

    /**
     * send a mms sms
     *
     * @param mmsMsg the mms message
     */
    public void sendMmsMessage(DTSmsMmsMessage mmsMsg) {
        // The upload runs in the uploader; the SMS that carries the MMS is sent later from
        // onComplete.
        mmsUploader.sendSmsMessage(mmsMsg);
    }

    /**
     * send a text message
     *
     * @param textMessage the message
     */
    public void sendTextMessage(DtSmsTextMessage textMessage) {
        // Text messages go as type 0 without a token. The conversation phone number is the target,
        // and the sender id is the sending private number.
        sendSmsMessage(textMessage.getMsgId(),textMessage.getConversationPhoneNumber(), textMessage.getContent(), textMessage.getSenderId(), 0, "", null, textMessage.isKazoolinkInvite(), false);
    }

    /**
     * delay remove the message
     *
     * @param messageId the message id
     */
    private void removePendingMessage(String messageId) {
        // Removing the last entry stops the timer; the next addPendingMessage starts a new one.
        pendingMessages.remove(messageId);
        if (pendingMessages.size() == 0) {
            stopSendMessageTimer();
        }
    }


    /**
     * add a cached message
     *
     * @param smsToPstnMessage the message
     */
    public final void addPendingMessage(DtSmsToPstnMessage smsToPstnMessage) {
        // Entries are keyed by the message id string, so adding the same id again replaces the
        // earlier entry.
        pendingMessages.put(smsToPstnMessage.getMsgId(), smsToPstnMessage);
        startSendMessageTimer();
    }

    /**
     * upload mms message content
     *
     * @param msg DTSmsMmsMessage, the message to upload
     */
    public void uploadMmsContent(DTSmsMmsMessage  msg) {
        mmsUploader.cancelDownload(msg);
    }

    /**
     * download mms content
     *
     * @param msg DTSmsMmsMessage, the message contains the ur of mms file
     */
    public void prepareMmsMessage(DTSmsMmsMessage msg) {
        // Hands the download of the MMS file to the uploader.
        mmsUploader.downloadContent(msg);
    }

    /**
     * cache message
     * @param msg the message
     */
    public void cacheMmsContent(DTSmsMmsMessage msg) {
        mmsUploader.cancelSend(msg);
    }

    /**
     * Check gate way if timeout
     */
    public final void checkIfDeliveringSmsMessageTimeout() {
        TZLog.d(TAG, "checkIfDeliveringSmsMessageTimeout");
        // Ids are collected first and handled in a second loop, because removing and re-adding
        // entries while iterating the entry set would break the iterator.
        ArrayList<String> timeoutMessageIdList = new ArrayList<String>();
        Iterator it = pendingMessages.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();

            DtSmsToPstnMessage smsToPstnMessage = (DtSmsToPstnMessage) pairs.getValue();
            // Integer division of nanoseconds gives whole seconds, so 9.9 s counts as 9 and waits
            // for a later tick; at 10 or more the message has timed out.
            long timeInSecond = (System.nanoTime() - smsToPstnMessage.getMsgTimestamp()) / 1000000000;
            //str >= 10 seconds
            if (timeInSecond >= 10) {
                // The first target and the private number are reduced to digits, and an empty
                // private number is read as PGS_TOLL_FREE. This gives the same key that the
                // delivery result uses.
                String phoneNumber = smsToPstnMessage.getTargetPhoneNumberList().get(0);
                phoneNumber = phoneNumber.replaceAll("[^\\d]", "");//只保留数字
                String privatePhoneNumber = smsToPstnMessage.getPrivatePhoneNumber();
                if (privatePhoneNumber == null || "".equals(privatePhoneNumber)) {
                    //consider toll free
                    privatePhoneNumber = PGS_TOLL_FREE;
                } else {
                    privatePhoneNumber = privatePhoneNumber.replaceAll("[^\\d]", "");
                }
                SmsGatewayRoute gatewayItem = gatewayCache.getGateway(phoneNumber, privatePhoneNumber);
                TZLog.i(TAG, "checkIfDeliveringSmsMessageTimeout timeout msgId = " + smsToPstnMessage.getMsgId() + " needretry " +
                        smsToPstnMessage.isNeedRetry() + " targetPhoneNumber = " +
                        phoneNumber + " privatePhoneNumber = " + privatePhoneNumber + " isPrimaryGateway = " + (gatewayItem != null && gatewayItem.isPrimary()));
                Preconditions.checkNotNull(" sms gateway should not be null", gatewayItem);
                if (gatewayItem != null) {
                    // Each timeout flips the route, so a retry below goes to the other gateway,
                    // and the flipped choice is saved for later sends to this pair.
                    gatewayItem.togglePrimary();
                    gatewayCache.save(gatewayItem);
                }

                timeoutMessageIdList.add((String) pairs.getKey());

                //send timeout and not need resend
                if (smsToPstnMessage.isNeedRetry() == false) {
                    // A message already retried once is failed for good, and a fresh route is
                    // requested for its pair.
                    querySMSGatewayOfPhoneNumber(phoneNumber, privatePhoneNumber);

                    // send message timeout failed
                    ConversationMgr.getInstance().handleMessageStatus(smsToPstnMessage.getSenderId(), Long.valueOf(smsToPstnMessage.getMsgId()), false);
                }
            }
        }

        for (String msgId : timeoutMessageIdList) {
            DtSmsToPstnMessage pstnMessage = (DtSmsToPstnMessage) pendingMessages.get(msgId);
            Preconditions.checkNotNull(" smsToPstnMessage should not be null", pstnMessage);
            if (pstnMessage == null) {
                continue;
            }

            // Every timed-out message leaves the map; only those still marked for retry are put
            // back.
            removePendingMessage(msgId);
            if (pstnMessage.isNeedRetry()) {
                TZLog.d(TAG, " restry send the message  pgsId = " + pstnMessage.getConversationUserId() + " msgId = " + pstnMessage.getMsgId());
                // A new stamp gives the retry a full ten seconds before it can time out again.
                pstnMessage.setMsgTimestamp(System.nanoTime());
                String targetPhoneNumber = pstnMessage.getTargetPhoneNumberList().get(0);
                targetPhoneNumber = targetPhoneNumber.replaceAll("[^\\d]", "");
                
                String privatePhoneNumber = pstnMessage.getPrivatePhoneNumber();
                if (privatePhoneNumber == null || "".equals(privatePhoneNumber)) {
                    //also consider toll free
                    privatePhoneNumber = PGS_TOLL_FREE;
                } else {
                    privatePhoneNumber = privatePhoneNumber.replaceAll("[^\\d]", "");
                }
                
                SmsGatewayRoute smsGatewayItem = gatewayCache.getGateway(targetPhoneNumber, privatePhoneNumber);
                Preconditions.checkNotNull(" smsgateayItem should not be null", smsGatewayItem);
                // Without a route the retry is skipped, and the message stays out of the map with
                // no status update.
                if (smsGatewayItem == null) {
                    continue;
                }
                long activeGatewayId = smsGatewayItem.getActiveGatewayId();
                String activePids = smsGatewayItem.getActivePids();
                //update the gatewayId and gatewayPids of the message
                pstnMessage.setConversationUserId(String.valueOf(activeGatewayId));
                pstnMessage.setSmsGatewayPids(activePids);
                // Re-adding restarts the timer if the removal just above stopped it.
                addPendingMessage(pstnMessage);
                TpClient.getInstance().sendMessage(pstnMessage);
                TZLog.i(TAG, "resend the message when send message timeout gatewayPids " + pstnMessage.getSmsGatewayPids() + " pgsId = " + activeGatewayId
                        + " privateNumber = " + privatePhoneNumber + " targetPhoneNumber = " + targetPhoneNumber + " msgId = " + pstnMessage.getMsgId());
                // Clearing the retry flag after the resend makes a second timeout final: the first
                // loop will then mark the message failed.
                pstnMessage.setNeedRetry(false);
            }
        }
    }

    /**
     * if the send times is more then 10,refrsh the phone balance
     */
    public final void checkIfNeedRefreshBalance() {
        // sentCount starts at 0 and is raised before this runs, so the balance is fetched at 10,
        // 20, 30 and so on; at 9 or 11 nothing happens.
        TZLog.i(TAG, "checkIfNeedRefreshBalance mSentAndReceiveMsgCount = " + sentCount);
        if (sentCount % 10 == 0) {
            TZLog.i(TAG, "checkIfNeedRefreshBalance refresh balance");
            TpClient.getInstance().getMyBalance();
        }
    }

    /**
     * start the send timer
     */
    public final void startSendMessageTimer() {
        // Only one send timer exists at a time, so a start while one is running does nothing.
        if (sendTimer != null) {
            TZLog.d(TAG, "startSendMessageTimer timer is already started");
            return;
        }

        // Each tick of this timer runs the timeout check over every pending message.
        sendTimer = new DTTimer(5000, true, new DTTimer.TimerListener() {

            @Override
            public void onTimer(DTTimer timer) {
                checkIfDeliveringSmsMessageTimeout();
            }

        });

        sendTimer.start();
        TZLog.i(TAG, "startSendMessageTimer timer = " + sendTimer);
    }

    /**
     * stop the send timer
     */
    public final void stopSendMessageTimer() {
        if (sendTimer != null) {
            TZLog.i(TAG, "stopSendMessageTimer timer = " + sendTimer);
            // Nulling the field lets startSendMessageTimer create a new timer next time.
            sendTimer.stop();
            sendTimer = null;
        }
    }

    /**
     * hide  the loadingTips
     */
    public void dismissIndicator() {
        // Each part is cleared only if present, so calling this twice, or with no indicator shown,
        // does nothing.
        if (timeoutTimer != null) {
            timeoutTimer.stop();
            timeoutTimer = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Called by the uploader when an MMS upload finishes; the MMS is then sent as an SMS built
     * from its text and its content JSON.
     */
    @Override
    public void onComplete(DTSmsMmsMessage msg) {
        String toPhoneNumber = msg.getTargetPhoneNumber();
        String fromPhoneNumber = msg.getFromPhoneNumber();

        // A message without a token gets one derived from its conversation, giving the weekly
        // reply limit a key for that conversation.
        if (msg.getMmsToken() == null) {
            msg.setMmsToken(SmsUtil.getConversationId(msg));
            if (PGS_TOLL_FREE.equals(fromPhoneNumber)) {
            }
        }
        TZLog.i(TAG, "onUploadMmsContentComplete msgId = " + msg.getMsgId() + " msgType = " + msg.getMsgType());
        String content = SmsUtil.getSmsContentText(msg);
        // The smsType is whatever code toContentTypeCode returns for the message type; a 4 would
        // be turned into plain text by sendSmsMessageToTargets.
        sendSmsMessage(msg.getMsgId(),toPhoneNumber, content, fromPhoneNumber, SmsUtil.toContentTypeCode(msg.getMsgType()), SmsUtil.getSmsMmsContentJson(msg), msg.getMmsToken(), false, false);
        // For conversation type 3, an automatic reply with a link is scheduled 5000 ms later,
        // subject to the one-week limit per token.
        if (msg.getConversationType() == 3) {
            sendMmsReplyMessageDelayed(msg);
        }
    }

    /**
     * show the loadingtips
     *
     * @param activity the activity
     */
    public void showIndicator(Activity activity) {
        // The 10000 ms timer reports a failed query to the listener unless dismissIndicator stops
        // it first; the gateway response handlers in this class do not stop it.
        timeoutTimer = new DTTimer(10000, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.i(TAG, "showIndicator get sms gateway timeout");
                dismissIndicator();
                SmsQueryListener listener = SmsManager.this.listener;
                if (listener != null) {
                    listener.onQuerySMSGateway(false);
                }
            }
        });
        timeoutTimer.start();
        // Any dialog already showing is closed first, so the field holds only the newest one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new CustomProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.preapring));
        // Not cancelable, so it closes only through dismissIndicator, called either by a caller or
        // by the timer.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * build the mms reply content
     *
     * @param msg the text content
     * @return the reply content
     */
    public final String buildMmsReplyContent(DTSmsMmsMessage msg) {
        // The link carries the MMS token and the sender number as query values t and s, appended
        // to the server URL from SmsUtil and placed into the mms_reply_picture string.
        String url = SmsUtil.getServerUrl() + String.format("/m/r?t=%s&s=%s ", msg.getMmsToken(), msg.getFromPhoneNumber());
        return DTApplication.getInstance().getResources().getString(R.string.mms_reply_picture, url);
    }

    /**
     * Gets the cached message gate way
     *
     * @param phoneNumber        the phone number
     * @param privatePhoneNumber the number of the private
     * @return SMSGatewayItem    the gate way
     */
    public SMSGatewayItem getSMSGateway(String phoneNumber, String privatePhoneNumber) {
        // Returns the cached route typed as its SMSGatewayItem supertype, or whatever the cache
        // gives for an unknown pair.
        return gatewayCache.getGateway(phoneNumber, privatePhoneNumber);
    }

    /**
     * parse the json of the geteway
     *
     * @param jsonString the gate way
     * @return SMSGatewayItem  the gate way
     */
    public SMSGatewayItem parseRedirectSmsGateway(String jsonString) {
        // Null or empty input returns an empty item rather than null; only a JSON error gives
        // null.
        SMSGatewayItem item = new SMSGatewayItem();
        if (jsonString == null || "".equals(jsonString)) {
            return item;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            JSONObject privateNumberObject = jsonObj.optJSONObject("privateNum");
            // ESMEList is required, so a payload without it throws and the method returns null;
            // privateNum is optional.
            JSONArray jsonArrayESMEList = jsonObj.getJSONArray("ESMEList");

            // Only the first list entry is read, and an empty list returns the item with its
            // default fields.
            if (jsonArrayESMEList.length() > 0) {
                JSONObject jsonTargetNumberObject = jsonArrayESMEList.getJSONObject(0).getJSONObject("targetNum");
                JSONObject jsonPrimaryGatewayObject = jsonArrayESMEList.getJSONObject(0).getJSONObject("primary");
                JSONObject jsonBackupGatewayObject = jsonArrayESMEList.getJSONObject(0).getJSONObject("backup");

                item.phoneNumber = jsonTargetNumberObject.getString("phoneNumber");
                //use replaceAll to filter out +,-,@ in the number
                item.phoneNumber = item.phoneNumber.replaceAll("[^\\d]", "");

                // Without privateNum the route belongs to the same number as PGS_TOLL_FREE.
                if (privateNumberObject == null) {
                    item.privatePhoneNumber = "140800000000";
                } else {
                    item.privatePhoneNumber = privateNumberObject.getString("phoneNumber");
                }
                item.primaryGatewayId = jsonPrimaryGatewayObject.getLong("id");
                // Pids arrive as integers and are stored as strings, the form updateSMSGateway
                // compares; pids 3 becomes "3".
                item.primaryGatewayPids = String.valueOf(jsonPrimaryGatewayObject.getInt("pids"));
                item.backupGatewayId = jsonBackupGatewayObject.getLong("id");
                item.backupGatewayPids = String.valueOf(jsonBackupGatewayObject.getInt("pids"));
                // Each rate is turned into text and parsed as a float, so the JSON may give it as
                // a number or a string.
                item.smsRate = Float.valueOf(jsonArrayESMEList.getJSONObject(0).get("rate").toString());
                item.mmsRate = Float.valueOf(jsonArrayESMEList.getJSONObject(0).get("mmsRate").toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            TZLog.i(TAG, "updateSMSGateway json parse error" + ExceptionUtils.getStackTrace(e));
            return null;
        }
        return item;
    }

    /**
     * Gets short message gate way status
     *
     * @param phoneNumber    the phone number
     * @param privatePhoneNumber the number of the private
     * @return SMSGatewayItem    the gate way
     */
    public int getSMSGatewayState(String phoneNumber, String privatePhoneNumber) {
        // Returns 0 when no route is cached, 2 for a route with a zero gateway id, and 1 for a
        // route with both ids set.
        SmsGatewayRoute smsGatewayItem = gatewayCache.getGateway(phoneNumber, privatePhoneNumber);
        if (smsGatewayItem != null) {
            if (smsGatewayItem.primaryGatewayId == 0 || smsGatewayItem.backupGatewayId == 0) {
                TZLog.d(TAG, "getSMSGatewayStateOfPhoneNumber targetPhoneNumber:" + phoneNumber + " privatePhoneNumber:" + privatePhoneNumber + " state:2");
                return 2;
            }
            TZLog.d(TAG, "getSMSGatewayStateOfPhoneNumber targetPhoneNumber:" + phoneNumber + " privatePhoneNumber:" + privatePhoneNumber + " state:1");
            return 1;
        }
        TZLog.d(TAG, "getSMSGatewayStateOfPhoneNumber targetPhoneNumber:" + phoneNumber + " privatePhoneNumber:" + privatePhoneNumber + " state:0");
        return 0;
    }

    /**
     * Gets the time of sending
     *
     * @param attachId the id
     * @return long  the send time
     */
    public long getSendTime(String attachId) {
        // An unknown id is stored with 0 and returns 0, so later calls see that 0 until
        // setSendTime changes it.
        if (sendTimes != null) {
            if (sendTimes.containsKey(attachId)) {
                return (Long) sendTimes.get(attachId);
            } else {
                sendTimes.put(attachId, Long.valueOf(0));
                return 0;
            }
        }
        return -1;
    }

    /**
     * Pstn number group gate way
     *
     * @param privatePhoneNumber    the private phone number
     * @param destinatePhoneNumbers the phone numbers
     * @return Map the result
     */
    public Map groupPhoneNumbersByGateway(String privatePhoneNumber, ArrayList destinatePhoneNumbers) {
        // Targets are grouped by the pids of their route's active gateway, and numbers without a
        // cached route are left out. For example, A and B with active pids "3" and C with "5" give
        // {"3": [A, B], "5": [C]}.
        Map<String, ArrayList> result = new HashMap<String, ArrayList>();
        ArrayList<String> numbers = new ArrayList<String>();
        for (Object number : destinatePhoneNumbers) {
            String phoneNumber = (String) number;
            SmsGatewayRoute smsGatewayItem = gatewayCache.getGateway(phoneNumber, privatePhoneNumber);
            if (smsGatewayItem != null) {
                String activegatewayPids = smsGatewayItem.getActivePids();
                // The first group reuses the list made above and later pids get fresh lists, so
                // both branches end up with one list per pids value.
                if (result.isEmpty()) {
                    numbers.add(phoneNumber);
                    result.put(activegatewayPids, numbers);
                } else {
                    if (result.containsKey(activegatewayPids)) {
                        ArrayList<String> tempNumbers = result.get(activegatewayPids);
                        tempNumbers.add(phoneNumber);
                    } else {
                        ArrayList<String> restNumbers = new ArrayList<String>();
                        restNumbers.add(phoneNumber);
                        result.put(activegatewayPids, restNumbers);
                    }
                }
            }
        }
        return result;
    }

    /**
     * checks the mms message with the uploader
     *
     * @param mmsContent the message
     * @return boolean the uploader's result
     */
    public boolean canSendMms(DTSmsMmsMessage mmsContent) {
        return mmsUploader.isUploading(mmsContent);
    }

    /**
     * judge the bind number is fraud
     */
    public void judgeBindNumbersIsFraud() {
        // get the bind phoneNumber ,judge it is  changed  ..
        TZLog.d(TAG, "start judgeBindNumbersIsFraud ");
        String firstPhoneNumber = DtAppInfo.getInstance().getFirstPhoneNumber();
        String secondPhoneNumber = DtAppInfo.getInstance().getSecondPhoneNumber();

        // A change is detected against the stored pair, and the current pair is saved right after,
        // so only the first call after a change sends lookups.
        boolean bindNumberIsChanged = SharedPreferencesUtilBindNumbers.bindNumberIsChanged(firstPhoneNumber, secondPhoneNumber);
        // clear bindNumbersFraud Cache
        SharedPreferencesUtilBindNumbers.saveBindNumbers(firstPhoneNumber, secondPhoneNumber);

        TZLog.d(TAG, "firstPhoneNumber = " + firstPhoneNumber);
        TZLog.d(TAG, "secondPhoneNumber = " + secondPhoneNumber);
        TZLog.d(TAG, "bindNumberIsChanged = " + bindNumberIsChanged);
        // if bind phoneNumber is  changed ,judge it is fraud .
        if (bindNumberIsChanged) {

            if (!TextUtils.isEmpty(firstPhoneNumber)) {
                String countryCode = DtUtil.getCountryCodeByPhoneNumber(firstPhoneNumber);
                TZLog.d(TAG, "firstPhoneNumber country code parsed : " + countryCode);
                // An unparseable first number returns at once, which also skips the lookup for the
                // second number.
                if (countryCode.isEmpty()) {
                    return;
                }
                // The country code is cut off the front, so "15550100" with code "1" is looked up
                // as "1" and "5550100".
                String phoneNumberWithoutCountryCode = firstPhoneNumber.substring(countryCode.length());
                TZLog.d(TAG, "secondPhoneNumber country code parsed : " + countryCode + "，phoneNumberWithoutContryCode = " + phoneNumberWithoutCountryCode);
                PhoneNumberInfoManager.getInstance().requestPhoneNumberInfoType2(countryCode, phoneNumberWithoutCountryCode);
            }

            if (!TextUtils.isEmpty(secondPhoneNumber)) {
                String countryCode = DtUtil.getCountryCodeByPhoneNumber(secondPhoneNumber);
                if (!countryCode.isEmpty()) {
                    String phoneNumberWithoutCountryCode = secondPhoneNumber.substring(countryCode.length());
                    TZLog.d(TAG, "secondPhoneNumber country code parsed : " + countryCode + "，phoneNumberWithoutContryCode = " + phoneNumberWithoutCountryCode);
                    PhoneNumberInfoManager.getInstance().requestPhoneNumberInfoType2(countryCode, phoneNumberWithoutCountryCode);
                }
            }

        }

    }

    /**
     * <p>Shows the bind PhoneNumber Dialog..</p>
     */
    public final void showBindPhoneNumberDialog(String showMessage, final int which) {
        Activity currentActivity = DTApplication.getInstance().getCurrentActivity();

        // Nothing is shown while the app is in the background or has no live activity, and the
        // request is not kept for later.
        if (DTApplication.getInstance().isAppInBackground() || currentActivity == null || currentActivity.isFinishing()) {
            return;
        }

        String postiveButtonName = currentActivity.getString(R.string.link);
        // In the delivery-result calls, which is the bind ack. Value 4 turns the dialog into a
        // report prompt that opens feedback; any other value makes a prompt that opens the
        // second-phone link screen.
        if (which == 4) {
            postiveButtonName = currentActivity.getString(R.string.report);
        }

        GaTracker.getInstance().sendEvent("sms", "show_force_bind_dialog", null, 0);
        CustomDialog.createTwoButtonDialog(currentActivity, currentActivity.getString(R.string.notification),
                showMessage,
                null, postiveButtonName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (which == 4) {
                            FeedbackForMoreActivity.launch(currentActivity, "SMS Not Delivered", "sms_not_deliverd");
                            GaTracker.getInstance().sendEvent("sms", "bind_dialog_click_link", "" + which, 0);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("TypeLinkPhone", 1);
                            bundle.putInt("layoutcontact_find", 2);
                            LinkSecondPhoneActivity.putTriggerSource(bundle, SmsManager.class);
                            Intent intent = new Intent(currentActivity, LinkSecondPhoneActivity.class);
                            intent.putExtras(bundle);
                            currentActivity.startActivity(intent);
                        }
                    }
                }, currentActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        GaTracker.getInstance().sendEvent("sms", "bind_dialog_click_cancel", "" + which, 0);
                    }
                });
    }

    /**
     * notify pgs of balance enough
     */
    public void notifyBalanceEnoughToPgs() {
        // The notice type in AppConfig records the last state sent: 1 after a not-enough notice, 2
        // after an enough notice. An unset 0 is taken as enough without sending, so only a switch
        // from 1 sends an enough notice.
        if (!PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()) {
            TZLog.d(TAG, "notifyBalanceEnoughToPgs has not private phone number");
            return;
        }
        if (AppConfig.getInstance().getNotifyPgsBalanceChangeType() == 0) {
            // if not set, set up as enough, don't notify
            AppConfig.getInstance().setNotifyPgsBalanceChangeType(2);
            AppConfig.getInstance().saveConfigToPreferences();
        }
        if (AppConfig.getInstance().getNotifyPgsBalanceChangeType() == 2) {
            TZLog.d(TAG, "notifyBalanceEnoughToPgs has notified already");
            return;
        }
        // Both the gateways and the group service are told, then the state is saved so repeated
        // calls are skipped.
        notifyPgsBalanceChanged();
        // notify groupdata
        GroupServiceManager.getInstance().notifyBalanceChangeIfPrivateNumber();
        AppConfig.getInstance().setNotifyPgsBalanceChangeType(2);
        AppConfig.getInstance().saveConfigToPreferences();
    }

    /**
     * notify pgs balance not enough
     */
    public void notifyBalanceNotEnoughToPgs() {
        if (!PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()) {
            TZLog.d(TAG, "notifyBalanceNotEnoughToPgs has not private phone number");
            return;
        }
        // Sends unless the recorded state is already 1, so the unset state 0 also leads to a
        // notice.
        if (AppConfig.getInstance().getNotifyPgsBalanceChangeType() == 1) {
            TZLog.d(TAG, "notifyBalanceNotEnoughToPgs has notified already");
            return;
        }
        notifyPgsBalanceChanged();
        // notify groupdata
        GroupServiceManager.getInstance().notifyBalanceChangeIfPrivateNumber();
        AppConfig.getInstance().setNotifyPgsBalanceChangeType(1);
        AppConfig.getInstance().saveConfigToPreferences();
    }

    /**
     * notify pgs of pstn mode changed
     *
     * @param tag tag
     */
    public void notifyPSTNModeChangeToPgs(int tag) {
        TZLog.d(TAG, "notifyPSTNModeChangeToPgs...");
        // Only the first cached route is used. Its primary and backup gateways each get the same
        // message, with the same id, when their gateway id is positive.
        SMSGatewayItem cachedGateway = gatewayCache.getFirstCached();
        if (cachedGateway == null) {
            TZLog.e(TAG, "no cached sms gateway item");
            return;
        }
        DtClientPropertyChangedNotifyMessage notifyMessage = new  DtClientPropertyChangedNotifyMessage();
        String msgId = String.valueOf(TpClient.getInstance().allocMessageId());
        notifyMessage.setMsgId(msgId);
        notifyMessage.setGroupChat(false);
        notifyMessage.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        notifyMessage.setTag(tag);
        notifyMessage.setCategory(1);
        long primaryGatewayId = cachedGateway.primaryGatewayId;
        if (primaryGatewayId > 0) {
            notifyMessage.setConversationUserId(String.valueOf(primaryGatewayId));
            TpClient.getInstance().sendMessage(notifyMessage);
            TZLog.d(TAG, "pstn mode changed message to primary pgs = " + cachedGateway.primaryGatewayId);
        }
        long backupGatewayId = cachedGateway.backupGatewayId;
        if (backupGatewayId > 0) {
            notifyMessage.setConversationUserId(String.valueOf(backupGatewayId));
            TpClient.getInstance().sendMessage(notifyMessage);
            TZLog.d(TAG, "pstn mode changed message to backup pgs = " + cachedGateway.backupGatewayId);
        }
    }
    
    /**
     * notify group pgs of pstn mode changed
     *
     * @param tag tag
     */
    public void notifyPSTNModeChangeToGroupPgs(int tag) {
        TZLog.d(TAG, "notifyPSTNModeChangeToGroupPsg...");
        ArrayList<GroupModel> groups = ContactDataManager.getInstance().getGroups();
        GroupModel pstnGroup = null;
        if (groups == null || groups.isEmpty()) {
            TZLog.e(TAG, "there is no group.");
            return;
        }
        // Only the first group with a PSTN group type receives the notice.
        for (GroupModel groupModel : groups) {
            if (GroupTypeUtil.isPstnGroupType(groupModel.getGroupType())) {
                pstnGroup = groupModel;
                break;
            }
        }
        
        if (pstnGroup == null) {
            TZLog.e(TAG, "there is no pstn group.");
            return;
        }

        DtClientPropertyChangedNotifyMessage notifyMessage = new  DtClientPropertyChangedNotifyMessage();
        String msgId = String.valueOf(TpClient.getInstance().allocMessageId());
        notifyMessage.setMsgId(msgId);
        notifyMessage.setGroupChat(false);
        notifyMessage.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        notifyMessage.setTag(tag);
        notifyMessage.setCategory(1);
        // The group id goes in the field where the gateway notices put a gateway id.
        notifyMessage.setConversationUserId(String.valueOf(pstnGroup.getGroupId()));
        TpClient.getInstance().sendMessage(notifyMessage);
    }

    /**
     * update the cached gateway with a redirected gateway item
     *
     * @param item the gateway item
     */
    public void updateSMSGateway(SMSGatewayItem item) {
        // Same merge rule as onGetSMSGatewayExResponse: the primary/backup choice carries over
        // only when ids and pids all match the cached route. Routes with a zero id are still
        // saved, and isPrivateNumber is not copied here.
        SmsGatewayRoute gatewayRoute = new SmsGatewayRoute();
        if (item != null) {
            if (item.primaryGatewayId == 0 || item.backupGatewayId == 0) {
                TZLog.e(TAG, "onGetSMSGatewayResponse gateway is not available");
            } else {
                SmsGatewayRoute existGatewayItem = gatewayCache.getGateway(item.phoneNumber, item.privatePhoneNumber);
                if (existGatewayItem != null) {
                    if (existGatewayItem.primaryGatewayId == item.primaryGatewayId
                            && existGatewayItem.primaryGatewayPids != null && existGatewayItem.primaryGatewayPids.equals(item.primaryGatewayPids)
                            && existGatewayItem.backupGatewayId == item.backupGatewayId
                            && existGatewayItem.backupGatewayPids != null && existGatewayItem.backupGatewayPids.equals(item.backupGatewayPids)) {
                        TZLog.i(TAG, "updateSMSGateway found the exist gateway item");
                        gatewayRoute.setPrimary(existGatewayItem.isPrimary());
                    }
                } else {
                    TZLog.d(TAG, "updateSMSGateway exist item is null phoneNumber = " + item.phoneNumber);
                }
            }
        }

        gatewayRoute.phoneNumber = item.phoneNumber;
        gatewayRoute.privatePhoneNumber = item.privatePhoneNumber;
        gatewayRoute.primaryGatewayId = item.primaryGatewayId;
        gatewayRoute.primaryGatewayPids = item.primaryGatewayPids;
        gatewayRoute.backupGatewayId = item.backupGatewayId;
        gatewayRoute.backupGatewayPids = item.backupGatewayPids;
        gatewayRoute.smsRate = item.smsRate;
        gatewayRoute.mmsRate = item.mmsRate;

        TZLog.i(TAG, "updateSMSGateway item = " + item.toString());
        gatewayCache.save(gatewayRoute);
    }

    /**
     * if the SMS sending count is set,inviteDailog will show
     *
     * @param isSent if the send by self
     */
    public void checkInviteByPhoneAfterSms(boolean isSent) {
        // Counting only happens in an open type 3 conversation with a non-system owner and a
        // non-empty owner id, and only until the invite dialog has been shown.
        final Conversation conversation = ChatMgr.getInstance().getCurrentConversation();
        if (null != conversation && conversation.getType() == 3) {
            GroupConversation groupConv = (GroupConversation) conversation;
            // the owner phoneID
            String ownerId = groupConv.getOwnerId();
            if (!groupConv.isSystemOwner() && !org.apache.commons.lang.StringUtils.isEmpty(ownerId)) {
                boolean isDialogShowBefore = SharedPreferencesUtilForInvite.isInviteByPhoneDialogShow();

                //Dialog has been displayed just return
                if (isDialogShowBefore) {
                    TZLog.d(TAG, "InviteByPhone, after sms isDialogShowBefore true and return");
                    return;
                }

                // A send raises the sent count and shows the dialog once at least one message has
                // been received and two sent; a receive only raises its count.
                if (isSent) {
                    int recieveMsgCount = SharedPreferencesUtilForInvite.getReceivePSTNMsgCount();
                    int sentMsgCount = SharedPreferencesUtilForInvite.increaseSentPSTNSMSMsgCount();
                    TZLog.i(TAG, "InviteByPhone, receive count: " + recieveMsgCount + " sent count: " + sentMsgCount);
                    if (recieveMsgCount >= 1 && sentMsgCount >= 2) {
                        DialogManager.showInviteAfterSms(ownerId);
                    }
                } else {
                    SharedPreferencesUtilForInvite.increaseReceivePSTNMsgCount();
                }
            }
        }
    }

    /**
     * convert the number to cache key(number code)
     * @param from the number
     * @return the key
     */
    public static String toGatewayKey(String from){
        // A leading plus is dropped and the country code is split off with a bar, so "+15550100"
        // with code "1" becomes "1|5550100". With no code found, the key is "|" followed by the
        // whole number. from must not be null.
        String toGateWayKey = from;
        if(from.startsWith("+")){
        	toGateWayKey = from.substring(1);
        }
        String tempCountryCode = DtUtil.getCountryCodeByPhoneNumber(toGateWayKey);
        return tempCountryCode + "|" + toGateWayKey.substring(tempCountryCode.length());
    }
}
