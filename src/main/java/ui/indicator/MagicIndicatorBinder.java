/*
 * Keeps a MagicIndicator in step with a ViewPager by registering a page-change listener that
 * forwards scroll state, scroll progress and page selection to the indicator unchanged. Each call
 * adds a new listener and none is removed, so binding the same pager twice delivers every event to
 * the indicator twice.
 */
package ui.indicator;

import androidx.viewpager.widget.ViewPager;

import me.elrania.app.expression.widget.indicator.MagicIndicator;

public abstract class MagicIndicatorBinder {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
    }

}
