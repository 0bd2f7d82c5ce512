/*
 * IDs are 10000 plus the type's ordinal, so ordinal 2 gives "10002"; reordering the enum changes
 * them.
 */
package me.core.app.im.util

object ConversationIdFactory {

    private const val BASE_ID = 10000L

    fun obtainId(idType: ConversationIdType): String {
        return obtainUserId(idType).toString()
    }

    fun obtainUserId(idType: ConversationIdType): Long {
        return idType.ordinal + BASE_ID
    }

}
