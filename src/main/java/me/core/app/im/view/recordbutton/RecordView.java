/*
 * Drives the overlay shown while RecordButton is held: a shimmering slide-to-cancel strip, a
 * blinking mic, a chronometer and a SlideToLockView. RecordButton forwards onActionDown,
 * onActionMove and onActionUp to it. setRecordButton and setSlideToLockButton must be called
 * first, because those views are used without null checks. idle is false only between a down and
 * its end, which may be a release, a left-slide cancel or a slide-up lock. After a lock, the
 * recording ends through sendRecord or through the cancel text's onClick. Results reach the
 * RecordListener as onFinish, onLessThanSecond or onCancel.
 */
package me.core.app.im.view.recordbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import recordhelper.RecordAnimator;
import recordhelper.RecordListener;

import me.elrania.app.im.core.R;

public class RecordView extends RelativeLayout implements View.OnClickListener {

    public RecordButton recordButton;
    public SlideToLockView slideToLock;
    public Chronometer counter;
    public TextView cancelText;
    public RecordAnimator recordAnimator;
    public ShimmerFrameLayout shimmerLayout;
    public ImageView glowingMic;
    public RecordListener onRecordListener;

    /**
     * The button position captured on down. onActionMove compares raw touch coordinates against
     * these values, and the end animations move the button back here.
     */
    public float startX;
    public float startY;
    /**
     * The lock view's Y after it is repositioned on down; the end of a gesture moves it back here.
     */
    public float slideToLockY;
    /**
     * Half the lock view's height, which is the upward travel that completes a lock.
     */
    public float halfLockHeight;
    /**
     * The gap between startX and the strip's X, measured on the first left move while it is 0. The
     * strip then trails the finger by this fixed distance.
     */
    public float shimmerOffset = 0;
    public float bottomMargin;
    public long startTime;

    public boolean idle = true;

    // 0，默认
    // 1， 上滑
    // 2， 左滑
    public int slideDirection = DEFAULT;

    private static final int DEFAULT = 0;
    private static final int SLIDE_UP = 1;
    private static final int SLIDE_LEFT = 2;

