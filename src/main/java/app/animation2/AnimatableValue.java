/*
 * Holds a value for a keyframe animation: getValueAt passes the keyframe timing to evaluator and
 * hands the result to resolveValue, which subclasses can override.
 */
package app.animation2;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

public class AnimatableValue {

    public Object value = null;
    public BaseKeyframeAnimation animation;

    /**
     * The base ignores frame and returns the stored value, which is null if none was given.
     */
    public Object resolveValue(KeyframeSource frame) {
        return value;
    }

    public AnimatableValue() {

    }

    public AnimatableValue(Object value) {
        this.value = value;
    }

    public final void setAnimation(BaseKeyframeAnimation animation) {
        this.animation = animation;
    }

    /**
     * Each value gets one evaluator, created with the object and never replaced.
     */
    public final KeyframeSource evaluator = new KeyframeSource();

    public final Object getValueAt(float startFrame, float endFrame, Object startValue, Object endValue,
                                   float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        return resolveValue(
                evaluator.evaluate(startFrame, endFrame, startValue, endValue,
                        linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
    }
}
