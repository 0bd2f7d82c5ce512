package pullrefresh;

import android.view.View;

/** A list whose empty view is managed by its pull-to-refresh wrapper. */
public interface EmptyViewAccessor {
    void setEmptyView(View emptyView);

    /** Sets the empty view on the list itself, bypassing the wrapper. */
    void setEmptyViewInternal(View emptyView);
}
