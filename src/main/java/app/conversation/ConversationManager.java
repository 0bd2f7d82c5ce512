/*
 * Loads conversations from SQLite into ConversationMgr and answers last-message queries. The first
 * getInstance initializes the holder class, whose constructor clears ConversationMgr and runs
 * loadConversations; that joins dt_conversation with ConversationSettingTable and passes each row
 * to buildConversation. buildConversation maps the columns onto a Conversation from
 * ConversationFactory and loads its members from dt_conversation_manager. It picks the last
 * message from block-inbound tips for type 3 and from dt_message otherwise, then hands the object
 * to DTApplication.executeInMainthread to be added to ConversationMgr's list. queryLastMessage
 * runs on the calling thread; loadLastMessageAsync runs it on MainLooperThread.
 */
package app.conversation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import app.callhistory.db.MessageDbQuery;
import conversationtype.ConversationTypes;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class ConversationManager {
    /**
     * Because loading happens in the constructor, the first getInstance call performs the full
     * database read on whatever thread makes it.
     */
    public ConversationManager() {
        ConversationMgr.getInstance().clearAll();
        loadConversations();
    }

    public static String TAG = "DBConversationInit";
    /**
     * Set to true right after the last buildConversation of loadConversations returns, apart from
     * the list insertions each of those hands to executeInMainthread.
     */
    public static boolean initialized = false;

    public static String getTag() {
        return TAG;
    }

    /**
     * Holder idiom: instance is created when this class is first initialized, and the JVM's
     * class-initialization locking ensures that happens once.
     */
    public abstract static class InstanceHolder {
        public static final ConversationManager instance = new ConversationManager();

        public static ConversationManager getInstance() {
            return instance;
        }
    }

    public static ConversationManager getInstance() {
        ConversationManager instance = InstanceHolder.getInstance();
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Every row builds a conversation and queues its insertion into ConversationMgr; a null cursor
     * leaves nothing loaded but still marks the manager initialized.
     */
    public final void loadConversations() {
        String sql = "select dt_conversation.*, ConversationSettingTable.SignatureFlag,ConversationSettingTable.Signature,ConversationSettingTable.StickyOnTop,ConversationSettingTable.reserved1 from dt_conversation left join ConversationSettingTable on dt_conversation.conversationId=ConversationSettingTable.ConversationId";
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    buildConversation(cursor);
                }
                cursor.close();
            }
        }
        initialized = true;
    }

    /**
     * Reads every dt_conversation_manager row for the conversation's id into members that
     * ConversationFactory makes for the conversation type, then replaces the conversation's
     * members with them. Returns false and leaves the existing members untouched when the cursor
     * is null or has no rows, true otherwise.
     */
    public final boolean loadMembers(Conversation conversation) {
        ArrayList<ConversationMember> members = new ArrayList<ConversationMember>();
        String sql = "select * from dt_conversation_manager where conversationId=?;";
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String[] param = {
                conversation.getConversationId(),
        };
        Cursor c = db.rawQuery(sql, param);
        if (c == null) {
            return false;
        } else if (c.getCount() == 0) {
            c.close();
            return false;
        }
        while (c.moveToNext()) {
            ConversationMember member = ConversationFactory.createConversationMember(conversation.getType());
            int index = c.getColumnIndex("conversationId");
            String conversationId = c.getString(index);
            index = c.getColumnIndex("userId");
            String userId = c.getString(index);
            index = c.getColumnIndex("elraniaId");
            String elraniaId = c.getString(index);
            index = c.getColumnIndex("username");
            String userName = c.getString(index);
            member.setConversationId(conversationId);
            member.setElraniaId(elraniaId);
            member.setUserId(userId);
            member.setUserName(userName);
            //pstn sms group conversation member read the src raw data
            if (ConversationTypes.isPstnSmsGroup(conversation.getType())) {
                // reserved1 and reserved2 hold the source raw id and raw type; the casts rely on
                // the factory returning SmsConversationMember for these types. reserved2 must be
                // decimal text because Integer.valueOf throws otherwise; when it is null neither
                // value is set and srcRawType stays 0.
                index = c.getColumnIndex("reserved1");
                String rawId = c.getString(index);
                index = c.getColumnIndex("reserved2");
                String rawType = c.getString(index);
                if (rawType != null) {
                    int type = Integer.valueOf(rawType);
                    TZLog.d(TAG, "read pstn sms group conversatoin member rawId = " + rawId + " rawType = " + rawType);
                    ((SmsConversationMember) member).setSrcRawId(rawId);
                    ((SmsConversationMember) member).setSrcRawType(type);
                }
            }
            members.add(member);
        }
        if (!c.isClosed()) {
            c.close();
        }
        conversation.setMembers(members);
        return true;
    }

    /**
     * Returns the conversation built from the matching row, or null when none matches; if several
     * match, the loop keeps the last. Because it goes through buildConversation, the result also
     * gets its members and last message loaded and is queued for insertion into ConversationMgr.
     */
    public Conversation queryConversation(String conversationId) {
        String sql = "select dt_conversation.*, ConversationSettingTable.SignatureFlag,ConversationSettingTable.Signature,ConversationSettingTable.StickyOnTop,ConversationSettingTable.reserved1 from dt_conversation left join ConversationSettingTable on dt_conversation.conversationId=ConversationSettingTable.ConversationId where dt_conversation.conversationId=?";
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        {
            String[] params = new String[1];
            params[0] = conversationId;
            Cursor cursor = db.rawQuery(sql, params);
            Conversation result = null;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result = buildConversation(cursor);
                }
                cursor.close();
            }
            return result;
        }
    }

    /**
     * The cursor must sit on a row that has both dt_conversation's columns and the setting
     * columns, as the two queries above select. Setters run first, then loadMembers, then the
     * type-specific last message, then the main-thread registration.
     */
    public final Conversation buildConversation(Cursor c) {
        String conversationId = c.getString(c.getColumnIndex("conversationId"));
        String conversationUserId = c.getString(c.getColumnIndex("conversationUserId"));
        int type = c.getInt(c.getColumnIndex("conversationType"));
        boolean isGroup = c.getInt(c.getColumnIndex("isGroup")) > 0 ? true : false;
        String groupOwnerId = c.getString(c.getColumnIndex("groupOwnerId"));
        int userCount = c.getInt(c.getColumnIndex("userCount"));
        int groupVersion = c.getInt(c.getColumnIndex("groupVersion"));
        int unknown = c.getInt(c.getColumnIndex("isUnknown"));
        int msgCountForUnknown = c.getInt(c.getColumnIndex("msgCountForUnknown"));
        int isValid = c.getInt(c.getColumnIndex("isValid"));
        String groupName = c.getString(c.getColumnIndex("privateGroupName"));
        int sendFlag = c.getInt(c.getColumnIndex("isSendFacebookMsg"));
        // reservedInt here and reserved1 below are looked up by the same column name "reserved1",
        // so both hold the same value; reservedFlag is true only when it equals 1.
        int reservedInt = c.getInt(c.getColumnIndex("reserved1"));
        String reservedString = c.getString(c.getColumnIndex("reserved2"));
        float reservedFloat = c.getFloat(c.getColumnIndex("reserved3"));
        int reservedInt2 = c.getInt(c.getColumnIndex("reserved4"));
        String reservedString2 = c.getString(c.getColumnIndex("reserved5"));
        long reservedTime = c.getLong(c.getColumnIndex("reserved6"));
        String reservedString3 = c.getString(c.getColumnIndex("reserved7"));
        int signatureFlag = c.getInt(c.getColumnIndex("SignatureFlag"));
        String signature = c.getString(c.getColumnIndex("Signature"));
        int stickyOnTop = c.getInt(c.getColumnIndex("StickyOnTop"));
        int reserved1 = c.getInt(c.getColumnIndex("reserved1"));
        long timestamp = c.getLong(c.getColumnIndex("timestamp"));

        final Conversation conversation = ConversationFactory.createConversation(type);
        conversation.setConversationId(conversationId);
        conversation.setConversationUserId(conversationUserId);
        conversation.setType(type);
        conversation.setGroup(isGroup);
        conversation.setGroupOwnerId(groupOwnerId);
        conversation.setGroupVersion(groupVersion);
        conversation.setUserCount(userCount);
        conversation.setUnknownMsgCount(msgCountForUnknown);
        conversation.setUnknownFlag(unknown);
        conversation.setValid(isValid);
        conversation.setPrivateGroupName(groupName);
        conversation.setFacebookFlag(sendFlag);
        // An empty reserved5 becomes a null extra, so readers of extra only need a null check.
        if ("".equals(reservedString2)) {
            reservedString2 = null;
        }
        conversation.setExtra(reservedString2);
        conversation.setReservedTime(reservedTime);
        conversation.setReservedFlag(reserved1 == 1);
        conversation.setReservedInt(reservedInt);
        conversation.setReservedString(reservedString);
        conversation.setReservedFloat(reservedFloat);
        conversation.setReservedInt2(reservedInt2);

        conversation.setExtraText(reservedString3);

        conversation.setSignatureFlag(signatureFlag != 0);
        conversation.setSignature(signature);
        conversation.setStickyOnTop(stickyOnTop != 0);
        conversation.setTimestamp(timestamp);
        // Members load before the type-3 branch because the group case takes its phone numbers
        // from them; when no rows are found the list stays empty.
        loadMembers(conversation);

        // The casts assume ConversationFactory returns a GroupConversation for type 3, which
        // matches GroupConversation's constructor setting type 3.
        if (type == 3) {
            String ownerId = c.getString(c.getColumnIndex("groupOwnerId"));
            ((GroupConversation) conversation).setOwnerId(ownerId);
            String displayName = c.getString(c.getColumnIndex("privateGroupName"));
            if (displayName != null && !"".equals(displayName)) {
                ((GroupConversation) conversation).setDisplayName(displayName);
            }
            unknown = c.getInt(c.getColumnIndex("isUnknown"));
            int flag = c.getInt(c.getColumnIndex("isSendFacebookMsg"));
            ((GroupConversation) conversation).setUnknownCount(unknown);
            conversation.setSendFlag(flag);

            // A group gets one phone number per member userId, in member order.
            if (isGroup) {
                ArrayList<ConversationMember> conversationMembers = conversation.getMembers();
                for (ConversationMember member : conversationMembers) {
                    ((GroupConversation) conversation).addPhoneNumber(member.getUserId());
                }
            } else {
                // the id is the owner id followed by "|" and the target phone number
                String ownerPrefix = ownerId + "|";
                // Example: ownerId "A" and conversationId "A|B" give the prefix "A|" of length 2
                // and the target "B". The prefix text is not compared, so conversationId must
                // really start with ownerId and "|"; a shorter id throws
                // StringIndexOutOfBoundsException.
                String targetPhoneNumber = conversationId.substring(ownerPrefix.length());
                ((GroupConversation) conversation).addPhoneNumber(targetPhoneNumber);
            }
            DTMessage blockNotice = null;
            blockNotice = BlockInboundSmsManager.getInstance().getInboundTipMessage(conversation.getConversationId());
            conversation.setNotice(blockNotice);
            // The block tip wins over the stored latest message, and a sensitive tip set
            // afterwards overrides both. Each still passes setLastMessage's type checks, so a tip
            // of an unaccepted type leaves the earlier choice in place.
            if (blockNotice == null) {
                conversation.setLastMessage(queryLastMessage(conversationId));
            } else {
                conversation.setLastMessage(blockNotice);
            }
            DTMessage pendingMessage = null;
            pendingMessage = BlockInboundSmsManager.getInstance().getSensitiveTipMessage(conversation.getConversationId());
            conversation.setPendingMessage(pendingMessage);
            if (pendingMessage != null) {
                conversation.setLastMessage(pendingMessage);
            }
        } else if (type == 10) {
            // Type 10 only refreshes the blocked messages and sets no last message, so lastMessage
            // stays null.
            BlockInboundSmsManager.getInstance().refreshBlockedMessages();
        } else {
            DTMessage lastMessage = queryLastMessage(conversationId);
            conversation.setLastMessage(lastMessage);
        }
        // The conversation is final so the Runnable can capture it; registration in
        // ConversationMgr and the preference flags go through executeInMainthread, not the loading
        // thread.
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                ConversationMgr.getInstance().addConversationToList(conversation);
                if (conversation != null) {
                    // A type-3 conversation with a last message sets the first-launch flag and
                    // saves the sent-SMS preference, but only while that flag is false. Types
                    // other than 1 and 4 do the same with the consent flag and the app-to-app
                    // preference, so each save happens once per flag change.
                    if (conversation.getType() == 3) {
                        if (conversation.getLastMessage() != null) {
                            if (!AccountManager2.getInstance().isFirstLaunch()) {
                                TZLog.d(getTag(),"set has sent sms");
                                AccountManager2.getInstance().setFirstLaunch(true);
                                SharedPreferencesUtil.saveHasSentSms();
                            }
                        }
                    } else if (conversation.getType() != 1 && conversation.getType() != 4) {
                        if (conversation.getLastMessage() != null) {
                            if(!AccountManager2.getInstance().isConsent()) {
                                TZLog.d(getTag(),"set has sent app to app message");
                                AccountManager2.getInstance().setConsent(true);
                                SharedPreferencesUtil.saveHasSentAppToAppMessage();
                            }
                        }
                    }
                }
            }
        });
        return conversation;
    }

    // Latest message of the conversation among the listed message types
    public static DTMessage queryLastMessage(String conversationId) {
        // Runs on the calling thread; params holds the conversation id first, then the type codes
        // as strings bound to the IN placeholders.
        DatabaseHelper db = DatabaseHelper.getInstance();
        String[] params = new String[]{
                conversationId, "14", "1", "1048648", "2", "3", "5", "6", "94", "91", "92", "93", "9", "308", "532", "531",
                "2120", "540", "541", "315", "533", "528", "529", "530", "542", "199", "1811", "1813", "1814", "595",
                "596", "597", "534", "537", "535", "2118", "10025", "10006", "538", "539", "10001", "10002", "10005",
                "10021", "1048578", "1048609", "1048579", "1048610", "10022", "10023", "10024", "10026", "10027",
                "1048580", "1048581", "1048582", "10100", "8000", "592", "17", "19", "18", "10003", "2301", "2302",
                "10000", "10004", "2001", "317", "318", "319", "320", "321", "324", "1048583", "1048584", "1048585",
                "2304", "2303", "10007", "10009", "1048592", "1048593", "1048594", "1048595", "1048596", "1048597",
                "10009", "1048591", "1048636", "1048598", "1048599", "266", "1048601", "1048602", "1048603", "1048604",
                "1048605", "1048606", "1048607", "1048608", "1048611", "1048612", "1049613", "1049614", "1048613",
                "1048614", "4401", "1048625", "1048626", "1048627", "1048629", "336", "1048628", "1048630", "1048631",
                "1048632", "1048633", "1048634", "1048635", "1048644", "1048628", "2513", "298", "3220", "3226", "3221",
                "3222", "3223", "3228", "3229", "3224", "3225", "2701", "2702", "2703", "2704", "2705", "1048637",
                "3803", "3804", "3805", "3806", "3801", "3802", "4001", "4200", "4100", "10029", "1048638", "1048639",
                "1048640", "1048641", "1048642", "1048643", "3901", "4300", "4301", "3250", "3251", "3230", "2126",
                "4402", "3231", "3232", "3233", "3234", "3235", "3236", "3237", "-999", "3238", "3239", "3240", "3241",
                "3242", "3243", "9999"
        };
        StringBuilder sb = new StringBuilder();
        sb.append("select * from dt_message where conversationId=? and type in (");
        // This emits exactly 177 placeholders. The number of type strings after conversationId in
        // params must stay equal to that count, or the query fails to bind.
        for (int k = 0; k < 177; k++) {
            // For k from 0 to 175 a "?," is appended, and k = 176 closes with "?)", giving "in
            // (?,?,...,?)" with 177 marks.
            if (k != 176) {
                sb.append("?,");
            } else {
                sb.append("?)");
            }
        }
        // Sorting by timestamp descending with limit 1 keeps only the newest matching row.
        sb.append(" order by timestamp desc limit 1;");
        String sql = sb.toString();
        SQLiteDatabase dbs = db.getWritableDatabaseSafe();
        Cursor cursor = dbs.rawQuery(sql, params);
        DTMessage message = null;
        if (cursor == null) {
            return null;
        }
        // moveToFirst is needed because a fresh cursor sits before its first row; with no rows the
        // result stays null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            message = MessageDbQuery.createMessageFromCursor(cursor);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return message;
    }

    public interface MessageCallback {
        void onMessage(final DTMessage message);
    }

    /**
     * The query runs on MainLooperThread and its result, possibly null, is delivered through
     * executeInMainthread; with a null callback the query still runs but the result is dropped.
     */
    public static void loadLastMessageAsync(final String conversationId, final MessageCallback callback) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final DTMessage message = queryLastMessage(conversationId);
                if (callback != null) {
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMessage(message);
                        }
                    });
                }
            }
        });
    }
}
