/*
 * Declares an abstract base for list adapters that also index sections and listen to scrolling.
 * showSection is one static flag shared by every subclass.
 */
package me.core.app.im.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class SectionListAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
    public static boolean showSection;
}
