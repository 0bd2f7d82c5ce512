/*
 * Lays out every adapter row at once in a vertical LinearLayout, with colored divider views
 * between rows, so the view takes its full content height instead of scrolling and recycling rows.
 * setAdapter builds the children and registers an observer; any change or invalidation of the
 * adapter removes all children and builds them again through the same path.
 */
package me.core.app.im.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class WrapContentListView extends LinearLayout{

    public DataSetObserver dataObserver;
    public Adapter adapter;

    /**
     * Opaque grey as ARGB, and divider height in pixels; changes apply only to dividers created in
     * later builds.
     */
    public int lineColor = 0xFFCECECE;
    public int dividerHeight = 1;

    public WrapContentListView(Context context) {
        super(context);
    }

    public static void refreshList(WrapContentListView listView) {
        listView.notifyDataSetChanged();
    }

    private View createDividerLine() {
        View line = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        line.setLayoutParams(params);
        line.setBackground(new ColorDrawable(lineColor));
        return line;
    }


    /**
     * Rebuilds by passing the current adapter back to setAdapter, which also swaps the old
     * observer for a new one so only one stays registered.
     */
    private void notifyDataSetChanged() {
        this.removeAllViews();
        setAdapter(adapter);
    }

    public int getLineColor() {
        return lineColor;
    }

    public  WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public  WrapContentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int size) {
        super.onMeasure(widthMeasureSpec, size);
    }

    /**
     * 用来设置显示的内容
     */
    public void setAdapter(Adapter adapter) {
        this.setOrientation(VERTICAL);
        // The previous adapter is detached first so it no longer rebuilds this view; a null
        // adapter only detaches, leaving the current children and the stored adapter as they are.
        if (dataObserver != null && this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
            dataObserver = null;
        }
        if (adapter == null) {
            return;
        }
        this.removeAllViews();
        dataObserver =  new DataSetObserver() {

            @Override
            public void onChanged() {
                WrapContentListView.refreshList(WrapContentListView.this);
            }

            @Override
            public void onInvalidated() {
                WrapContentListView.refreshList(WrapContentListView.this);
            }

        };
        int count = adapter.getCount();
        // Each row is created fresh with no recycled view, and a divider follows every row but the
        // last index, so 3 rows give row, line, row, line, row: 5 children.
        for (int i = 0; i < count; ++i) {
            View item = adapter.getView(i, null, this);
            if (item != null) {
                addView(item);
                if (i != count - 1) {
                    addView(createDividerLine());
                }
            }
        }
        this.adapter = adapter;

        // Registered after the rows are built, so further adapter changes trigger a full rebuild.
        adapter.registerDataSetObserver(dataObserver);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
}
