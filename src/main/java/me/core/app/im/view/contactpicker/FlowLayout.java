package me.core.app.im.view.contactpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.core.R;

/**
 * Lays its children out one after another along a line (left to right, or top to bottom for
 * vertical orientation) and starts a new line when the next child does not fit or asks for one
 * (layout_newLine).
 */
public class FlowLayout extends ViewGroup {
    public final FlowLayoutAttributes attributes;
    private final List<FlowLine> lines = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        attributes = new FlowLayoutAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = attributes.getOrientation() == 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int mainMode = MeasureSpec.getMode(horizontal ? widthMeasureSpec : heightMeasureSpec);
        int maxSize = mainMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : (horizontal ? widthSize : heightSize);

        lines.clear();
        FlowLine line = new FlowLine(maxSize, attributes);
        lines.add(line);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.horizontal = horizontal;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            lp.measuredWidth = child.getMeasuredWidth();
            lp.measuredHeight = child.getMeasuredHeight();
            if (!line.getViews().isEmpty() && (lp.newLine || !line.fitsInLine(child))) {
                line = new FlowLine(maxSize, attributes);
                lines.add(line);
            }
            line.addView(child);
            lp.mainPosition = line.getMainStart();
        }

        int crossTotal = 0;
        int mainMax = 0;
        for (FlowLine l : lines) {
            l.shiftCrossOffset(crossTotal);
            crossTotal += l.getCrossSizeWithMargins();
            mainMax = Math.max(mainMax, l.mainEnd);
        }
        int contentWidth = horizontal ? mainMax : crossTotal;
        int contentHeight = horizontal ? crossTotal : mainMax;
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (FlowLine line : lines) {
            for (View child : line.getViews()) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int main = lp.mainPosition;
                int cross = line.getCrossOffset() + (lp.horizontal ? lp.topMargin : lp.leftMargin);
                int left = getPaddingLeft() + (lp.horizontal ? main : cross);
                int top = getPaddingTop() + (lp.horizontal ? cross : main);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Margins and the layout_newLine flag of one child, plus where the layout put it along the
     * line.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public boolean newLine;
        boolean horizontal = true;
        int mainPosition;
        int measuredWidth;
        int measuredHeight;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            newLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }

        /** The margin before the view along the line. */
        public int getMainStartMargin() {
            return horizontal ? leftMargin : topMargin;
        }

        /** The room the view takes after its start margin: its size plus its end margin. */
        public int getMainEndMargin() {
            return horizontal ? measuredWidth + rightMargin : measuredHeight + bottomMargin;
        }

        public int getCrossSize() {
            return horizontal ? measuredHeight : measuredWidth;
        }

        public int getCrossMargin() {
            return horizontal ? topMargin + bottomMargin : leftMargin + rightMargin;
        }
    }
}
