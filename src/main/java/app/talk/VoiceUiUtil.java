/*
 * UI helpers for voice items: one shows an item as played or not yet played, the other turns a
 * duration in seconds into text.
 */
package app.talk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.elrania.app.im.core.R;

public abstract class VoiceUiUtil {

    // state 0: not played yet, state 1: played
    public static void setVoiceItemState(Context context, View iconView, TextView durationTextView, int state) {
        // Any state other than 0 or 1 leaves both views as they are.
        switch (state) {
            case 0:
                iconView.setVisibility(View.VISIBLE);
                durationTextView.setTextColor(context.getResources().getColor(R.color.gray));
                break;

            case 1:
                iconView.setVisibility(View.GONE);
                durationTextView.setTextColor(context.getResources().getColor(R.color.keypad_blue_light));
                break;

            default:
                break;
        }
    }

    /**
     * Seconds are not zero-padded: 125 gives 2'5'' and 45 gives 45''.
     */
    public static String formatVoiceDuration(int duration) {
        if (duration / 60 > 0) {
            return String.format("%d'%d''", duration / 60, duration % 60);
        } else {
            return String.format("%d''", duration);
        }
    }
}
