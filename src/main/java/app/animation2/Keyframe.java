/*
 * Describes one keyframe of an animation: its start and end values, either one interpolator or
 * separate x and y interpolators, and the frame span it covers. The progress methods turn frames
 * into fractions of the composition's duration and cache them. isInRange uses those fractions to
 * decide whether a progress belongs to this keyframe. The Float and Integer getters unbox the
 * start and end values once and keep them in the sentinel-marked caches. A keyframe built without
 * a composition holds one value over the whole range.
 */
package app.animation2;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe {
    public final LottieComposition composition;
    public final Interpolator interpolator;
    public final Interpolator xInterpolator;
    public final float startFrame;
    public final Object startValue;
    /**
     * endValue and endFrame are not final, so they can be set after construction, but values
     * already cached from them are not recomputed.
     */
    public Object endValue;
    public Float endFrame;
    // Sentinel values mark a cache entry as not yet computed.
    public float cachedStartValueFloat = -3987645.8f;
    public float cachedEndValueFloat = -3987645.8f;
    public int cachedStartValueInt = 784923401;
    public int cachedEndValueInt = 784923401;
    public float cachedStartProgress = Float.MIN_VALUE;
    public float cachedEndProgress = Float.MIN_VALUE;
    public PointF startPoint = null;
    public PointF endPoint = null;
    public final Interpolator yInterpolator;

    /**
     * Uses a single interpolator, so x and y stay null.
     */
    public Keyframe(LottieComposition composition, Object startValue, Object endValue, Interpolator interpolator,
                    float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition composition, Object startValue, Object endValue,
                    Interpolator interpolator, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Uses separate x and y interpolators with no shared one; isHold is still false if either is
     * set.
     */
    public Keyframe(LottieComposition composition, Object startValue, Object endValue, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Static keyframe: the start and end value are the same object and there is no composition or
     * interpolator, so isHold is true and the progress range is 0 to 1.
     */
    public Keyframe(Object startValue) {
        this.composition = null;
        this.startValue = startValue;
        this.endValue = startValue;
        interpolator = null;
        this.xInterpolator = null;
        yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Whether this keyframe has no interpolator at all.
     */
    public boolean isHold() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    /**
     * Whether the given progress lies within this keyframe's progress range.
     */
    public boolean isInRange(float progress) {
        // Start is inclusive and end is exclusive, so with a range of 0.25 to 0.75, progress 0.75
        // is outside it, and a static keyframe rejects exactly 1.
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    @SuppressWarnings("unchecked")
    public float getEndValueFloat() {
        if (cachedEndValueFloat == -3987645.8f) {
            // Unboxing needs a Float: another type throws ClassCastException, and null throws
            // NullPointerException.
            cachedEndValueFloat = (Float) endValue;
        }
        return cachedEndValueFloat;
    }

    @SuppressWarnings("unchecked")
    public int getEndValueInt() {
        if (cachedEndValueInt == 784923401) {
            cachedEndValueInt = (Integer) endValue;
        }
        return cachedEndValueInt;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (cachedStartProgress == Float.MIN_VALUE) {
            // For example, a composition starting at frame 0 and lasting 100 frames, with
            // startFrame 25, gives 0.25.
            cachedStartProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return cachedStartProgress;
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (cachedEndProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                // No end frame means the keyframe runs to the end of the composition.
                cachedEndProgress = 1f;
            } else {
                float endProgress = getStartProgress();
                float durationFrames = endFrame - startFrame;
                float frameDuration = composition.getDurationFrames();
                // Continuing the example, endFrame 75 adds (75 - 25) / 100, giving 0.75.
                cachedEndProgress = endProgress + (durationFrames / frameDuration);
            }
        }
        return cachedEndProgress;
    }

    @SuppressWarnings("unchecked")
    public float getStartValueFloat() {
        if (cachedStartValueFloat == -3987645.8f) {
            cachedStartValueFloat = (Float) startValue;
        }
        return cachedStartValueFloat;
    }

    @SuppressWarnings("unchecked")
    public int getStartValueInt() {
        if (cachedStartValueInt == 784923401) {
            // Follows the same unboxing rule as the float getters, but with Integer.
            cachedStartValueInt = (Integer) startValue;
        }
        return cachedStartValueInt;
    }

    @Override
    public String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
