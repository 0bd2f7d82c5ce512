/*
 * Limits a ListView's height to a settable maximum in pixels, so the list wraps its rows up to
 * that cap. A negative maximum turns off the cap.
 */
package me.core.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import me.core.app.im.util.Global;

public class MaxHeightListView extends ListView {

    /**
     * Default cap of 300 scaled units in pixels; for example, a ScaledDensity of 3.0 gives 900 px.
     */
    private int maxHeight = (int) (300 * Global.ScaledDensity);

    public MaxHeightListView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightListView(Context context) {
        super(context);
    }

    /**
     * The value is in pixels; pass -1 or less to measure with the parent's spec instead.
     */
    public void setListViewHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getListViewHeight() {
        return maxHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec;
        // Zero counts as a cap, so 0 limits the list to no height; only negative values fall
        // through to the parent's spec.
        if(maxHeight > -1){
            expandSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }else{
            expandSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
