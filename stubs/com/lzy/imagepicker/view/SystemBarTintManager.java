// Stands in for com.lzy.imagepicker.view.SystemBarTintManager (lzy imagepicker): tints the status bar.
package com.lzy.imagepicker.view;

import android.app.Activity;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

public class SystemBarTintManager {
	private final Activity activity;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	/** res is a colour resource; 0 leaves the bar untinted (transparent). */
	public void setStatusBarTintResource(int res) {
		activity.getWindow().setStatusBarColor(res == 0 ? Color.TRANSPARENT : ContextCompat.getColor(activity, res));
	}
}
