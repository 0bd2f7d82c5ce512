package me.core.app.im.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Tap-only profile item. Its onClick is empty, so the parent's edit toggle never runs and the text
 * cannot be edited in place.
 */
public class ItemProfileClick extends ItemProfileNormal {

    public ItemProfileClick(@NonNull Context context) {
        super(context);
    }

    public ItemProfileClick(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {

    }

    // Keeps all touches away from the children so the item acts as a single click target
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
