/*
 * Shows a countdown dialog over a native ad before the next video plays, and closes it on timeout
 * or once the user taps "play now" and enough time has elapsed. onCreate reads the total wait from
 * config into totalWaitingTime and remainingSeconds, inflates and binds the loading view, and
 * starts a one-second timer that reschedules itself on each tick. The click handler and each tick
 * compare the elapsed time (totalWaitingTime minus remainingSeconds) with the loading-view waiting
 * time from AdConfig. playNowClicked carries an early tap forward to a later tick. Every exit path
 * goes through dismissWithListener, and dismiss always stops the timer.
 */
package me.core.app.im.ad.video;

import android.graphics.RectF;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.stats.GaTracker;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.CommonConfig;
import me.core.app.im.ad.nativeAdDialog.NativeAdDialog;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class VideoHasCacheVideoDialog extends NativeAdDialog {
    private static final String TAG = "VideoHasCacheVideoDialog";
    public TextView playTimeView;
    public TextView readyTextView;
    public Button playNowButton;
    /**
     * Seconds left in the countdown; starts at totalWaitingTime and is lowered by one on each
     * timer tick.
     */
    public int remainingSeconds;
    /**
     * Set when "play now" was tapped too early, so a later tick closes the dialog as soon as
     * enough time has elapsed.
     */
    public boolean playNowClicked;
    public DTTimer countdownTimer;
    public int totalWaitingTime;
    /**
     * adView and adType6 must be set before onCreate; adView is shown only if present then, and
     * adType6 also selects the clickable areas.
     */
    public View adView;
    public int adType6;

    private void bindViews(View parent) {
        if (parent != null) {
            playTimeView = (TextView) parent.findViewById(R.id.tv_play_time);
            readyTextView = (TextView) parent.findViewById(R.id.tv_video_is_ready);
            String readyText = DTApplication.getInstance().getString(R.string.video_next_video_is_ready);
            // Colours the "0.5 - 5" part of the ready text only if the localized string contains
            // it; otherwise the text is shown plain.
            SpannableString spannableString = highlightSubstring(readyText, "0.5 - 5", DTApplication.getInstance().getResources().getColor(R.color.app_theme_base_blue));
            readyTextView.setText(spannableString);

            playNowButton = (Button) parent.findViewById(R.id.btn_play_now);

            playNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Elapsed seconds are totalWaitingTime minus remainingSeconds; e.g. total 5
                    // and remaining 3 gives 2, which closes at once if the configured waiting time
                    // is 2 or less.
                    if (totalWaitingTime - remainingSeconds >= AdConfig.getInstance().getLoadingViewWaitingTime() ) {
                        GaTracker.getInstance().sendRoutedEvent("video", "video_video_after_video_click_play_now", "1", 0);
                        stopTimer();
                        dismissWithListener();
                    } else {
                        GaTracker.getInstance().sendRoutedEvent("video", "video_video_after_video_click_play_now", "2", 0);
                        if (DTApplication.getInstance().getCurrentActivity() != null) {
                            DTApplication.getInstance().getCurrentActivity().showWaitingDialog(R.string.wait);
                        }
                        // Too early: a waiting dialog is shown and the flag defers closing to the
                        // timer tick that first meets the threshold.
                        playNowClicked = true;
                    }
                }
            });
        }

    }

    private void updatePlayTimeText() {
        if (playTimeView != null) {
            playTimeView.setText(DTApplication.getInstance().getString(R.string.video_play_after_timer, remainingSeconds + ""));
        }
    }

    private void startTimer() {
        // The DTTimer is one-shot, so each tick calls startTimer again; stopTimer clears the field
        // first, so the null check below always passes and a fresh timer is built.
        stopTimer();
        if (countdownTimer == null) {
            countdownTimer = new DTTimer(1000, false, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer dtTimer) {
                    int time = remainingSeconds;
                    if (time > 0) {
                        remainingSeconds =  time - 1;
                        // Example with total 5 and threshold 2: a tap at remaining 4 (elapsed 1)
                        // sets the flag; the next tick lowers remaining to 3 (elapsed 2) and
                        // closes here after hiding the waiting dialog.
                        if (playNowClicked && totalWaitingTime - remainingSeconds >= AdConfig.getInstance().getLoadingViewWaitingTime() ) {
                            TZLog.i(TAG, "startTimer onTimer clicked & time is not out");
                            if (DTApplication.getInstance().getCurrentActivity() != null) {
                                DTApplication.getInstance().getCurrentActivity().dismissWaitingDialog();
                            }
                            stopTimer();
                            GaTracker.getInstance().sendRoutedEvent("watchvideo", "watchvideo_new1_native_timeout", "already_clicked", 0);
                            dismissWithListener();

                        } else {
                            TZLog.d(TAG, "startTimer onTimer time is not out");
                            // When a decrement reaches 0, the text shows 0 and one more tick runs;
                            // that tick takes the timeout branch below.
                            updatePlayTimeText();
                            // one-shot timer: schedule the next tick
                            startTimer();
                        }

                    } else {
                        TZLog.i(TAG, "startTimer onTimer time out");
                        GaTracker.getInstance().sendRoutedEvent("watchvideo", "watchvideo_new1_native_timeout", "timeout", 0);
                        // No explicit stopTimer here, because dismissWithListener calls dismiss,
                        // and dismiss stops the timer when the dialog is active.
                        dismissWithListener();
                    }
                }
            });
            countdownTimer.start();
        }
    }

    private void stopTimer() {
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        countdownTimer = null;
    }

    /**
     * Acts only while dialogActive is true, so repeated calls from the click handler and the timer
     * do not notify the listener twice; the listener is told before dismiss runs.
     */
    public final void dismissWithListener() {
        if (dialogActive) {
            if (dismissListener != null) {
                dismissListener.onDismissed();
            }
            dismiss();
        }

    }

    /**
     * Uses lastIndexOf, so only the last occurrence is coloured; e.g. in "Wait 0.5 - 5 s" the span
     * covers indices 5 to 12, the seven characters of "0.5 - 5".
     */
    public final SpannableString highlightSubstring(String originalStr, String highlightStr, int color) {
        SpannableString spannableString = new SpannableString(originalStr);
        if (originalStr.contains(highlightStr)) {
            int startIndex = originalStr.lastIndexOf(highlightStr);
            int endIndex = startIndex + highlightStr.length();
            spannableString.setSpan(
                    new ForegroundColorSpan(color),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        return spannableString;
    }

    @Override
    public void dismiss() {
        // Stopping the timer first keeps a pending tick from acting on a dismissed dialog.
        stopTimer();
        super.dismiss();
    }

    /**
     * Besides returning the wait, this sets totalWaitingTime, which the elapsed-time checks depend
     * on, so it must run before startTimer and before any click. Without config data it falls back
     * to 3 seconds.
     */
    public final int getWaitingTime() {
        int realTotalTimeOutTime = 3;
        CommonConfig commonConfig = AdConfig.getInstance().getConfigData();
        if (commonConfig != null) {
            realTotalTimeOutTime = commonConfig.getVideoAfterVideoWaitingTime();
        }
        totalWaitingTime = realTotalTimeOutTime;
        TZLog.i(TAG, "getVideoAfterVideoWaitingTime realTotalTimeOutTime = " + totalWaitingTime);
        return realTotalTimeOutTime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (adView != null) {
            TZLog.i(TAG, "onCreate setAdView");
            super.showAdView(adView, adType6);
        }

        remainingSeconds = getWaitingTime();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View loadingView = inflater.inflate(R.layout.dialog_video_has_video_native_ad, null);

        bindViews(loadingView);
        setLoadingView(loadingView);
        updatePlayTimeText();
        startTimer();
        // The clickable rectangles below are given with bounds between 0 and 1. A second rectangle
        // for the lower-right third is added only when adType6 is 39.
        setShouldIntercept(AdConfig.getInstance().getLoadingViewAdMaskEnable());
        if (AdConfig.getInstance().isInRatioOfAreaClickControl(adType6, 29)) {
            TZLog.i(TAG, "onCreate is in ratio");
            List<RectF> rectFList = new ArrayList<>();
            rectFList.add(new RectF(0.0f, 0.0f, 0.75f, 0.5f));
            if (adType6 == 39) {
                rectFList.add(new RectF(2f / 3f, 2f / 3f, 1.0f, 1.0f));
            }
            setClickableRects(rectFList);
        }
    }

    protected VideoHasCacheVideoDialog() {
        super(null);
    }
}
