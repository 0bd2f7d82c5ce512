package me.core.app.im.view;

public class TelbeZoBannerTipView extends android.widget.LinearLayout {
    public TelbeZoBannerTipView(android.content.Context c) { super(c); }
    public TelbeZoBannerTipView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
