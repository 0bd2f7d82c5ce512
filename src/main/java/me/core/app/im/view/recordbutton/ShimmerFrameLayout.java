package me.core.app.im.view.recordbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import me.elrania.app.im.core.R;

/**
 * FrameLayout whose children are swept by a bright band from left to right while shimmering
 * (the "slide to cancel" hint). shimmer_duration sets one sweep's time, shimmer_repeat_delay the
 * pause between sweeps, shimmer_auto_start whether it starts when attached.
 */
public class ShimmerFrameLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final boolean autoStart;
    private final int highlightColor;
    private float progress;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShimmerFrameLayout);
        autoStart = a.getBoolean(R.styleable.ShimmerFrameLayout_shimmer_auto_start, true);
        final int duration = a.getInt(R.styleable.ShimmerFrameLayout_shimmer_duration, 1000);
        final int repeatDelay = a.getInt(R.styleable.ShimmerFrameLayout_shimmer_repeat_delay, 0);
        float alpha = a.getFloat(R.styleable.ShimmerFrameLayout_shimmer_highlight_alpha, 1f);
        a.recycle();
        highlightColor = ((int) (alpha * 255) << 24) | 0xFFFFFF;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        final float sweep = duration / (float) Math.max(1, duration + repeatDelay);
        final AccelerateDecelerateInterpolator sweepInterpolator = new AccelerateDecelerateInterpolator();
        animator.setDuration(duration + repeatDelay);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(repeatDelay);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                progress = f >= sweep ? 1f : sweepInterpolator.getInterpolation(f / sweep);
                invalidate();
            }
        });
    }

    public void startShimmer() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopShimmer() {
        animator.cancel();
        progress = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            startShimmer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (!animator.isRunning() || w == 0 || h == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas);
        float band = w / 2f;
        float x = -band + (w + band) * progress;
        paint.setShader(new LinearGradient(x, 0, x + band, 0, new int[]{0x00FFFFFF, highlightColor, 0x00FFFFFF},
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        canvas.restoreToCount(save);
    }
}
