package recordhelper;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** The animations of the record button: the blinking mic, the enlarged button and moving views back. */
public class RecordAnimator {
    private static final float ENLARGED = 2f;
    private static final long DURATION = 100;
    private final View mic;
    private boolean stopped;

    public RecordAnimator(View mic) {
        this.mic = mic;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (stopped) {
            mic.clearAnimation();
        }
    }

    public void resetAnimations() {
        stopped = false;
        mic.clearAnimation();
        mic.setAlpha(1f);
    }

    public void startMicBlink() {
        if (stopped) {
            return;
        }
        AlphaAnimation blink = new AlphaAnimation(0f, 1f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        mic.startAnimation(blink);
    }

    /** The button goes back to startX and the slide hint with it, keeping its offset. */
    public void moveBackViews(View recordButton, View slideHint, float startX, float hintOffset) {
        recordButton.animate().x(startX).setDuration(DURATION).start();
        if (hintOffset != 0) {
            slideHint.animate().x(startX - hintOffset).setDuration(DURATION).start();
        }
    }

    public static void moveToY(View view, float y) {
        view.animate().cancel();
        view.setY(y);
    }

    public static void animateToY(View view, float y) {
        view.animate().y(y).setDuration(DURATION).start();
    }

    public static void resetScale(View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }

    public static void enlargeButton(View view) {
        view.animate().scaleX(ENLARGED).scaleY(ENLARGED).setDuration(DURATION).start();
    }

    /** Shrinks the enlarged button as it slides up towards the lock: progress 1 is normal size. */
    public static void scaleWithProgress(View view, float progress) {
        float scale = ENLARGED - (ENLARGED - 1f) * Math.min(progress, 1f);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
