/*
 * Moves group SMS and MMS traffic between the local conversation layer and the group IM transport.
 * Outgoing text, and media whose upload has finished, becomes an inner DTMessage in
 * buildSmsMessage and is then wrapped in a DTGroupIMMessage. That wrapper is sent through TpClient
 * and kept in the delivering map inherited from MessageDeliveringMonitor until
 * onReceiveGroupAckMessage removes it and reports the result to ConversationMgr. Incoming group IM
 * messages are made to carry a DtSmsToPstnMessage, the sender is added to the conversation's
 * members if needed, and the message is saved as a text or MMS DTMessage. Media sends and cancels
 * go to pstnSmsMgr when the conversation type is 7 and to smsSender otherwise.
 */
package app.group;

import android.util.Pair;

import java.util.Date;

import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.message.DTSmsLocationMessage;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtLocationMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BindType;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.MessageDeliveringMonitor;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.UserIdentityCheckUtils;
import me.syvovik.app.im.datatype.message.DTGroupAckMessage;
import me.syvovik.app.im.datatype.message.DTGroupIMMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtSmsToPstnMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import app.sms.SmsMmsMessageMgr;
import app.sms.SmsManager;
import app.sms.SmsUtil;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.SmsConversation;
import app.conversation.SmsConversationMember;

import app.callhistory.db.DatabaseHelper;

public class GroupIMMessageMgr extends MessageDeliveringMonitor implements SmsMmsMessageMgr.CompletionListener, PstnSmsMgr.PstnSmsListener {
    private static final String TAG = "GroupIMMessageMgr";

    /**
     * Per-instance media sender for conversations whose type is not 7; upload completion comes
     * back through onComplete.
     */
    public SmsMmsMessageMgr smsSender;
    /**
     * Shared PstnSmsMgr instance that handles media for conversations of type 7.
     */
    public PstnSmsMgr pstnSmsMgr;

    /**
     * Listener registration happens here, so both senders report back to this object from
     * construction on; the PstnSmsMgr is a shared instance obtained through getInstance.
     */
    public GroupIMMessageMgr() {
        smsSender = new SmsMmsMessageMgr();
        smsSender.setCompletionListener(this);
        pstnSmsMgr = PstnSmsMgr.getInstance();
        pstnSmsMgr.setListener(this);
    }

    // used for group im message, in which the msg types are different than individual msg.
    public static int mapGroupImMsgType(int individualMsgType, int groupType) {
        // Starts at 0, so outside group type 8 any individual type other than 0 to 3 (for example
        // 4) ends up as 0.
        int msgType = 0;
        // Group type 8 maps 0, 1, 2 and 3 to 11, 12, 13 and 15, and any other value falls back to
        // 11; for example smsType 2 in a group of type 8 gives 13.
        if(groupType == 8) {
            if(individualMsgType == 0)
                msgType = 11;
            else if(individualMsgType == 1)
                msgType = 12;
            else if(individualMsgType == 2)
                msgType = 13;
            else if(individualMsgType == 3)
                msgType = 15;
            else
                msgType = 11;
        } else {
            if(individualMsgType == 0)
                msgType = 0;
            else if(individualMsgType == 1)
                msgType = 1;
            else if(individualMsgType == 2)
                msgType = 2;
            else if(individualMsgType == 3)
                msgType = 3;
        }

        return msgType;
    }

    @Override
    public void onComplete(DTSmsMmsMessage message) {
        // The conversation is cast to SmsConversation, so a lookup that returns any other
        // Conversation type throws ClassCastException before anything is sent.
        SmsConversation conversation = (SmsConversation) ConversationMgr.getInstance().
                getConversation(message.getConversationUserId());
        TZLog.i(TAG, "sendSmsMessageAfterUploaded msgId = " + message.getMsgId() + " msgType = " + message.getMsgType());
        // Media finished uploading, so it goes out through the normal group path with its content
        // type code and JSON; invite flag is always false here.
        sendSmsToGroup(conversation, message.getMsgId(), SmsUtil.getSmsContentText(message), SmsUtil.toContentTypeCode(message.getMsgType()), SmsUtil.getSmsMmsContentJson(message), false);
    }

