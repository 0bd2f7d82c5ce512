/*
 * Draws a round progress indicator: a white ring with a translucent pie that grows clockwise from
 * the top as progress approaches max, or, once progress equals max, a filled disc with a
 * right-pointing play triangle. Callers choose the mode with setIsVideo, then call showProgress
 * with new values or showPlayIcon to jump straight to the play state. Each of these stores
 * progress and invalidates, and onDraw picks what to draw from progress alone.
 */
package me.core.app.im.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import me.elrania.app.im.core.R;

public class CircleProgressBar extends View {

    public Paint ringPaint;
    public Paint iconPaint;
    public Paint backgroundPaint;
    public Paint progressPaint;

    public int radius;
    public int strokeWidth;
    public RectF progressRect;
    public RectF backgroundRect;
    public Path trianglePath;

    public int progress;
    /**
     * When progress equals this value, onDraw shows the play icon instead of a pie.
     */
    public int max = 100;
    /**
     * Only when true can showProgress set progress all the way to max.
     */
    public boolean isVideo = false;

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Resources resources = getContext().getResources();
        // Half the configured circle size, in pixels, used for both the ring and the fill.
        radius = resources.getDimensionPixelOffset(R.dimen.chat_video_play_icon_circle_size) / 2;
        strokeWidth = resources.getDimensionPixelOffset(R.dimen.chat_video_play_icon_circle_width);
        ringPaint = new Paint();
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);

        iconPaint = new Paint();
        iconPaint.setColor(Color.WHITE);
        iconPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(resources.getColor(R.color.black_transparent_33));
        backgroundPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(resources.getColor(R.color.white_transparent_66));
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        progressRect = new RectF();
        backgroundRect = new RectF();
        trianglePath = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // Inset by half the stroke so the fill stays inside the ring; with radius 40 and stroke 4
        // the box spans center-38 to center+38.
        progressRect.set(centerX - radius + strokeWidth/2,
                centerY - radius + strokeWidth/2,
                centerX + radius - strokeWidth/2,
                centerY + radius - strokeWidth/2);
        backgroundRect.set(centerX - radius + strokeWidth/2,
                centerY - radius + strokeWidth/2,
                centerX + radius - strokeWidth/2,
                centerY + radius - strokeWidth/2);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);

        if (progress != max) {
            // Sweeps 360 × progress / max degrees from -90 (12 o'clock); progress 25 of 100 gives
            // a 90-degree quarter pie.
            canvas.drawArc(progressRect, -90, 360f * progress / max, true, progressPaint);
        } else {
            setBackground(null);
            canvas.drawArc(backgroundRect, -90, 360f, true, backgroundPaint);
            // play icon triangle pointing right
            trianglePath.reset();
            // The three points form an equilateral triangle whose side equals radius, with its
            // centroid on the view's center.
            trianglePath.moveTo(centerX - radius * 0.289f, centerY - radius * 0.5f);
            trianglePath.lineTo(centerX + radius * 0.577f, centerY);
            trianglePath.lineTo(centerX - radius * 0.289f, centerY + radius * 0.5f);
            trianglePath.close();
            canvas.drawPath(trianglePath, iconPaint);
        }
    }

    public void setIsVideo(boolean video) {
        isVideo = video;
    }

    public void showPlayIcon() {
        setVisibility(VISIBLE);
        progress = max;
        invalidate();
    }

    public void showProgress(int progress) {
        // The range check runs before the clamp, so max itself is accepted here.
        if (progress < 0 || progress > max) {
            throw new IllegalArgumentException("progress illegal : " + progress);
        }
        if (!isVideo) {
            // Non-video values top out one below max, so 100 becomes 99 (a 356.4-degree pie); only
            // showPlayIcon can then reach the play state.
            progress = Math.min(progress, max - 1);
        }
        this.progress = progress;
        invalidate();
    }
}
