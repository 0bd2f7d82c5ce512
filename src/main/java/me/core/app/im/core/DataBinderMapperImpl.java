package me.core.app.im.core;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.AdInstanceStatusBinding;
import app.binding.QATestMainBinding;
import component.BindingComponent;
import me.elrania.app.im.core.R;

/**
 * Data-binding mapper of the app module: binds activity_qatest_main and item_ad_configuration_test,
 * whose roots carry the tags "layout/<name>_0"; any other layout gives null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
	private static final String QATEST_MAIN_TAG = "layout/activity_qatest_main_0";
	private static final String AD_TEST_ITEM_TAG = "layout/item_ad_configuration_test_0";

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
		if (layoutId == R.layout.activity_qatest_main && QATEST_MAIN_TAG.equals(view.getTag())) {
			return new QATestMainBinding((BindingComponent) bindingComponent, view);
		}
		if (layoutId == R.layout.item_ad_configuration_test && AD_TEST_ITEM_TAG.equals(view.getTag())) {
			return new AdInstanceStatusBinding((BindingComponent) bindingComponent, view);
		}
		return null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
		return null;
	}

	@Override
	public int getLayoutId(String tag) {
		return QATEST_MAIN_TAG.equals(tag) ? R.layout.activity_qatest_main : AD_TEST_ITEM_TAG.equals(tag) ? R.layout.item_ad_configuration_test : 0;
	}

	@Override
	public String convertBrIdToString(int id) {
		return null;
	}
}
