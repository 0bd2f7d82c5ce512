package me.core.app.im.view.shadow;

/**
 * Colour and blur radius (px) of a shadow drawn around a view; the setters chain.
 */
public class ShadowProperty {
    private int shadowColor;
    private int shadowRadius;

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }
}
