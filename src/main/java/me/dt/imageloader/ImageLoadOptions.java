package me.dt.imageloader;

import android.graphics.drawable.Drawable;
import android.util.Size;

import me.dt.imageloader.transformation.RoundedCornerTransformation;

/**
 * How one image is loaded: placeholder, caching, decoding and transformations. Made with
 * {@link Builder}; read by the loader.
 */
public class ImageLoadOptions {

    public enum DiskCacheStrategy {
        DEFAULT, NONE, All, SOURCE, RESULT
    }

    public int holderDrawableId = -1;
    public Drawable holderDrawable;
    public int errorDrawable = -1;
    public boolean isDontAnimate;
    public boolean isSkipMemoryCache;
    public Size imageSize;
    public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;
    public boolean isCircle;
    public boolean isFitCenter;
    public boolean isCenterCrop;
    public int roundingRadius;
    public RoundedCornerTransformation.CornerType cornerType = RoundedCornerTransformation.CornerType.ALL;
    public boolean isDontTransform;
    public boolean isAsGif;
    public boolean isAsBitmap;

    public static class Builder {
        private final ImageLoadOptions options = new ImageLoadOptions();

        public Builder placeholder(int drawableId) {
            options.holderDrawableId = drawableId;
            return this;
        }

        public Builder centerCrop() {
            options.isCenterCrop = true;
            return this;
        }

        public Builder setRoundingRadius(int radius, RoundedCornerTransformation.CornerType cornerType) {
            options.roundingRadius = radius;
            options.cornerType = cornerType;
            return this;
        }

        public Builder diskCacheStrategy(DiskCacheStrategy strategy) {
            options.diskCacheStrategy = strategy;
            return this;
        }

        public Builder dontTransform() {
            options.isDontTransform = true;
            return this;
        }

        public Builder asGif() {
            options.isAsGif = true;
            return this;
        }

        public ImageLoadOptions build() {
            return options;
        }
    }
}
