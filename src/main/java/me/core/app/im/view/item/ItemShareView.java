/*
 * Builds an icon-and-text share item from XML. The constructor reads the icon and text attributes,
 * recycles the array and inflates layout_checkin_share_item into itself. initView then binds the
 * children and applies the values through the public setters, and getShareText reads back whatever
 * textView shows.
 */
package me.core.app.im.view.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.elrania.app.im.core.R;

import org.apache.commons.lang.StringUtils;

public class ItemShareView extends LinearLayout {

    public Context context;
    public ImageView iconView;
    public TextView textView;
    public Drawable icon;
    public String text;

    public ItemShareView(@NonNull Context context) {
        this(context, null);
    }

    public ItemShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemShareView);
        // An attribute that resolves to nothing gives null, which the setters skip, so the
        // layout's defaults remain.
        icon = typedArray.getDrawable(R.styleable.ItemShareView_icon);
        text = typedArray.getString(R.styleable.ItemShareView_text);
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.layout_checkin_share_item, this, true);
        initView();
    }

    private void initView() {
        iconView = findViewById(R.id.iv_icon);
        textView = findViewById(R.id.tv_text);

        setShareIcon(icon);
        setShareText(text);
    }

    public String getShareText() {
        // Returns the empty string rather than null when textView was not found, so callers can
        // use the result directly.
        String res = "";
        if (textView != null) {
            res = textView.getText().toString();
        }
        return res;
    }

    public void setShareIcon(Drawable drawable) {
        // A null drawable is skipped, so this cannot clear the icon.
        if (iconView != null && drawable != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    /**
     * Text is set only when StringUtils.isEmpty returns false for it. Otherwise the previous text stays.
     */
    public void setShareText(String contentText) {
        if (textView != null && !StringUtils.isEmpty(contentText)) {
            textView.setText(contentText);
        }
    }
}
