/*
 * A scroll view that stretches a header view when the user drags down from the top, then animates
 * it back on release. setZoomView records the header's rest height after layout. While dragging,
 * the header's layout height is the rest height plus half the drag distance. On release,
 * replyImage animates that extra height back to zero.
 */
package app.telbezo.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ZoomScrollView extends ScrollView {
    public View zoomView;
    public int zoomHeight;
    public int zoomWidth;

    public float touchStartY;
    public boolean pulling;

    public ZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Overscroll glow is turned off, and the stretching header gives the pull feedback
        // instead.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no header, or a hidden one, touches go straight to normal scrolling.
        if (zoomView == null || zoomView.getVisibility() == View.GONE) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pulling = false;
                // The spring-back runs only when the header is at or above its rest height.
                if (zoomView.getMeasuredHeight() >= zoomHeight) {
                    replyImage();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Pulling starts only at scroll position 0, and the start y is captured on the
                // first such move.
                if (pulling || getScrollY() == 0) {
                    if (!pulling) {
                        touchStartY = event.getY();
                    }

                    float pullDis = event.getY() - touchStartY;
                    if (pullDis >= 0) {
                        pulling = true;
                        // Half the finger travel: a 100 px drag makes the header 50 px taller.
                        setZoom(pullDis * 0.5f);
                    } else {
                        // Dragging back above the start point snaps a stretched header back to its
                        // rest height.
                        if (zoomView.getMeasuredHeight() > zoomHeight) {
                            setZoom(0);
                        }
                    }
                }
                break;
        }

        // While the header is taller than rest, the event is consumed without reaching ScrollView,
        // so the content does not scroll during a stretch.
        return zoomView.getMeasuredHeight() > zoomHeight || super.onTouchEvent(event);
    }

    public void replyImage() {
        float dis = zoomView.getMeasuredHeight() - zoomHeight;
        // The duration is half the extra height, in milliseconds: 80 px of extra height returns in
        // 40 ms.
        ValueAnimator va = ValueAnimator.ofFloat(dis, 0).setDuration((long) (dis * 0.5f));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoom((Float) animation.getAnimatedValue());
            }
        });
        va.start();
    }

    public void setZoom(float dis) {
        ViewGroup.LayoutParams vgParams = zoomView.getLayoutParams();
        vgParams.height = (int) (zoomHeight + dis);
        zoomView.setLayoutParams(vgParams);
    }

    public void setZoomView(View view) {
        zoomView = view;
        // Posted so the size is read after the view is measured; until then zoomHeight stays 0.
        zoomView.post(new Runnable() {
            @Override
            public void run() {
                zoomWidth = zoomView.getMeasuredWidth();
                zoomHeight = zoomView.getMeasuredHeight();
            }
        });
    }
}
