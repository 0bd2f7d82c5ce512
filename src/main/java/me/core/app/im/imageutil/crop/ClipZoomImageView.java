package me.core.app.im.imageutil.crop;

public class ClipZoomImageView extends android.widget.ImageView {
    public ClipZoomImageView(android.content.Context c) { super(c); }
    public ClipZoomImageView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
