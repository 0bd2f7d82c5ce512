/*
 * A clickable text span that opens WebViewActivity on the terms-of-service URL with a title string
 * resource, then records a "welcome"/"terms" activation event through GaTracker.
 */
package me.core.app.im.phonenumber.privatephone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.stats.GaTracker;
import apptype.UrlConstants;
import me.core.app.im.activity.WebViewActivity;
import me.elrania.app.im.core.R;

public class TermsClickableSpan extends ClickableSpan {
    public Activity activity;
    public int textColor;

    public TermsClickableSpan(Activity activity) {
        this.activity = activity;
    }
    public TermsClickableSpan(Activity activity, int textColor){
        this(activity);
        this.textColor = textColor;
    }

    @Override
    public void onClick(View widget) {
        Bundle extras = new Bundle();
        extras.putInt("Title", R.string.welcome_first_service);
        extras.putString("URL", UrlConstants.TERMS_OF_SERVICE_URL);

        Intent activation = new Intent(activity, WebViewActivity.class);
        activation.putExtras(extras);
        activity.startActivity(activation);
        GaTracker.getInstance().trackActivation("welcome", "terms");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // A color resource id of 0, the default after the one-argument constructor, keeps the
        // superclass link color; any other value is resolved through ContextCompat against the
        // activity.
        if(this.textColor != 0)
            ds.setColor(ContextCompat.getColor(activity, textColor));
    }
}
