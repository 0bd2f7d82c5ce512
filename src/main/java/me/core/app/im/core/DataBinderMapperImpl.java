package me.core.app.im.core;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.QATestMainBinding;
import component.BindingComponent;
import me.elrania.app.im.core.R;

/**
 * Data-binding mapper of the app module: binds activity_qatest_main, whose root carries the tag
 * "layout/activity_qatest_main_0"; any other layout gives null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
	private static final String QATEST_MAIN_TAG = "layout/activity_qatest_main_0";

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
		if (layoutId == R.layout.activity_qatest_main && QATEST_MAIN_TAG.equals(view.getTag())) {
			return new QATestMainBinding((BindingComponent) bindingComponent, view);
		}
		return null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
		return null;
	}

	@Override
	public int getLayoutId(String tag) {
		return QATEST_MAIN_TAG.equals(tag) ? R.layout.activity_qatest_main : 0;
	}

	@Override
	public String convertBrIdToString(int id) {
		return null;
	}
}
