package me.core.app.im.view;

import android.content.Context;
import android.util.AttributeSet;

import me.core.app.im.phonenumberadbuy.choose.verifycode.VerifyCodeView;

/**
 * Entry for the 4-digit access code sent by email.
 */
public class AccessCodeView extends VerifyCodeView {

    public AccessCodeView(Context context) {
        this(context, null);
    }

    public AccessCodeView(Context context, AttributeSet attrs) {
        super(context, attrs, 4);
    }
}
