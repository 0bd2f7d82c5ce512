package me.core.app.im.view.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import me.elrania.app.im.core.R;

/**
 * Two children: a top view and the content below it. Dragging the content down shows the top
 * view, dragging it up hides it again; closeTopView hides it from code. Dragging is taken only
 * while the touch mode is on (the content list is at its top).
 */
public class DragTopLayout extends FrameLayout {
    private final int touchSlop;
    private boolean touchMode = true;
    private boolean open;
    private float downY;
    private float lastY;
    private boolean dragging;
    private int offset;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragTopLayout);
        open = a.getBoolean(R.styleable.DragTopLayout_dtlOpen, true);
        a.recycle();
    }

    private View topView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View contentView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int topHeight() {
        View top = topView();
        return top == null ? 0 : top.getMeasuredHeight();
    }

    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    public void closeTopView(boolean animate) {
        open = false;
        moveContentTo(0, animate);
    }

    private void moveContentTo(int target, boolean animate) {
        offset = target;
        View content = contentView();
        if (content == null) {
            return;
        }
        float y = target - topHeight();
        if (animate) {
            content.animate().translationY(y).setDuration(200).start();
        } else {
            content.setTranslationY(y);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = contentView();
        if (content != null) {
            int h = topHeight();
            content.layout(content.getLeft(), h, content.getRight(), h + content.getMeasuredHeight());
            offset = open ? h : 0;
            content.setTranslationY(offset - h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchMode || contentView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && ((dy > 0 && offset < topHeight()) || (dy < 0 && offset > 0))) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = Math.max(0, Math.min(topHeight(), offset + (int) (ev.getY() - lastY)));
                lastY = ev.getY();
                moveContentTo(target, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                open = offset > topHeight() / 2;
                moveContentTo(open ? topHeight() : 0, true);
                break;
            default:
                break;
        }
        return true;
    }
}
