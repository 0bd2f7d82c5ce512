/*
 * Turns a zoomable scroll view into a pull-to-refresh cover. Each setZoom call rotates a refresh
 * button in proportion to the zoom. replyImage then either snaps the button back or, once it has
 * turned at least 90 degrees, spins it, asks the LoadListener to load and arms a 30 second
 * timeout. reset is the shared way back to idle and clears the flag, spin, icon, rotation and
 * pending timeout. The button must be supplied through setRefreshButton before any zoom,
 * replyImage or reset call, and touch interception lets mostly sideways drags reach child views.
 */
package me.core.app.im.newprofile.view;

import app.telbezo.views.ZoomScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import me.elrania.app.im.core.R;

public class ProfileCoverScrollView extends ZoomScrollView {
    public Animation rotateAnimation;
    public ImageView refreshButton;
    /**
     * True from the start of a load until reset; while set, zoom changes and further replyImage
     * calls leave the button alone.
     */
    public boolean refreshing;
    public LoadListener loadListener;
    public float lastY;
    public float lastX;
    public float totalDx;
    public float totalDy;
    public Runnable timeoutRunnable;

    public ProfileCoverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One counter-clockwise turn about the button's centre every 800 ms, at a constant rate,
        // repeating until reset clears it.
        rotateAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(800);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Runs only if nothing calls reset within 30 seconds of startLoad; reset removes it, so an
        // earlier reset keeps onLoadTimeout from being called.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                reset();
                if (loadListener != null) {
                    loadListener.onLoadTimeout();
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDx = 0;
                totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // Travel is summed as absolute steps, so back-and-forth motion still counts. For
                // example, moves of (10, 3) then (-6, 2) give totalDx 16 and totalDy 5, so this
                // view does not intercept and the gesture goes to the children.
                totalDx += Math.abs(curX - (float) lastX);
                totalDy += Math.abs(curY - (float) lastY);
                lastX = curX;
                lastY = curY;
                if (totalDx > totalDy) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void replyImage() {
        super.replyImage();
        // A load already running keeps its spin and its timeout.
        if (refreshing) {
            return;
        }
        // A pull that turned the button less than a quarter turn only restores the idle look and
        // starts no load.
        if (refreshButton.getRotation() < 90) {
            reset();
        } else {
            refreshing = true;
            refreshButton.setImageResource(R.drawable.profile_refresh_icon);
            refreshButton.startAnimation(rotateAnimation);
            // With no listener the button spins with no load and no timeout until reset is called.
            if (this.loadListener != null) {
                this.loadListener.startLoad();
                this.postDelayed(timeoutRunnable, 30 * 1000);
            }
        }
    }

    public void reset() {
        refreshing = false;
        refreshButton.clearAnimation();
        refreshButton.setImageResource(R.drawable.more_profile);
        refreshButton.setRotation(0);
        removeCallbacks(timeoutRunnable);
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setRefreshButton(ImageView refreshButton) {
        this.refreshButton = refreshButton;
    }

    @Override
    public void setZoom(float zoom) {
        super.setZoom(zoom);
        if (refreshing) {
            return;
        }
        // A zoom of zero or less restores the idle state instead of rotating.
        if (zoom > 0) {
            refreshButton.setImageResource(R.drawable.profile_refresh_icon);
        } else {
            reset();
            return;
        }
        // Pivot at the centre so setRotation spins the icon in place.
        refreshButton.setPivotX(refreshButton.getWidth() / 2.0f);
        refreshButton.setPivotY(refreshButton.getHeight() / 2.0f);
        // Rotation grows linearly over the inherited span zoomWidth minus zoomHeight and is capped
        // at a full turn. With a span of 200, a zoom of 50 gives 90 degrees and a zoom of 300
        // gives 360.
        float rotateDegree = 360 * Math.min(zoom, zoomWidth - zoomHeight) / (zoomWidth - zoomHeight);
        refreshButton.setRotation(rotateDegree);
    }


    /**
     * Callbacks for the load that a completed pull starts and for the 30 second limit on it.
     */
    public interface LoadListener {
        void startLoad();

        void onLoadTimeout();
    }
}
