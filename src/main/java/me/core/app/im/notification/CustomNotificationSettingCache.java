/*
 * Caches per-conversation notification settings in memory and persists them to the
 * custom_notification_setting table. Lookups go through getItem, which serves from the items map
 * and on a miss reads one row with loadItemFromDb and caches it; reload instead rebuilds the whole
 * map. Each row's sound is resolved into an AudioResourceForNotification, falling back to the
 * global chat or group default when the stored choice no longer resolves. saveItem updates the map
 * at once and posts an insert or update to MainLooperThread.
 */
package me.core.app.im.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.ConcurrentHashMap;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.util.CloneUtil;
import me.syvovik.app.im.log.TZLog;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;

/**
 * 个性化会话通知cache层逻辑, reload时会从数据库中读取到内存中.
 */
public class CustomNotificationSettingCache {

    /**
     * Keyed by conversationUserId. Only ids that have a row get cached; an id with no row is never
     * stored, so each lookup for it queries the database again. reload assigns a new map, so code
     * holding the old reference keeps seeing the old entries.
     */
    public ConcurrentHashMap<String,CustomNotificationItem> items;

    public final String tag = "CustomNotificationSettingCache";

    public CustomNotificationSettingCache() {
        items = new ConcurrentHashMap<>();
    }

    /**
     * Returns the one instance built eagerly in SingletonHolder; the public constructor can still
     * create separate caches with their own maps.
     */
    public static CustomNotificationSettingCache getInstance() {
        return CustomNotificationSettingCache.SingletonHolder.getInstance();
    }

