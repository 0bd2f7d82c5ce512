package me.core.app.im.viewpagerindicators;

public class UnderlinePageIndicator extends android.view.View {
    public UnderlinePageIndicator(android.content.Context c) { super(c); }
    public UnderlinePageIndicator(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
