/*
 * LinearLayout that guesses the soft keyboard state from changes in its own height and reports 1
 * for shown or 0 for hidden to an optional listener.
 */
package me.core.app.im.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdjustPanLinearLayout extends LinearLayout {
    public Handler handler;
    public KeyboardStateListener keyboardStateListener;

    public AdjustPanLinearLayout(Context context) {
        super(context);
        handler = new Handler();
    }

    public AdjustPanLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The check runs later as a posted message on the looper of the thread that built the
        // view, not inside the size-change call itself.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // 键盘显示
                if (oldh - h > 100) {
                    // The listener is checked when the message runs, so one set or cleared after
                    // the resize still takes effect.
                    if (keyboardStateListener != null) {
                        keyboardStateListener.stateChange(1);
                    }
                } else if (h - oldh > 100) { // 软件盘盘影藏
                    if (keyboardStateListener != null) {
                        keyboardStateListener.stateChange(0);
                    }
                }
            }
        });
    }

    public void setKeyBordStateListener(KeyboardStateListener listener) {
        keyboardStateListener = listener;
    }

    /**
     * The state passed is 1 when the height dropped and 0 when it grew.
     */
    public static interface KeyboardStateListener {
        /**
         * onKeyboardChangelistener
         * @param state
         */
        public void stateChange(int state);
    }
}
