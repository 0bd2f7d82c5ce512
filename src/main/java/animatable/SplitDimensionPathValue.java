/*
 * Joins two independent float values, one per axis, into a single path value: createAnimation asks
 * each axis for its own animation on every call and wraps the pair, and the whole is static only
 * when both axes are.
 */
package animatable;

import java.util.List;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.SplitDimensionPathKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableValue;

public class SplitDimensionPathValue implements AnimatableValue {
  public final AnimatableFloatValue xDimension;
  public final AnimatableFloatValue yDimension;

  public SplitDimensionPathValue(AnimatableFloatValue xDimension, AnimatableFloatValue yDimension) {
    this.xDimension = xDimension;
    this.yDimension = yDimension;
  }

  @Override public BaseKeyframeAnimation<?, ?> createAnimation() {
    return new SplitDimensionPathKeyframeAnimation(
        xDimension.createAnimation(),
        yDimension.createAnimation()
    );
  }

  @Override public List getKeyframes() {
    // There is no single keyframe list to return, since the keyframes live in each axis, so any
    // call throws.
    throw new UnsupportedOperationException(
          "Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
  }

  @Override public boolean isStatic() {
    return xDimension.isStatic() && yDimension.isStatic();
  }
}