  @Override
  public void sendSharingContent(DtSharingContentMessage message) {
    // Conversation id is parsed as the numeric group id; a non-numeric id makes Long.valueOf throw
    // NumberFormatException.
    long groupId = Long.valueOf(message.getConversationId());
    HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
    Preconditions.checkNotNull(" Can't find group object of groupId = " + groupId, group);
    // Without a group object nothing is built or sent, and no failure status is reported for the
    // message.
    if (group == null) {
      TZLog.e("GroupIMMessageMgr", " Can't not find Group groupId = " + groupId);
      return;
    }

    // Only an input type of 18 maps to 3, which takes the location branch; the message is then
    // cast to ILocation, so a type-18 message that does not implement it throws
    // ClassCastException.
    int msgType = mapSharingMsgType(message.getMsgType());
      DtSharingContentMessage m;
      if(msgType == 3) {
          DtLocationMessage lm = new DtLocationMessage();
          ILocation location = (ILocation) message;
          lm.setLongitude(location.getLongitude());
          lm.setLatitude(location.getLatitude());
          lm.setZoomLevel(location.getZoomLevel());
          lm.setLocationName(location.getLocationName());
          lm.setThoroughfare(location.getThoroughfare());
          m = lm;
      } else {
          m = new DtSharingContentMessage();
      }

      // Fields are copied into a new message instead of sending the original, so the mapped type
      // and the local user as sender apply only to the copy.
      m.setMsgType(msgType);
      m.setSenderId(DtAppInfo.getInstance().getUserIdValue());
      m.setConversationType(0);
      m.setIsRead(0);
      m.setContent(message.getContent());
      m.setConversationId(message.getConversationId());
      m.setConversationUserId(message.getConversationUserId());
      m.setGroupChat(false);
      m.setMsgState(message.getMsgState());
      m.setMsgId(message.getMsgId());

      m.setBigClipId(message.getBigClipId());
      m.setBigClipSize(message.getBigClipSize());
      m.setBigClipName(message.getBigClipName());
      m.setBigClipPath(message.getBigClipPath());

      m.setSmallClipId(message.getSmallClipId());
      m.setSmallClipSize(message.getSmallClipSize());
      m.setSmallClipName(message.getSmallClipName());
      m.setSmallClipPath(message.getSmallClipPath());

      // Content type code comes from the original message type, not the mapped one, and the
      // conversation id doubles as the wrapper's conversation user id.
      buildGroupImMessageAndSend(m, SmsUtil.toContentTypeCode(message.getMsgType()), group, message.getConversationId(), false);
  }

    public final void buildGroupImMessageAndSend(DTMessage m, int smsType, HybridGroup group, String conversationUserId, boolean isKazoolinkInvitation) {
        // Wrapper sender comes from the local user's id values; the wrapper type is derived from
        // the SMS type and the group type through mapGroupImMsgType.
        DTGroupIMMessage imMessage = new DTGroupIMMessage(
                String.valueOf(DtAppInfo.getInstance().getUserIdLong()), Long.valueOf(DtAppInfo.getInstance().getElraniaId()));
        imMessage.setGroupIMMsgType(mapGroupImMsgType(smsType, group.getGroupType()));
        imMessage.setMsgObj(m);
        imMessage.setMsgId(m.getMsgId());
        imMessage.setSenderId(m.getSenderId());
        imMessage.setGroupChat(true);
        imMessage.setConversationUserId(conversationUserId);
        // The local user's raw id and type in this group are written as both the source and the
        // target fields of the wrapper.
        Pair<String, Integer> idAndType = group.getMyRawIdAndTypeInGroup();
        imMessage.setTargetRawType(idAndType.second);
        imMessage.setTargetRawId(idAndType.first);
        imMessage.setAppLevel(1);
        imMessage.setGroupVersionCode(group.getGroupVersion());
        imMessage.setRawType(idAndType.second);
        imMessage.setSrcRawId(idAndType.first);
        imMessage.setGroupFlag(group.getGroupFlag());
        imMessage.setGroupId(group.getGroupId());
        imMessage.setGroupType(group.getGroupType());

        // Sender id must be numeric; Long.parseLong throws NumberFormatException otherwise.
        imMessage.setSenderUserId(Long.parseLong(m.getSenderId()));
        if (isKazoolinkInvitation) {
            imMessage.setKazoolinkInviteFlag();
            TZLog.i(TAG, "buildGroupImMessageAndSend isKazoolinkInvite message flag = " + imMessage.getFlag());
        }
        // The wrapper is handed to TpClient before it is recorded; onReceiveGroupAckMessage later
        // finds it by its message id in the delivering map.
        TpClient.getInstance().sendSMSGroupMessage(imMessage);

        addIntoDeliveringMessageMap(imMessage);
    }

