package me.core.app.im.phonenumberadbuy.numberpackage.campaign.view;

public class FullScreenSurfaceView extends android.view.SurfaceView {
    public FullScreenSurfaceView(android.content.Context c) { super(c); }
    public FullScreenSurfaceView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
