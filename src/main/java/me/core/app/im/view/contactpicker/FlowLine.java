/*
 * Tracks one row or column of a flow layout: the views placed on it, how far it reaches along the
 * main axis, and how thick it is on the cross axis. The layout asks fitsInLine before adding a
 * view, then addView or addViewAt moves mainStart and mainEnd forward and widens the cross sizes
 * to the largest child. The offset shifts and the two setters let the layout move or resize the
 * line later while keeping the spans it has already measured.
 */
package me.core.app.im.view.contactpicker;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlowLine {

	/**
	 * The main-axis limit that fitsInLine compares mainEnd against.
	 */
	public final int maxSize;

	/**
	 * After each addViewAt, mainStart holds where the last added view begins and mainEnd where it
	 * ends with its margins.
	 */
	public int mainStart;
	public int mainEnd;
	public int mainOffset = 0;
	/**
	 * Both cross sizes only grow as views are added; crossSizeWithMargins also counts each view's
	 * cross margin.
	 */
	public int crossSize;
	public int crossSizeWithMargins;
	public int crossOffset = 0;
	public final List<View> views = new ArrayList<View>();
	public final FlowLayoutAttributes attributes;

	public FlowLine(int maxSize, FlowLayoutAttributes attributes) {
		this.maxSize = maxSize;
		this.attributes = attributes;
	}

	public void shiftCrossOffset(int offset) {
		crossOffset += offset;
	}

	public void shiftMainOffset(int offset) {
		mainOffset += offset;
	}

	public void addViewAt(int index, View view) {
		// The view's layout params must be FlowLayout.LayoutParams, or this cast throws.
		FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) view.getLayoutParams();
        views.add(index, view);
        // The view starts after the previous one plus its start margin; getMainEndMargin is its
        // size plus end margin. For example, with mainEnd 100, start margin 5 and 8 after that,
        // mainStart becomes 105 and mainEnd becomes 113.
        mainStart = mainEnd;
        mainStart += layoutParams.getMainStartMargin();
        mainEnd = mainStart + layoutParams.getMainEndMargin();
        crossSizeWithMargins = Math.max(crossSizeWithMargins,
                layoutParams.getCrossSize() + layoutParams.getCrossMargin());
        crossSize = Math.max(crossSize, layoutParams.getCrossSize());
	}

	public void addView(View view) {
		addViewAt(views.size(), view);
	}

    public boolean fitsInLine(View view) {
        // orientation 0 is horizontal
        int viewMainSize = (attributes.getOrientation() == 0)
                ? view.getMeasuredWidth()
                : view.getMeasuredHeight();
        // Margins are not counted here; with mainEnd 90 and maxSize 100, a view 10 wide fits (100
        // <= 100) but one 11 wide does not.
        return mainEnd + viewMainSize <= maxSize;
    }

	public int getMainStart() {
		return mainStart;
	}

	public int getCrossOffset() {
		return crossOffset;
	}

	public int getMainOffset() {
		return mainOffset;
	}

	public int getCrossSizeWithMargins() {
		return crossSizeWithMargins;
	}

	public List<View> getViews() {
		return views;
	}

    /**
     * Keeps the span between mainStart and mainEnd: with 105 and 113, setMainStart(20) gives
     * mainEnd 28.
     */
    public void setMainStart(int mainStart) {
        int lineSize = mainEnd - this.mainStart;
        this.mainStart = mainStart;
        this.mainEnd = mainStart + lineSize;
    }

    /**
     * Keeps the margin gap: with crossSizeWithMargins 30 and crossSize 24, setting 40 makes
     * crossSize 34.
     */
    public void setCrossSizeWithMargins(int crossSizeWithMargins) {
        int widthMargins = this.crossSizeWithMargins - crossSize;
        this.crossSizeWithMargins = crossSizeWithMargins;
        this.crossSize = crossSizeWithMargins - widthMargins;
    }
}
