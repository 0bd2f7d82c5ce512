package me.core.app.im.phonenumberadbuy.numberpackage.campaign.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import me.core.app.im.phonenumberadbuy.numberpackage.campaign.helper.LimitedTimeCountDownHelper;

/**
 * Shows the time left of the limited-time offer as HH:MM:SS and runs the given action when it
 * runs out.
 */
public class LimitedTimeCountDownView extends LinearLayout {
    private final TextView timeText;

    public LimitedTimeCountDownView(Context context) {
        this(context, null);
    }

    public LimitedTimeCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        timeText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        addView(timeText);
    }

    public void start(final Runnable onFinish) {
        LimitedTimeCountDownHelper.INSTANCE.start(new LimitedTimeCountDownHelper.Listener() {
            @Override
            public void onTick(long remainingMillis) {
                long s = remainingMillis / 1000;
                timeText.setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
            }

            @Override
            public void onFinish() {
                timeText.setText("00:00:00");
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        LimitedTimeCountDownHelper.INSTANCE.cancel();
        super.onDetachedFromWindow();
    }
}
