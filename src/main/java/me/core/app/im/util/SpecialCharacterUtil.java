package me.core.app.im.util;

import android.app.Activity;
import android.content.DialogInterface;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.CloseCallback;
import me.elrania.app.im.core.R;

/**
 * Checks typed names: characters that cannot be used, and the 64-byte limit in UTF-8.
 */
public class SpecialCharacterUtil {
    private static final String SPECIAL = "[<>\"'\\\\/&%#|{}\\[\\]^`~$]";
    private static final int MAX_BYTES = 64;

    public static boolean isContainsSpecialCharacters(String text) {
        return text != null && Pattern.compile(SPECIAL).matcher(text).find();
    }

    public static boolean isGreatThanNumbyte(String text, int maxBytes) {
        return text != null && text.getBytes(StandardCharsets.UTF_8).length > maxBytes;
    }

    /** The longest start of text that fits in maxBytes of UTF-8. */
    public static String getUtf8String(String text, int maxBytes) {
        int end = text.length();
        while (end > 0 && (isGreatThanNumbyte(text.substring(0, end), maxBytes)
                || (end < text.length() && Character.isSurrogatePair(text.charAt(end - 1), text.charAt(end))))) {
            end--;
        }
        return text.substring(0, end);
    }

    /** The text without the count characters typed at start. */
    public static String getStrForDeleteSpecialCharacters(String text, int start, int count) {
        int end = Math.min(text.length(), start + count);
        return start >= 0 && start <= end ? text.substring(0, start) + text.substring(end) : text;
    }

    /**
     * When text breaks a rule, warns with a dialog whose close runs callback, and returns the text
     * without the characters just typed; otherwise returns text.
     */
    public static String CheckIsContainsSpecialCharactersAndGreatThanNum(String text, Activity activity, final CloseCallback callback,
                                                                         int start, int count) {
        DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCloseClick();
                }
            }
        };
        if (isContainsSpecialCharacters(text)) {
            DialogUtil.showContainsSpeicalCharDialog(activity, close);
        } else if (isGreatThanNumbyte(text, MAX_BYTES)) {
            DialogUtil.showGreatThanNumbyteDialog(activity, activity.getString(R.string.more_myprofile_character_limited, activity.getString(R.string.profile_row_name), "" + MAX_BYTES), close);
        } else {
            return text;
        }
        String cut = getStrForDeleteSpecialCharacters(text, start, count);
        return isGreatThanNumbyte(cut, MAX_BYTES) ? getUtf8String(cut, MAX_BYTES) : cut;
    }

    /** Phone book names with the characters the server cannot store made spaces. */
    public static String replaceSpecialCharacterUploadSystemContact(String name) {
        return name == null ? null : name.replaceAll(SPECIAL, " ").trim();
    }

    /** The first run of 4 to 8 digits in a text message, such as an access code; "" when none. */
    public static String findNumberFromSMS(String body) {
        Matcher m = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)").matcher(body == null ? "" : body);
        return m.find() ? m.group() : "";
    }
}
