/*
 * Pages a list of ready-made views in a ViewPager, adding a page's view to the container when the
 * pager creates it and removing it when the pager destroys it. Each view is its own key object, so
 * isViewFromObject is an identity check.
 */
package me.core.app.im.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * An adapter for slide item containing emoji icon
 */
public class MessageEmojiSlideAdapter extends PagerAdapter {

    /**
     * Kept by reference, and every element must be a View.
     */
    public ArrayList pages;

    public MessageEmojiSlideAdapter(ArrayList pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)pages.get(position));
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View)pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
