package me.core.app.im.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import me.syvovik.app.im.util.PhoneNumberParserForJNI;

/**
 * Turns typed numbers into whole numbers (country code and national number, digits only) with the
 * phone number library, reading local numbers in the user's country.
 */
public class PhoneNumberParser {
    private static final PhoneNumberParser INSTANCE = new PhoneNumberParser();
    private static final PhoneNumberUtil UTIL = PhoneNumberUtil.getInstance();

    public static PhoneNumberParser getInstance() {
        return INSTANCE;
    }

    /** The number without spaces, dashes, dots and brackets; a leading "+" stays. */
    public static String getProcessedString(String number) {
        return number == null ? null : number.replaceAll("[^0-9+]", "").replaceAll("(?<!^)\\+", "");
    }

    private static Phonenumber.PhoneNumber parse(String number, String region) {
        try {
            return UTIL.parse(number, region);
        } catch (Exception e) {
            return null;
        }
    }

    /** A number with its country code, read in the user's country when it has none. */
    private static Phonenumber.PhoneNumber parseAny(String number) {
        String p = getProcessedString(number);
        if (p == null || p.isEmpty()) {
            return null;
        }
        Phonenumber.PhoneNumber pn = p.startsWith("+") ? parse(p, null) : null;
        if (pn == null || !UTIL.isValidNumber(pn)) {
            Phonenumber.PhoneNumber local = parse(p, DTSystemContext.getISOCode());
            if (local != null && UTIL.isValidNumber(local)) {
                pn = local;
            } else if (!p.startsWith("+")) {
                Phonenumber.PhoneNumber whole = parse("+" + p, null);
                pn = whole != null && UTIL.isValidNumber(whole) ? whole : null;
            }
        }
        return pn;
    }

    private static String whole(Phonenumber.PhoneNumber pn) {
        return pn.getCountryCode() + UTIL.getNationalSignificantNumber(pn);
    }

    /** The whole number, such as "14155550100", or null when it is not a valid number. */
    public static String parserPhoneNumber(String number) {
        Phonenumber.PhoneNumber pn = parseAny(number);
        return pn == null || !UTIL.isValidNumber(pn) ? null : whole(pn);
    }

    /** The whole number when it is a North American one, else null. */
    public static String isAmericaNumber(String number) {
        Phonenumber.PhoneNumber pn = parseAny(number);
        return pn != null && pn.getCountryCode() == 1 && UTIL.isValidNumber(pn) ? whole(pn) : null;
    }

    /** The number when it carries Mexico's code 52, else null. */
    public static String isMexicoNumber(String number) {
        String p = getProcessedString(number);
        return p != null && (p.startsWith("52") || p.startsWith("+52")) ? p : null;
    }

    /** The number with Mexico's mobile "1" or "01" after code 52 taken out; others unchanged. */
    public static String parseMexicoPhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        return number.replaceFirst("^(\\+?52)0?1(?=\\d{10}$)", "$1");
    }

    /** The area code of a whole number, such as 415 for "14155550100"; 0 when there is none. */
    public static int getAreaCodeByPhoneNumber(String number) {
        Phonenumber.PhoneNumber pn = parseAny(number);
        if (pn == null) {
            return 0;
        }
        int len = UTIL.getLengthOfGeographicalAreaCode(pn);
        String nsn = UTIL.getNationalSignificantNumber(pn);
        return len > 0 ? Integer.parseInt(nsn.substring(0, len)) : 0;
    }

    public short getCountryCode(String number) {
        Phonenumber.PhoneNumber pn = parseAny(number);
        return pn == null ? 0 : (short) pn.getCountryCode();
    }

    public boolean googleLibIsValidPhoneNumber(String number, int countryCode) {
        Phonenumber.PhoneNumber pn = parse(number, UTIL.getRegionCodeForCountryCode(countryCode));
        return pn != null && UTIL.isValidNumber(pn);
    }

    /** The region of a national number under a code shared by several regions (1, 7, 44). */
    public String googleLibPhoneNumberGetRegionForSpecialCountryCode(String number, int countryCode) {
        Phonenumber.PhoneNumber pn = parse("+" + countryCode + getProcessedString(number).replace("+", ""), null);
        return pn == null ? null : UTIL.getRegionCodeForNumber(pn);
    }

    /** Checks a national number under a country code; result_code is negative when invalid. */
    public PhoneNumberParserForJNI.DTRetIsValidNumberEx IsValidNumberEx(short countryCode, String number, boolean strict) {
        PhoneNumberParserForJNI.DTRetIsValidNumberEx ret = new PhoneNumberParserForJNI.DTRetIsValidNumberEx();
        Phonenumber.PhoneNumber pn = parse("+" + countryCode + getProcessedString(number).replace("+", ""), null);
        if (pn == null) {
            ret.result_code = -2;
            return ret;
        }
        boolean valid = strict ? UTIL.isValidNumber(pn) : UTIL.isPossibleNumber(pn);
        ret.result_code = valid ? 0 : -2;
        int len = UTIL.getLengthOfGeographicalAreaCode(pn);
        String nsn = UTIL.getNationalSignificantNumber(pn);
        ret.nFoundAreaCode = len > 0 ? Integer.parseInt(nsn.substring(0, len)) : 0;
        return ret;
    }
}
