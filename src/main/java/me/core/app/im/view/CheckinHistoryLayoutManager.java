/*
 * A LinearLayoutManager whose smoothScrollToPosition uses a slower scroller that aligns the target
 * item's start edge horizontally.
 */
package me.core.app.im.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CheckinHistoryLayoutManager extends LinearLayoutManager {

    public CheckinHistoryLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel are 200 divided by density dpi; at 400 dpi that is 0.5 ms
                // per pixel, eight times slower than the library default of 25 per dpi.
                return 200f / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return CheckinHistoryLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int getHorizontalSnapPreference() {
                // -1 is SNAP_TO_START, so the target's start edge lines up with the parent's start
                // whichever way the list scrolls.
                return -1;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
