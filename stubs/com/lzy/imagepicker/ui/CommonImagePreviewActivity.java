// Stands in for com.lzy.imagepicker.ui.CommonImagePreviewActivity (lzy imagepicker): previews the items; its menus post MenuClickEvents, All opens the grid, and it returns the items with result 1005.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.event.MenuClickEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import me.elrania.app.im.core.R;

public class CommonImagePreviewActivity extends CommonImagePreviewBaseActivity {
	public static void startActivity(Activity activity, List<ImageItem> images, int position) {
		activity.startActivity(intent(activity, images, position));
	}

	public static void startForResult(Activity activity, ArrayList<ImageItem> images, int position, int requestCode) {
		activity.startActivityForResult(intent(activity, images, position), requestCode);
	}

	private static Intent intent(Activity activity, List<ImageItem> images, int position) {
		return new Intent(activity, CommonImagePreviewActivity.class)
				.putExtra("extra_image_items", new ArrayList<>(images))
				.putExtra("selected_image_position", position);
	}

	@Override
	public void onInitUI() {
		topLLBack.setOnClickListener(v -> finish());
		View all = findViewById(R.id.top_view_all);
		all.setOnClickListener(v -> CommonImageGridActivity.startWithFinishActivity(this, mImageItems, mImageItems));
		// opened from the grid (for a result): All would open a second grid
		all.setVisibility(getCallingActivity() != null ? View.GONE : View.VISIBLE);
		findViewById(R.id.bottom_view_save).setOnClickListener(v -> post(4));
		findViewById(R.id.bottom_view_more).setOnClickListener(v -> {
			PopupMenu menu = new PopupMenu(this, v);
			menu.getMenu().add(0, 1, 0, R.string.forward);
			menu.getMenu().add(0, 2, 0, R.string.expression_favorite);
			menu.getMenu().add(0, 3, 0, R.string.delete);
			menu.setOnMenuItemClickListener(item -> {
				post(item.getItemId());
				return true;
			});
			menu.show();
		});
	}

	/** Posts the menu action on the current item; a deleted item leaves the preview. */
	private void post(int type) {
		if (mImageItems.isEmpty()) {
			return;
		}
		EventBus.getDefault().post(new MenuClickEvent(type, Collections.singletonList(mCurrentPosition), this));
		if (type == 3) {
			mImageItems.remove(mCurrentPosition);
			if (mImageItems.isEmpty()) {
				finish();
				return;
			}
			mViewPager.getAdapter().notifyDataSetChanged();
			mCurrentPosition = mViewPager.getCurrentItem();
		}
	}

	@Override
	public void onImageSingleTap() {
		int visibility = topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		topBar.setVisibility(visibility);
		bottomBar.setVisibility(visibility);
	}

	@Override
	public void finish() {
		setResult(1005, new Intent().putExtra("extra_image_items", mImageItems));
		super.finish();
	}
}
