/*
 * Keeps one lazily created shared instance for the feedback screens. It answers which language
 * code to load, which brand fills [APP_NAME], and which account or purchase facts decide whether
 * an issue is shown. Each check reads app-wide managers or stored preferences when it is called.
 */
package feedback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import java.util.Objects;
import app.lottery2.LotteryConfig2;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.util.SharedPreferenceUtilSwitchLanguage;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class FeedbackUtil {
	
	private static final String LOG_TAG = "FeedbackUtil";
	public static FeedbackUtil instance;
	
	
	public static FeedbackUtil getInstance() {
		
		if (instance == null) {
			instance = new FeedbackUtil();
		}
		
		return instance;
	}
	
	
	// return language according to the app's language settings
	public String getLanguageCode() {
		
		// Maps the stored language index to a code: indexes 7 and 8 both give "zh-Hant", and -1
		// and 0 defer to the device locale. Any unlisted index gives "en".
		String code = "en";
	
		int languageIndex = SharedPreferenceUtilSwitchLanguage.getCurrentLanguage(DTApplication.getInstance());
		
		switch (languageIndex) {
			case 3:
				code = "fr";
				break;
				
			case 4:
				code = "pt";
				break;
				
			case 6:
				code = "zh-Hans";
				break;
		
			case 2:
				code = "es";
				break;
			
			case 7:
				code = "zh-Hant";
				break;
				
			case 5:
				code = "tr";
				break;
				
			case 8:
				code = "zh-Hant";
				break;
				
			case -1:	
			case 0:
				code = getDeviceLanguageCode();
				break;
				
			default:	
				code = "en";
				break;
		}
		
		return code;
	}
	
	
	/**
	 * Returns one of two fixed brand names, chosen by whether the package name contains a fixed
	 * substring. A null context throws NullPointerException.
	 */
	public String getAppBrand(Context context) {
		
		Objects.requireNonNull(context);
		
		TZLog.e(LOG_TAG, "packageName：" + context.getApplicationInfo().packageName);
	
		if (context.getApplicationInfo().packageName.contains("elrania")) {
		 	return	"Linkora";
		 }
		
		 return "TalkU";
	}
	
	
	/**
	 * Uses the same rule as getAppBrand; loadIssues uses this value for [APP_NAME].
	 */
	public String getPackageBrand(Context context) {
		
		Objects.requireNonNull(context);
		
		TZLog.e(LOG_TAG, "packageName：" + context.getApplicationInfo().packageName);
	
		if (context.getApplicationInfo().packageName.contains("elrania")) {
		 	return	"Linkora";
		 }
		
		 return "TalkU";
	}
	
	
	//return language default by device 
	public String getDeviceLanguageCode() {
		
		// Chinese gives "zh-Hant" for country HK or TW and "zh" otherwise, so a zh locale with
		// country TW gives "zh-Hant". French, Spanish, Turkish and Portuguese keep their
		// two-letter codes, and any other language stays "en".
		String code = "en";
		Locale locale = DTApplication.getInstance().getResources().getConfiguration().locale;
		String language = locale.getLanguage();
	
		switch(language) {
			case "zh":
				String country = locale.getCountry();
				code = ("HK".equals(country) || "TW".equals(country)) ? "zh-Hant" : "zh";
				break;
				
			case "zh_CN":
				code = "zh";
				break;
				
			case "zh_HK":
			case "zh_TW":
				code = "zh-Hant";
				break;
				
			case "fr":
				code = "fr";
				break;
				
			case "es":
				code = "es";
				break;
				
			case "tr":
				code = "tr";
				break;
				
			case "pt":
				code = "pt";
				break;
			
			default:
				break;
		}
			
		return code;
	}
	

	public boolean isUsingNewCheckinRules() {
		
		boolean isNewRules = false;
		isNewRules = SharedPreferencesUtil.getUserCheckinRules();
		TZLog.e(LOG_TAG, "is use new checkin rules：" + isNewRules);
		
		return isNewRules;
	}
	
	
	public boolean hasUserProfile() {
	
		boolean hasBetOnBefore = false;
		// Returns true whenever a lottery sync record exists.
		hasBetOnBefore = (LotteryConfig2.getInstance().getLotterySyncInfo() != null);
	
		return hasBetOnBefore;
	}
	

	public boolean hasSuperOfferwallItems() {
	
		List offers = SuperOfferwallMgr.getInstance().getClickedOfferList();
		boolean hasItems = false;
		
		if (offers != null && offers.size() > 0) {	//if any offer in offer list
			hasItems = true;
		}
	
		return hasItems;
	}
	

	public boolean hasExpiredCredit() {
	
		boolean hasExpire = false;
		hasExpire = SharedPreferencesUtil.isUserHaveExpireCredit();
		TZLog.d(LOG_TAG, "has credit Expire:" + hasExpire);
	
		return hasExpire;
	}
	

	public boolean isUsLoginWithPrivateNumber() {
	
		// True only when phone numbers exist, the stored mode equals "us" ignoring case, and an
		// owned number has country code 1. The loop stops at the first match.
		boolean hasPayWithPrivateNumber = false;
		String loginCountryMode = AccountManager2.getInstance().getInviteCache();
		TZLog.e(LOG_TAG, "loginCountryMode---" + loginCountryMode);
	
		if (PrivatePhoneNumberManager.getInstance().hasPhoneNumbers() && loginCountryMode.toLowerCase().equals("us")) {
		// 1.check if has private number in My number.
			ArrayList<PrivatePhoneItemOfMine> boughtPhoneList = PrivatePhoneDataManager.getInstance().getAllItems();
			
			if (boughtPhoneList != null && boughtPhoneList.size() > 0) {
			// 2.check bought private number list for get us private number.
				for (PrivatePhoneItemOfMine ph : boughtPhoneList) {
					if (ph.getCountryCode() == 1) {  //judge it if is US phone
						hasPayWithPrivateNumber = true;
						break;
					}
				}
			} else {
				TZLog.e(LOG_TAG, "loginCountryMode---boughtPhoneList is null || boughtPhoneList size is 0");
			}
		} else {
			TZLog.e(LOG_TAG, "loginCountryMode---dont's have private number || not login in US");
		}
	
		return hasPayWithPrivateNumber;
	}
	

	public boolean isLoggedIn() {
	
		boolean isLogin = AccountManager2.getInstance().isFirstLaunch();
		return isLogin;
	}
	
}