    /**
     * For group type 8 the returned DTMessage carries only the text, so smsType and mmsJson are
     * dropped in that branch.
     */
    public final DTMessage buildSmsMessage(String conversationId, String smsText, int smsType, String mmsJson, String msgId, long groupType) {
        DTMessage m;
        // Group type 8 gets a plain text DTMessage in state 4. Every other group type gets a
        // DtSmsToPstnMessage for the sms gateway, stamped with the current wall-clock time in
        // milliseconds.
        if (groupType != 8L) {
            m = new DtSmsToPstnMessage();

            m.setMsgId(msgId);
            ((DtSmsToPstnMessage)m).setGroupChat(false);
            ((DtSmsToPstnMessage)m).setSenderId(DtAppInfo.getInstance().getUserIdValue());
            ((DtSmsToPstnMessage)m).setConversationUserId(conversationId);
            ((DtSmsToPstnMessage)m).setSmsContent(smsText);
            ((DtSmsToPstnMessage)m).setPrivatePhoneNumber("");
            ((DtSmsToPstnMessage)m).setSmsGatewayPids("2000");
            ((DtSmsToPstnMessage)m).setMsgTimestamp(System.currentTimeMillis());
            ((DtSmsToPstnMessage)m).setSmsType(smsType);
            ((DtSmsToPstnMessage)m).setMmsContent(mmsJson);
            ((DtSmsToPstnMessage)m).setContent(smsText);
            TZLog.d(TAG, " sms content = " + m.getContent());
        } else {
            m = new DTMessage();
            m.setMsgType(1);
            m.setContent(smsText);
            m.setConversationId(conversationId);
            m.setConversationUserId(conversationId);
            m.setGroupChat(false);
            m.setIsRead(0);
            m.setMsgState(4);
            m.setSenderId(DtAppInfo.getInstance().getUserIdValue());
            m.setMsgId(msgId);
        }

        return m;
    }

    public void forwardSmsMessage(DTSmsMmsMessage message) {
        // Cancels only on smsSender, whatever the conversation type.
        smsSender.cancelDownload(message);
    }

    public void dispatchSmsMessage(DTSmsMmsMessage message) {
        // Conversation type 7 belongs to pstnSmsMgr; every other type belongs to smsSender.
        if(message.getConversationType() != 7) {
            smsSender.cancelSend(message);
        } else {
            pstnSmsMgr.cancelSend(message);
        }
    }

