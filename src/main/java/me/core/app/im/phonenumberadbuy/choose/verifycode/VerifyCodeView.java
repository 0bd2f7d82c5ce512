package me.core.app.im.phonenumberadbuy.choose.verifycode;

public class VerifyCodeView extends android.widget.LinearLayout {
    public VerifyCodeView(android.content.Context c) { super(c); }
    public VerifyCodeView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
