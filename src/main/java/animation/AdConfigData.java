package animation;

import animatable.AnimatableContentProperties;

/** The animatable parts a content is built from. */
public class AdConfigData {
    public final AnimatableContentProperties properties;

    public AdConfigData(AnimatableContentProperties properties) {
        this.properties = properties;
    }
}
