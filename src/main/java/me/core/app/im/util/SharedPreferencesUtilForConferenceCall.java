/*
 * Keeps conference details as encrypted JSON keyed by conference ID, phone numbers with unread
 * conferences, and conference IDs whose notification was already sent, each in its own preference
 * store. Every write opens a fresh editor and commits it. saveConferenceInfos replaces the whole
 * detail store with the given list, while saveConferenceInfo adds or overwrites one entry.
 */
package me.core.app.im.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Map;

import me.core.app.im.datatype.conference.Conference;

public class SharedPreferencesUtilForConferenceCall {

    //会议信息及未读会议的存储
    public static final String SHAREPREFERENCE_NAME_CONFERENCE = "local_info_conference";
    public static final String SHAREPREFERENCE_NAME_CONFERENCE_UNREAD = "local_info_conference_unread";

    private static final SharedPreferences localInfo = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME_CONFERENCE);
    private static final SharedPreferences localInfoUnread = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME_CONFERENCE_UNREAD);

    //记录已发送过通知的会议
    public static final String SHAREPREFERENCE_NAME_CONFERENCE_SEND_NOTIFY = "local_info_conference_notify";
    private static final SharedPreferences localInfoSendNotify = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME_CONFERENCE_SEND_NOTIFY);
	
    /**
     * Null or empty IDs are ignored on save and read as false, so they never count as notified.
     */
    public static void saveSendNotify(String conferenceId) {
		if (conferenceId != null && !conferenceId.isEmpty()) {
			localInfoSendNotify.edit().putBoolean(conferenceId, true).commit();
		}
    }

    public static boolean getSendNotify(String conferenceId) {
		if (conferenceId != null && !conferenceId.isEmpty()) {
			return localInfoSendNotify.getBoolean(conferenceId, false);
		}
		return false;
    }

    public static void saveConferenceInfo(String conferenceId, String conferenceInfo) {
        String text = DtUtil.encryptText(conferenceInfo);
        localInfo.edit().putString(conferenceId, text).commit();
    }

    /**
     * The clear and the puts commit together, and Android applies clear before the puts, so the
     * store ends up holding exactly the entries parsed here; a null or empty array leaves it
     * empty. Gson parsing only supplies the conferenceId key, and the raw JSON is what gets
     * encrypted and stored.
     */
    public static void saveConferenceInfos(String[] conferenceInfos) {
        SharedPreferences.Editor editor = localInfo.edit();
        editor.clear(); //先把所有数据清空
        if (conferenceInfos != null && conferenceInfos.length > 0) {
            Gson gson = new Gson();
            Conference conference;
            for (String conferenceInfo : conferenceInfos) {
                conference = gson.fromJson(conferenceInfo, Conference.class);
                if (conference != null) {
                    editor.putString(conference.conferenceId, DtUtil.encryptText(conferenceInfo));
                }
            }
        }
        editor.commit();
    }

    /**
     * Values in the returned map are still encrypted; only getConferenceInfo decrypts.
     */
    public static Map<String, ?> getAllConferenceInfo() {
        return SPUtils.getAll(SHAREPREFERENCE_NAME_CONFERENCE);
    }

    public static String getConferenceInfo(String conferenceId) {
        String text = localInfo.getString(conferenceId, "");
        String conferenceInfo = DtUtil.decryptText(text);
        return conferenceInfo;
    }

    /**
     * Clears the detail and unread stores; the sent-notification store is left as is.
     */
    public static void ToDeactive() {
        localInfo.edit().clear().commit();
        localInfoUnread.edit().clear().commit();
    }

    /**
     * The phone number is both key and value, so the unread store works as a set and repeated
     * saves keep one entry.
     */
    public static void saveUnread(String phoneNum) {
        if (phoneNum != null && !phoneNum.isEmpty()) {
            localInfoUnread.edit().putString(phoneNum, phoneNum).commit();
        }
    }

    /**
     * True when at least one unread phone number is stored.
     */
    public static boolean haveUnreadInfos() {
        String[] unReadConferences = SPUtils.getAllKeys(SHAREPREFERENCE_NAME_CONFERENCE_UNREAD);
        return unReadConferences.length > 0;
    }

    public static void removeUnread(String phoneNum) {
        if (phoneNum != null && !phoneNum.isEmpty()) {
            localInfoUnread.edit().remove(phoneNum).commit();
        }
    }

}
