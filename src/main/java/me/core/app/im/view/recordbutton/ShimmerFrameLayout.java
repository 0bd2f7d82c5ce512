package me.core.app.im.view.recordbutton;

public class ShimmerFrameLayout extends android.widget.FrameLayout {
    public ShimmerFrameLayout(android.content.Context c) { super(c); }
    public ShimmerFrameLayout(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
