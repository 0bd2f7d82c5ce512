/*
 * Sends shared-content messages to hybrid groups. forwardMessage and sendMessage2 register this
 * object as NewDtMessageManager's MessageSendListener and pass it the message; onReadyToSend, that
 * interface's method, resolves the group from the conversation id, copies the message into a new
 * DtSharingContentMessage or DtS3LocationMessage and passes it to sendGroupIMMessage. There the
 * copy is wrapped in a DTGroupIMMessage carrying sender, group version, flag and the user's own
 * raw id and type, sent through TpClient and registered with GroupServiceManager as delivering.
 * One shared instance is reached through getInstance.
 */
package app.group;

import android.util.Pair;

import me.core.app.im.group.HybridGroup;
import me.core.app.im.manager.NewDtMessageManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.MessageDeliveringMonitor;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.datatype.message.DTGroupIMMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtS3LocationMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class S3GroupMessageManager extends MessageDeliveringMonitor implements NewDtMessageManager.MessageSendListener {

    /**
     * Holds the shared instance, created when InstanceHolder is first initialized.
     */
    public abstract static class InstanceHolder {
        public static S3GroupMessageManager instance = new S3GroupMessageManager();
        public static S3GroupMessageManager getInstance() {
            return instance;
        }
    }

    public S3GroupMessageManager() {

    }

    public static S3GroupMessageManager getInstance(){
        return InstanceHolder.getInstance();
    }

    /**
     * The conversation id is the group id as a decimal string; Long.valueOf throws
     * NumberFormatException for anything else. A group missing from GroupServiceManager is logged
     * and nothing is sent.
     */
    @Override
    public void onReadyToSend(DtSharingContentMessage imsgObj) {

        String receiverId = imsgObj.getConversationId();
        long groupId = Long.valueOf(receiverId);
        HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
        Preconditions.checkNotNull(" Can't find group object of groupId = "+groupId, group);

        if(group == null){
            TZLog.e("S3GroupIMMessageMgr", " Can't not find Group groupId = "+groupId);
            return;
        }

        int messageType = imsgObj.getMsgType();

        DtSharingContentMessage dtMessage;
        // 93 is the location message type
        if(messageType == 93){
            dtMessage = new DtS3LocationMessage();
            // Type 93 requires imsgObj to implement ILocation, or this cast throws; coordinates,
            // zoom level and names are copied onto the new message.
            ILocation location = (ILocation) imsgObj;
            ((DtS3LocationMessage)dtMessage).setLongitude(location.getLongitude());
            ((DtS3LocationMessage)dtMessage).setLatitude(location.getLatitude());
            ((DtS3LocationMessage)dtMessage).setZoomLevel(location.getZoomLevel());
            ((DtS3LocationMessage)dtMessage).setLocationName(location.getLocationName());
            ((DtS3LocationMessage)dtMessage).setThoroughfare(location.getThoroughfare());
        }else{
            dtMessage = new DtSharingContentMessage();

        }

        // The copy is an unread direct message with the sender id from DtAppInfo; it is marked
        // non-group here, and only the DTGroupIMMessage wrapper built in sendGroupIMMessage is
        // marked as group chat.
        dtMessage.setMsgType(messageType);
        dtMessage.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        dtMessage.setConversationType(0);

        dtMessage.setIsRead(0);

        dtMessage.setContent(imsgObj.getContent());

        dtMessage.setConversationId(imsgObj.getConversationId());
        dtMessage.setConversationUserId(imsgObj.getConversationUserId());
        dtMessage.setGroupChat(false);

        dtMessage.setMsgState(imsgObj.getMsgState());

        dtMessage.setMsgId(imsgObj.getMsgId());

        dtMessage.setBigClipId(imsgObj.getBigClipId());
        dtMessage.setBigClipSize(imsgObj.getBigClipSize());
        dtMessage.setBigClipName(imsgObj.getBigClipName());
        dtMessage.setBigClipPath(imsgObj.getBigClipPath());

        dtMessage.setSmallClipId(imsgObj.getSmallClipId());
        dtMessage.setSmallClipSize(imsgObj.getSmallClipSize());
        dtMessage.setSmallClipName(imsgObj.getSmallClipName());
        dtMessage.setSmallClipPath(imsgObj.getSmallClipPath());

        dtMessage.setS3ThumbnailUrl(imsgObj.getS3ThumbnailUrl());
        dtMessage.setS3ContentUrl(imsgObj.getS3ContentUrl());

        // The conversation id is passed as the msgId argument and becomes the wrapper's
        // conversation user id.
        sendGroupIMMessage(dtMessage, imsgObj.getMsgType(), group, imsgObj.getConversationId());
    }

    /**
     * Both the account user id and message.getSenderId() are parsed as long, so each must be a
     * decimal number. The pair from getMyRawIdAndTypeInGroup fills both the target and the source
     * raw id and type, and the app level is fixed at 1.
     */
    public final void sendGroupIMMessage(DTMessage message, int msgType, HybridGroup group, String msgId){

        String senderId = DtAppInfo.getInstance().getLocalSenderId();
        long senderUserId = Long.valueOf(DtAppInfo.getInstance().getAccountUserId());
        DTGroupIMMessage groupIMMessage = new DTGroupIMMessage(senderId, senderUserId);
        groupIMMessage.setGroupIMMsgType(toGroupIMMsgType(msgType, group.getGroupType()));
        groupIMMessage.setMsgObj(message);
        groupIMMessage.setMsgId(message.getMsgId());
        groupIMMessage.setSenderId(message.getSenderId());
        groupIMMessage.setGroupChat(true);

        groupIMMessage.setConversationUserId(msgId);

        Pair<String, Integer> rawIdAndType = group.getMyRawIdAndTypeInGroup();

        groupIMMessage.setTargetRawType(rawIdAndType.second);
        groupIMMessage.setTargetRawId(rawIdAndType.first);
        int application = 1;
        groupIMMessage.setAppLevel(application);

        groupIMMessage.setGroupVersionCode(group.getGroupVersion());
        groupIMMessage.setRawType(rawIdAndType.second);
        groupIMMessage.setSrcRawId(rawIdAndType.first);
        long groupFlag = group.getGroupFlag();
        groupIMMessage.setGroupFlag(groupFlag);
        groupIMMessage.setGroupId(group.getGroupId());
        groupIMMessage.setGroupType(group.getGroupType());
        groupIMMessage.setSenderUserId(Long.parseLong(message.getSenderId()));
        TpClient.getInstance().sendSMSGroupMessage(groupIMMessage);
        GroupServiceManager.getInstance().addDeliveringMessage(groupIMMessage);
    }

    // Only groups of type 8 get their message type mapped
    public static int toGroupIMMsgType(int dtMessageType, int groupType){

        if(groupType != 8){
            return  dtMessageType;
        }

        // Reverses GroupTypeMapper's S3 codes: 91, 93, 92 and 94 become 12, 13, 15 and 14, while 1
        // and any unknown type become 11; for example, a type-8 group sending 93 yields 13.
        int imMessageType = 11;
        if(dtMessageType == 1){
            imMessageType = 11;
        }else if (dtMessageType == 91){
            imMessageType = 12;
        }else if (dtMessageType == 93){
            imMessageType = 13;
        }else if (dtMessageType == 92){
            imMessageType = 15;
        }else if (dtMessageType == 94){
            imMessageType = 14;
        }

        return imMessageType;
    }




    public void forwardMessage(final DtSharingContentMessage imsgObj) {

        // Same sending path as sendMessage2, without the consent update.
        NewDtMessageManager.getInstance().setListener(this);
        NewDtMessageManager.getInstance().sendMessage(imsgObj);
    }

    public void sendMessage2(DtSharingContentMessage dtMessage) {

        TZLog.d("S3GroupIMMessageMgr", "sendMessage ");
        NewDtMessageManager.getInstance().setListener(this);

        NewDtMessageManager.getInstance().sendMessage(dtMessage);

        // Runs only while consent is false: the first send records consent in DtAppInfo and calls
        // saveHasSentAppToAppMessage, and later sends skip this block.
        if(!DtAppInfo.getInstance().isConsent()){
            DtAppInfo.getInstance().setConsent(true);
            SharedPreferencesUtil.saveHasSentAppToAppMessage();
        }

    }
}
