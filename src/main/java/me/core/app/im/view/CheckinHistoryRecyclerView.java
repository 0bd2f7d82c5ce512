/*
 * A RecyclerView with no behavior of its own; the constructors and the scroll-offset override only
 * pass through to the superclass.
 */
package me.core.app.im.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CheckinHistoryRecyclerView extends RecyclerView {
    public CheckinHistoryRecyclerView(Context context) {
        super(context);
    }

    public CheckinHistoryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckinHistoryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return super.computeHorizontalScrollOffset();
    }
}
