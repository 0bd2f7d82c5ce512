/*
 * Routes each SMS/MMS action by the message's conversation type. Type 3 goes to SmsManager, and
 * any type that ConversationTypes counts as a group goes to GroupServiceManager. Any other type is
 * reported through Preconditions.checkState with a false condition and a message that includes the
 * type. The methods are static and hold no state, so the callee alone decides what each action
 * does.
 */
package app.sms;

import conversationtype.ConversationTypes;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import app.group.GroupServiceManager;
import me.syvovik.app.im.util.Preconditions;

public abstract class SmsMmsDispatcher {
    public static void sendMessage(DTSmsMmsMessage msg) {
        // Type 3 is tested first, so it always reaches SmsManager even if the group check would
        // also accept it.
        if (msg.getConversationType() == 3){
            SmsManager.getInstance().uploadMmsContent(msg);
        } else if (ConversationTypes.isGroupConversationType(msg.getConversationType())){
            GroupServiceManager.getInstance().deliverMmsMessage(msg);
        } else {
            // Only types that are neither 3 nor a group type reach this branch; the type value is
            // appended to the message text for the log.
            Preconditions.checkState(" invalid conversaion Type + " + msg.getConversationType(), false);
        }
    }

    public static void downloadMessage(DTSmsMmsMessage msg) {
        if (msg.getConversationType() == 3){
            SmsManager.getInstance().cacheMmsContent(msg);
        } else if (ConversationTypes.isGroupConversationType(msg.getConversationType())){
            GroupServiceManager.getInstance().receiveMmsMessage(msg);
        } else {
            Preconditions.checkState(" invalid conversaion Type + " + msg.getConversationType(), false);
        }
    }

    public static void cancelMessage(DTSmsMmsMessage msg) {
        if (msg.getConversationType() == 3){
            SmsManager.getInstance().prepareMmsMessage(msg);
        } else if (ConversationTypes.isGroupConversationType(msg.getConversationType())){
            GroupServiceManager.getInstance().handleSmsMmsMessage(msg);
        } else {
            Preconditions.checkState(" invalid conversaion Type + " + msg.getConversationType(), false);
        }
    }

    /**
     * Returns the callee's answer for type 3 and for group types, taken from canSendMms or
     * checkSmsMmsMessage respectively.
     */
    public static boolean isSending(DTSmsMmsMessage msg) {
        if (msg.getConversationType() == 3){
            return  SmsManager.getInstance().canSendMms(msg);
        } else if (ConversationTypes.isGroupConversationType(msg.getConversationType())){
            return GroupServiceManager.getInstance().checkSmsMmsMessage(msg);
        } else {
            Preconditions.checkState(" invalid conversaion Type + " + msg.getConversationType(), false);
            // If checkState returns instead of stopping execution, an unrecognised type is
            // answered with true.
            return true;
        }
    }

    public static void retryMessage(DTSmsMmsMessage msg) {
        if (msg.getConversationType() == 3){
            SmsManager.getInstance().sendMmsMessage(msg);
        } else if (ConversationTypes.isGroupConversationType(msg.getConversationType())){
            GroupServiceManager.getInstance().sendSmsMmsMessage(msg);
        } else {
            Preconditions.checkState(" invalid conversaion Type + " + msg.getConversationType(), false);
        }
    }

    /**
     * Takes a text message rather than a DTSmsMmsMessage but applies the same type-3, group, or
     * invalid routing.
     */
    public static void sendTextMessage(DtSmsTextMessage message) {
        if (message.getConversationType() == 3){
            SmsManager.getInstance().sendTextMessage(message);
        } else if (ConversationTypes.isGroupConversationType(message.getConversationType())){
            GroupServiceManager.getInstance().sendSmsTextMessage(message);
        } else {
            Preconditions.checkState(" invalid conversaion Type + " + message.getConversationType(), false);
        }
    }
}
