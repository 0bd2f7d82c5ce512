package conversationtype;

/**
 * Conversation types: 0 app chat (one to one, or a contact group when isGroup), 3 SMS through a
 * private number, 4 the secretary, and 5, 6, 7 the group-service (hybrid) groups whose members
 * are phone numbers or app users and whose model is a HybridGroup in GroupServiceManager.
 */
public final class ConversationTypes {

    public static boolean isHybridType(int type) {
        return type == 5 || type == 6 || type == 7;
    }

    public static boolean isHybridGroupType(int type) {
        return isHybridType(type);
    }

    public static boolean isGroupConversationType(int type) {
        return isHybridType(type);
    }

    public static boolean isGroupConversation(int type) {
        return isHybridType(type);
    }

    public static boolean isGroupType(int type) {
        return isHybridType(type);
    }

    public static boolean isGroupChatType(int type) {
        return isHybridType(type);
    }

    public static boolean isCallGroupType(int type) {
        return isHybridType(type);
    }

    public static boolean usesGroupService(int type) {
        return isHybridType(type);
    }

    public static boolean isSmsConversationType(int type) {
        return isHybridType(type);
    }

    public static boolean isSmsType(int type) {
        return isHybridType(type);
    }

    public static boolean isSms(int type) {
        return isHybridType(type);
    }

    public static boolean isSmsChatType(int type) {
        return isHybridType(type);
    }

    public static boolean isSmsGroupType(int type) {
        return isHybridType(type);
    }

    public static boolean isPstnGroupType(int type) {
        return isHybridType(type);
    }

    public static boolean isPstnSmsGroup(int type) {
        return isHybridType(type);
    }

    public static boolean isPstnSmsGroupType(int type) {
        return isHybridType(type);
    }

    public static boolean requiresBoundNumber(int type) {
        return isHybridType(type);
    }

    public static boolean isSpecialConversationType(int type) {
        return isHybridType(type);
    }

    public static boolean supportsRecording(int type) {
        return isHybridType(type);
    }

    public static boolean usesRecordButton(int type) {
        return isHybridType(type);
    }

    /** App chats and group-service groups, whose conversation user id is a user or group id. */
    public static boolean isChatType(int type) {
        return type == 0 || isHybridType(type);
    }

    public static boolean isIdBasedType(int type) {
        return isChatType(type);
    }
}
