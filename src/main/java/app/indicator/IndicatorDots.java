/*
 * Builds the small dot images of a page indicator for an activity. setDotCount must run first to
 * size the dots array. createDot is then called once per index, and each result can be wrapped by
 * wrapWithPadding before it goes into a layout.
 */
package app.indicator;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lzy.imagepicker.util.Utils;

import me.elrania.app.im.core.R;

public class IndicatorDots {

    public Activity activity;
    public ImageView[] dots = null;
    public ImageView dot = null;
    public IndicatorDots(Activity activity) {
        this.activity = activity;
    }

    public ImageView createDot(int i) {
        dot = new ImageView(activity);
        dot.setScaleType(ImageView.ScaleType.FIT_XY);
        // Needs setDotCount called earlier with a count above i; otherwise the array is null or
        // too short and this store throws.
        dots[i] = dot;
        dots[i].setBackgroundResource(R.drawable.shape_introduce_dot_green);

        dots[i].setSelected(i == 0);
        // Index 0 starts selected and twice as wide: 8dp by 4dp, against 4dp by 4dp for every
        // other dot.
        int width = i == 0 ? Utils.dp2px(activity, 8) : Utils.dp2px(activity, 4);
        int height = Utils.dp2px(activity, 4);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(width, height);
        dot.setLayoutParams(p);
        return dots[i];
    }

    public View wrapWithPadding(View view) {
        LinearLayout dotlayout = new LinearLayout(activity);
        dotlayout.setPadding(4, 0, 4, 0);
        dotlayout.addView(view);
        return dotlayout;
    }

    public void setDotCount(int count) {
        dots = new ImageView[count];
    }
}
