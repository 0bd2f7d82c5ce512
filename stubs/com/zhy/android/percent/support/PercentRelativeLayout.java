// Stands in for com.zhy.android.percent.support.PercentRelativeLayout (percent layouts); no percent attributes are used, so it lays out as a RelativeLayout.
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
