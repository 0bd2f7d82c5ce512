/*
 * Frame layout that inflates a reserved-number item and starts a ten-minute countdown as soon as
 * it is constructed, ticking once per second. Each tick formats the remaining time as mm:ss,
 * embeds it in a localized message and highlights it in yellow; when the timer ends the time text
 * is hidden. cancel stops the timer early.
 */
package me.core.app.im.phonenumberadbuy.pay;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.StrUtils;
import me.elrania.app.im.core.R;

/**
 * 号码预约状态信息显示
 */
public class NumberReservedView extends FrameLayout {

    private NumberReservedCountDownTimer countDownTimer;

    private static final long TEN_MINUTES_IN_MILLIS = TimeUnit.MINUTES.toMillis(10);

    private TextView tvTimeReserved;

    public NumberReservedView(Context context) {
        this(context, null);
    }

    public NumberReservedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_number_reserved_view, this, true);
        initView();
        // Both constructors reach here, so every instance, including one inflated from XML, begins
        // counting down at creation.
        startCountdown();
    }

    private void initView() {
        tvTimeReserved = findViewById(R.id.tv_time_reserved);
    }

    private void startCountdown() {
        countDownTimer = new NumberReservedCountDownTimer(TEN_MINUTES_IN_MILLIS, 1000);
        countDownTimer.start();
    }

    public void cancel() {
        if (null == countDownTimer) {
            return;
        }
        // CountDownTimer.cancel does not call onFinish, so after cancelling the last shown time
        // stays visible.
        countDownTimer.cancel();
    }

    public class NumberReservedCountDownTimer extends CountDownTimer {

        private NumberReservedCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getTvTimeReserved(NumberReservedView.this) == null) return;
            String countdownString = "%02d:%02d";//mm:ss
            // Minutes come from the remaining millis and seconds from the elapsed millis; for
            // example 545000 remaining gives elapsed 55000, sec 55, min0 9, sec0 59 - 55 = 4,
            // shown as "09:04".
            long min = TEN_MINUTES_IN_MILLIS - millisUntilFinished;
            long sec = min / 1000;
            long min0 = millisUntilFinished / TimeUnit.MINUTES.toMillis(1);
            long sec0 = 59 - (sec % 60);
            String formatString = String.format(Locale.getDefault(), countdownString, min0, sec0);
            String countDownString = DTApplication.getInstance()
                    .getString(R.string.privatenumber_advertisingvolume_pay_countdown, formatString);
            SpannableString countDownSpanString = StrUtils.getSpannableString(DTApplication.getInstance(),
                    formatString, countDownString, R.color.color_yellow_FF8F10);
            getTvTimeReserved(NumberReservedView.this).setText(countDownSpanString);
        }

        @Override
        public void onFinish() {
            View countDownTextView = getTvTimeReserved(NumberReservedView.this);
            if (countDownTextView == null) return;
            countDownTextView.setVisibility(GONE);
        }

    }

    /**
     * Static accessor the inner timer uses to reach the view's text field.
     */
    public static TextView getTvTimeReserved(NumberReservedView numberReservedView) {
        return numberReservedView.tvTimeReserved;
    }
}