    public RecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, -1, -1);
    }

    /**
     * Exactly 1000 ms still counts as less than a second.
     */
    private boolean isLessThanOneSecond(long time) {
        return time <= 1000;
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        View view = inflate(getContext(), R.layout.record_view_layout, null);
        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView arrow = view.findViewById(R.id.arrow);
        TextView slideToCancelText = view.findViewById(R.id.slide_to_cancel);
        TextView cancelChatText = view.findViewById(R.id.cancel);
        cancelText = cancelChatText;
        cancelChatText.setOnClickListener(this);
        glowingMic = view.findViewById(R.id.glowing_mic);
        glowingMic.setColorFilter(Color.parseColor("#c2185b"));
        counter = view.findViewById(R.id.counter_tv);
        shimmerLayout = view.findViewById(R.id.shimmer_layout);
        // The strip, counter and mic start hidden until onActionDown calls showViews.
        hideViews(true);

        // The constructor always passes -1 and -1, so this branch runs whenever attrs is supplied.
        if (null != attrs && defStyleAttr == -1 && defStyleRes == -1) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RecordView, defStyleAttr, defStyleRes);
            int arrowId = a.getResourceId(R.styleable.RecordView_slide_to_cancel_arrow, -1);
            String slideToCancelString = a.getString(R.styleable.RecordView_slide_to_cancel_text);
            if (arrowId != -1)
                arrow.setBackground(AppCompatResources.getDrawable(getContext(), arrowId));
            if (slideToCancelString != null)
                slideToCancelText.setText(slideToCancelString);
            a.recycle();
        }

        recordAnimator = new RecordAnimator(glowingMic);
        bottomMargin = getResources().getDimension(R.dimen.chat_slide_up_button_margin_bottom);
    }

    private void showViews() {
        shimmerLayout.setVisibility(View.VISIBLE);
        glowingMic.setVisibility(View.VISIBLE);
        counter.setVisibility(View.VISIBLE);
    }

    /**
     * With isCancel false, only the strip is hidden and the counter and mic are left as they are.
     */
    private void hideViews(boolean isCancel) {
        shimmerLayout.setVisibility(View.GONE);
        if (isCancel) {
            counter.setVisibility(View.GONE);
            glowingMic.setVisibility(View.GONE);
        }
    }

    public void onActionUp() {
        // Outcomes: an active gesture longer than 1000 ms gives onFinish(duration), and one of
        // 1000 ms or less gives onLessThanSecond. An already idle gesture, after a cancel or lock,
        // calls neither. Example: a down at t and an up at t+800 report less than a second.
        long duration = System.currentTimeMillis() - startTime;
        if (!isLessThanOneSecond(duration) || idle) {
            if (onRecordListener != null) {
                if (!idle) {
                    onRecordListener.onFinish(duration);
                }
            }
        } else {
            if (onRecordListener != null) {
                onRecordListener.onLessThanSecond();
            }
        }
        // Hides all three views for an active gesture, and only the strip when already idle.
        hideViews(!idle);
        // The animations and views are reset only for an active gesture. Otherwise just the idle
        // flag below is set.
        if (!idle) {
            recordAnimator.setStopped(true);
            recordAnimator.moveBackViews(recordButton, shimmerLayout, startX, shimmerOffset);
            RecordAnimator.moveToY(recordButton, startY);
            RecordAnimator.resetScale(recordButton);
            RecordAnimator.moveToY(slideToLock, slideToLockY);
            counter.stop();
            shimmerLayout.stopShimmer();
            slideToLock.setVisibility(GONE);
            slideToLock.dismissPop();
            setVisibility(GONE);
        }
        idle = true;
    }

    public void onActionDown() {
        recordAnimator.resetAnimations();
        RecordAnimator.enlargeButton(recordButton);
        shimmerLayout.startShimmer();
        startX = recordButton.getX();
        startY = recordButton.getY();
        halfLockHeight = slideToLock.getHeight() / 2;
        showViews();
        recordAnimator.startMicBlink();
        // The counter's base uses elapsedRealtime for the on-screen time, while startTime uses
        // wall-clock millis for the duration reported to the listener.
        counter.setBase(SystemClock.elapsedRealtime());
        startTime = System.currentTimeMillis();
        counter.start();
        idle = false;

        // Shifts the lock view so that its bottom sits bottomMargin above the button's Y. Example:
        // startY 900, bottomMargin 40 and bottom 500 give an offset of 360, which moves the bottom
        // to 860.
        slideToLock.offsetTopAndBottom(
                (int) (startY - bottomMargin - slideToLock.getBottom()));
        slideToLockY = slideToLock.getY();
        // Progress 1 draws the fully extended pill with the open lock.
        slideToLock.slideUp(1);
    }

    /**
     * 1. 先判定当前手指相对录音按钮起始位置的方向，如果位于右上方，则是上滑（锁定语音录制）
     * 2. 如果位于左下方，则是左滑（取消语音录制）
     *
     * @param motionEvent
     */
    public void onActionMove(MotionEvent motionEvent) {
        if (idle) return;

        // Once the press has lasted over a second, any move reveals the lock view and its tip,
        // whatever the direction.
        if (slideToLock.getVisibility() != View.VISIBLE
                && !isLessThanOneSecond((System.currentTimeMillis() - startTime))) {
            slideToLock.setVisibility(View.VISIBLE);
            slideToLock.showPop();
        }

        // A finger right of and below the start is no gesture. The direction is cleared so the
        // next move can choose again.
        if ((motionEvent.getRawX() > startX && motionEvent.getRawY() > startY)) {
            slideDirection = DEFAULT;
            return;
        }

        // The direction is chosen only from DEFAULT. Left and below means cancel, and right and
        // above means lock. Left and above matches neither, so DEFAULT stays.
        if (slideDirection == DEFAULT) {
            if (motionEvent.getRawX() <= startX && motionEvent.getRawY() > startY) {
                slideDirection = SLIDE_LEFT;
            } else if (motionEvent.getRawX() > startX && motionEvent.getRawY() <= startY) {
                slideDirection = SLIDE_UP;
                slideToLock.setVisibility(View.VISIBLE);
                slideToLock.showPop();
            }
        }

        if (slideDirection == SLIDE_LEFT) {
            // The strip follows the finger until its X passes within 20 px of the counter's right
            // edge, and an X of 0 also passes. Crossing that limit cancels: the overlay is torn
            // down, and idle is set so that the later UP reports nothing.
            if (shimmerLayout.getX() == 0 || shimmerLayout.getX() > counter.getX() + counter.getWidth() - 20) {
                if (motionEvent.getRawX() < startX) {
                    // A duration of 0 makes the button jump to the finger on each move, with no
                    // easing.
                    recordButton.animate()
                            .x(motionEvent.getRawX())
                            .setDuration(0)
                            .start();
                    if (shimmerOffset == 0) {
                        shimmerOffset = startX - shimmerLayout.getX();
                    }
                    shimmerLayout.animate()
                            .x(motionEvent.getRawX() - shimmerOffset)
                            .setDuration(0)
                            .start();
                }
            } else {
                hideViews(true);
                recordAnimator.setStopped(true);
                recordAnimator.moveBackViews(recordButton, shimmerLayout, startX, shimmerOffset);
                counter.stop();
                shimmerLayout.stopShimmer();
                idle = true;
                setVisibility(GONE);
                slideToLock.setVisibility(GONE);
                slideToLock.dismissPop();
                if (onRecordListener != null) {
                    onRecordListener.onCancel();
                }
            }


            // Moving back right of the start returns to DEFAULT so that a new direction can be
            // chosen.
            if (motionEvent.getRawX() > startX) {
                slideDirection = DEFAULT;
            }
        } else if (slideDirection == SLIDE_UP) {
            if (motionEvent.getRawY() < startY) {
                recordButton.animate()
                        .y(motionEvent.getRawY())
                        .setDuration(0)
                        .start();
                // position falls from 1 at startY to 0 after halfLockHeight pixels of upward
                // travel. Example: halfLockHeight 100, startY 900 and rawY 850 give (100 - 900 +
                // 850) / 100 = 0.5.
                float position = (halfLockHeight - startY + motionEvent.getRawY()) / halfLockHeight;
                if (position > 0) {
                    RecordAnimator.scaleWithProgress(recordButton, position);
                    slideToLock.slideUp(position);
                } else {
                    // At or past the threshold the recording locks. idle blocks further moves, the
                    // button shows the send icon and becomes locked so it declines touches, and
                    // the cancel text appears.
                    idle = true;
                    shimmerLayout.setVisibility(GONE);
                    cancelText.setVisibility(VISIBLE);
                    recordButton.setImageResource(R.drawable.icon_chat_send_normal);
                    recordButton.setLocked(true);
                    RecordAnimator.moveToY(recordButton, startY);
                    RecordAnimator.resetScale(recordButton);

                    //set lock view to lock
                    slideToLock.slideUp(-1);
                    slideToLock.dismissPop();
                    RecordAnimator.animateToY(slideToLock, slideToLockY);
                }
            } else {
                // Moving down to or below startY ends the upward slide.
                slideDirection = DEFAULT;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel) {
            if (onRecordListener != null) {
                onRecordListener.onCancel();
            }
            cancelText.setVisibility(GONE);
            counter.stop();
            shimmerLayout.stopShimmer();
            slideToLock.setVisibility(GONE);
            slideToLock.dismissPop();
            setVisibility(GONE);
            recordButton.resetUI();
        }
    }

    /**
     * Sends a locked recording. The duration runs from onActionDown and gets no one-second check.
     */
    public void sendRecord() {
        if (onRecordListener != null) {
            onRecordListener.onFinish(System.currentTimeMillis() - startTime);
        }

        cancelText.setVisibility(GONE);
        counter.stop();
        shimmerLayout.stopShimmer();
        slideToLock.setVisibility(GONE);
        slideToLock.dismissPop();
        setVisibility(GONE);
    }

    public void setOnRecordListener(RecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    public void setSlideToLockButton(SlideToLockView slideToLock) {
        this.slideToLock = slideToLock;
    }

    public void setRecordButton(RecordButton recordButton) {
        this.recordButton = recordButton;
    }

}
