/*
 * Shows a fixed-size toast-style box with a white ring that fills clockwise from the top over a
 * pending time, then fires a callback once. Its own timer starts in the constructor, ticking every
 * 100 ms. Each tick adds to mTimeCount and redraws, and onDraw turns the elapsed share into the
 * arc's sweep angle.
 */
package me.core.app.im.phonenumberadbuy.registerguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;

public class ProgressContentView extends View {
    private Paint mProgressPaint;
    private int mProgressRadius;
    private RectF mRectF;
    private Callback mCallback;
    /**
     * Holds the milliseconds elapsed so far. It grows by 100 each tick.
     */
    private int mTimeCount = 0;
    /**
     * Counted in milliseconds: the default of 5000 is 50 ticks.
     */
    private float mDefaultPendingTime = 5000;


    public ProgressContentView(Context context) {
        super(context);
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(Color.WHITE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth((int) (Global.ScaledDensity * 3));
        mProgressRadius = (int) (Global.ScaledDensity * 15);
        mRectF = new RectF();

        setBackgroundResource(R.drawable.profile_toast_bg);
        // The size is 26.7% of screen width by 12% of screen height.
        setLayoutParams(new ViewGroup.LayoutParams((int) (Global.WidthPixels * 0.267), (int) (Global.HeightPixels * 0.12)));

        // The timer starts as soon as the view is built. A later setPendingTime changes the target
        // of the run already in progress.
        postDelayed(mRunnable, 100);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The context is cast to Activity, so this view must be created with an Activity. Once
            // it is finishing, the timer stops and the callback never fires.
            if (getContext() == null || ((Activity) getContext()).isFinishing()) {
                return;
            }

            mTimeCount += 100;
            invalidate();
            // When the count reaches the target, rescheduling stops and the callback runs exactly
            // once.
            if (mTimeCount < mDefaultPendingTime) {
                postDelayed(mRunnable, 100);
            } else {
                if (mCallback != null) {
                    mCallback.onProgressDone();
                }
            }
        }
    };

    private float getProgress() {
        return (float) mTimeCount / mDefaultPendingTime;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At -90 degrees the arc starts at the top. After 2500 of 5000 ms the sweep is 180
        // degrees, half the ring.
        float sweepAngle = getProgress() * 360;
        int height = getHeight();
        int width = getWidth();
        mRectF.set(width / 2f - mProgressRadius, height / 2f - mProgressRadius, width / 2f + mProgressRadius, height / 2f + mProgressRadius);
        canvas.drawArc(mRectF, -90, sweepAngle, false, mProgressPaint);
    }

    public void setPendingTime(int pendingTime) {
        // The value is in seconds, and zero or negative values keep the current time. If the new
        // target is at or below the elapsed count, the next tick finishes.
        if (pendingTime > 0) {
            mDefaultPendingTime = pendingTime * 1000;
        }
    }

    public void setCallback(ProgressContentView.Callback callback) {
        this.mCallback = callback;
    }

    public interface Callback {
        void onProgressDone();
    }
}
