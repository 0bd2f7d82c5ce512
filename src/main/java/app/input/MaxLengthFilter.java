/*
 * Caps how many characters an editable text can hold, and can show a toast when input has to be
 * cut. On each edit it works out how much room is left after the replaced range, then rejects the
 * input, accepts it whole or keeps only the part that fits.
 */
package app.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import app.profile2.ProfileToast;

public class MaxLengthFilter implements InputFilter {

    public Context context;
    public int maxLength;
    public String message;
    public boolean showWarning;

    public MaxLengthFilter(Context context, int length, String toastMessage) {
        this.context = context;
        maxLength = length;
        message = toastMessage;
    }

    /**
     * The warning is off until this is called with true, because a new boolean field starts as
     * false.
     */
    public  void setShowWarning(boolean show) {
        showWarning = show;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // number of characters that still fit after replacing the selected range
        int keep = maxLength - (dest.length() - (dend - dstart));
        // The warning is shown before truncation, whenever the incoming text is longer than the
        // room left.
        if (showWarning && keep < (end - start)) {
            ProfileToast.getInstance().showNormalToast(context, message);
        }
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null;
        } else {
            // With maxLength 10, an 8-character dest, a 2-character selection and 6 characters
            // typed, keep is 4, so only the first 4 characters are inserted.
            return source.subSequence(start, start + keep);
        }
    }
}
