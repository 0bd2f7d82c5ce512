/*
 * Maps a type code to a message: only type 1 builds a WebNotificationMessage from the web
 * message's id, content and metadata, and any other code returns null.
 */
package app.elrivo;

import me.syvovik.app.im.datatype.DtWebMessage;

public abstract class WebNotificationMessageFactory {
	
	public static WebNotificationMessage createMessage(int type, DtWebMessage msg) {
		WebNotificationMessage message = null;
		
		switch (type) {
		case 1: {
			message = new WebNotificationMessage(msg.msgId, msg.msgContent, msg.msgMeta);
			break;
		}
		}
		
		return message;
	}
}
