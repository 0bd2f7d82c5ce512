/*
 * Keeps a row of page indicator images and an optional hint label in step with the selected page
 * of a ViewPager. Only page selection is handled, and both scroll callbacks do nothing. On each
 * selection every indicator is restyled, and the hint text is picked from the page index.
 */
package me.core.app.im.messages;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lzy.imagepicker.util.Utils;

import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

public class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Holds one indicator per page, indexed by page position. The no-argument constructor leaves
     * this null, so it must be set before onPageSelected runs.
     */
    public ImageView[] indicators;
    /**
     * Optional: when it is null, page changes update only the indicators.
     */
    public TextView hintView;

    public EmojiPageChangeListener() {
    }

    public EmojiPageChangeListener(ImageView[] indicators, TextView hintView) {
        this.indicators = indicators;
        this.hintView = hintView;
    }

    public EmojiPageChangeListener(ImageView[] indicators) {
        this.indicators = indicators;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int len = indicators.length;
        for (int i = 0; i < len; i++) {
            indicators[i].setSelected(position == i);
            ViewGroup.LayoutParams layoutParams = indicators[i].getLayoutParams();
            // The selected indicator becomes 8 dp wide and every other one 4 dp. setLayoutParams
            // is called again so the view picks up the changed width.
            layoutParams.width = position == i ? Utils.dp2px(DTApplication.getInstance(), 8) : Utils.dp2px(DTApplication.getInstance(), 4);
            indicators[i].setLayoutParams(layoutParams);
        }

        if (hintView != null) {
            // Show the hint text that belongs to the selected page
            switch (position) {
                case 0:
                    hintView.setText(R.string.keypad_guide_third_title);
                    break;
                case 1:
                    hintView.setText(R.string.keypad_internet);
                    break;
                case 2:
                    // The hint for page 2 depends on the account state: isDisabled picks
                    // keypad_guide_third_sub3din, otherwise keypad_callback. Positions above 2
                    // leave the previous text unchanged.
                    if (AccountManager2.getInstance().isDisabled()) {
                        hintView.setText(R.string.keypad_guide_third_sub3din);
                    } else {
                        hintView.setText(R.string.keypad_callback);
                    }
                    break;
            }
        }
    }
}
