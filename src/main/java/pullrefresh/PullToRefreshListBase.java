package pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import refresh.RefreshBase;

/**
 * Wraps a list and starts a refresh when the user drags past its top, or past its bottom when
 * pull-up is enabled and a loading view below the list has a height (setRefreshingHeight). While a
 * pull-up refresh runs, the wrapper is scrolled by that height to show the loading view.
 */
public abstract class PullToRefreshListBase extends LinearLayout {
    private final ListView refreshableView;
    private RefreshBase.OnRefreshListener refreshListener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean pullUpEnabled = true;
    private boolean refreshing;
    private int refreshingHeight;
    private float downY;
    private final int touchSlop;

    public PullToRefreshListBase(Context context) {
        this(context, null);
    }

    public PullToRefreshListBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // setOnScrollListener only keeps the listener, so it is not called at the moment it is set.
        refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    public abstract ListView createRefreshableView(Context context, AttributeSet attrs);

    public ListView getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(RefreshBase.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setPullUpEnable(boolean enabled) {
        pullUpEnabled = enabled;
    }

    public void setRefreshingHeight(int height) {
        refreshingHeight = height;
    }

    public void setEmptyView(View emptyView) {
        if (refreshableView instanceof EmptyViewAccessor) {
            ((EmptyViewAccessor) refreshableView).setEmptyViewInternal(emptyView);
        } else {
            refreshableView.setEmptyView(emptyView);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && refreshListener != null) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
                startRefresh(0);
            } else if (dy < -touchSlop && pullUpEnabled && refreshingHeight > 0 && !refreshableView.canScrollVertically(1)) {
                startRefresh(refreshingHeight);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startRefresh(int scroll) {
        refreshing = true;
        scrollTo(0, scroll);
        refreshListener.onRefresh();
    }
}
