/*
 * Draws solid-colour dividers between RecyclerView children and reserves space for them.
 * getItemOffsets adds dividerSize below each item in vertical mode, or to its right in horizontal
 * mode. onDraw paints a ColorDrawable into that gap, following each child's edge, margin and
 * current translation so the dividers move with animated items. The constructor goes through
 * setOrientation, so only HORIZONTAL or VERTICAL is ever stored.
 */
package me.core.app.im.mvp.modules.ad.test.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import me.core.app.im.util.ScreenUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public Drawable divider;
    public int orientation;
    public int dividerSize;
    public boolean includeLeftPadding;
    public boolean includeVerticalPadding;

    public DividerItemDecoration(Context context, int orientation, int dividerSize, int color) {
        this(context, orientation, dividerSize, color, false, false);
    }
    /**
     * Vertical list with dividers half a dip thick, converted to pixels for the current screen
     * density.
     */
    public static DividerItemDecoration createWithColor(Context context, int color){
        return new DividerItemDecoration(context, RecyclerView.VERTICAL, ScreenUtils.convertDip2Px(0.5f), color);
    }

    public DividerItemDecoration(Context context, int orientation, int dividerSize, int color, boolean includeLeftPadding, boolean includeVerticalPadding) {
        this.dividerSize = dividerSize;
        // color is a packed ARGB int, used unchanged as the fill of every divider.
        divider = new ColorDrawable(color);
        setOrientation(orientation);
        this.includeLeftPadding = includeLeftPadding;
        this.includeVerticalPadding = includeVerticalPadding;
    }

    public void setOrientation(int orientation) {
        // Any value other than the two RecyclerView constants is rejected here. This lets onDraw
        // and getItemOffsets treat everything that is not VERTICAL as horizontal.
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each divider spans from left to the full parent width and starts just under the child. For
     * example, bottom 200, bottomMargin 4, translationY 0 and dividerSize 2 give top 204 and
     * bottom 206. left stays 0 unless includeLeftPadding is set.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        int left = 0;
        final int right = parent.getWidth();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Rounding the translation keeps the divider attached to a child that is moving during
            // an item animation.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerSize;
            if (includeLeftPadding) {
                // The divider starts at the child's own left padding
                left = child.getPaddingLeft();
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * The vertical extent is computed once, because every divider shares it. With
     * includeVerticalPadding the strip runs between the parent's top and bottom padding; without
     * it, the strip covers the full height.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top;
        int bottom;

        top = includeVerticalPadding ? parent.getPaddingTop() : 0;
        bottom = includeVerticalPadding ? parent.getHeight() - parent.getPaddingBottom() : parent.getHeight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, right 300, rightMargin 0 and translationX 10.4 round to left 310, and
            // the strip then ends at 310 plus dividerSize.
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            // The horizontal strip's width comes from dividerSize.
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Every item gets the gap, the last one included, so space is also reserved after the final
     * row or column.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
