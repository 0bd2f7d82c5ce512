package me.core.app.im.imageutil.crop;

public class ClipImageLayout extends android.widget.RelativeLayout {
    public ClipImageLayout(android.content.Context c) { super(c); }
    public ClipImageLayout(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
