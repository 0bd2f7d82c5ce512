/*
 * Collects int codes and String keys as public static final constants with no behaviour, so other
 * code can refer to them by name. Because they are compile-time constants, their values are
 * inlined into the classes that use them, so changing a value means rebuilding those classes. The
 * int codes all differ from one another, so a single handler can switch on any mix of them without
 * ambiguity.
 */
package me.core.app.im.util;

public class GlobalForIntent {
	
	/**
	 * The four search codes run 1001 to 1004 in one block; a new code can only reuse a value that
	 * no other int constant here already holds.
	 */
	public static final int SELECT_ELRANIA_ACTIVITY_SEARCH = 1001;
	public static final int SELECT_CONTACT_ACTIVITY_SEARCH = 1002;
	public static final int SELECT_USER_FOR_FILTER_ACTIVITY_SEARCH = 1003;
	public static final int KEYPAD_SELECT_CONTACT_ACTIVITY_SEARCH = 1004;
	
	
	/**
	 * Country-list codes step by ten (2010, 2020, 2030), and the contact list below takes 2050,
	 * leaving 2040 unused among these.
	 */
	public static final int WELCOME_COUNTRY_LIST = 2010;
	public static final int CONTACT_COUNTRY_LIST = 2020;
	public static final int KEYPAD_COUNTRY_LIST = 2030;
	
	public static final int KEYPAD_CONTACT_LIST = 2050;
	
	/**
	 * These four codes are small values (11, 12, 22, 23), outside the thousand-based blocks used
	 * elsewhere, and they are not in ascending order.
	 */
	public static final int CALLING_RATES_ACTIVITY_SELECT_USER = 12;
	public static final int GIFT_CREDITS_ACTIVITY_SELECT_USER = 11;
	public static final int CALL_RECORDINGS_FORWARD_ACTIVITY_SELECT_USER = 22;
	public static final int PRIVATE_PHONE_SETTING_MUTE_ACTIVITY_SELECT_USER = 23;
	
	public static final int	FIND_FRIENDS_ON_ELRANIA = 4020;
	public static final int	FIND_FRIENDS_ON_ELRANIA_PRIVACY = 4021;

    public static final int	EDIT_CONTACT = 5020;

	/**
	 * The photo pair ends in 1 and 2, as does the video pair below, with the EXIST value one less
	 * than NEW in each.
	 */
	public static final int	CAMERA_PHOTO_EXIST = 3021;
	public static final int	CAMERA_PHOTO_NEW = 3022;
	
	public static final int	CAMERA_VIDEO_EXIST = 3051;
	public static final int	CAMERA_VIDEO_NEW = 3052;
	
	public static final int CALL_ADD_FRIEND_TO_CALL = 5100;
	
	/**
	 * String constants are matched by their text, so two constants with equal text act as one key.
	 */
	public static final String	CONTACT_MULTI_PHONE_NUMBER_SELECT_ONE = "Contact_multi_phone_number_select_one";
    public static final String	CONTACT_MODEL = "ContactModel";

	public static final int	 GET_IMAGE_FROM_CAMERA = 6020;
	public static final int  GET_IMAGE_FROM_FILE = 6021;
	public static final int  CROP_BIG_PICTURE = 6022;
	
	//for group 
	public static final int GROUP_CHANGE = 5010;
	public static final int PICK_PHONE_CONTACTS = 5011;
	public static final int INVITE_TO_JOIN_GROUP = 5012;	
	public static final String GROUP_OR_USER_Id = "GROUP_OR_USER_Id";	
	/**
	 * Holds the same text as USER_ID below, so the two name one key, and either one reads what the
	 * other wrote.
	 */
	public static final String TAG_USER_ID = "userId";	
	
	//for user id
	public static final String USER_ID = "userId";
	
	public static final int	 SHOW_PROFILE = 5030;
	
	/**
	 * These five keys are spaced phrases that share one prefix, so they differ only in their last
	 * words.
	 */
	public static final String INVITE_ELRANIA_USER_USER_INFO_USERID = "invite elrania user user info user id";
	public static final String INVITE_ELRANIA_USER_USER_INFO_PUBLICID = "invite elrania user user info public id";
	public static final String INVITE_ELRANIA_USER_USER_INFO_DISPLAY_NAME = "invite elrania user user info display name";
	public static final String INVITE_ELRANIA_USER_USER_INFO_IS_FOLLOW_LIST = "invite elrania user user info is follow list";
	public static final String INVITE_ELRANIA_USER_USER_INFO_COUNTRYCODE = "invite elrania user user info country code";
    
	/**
	 * Edit takes 5021, one below add at 5022, and it differs from EDIT_CONTACT at 5020 above, so
	 * the two edit codes are not interchangeable.
	 */
	public static final int REQUEST_CODE_ADD_CONTACT = 5022;
	public static final int REQUEST_CODE_EDIT_CONTACT = 5021;
	public static final int REQUEST_CODE_CREATE_CONTACT = 5023;
	
	public static final int REQUEST_CODE_CHAT_ACTIVITY_GOTO_MUTE = 4101;
	public static final int REQUEST_CODE_CALL_RECORDS_ACTIVITY_GOTO_MUTE = 4102;
	
	public static final String RINGTONE_SETTING_NAME = "ringtone_setting_name";
	public static final String RINGTONE_TYPE = "RINGTONE_TYPE";
	
	
	
	public static final String PHONE_NUM = "PhoneNum"; 
	
	public static final int CHAT_ADD_FRIENDS = 3010;
	public static final int CHAT_SEND_LOCATION = 3060;
	public static final int CHAT_SEND_CONTACT = 3070;
	public static final int CHAT_SEND_LOCATION_OPEN_GPS = 3080;
	public static final int CHAT_SETTING = 3090;
	public static final int CHAT_SETTING_SELECT_BG = 3091;
	public static final int CHAT_GROUP_SETTINGS_DELETE_OR_QUIT_GROUP = 3092;
	public static final int IMAGE_PICKER_MULTI = 3110;
	
	public static final int POST_CALL_TEST_REPORT_EMAIL_QUALITY = 5310;
	public static final int POST_CALL_TEST_REPORT_EMAIL_POOR_NETWORK = 5311;
	
	public static final int REPORT_CALL_QUALITY_DIALOG = 5300;
	public static final int CALL_SETTING_REQUEST_CODE = 5200;
	
	public static final int REQUEST_CODE_TWITTER_POST = 9101;
	
	
	public static final int BACK_FROM_VOICE = 8000;
	
	/**
	 * 8001 and 8002 are listed out of order, with 8000 just above.
	 */
	public static final int REQUEST_CODE_PROFILE_FACEBOOK = 8002;
	public static final int REQUEST_CODE_PHONE_SETTING_EDIT_BLOCK_LIST = 8001;	
	public static final String ISGROUP = "is_group";
	
	public static final int SELECT_PRIVATE_PHONE_NUMBER = 7000;
	public static final int CONTACT_COMPOSE_GROUP = 7001;
	public static final int CONTACT_GROUP_EDITNAME = 7011;
	
	/**
	 * The only String in the final block; its value is a spaced phrase like the invite keys.
	 */
	public static final String CONTACT_GROUP_ADD_MEMBER = "contact group add member";
}
