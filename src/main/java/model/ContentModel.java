package model;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.layer.BaseLayer;

/** A model part that builds the content drawn for a layer. */
public interface ContentModel {
    Content createContent(LottieDrawable drawable, BaseLayer layer);
}
