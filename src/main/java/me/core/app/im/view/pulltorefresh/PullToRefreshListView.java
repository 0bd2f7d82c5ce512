/*
 * Supplies a ListView as the refreshable child of the pull-to-refresh base class.
 * createRefreshableView builds an InnerListView. Its public setEmptyView routes the empty view to
 * the outer wrapper, while setEmptyViewInternal reaches ListView's own setEmptyView.
 */
package me.core.app.im.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import pullrefresh.EmptyViewAccessor;
import pullrefresh.PullToRefreshListBase;

public class PullToRefreshListView extends PullToRefreshListBase {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context) {
        super(context);
    }

    @Override
    public final ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new InnerListView(context, attrs);
        return lv;
    }

    /**
     * A non-static inner class, so it can reach the enclosing wrapper through
     * PullToRefreshListView.this.
     */
    public class InnerListView extends ListView implements EmptyViewAccessor {

        public InnerListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            // Only delegates to super; the override widens View's protected method to public.
            return super.getContextMenuInfo();
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Goes straight to ListView's implementation, because calling setEmptyView here would
            // route back to the wrapper.
            super.setEmptyView(emptyView);
        }
    }
}
