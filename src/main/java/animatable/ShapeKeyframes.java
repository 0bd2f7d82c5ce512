package animatable;

import java.util.List;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableValue;

import animation.StaticShapeKeyframeAnimation;
import app.animation2.Keyframe;

public class ShapeKeyframes implements AnimatableValue {
  public final List keyframesList;

  public ShapeKeyframes(List keyframesList) {
    this.keyframesList = keyframesList;
  }

  /**
   * Reads the first keyframe, so an empty list throws. A hold on that first keyframe selects the
   * static animation only when no more keyframes follow.
   */
  @Override public BaseKeyframeAnimation<?, ?> createAnimation() {
    if (((Keyframe) keyframesList.get(0)).isHold() && keyframesList.size() == 1) {
      return new StaticShapeKeyframeAnimation(keyframesList);
    }
    return new ShapeKeyframeAnimation(keyframesList);
  }

  @Override public List getKeyframes() {
    return keyframesList;
  }

  /**
   * Static only with exactly one keyframe, and only if it is a hold.
   */
  @Override public boolean isStatic() {
    return keyframesList.size() == 1 && ((Keyframe) keyframesList.get(0)).isHold();
  }
}
