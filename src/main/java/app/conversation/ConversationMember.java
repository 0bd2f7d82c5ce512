/*
 * Plain holder for one dt_conversation_manager row: conversation id, user id, the elraniaId value
 * and user name, filled by ConversationManager.loadMembers. It does not override equals, so list
 * removal and contains compare by identity.
 */
package app.conversation;

public class ConversationMember {
    public String conversationId;
    public String elraniaId;
    public String userId;
    public String userName;

    public String getConversationId() {
        return conversationId;
    }

    public String getElraniaId() {
        return elraniaId;
    }

    /**
     * Conversation's member lookups call equals on this value, so it must be non-null for any
     * member placed in a conversation.
     */
    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setElraniaId(String elraniaId) {
        this.elraniaId = elraniaId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Produces text like " userId = 1 elraniaId = 2 userName = a conversationId = c", where null
     * fields print as "null".
     */
    @Override
    public String toString() {
        StringBuffer results = new StringBuffer();
        results.append(" userId = ").append(userId)
                .append(" elraniaId = ").append(elraniaId)
                .append(" userName = ").append(userName)
                .append(" conversationId = ").append(conversationId);
        return results.toString();
    }
}
