package animation;

import android.graphics.Path;

import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation;
import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/** A shape that holds: every progress gives the shape at the start of the keyframe. */
public class StaticShapeKeyframeAnimation extends ShapeKeyframeAnimation {
    public StaticShapeKeyframeAnimation(List keyframes) {
        super(keyframes);
    }

    @Override
    public Path getValue(Keyframe<ShapeData> keyframe, float keyframeProgress) {
        return super.getValue(keyframe, 0f);
    }
}
