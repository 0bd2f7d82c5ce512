package profilebase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import base.AdConfigParam;
import focus.ItemProfileFocus;

/** A profile row that can be edited; it tells its listener, by its key, when editing starts or stops. */
public abstract class ItemProfileBase extends AdConfigParam implements View.OnClickListener {
    public boolean isCurrentEdit;
    public int itemKey;
    public ItemProfileFocus.ItemProfileFocusListener focusListener;

    public ItemProfileBase(Context context) {
        super(context);
    }

    public ItemProfileBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemProfileFocusListener(ItemProfileFocus.ItemProfileFocusListener listener, int itemKey) {
        this.focusListener = listener;
        this.itemKey = itemKey;
    }

    public void setOnItemProfileFocus(int itemKey, boolean focus) {
        if (focusListener != null) {
            focusListener.onItemProfileFocus(itemKey, focus);
        }
    }

    public abstract void focusChange(boolean isFocus);

    @Override
    public void onClick(View v) {
    }
}
