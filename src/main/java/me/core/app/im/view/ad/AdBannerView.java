package me.core.app.im.view.ad;

public class AdBannerView extends android.widget.FrameLayout {
    public AdBannerView(android.content.Context c) { super(c); }
    public AdBannerView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
