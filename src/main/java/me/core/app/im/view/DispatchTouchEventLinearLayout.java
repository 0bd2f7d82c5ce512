/*
 * A LinearLayout whose touch delivery can be switched off. While disabled, dispatchTouchEvent
 * reports every event as handled without passing it to itself or its children, so the whole
 * subtree ignores touches. setDispatchTouchEvent toggles this, and it starts enabled.
 */
package me.core.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DispatchTouchEventLinearLayout extends LinearLayout {
    private boolean dispatchEnabled = true;

    public DispatchTouchEventLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DispatchTouchEventLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchTouchEventLinearLayout(Context context) {
        super(context);
    }
    @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
        /*
         * returns true without dispatching when dispatch is disabled
		 */
        if (dispatchEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        else {
            // Returning true still claims the gesture, so parent views treat it as consumed and do
            // not handle it themselves.
            return true;
        }
    }

    public boolean isDispatchTouchEvent() {
        return dispatchEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void setDispatchTouchEvent(boolean dispatchTouchEvent) {
        this.dispatchEnabled = dispatchTouchEvent;
    }
}
