/*
 * A RelativeLayout that can take over all touch events from its children. While
 * setShouldIntercept(true) is in effect, onInterceptTouchEvent claims every event; otherwise the
 * default decision applies. Each decision and each change of the flag is logged.
 */
package me.core.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import me.syvovik.app.im.log.TZLog;

public class GestureControlLayout extends RelativeLayout {

    private static final String TAG = "GestureControlLayout";

    private boolean shouldIntercept = false;

    public GestureControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnGestureClickListener {
    }

    public OnGestureClickListener getGestureControlLayoutClickListener() {
        return null;
    }
    
    public void setGestureControlLayoutClickListener(OnGestureClickListener gestureControlLayoutClickListener) {
        
    }

    public boolean isShouldIntercept() {
        return shouldIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        TZLog.i(TAG, "onInterceptTouchEvent mShouldIntercept" + shouldIntercept);
        if (!shouldIntercept) {
            boolean intercept = super.onInterceptTouchEvent(ev);
            TZLog.i(TAG, "onInterceptTouchEvent return = " + intercept);
            return intercept;
        }
        else {
            TZLog.i(TAG, "onInterceptTouchEvent return = true");
            // Returning true sends this event and the rest of the gesture to this layout's
            // onTouchEvent; a child already holding the gesture gets ACTION_CANCEL.
            return true;
        }
    }

    public void setShouldIntercept(boolean shouldIntercept) {
        TZLog.i(TAG, "setShouldIntercept mShouldIntercept = " + shouldIntercept);
        this.shouldIntercept = shouldIntercept;
    }

}
