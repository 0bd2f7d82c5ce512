/*
 * Answers contact lookups for users outside the friend list from an in-memory map that
 * loadUnknownUsersFromDb fills from UnknownUserDao. Until that load finishes, a cache miss in
 * getContact queries the database directly. After it finishes, only the map is consulted. Updates
 * and deletions write both DatabaseHelper and the map, and the delete-master flag is stored in the
 * "reserved3" column. Incoming messages are routed by type to ConversationMgr, CallManager and
 * PushToTalkManager.
 */
package me.core.app.im.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import app.conversation.ConversationMgr;
import app.callhistory.db.MainLooperThread;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.UnknownUserDao;
import me.core.app.im.call.CallManager;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.util.BroadcastAction;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.syvovik.app.im.log.TZLog;

/**
 * Caches contacts of non-friend users in memory, persisted through DatabaseHelper.
 */
public class UnknownUserManager {
    public static String TAG = "UserUnknownMgr";

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public volatile static UnknownUserManager instance = null;
    public Map<Long, DTContact> contactCache = new HashMap<Long, DTContact>();
    /**
     * Set to true on the main thread only after the loaded rows are merged into contactCache.
     * getContact uses it to decide whether a cache miss may be a row not yet loaded.
     */
    public boolean isLoadEnd = false;

    /**
     * Bound to the main looper, so posted load results are merged on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    };

    public static UnknownUserManager getInstance() {
        if (instance == null) {
            synchronized (UnknownUserManager.class) {
                if (instance == null) {
                    instance = new UnknownUserManager();
                }
            }
        }
        return instance;
    }

    /**
     * @Title: updateContact
     * @Description: 陌生人数据会数据库保存持久化
     */
    public void updateContact(DTContact newContact) {
        // The database is written first. A cached entry is then updated in place, so existing
        // holders see the change. Its Elrania id is not copied.
        DatabaseHelper.getInstance().upsertUnknownUser(newContact.getUserId(), newContact.getElraniaId(),
                newContact.getCountryCode(), newContact.getPhoneNumber(), newContact.getDisplayName());
        DTContact oldContact = contactCache.get(newContact.getUserId());

        if (oldContact==null){
            // A first entry stores the passed object itself, so later changes to that object show
            // in the cache.
            this.putContact(newContact.getUserId(), newContact);
            return;
        }

        oldContact.setCountryCode(newContact.getCountryCode());
        oldContact.setPhoneNumber(newContact.getPhoneNumber());
        oldContact.setDisplayName(newContact.getDisplayName());
    }

    public void putContact(long userId, DTContact dtContact) {
        contactCache.put(userId, dtContact);
    }

    public String getUnknownUserString() {
        Context context = DTApplication.getInstance();
        Resources res = context.getResources();
        // Localized text from the app resources.
        String str = res.getString(R.string.unknown);
        return str;
    }

    public DTContact getContact(long userId) {
        DTContact dt = contactCache.get(userId);
        // Example: before loading ends, a miss for a user stored in the database returns the DAO's
        // result without adding it to the cache. After loading ends, the same miss returns null.
        if (dt == null && !isLoadEnd) {
            TZLog.i(TAG, TAG + "...dt == null && isLoadEnd == false");
            return UnknownUserDao.queryUnknownUser(userId);
        }
        return dt;
    }

    public DTContact getCachedContact(long userId) {
        // Reads the cache only, with no database fallback even before loading ends.
        return contactCache.get(userId);
    }

