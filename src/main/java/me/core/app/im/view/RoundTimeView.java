package me.core.app.im.view;

public class RoundTimeView extends android.view.View {
    public RoundTimeView(android.content.Context c) { super(c); }
    public RoundTimeView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
