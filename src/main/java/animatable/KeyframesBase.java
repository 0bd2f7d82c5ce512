/*
 * Abstract base that stores a keyframe list for an AnimatableValue and leaves createAnimation to
 * subclasses.
 */
package animatable;

import com.airbnb.lottie.model.animatable.AnimatableValue;

import java.util.Arrays;
import java.util.List;

import app.animation2.Keyframe;

public abstract class KeyframesBase implements AnimatableValue {
  public final List keyframes;

  public KeyframesBase(List keyframes) {
    this.keyframes = keyframes;
  }

  @Override public List getKeyframes() {
    return keyframes;
  }

  @Override public boolean isStatic() {
    // An empty list counts as static; a single keyframe is static only if it holds, so two hold
    // keyframes are not.
    return keyframes.isEmpty() || (keyframes.size() == 1 && ((Keyframe) keyframes.get(0)).isHold());
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    if (!keyframes.isEmpty()) {
      sb.append("values=").append(Arrays.toString(keyframes.toArray()));
    }
    return sb.toString();
  }
}