    /**
     * Reads every row into a new map without touching items; reload is what installs it. Columns
     * map to fields as read, except notDisturb, which comes from reserved2, and the sound, which
     * comes from ringsSelectedPosition and reserved1. A later row with the same conversationUserId
     * replaces an earlier one.
     */
    public ConcurrentHashMap loadAllItemsFromDb() {
        ConcurrentHashMap<String, CustomNotificationItem> itemsMap = new ConcurrentHashMap<>();
        TZLog.i(tag, "getAllCustomNotificationSettingInDB");
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String sql = "select * from custom_notification_setting";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                String conversationUserId = cursor.getString(cursor.getColumnIndex("conversationUserId"));
                int isCustomNoticationEnable = cursor.getInt(cursor.getColumnIndex("customNotificationEnable"));
                int isOfflineNotifyEnable = cursor.getInt(cursor.getColumnIndex("offlinePushNotify"));
                int isOfflineNotifySoundEnable = cursor.getInt(cursor.getColumnIndex("offlinePushNotifySound"));
                int isOnlineNotifySoundEnable = cursor.getInt(cursor.getColumnIndex("onlineNotifySound"));
                int ringsSelectedPosition = cursor.getInt(cursor.getColumnIndex("ringsSelectedPosition"));
                int isGroup = cursor.getInt(cursor.getColumnIndex("isGroup"));
                int isInit = cursor.getInt(cursor.getColumnIndex("isInit"));
                String reserved1 = cursor.getString(cursor.getColumnIndex("reserved1"));
                String reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));

                CustomNotificationItem item = new CustomNotificationItem();
                item.isCustomNoticationEnable = isCustomNoticationEnable;
                item.isOfflineNotifyEnable = isOfflineNotifyEnable;
                item.isOfflineNotifySoundEnable = isOfflineNotifySoundEnable;
                item.isOnlineNotifySoundEnable = isOnlineNotifySoundEnable;
                item.isGroup = isGroup;
                item.isInit = isInit;
                // reserved2 holds notDisturb as text: exactly "1" gives 1, while null, "0" or
                // anything else gives 0, so a stored "2" reads back as 0.
                item.notDisturb = "1".equals(reserved2) ? 1 : 0;

                // Example: position -1 with an empty reserved1 gets the default for its isGroup;
                // with a path, that path must still match a MediaStore entry for an existing,
                // visible file, or the default is used as well.
                if (ringsSelectedPosition == -1) {
                    // 未选系统铃声, reserved1 中为自定义音频路径
                    if(reserved1 == null || reserved1.equals("")) {
                        item.audioResourceForNotification = getDefaultAudioResource(isGroup);
                    } else {
                        AudioResourceForNotification audioResourceForNotification = MoreNotificationRingtoneMgr.findCustomAudioByPath(DTApplication.getInstance(), reserved1);
                        if (audioResourceForNotification != null) {
                            item.audioResourceForNotification = audioResourceForNotification;
                        } else {
                            item.audioResourceForNotification = getDefaultAudioResource(isGroup);
                        }
                    }
                } else {
                    // A position outside the system table, e.g. 31 with 31 entries, yields null
                    // here, and the group or chat default sound is used instead.
                    item.audioResourceForNotification = MoreNotificationRingtoneMgr.getSystemRingtone(ringsSelectedPosition);
                    if (item.audioResourceForNotification == null) {
                        item.audioResourceForNotification = getDefaultAudioResource(isGroup);
                    }
                }
                // ConcurrentHashMap rejects null keys, so a row whose conversationUserId is null
                // throws here and ends the whole load.
                itemsMap.put(conversationUserId,item);

            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return itemsMap;
    }

    /**
     * Reads the single row for conversationUserId, resolves it exactly as loadAllItemsFromDb does,
     * and caches it under the id read from the row. With no matching row, moveToFirst leaves no
     * current row, the first getString throws, and the catch returns null; any other read failure
     * also yields null. The finally block closes the cursor on every path.
     */
    public final CustomNotificationItem loadItemFromDb(String conversationUserId) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from custom_notification_setting where conversationUserId=?",new String[]{conversationUserId});

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                String resultConversationUserId = cursor.getString(cursor.getColumnIndex("conversationUserId"));
                int isCustomNoticationEnable = cursor.getInt(cursor.getColumnIndex("customNotificationEnable"));
                int isOfflineNotifyEnable = cursor.getInt(cursor.getColumnIndex("offlinePushNotify"));
                int isOfflineNotifySoundEnable = cursor.getInt(cursor.getColumnIndex("offlinePushNotifySound"));
                int isOnlineNotifySoundEnable = cursor.getInt(cursor.getColumnIndex("onlineNotifySound"));
                int ringsSelectedPosition = cursor.getInt(cursor.getColumnIndex("ringsSelectedPosition"));
                int isGroup = cursor.getInt(cursor.getColumnIndex("isGroup"));
                int isInit = cursor.getInt(cursor.getColumnIndex("isInit"));
                String reserved1 = cursor.getString(cursor.getColumnIndex("reserved1"));
                String reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));

                CustomNotificationItem item = new CustomNotificationItem();
                item.isCustomNoticationEnable = isCustomNoticationEnable;
                item.isOfflineNotifyEnable = isOfflineNotifyEnable;
                item.isOfflineNotifySoundEnable = isOfflineNotifySoundEnable;
                item.isOnlineNotifySoundEnable = isOnlineNotifySoundEnable;
                item.isGroup = isGroup;
                item.isInit = isInit;
                item.notDisturb = "1".equals(reserved2) ? 1 : 0;

                if (ringsSelectedPosition == -1) {
                    // 未选系统铃声, reserved1 中为自定义音频路径
                    if(reserved1 == null || reserved1.equals("")) {
                        item.audioResourceForNotification = getDefaultAudioResource(isGroup);
                    } else {
                        AudioResourceForNotification audioResourceForNotification = MoreNotificationRingtoneMgr.findCustomAudioByPath(DTApplication.getInstance(), reserved1);
                        if (audioResourceForNotification != null) {
                            item.audioResourceForNotification = audioResourceForNotification;
                        } else {
                            item.audioResourceForNotification = getDefaultAudioResource(isGroup);
                        }
                    }
                } else {
                    item.audioResourceForNotification = MoreNotificationRingtoneMgr.getSystemRingtone(ringsSelectedPosition);
                    if (item.audioResourceForNotification == null) {
                        item.audioResourceForNotification = getDefaultAudioResource(isGroup);
                    }
                }
                items.put(resultConversationUserId,item);
                return item;
            } catch (Exception e) {
                return null;
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Any isGroup above 0 takes the sound of NotificationSettings item 2, while zero or negative
     * takes item 1. No copy is made here; the returned object is placed into the cached item as
     * is.
     */
    public final AudioResourceForNotification getDefaultAudioResource(int isGroup) {
        AudioResourceForNotification audioResourceForNotification = null;
        if(isGroup > 0) {
            audioResourceForNotification = NotificationSettings.getInstance().getItemByIndex(2).audioResourceForNotification;
        } else {
            audioResourceForNotification = NotificationSettings.getInstance().getItemByIndex(1).audioResourceForNotification;
        }
        return audioResourceForNotification;
    }


    /**
     * Returns the global group or chat item itself; getItemOrDefault passes it through
     * CloneUtil.cloneTo before handing it out.
     */
    public final CustomNotificationItem getDefaultItem(int isGroup) {
        if(isGroup > 0) {
            return NotificationSettings.getInstance().getGroupChatItem();
        } else {
            return NotificationSettings.getInstance().getChatItem();
        }
    }

    /**
     * Cache first, then database; a null or empty id returns null without a query. The result is
     * the cached instance, so edits to it show in later lookups but reach the database only
     * through saveItem or updateItem.
     */
    public CustomNotificationItem getItem(final String conversationUserId) {
        if (conversationUserId == null || conversationUserId.isEmpty()) {
            return null;
        }
        CustomNotificationItem item = items.get(conversationUserId);
        if(item == null) {
            return this.loadItemFromDb(conversationUserId);
        } else {
            return item;
        }
    }

    /**
     * For a missing id, or an id with no row, returns CloneUtil.cloneTo of the global group or
     * chat item, chosen by isGroup as in getDefaultItem. That fallback is not put into items, so
     * it persists only if the caller saves it.
     */
    public CustomNotificationItem getItemOrDefault(final String conversationUserId, int isGroup) {
        if (conversationUserId == null || conversationUserId.isEmpty()) {
            return CloneUtil.cloneTo(getDefaultItem(isGroup));
        }

        CustomNotificationItem item = getItem(conversationUserId);
        return item == null ? CloneUtil.cloneTo(getDefaultItem(isGroup)) : item;
    }

    /**
     * Gives the same result as getItem for non-empty ids: null when nothing is stored, never a
     * default.
     */
    public CustomNotificationItem getExistingItem(final String conversationUserId) {
        if (conversationUserId == null || conversationUserId.isEmpty()) {
            return null;
        }

        CustomNotificationItem item = getItem(conversationUserId);
        return item != null ? item : null;
    }

    /**
     * Queues an INSERT of a new row built from item and leaves items alone, since saveItem updates
     * the map itself. The Runnable reads the item's fields when MainLooperThread runs it, not at
     * the call, so edits made to the same object before then are stored too.
     */
    public  void insertItem(final String conversationUserId, CustomNotificationItem item) {
        TZLog.i(tag, "insertItemInDB conversationUserId:"+ conversationUserId);

        // The log line above runs first, so rejected calls still appear in the log.
        if (conversationUserId ==null ||conversationUserId.isEmpty() || item == null) {
            return;
        }

        final CustomNotificationItem insertItem = item;
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabaseSafe();

                ContentValues values = new ContentValues();
                values.put("conversationUserId", conversationUserId);
                values.put("customNotificationEnable", insertItem.isCustomNoticationEnable);
                values.put("offlinePushNotify", insertItem.isOfflineNotifyEnable);
                values.put("offlinePushNotifySound", insertItem.isOfflineNotifySoundEnable);
                values.put("onlineNotifySound", insertItem.isOnlineNotifySoundEnable);

                // Encoding that is the inverse of the load path: a system ringtone stores its
                // position and an empty reserved1, and a custom sound stores -1 and its path.
                // Example: a SystemRingtone whose position is still the default -1 is stored as -1
                // with an empty reserved1, which loads back as the chat or group default.
                if (item.audioResourceForNotification.mAudioResourcesType
                        == AudioResourceForNotification.AudioResourcesType.SystemRingtone) {
                    values.put("ringsSelectedPosition", item.audioResourceForNotification.mSystemAudioMetaData.position);
                    values.put("reserved1", "");

                } else {
                    values.put("ringsSelectedPosition", -1);
                    values.put("reserved1", item.audioResourceForNotification.mCustomAudioMetaData.path);
                }

                values.put("isGroup", insertItem.isGroup);
                values.put("isInit", insertItem.isInit);
                values.put("reserved2", String.valueOf(insertItem.notDisturb));

                sqLiteDatabase.insert("custom_notification_setting", null, values);
            }
        });
    }

    // 开启了个性化通知, 且离线通知或离线通知声音未开启时, 离线静默
    public boolean isOfflineSilent(final String conversationUserId) {
        // Example: custom on, offline notify on and offline sound off gives true; with custom off
        // the result is false whatever the other flags are. Each check calls getItem separately,
        // so an uncached id can cost up to three database reads.
        return isCustomNotificationEnable(conversationUserId) &&
                (!isOfflineNotifyEnable(conversationUserId) || !isOfflineNotifySoundEnable(conversationUserId));
    }

    /**
     * The flag readers below share one pattern: a null or empty id, or no stored item, reads as
     * false, and a flag is on only when it equals exactly 1. They never fall back to the global
     * defaults.
     */
    public boolean isCustomNotificationEnable(final String conversationUserId) {
        if (conversationUserId ==null ||conversationUserId.isEmpty()) {
            return false;
        }

        CustomNotificationItem item =getItem(conversationUserId);
        return item != null ? item.isCustomNoticationEnable == 1 : false;
    }

    public boolean isOfflineNotifyEnable(final String conversationUserId) {
        if (conversationUserId ==null ||conversationUserId.isEmpty()) {
            return false;
        }

        CustomNotificationItem item =getItem(conversationUserId);
        return item != null ? item.isOfflineNotifyEnable == 1 : false;
    }

    public boolean isNotDisturb(final String conversationUserId) {
        if (conversationUserId ==null ||conversationUserId.isEmpty()) {
            return false;
        }

        CustomNotificationItem item =getItem(conversationUserId);
        return item != null ? item.notDisturb == 1 : false;
    }

    public boolean isOfflineNotifySoundEnable(final String conversationUserId) {
        if (conversationUserId ==null ||conversationUserId.isEmpty()) {
            return false;
        }

        CustomNotificationItem item =getItem(conversationUserId);
        return item != null ? item.isOfflineNotifySoundEnable == 1 : false;
    }

    public boolean isOnlineNotifySoundEnable(final String conversationUserId) {
        if (conversationUserId ==null ||conversationUserId.isEmpty()) {
            return false;
        }

        CustomNotificationItem item =getItem(conversationUserId);
        return item != null ? item.isOnlineNotifySoundEnable == 1 : false;
    }

    /**
     * Replaces items with a freshly loaded map. Entries cached by earlier lookups or saves are
     * dropped from memory, and a posted write that has not run yet is absent from the new map.
     */
    public void reload() {
        items = loadAllItemsFromDb();
    }

    /**
     * Chooses update or insert by whether getItem finds the id in the cache or the database, then
     * stores item in items at once, before the database write runs. That lookup may load and cache
     * the old row, which the put then replaces. A null item makes the put throw, since
     * ConcurrentHashMap rejects null values.
     */
    public void saveItem(final String conversationUserId, CustomNotificationItem item) {
        if (conversationUserId ==null ||conversationUserId.isEmpty()) {
            return;
        }

        CustomNotificationItem customNotificationItem = getItem(conversationUserId);
        if(customNotificationItem != null) {
            items.put(conversationUserId,item);
            updateItem(conversationUserId, item);
        } else {
            items.put(conversationUserId, item);
            insertItem(conversationUserId, item);
        }
    }

    /**
     * Queues an UPDATE that rewrites every column of the row matching conversationUserId; if no
     * row matches, nothing is written. saveItem calls this only when it has found an existing
     * item.
     */
    public void updateItem(final String conversationUserId, CustomNotificationItem item) {
        TZLog.i(tag, "updateItemInDB conversationUserId:" + conversationUserId);
        if (conversationUserId ==null ||conversationUserId.isEmpty() || item == null) {
            return;
        }

        final CustomNotificationItem updateItem = item;
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabaseSafe();

                ContentValues values = new ContentValues();
                values.put("conversationUserId", conversationUserId);
                values.put("customNotificationEnable", updateItem.isCustomNoticationEnable);
                values.put("offlinePushNotify", updateItem.isOfflineNotifyEnable);
                values.put("offlinePushNotifySound", updateItem.isOfflineNotifySoundEnable);
                values.put("onlineNotifySound", updateItem.isOnlineNotifySoundEnable);

                // Same sound encoding as in insertItem, so the two writers must change together.
                if (item.audioResourceForNotification.mAudioResourcesType
                        == AudioResourceForNotification.AudioResourcesType.SystemRingtone) {
                    values.put("ringsSelectedPosition", item.audioResourceForNotification.mSystemAudioMetaData.position);
                    values.put("reserved1", "");

                } else {
                    values.put("ringsSelectedPosition", -1);
                    values.put("reserved1", item.audioResourceForNotification.mCustomAudioMetaData.path);
                }

                values.put("isGroup", updateItem.isGroup);
                values.put("isInit", updateItem.isInit);
                values.put("reserved2", String.valueOf(updateItem.notDisturb));

                sqLiteDatabase.update("custom_notification_setting", values, "conversationUserId=?", new String[]{conversationUserId});
            }
        });
    }
    /**
     * Holds the shared instance, created when this holder class is first initialized, which the
     * first getInstance call triggers.
     */
    public abstract static class SingletonHolder {
        public static final CustomNotificationSettingCache instance = new CustomNotificationSettingCache();
        public static CustomNotificationSettingCache getInstance() {
            return instance;
        }
    }
}
