// Stands in for com.lzy.imagepicker.view.item.ItemIconWithText (lzy imagepicker): an icon above its android:text label.
package com.lzy.imagepicker.view.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemIconWithText extends LinearLayout {
	private final ImageView icon;
	private final TextView text;

	public ItemIconWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		icon = new ImageView(context);
		text = new TextView(context);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
		text.setText(a.getText(0));
		a.recycle();
		addView(icon);
		addView(text);
	}

	public void setIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	public void setItemTextColor(int color) {
		text.setTextColor(color);
	}
}
