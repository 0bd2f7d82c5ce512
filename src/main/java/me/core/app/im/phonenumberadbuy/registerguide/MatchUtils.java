/*
 * Matches campaign targeting values against fixed device values and picks localized guide strings.
 * Every matcher returns false for null or empty input and compares whole strings with case. Both
 * dictionary lookups choose a field from the default locale's language, with English as the
 * fallback.
 */
package me.core.app.im.phonenumberadbuy.registerguide;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class MatchUtils {
    private static final String TAG = "MatchUtils";

    public static boolean isAppTypeMatched(String appType) {
        if (TextUtils.isEmpty(appType)) {
            return false;
        }

        // Only the exact, case-sensitive "NUM" matches. "num" or " NUM" returns false.
        if (appType.equals("NUM")) {
            return true;
        }

        return false;
    }

    public static boolean isOsTypeMatched(List<String> osTypeList) {
        if (osTypeList == null || osTypeList.size() == 0) {
            return false;
        }

        for (String s : osTypeList) {
            // The list form accepts "And" or "Android" as any entry. The string form below accepts
            // only "AND", so the two overloads take different spellings.
            if ("And".equals(s) || "Android".equals(s)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isOsTypeMatched(String osType) {
        if (TextUtils.isEmpty(osType)) {
            return false;
        }

        // Case-sensitive: "And" or "Android" passed here returns false.
        if (osType.equals("AND")) {
            return true;
        }

        return false;
    }

    public static boolean isCountryMatched(String countryStr, List<String> allowCountryList) {
        if (allowCountryList == null || allowCountryList.size() == 0) {
            return false;
        }

        if (TextUtils.isEmpty(countryStr)) {
            return false;
        }

        // A comma-separated value matches only if every part is allowed. With allow list [US, CA],
        // "US,CA" is true and "US,MX" is false. Parts are not trimmed, so "US, CA" fails on " CA".
        if (countryStr.contains(",")) {
            // split drops trailing empty parts, so "US," is checked as just "US". A leading comma
            // yields an empty part that must itself be in the allow list.
            String[] countriesTmp = countryStr.split(",");
            for (String country : countriesTmp) {
                boolean allowed = false;
                for (String allowCountry : allowCountryList) {
                    if (country.equals(allowCountry)) {
                        allowed = true;
                    }
                }

                if (!allowed) {
                    return false;
                }
            }

            return true;
        } else {
            // A single value matches if it equals any allowed entry exactly.
            for (String s : allowCountryList) {
                if (countryStr.equals(s)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isChannelOrKeywordMatched(String channelOrKeywordInDevice, List<String> channelOrKeywordList) {
        if (channelOrKeywordList == null || channelOrKeywordList.size() == 0) {
            return false;
        }

        if (TextUtils.isEmpty(channelOrKeywordInDevice)) {
            return false;
        }

        // Exact membership test: the device value must equal one list entry in full.
        for (String s : channelOrKeywordList) {
            if (channelOrKeywordInDevice.equals(s)) {
                return true;
            }
        }

        return false;
    }

    public static String getTitleFromDict(CampaignConfig.GuideInfoConfigBean.TitleDictBean dict) {
        if (dict == null) {
            return null;
        }

        String result = null;
        Locale locale = Locale.getDefault();
        // Language codes are matched in lower case, as Locale returns them. Only "zh" also looks
        // at the country.
        switch (locale.getLanguage()) {
            case "en":
                result = dict.getEn();
                break;
            case "zh":
                // Chinese for the CN region uses getCn, while every other region (or none) uses
                // getCnt.
                if ("CN".equals(locale.getCountry())) {
                    result = dict.getCn();
                } else {
                    result = dict.getCnt();
                }
                break;
            case "fr":
                result = dict.getFr();
                break;
            case "es":
                result = dict.getEs();
                break;
            case "pt":
                result = dict.getPt();
                break;
            case "tr":
                result = dict.getTr();
                break;
            // Languages with no entry of their own fall back to the English title, which may
            // itself be null.
            default:
                result = dict.getEn();
                break;
        }

        return result;
    }

    public static String getImageUrlFromDict(CampaignConfig.GuideInfoConfigBean.ImageDictBean dict) {
        if (dict == null) {
            return null;
        }

        String result = null;
        Locale locale = Locale.getDefault();
        // Uses the same locale-to-field mapping as getTitleFromDict, so the two must be changed
        // together to stay consistent.
        switch (locale.getLanguage()) {
            case "en":
                result = dict.getEn();
                break;
            case "zh":
                if ("CN".equals(locale.getCountry())) {
                    result = dict.getCn();
                } else {
                    result = dict.getCnt();
                }
                break;
            case "fr":
                result = dict.getFr();
                break;
            case "es":
                result = dict.getEs();
                break;
            case "pt":
                result = dict.getPt();
                break;
            case "tr":
                result = dict.getTr();
                break;
            default:
                result = dict.getEn();
                break;
        }

        return result;
    }
}
