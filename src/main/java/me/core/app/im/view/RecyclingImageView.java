package me.core.app.im.view;

public class RecyclingImageView extends android.widget.ImageView {
    public RecyclingImageView(android.content.Context c) { super(c); }
    public RecyclingImageView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
