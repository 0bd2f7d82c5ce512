package me.core.app.im.view.drag;

import android.widget.AbsListView;

/**
 * Tells a DragTopLayout whether dragging may move its content: only while the list in it is
 * scrolled to its very top.
 */
public class DragScrollHelper {
    public static boolean getTouchMode(AbsListView view) {
        if (view.getChildCount() == 0) {
            return true;
        }
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }
}