    public final DTMessage buildPstnMmsMessage(DTGroupIMMessage msg, String msgId,  String content) {
        DTSmsMmsMessage message;
        // Group IM type 2 gets the location subclass; every other type gets a plain
        // DTSmsMmsMessage.
        if(msg.getGroupIMMsgType() == 2) {
            message = new DTSmsLocationMessage();
        } else {
            message = new DTSmsMmsMessage();
        }

        long groupId = msg.getGroupId();
        // Conversation is looked up by group id and group type, and the message's group flag, ids
        // and type are taken from it.
        Conversation conversation = ConversationMgr.getInstance().getPstnSmsGroupConversation(groupId, msg.getGroupType());
        message.setMsgType(SmsUtil.toMsgTypeFromCode(msg.getGroupIMMsgType()));
        message.setMsgId(msgId);
        message.setGroupChat(conversation.isGroup());
        message.setConversationId(conversation.getConversationId());
        message.setConversationUserId(conversation.getConversationId());
        message.setIsRead(0);
        message.setSenderId(msg.getSrcRawId());
        message.setConversationType(conversation.getType());
        message.setTargetPhoneNumber(msg.getTargetRawId());
        message.setMsgTimestamp(System.currentTimeMillis());
        message.setMsgTime(msg.getMsgTime());
        message.setMsgFlag(msg.getMsgFlag());
        // State 8 is set for every message built here, whether or not the local user sent it.
        message.setMsgState(8);

        // Sender first comes from the wrapper's source raw id; when the local user sent the
        // message, the user id replaces it and the message is marked read.
        if (DtAppInfo.getInstance().getUserIdValue().equals(msg.getSenderId())) {
            message.setSenderId(msg.getSenderId());
            message.setIsRead(BOOL.TRUE);
        }
        // With empty or null content, as pushed notifications pass, the message keeps the type
        // mapped from the group IM type and no content is set.
        if (content != null && !"".equals(content)) {
            // An inner SMS type of 4 forces message type 336 and uses the inner SMS text as
            // content before the type check below.
            if (msg.getMsgObj() != null && msg.getMsgObj() instanceof DtSmsToPstnMessage && 4 == ((DtSmsToPstnMessage) msg.getMsgObj()).getSmsType()) {
                TZLog.d(TAG, "content:" + msg.getContent() + " msgObjectcontent:" + msg.getMsgObj().getContent());
                TZLog.d(TAG, "sms content:" + ((DtSmsToPstnMessage) msg.getMsgObj()).getSmsContent());
                message.setMsgType(336);
                message.setContent(((DtSmsToPstnMessage) msg.getMsgObj()).getSmsContent());
            }
            // Types 17, 18, 19 and 336 get their content filled from the content string by
            // SmsUtil; any other type is turned into a plain text type 1 carrying the inner SMS
            // text when there is one.
            if (message.getMsgType() == 18 || message.getMsgType() == 17
                    || message.getMsgType() == 19 || message.getMsgType() == 336) {
                SmsUtil.setSmsMmsMessageContent(message, content);
            } else {
                message.setMsgType(1);
                if (msg.getMsgObj() != null && msg.getMsgObj() instanceof DtSmsToPstnMessage) {
                    message.setContent(((DtSmsToPstnMessage)msg.getMsgObj()).getSmsContent());
                }
            }
        }

        return message;
    }

    public final DTMessage buildPstnTextMessage(DTGroupIMMessage msg, String msgId, String content) {
        DTMessage message;
        // Timestamp is the local clock at build time, while msgTime keeps the wrapper's own time.
        message = new DtSmsTextMessage();
        long groupId = msg.getGroupId();
        Conversation conversation = ConversationMgr.getInstance().getPstnSmsGroupConversation(groupId, msg.getGroupType());
        message.setContent(content);
        message.setMsgId(msgId);
        message.setGroupChat(conversation.isGroup());
        message.setConversationId(conversation.getConversationId());
        message.setConversationUserId(conversation.getConversationId());
        message.setIsRead(0);
        message.setSenderId(msg.getSrcRawId());
        message.setConversationType(conversation.getType());
        message.setMsgTimestamp(new Date().getTime());
        message.setMsgTime(msg.getMsgTime());
        message.setMsgFlag(msg.getMsgFlag());

        // Messages from the local user are marked read with state 7; messages from anyone else get
        // state 11.
        if (DtAppInfo.getInstance().getUserIdValue().equals(msg.getSenderId())) {
            message.setSenderId(msg.getSenderId());
            message.setIsRead(BOOL.TRUE);
            message.setMsgState(7);
        } else {
            message.setMsgState(11);
        }

        return message;
    }

    public DTMessage createPushNotificationMessage(DTGroupIMMessage msg) {
        TZLog.i(TAG, "createPstnGroupRemotePushNotificationIMMessage  msg type = " + msg.getGroupIMMsgType());
        // Types 0 and 4 become text messages; 1, 2 and 3 become MMS messages built with empty
        // content, so the content branch of buildPstnMmsMessage is skipped.
        if (msg.getGroupIMMsgType() == 0 || msg.getGroupIMMsgType() == 4) {
            return buildPstnTextMessage(msg, msg.getMsgId(), msg.getContent());
        } else if (msg.getGroupIMMsgType() == 1
                || msg.getGroupIMMsgType() == 3
                || msg.getGroupIMMsgType() == 2) {
            return buildPstnMmsMessage(msg, msg.getMsgId(), "");
        } else {
            // Any other type, for example 5, yields null, which callers must handle.
            return null;
        }
    }

