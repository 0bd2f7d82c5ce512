package me.core.app.im.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.pulltorefresh.PullToRefreshListView;

/**
 * the layout for overlay
 */
public class MessageChatInterceptAbsLayout extends AbsoluteLayout {

    /**
     * the distance of finger move
     */
    public int moveDistance;

    /**
     * Top of the app wall in this layout: the list view's height, so the wall sits just below the
     * list. Zero means it has not been measured yet, and the next dispatched touch measures it.
     */
    public int wallY = 0;

    /**
     * backup wall layout distance
     */
    public int savedWallY = 0;

    /**
     * init touch down y position
     */
    public int downY = 0;

    /**
     * last move y axis position
     */
    public int lastY = 0;


    /**
     * the slide range of y axis
     */
    public int slideRange = 0;

    /**
     * Drives the snap animation after a drag. It is non-null only while that animation runs.
     */
    public SnapTimer snapTimer;

    /**
     * default is true
     * at the time of handling anim, the value is false
     * touch event is forbidden
     */
    public boolean touchEnabled = true;

    /**
     * the time of down
     */
    public long downTime = 0;


    /**
     * the wall layout
     */
    public RelativeLayout appWallLayout;

    /**
     * the message chat list view
     */
    public PullToRefreshListView listView;
    public MessageChatActivity chatActivity;

    /**
     * Drives the animation that slides the wall back out of sight. It is non-null only while that
     * animation runs.
     */
    public AutoCloseTimer autoCloseTimer;
    /**
     * whether the app wall layout can be shown
     */
    public  boolean canShowAppWall = false;

    public void setCanShowAppWallLayout(boolean bol) {
        canShowAppWall = bol;
    }

    /**
     * if 5s later no touch event hit, then run the auto anim
     */
    public Handler showHandler=new Handler(Looper.getMainLooper()) {
        // While a snap or close animation holds touches off, this retries every 100 ms. Otherwise
        // it restarts the close animation from the current position.
        public void handleMessage(Message msg) {

            if(!touchEnabled){
                sendEmptyMessageDelayed(0, 100);

            }else{
                if(autoCloseTimer!=null){
                    autoCloseTimer.cancel();
                    autoCloseTimer=null;
                    touchEnabled=true;
                }
                autoCloseTimer = new AutoCloseTimer();
                autoCloseTimer.startAnimation();
            }
        }
    };

    /**
     * Instantiates a new message chat abs layout.
     *
     * @param context the context
     */
    public MessageChatInterceptAbsLayout(Context context) {
        super(context);
        // A 50 dp slide range. At a density of 2.0 this is 100 px, so with wallY = 1000 the wall
        // moves between y 900 and 1000 and the list between -100 and 0.
        slideRange = ToolsForAll.dip2px(context, 50);
    }

