package me.core.app.im.adapter;

public class GalleryHorizontalScrollView extends android.widget.HorizontalScrollView {
    public GalleryHorizontalScrollView(android.content.Context c) { super(c); }
    public GalleryHorizontalScrollView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
