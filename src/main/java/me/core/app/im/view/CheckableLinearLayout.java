/*
 * A RelativeLayout that keeps a checked flag and passes every change to each direct child that is
 * itself Checkable.
 */
package me.core.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class CheckableLinearLayout extends RelativeLayout implements Checkable{

    public boolean checked = false;

    public CheckableLinearLayout(Context context) {
        this(context,null);
    }

    public CheckableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing and does not re-push it to children. Deeper
        // descendants are reached only if a direct Checkable child passes the state on itself.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = getChildAt(i);
                if (v instanceof Checkable) {
                    ((Checkable) v).setChecked(checked);
                }
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
