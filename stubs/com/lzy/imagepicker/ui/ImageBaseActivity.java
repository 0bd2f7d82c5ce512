// Stands in for com.lzy.imagepicker.ui.ImageBaseActivity (lzy imagepicker): base of the picker's screens.
package com.lzy.imagepicker.ui;

import android.os.Bundle;

import com.lzy.imagepicker.view.SystemBarTintManager;

import me.core.app.im.activity.DTActivity;

public abstract class ImageBaseActivity extends DTActivity {
	protected SystemBarTintManager tintManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tintManager = new SystemBarTintManager(this);
	}
}
