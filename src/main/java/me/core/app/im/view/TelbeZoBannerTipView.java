package me.core.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.elrania.app.im.core.R;

/**
 * A one-line tip banner on the top-up screens: the tip text, and at its end an icon (an arrow
 * unless setIcon changes it) that can have its own click listener.
 */
public class TelbeZoBannerTipView extends LinearLayout {
    private final TextView tipText;
    private final ImageView icon;

    public TelbeZoBannerTipView(Context context) {
        this(context, null);
    }

    public TelbeZoBannerTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        tipText = new TextView(context);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(tipText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.purchase_icon_right_arrow);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTipText(String text) {
        tipText.setText(text);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setIconVisibility(int visibility) {
        icon.setVisibility(visibility);
    }

    public void setIconListener(View.OnClickListener listener) {
        icon.setOnClickListener(listener);
    }
}
