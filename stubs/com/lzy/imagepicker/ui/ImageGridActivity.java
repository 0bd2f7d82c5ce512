// Stands in for com.lzy.imagepicker.ui.ImageGridActivity (lzy imagepicker): lists the media store's images; Done returns the selected ones as "extra_result_items" with result 1004.
package com.lzy.imagepicker.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.adapter.CommonImageRecyclerWithHeadAdapter;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends ImageBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ImagePicker imagePicker = ImagePicker.getInstance();
		imagePicker.setMultiMode(true);
		imagePicker.clear();

		final CommonImageRecyclerWithHeadAdapter adapter = new CommonImageRecyclerWithHeadAdapter(this, loadImages());
		GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return adapter.hasHeader(position) ? 4 : 1;
			}
		});
		RecyclerView recyclerView = new RecyclerView(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		Button done = new Button(this);
		done.setText(android.R.string.ok);
		done.setOnClickListener(v -> {
			setResult(1004, new Intent().putExtra("extra_result_items", imagePicker.getSelectedImages()));
			finish();
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(done);
		root.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private ArrayList<ImageItem> loadImages() {
		ArrayList<ImageItem> images = new ArrayList<>();
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};
		try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC")) {
			while (cursor != null && cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
				item.path = cursor.getString(1);
				item.name = cursor.getString(2);
				item.size = cursor.getLong(3);
				item.mimeType = cursor.getString(4);
				item.timestamp = cursor.getLong(5) * 1000;
				images.add(item);
			}
		}
		return images;
	}
}
