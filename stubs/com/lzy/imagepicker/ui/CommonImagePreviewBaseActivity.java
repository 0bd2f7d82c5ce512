// Stands in for com.lzy.imagepicker.ui.CommonImagePreviewBaseActivity (lzy imagepicker): pages through "extra_image_items" from "selected_image_position", with a top and a bottom bar.
package com.lzy.imagepicker.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.util.Utils;

import java.util.ArrayList;

import me.elrania.app.im.core.R;

public abstract class CommonImagePreviewBaseActivity extends ImageBaseActivity {
	protected ArrayList<ImageItem> mImageItems;
	protected int mCurrentPosition;
	protected ViewPager mViewPager;
	/** The screen's root view. */
	protected View content;
	protected View topLLBack;
	protected LinearLayout topBar;
	protected LinearLayout bottomBar;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
		if (mImageItems == null) {
			mImageItems = new ArrayList<>();
		}
		mCurrentPosition = getIntent().getIntExtra("selected_image_position", 0);

		mViewPager = new ViewPager(this);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImageItems.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageItem item = mImageItems.get(position);
				ImageView image = new ImageView(CommonImagePreviewBaseActivity.this);
				Glide.with(CommonImagePreviewBaseActivity.this).load(item.uri != null ? item.uri : item.path).into(image);
				image.setOnClickListener(v -> onImageSingleTap());
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		});
		mViewPager.setCurrentItem(mCurrentPosition);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPosition = position;
			}
		});

		topBar = new LinearLayout(this);
		topLLBack = label(topBar, R.id.top_ll_back, getString(R.string.back));
		label(topBar, R.id.top_view_all, getString(R.string.all));
		bottomBar = new LinearLayout(this);
		label(bottomBar, R.id.bottom_view_more, "\u22ef");
		label(bottomBar, R.id.bottom_view_save, getString(R.string.save));

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		root.addView(mViewPager);
		root.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		root.addView(bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		content = root;
		setContentView(root);
		onInitUI();
	}

	private TextView label(LinearLayout bar, int id, String text) {
		TextView label = new TextView(this);
		label.setId(id);
		label.setText(text);
		label.setTextColor(Color.WHITE);
		int padding = Utils.dp2px(this, 12);
		label.setPadding(padding, padding, padding, padding);
		bar.addView(label);
		return label;
	}

	/** Sets the listeners of the bars' views. */
	public abstract void onInitUI();

	public abstract void onImageSingleTap();

	/** Taps on a playing video; videos are shown as their thumbnail here, so none come. */
	public void onVideoTap(int tapType) {
	}
}
