/*
 * Holds app-wide flags and values, from privacy and media settings to onboarding markers, and
 * decides whether ads are turned off. Most getters read one key with a fixed default. isADFree
 * also consults the app info, the ad subscription helper and the private phone numbers. The
 * in-memory isAdFree flag is not persisted, and while true it overrides every other check.
 */
package me.core.app.im.util;

import android.content.SharedPreferences;

import java.util.ArrayList;

import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.purchasecredit.USFreeNumberAndRemoveAdsHelper;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * Flags and values in the "elrania_various_status" file. All setters share one editor, whose
 * pending puts are written by the next apply.
 */
public class SharedPreferenceUtilVariousStatus {

    public static final String SHAREPREFERENCE_NAME = "elrania_various_status";
    private static final String SHARE_ONLINE_STATUS = "share_online_status";
    private static final String SEND_READ_ALERT = "send_read_alert";
    private static final String AUTO_DOWNLOAD_VIDEO_ON_3G = "auto_download_video_on_3g";
    private static final String AUTO_DELETE_VIDEO_VOICE = "auto_delete_video_voice";
    private static final String AUTO_SAVE_INCOMING_MEDIA = "auto_save_incoming_media";
    private static final String SEND_HIGH_QUALITY_PHOTOS = "send_high_quality_photos";
    private static final String STANDARD_CALL_QUALITY_BUTTON_STATUS = "standar_call_quality_button_status";
    private static final String LANDSCAPE_ON_STATUS = "landscape_layout_on";
    private static final String USER_SETTING_VERSION = "user_setting_version";
    private static final String FIND_ME_BY_TEL_EMAIL = "find_me_by_tel_email";
    private static final String BANINAPPPUERCHASE = "banInAppPurchase";
    /**
     * Public key; it holds a long timestamp, not a flag.
     */
    public static final String AUTO_DELETE_VIDEO_VOICE_DONE_TIME = "is_auto_delete_video_voice_done";
    
    private static final String IS_USER_NEW_REGISTER = "is_user_new_register";
    private static final String IS_USER_VERIFY_EMAIL = "is_user_verify_email";
    
    /**
     * Process-wide override checked first by isADFree; it lives only in memory and starts as false
     * in each new process.
     */
    public static boolean isAdFree = false;

    private static final String NewUserElraniaId = "newUserElraniaId"; 
    private static final String FIRST_SHOW_NEW_REGISTER_EMPTY_MESSAGE_ITEM = "first_show_new_register_empty_message_item";
    private static final String FIRST_SHOW_WELCOME_SECRETARY = "first_show_welcome_secretary";
    private static final String AD_FREE_TIME = "adFreeTime";
    /**
     * Read local properties from preference
     */
    private static final SharedPreferences localInfo = SPUtils.getSharedPreferences(SHAREPREFERENCE_NAME);

    private static final SharedPreferences.Editor editor = localInfo.edit();

    /**
     * Clears every key of this file; the in-memory isAdFree flag is left as it is.
     */
    public static void toDeactive() {
        editor.clear().apply();
    }


    /**
     * Returns 0 when no version has been stored.
     */
    public static int GetUserSettingVersionId() {
        int user_setting_version = localInfo.getInt(USER_SETTING_VERSION, 0);
        return user_setting_version;
    }

    public static void SetUserSettingVersionId(int value) {
        editor.putInt(USER_SETTING_VERSION, value).apply();
    }


    /**
     * Defaults to true, as do the send-read-alert, auto-delete, standard-call-quality and find-me
     * flags; the other getters default to false or 0.
     */
    public static boolean getShareOnlineStatus() {
        return localInfo.getBoolean(SHARE_ONLINE_STATUS, true);
    }

    public static void setShareOnlineStatus(boolean status) {
        editor.putBoolean(SHARE_ONLINE_STATUS, status).apply();
    }


    public static boolean getSendReadAlertStatus() {
        return localInfo.getBoolean(SEND_READ_ALERT, true);
    }

    public static void setSendReadAlertStatus(boolean sendReadAlertStatus) {
        editor.putBoolean(SEND_READ_ALERT, sendReadAlertStatus).apply();
    }


    /**
     * Returns false whatever setAutoDownloadVideoOn3GStatus stored, since the key is not read
     * here.
     */
    public static boolean getAutoDownloadVideoOn3GStatus() {
        return false;
    }

    public static void setAutoDownloadVideoOn3GStatus(boolean status) {
        editor.putBoolean(AUTO_DOWNLOAD_VIDEO_ON_3G, status).apply();
    }


    public static boolean getAutoDeleteVideoVoiceStatus() {
        return localInfo.getBoolean(AUTO_DELETE_VIDEO_VOICE, true);
    }

    public static void setAutoDeleteVideoVoiceStatus(boolean status) {
        editor.putBoolean(AUTO_DELETE_VIDEO_VOICE, status).apply();
    }
    
    /**
     * get the time of auto delete video/voice done
     * @return the time of mms auto delete voice/video done
     */
    public static long getAutoDeleteVideoVoiceDoneTime() {
    	// Returns 0 until a time has been stored.
    	return localInfo.getLong(AUTO_DELETE_VIDEO_VOICE_DONE_TIME, 0);
    }
    
    /**
     * set the time of mms auto delete voice/video done
     * @param status the time of mms auto delete voice/video done
     */
    public static void setAutoDeleteVideoVoiceDoneTime(long status) {
    	editor.putLong(AUTO_DELETE_VIDEO_VOICE_DONE_TIME, status).apply();
    }


    public static boolean getAutoSaveIncomingMediaStatus() {
        return localInfo.getBoolean(AUTO_SAVE_INCOMING_MEDIA, false);
    }