    /**
     * Instantiates a new message chat abs layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MessageChatInterceptAbsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slideRange = ToolsForAll.dip2px(context, 50);
    }

    /**
     * Instantiates a new message chat abs layout.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public MessageChatInterceptAbsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        slideRange = ToolsForAll.dip2px(context, 50);
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without an app wall, touches take the normal path and none of the sliding logic runs.
        if (!canShowAppWall) {
            return super.dispatchTouchEvent(ev);
        }
        // The list height is read lazily here because it is zero before layout. savedWallY keeps
        // only the first reading, for hideAppWallLayout.
        if (wallY == 0 || (ev.getAction() == MotionEvent.ACTION_DOWN && appWallLayout.getVisibility() == View.GONE)) {
            if (savedWallY == 0) {
                savedWallY = listView.getHeight();
            }
            wallY = listView.getHeight();
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) appWallLayout.getLayoutParams();
            lp.y = wallY;
            appWallLayout.setLayoutParams(lp);
            appWallLayout.setVisibility(View.VISIBLE);
        }

        // Returning false swallows every event while an animation owns the positions.
        if (!touchEnabled) {
            return false;
        }
        // Any touch cancels a pending auto close.
        showHandler.removeMessages(0);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            downY = (int) ev.getRawY();
            lastY = (int) ev.getRawY();
            downTime = System.currentTimeMillis();
            moveDistance = 0;
            // Children still get the down event, so taps and list scrolling keep working.
            super.dispatchTouchEvent(ev);
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int my = (int) ev.getRawY();
            int dy = my - lastY;

            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) appWallLayout.getLayoutParams();
            // While the wall is fully hidden, a downward move or a list that is not at its bottom
            // scrolls the list normally. Only an upward move at the bottom starts pulling the wall
            // up.
            if (lp.y >= wallY && (my >= lastY || !chatActivity.isListViewBottom())) {
                super.dispatchTouchEvent(ev);
                lastY = (int) ev.getRawY();
                return true;
            }

            // Once the pull has gone 5 px from the down point, children get a cancel so no item
            // stays pressed.
            if (moveDistance < 5 && Math.abs(downY - my) >= 5) {
                moveDistance = Math.abs(downY - my);
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }

            // The wall and the list move by the same dy and are clamped to the same range, so the
            // two stay joined.
            lp.y += dy;
            if (lp.y < wallY - slideRange) {
                lp.y = wallY - slideRange;
            } else if (lp.y > wallY) {
                lp.y = wallY;
            }

            appWallLayout.setLayoutParams(lp);
            lp = (AbsoluteLayout.LayoutParams) listView.getLayoutParams();
            lp.y += dy;

            if (lp.y < -slideRange) {
                lp.y = -slideRange;
            } else if (lp.y > 0) {
                lp.y = 0;
            }
            listView.setLayoutParams(lp);
            lastY = (int) ev.getRawY();
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) appWallLayout.getLayoutParams();
            moveDistance = Math.abs((int) (downY - ev.getRawY()));

            // Releasing with the wall partly shown snaps it open or closed. At rest, the up event
            // goes to the children.
            if (lp.y < wallY) {
                if (snapTimer != null) {
                    snapTimer.cancel();
                    snapTimer = null;
                    touchEnabled = true;
                }
                snapTimer = new SnapTimer();
                snapTimer.startSnap();

                //a short move counts as a tap, so pass the up event on
                if(moveDistance < 5){
                    showHandler.sendEmptyMessageDelayed(0, 5000);
                    super.dispatchTouchEvent(ev);
                    return true;
                }

                // With no touch for 5 s, the wall slides back down.
                showHandler.sendEmptyMessageDelayed(0, 5000);
                return true;
            } else {
                super.dispatchTouchEvent(ev);
                return true;
            }

        } else {
            // A cancel is passed on so children can reset. Other actions are consumed and never
            // reach the children.
            if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                super.dispatchTouchEvent(ev);
            }
            return true;
        }
    }

    /**
     * The Class SnapTimer.
     *
     */
    public class SnapTimer extends  Timer{

        /**
         * the direction of slide up or down
         * true indicate up
         */
        public  boolean  movingUp = false;
        /**
         * Instantiates a new snap timer.
         */
        public SnapTimer() {
            super();
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) appWallLayout.getLayoutParams();
            // The snap direction is decided by the midpoint of the range. With wallY = 1000 and
            // slideRange = 100, y 940 snaps up. Exactly 950 leaves movingUp false and snaps down.
            int halfHeight = wallY -slideRange/2;
            if (lp.y < halfHeight ) {
                movingUp = true;
            } else if (lp.y > halfHeight) {
                movingUp = false;
            }
        }

        /**
         * Start snap.
         *
         */
        public void startSnap() {
            // The ticks fire every 16 ms on the Timer thread. The handler applies each step on the
            // main looper, so the views are changed only on the UI thread.
            schedule(animTask, 0, 16);
            touchEnabled = false;
        }

        /** The anim handler. */
        public Handler animHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (snapTimer != SnapTimer.this) {
                    return;
                }
                // Each step moves 10 px. The clamps stop it exactly at either end.
                int dy = 10;
                if (movingUp) {
                    dy = -10;
                }

