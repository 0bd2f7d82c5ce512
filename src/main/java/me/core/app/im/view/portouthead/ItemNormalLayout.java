/*
 * A settings-style row with a left label and optional divider, both taken from XML attributes, and
 * right-hand text that callers set at run time. The constructor reads text_left and has_divide and
 * recycles the TypedArray before initView, because initView applies those values while it inflates
 * the row.
 */
package me.core.app.im.view.portouthead;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import me.elrania.app.im.core.R;

public class ItemNormalLayout extends FrameLayout {

    /**
     * Kept so that inflation and the colour lookup in setRightTextColor use the constructor's
     * context.
     */
    public Context context;

    public String leftText;

    public boolean hasDivide;

    public TextView rightTextView;

    public ItemNormalLayout(@NonNull Context context) {
        this(context, null);
    }

    public ItemNormalLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemNormalLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ItemNormalView);
        leftText = a.getString(R.styleable.ItemNormalView_text_left);
        hasDivide = a.getBoolean(R.styleable.ItemNormalView_has_divide, false);
        a.recycle();
        initView();
    }

    public void initView() {
        // Inflates with this view as the root, so the layout's children become children of this
        // FrameLayout and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_ll_normal, this);
        TextView tvLeft = this.findViewById(R.id.tv_left);
        rightTextView = this.findViewById(R.id.tv_right);
        View view = this.findViewById(R.id.view_divide);
        tvLeft.setText(leftText);
        view.setVisibility(hasDivide ? VISIBLE : GONE);
    }

    /**
     * rightTextView is assigned only in initView, which the constructor calls, so both setters can
     * be used on any constructed instance.
     */
    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    public void setRightTextColor(int color) {
        // color is a colour resource id resolved through ContextCompat, not an ARGB value.
        rightTextView.setTextColor(ContextCompat.getColor(context, color));
    }
}
