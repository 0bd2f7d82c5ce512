/*
 * Coordinates fetching voicemail recordings. onVoicemailReceived turns a push notification into a
 * DtSmsVoicemailMessage and passes it to the conversation and call-history managers. It also calls
 * downloadVoicemail, which deduplicates by recording id in pendingRequests, caches the message
 * under its caller#recording key and asks the server, through TpClient, for a re-signed recording
 * URL. onResignUrlResponse then clears the pending id, copies the URL onto the cached message and
 * hands it to VoicemailDownloadMgr. pendingRequests is guarded by this object's monitor because a
 * Timer thread also removes entries.
 */
package voicemail;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.stats.GaTracker;
import app.callhistory.CallHistoryManager;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.DTGetUserCallRecordingsCmd;
import me.core.app.im.datatype.DTResignCallRecordingURLCmd;
import me.core.app.im.event.DownloadVoicemailCompleteEvent;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.datatype.DTResignCallRecordingURLResponse;
import me.syvovik.app.im.datatype.message.DTVoiceMailRecordNotifyMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class VoicemailMgr
{
    /**
     * Holds recording ids as strings made by String.valueOf, so every contains and remove must use
     * the same string form; a Long would never match.
     */
    public ArrayList pendingRequests = new ArrayList();//List for audio message requesting

    public Map    pendingMessages;


    public VoicemailMgr()
    {
        pendingMessages = new HashMap();

    }

    /**
     * The key is the caller number and recording id joined by '#'; for example, caller "100" with
     * recording 42 gives "100#42". getMessage must build the same form to find the entry.
     */
    public static String buildKey(DtSmsVoicemailMessage message)
    {
        return message.getCallerNumber() + "#" + message.getRecordingId();
    }

    /**
     * The JVM creates the instance once, thread-safely, when this holder class is first
     * initialised on the first getInstance call.
     */
    public static abstract class InstanceHolder
    {
        public static final VoicemailMgr instance = new VoicemailMgr();

        public static VoicemailMgr getInstance()
        {
            return instance;
        }
    }

    public static VoicemailMgr getInstance()
    {
        return InstanceHolder.getInstance();
    }

    /**
     * Sends the request only when online, so offline calls do nothing. The answer arrives later
     * through onResignUrlResponse rather than as a return value.
     */
    public static void resignRecordingUrl(long recordingID)
    {
        if (AppConnectionManager.getInstance().isOnline()) {
            TZLog.i("ChatVoicemailMgr","resignVoicemailRecordingURL...recordID="+recordingID);

            GaTracker.getInstance().sendEvent("chat_voicemail","chat_voicemail_resign_url","recordID",recordingID);

            DTResignCallRecordingURLCmd cmd = new DTResignCallRecordingURLCmd();

            cmd.recordID = String.valueOf(recordingID);

            TpClient.getInstance().resignCallRecordingURL(cmd);
        }
    }

    public void cacheMessage(DtSmsVoicemailMessage message)
    {
        pendingMessages.put(buildKey(message), message);
    }

    public DtSmsVoicemailMessage getMessage(String senderNumber, long recordingID)
    {
        String key = senderNumber + "#" + recordingID;

        return (DtSmsVoicemailMessage) pendingMessages.get(key);
    }

    /**
     * Returns false for a null message, a type other than 592, state 2 or recording id 0. Returns
     * true both when a request is started and when one for the same recording is already pending.
     */
    public boolean downloadVoicemail(final DtSmsVoicemailMessage message)
    {
        if (message == null) {
            TZLog.e("ChatVoicemailMgr","gotoDownloadVoiceMail...msg == null");
            return false;
        }

        if (message.getMsgType() != 592) {
            TZLog.e("ChatVoicemailMgr","gotoDownloadVoiceMail...type err:="+message.getMsgType());
            return false;
        }

        if (message.getMsgState() == 2) {
            TZLog.e("ChatVoicemailMgr","gotoDownloadVoiceMail...MsgState err:="+message.getMsgState());
            return false;
        }

        final long recordingId = message.getRecordingId();

        if (recordingId == 0) {
            TZLog.e("ChatVoicemailMgr","gotoDownloadVoiceMail...recordingId == 0");
            return false;
        }

        final boolean isNew;
        // The check and the add happen under one lock, so two callers for the same recording
        // cannot both start a request.
        synchronized (this) {
            if (pendingRequests == null) {
                pendingRequests = new ArrayList();
            }
            isNew = !pendingRequests.contains(String.valueOf(recordingId));
            if (isNew) {
                pendingRequests.add(String.valueOf(recordingId));
            }
        }

        if (isNew) {

            // Each new request gets its own Timer. After 60 seconds it clears the pending id and
            // posts DownloadVoicemailCompleteEvent whether or not a response arrived. It then
            // cancels the timer so its thread ends.
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    synchronized (VoicemailMgr.this) {
                        pendingRequests.remove(String.valueOf(recordingId));
                    }
                    EventBus.getDefault().post(new DownloadVoicemailCompleteEvent(message));
                    timer.cancel();
                }
            };
            timer.schedule(timerTask, 60 * 1000); // delay 60s

            // The message is cached before the request goes out so the response handler can find
            // it by caller and recording id. It is cached even when offline, when no request is
            // sent, and the id stays pending until the timer fires.
            cacheMessage(message);
            resignRecordingUrl(recordingId);
        } else {
            TZLog.i("ChatVoicemailMgr","is requesting object:"+recordingId);
        }

        return true;

    }


    /*
    * receive DTVoiceMailRecordNotifyMessage
    * */
    public void onVoicemailReceived(DTVoiceMailRecordNotifyMessage notifyMessage)
    {
        if (notifyMessage == null)
            return;

        if (notifyMessage.getMsgType() != 592) {
            TZLog.e("ChatVoicemailMgr","onReceiveVoiceMailMessage...type err:="+notifyMessage.getMsgType());
            return;
        }

        //get fromPhoneNumber
        String fromPhoneNum = notifyMessage.getmCallerNumber();
        String privateNumber = notifyMessage.getmPrivateNumber();

        long objectId = notifyMessage.getmObjectID();

        TZLog.d("ChatVoicemailMgr", "onReceiveVoiceMailMessage fromPhoneNum = " + fromPhoneNum
                + " privateNumber = " + privateNumber + " msgId = " + notifyMessage.getMsgId());


        // The conversation is looked up by private number and caller number. Its id is then used
        // for both the conversation id and the conversation user id.
        final Conversation smsCon = ConversationMgr.getInstance().getSmsConversation(privateNumber, fromPhoneNum);

        Preconditions.checkNotNull("smsCon shold not be null", smsCon);

        DtSmsVoicemailMessage msg = new DtSmsVoicemailMessage();
        msg.setMsgId(notifyMessage.getMsgId());
        msg.setGroupChat(false);
        msg.setConversationId(smsCon.getConversationId());
        msg.setConversationUserId(smsCon.getConversationId());
        msg.setIsRead(0);
        msg.setSenderId(fromPhoneNum);
        msg.setMsgTimestamp(new Date().getTime());

        msg.setMsgTime(notifyMessage.getMsgTime());

        msg.setMsgFlag(notifyMessage.getMsgFlag());
        msg.setCallerNumber(fromPhoneNum);
        msg.setPrivateNumber(privateNumber);


        msg.setRecordingId(objectId);

        //prepare to download
        msg.setMsgState(1);

        msg.setCallSessionId(String.valueOf(notifyMessage.getSessionId()));
        msg.setConversationType(3);

        // The message reaches the conversation manager before the download starts, and call
        // history is told last, keyed by the session id string.
        ConversationMgr.getInstance().handleMessage(msg);

        downloadVoicemail(msg);
        CallHistoryManager.getInstance().onVoiceMailReceived(msg.getCallSessionId(), true, msg);
    }

    /*
    * process DTResignCallRecordingURLResponse
    * */
    public void onResignUrlResponse(DTResignCallRecordingURLResponse notifyMessage)
    {
        if (notifyMessage == null)
            return;
        if (notifyMessage.getErrCode() == 0) {
            DTCallRecording callRecordInfo =notifyMessage.recordInfo;

            if (callRecordInfo == null) {
                TZLog.i("ChatVoicemailMgr","onResignVoicemailRecordURLResponse...recordInfo == null");
                return;
            }

            // Only voicemail recordings are handled. Other types return without clearing their
            // pending id, which the 60-second timer then removes.
            if (callRecordInfo.recordType != DTGetUserCallRecordingsCmd.RECORDING_VOICE_MAIL)
                return;

            String sender = callRecordInfo.callerName;

            // The receiver joins the country code, area code and remaining digits, and is used
            // only in the log below.
            String receiver = String.format("%s%s%s",
                    callRecordInfo.callerNumberCC,
                    callRecordInfo.callerNumberAC,
                    callRecordInfo.callerNumberRM);


            long objectId = callRecordInfo.recordingId;

            String downloadUrl = callRecordInfo.url;

            TZLog.i("ChatVoicemailMgr",String.format("get voice mail,sender:%s,receiver:%s,objectId:%d",sender,receiver,objectId));

            if (sender == null || objectId == 0) {
                TZLog.e("ChatVoicemailMgr","onResignVoicemailRecordURLResponse...response error.");
                return;
            }

            // Clearing the id lets a later downloadVoicemail call for the same recording send a
            // new request.
            synchronized (this) {
                pendingRequests.remove(String.valueOf(objectId));
            }

            // The lookup uses callerName as the number part of the key. If nothing is cached, no
            // URL is stored and a null message is passed to the download manager.
            DtSmsVoicemailMessage message = getMessage(sender, objectId);
            if (message != null) {
                message.setUrl(downloadUrl);
            }

            AdConfigParam adParam = new AdConfigParam();
            VoicemailDownloadMgr.getInstance().download(message, adParam);

            return;
        }

        // Error codes 501 and 1 are only logged, and any other non-zero code returns silently. In
        // every error case the pending id stays until the timer clears it.
        if (notifyMessage.getErrCode() == 501) {
            TZLog.e("ChatVoicemailMgr","onResignVoicemailRecordURLResponse...recording not found.");
            return;
        }

        if (notifyMessage.getErrCode() == 1) {
            TZLog.e("ChatVoicemailMgr","onResignVoicemailRecordURLResponse...parameter invalid");
            return;
        }
    }


}
