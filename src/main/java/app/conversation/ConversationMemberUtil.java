/*
 * Tells whether a user belongs to a conversation by querying dt_conversation_manager directly
 * instead of any in-memory member list.
 */
package app.conversation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;

public abstract class ConversationMemberUtil {
    /**
     * True when at least one row matches both userId and conversationId; a null cursor counts as
     * zero rows and gives false.
     */
    public static boolean isMemberOfConversation(String userId, String conversationId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String sql = "select * from dt_conversation_manager where userId = ? and conversationId = ?";
        String[] param = new String[2];
        param[0] = userId;
        param[1] = conversationId;
        Cursor cursor = db.rawQuery(sql, param);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }
}