    public void onSmsMmsMessageFailed(DTSmsMmsMessage message) {
        // A failed message leads to a content download on smsSender, whatever the conversation
        // type.
        smsSender.downloadContent(message);
    }

    public boolean hasPendingSmsMmsMessage(DTSmsMmsMessage message) {
        // Same type-7 split as sending, so the upload state is asked of the manager that owns the
        // message.
        if(message.getConversationType() != 7) {
            return smsSender.isUploading(message);
        }

        return pstnSmsMgr.isUploading(message);
    }

    public void onReceiveGroupAckMessage(DTGroupAckMessage message) {
        TZLog.i(TAG, "onReceiveGroupIMAckMessage message " + message.toString());
        // Result 0 means success; any other value is reported as a failure.
        long result = message.getResult(); // be 0 means success, otherwise fail
        long requestMsgId = message.getRequestMessageId();
        // Request id is turned into the same string key under which buildGroupImMessageAndSend
        // stored the wrapper.
        DTGroupIMMessage req = (DTGroupIMMessage) getDeliveringMessage(String.valueOf(requestMsgId));
        if (req != null) {
            // Removal comes before reporting, so a duplicate ack for the same id falls into the
            // branch below instead.
            removeMessageFromDeliveringMessageMap(String.valueOf(requestMsgId));
            ConversationMgr.getInstance().handleMessageStatus(req.getSenderId(), requestMsgId, result == 0);

            // Unbound users with identity type 2 get the private number SMS count bumped on a
            // successful ack for group types 7 or 9; here the group id comes from the stored
            // request.
            boolean needSaveFirstSMSCount = DtAppInfo.getInstance().getBindType() == BindType.UNBIND
                    && UserIdentityCheckUtils.getUserIdentityType() == 2
                    && message.getResult() == 0
                    && (message.getGroupType() == 7
                    || message.getGroupType() == 9);
            if (needSaveFirstSMSCount) {
                String privateNumber = DtUtil.getPrivateNumberFromSmsGroupID(String.valueOf(req.getGroupId()));
                DtUtil.updateTheCountOfPrivateNumberSMSMessage(privateNumber);
            }

        } else {
            TZLog.e(TAG, "onReceiveGroupIMAckMessage can't find the delivering message");
            // With no stored request, status is reported by message id alone through
            // onDeliverSmsMessageResult.
            ConversationMgr.getInstance().onDeliverSmsMessageResult(requestMsgId, result == 0);

            boolean needSaveFirstSMSCount = DtAppInfo.getInstance().getBindType() == BindType.UNBIND
                    && UserIdentityCheckUtils.getUserIdentityType() == 2
                    && message.getResult() == 0
                    && (message.getGroupType() == 7
                    || message.getGroupType() == 9);
            if (needSaveFirstSMSCount) {
                // Here the group id is taken from the ack itself because no stored request exists.
                String groupId = String.valueOf(message.getGroupId());
                String privateNumber = DtUtil.getPrivateNumberFromSmsGroupID(groupId);
                TZLog.i(TAG, "onReceiveGroupIMAckMessage can't find the delivering message unbind user save count" + " groupId:"+ groupId + " groupType:" + message.getGroupType()+" prvateNumber:" + privateNumber);
                DtUtil.updateTheCountOfPrivateNumberSMSMessage(privateNumber);
            }
        }
    }

