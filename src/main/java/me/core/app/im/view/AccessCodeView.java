package me.core.app.im.view;

public class AccessCodeView extends android.widget.LinearLayout {
    public AccessCodeView(android.content.Context c) { super(c); }
    public AccessCodeView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