                boolean end = false;
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) appWallLayout.getLayoutParams();
                lp.y += dy;
                if (lp.y < wallY - slideRange) {
                    lp.y = wallY - slideRange;
                    end = true;
                } else if (lp.y > wallY) {
                    lp.y = wallY;
                    end = true;
                }
                appWallLayout.setLayoutParams(lp);

                lp = (AbsoluteLayout.LayoutParams) listView.getLayoutParams();
                lp.y += dy;
                if (lp.y < -slideRange) {
                    lp.y = -slideRange;
                    end = true;
                } else if (lp.y > 0) {
                    lp.y = 0;
                    end = true;
                }
                listView.setLayoutParams(lp);
                // The animation ends as soon as either view reaches its bound, and touches are
                // allowed again.
                if (end) {
                    touchEnabled = true;
                    SnapTimer.this.cancel();
                    snapTimer = null;
                }
            }
        };

        /** The anim task. */
        public TimerTask animTask = new TimerTask() {
            @Override
            public void run() {
                animHandler.sendEmptyMessage(0);
            }
        };
    }

    /**
     * Moves the wall and the list down 10 px per tick until the wall is back at wallY and the list
     * at y 0.
     */
    public class AutoCloseTimer extends Timer {

        /**
         * Start anim
         */
        public void startAnimation() {
            schedule(animTask, 0, 16);
            touchEnabled = false;
        }

        /** The anim handler. */
        public Handler animHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (autoCloseTimer != AutoCloseTimer.this) {
                    return;
                }
                boolean end=false;
                int dy = 10;
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) appWallLayout.getLayoutParams();
                lp.y += dy;
                if (lp.y > wallY) {
                    lp.y = wallY;
                    end=true;
                }
                appWallLayout.setLayoutParams(lp);

                lp = (AbsoluteLayout.LayoutParams) listView.getLayoutParams();
                lp.y+=dy;

                if(lp.y>0){
                    lp.y=0;
                    end=true;
                }

                listView.setLayoutParams(lp);

                if(end){
                    touchEnabled = true;
                    AutoCloseTimer.this.cancel();
                    autoCloseTimer = null;
                }

            }
        };

        /** The anim task. */
        public TimerTask animTask = new TimerTask() {
            @Override
            public void run() {
                animHandler.sendEmptyMessage(0);
            }
        };
    }

    /**
     * Hide app wall layout.
     *
     * @param immediately the immediately
     */
    public void hideAppWallLayout(boolean immediately) {
        // Restores the first measured wall position, even if the list height has changed since.
        if (savedWallY > 0) {
            wallY = savedWallY;
        }
        appWallLayout.setVisibility(View.GONE);

        // Any running animation is stopped before positions are changed, so two timers never move
        // the views at once.
        if (snapTimer != null) {
            snapTimer.cancel();
            snapTimer = null;
            touchEnabled = true;
        }
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
            autoCloseTimer = null;
            touchEnabled = true;
        }

        if (immediately) {
            // Starts the animated close right away, without waiting for the 5 s delay.
            showHandler.sendEmptyMessage(0);
        } else {
            // Otherwise both views jump straight to their rest positions, with no animation.
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) appWallLayout.getLayoutParams();
            lp.y = wallY;
            appWallLayout.setLayoutParams(lp);

            lp = (AbsoluteLayout.LayoutParams) listView.getLayoutParams();
            lp.y = 0;
            listView.setLayoutParams(lp);
            touchEnabled = true;
        }
    }

    public void resetAppWallLayout() {
        // Zeroing both values makes the next touch measure the list height again.
        wallY = 0;
        savedWallY = 0;
        appWallLayout.setVisibility(View.GONE);
        hideAppWallLayout(false);
    }

    /**
     * Sets the app wall layout.
     *
     * @param appWallLayout the new app wall layout
     */
    public void setAppWallLayout(RelativeLayout appWallLayout) {
        this.appWallLayout = appWallLayout;
    }

    /**
     * Sets the pull to refresh list view.
     *
     * @param listView the new pull to refresh list view
     */
    public void setPullToRefreshListView(PullToRefreshListView listView) {
        this.listView = listView;
    }

    public void setMessageChatActivity(MessageChatActivity activity) {
        chatActivity = activity;
    }
}
