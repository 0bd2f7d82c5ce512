package me.core.app.im.phonenumberadbuy.numberpackage.campaign.view;

public class LimitedTimeCountDownView extends android.widget.LinearLayout {
    public LimitedTimeCountDownView(android.content.Context c) { super(c); }
    public LimitedTimeCountDownView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
