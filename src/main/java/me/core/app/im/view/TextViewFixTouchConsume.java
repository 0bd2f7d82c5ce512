package me.core.app.im.view;

public class TextViewFixTouchConsume extends android.widget.TextView {
    public TextViewFixTouchConsume(android.content.Context c) { super(c); }
    public TextViewFixTouchConsume(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
