package me.core.app.im.newprofile.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Constraint layout that measures itself 2 px taller than an exact height.
 */
public class ProfileScrollViewContent extends ConstraintLayout {
    /**
     * Instantiates a new ProfileScrollViewContent.
     *
     * @param context the context
     */
    public ProfileScrollViewContent(Context context) {
        super(context);
    }

    /**
     * Instantiates a new ProfileScrollViewContent.
     *
     * @param context the context
     * @param attrs   the ATTRS
     */
    public ProfileScrollViewContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new ProfileScrollViewContent.
     *
     * @param context  the context
     * @param attrs    the ATTRS
     * @param defStyle the def style
     */
    public ProfileScrollViewContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int myHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // With an exact height, for example 1000, it reports 1002, so the content always exceeds
        // the viewport by 2 px. Children are measured against that taller exact height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(myHeight + 2, MeasureSpec.EXACTLY));
            setMeasuredDimension(myWidth, myHeight + 2);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
