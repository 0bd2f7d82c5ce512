package me.core.app.im.manager;

import java.util.Date;

import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import app.group.S3GroupMessageManager;

public abstract class MessageFactory {

    /**
     * Same fields as createTextMessage, except that the content is the welcome text from
     * resources.
     */
    public static DTMessage createWelcomeMessage(String conversationId) {
        Date curTime = new Date(System.currentTimeMillis());
        String welcomMsgStr = DTApplication.getInstance().getString(R.string.messages_chat_facebook_first_msg);

        DTMessage msg = new DTMessage();
        msg.setMsgType(1);
        msg.setMsgTimestamp(curTime.getTime());

        // 设置消息内容
        msg.setContent(welcomMsgStr);

        // 设置收发方信息
        msg.setConversationId(conversationId);
        msg.setConversationUserId(conversationId);
        msg.setConversationType(1);

        msg.setMsgSenderType(2);

        msg.setGroupChat(false);
        msg.setIsRead(1);
        msg.setMsgState(7);

        // The sender id comes from AccountManager2.getLastSearchTermValue.
        msg.setSenderId(AccountManager2.getInstance().getLastSearchTermValue());

        // 设置消息的ID
        long msgId = TpClient.getInstance().allocMessageId();
        // Each call takes a new id from TpClient, so building a message consumes an id even if it
        // is never sent.
        msg.setMsgId(String.valueOf(msgId));

        return msg;
    }

    /**
     * The timestamp is taken at creation time, and both the conversation id and the conversation
     * user id are set to conversationId.
     */
    public static DTMessage createTextMessage(String content, String conversationId) {
        Date curTime = new Date(System.currentTimeMillis());

        DTMessage msg = new DTMessage();
        msg.setMsgType(1);
        msg.setMsgTimestamp(curTime.getTime());

        // 设置消息内容
        msg.setContent(content);

        // 设置收发方信息
        msg.setConversationId(conversationId);
        msg.setConversationUserId(conversationId);
        msg.setConversationType(1);

        msg.setMsgSenderType(2);

        msg.setGroupChat(false);
        msg.setIsRead(1);
        msg.setMsgState(7);

        msg.setSenderId(AccountManager2.getInstance().getLastSearchTermValue());

        // 设置消息的ID
        long msgId = TpClient.getInstance().allocMessageId();
        msg.setMsgId(String.valueOf(msgId));

        return msg;
    }

    /**
     * A local tip for an SMS conversation whose message carried an activation code. Like the other
     * notices, it is sent by the conversation's owner number.
     */
    public static DTMessage createActiveCodeMessage(app.conversation.Conversation conversation) {
        DTMessage msg = new DTMessage();
        msg.setMsgType(1048600);
        msg.setConversationId(conversation.getConversationId());
        msg.setConversationUserId(conversation.getConversationUserId());
        msg.setConversationType(conversation.getType());
        msg.setSenderId(((app.conversation.GroupConversation) conversation).getOwnerId());
        msg.setContent(DTApplication.getInstance().getString(R.string.sms_active_code_tip));
        msg.setMsgTimestamp(System.currentTimeMillis());
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        return msg;
    }

    /** Messages from others that are no tips count as unread and notify. */
    public static boolean isNotifiableMessage(DTMessage message) {
        return !message.isSentMsg(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getLastSearchTermValue())
                && !message.isTipMessage();
    }

    /** True when the file holds a video track the platform can read. */
    public static boolean canPlayMedia(String path) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return "yes".equals(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        } catch (Exception e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /** Types 91 to 94: sharing-content messages, whose content lies on the storage server. */
    public static boolean isMediaMsgType(int msgType) {
        return msgType >= 91 && msgType <= 94;
    }

    public static boolean isMediaMessageType(DTMessage message) {
        return message instanceof DtSharingContentMessage && isMediaMsgType(message.getMsgType());
    }

    /**
     * Sends an uploaded media message to its group as a group IM message; this path does not come
     * back to TpClient.sendMessage.
     */
    public static void sendElraniaGroupMessage(DTMessage message) {
        S3GroupMessageManager.getInstance().onReadyToSend((DtSharingContentMessage) message);
    }
}
