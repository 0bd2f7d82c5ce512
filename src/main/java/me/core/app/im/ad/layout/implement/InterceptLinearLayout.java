/*
 * A LinearLayout that can take touches away from its children. When shouldIntercept is set,
 * dispatchTouchEvent consumes every event and reports it as an outside touch. Otherwise each
 * ACTION_DOWN is tested against clickableRects, which hold fractions of the layout's width and
 * height. A press outside all of them is intercepted, so the children never get that gesture. The
 * listener is told of each press that reaches onInterceptTouchEvent and of each press it swallows.
 */
package me.core.app.im.ad.layout.implement;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import intercept.InterceptLayoutListener;
import me.syvovik.app.im.log.TZLog;

/*
  该layout的触摸事件会有一层拦截
 */
public class InterceptLinearLayout extends LinearLayout {

    public InterceptLayoutListener interceptListener = null;
    public List<RectF> clickableRects = new ArrayList<>();
    public boolean shouldIntercept = false;

    public InterceptLinearLayout(Context context) {
        super(context);
    }

    public InterceptLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before the normal dispatch, so while the flag is true no event of any kind
        // reaches the children or onInterceptTouchEvent. onOutsideTouch fires for each down, move
        // and up.
        if (shouldIntercept) {
            if (this.interceptListener != null) {
                this.interceptListener.onOutsideTouch();
            }
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            if (this.interceptListener != null) {
                this.interceptListener.onTouchDown();
            }

            // A null or empty list means no area limit, so the press goes on as usual.
            if (clickableRects == null || clickableRects.size() <= 0) {
                TZLog.i("InterceptLinearLayout", "onInterceptTouchEvent do not set any rect, do not intercept");
                return super.onInterceptTouchEvent(ev);
            }

            // 触摸点换算成相对于布局宽高的比例
            float x = ev.getX() / this.getWidth();
            // Example: a press at (300, 100) on a 600 by 400 layout becomes (0.5, 0.25), which
            // lies inside a rect of (0, 0, 0.75, 0.5), so it is passed on. A zero width or height
            // gives an infinite or NaN ratio that no rect contains.
            float y = ev.getY() / this.getHeight();

            for (RectF avalableRect : clickableRects) {
                if (avalableRect.contains(x, y)) {
                    TZLog.i("InterceptLinearLayout", "onInterceptTouchEvent is in available rect");
                    return super.onInterceptTouchEvent(ev);
                }
            }

            TZLog.i("InterceptLinearLayout", "onInterceptTouchEvent not in any available rect");

            if (this.interceptListener != null) {
                this.interceptListener.onOutsideTouch();
            }
            return true;
        } else {
            TZLog.i("InterceptLinearLayout", "onInterceptTouchEvent not adtion down");
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setClickableRectList(List<RectF> rectList) {
        this.clickableRects = rectList;
    }

    public void setInterceptLayoutListener(InterceptLayoutListener listener) {
        this.interceptListener = listener;
    }

    public void setShouldIntercept(boolean intercept) {
        shouldIntercept = intercept;
    }
}
