/*
 * Stores the user's private phone records and voicemail greeting paths in the SQLite tables
 * private_phone and private_phone_voicemail through the shared DatabaseHelper. Each write or
 * delete is wrapped in a Runnable and posted to MainLooperThread, while the two query methods read
 * directly on the calling thread and are not ordered behind posted writes. Rows are keyed by
 * phoneNumber: saves try an update on that column first and insert only when no row matched.
 * Generic reserved columns carry item fields, some as JSON strings, so the save and query methods
 * must agree on that column mapping.
 */
package me.core.app.im.phonenumber.privatephone;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Column mapping in private_phone: reserved1 holds voicemail JSON, reserved2 the filter setting
 * string, reserved3 to reserved5 depend partly on payType as the branches show, reserved6
 * activityEndTime, reserved7 the auto-suspend flag as text, reserved8 autoRenew, and reserved9 a
 * JSON object of extra-charge, port-out and subscription fields.
 */
public abstract class PrivatePhoneDbUtil {
    public static String TAG = "DBPrivatePhoneUtil";

    public static String getTag() {
        return TAG;
    }

    /**
     * Deletes every private_phone row whose phoneNumber equals the argument; a null or empty
     * number is logged and ignored before anything is posted. The delete runs inside the posted
     * Runnable, so its row count is only logged, never returned.
     */
    public static void deleteByPhoneNumber(final String phoneNumber) {
        TZLog.d(TAG, "DeleteDBPrivatePhoneData, phone number:" + phoneNumber);
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            TZLog.i(TAG, "DeleteDBPrivatePhoneData...item == null");
            return;
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                int delete = db.delete("private_phone", "phoneNumber = ?", new String[]{phoneNumber});
                TZLog.d(getTag(), "DeleteDBPrivatePhoneData...delete=" + delete);

            }
        });
    }

    /**
     * Same delete, keyed by the item's phone number; that number is read when the Runnable runs,
     * not when it is posted, and only a null item is rejected up front.
     */
    public static void deleteItem(final PrivatePhoneItemOfMine item) {
        if (item == null) {
            TZLog.i(TAG, "DeleteDBPrivatePhoneData...item == null");
            return;
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                int delete = db.delete("private_phone", "phoneNumber = ?", new String[]{item.getPhoneNumber()});
                TZLog.d(getTag(), "DeleteDBPrivatePhoneData...delete=" + delete);

            }
        });
    }


    /**
     * Builds a map from greeting key to stored file path by reading every private_phone_voicemail
     * row on the calling thread. Each key comes from VoicemailManager.buildGreetingKey with the
     * row's phone number and voicemail id; if two rows give the same key, the later row's path
     * replaces the earlier one. Returns null, not an empty map, when the cursor is null or has no
     * rows, so callers must check for null.
     */
    public static Map<String, String> queryVoicemailPaths() {
        Map<String, String> greetingList = null;
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String sql = "SELECT * FROM private_phone_voicemail;";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            greetingList = new HashMap<>();
            while (cursor.moveToNext()) {

                String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                String voicemailId = cursor.getString(cursor.getColumnIndex("voicemailId"));
                String path = cursor.getString(cursor.getColumnIndex("voicemailPath"));

                greetingList.put(VoicemailManager.getInstance().buildGreetingKey(phoneNumber, voicemailId), path);
            }
        } else {
            TZLog.d(TAG, "GetGreetingMapFromDB...cursor == null || cursor.getCount() == 0");
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return greetingList;
    }

    /**
     * Loads every private_phone row into a raw ArrayList of PrivatePhoneItemOfMine, primary
     * numbers first because the query sorts primaryFlag descending, so 1 comes before 0. It runs
     * on the calling thread and returns null when there are no rows. A JSON error in reserved9 or
     * reserved1 is caught and printed, so the item is still added with the affected fields at
     * their defaults.
     */
    public static ArrayList queryPrivatePhoneItems() {
        ArrayList list = null;
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        String sql = "SELECT * FROM private_phone order by primaryFlag desc;";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            list = new ArrayList();
            while (cursor.moveToNext()) {
                int countryCode = cursor.getInt(cursor.getColumnIndex("countryCode"));
                int areaCode = cursor.getInt(cursor.getColumnIndex("areaCode"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                int payType = cursor.getInt(cursor.getColumnIndex("payType"));
                long gainTime = cursor.getLong(cursor.getColumnIndex("gainTime"));
                long payTime = cursor.getLong(cursor.getColumnIndex("payTime"));
                long expireTime = cursor.getLong(cursor.getColumnIndex("expireTime"));

                String displayName = cursor.getString(cursor.getColumnIndex("displayName"));
                int primaryFlag = cursor.getInt(cursor.getColumnIndex("primaryFlag"));
                int silentFlag = cursor.getInt(cursor.getColumnIndex("silentFlag"));
                int suspendFlag = cursor.getInt(cursor.getColumnIndex("suspendFlag"));
                int callForwardFlag = cursor.getInt(cursor.getColumnIndex("callForwardFlag"));
                String forwardNumber = cursor.getString(cursor.getColumnIndex("forwardNumber"));
                int forwardCountryCode = cursor.getInt(cursor.getColumnIndex("forwardCountryCode"));
                int forwardDestCode = cursor.getInt(cursor.getColumnIndex("forwardDestCode"));

                int isExpire = cursor.getInt(cursor.getColumnIndex("isExpire"));
                int provision = cursor.getInt(cursor.getColumnIndex("provision"));
                // reserved7 holds the text written by updateAutoSuspend; Boolean.valueOf returns
                // true only for "true", ignoring case, so null or any other text reads as false.
                boolean autoSuspend = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("reserved7")));
                String reserved = cursor.getString(cursor.getColumnIndex("reserved1"));
                String filterSetting = cursor.getString(cursor.getColumnIndex("reserved2"));
                String expireTimeStr = ToolsForTime.getTimeAsString((long) expireTime);
                int orderPrice = cursor.getInt(cursor.getColumnIndex("reserved5"));
                int autoRenew = cursor.getInt(cursor.getColumnIndex("reserved8"));
                String reserved9 = cursor.getString(cursor.getColumnIndex("reserved9"));

                PrivatePhoneItemOfMine privatePhoneItem = new PrivatePhoneItemOfMine();
                // These locals are copied into the item only inside the branch that reads them;
                // the item fields of the branch not taken keep the new object's defaults.
                int providerId = 0;
                String packageServiceId = null;
                int portStatus = 0;
                String googleVoiceDetail = "";
                int gvSuspend = 0;
                // Pay type 7 keeps port data in reserved3..5, other types keep provider data in reserved3..4
                if (payType == 7) {
                    portStatus = cursor.getInt(cursor.getColumnIndex("reserved3"));
                    googleVoiceDetail = cursor.getString(cursor.getColumnIndex("reserved4"));
                    gvSuspend = cursor.getInt(cursor.getColumnIndex("reserved5"));
                    privatePhoneItem.portStatus = portStatus;
                    privatePhoneItem.googleVoiceDetail = googleVoiceDetail;
                    privatePhoneItem.gvSuspend = gvSuspend;
                } else {
                    providerId = cursor.getInt(cursor.getColumnIndex("reserved3"));
                    packageServiceId = cursor.getString(cursor.getColumnIndex("reserved4"));
                    privatePhoneItem.providerId = providerId;
                    privatePhoneItem.packageServiceId = packageServiceId;
                }
                privatePhoneItem.activityEndTime = cursor.getLong(cursor.getColumnIndex("reserved6"));
                privatePhoneItem.countryCode = countryCode;
                privatePhoneItem.areaCode = areaCode;
                privatePhoneItem.phoneNumber = phoneNumber;
                privatePhoneItem.payType = payType;
                privatePhoneItem.gainTime = gainTime;
                privatePhoneItem.payTime = payTime;
                privatePhoneItem.expireTime = expireTime;
                privatePhoneItem.displayName = displayName;
                // Flags are stored as integers; any nonzero value reads as true, matching the 1 or
                // 0 written by savePrivatePhoneItems.
                privatePhoneItem.primaryFlag = primaryFlag != 0;
                privatePhoneItem.silentFlag = silentFlag != 0;
                privatePhoneItem.suspendFlag = suspendFlag != 0;
                privatePhoneItem.callForwardFlag = callForwardFlag != 0;
                privatePhoneItem.forwardNumber = forwardNumber;
                privatePhoneItem.forwardCountryCode = forwardCountryCode;
                privatePhoneItem.forwardDestCode = forwardDestCode;
                privatePhoneItem.isExpire = isExpire;
                privatePhoneItem.provision = provision;
                privatePhoneItem.filterSetting = filterSetting;
                privatePhoneItem.orderPrice = orderPrice;
                privatePhoneItem.mBAutoSuspend = autoSuspend;
                privatePhoneItem.autoRenew = autoRenew;
                // reserved9 is the extension JSON written by savePrivatePhoneItems. The opt
                // getters fall back to the given default, so an object lacking a key leaves that
                // field at 0 or an empty string. isExtraCharge and portouted become true only for
                // exactly 1, so a stored 2 reads as false.
                if (reserved9 != null && !reserved9.isEmpty()) {
                    try {
                        JSONObject root = new JSONObject(reserved9);
                        int isExtraCharge = root.optInt("isExtraCharge", 0);
                        privatePhoneItem.isExtraCharge = isExtraCharge == 1;
                        privatePhoneItem.extraChargeMonthsCount = root.optInt("extraChargeMonthsCount", 0);
                        privatePhoneItem.extraChargeDealTime = root.optLong("extraChargeDealTime", 0);
                        privatePhoneItem.portoutInfo = root.optString("portoutInfo", "");
                        privatePhoneItem.portoutPrice = root.optInt("portoutPrice", 0);
                        privatePhoneItem.portouted = root.optInt("portouted", 0) == 1;
                        privatePhoneItem.usePeriod = root.optInt("usePeriod", 0);
                        privatePhoneItem.portoutPurchaseInfo = root.optString("portoutPurchaseInfo", "");
                        privatePhoneItem.purchaseType = root.optInt("purchaseType", 0);
                        privatePhoneItem.RetryBuyDeadlineTime = root.optLong("RetryBuyDeadlineTime", 0);
                        privatePhoneItem.productId = root.optString("productId", "");
                        privatePhoneItem.subReceipt = root.optString("subReceipt", "");
                        privatePhoneItem.subscriptionStatus = root.optInt("subscriptionStatus", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The port-out parses must run after the reserved9 block, because portoutInfo and
                // portoutPurchaseInfo are set only from that JSON; filterSetting comes from
                // reserved2.
                if (!org.apache.commons.lang.StringUtils.isEmpty(filterSetting)) {
                    PrivatePhoneJsonBuilder.parseFilterSetting(filterSetting, privatePhoneItem);
                }

                if (!org.apache.commons.lang.StringUtils.isEmpty(privatePhoneItem.portoutInfo)) {
                    PrivatePhoneJsonBuilder.parsePortoutInfo(privatePhoneItem.portoutInfo, privatePhoneItem);
                }
                if (!org.apache.commons.lang.StringUtils.isEmpty(privatePhoneItem.portoutPurchaseInfo)) {
                    PrivatePhoneJsonBuilder.parsePortoutPurchaseInfo(privatePhoneItem.portoutPurchaseInfo, privatePhoneItem);
                }
                // reserved1 holds the voicemail JSON produced by VoicemailManager.toJsonString on
                // save. Unlike the opt calls above, getInt and getString throw when a key is
                // missing, so fields are filled in order up to the first missing key and the rest
                // keep their defaults.
                if (reserved != null && !reserved.isEmpty()) {
                    try {
                        JSONObject root = VoicemailJsonHelper.fromJsonString(reserved);
                        if (root != null) {
                            privatePhoneItem.defaultGreetings = root.getInt("defaultGreetings");
                            privatePhoneItem.voicemailStatus = root.getInt("voicemailStatus");
                            privatePhoneItem.voicemailExpireTime = root.getDouble("voicemailExpireTime");
                            privatePhoneItem.useVoicemail = root.getInt("useVoicemail");
                            privatePhoneItem.voicemailId = root.getString("voicemailId");
                            privatePhoneItem.autoSMSReply = root.getInt("autoSMSReply");
                            privatePhoneItem.autoSMSContent = root.getString("autoSMSContent");
                            privatePhoneItem.voicemailType = root.getInt("voicemailType");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                list.add(privatePhoneItem);
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return list;
    }

    /**
     * Records where the voicemail greeting for a number is stored, as an update-then-insert on
     * private_phone_voicemail keyed only by phoneNumber. A second save for the same number
     * therefore replaces both voicemailId and voicemailPath in the matched row rather than adding
     * one, although queryVoicemailPaths keys its map by number and id together.
     */
    public static void saveVoicemailInfo(final String phoneNumber, final String voicemailId,
                                         final String path) {
        TZLog.d(TAG, "InsertDBForDownloadGreetingFile...PhoneNumber = " + phoneNumber);
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();

                ContentValues values = new ContentValues();
                values.put("phoneNumber", phoneNumber);
                values.put("voicemailId", voicemailId);
                values.put("voicemailPath", path);
                int update = db.update("private_phone_voicemail", values, "phoneNumber = ?", new String[]{phoneNumber});
                TZLog.d(getTag(), "InsertDBForDownloadGreetingFile...update=" + update);

                // update returns the number of rows changed; 0 means no row exists for this number
                // yet, so the same values are inserted instead.
                if (update == 0) {
                    long insert = db.insert("private_phone_voicemail", null, values);
                    TZLog.d(getTag(), "InsertDBForDownloadGreetingFile...insert=" + insert);

                }
            }
        });
    }

    /**
     * Upserts each item into private_phone on MainLooperThread; a null or empty list is logged and
     * ignored. The Runnable captures the list reference, not a copy, so the list is iterated when
     * the task runs and should not change before then. Every element must be a
     * PrivatePhoneItemOfMine, or the cast throws inside the Runnable.
     */
    public static void savePrivatePhoneItems(final ArrayList items) {
        if (items == null || items.size() == 0) {
            TZLog.i(TAG, "InsertDBPrivatePhoneData, list is null");

            return;
        }
        TZLog.i(TAG, "InsertDBPrivatePhoneData, size:" + items.size());

        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();

                for (Object item : items) {
                    PrivatePhoneItemOfMine privatePhoneItem = (PrivatePhoneItemOfMine) item;
                    String timeStr = ToolsForTime.getTimeAsString((long) privatePhoneItem.expireTime);
                    TZLog.i(getTag(), "InsertDBPrivatePhoneData...phoneNum=" + privatePhoneItem.getPhoneNumber()
                            + "; expireTime=" + timeStr);
                    ContentValues values = new ContentValues();
                    values.put("countryCode", privatePhoneItem.getCountryCode());
                    values.put("areaCode", privatePhoneItem.getAreaCode());
                    values.put("phoneNumber", privatePhoneItem.getPhoneNumber());
                    values.put("payType", privatePhoneItem.getPayType());
                    values.put("gainTime", Double.valueOf(privatePhoneItem.getGainTime()));
                    values.put("payTime", Double.valueOf(privatePhoneItem.payTime));
                    values.put("expireTime", Double.valueOf(privatePhoneItem.expireTime));
                    values.put("displayName", privatePhoneItem.displayName);
                    // Booleans are written as 1 or 0, which queryPrivatePhoneItems turns back into
                    // booleans with a nonzero test.
                    values.put("primaryFlag", privatePhoneItem.primaryFlag ? 1 : 0);
                    values.put("silentFlag", privatePhoneItem.silentFlag ? 1 : 0);
                    values.put("suspendFlag", privatePhoneItem.isSuspendFlag() ? 1 : 0);
                    values.put("callForwardFlag", privatePhoneItem.callForwardFlag ? 1 : 0);
                    values.put("forwardNumber", privatePhoneItem.getForwardNumber());
                    values.put("forwardCountryCode", privatePhoneItem.forwardCountryCode);
                    values.put("forwardDestCode", privatePhoneItem.forwardDestCode);
                    values.put("isExpire", privatePhoneItem.getIsExpire());
                    values.put("provision", privatePhoneItem.provision);

                    values.put("reserved8", privatePhoneItem.autoRenew);
                    values.put("reserved5", privatePhoneItem.getOrderPrice());
                    // reserved1 gets the voicemail JSON that queryPrivatePhoneItems reads back
                    // through VoicemailJsonHelper.fromJsonString.
                    values.put("reserved1", VoicemailManager.getInstance().toJsonString(privatePhoneItem));
                    values.put("reserved2", privatePhoneItem.filterSetting);

                    // Pay type 7 stores port status, detail and suspend state in the reserved columns
                    if (privatePhoneItem.getPayType() == 7) {
                        values.put("reserved3", privatePhoneItem.getPortStatus());
                        values.put("reserved4", privatePhoneItem.googleVoiceDetail);
                        values.put("reserved5", privatePhoneItem.gvSuspend);
                    } else {
                        values.put("reserved3", privatePhoneItem.providerId);
                        values.put("reserved4", privatePhoneItem.getPackageServiceId());
                    }
                    values.put("reserved6", Long.valueOf(privatePhoneItem.activityEndTime));

                    // reserved9 stays empty if building the JSON throws, and
                    // queryPrivatePhoneItems skips an empty reserved9, leaving those fields at
                    // their defaults on load.
                    String reserved9 = "";
                    try {
                        JSONObject root = new JSONObject();
                        root.put("isExtraCharge", privatePhoneItem.isExtraCharge() ? 1 : 0);
                        root.put("extraChargeMonthsCount", privatePhoneItem.extraChargeMonthsCount);
                        root.put("extraChargeDealTime", privatePhoneItem.extraChargeDealTime);
                        root.put("portoutInfo", privatePhoneItem.portoutInfo);
                        root.put("portoutPrice", privatePhoneItem.portoutPrice);
                        root.put("portouted", privatePhoneItem.portouted ? 1 : 0);
                        root.put("usePeriod", privatePhoneItem.usePeriod);
                        root.put("portoutPurchaseInfo", privatePhoneItem.portoutPurchaseInfo);
                        root.put("purchaseType", privatePhoneItem.purchaseType);
                        root.put("RetryBuyDeadlineTime", privatePhoneItem.RetryBuyDeadlineTime);

                        root.put("productId", privatePhoneItem.productId);
                        root.put("subReceipt", privatePhoneItem.subReceipt);
                        root.put("subscriptionStatus", privatePhoneItem.subscriptionStatus);
                        reserved9 = root.toString();
                        TZLog.d(getTag(), "extendInfo:" + reserved9);
                    } catch (Exception e) {
                    }
                    values.put("reserved9", reserved9);

                    // Each item is matched by phoneNumber, so when two list items share a number,
                    // the second update overwrites the row written for the first.
                    int update = db.update("private_phone", values, "phoneNumber = ?", new String[]{privatePhoneItem.getPhoneNumber()});
                    TZLog.d(getTag(), "InsertDBPrivatePhoneData...update=" + update);

                    // No row matched, so the number is new and its values are inserted.
                    if (update == 0) {
                        long insert = db.insert("private_phone", null, values);
                        TZLog.d(getTag(), "InsertDBPrivatePhoneData...insert=" + insert);
                    }
                }
            }
        });

    }

    /**
     * Stores the auto-suspend flag as the text "true" or "false" in reserved7 of the row for
     * privateNumber; a null or empty number returns without posting anything.
     */
    public static void updateAutoSuspend(final String privateNumber, final boolean bAutoSuspend) {
        if (privateNumber == null || privateNumber.isEmpty()) {
            return;
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
                String sql;

                ContentValues cv = new ContentValues();
                cv.put("reserved7", String.valueOf(bAutoSuspend));
                // count is the number of rows holding this number; 0 means no row exists, and
                // nothing is inserted in that case.
                int count=db.update("private_phone",cv,"phoneNumber = ?", new String[]{privateNumber});
                TZLog.i(getTag(),"count:"+count);
                sql = "SELECT * FROM private_phone order by primaryFlag desc;";

                // This reread of all rows only feeds the log below; it changes no row and returns
                // nothing.
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        boolean autoSuspend =Boolean.valueOf(cursor.getString(cursor.getColumnIndex("reserved7")));
                        TZLog.i(getTag(),"UpdateDBPrivatePhoneDataForAutoSuspend privateNumber:"+privateNumber+" bAutoSuspend:"+autoSuspend);
                    }
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

            }
        });
    }

    /**
     * Posts an update of the plan fields for an existing row and resets isExpire to 0. Only update
     * is called, so a number with no row still has none afterwards.
     */
    public static void updatePlanInfo(final String phoneNumber, final int payType, final double gainTime, final double payTime,
                                      final double expireTime, final int provision) {
        TZLog.d(TAG, "UpdateDBPrivatePhone...PhoneNumber = " + phoneNumber);
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();

                ContentValues values = new ContentValues();
                values.put("payType", payType);
                values.put("gainTime", gainTime);
                values.put("payTime", payTime);
                values.put("expireTime", expireTime);
                values.put("provision", provision);
                values.put("isExpire", 0);

                db.update("private_phone", values, "phoneNumber = ?", new String[]{phoneNumber});
            }
        });
    }

    /**
     * Sends a get-private-number-list command through TpClient only when PrivatePhoneDataManager
     * reports zero owned numbers; otherwise it does nothing.
     */
    public static void requestPrivateNumberList() {
        if (PrivatePhoneDataManager.getInstance().getOwnedCount() == 0) {
            DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
            TpClient.getInstance().GetPrivateNumberList(cmd);
        }
    }

    /**
     * Deletes all rows whose phoneNumber matches any item in the list with a single IN query; a
     * null or empty list returns at once. As with savePrivatePhoneItems, the list is read when the
     * Runnable runs, and its elements must be PrivatePhoneItemOfMine.
     */
    public static void deletePrivatePhoneItems(final ArrayList items) {
        if (items == null || items.size() == 0) {
            return;
        }
        TZLog.i(TAG, "deleteDBPrivatePhoneData, list size:" + items.size());

        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();

                // The numbers are collected in list order, so each one binds to the placeholder at
                // the same position.
                String[] arrayNum = new String[items.size()];
                for (int i = 0; i < items.size(); i++){
                    PrivatePhoneItemOfMine item = (PrivatePhoneItemOfMine) items.get(i);
                    arrayNum[i] = item.getPhoneNumber();
                }

                // One placeholder per phone number
                StringBuilder where = new StringBuilder("phoneNumber IN (");
                // For three items this builds "phoneNumber IN (?,?,?)"; the list is known to be
                // non-empty here, so the clause never becomes "IN ()".
                for (int i = 0; i < arrayNum.length; i++) {
                    where.append(i == 0 ? "?" : ",?");
                }
                where.append(")");

                // num counts only rows actually removed, so numbers with no stored row add nothing
                // to it.
                int num = db.delete("private_phone", where.toString(), arrayNum);
                TZLog.d(getTag(), "deleteDBPrivatePhoneData, delete completed:" + num);
            }
        });
    }
}
