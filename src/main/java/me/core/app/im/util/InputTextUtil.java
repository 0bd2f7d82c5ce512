package me.core.app.im.util;

import android.content.Context;
import android.text.SpannableString;

import java.util.Calendar;

/**
 * Checks of the card form: blank fields, the expiry date and the post code.
 */
public class InputTextUtil {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** A two-digit month 1 to 12 and a year (two or four digits) not yet past. */
    public static boolean isValidExpireDate(String month, String year) {
        try {
            int m = Integer.parseInt(month);
            int y = Integer.parseInt(year);
            if (y < 100) {
                y += 2000;
            }
            Calendar now = Calendar.getInstance();
            int ny = now.get(Calendar.YEAR);
            int nm = now.get(Calendar.MONTH) + 1;
            return m >= 1 && m <= 12 && (y > ny || (y == ny && m >= nm));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Letters, digits, spaces and dashes, 3 to 10 of them. */
    public static boolean isInvalidPostCode(String postCode) {
        return postCode == null || !postCode.trim().matches("[A-Za-z0-9 \\-]{3,10}");
    }

    public static SpannableString getHighlightText(Context context, String key, String text) {
        return StrUtils.getPriceSpannableString(context, key, text);
    }
}