    public void onReceiveGroupIMMessage(DTGroupIMMessage message) {
        TZLog.i(TAG, "onReceiveGroupIMMessage " + message.toString());
        // Types 3 and below, negatives included, already carry an inner message and go straight
        // on.
        if (message.getGroupIMMsgType() <= 3) {
            onReceivePstnSmsGroupIMMessage(message);
        }
        else if(message.getGroupIMMsgType() == 4) {
            TZLog.d(TAG, "onReceiveGroupIMMessage msgContent " + message.getContent());
            // Type 4 carries plain text in the wrapper content, so an inner DtSmsToPstnMessage
            // with SMS type 0 is built so that it is saved as text.
            DtSmsToPstnMessage sms = new DtSmsToPstnMessage();
            sms.setMsgId(message.getMsgId());
            sms.setSmsType(0);
            sms.setSmsContent(message.getContent());
            message.setMsgObj(sms);
            onReceivePstnSmsGroupIMMessage(message);
        } else if(message.getGroupIMMsgType() == 5) {
            // Type 5 is passed as is; types above 5 are dropped with only the log line above.
            onReceivePstnSmsGroupIMMessage(message);
        }
    }

    public final void onReceivePstnSmsGroupIMMessage(DTGroupIMMessage message) {
        Preconditions.checkNotNull("Innser msg obj should not be null", message.getMsgObj());
        // A null inner message stops processing here after the precondition check.
        if (message.getMsgObj() == null) {
            TZLog.e(TAG, "onReceivePstnSmsGroupIMMessage msgObj is null");
            return;
        }
        // The inner object is cast to DtSmsToPstnMessage, so any other inner type throws
        // ClassCastException.
        DtSmsToPstnMessage innerMsg = (DtSmsToPstnMessage) message.getMsgObj();
        TZLog.i(TAG, "onReceivePstnSmsGroupIMMessage Sms to pstn message msgId = " + innerMsg.getMsgId() + " smsContent = " +
                innerMsg.getContent() + " mmsConent = " + innerMsg.getMmsContent());

        // Need to update the conversation member
        long groupId = message.getGroupId();
        Conversation conversation = ConversationMgr.
            getInstance().getPstnSmsGroupConversation(groupId, message.getGroupType());
        // Without a matching conversation no member is added, but saving below still runs.
        if (conversation != null) {
            SmsConversation smsConversation = (SmsConversation) conversation;
            SmsConversationMember member = (SmsConversationMember) smsConversation.findMemberBySrcRawId(message.getSrcRawId());
            // An unknown sender is added to the in-memory member list and persisted
            // asynchronously, keyed by its source raw id and raw type.
            if (member == null) {
                TZLog.e(TAG, "onReceivePstnSmsGroupIMMessage can't find conversation member rawId = " + message.getSrcRawId() + " groupId = " + message.getGroupId());
                SmsConversationMember conversationMember = new SmsConversationMember();
                conversationMember.setConversationId(conversation.getConversationId());
                conversationMember.setSrcRawId(message.getSrcRawId());
                conversationMember.setSrcRawType(message.getRawType());

                TZLog.d(TAG, " conMember " + conversationMember.toString());

                smsConversation.addMember(conversationMember);
                DatabaseHelper.getInstance().upsertConversationMemberAsync(conversationMember);
            }
        }

        // SMS type 0 saves as text and types 1 to 4 as MMS; any other type fails the state check
        // and then falls back to text.
        if (innerMsg.getSmsType() == 0) {
            saveSmsTextMessage(message);
        } else if (innerMsg.getSmsType() == 1
                || innerMsg.getSmsType() == 2
                || innerMsg.getSmsType() == 3
                || innerMsg.getSmsType() == 4) {
            saveSmsMmsMessage(message);
        } else {
            Preconditions.checkState("unknown sms type = " + innerMsg.getSmsType(), false);
            saveSmsTextMessage(message);
        }
    }

    public final void saveSmsTextMessage(DTGroupIMMessage message) {
        DtSmsToPstnMessage innerMsg = (DtSmsToPstnMessage) message.getMsgObj();
        // Inner message id and SMS text are used, not the wrapper's id and content.
        DTMessage m = buildPstnTextMessage(message, innerMsg.getMsgId(), innerMsg.getSmsContent());
        ConversationMgr.getInstance().handleMessage(m);
    }

