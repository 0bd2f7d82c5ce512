/*
 * A clickable text span that, when tapped, passes its stored action id and argument to
 * PrivatePhoneDialogs.startPhoneConditions with the activity it was given.
 */
package me.core.app.im.phonenumber.privatephone;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ActionClickableSpan extends ClickableSpan {
    public Activity activity;
    public int actionId;
    public int actionArg;
    public int textColor;

    public ActionClickableSpan(Activity activity, int actionId, int actionArg) {
        this.activity = activity;
        this.actionId = actionId;
        this.actionArg = actionArg;
    }
    public ActionClickableSpan(Activity activity, int actionId, int actionArg, int textColor){
        this(activity, actionId, actionArg);
        this.textColor = textColor;
    }

    @Override
    public void onClick(View widget) {
        PrivatePhoneDialogs.startPhoneConditions(this.activity, this.actionId, this.actionArg);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // textColor is a color resource id resolved against the activity; when it is 0, as it is
        // after the three-argument constructor, the link color set by the superclass is kept.
        if(this.textColor != 0)
            ds.setColor(ContextCompat.getColor(activity, textColor));
    }
}
