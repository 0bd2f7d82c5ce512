package me.core.app.im.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup whose RadioButtons are drawn as joined segments: each segment is outlined in the
 * tint colour, the checked one is filled with it and its text takes the checked text colour.
 * The outer corners of the first and last segments are rounded.
 */
public class SegmentedGroup extends RadioGroup {
    private int tintColor = 0xFF1E88E5;
    private int checkedTextColor = Color.WHITE;

    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateBackground();
    }

    public void setTintColor(int tintColor, int checkedTextColor) {
        this.tintColor = tintColor;
        this.checkedTextColor = checkedTextColor;
        updateBackground();
    }

    public void updateBackground() {
        float density = getResources().getDisplayMetrics().density;
        float r = 5 * density;
        int stroke = Math.max(1, Math.round(density));
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            boolean first = i == 0;
            boolean last = i == count - 1;
            float[] radii = {first ? r : 0, first ? r : 0, last ? r : 0, last ? r : 0,
                    last ? r : 0, last ? r : 0, first ? r : 0, first ? r : 0};
            if (getOrientation() == VERTICAL) {
                radii = new float[]{first ? r : 0, first ? r : 0, first ? r : 0, first ? r : 0,
                        last ? r : 0, last ? r : 0, last ? r : 0, last ? r : 0};
            }
            GradientDrawable checked = new GradientDrawable();
            checked.setCornerRadii(radii);
            checked.setColor(tintColor);
            checked.setStroke(stroke, tintColor);
            GradientDrawable unchecked = new GradientDrawable();
            unchecked.setCornerRadii(radii);
            unchecked.setColor(Color.TRANSPARENT);
            unchecked.setStroke(stroke, tintColor);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_checked}, checked);
            background.addState(new int[]{}, unchecked);

            RadioButton button = (RadioButton) child;
            button.setButtonDrawable(null);
            button.setBackground(background);
            button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                    new int[]{checkedTextColor, tintColor}));
        }
    }
}