    public final void saveSmsMmsMessage(DTGroupIMMessage message) {
        DtSmsToPstnMessage innerMsg = (DtSmsToPstnMessage) message.getMsgObj();
        // Inner MMS content is the content string that buildPstnMmsMessage uses to fill the media
        // fields.
        DTMessage m = buildPstnMmsMessage(message, innerMsg.getMsgId(), innerMsg.getMmsContent());
        ConversationMgr.getInstance().handleMessage(m);
    }

    public final int mapSharingMsgType(int msgType) {
        // Defaults to 1, so any type other than 17, 18 or 19 maps to 1; for example 19 gives 6 and
        // 18 gives 3.
        int kType = 1;

        switch (msgType) {
            case 17:
                kType = 2;
                break;
            case 18:
                kType = 3;
                break;
            case 19:
                kType = 6;
                break;
            default:
                break;
        }

        return kType;
    }

    public final void sendSmsToGroup(SmsConversation conversation, String msgId, String content, int smsType, String mmsJson, boolean isKazoolinkInvite) {
        TZLog.i(TAG, " msgId = " + msgId + " smsContent = " + content + " smsType = " + smsType +
            " mmsContent = " + mmsJson + " isKazoolinkInvite " + isKazoolinkInvite);

        // Conversation id must parse as the numeric group id; otherwise Long.valueOf throws
        // NumberFormatException.
        final long groupId = Long.valueOf(conversation.getConversationId());
        HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
        Preconditions.checkNotNull(" Can't find group object of groupId = " + groupId, group);
        if (group == null) {
            TZLog.e(TAG, " Can't not find Group groupId = " + groupId);
            return;
        }

        // SMS type 4 is sent as 0, so both the inner message and the wrapper type use text; for
        // example, in a group of type 8 it maps to 11.
        if(smsType == 4) {
            smsType = 0;
        }
        final DTMessage m = buildSmsMessage(conversation.getConversationUserId(), content, smsType,
                mmsJson, msgId, group.getGroupType());

        // A group with no sub-user list is not sent to; instead a failure status is reported on
        // the main thread after 1000 ms.
        if (group.getSubUserList() == null) {
            TZLog.e(TAG, " The group has no sub users groupId = " + groupId);
            DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                @Override
                public void run() {
                    // Message id must be numeric here or Long.parseLong throws.
                    ConversationMgr.getInstance().handleMessageStatus(m.getSenderId(), Long.parseLong(m.getMsgId()), false);
                }
            }, 1000L);

        } else {
            buildGroupImMessageAndSend(m, smsType, group, conversation.getConversationUserId(), isKazoolinkInvite);
        }
    }

    public void sendSmsMmsMessage(final DTSmsMmsMessage message) {
        TZLog.d(TAG, "sendSmsMmsMessage msg: " + message.toString());
        // Media goes to pstnSmsMgr for conversation type 7 and to smsSender otherwise; onComplete
        // later sends it to the group.
        if(message.getConversationType() != 7) {
            smsSender.sendSmsMessage(message);
        } else {
            pstnSmsMgr.sendSmsMessage(message);
        }

        // The first message sent sets the consent flag and persists that a message has been sent;
        // later sends leave both alone.
        if (!DtAppInfo.getInstance().isConsent()) {
            DtAppInfo.getInstance().setConsent(true);
            SharedPreferencesUtil.saveHasSentAppToAppMessage();
        }
    }

    public void sendSmsTextMessage(final DtSmsTextMessage message) {
        TZLog.i(TAG, "sendSmsTextMessage message = " + message.toString() );
        // Stores whether this message is a group chat in the shared SmsManager flag before
        // sending.
        SmsManager.getInstance().isGroupMsg = message.isGroupChat();
        SmsConversation conversation = (SmsConversation) ConversationMgr.getInstance().
            getConversation(message.getConversationUserId());
        // Text always goes out as SMS type 0 with empty MMS JSON, carrying the message's invite
        // flag.
        sendSmsToGroup(conversation, message.getMsgId(), message.getContent(),
            0, "", message.isKazoolinkInvite());

        if (!DtAppInfo.getInstance().isConsent()) {
            DtAppInfo.getInstance().setConsent(true);
            SharedPreferencesUtil.saveHasSentAppToAppMessage();
        }
    }
}
