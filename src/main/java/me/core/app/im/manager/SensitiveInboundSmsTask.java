/*
 * Runs on MainLooperThread for each stored low-balance message. It counts the conversation's rows
 * of the message's block type and caps the count at 50. It then either creates the tip through
 * InsertTipMessageTask or updates the existing one through UpdateTipMessageTask, both on the main
 * thread.
 */
package me.core.app.im.manager;

import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;

import app.conversation.ConversationUtil;

public class SensitiveInboundSmsTask implements Runnable{

    public final DtSmsToAppMessage message;
    public final BlockInboundSmsManager manager;

    public SensitiveInboundSmsTask(BlockInboundSmsManager manager,DtSmsToAppMessage message){
        this.message = message;
        this.manager = manager;
    }

    @Override
    public void run() {
        String conversationId = ConversationUtil.makeSmsConversationId(message.getTargetNumber(),message.getFromNumber());
        // findExistingMessage already reconciles or deletes a stale tip, so null here also covers
        // a tip whose rows were gone.
        DTMessage tipMessage = manager.findExistingMessage(message);
        int inboundSmsCount = manager.countBlockedSms(conversationId,message.getBlockType());
        TZLog.i("BlockInboundSMSManager", "onReceiveSensitiveInboundSMS, inboundSMSCount:" + inboundSmsCount);
        if (inboundSmsCount > 50) {
            inboundSmsCount = 50;
        }
        if (tipMessage == null) {
            DTApplication.getInstance().executeInMainthread(new InsertTipMessageTask(this,conversationId,inboundSmsCount));
        } else {
            // The existing tip takes the new count together with the new message's time and
            // timestamp.
            tipMessage.setContent(String.valueOf(inboundSmsCount));
            tipMessage.setMsgTimestamp(message.getMsgTimestamp());
            tipMessage.setMsgTime(message.getMsgTime());
            TZLog.i("BlockInboundSMSManager", "Already has inbound sms, sms count: " + tipMessage.getContent());
            DTApplication.getInstance().executeInMainthread(new UpdateTipMessageTask(this,tipMessage,conversationId));
        }
    }
}
