/*
 * Supplies one step of a guide-view overlay: it inflates a TextView layout showing the given
 * styled text and reports fixed anchor, fit-position and offset values to the guide library.
 */
package me.core.app.im.phonenumberadbuy.numberpackage.guide;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.binioter.guideview.Component;

import me.elrania.app.im.core.R;

public class WeeklyGuideComponent implements Component {
    private SpannableString spanStr;

    public WeeklyGuideComponent(SpannableString spanStr) {
        this.spanStr = spanStr;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated with no parent, so layout params on the XML root are not applied; the cast
        // requires the layout's root to be a TextView.
        TextView view = (TextView) inflater.inflate(R.layout.layout_weekly_product_guide, null);
        // With a null span the text defined in the layout is kept.
        if (spanStr != null) {
            view.setText(spanStr);
        }
        return view;
    }

    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getFitPosition() {
        return 16;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return -10;
    }
}