    public static void setAutoSaveIncomingMediaStatus(boolean status) {
        editor.putBoolean(AUTO_SAVE_INCOMING_MEDIA, status).apply();
    }


    public static boolean getHighQualityPhotosStatus() {
        return localInfo.getBoolean(SEND_HIGH_QUALITY_PHOTOS, false);
    }

    public static void setSendHighQualityPhotosStatus(boolean sendHighQualityPhotosStatus) {
        editor.putBoolean(SEND_HIGH_QUALITY_PHOTOS, sendHighQualityPhotosStatus).apply();
    }


    public static boolean getStandardCallQualityButtonStatus() {
        return localInfo.getBoolean(STANDARD_CALL_QUALITY_BUTTON_STATUS, true);
    }

    public static void setStandardCallQualityButtonStatus(boolean status) {
        editor.putBoolean(STANDARD_CALL_QUALITY_BUTTON_STATUS, status).apply();
    }


    public static boolean getFindMeByTelEmailStatus() {
        return localInfo.getBoolean(FIND_ME_BY_TEL_EMAIL, true);
    }

    public static void setFindMeByTelEmailStatus(boolean status) {
        editor.putBoolean(FIND_ME_BY_TEL_EMAIL, status).apply();
    }


    public static boolean getIsUserVerifyEmail() {
        return localInfo.getBoolean(IS_USER_VERIFY_EMAIL, false);
    }

    public static void setIsUserVerifyEmail(boolean status) {
        editor.putBoolean(IS_USER_VERIFY_EMAIL, status).apply();
    }


    public static boolean getIsUserNewRegister() {
        return localInfo.getBoolean(IS_USER_NEW_REGISTER, false);
    }

    public static void setIsUserNewRegister(boolean status) {
        editor.putBoolean(IS_USER_NEW_REGISTER, status).apply();
    }
    
    /**
     * Returns 0 when no ID has been stored.
     */
    public static long getNewUserElraniaId() {
        return localInfo.getLong(NewUserElraniaId, 0);
    }

    public static void setNewUserElraniaId(long newUserElraniaId) {
        editor.putLong(NewUserElraniaId, newUserElraniaId).apply();
    }
    
    public static boolean getFirstShowNewRegisterEmptyMessageItem(){
    	return localInfo.getBoolean(FIRST_SHOW_NEW_REGISTER_EMPTY_MESSAGE_ITEM, false);
    }
    
    public static void setFirstShowNewRegisterEmptyMessageItem(boolean status){
    	editor.putBoolean(FIRST_SHOW_NEW_REGISTER_EMPTY_MESSAGE_ITEM, status).apply();
    }
    
    public static boolean getFirstShowWelcomeSecretary() {
    	return localInfo.getBoolean(FIRST_SHOW_WELCOME_SECRETARY, false);
    }
    
    public static void setFirstShowWelcomeSecretary(boolean isFirst) {
    	editor.putBoolean(FIRST_SHOW_WELCOME_SECRETARY, isFirst).apply();
    }
    
    /**
     * An int rather than a boolean, 0 when unset; values are stored exactly as passed.
     */
    public static int getbanInAppPurchase(){
        return localInfo.getInt(BANINAPPPUERCHASE, 0);
    }

    public static void setbanInAppPurchase(int banInAppPurchase) {
        editor.putInt(BANINAPPPUERCHASE, banInAppPurchase).apply();
    }
    
    public static long getADFreeTime() {
		return localInfo.getLong(AD_FREE_TIME, 0L);
	}

	public static void setADFreeTime(long time) {
		editor.putLong(AD_FREE_TIME, time).apply();
	}

	/**
	 * Returns true at the first source that grants ad removal, checked in this order: the isAdFree
	 * flag; a stored ad-free time at or after the app's last change time; a valid ad subscription;
	 * an unexpired private number. Example: a last change time of 1000 and an ad-free time of 1200
	 * return true at once, while an ad-free time of 800 leaves the later checks to decide.
	 */
	public static boolean isADFree() {
		if(isAdFree) return true;
		long lastUpdateTime = DtAppInfo.getInstance().getLastChangeTime();
		// A last change time of 0 skips the stored-time check entirely, even if an ad-free time
		// exists.
		if (lastUpdateTime != 0) {
			long lastPayTIme = getADFreeTime();
			if (lastPayTIme >= lastUpdateTime) {
				TZLog.i("RemoveAdsTag", "getADFreeTime valid");
				return true;
			}
		}

		//check sub
        boolean isSubValid = USFreeNumberAndRemoveAdsHelper.INSTANCE.getHasValidAdSub();
        if (isSubValid) {
            TZLog.i("RemoveAdsTag", "isRemoveAdsSubValid");
            return true;
        }

        ArrayList<PrivatePhoneItemOfMine> privatePhoneItemOfMineList = PrivatePhoneDataManager.getInstance().getAllItems();
		// No private numbers gives false. A single number that is a new US free number also gives
		// false, even if unexpired, so such a number alone never removes ads.
		if (privatePhoneItemOfMineList.size() == 0) {
			return false;
		} else if (privatePhoneItemOfMineList.size() == 1) {
			boolean isUSNewSignPhone = AdBuyPhoneNumberManager.getInstance().isUSNewFreeNumber(privatePhoneItemOfMineList.get(0).phoneNumber);
			if (isUSNewSignPhone) {
				return false;
			}
		}

		// With two or more numbers, or one that is not a new US free number, any item with
		// isExpire equal to 0 grants ad removal. Example: items with isExpire 1 and then 0 return
		// true on the second.
		for (PrivatePhoneItemOfMine item : privatePhoneItemOfMineList) {
			if (item.isExpire == 0) {
				TZLog.i("RemoveAdsTag","private phone valid");
				return true;
			}
		}

		// Reached when every number has a nonzero isExpire.
		return false;
	}
}
