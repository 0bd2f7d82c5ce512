/*
 * A RecyclerView decoration that separates the items of a linear list with a white line about 1 sp
 * thick. getItemOffsets reserves that thickness after every item: below it in vertical lists and
 * to its right in horizontal ones. onDraw then paints the line into that reserved strip for each
 * attached child. The orientation passed in decides which side is used, so it has to match the
 * layout manager's.
 */
package me.core.app.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider};

    private Drawable divider;

    /**
     * Current orientation. Either {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}.
     */
    private int orientation;
    private int dividerSize;
    public DividerItemDecoration(Context context, int orientation) {
        divider = new ColorDrawable(0xffffffff);
        // One scaled pixel rounded to the nearest whole pixel; for example, a scaledDensity of
        // 2.75 gives 3.25 and then 3.
        dividerSize = (int)(1.0f * context.getResources().getDisplayMetrics().scaledDensity + 0.5);

        setOrientation(orientation);
    }


    public void setOrientation(int orientation) {

        // Only the two LinearLayoutManager constants are accepted; any other value throws and
        // leaves the current orientation unchanged.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException(
                    "invalid orientation");
        }
        this.orientation = orientation;
    }


    public void drawVertical(Canvas c, RecyclerView parent) {
        // The line spans the list's width between its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Starts just past the child's bottom margin, inside the gap that getItemOffsets left;
            // every child gets a line, the last one included.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // The line spans the height between the list's top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom (or, in the other branch, the right) side is enlarged, so the first
            // item has no gap before it.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
