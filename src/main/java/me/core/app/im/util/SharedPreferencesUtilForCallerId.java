/*
 * Keeps caller ID text for phone numbers and contacts, encrypted with DtUtil before it is written
 * and decrypted on read, plus a per-contact counter of how often the caller ID dialog was shown.
 * Saving for a list of contact IDs stores the text and raises each counter in one commit. Clearing
 * first finds contact IDs from the MD5 of a phone number, then removes either everything for those
 * IDs or only the text where the counter is 1.
 */
package me.core.app.im.util;

import android.content.SharedPreferences;

import java.util.ArrayList;

import me.core.app.im.manager.ContactDataManager;

public class SharedPreferencesUtilForCallerId {

    //callerId
    public static final String SHAREPREFERENCE_NAME_CALLERID = "local_info_callerid";
    private static final String CALLERID_DIALOG_SHOW_COUNT = "callerid_dialog_show_count";
    private static final String IS_FIRST_CALL_ANONYMOUS_PHONE = "is_first_call_anonymous_phone";

    //callerId
    private static final SharedPreferences localInfo = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME_CALLERID);
    private static final SharedPreferences.Editor edit = localInfo.edit();

    /**
     * Defaults to true, so the first anonymous call counts as first until false is written.
     */
    public static boolean isFirstCallAnonymousPhoneNumber() {
        return localInfo.getBoolean(IS_FIRST_CALL_ANONYMOUS_PHONE, true);
    }

    public static void setIsFirstCallAnonymousPhoneNumber(boolean isFirst) {
        edit.putBoolean(IS_FIRST_CALL_ANONYMOUS_PHONE, isFirst).apply();
    }

    /**
     * The phone number itself is the key, in the same store as the contact-ID keys and counter
     * keys.
     */
    public static void saveCallerIdToContact(String number, String callerId) {
        String text = DtUtil.encryptText(callerId);
        edit.putString(number, text).commit();
    }

    public static String getCallerIdFromContact(String number) {
        String text = localInfo.getString(String.valueOf(number), "");
        String callerId = DtUtil.decryptText(text);
        return callerId;
    }

    //同时保存了callerId
    public static void saveCallerIdDialogShowCount(ArrayList<Integer> contactIdList, String callerId) {
        String text = DtUtil.encryptText(callerId);
        for (int id : contactIdList) {
            int showCount = localInfo.getInt(id + CALLERID_DIALOG_SHOW_COUNT, 0);
            edit.putString(String.valueOf(id), text);
            edit.putInt(id + CALLERID_DIALOG_SHOW_COUNT, ++showCount);
        }
        edit.commit();
    }

    /**
     * With clearAll both keys go; otherwise only the text goes, and only when the counter equals
     * 1, while the counter key stays.
     */
    private static void removeCallerIdDialogShowCount(ArrayList<Integer> contactIdList, boolean clearAll) {
        for (int id : contactIdList) {
            int showCount = localInfo.getInt(id + CALLERID_DIALOG_SHOW_COUNT, 0);
            if (clearAll){
                edit.remove(String.valueOf(id));
                edit.remove(id + CALLERID_DIALOG_SHOW_COUNT);
            }else {
                if (showCount == 1){
                    edit.remove(String.valueOf(id));
                }
            }
        }
        edit.commit();
    }

    public static void clearCallerIdRecord(String phoneNumber, boolean clearAll) {
        if (!org.apache.commons.lang.StringUtils.isEmpty(phoneNumber)) {
            //先根据传入的有区号的phoneNumber匹配，匹配不上再按去掉区号的phoneNumber匹配。
            ArrayList<Integer> idList = ContactDataManager.getInstance().peekContactIdsByMd5(DtUtil.md5HexDigest(phoneNumber));
            // A null or empty result means no contact matched the number with its country code, so
            // the prefix returned by DtUtil is cut off and the lookup runs again.
            if (idList == null || idList.size() == 0) {
                String countryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
                phoneNumber = phoneNumber.substring(countryCode.length());
                idList = ContactDataManager.getInstance().peekContactIdsByMd5(DtUtil.md5HexDigest(phoneNumber));
            }
            // If neither lookup found a contact ID, nothing is removed.
            if (idList != null && idList.size() > 0) {
                SharedPreferencesUtilForCallerId.removeCallerIdDialogShowCount(idList, clearAll);
            }
        }
    }

    public static void ToDeactive() {
        edit.clear().commit();
    }

}
