/*
 * A transparent FrameLayout that takes over a touch gesture once the finger has moved right past a
 * threshold from where it went down. Until then, onInterceptTouchEvent leaves events to the
 * children. Once it sets the intercepting flag, the rest of the gesture is claimed, and
 * onTouchEvent consumes it and clears the flag on release.
 */
package me.core.app.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GoBackInterceptLayout extends FrameLayout {
    private   float downX = 0.0f;
    /**
     * A distance in pixels, compared against MotionEvent x coordinates.
     */
    private final float interceptThreshold = 25.0f; // intercept when moved right by more than 25

    public interface OnGoBackListener {
    }
    
    private boolean intercepting = false;
    
    public void setGoBackInterceptLayoutListener(OnGoBackListener listener) {
    }

    public GoBackInterceptLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public GoBackInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public GoBackInterceptLayout(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GoBackInterceptLayout(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK)  == MotionEvent.ACTION_DOWN) {
        	// Resetting here ensures a gesture never inherits the state of the previous one.
        	downX = ev.getX();
        	intercepting = false;
        	return false;
        }
    	else if ((ev.getAction() & MotionEvent.ACTION_MASK)  == MotionEvent.ACTION_MOVE) {
            float upX = ev.getX();
    		// Positive when the finger has moved left. downX is not updated here, so the distance
    		// is always measured from the down point. Example: a down at 100 followed by a move to
    		// 130 gives -30, which passes -25 and starts interception; a move to 120 gives -20 and
    		// does not.
    		float offsetX = (downX - upX);

    		if (offsetX < -interceptThreshold) {
    			intercepting = true;
    		}

    		// Once set, intercepting stays true for the rest of the gesture. It is cleared on UP in
    		// onTouchEvent and on the next DOWN.
    		if (intercepting) {
    			return true;
    		}
    		else {
    			return false;
    		}

        }
        else if ((ev.getAction() & MotionEvent.ACTION_MASK)  == MotionEvent.ACTION_UP) {
        	if (intercepting) {
        		return true;
        	}
        	else {
        		return false;
        	}
        }
    	else {
    		return false;
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Without interception nothing is consumed here, so a DOWN that no child takes is not
    	// followed by further events to this view.
    	if (!intercepting) {
    		return false;
    	}

        if ((event.getAction() & MotionEvent.ACTION_MASK)  == MotionEvent.ACTION_DOWN) {
        	downX = event.getX();
            return true;
        }
        else if ((event.getAction() & MotionEvent.ACTION_MASK)  == MotionEvent.ACTION_MOVE) {
        	downX = event.getX();
        	return true;
        }
        else if ((event.getAction() & MotionEvent.ACTION_MASK)  == MotionEvent.ACTION_UP) {
        	 event.getX();
        	 
        	 intercepting = false;
        	 downX = 0;
        	 return true;
        }
    	else {
    		return false;
    	}
    }





}
