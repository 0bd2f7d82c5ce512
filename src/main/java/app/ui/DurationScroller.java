/*
 * Scroller whose startScroll always uses the duration given to its constructor, whichever overload
 * is called.
 */
package app.ui;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller with customized duration
 *
 */
public class DurationScroller extends Scroller {

    public int duration;

    public DurationScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored here, so callers cannot override the fixed duration per
        // scroll.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
