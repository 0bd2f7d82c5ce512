package me.core.app.im.util;

/**
 * International dialing prefixes ("00", "011") and plain checks and forms of typed numbers.
 */
public class PhoneNumberUtils {
    private static final String[] INTE_PREFIXES = {"011", "00"};

    /** The international prefix a number starts with, or null. */
    public static String hasIntePrefix(String number) {
        if (number != null) {
            for (String p : INTE_PREFIXES) {
                if (number.startsWith(p)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The number without its "+" or international prefix. */
    public static String processIntePrefix(String number) {
        if (number == null) {
            return null;
        }
        if (number.startsWith("+")) {
            return number.substring(1);
        }
        String p = hasIntePrefix(number);
        return p == null ? number : number.substring(p.length());
    }

    /** Digits only, international prefix removed. */
    public static String processPhoneNumber(String number) {
        return number == null ? null : processIntePrefix(number.replaceAll("[^0-9+]", ""));
    }

    /** True when a number cannot be put on the keypad to dial. */
    public static boolean invalidNumberToKeyPad(String number) {
        return number == null || number.replaceAll("[^0-9]", "").length() < 3;
    }

    /** Digits with at most "+", spaces, dashes, dots and brackets, and at least three digits. */
    public static boolean isStringLikePhone(String text) {
        return text != null && text.matches("\\+?[0-9 ()\\-.]+") && text.replaceAll("[^0-9]", "").length() >= 3;
    }

    public static String formatPhoneNumber(String number) {
        return DtUtil.getFormatedPhoneNumber(number);
    }

    /** Ten US digits, optionally after "1", as "(415) 555-0100"; others unchanged. */
    public static String formatUsPhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        String d = number.replaceAll("[^0-9]", "");
        if (d.length() == 11 && d.startsWith("1")) {
            d = d.substring(1);
        }
        return d.length() == 10 ? "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6) : number;
    }
}
