package me.core.app.im.view.drag;

public class DragTopLayout extends android.widget.FrameLayout {
    public DragTopLayout(android.content.Context c) { super(c); }
    public DragTopLayout(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
