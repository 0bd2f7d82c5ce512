/*
 * Wraps Android's OverScroller behind an abstract fling API, so callers depend only on fling,
 * computeScrollOffset, forceFinished and the position getters. A caller starts a fling, then keeps
 * calling computeScrollOffset and reads getCurrX/getCurrY while it returns true. The nested
 * implementation passes every call straight to its single OverScroller.
 */
package app.animation;

import android.content.Context;
import android.widget.OverScroller;

/**
 * Fling scroller 抽象,默认实现基于 {@link OverScroller}。
 */
public abstract class FlingScroller {

    /**
     * 创建基于 OverScroller 的实现。
     *
     * @param context Context
     */
    public static FlingScroller create(Context context) {
        // Each call builds a new implementation with its own OverScroller, so instances share no
        // scroll state.
        return new OverScrollerImpl(context);
    }

    /** 开始 fling。 */
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    /**
     * 计算当前滚动位置。
     *
     * @return `true` 还在滚动中;`false` 已结束。
     */
    public abstract boolean computeScrollOffset();

    /** 强制设置滚动结束状态。 */
    public abstract void forceFinished(boolean immediately);

    public abstract int getCurrX();

    public abstract int getCurrY();

    // OverScroller 实现 

    public static class OverScrollerImpl extends FlingScroller {

        /**
         * This OverScroller holds the position and velocity for this instance only; it is public
         * and can be replaced from outside.
         */
        public OverScroller scroller;

        public OverScrollerImpl(Context context) {
            this.scroller = new OverScroller(context);
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
        }

        @Override
        public boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        @Override
        public void forceFinished(boolean immediately) {
            scroller.forceFinished(immediately);
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }
    }
}
