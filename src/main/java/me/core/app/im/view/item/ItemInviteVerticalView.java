/*
 * Builds an invite item with an icon and a text from XML: the constructor reads both values,
 * inflates layout_invite_vertical_item into itself, and initView then binds the two children and
 * applies the values through the public setters, which also serve later updates.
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

public class ItemInviteVerticalView extends LinearLayout {

    public Context context;
    public ImageView iconView;
    public TextView textView;
    public Drawable icon;
    public String text;

    public ItemInviteVerticalView(@NonNull Context context) {
        this(context, null);
    }

    public ItemInviteVerticalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Reads the ItemShareView attribute set, so this view takes the same icon and text
        // attributes as ItemShareView. An attribute that resolves to nothing yields null, which
        // the setters skip.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemShareView);
        icon = typedArray.getDrawable(R.styleable.ItemShareView_icon);
        text = typedArray.getString(R.styleable.ItemShareView_text);
        typedArray.recycle();

        // Inflation comes after the recycle and before initView, whose lookups need the children
        // attached here.
        LayoutInflater.from(context).inflate(R.layout.layout_invite_vertical_item, this, true);
        initView();
    }

    private void initView() {
        iconView = findViewById(R.id.iv_icon);
        textView = findViewById(R.id.tv_text);

        setShareIcon(icon);
        setShareText(text);
    }

    public void setShareIcon(Drawable drawable) {
        // A null drawable is ignored, so this cannot clear the icon.
        if (iconView != null && drawable != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    /**
     * Text is set only when StringUtils.isEmpty returns false for it. Otherwise the layout keeps the text it
     * already shows.
     */
    public void setShareText(String contentText) {
        if (textView != null && !StringUtils.isEmpty(contentText)) {
            textView.setText(contentText);
        }
    }
}