    /**
     * Dispatches an incoming message by its type.
     */
    public void handleIncomingMessage(DTMessage dtMsg) {
        TZLog.i(TAG, "handleMessage type is " + dtMsg.getMsgType());

        // Types without a case are dropped. Type 8 goes to CallManager only, not to
        // ConversationMgr.
        switch (dtMsg.getMsgType()) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 91:
            case 92:
            case 93:
            case 94:
            case 1048648: {
                // a call with this conversation exists: tell it that a message arrived
                if (null != CallManager.getInstance().findCallByNumber(dtMsg.getConversationUserId())) {
                    Intent intent = new Intent(BroadcastAction.CALL_RECEIVE_MESSAGE);
                    DTApplication.getInstance().sendBroadcast(intent);
                }
                ConversationMgr.getInstance().handleMessage(dtMsg);
                break;
            }
            case 9: {
                // record the receiving timestamp
                dtMsg.setMsgTimestamp(System.currentTimeMillis());
                // A false result is treated as a duplicate voice message: it is logged and
                // PushToTalkManager is not called.
                boolean success = ConversationMgr.getInstance().handleMessage(dtMsg);
                if(success){
                    // handle push to talk callback
                    PushToTalkManager.getInstance().handleVoiceMessage(dtMsg);
                }else{
                    TZLog.e(TAG, " voice message is duplated msgId = "+dtMsg.getMsgId()+" senderId = "+dtMsg.getSenderId());
                }
                break;
            }
            case 8: {
                CallManager.getInstance().dispatchCallMessage(dtMsg);
                break;
            }
            default:
                break;
        }
    }

    public void updateFromSenderInfo(DtMessageSenderInfo info) {
        String phoneNum = info.getPhoneNumber();
        // A null number is stored as an empty string. The display name is kept from the existing
        // contact, if any.
        if (phoneNum == null) {
            phoneNum = "";
        }

        DTContact dtContact = new DTContact();
        dtContact.setUserId(info.getUserId());
        dtContact.setElraniaId(info.getElraniaId());
        dtContact.setCountryCode(info.getCountryCode());
        dtContact.setPhoneNumber(phoneNum);
        // Before loading ends, getContact may read the database here, so the name can come from
        // the stored row.
        DTContact existing = getContact(info.getUserId());
        if (existing != null) {
            dtContact.setDisplayName(existing.getDisplayName());
        }
        // A user with no existing contact gets a cache entry and a row without a display name.
        updateContact(dtContact);
    }

    public boolean isDeleteMaster(long userId){
        TZLog.d(TAG, " isDeleteMaster "+ userId);
        boolean is_delete_master = false;
        // False when no contact is found in the cache or, before loading ends, in the database.
        DTContact contact = getInstance().getContact(userId);
        if(contact!=null){
            TZLog.d(TAG, " isDeleteMaster  cache : "+ contact.getDeleteMasterSlaveStr());
            is_delete_master = contact.isDeleteMaster();
        }
        TZLog.d(TAG, " isDeleteMaster result "+ is_delete_master);
        return is_delete_master;
    }

    public boolean isDeleteFriend(long userId){
        DTContact dtContact = UnknownUserManager.getInstance().getCachedContact(userId);
        DTFriend dtFriend = ContactDataManager.getInstance().getFriendById(userId);
        // True only when the cached contact is flagged as a deleted friend and the user is absent
        // from the friend list. For example, a flagged user who is a friend again gives false.
        return (dtContact!=null && dtContact.isDeleteFriend()) && dtFriend==null;
    }

    public boolean containsContact(long userId){
        // Reads the cache only, so before loading ends a user stored only in the database reports
        // false.
        if(contactCache!=null && contactCache.get(userId)!=null){
            return true;
        }
        return false;
    }

    public void loadUnknownUsersFromDb() {
        TZLog.i(TAG, TAG + "...loadDBDataForUnknownUserMap...start");
        // The database read runs on the calling thread. Only the merge is posted to the main
        // thread.
        final Map<Long, DTContact> unknownMap = UnknownUserDao.loadUnknownUserMap();
        TZLog.i(TAG, TAG + "...loadDBDataForUnknownUserMap...unknonwMap.size=" + unknownMap.size());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (unknownMap != null) {
                    // The merge runs before the flag is set, so once isLoadEnd reads true on the
                    // main thread, the rows are already in the cache.
                    getContactCache(UnknownUserManager.this).putAll(unknownMap);
                    unknownMap.clear();
                }
                setLoadEnd(UnknownUserManager.this, true);
            }
        });
        // The posted task may not have run yet, so this log can show false.
        TZLog.i(TAG, TAG + "...loadDBDataForUnknownUserMap...isLoadEnd=" + isLoadEnd);
    }

    public void deleteContact(final long userId) {
        removeFromCache(userId);
        DatabaseHelper.getInstance().deleteUnknownUser(null , userId);
    }

    public void removeFromCache(long userId) {
        contactCache.remove(userId);
    }

    public void setIsDeleteMaster(final long userId , boolean is_delete_master){
        TZLog.d(TAG, " setIsDeleteMaster "+ userId + " "+is_delete_master);
        DTContact contact = getInstance().getContact(userId);
        if(contact!=null){
            // The in-memory flag changes at once, while the database write of the flag string is
            // queued on MainLooperThread. When getContact returned a database row instead of a
            // cached entry, only that returned object and the stored row change.
            contact.setIsDeleteMaster(is_delete_master);
            final String is_delete_master_str = DTContact.getIsDeleteMasterStr(is_delete_master);
            MainLooperThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    DatabaseHelper.getInstance().updateUnknownUserField(userId , "reserved3" , is_delete_master_str);
                }
            });

        }else{
            TZLog.d(TAG, " setIsDeleteMaster "+ userId + " not in unknown cache.");
        }

    }

    /**
     * Static accessors that the posted load task uses to reach the manager's fields.
     */
    public static Map<Long, DTContact> getContactCache(UnknownUserManager manager) {
        return manager.contactCache;
    }

    public static void setLoadEnd(UnknownUserManager manager, boolean isLoadEnd) {
        manager.isLoadEnd = isLoadEnd;
    }
}
