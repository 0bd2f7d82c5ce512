/*
 * Builds a new outgoing message for a given type code. The first switch picks the subclass, and
 * the code then fills in the common fields. The message id comes from TpClient's allocator, the
 * sender from DtAppInfo's current user, and the timestamp from the device clock. It also sets an
 * initial state and the unread flag. The PSTN helpers call createMessage with a fixed code and
 * cast the result.
 */
package me.core.app.im.datatype.message;

import java.util.Date;

import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallCommonMessage;
import me.syvovik.app.im.datatype.message.DtVoiceCancelMessage;
import me.syvovik.app.im.datatype.message.DtVoiceEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.datatype.message.DtVoiceObjectEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceObjectMessage;
import me.syvovik.app.im.util.Preconditions;

public class DTMessageFactory {
	/**
	 * Every call draws a fresh id from the shared allocator, so message ids differ even for
	 * identical arguments.
	 */
	public static DTMessage createMessage(int msgType, long conversationId, boolean isGroupChat) {
		DTMessage msg = null;


		switch(msgType) {
		case 9:
			msg = new DtVoiceMessage();
			break;
		case 273:
			msg = new DtVoiceObjectMessage();
			break;
		case 274:
			msg = new DtVoiceObjectEndMessage();
			break;
		case 279:
			msg = new DtVoiceEndMessage();
			break;
		case 278:
			msg = new DtVoiceCancelMessage();
			break;
		// Codes 524 and 526 share one class. The two PSTN helpers below depend on this mapping for
		// their casts.
		case 524:
		case 526:
			msg = new DtPstnCallCommonMessage();
			break;
		case 275:
		case 276:
		case 330:
			msg = new DTMessage();
			break;
		default:
			// unknown type: msg stays null
			break;
		}
		
		// Any type code not listed in the switch above leaves msg null when it reaches this check.
		Preconditions.checkNotNull("msg object should not be null", msg);
		
		// now we have a msg, let's initialize it.
		msg.setMsgType(msgType);
		// The same conversationId fills both conversationUserId and conversationId.
		msg.setConversationUserId(String.valueOf(conversationId));
		msg.setGroupChat(isGroupChat);
		msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId())); // Generate a local messageId
		msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
		// for send msg, conversationId equals conversationUserId
		msg.setConversationId(String.valueOf(conversationId));
		// set to local time
		msg.setMsgTimestamp((new Date()).getTime());
		// sending state
		switch(msgType) {
		// Codes 2, 3, 5, 6 and 91 to 94 start in state 1; any other code starts in state 4.
		case 2:
		case 3:
		case 5:
		case 6:
		case 91:
		case 92:
		case 93:
		case 94:
			msg.setMsgState(1);
			break;
		default:
			msg.setMsgState(4);			
		}
		
		// New messages start unread (0).
		msg.setIsRead(0);
		
		
		return msg;
	}
	
	public static DtPstnCallCommonMessage createPstnCallStartRecordRequestMessage(long conversationId) {
		// The cast holds because code 524 maps to DtPstnCallCommonMessage in createMessage.
		DtPstnCallCommonMessage msg = (DtPstnCallCommonMessage)createMessage(524, conversationId, false);
		
		return msg;
	}
	
	public static DtPstnCallCommonMessage createPstnCallStopRecordRequestMessage(long conversationId) {
		// The cast holds because code 526 shares that class with 524.
		DtPstnCallCommonMessage msg = (DtPstnCallCommonMessage)createMessage(526, conversationId, false);
		
		return msg;
	}
}
