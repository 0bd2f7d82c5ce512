/*
 * Holds a target width and height plus minimum scale values. createImageView passes them to
 * decodeBitmapWithRetry, where the scales bound how far retries may shrink.
 */
package app.ui;

public class SizeConfig {

    public int width;
    public int height;
    public float scaleX;
    public float scaleY;

    public SizeConfig(int width, int height, float scaleX, float scaleY) {
        this.width = width;
        this.height = height;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }
}
