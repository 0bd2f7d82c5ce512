/*
 * Builds a horizontal invite row from XML with an icon, a text and optional divider lines above
 * and below. The constructor reads four attributes and inflates layout_invite_item into itself.
 * initView then binds the children and pushes each value through its public setter, so the same
 * setters serve later updates. The icon and text setters skip null or empty input, and the divider
 * setters switch between VISIBLE and GONE.
 */
package me.core.app.im.view.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.elrania.app.im.core.R;

import org.apache.commons.lang.StringUtils;

public class ItemInviteView extends LinearLayout {

    public Context context;
    public ImageView iconView;
    public TextView textView;
    public Drawable icon;
    public String text;
    public boolean upDivide;
    public boolean downDivide;
    public View dividerUp;
    public View dividerDown;

    public ItemInviteView(@NonNull Context context) {
        this(context, null);
    }

    public ItemInviteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemInviteView);
        icon = typedArray.getDrawable(R.styleable.ItemInviteView_invite_icon);
        text = typedArray.getString(R.styleable.ItemInviteView_invite_text);
        // Both dividers default to false, so a row declared without these attributes shows neither
        // line.
        upDivide = typedArray.getBoolean(R.styleable.ItemInviteView_invite_has_up_divide, false);
        downDivide = typedArray.getBoolean(R.styleable.ItemInviteView_invite_has_down_divide, false);
        typedArray.recycle();

        // Inflation comes after the attribute reads and the recycle, and before initView, whose
        // findViewById calls need the attached children.
        LayoutInflater.from(context).inflate(R.layout.layout_invite_item, this, true);
        initView();
    }

    private void initView() {
        iconView = findViewById(R.id.iv_icon);
        textView = findViewById(R.id.tv_text);
        dividerUp = findViewById(R.id.view_divide_up);
        dividerDown = findViewById(R.id.view_divide_down);

        setInviteIcon(icon);
        setInviteText(text);
        setUpDivider(upDivide);
        setDownDivider(downDivide);
    }

    public void setInviteIcon(Drawable drawable) {
        // A null drawable is ignored, so this cannot clear the icon.
        if (iconView != null && drawable != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    public void setInviteText(String contentText) {
        if (textView != null && !StringUtils.isEmpty(contentText)) {
            textView.setText(contentText);
        }
    }

    public void setDownDivider(boolean isVisible) {
        if (dividerDown != null) {
            // GONE rather than INVISIBLE, so a hidden divider also gives up its space in the
            // layout.
            dividerDown.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    public void setUpDivider(boolean isVisible) {
        if (dividerUp != null) {
            dividerUp.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
}
