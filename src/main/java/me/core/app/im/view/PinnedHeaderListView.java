/*
 * A ListView that draws the current section title as a header pinned to its top. onScroll looks up
 * the section of the first visible row through the adapter and updates the detached headView. When
 * the next row begins a new section, onScroll computes headOffset so the incoming row pushes the
 * header up. dispatchDraw then paints headView over the list at that offset. The view registers
 * itself as its own scroll listener, and setOnScrollListener stores a caller's listener for
 * forwarding instead of replacing it.
 */
package me.core.app.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import me.core.app.im.adapter.ContactFindFriendsAdapter;
import me.core.app.im.adapter.ContactSectionAdapter;
import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;

/**
 * desc   ：悬停list
 */

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Section shown by the header; an empty value means no header is drawn.
     */
    public String currentCatalog = "";
    public TextView headView;
    public int headHeight;
    public float headOffset;
    public ListAdapter adapter;
    public AbsListView.OnScrollListener scrollListener;
    public int measureMode;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls the superclass directly because the overridden setOnScrollListener only stores an
        // outside listener; this keeps the list itself receiving scroll events.
        super.setOnScrollListener(this);
        initHeadView();
    }

    private void initHeadView() {
        // headView is never added as a child, so it is measured and laid out by hand and drawn
        // only from dispatchDraw.
        headView = new TextView(getContext());
        headView.setTextColor(getResources().getColor(R.color.contact_item_message_text_color));
        headView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.contact_item_message_text_size));
        headView.setBackgroundColor(getResources().getColor(R.color.color_gray_f2f2f2));
        headView.setPadding((int) (15 * Global.ScaledDensity), 0, 0, 0);
        headView.setGravity(Gravity.CENTER_VERTICAL);
        headView.setSingleLine();
        headHeight = getResources().getDimensionPixelSize(R.dimen.pinned_head_height);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headHeight);
        headView.setLayoutParams(params);
        // During construction getMeasuredWidth() is 0 and measureMode still holds its default 0,
        // which is MeasureSpec.UNSPECIFIED. The layout call below sets the width from
        // Global.WidthPixels.
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), measureMode);
        int heightSpec = MeasureSpec.makeMeasureSpec(headView.getLayoutParams().height, MeasureSpec.EXACTLY);
        headView.measure(widthSpec, heightSpec);
        headView.layout(0, 0, Global.WidthPixels, headHeight);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Rows are drawn first, so the header sits on top of them.
        if (adapter == null || adapter.getCount() == 0 || headView == null || TextUtils.isEmpty(currentCatalog)) {
            return;
        }
        int state = canvas.save();
        // Shifting up by headOffset and clipping to the header's height lets the header slide off
        // the top as the next section arrives.
        canvas.translate(0, -headOffset);
        canvas.clipRect(0, 0, getWidth(), headView.getMeasuredHeight());
        headView.draw(canvas);
        canvas.restoreToCount(state);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureMode = MeasureSpec.getMode(widthMeasureSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (headView == null) {
            return;
        }

        String current = getCatalog(firstVisibleItem);
        // An empty title keeps the old text, but currentCatalog still becomes empty, which stops
        // dispatchDraw from painting the header.
        if (!TextUtils.isEmpty(current) && !currentCatalog.equals(current)) {
            headView.setText(current);
        }
        currentCatalog = current;
        headOffset = 0;
        String next = getCatalog(firstVisibleItem + 1);
        // getCatalog never returns null, so next can be compared directly.
        if (!next.equals(current)) {
            // Child 1 is the row for firstVisibleItem + 1, since child indices count from the
            // first visible row.
            View secondHeader = getChildAt(1);
            if (secondHeader != null) {
                int top = secondHeader.getTop();
                // The header is pushed up by how far that row overlaps it. headHeight 40 and a row
                // top of 25 give 15, so the header's bottom meets the row. A row that starts below
                // the header gives a negative value, which is clamped to 0.
                headOffset = headHeight - top;
                if (headOffset < 0) {
                    headOffset = 0;
                }
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Returns "" for a missing adapter, an out-of-range position, an unknown adapter type or a
     * null title, so callers never see null.
     */
    private String getCatalog(int position) {
        if (adapter == null) {
            return "";
        }

        if (position < 0 || position >= adapter.getCount()) {
            return "";
        }

        String sectionTitle = null;

        if (adapter instanceof ContactFindFriendsAdapter) {
            // The first two rows of this adapter have no section, and later positions are shifted
            // back by two when asking for a title.
            if (position < 2) {
                return "";
            }
            sectionTitle =
                    ((ContactFindFriendsAdapter) adapter).getSectionTitle(position - 2);
        } else if (adapter instanceof ContactSectionAdapter) {
            sectionTitle =
                    ((ContactSectionAdapter) adapter).getSectionTitle(position);
        }
        return sectionTitle == null ? "" : sectionTitle;
    }
}
