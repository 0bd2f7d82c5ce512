/*
 * Picks the concrete Conversation or ConversationMember subclass for an integer conversation type,
 * so callers create objects by type without naming subclasses.
 */
package app.conversation;

import conversationtype.ConversationTypes;

public abstract class ConversationFactory {

	public static Conversation createConversation(int type) {
		// Type 3 is tested before the SMS check, so it yields a GroupConversation even if
		// ConversationTypes also counts it as SMS.
		if (type == 3) {
			return new GroupConversation();
		} else if (ConversationTypes.isSmsConversationType(type)) {
            return new SmsConversation();
        } else {
			return new Conversation();
		}
	}
	
	public static ConversationMember createConversationMember(int type) {
		if (ConversationTypes.isSmsConversationType(type)) {
			return new SmsConversationMember();
		} else {
			return new ConversationMember();
		}
	}
		
}
