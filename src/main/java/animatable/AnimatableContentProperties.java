/*
 * Bundles up to nine animatable properties of one content item (a generic value, a transform,
 * shape keyframes, text properties and five float values) and hands them out through getters.
 * Every field is final and set once by the nine-argument constructor; the no-argument constructor
 * leaves all of them null, and nothing here checks for null, so callers of any getter must.
 * createContent returns null rather than a content object, and createAdConfigData passes this
 * whole object to a new AdConfigData.
 */
package animatable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableTextProperties;
import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.model.animatable.AnimatableValue;

import animation.AdConfigData;
import model.ContentModel;

public class AnimatableContentProperties implements ContentModel {
    public final AnimatableValue animatableValue;
    public final AnimatableTransform transform;
    public final AnimatableFloatValue opacity;
    public final AnimatableFloatValue rotation;
    public final AnimatableFloatValue startOpacity;
    public final AnimatableFloatValue endOpacity;
    public final AnimatableFloatValue strokeWidth;
    public final AnimatableTextProperties textProperties;
    public final ShapeKeyframes shapeKeyframes;

    @Override
    public Content createContent(LottieDrawable lottieDrawable, BaseLayer layer) {
        return null;
    }

    public AdConfigData createAdConfigData() {
        // Each call builds a fresh AdConfigData from this object; no instance is cached here.
        return new AdConfigData(this);
    }

    public ShapeKeyframes getShapeKeyframes() {
        return this.shapeKeyframes;
    }

    public AnimatableFloatValue getStartOpacity() {
        return this.startOpacity;
    }

    public AnimatableTextProperties getTextProperties() {
        return this.textProperties;
    }

    public AnimatableValue getAnimatableValue() {
        return this.animatableValue;
    }

    public AnimatableFloatValue getOpacity() {
        return this.opacity;
    }

    public AnimatableTransform getTransform() {
        return this.transform;
    }

    public AnimatableFloatValue getEndOpacity() {
        return this.endOpacity;
    }

    public AnimatableFloatValue getStrokeWidth() {
        return this.strokeWidth;
    }

    public AnimatableFloatValue getRotation() {
        return this.rotation;
    }

    /**
     * Arguments do not follow field order: shapeKeyframes comes first and rotation follows
     * textProperties, and five arguments share the AnimatableFloatValue type, so a swapped
     * position still compiles; check the order when adding or moving a parameter.
     */
    public AnimatableContentProperties(ShapeKeyframes shapeKeyframes, AnimatableValue animatableValue,
                         AnimatableTransform transform, AnimatableFloatValue opacity,
                         AnimatableTextProperties textProperties, AnimatableFloatValue rotation,
                         AnimatableFloatValue startOpacity, AnimatableFloatValue endOpacity, AnimatableFloatValue strokeWidth) {
        this.shapeKeyframes = shapeKeyframes;
        this.animatableValue = animatableValue;
        this.transform = transform;
        this.opacity = opacity;
        this.textProperties = textProperties;
        this.rotation = rotation;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
        this.strokeWidth = strokeWidth;
    }

    public AnimatableContentProperties() {
        // All nine properties start null, so every getter returns null for an instance built this
        // way.
        this((ShapeKeyframes) null, (AnimatableValue) null, (AnimatableTransform) null, (AnimatableFloatValue) null, (AnimatableTextProperties) null,
                (AnimatableFloatValue) null, (AnimatableFloatValue) null, (AnimatableFloatValue) null, (AnimatableFloatValue) null);
    }
}
