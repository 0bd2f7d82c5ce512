// Stands in for com.lzy.imagepicker.adapter.CommonImageRecyclerWithHeadAdapter (lzy imagepicker): the images under a header per month; in multi mode a tap selects.
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommonImageRecyclerWithHeadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Activity activity;
	private final ImagePicker imagePicker = ImagePicker.getInstance();
	/** Rows: headers are items without a path whose name is the month. */
	private final List<ImageItem> rows = new ArrayList<>();
	/** For each row, the position of its item in the given list, or -1 for a header. */
	private final List<Integer> positions = new ArrayList<>();
	private OnImageItemClickListener listener;

	public CommonImageRecyclerWithHeadAdapter(Activity activity, ArrayList<ImageItem> images) {
		this.activity = activity;
		refreshData(images);
	}

	public void refreshData(ArrayList<ImageItem> images) {
		rows.clear();
		positions.clear();
		String month = null;
		for (int i = 0; images != null && i < images.size(); i++) {
			ImageItem item = images.get(i);
			String itemMonth = DateFormat.format("yyyy-MM", item.timestamp).toString();
			if (!itemMonth.equals(month)) {
				month = itemMonth;
				ImageItem header = new ImageItem();
				header.name = month;
				header.timestamp = item.timestamp;
				rows.add(header);
				positions.add(-1);
			}
			rows.add(item);
			positions.add(i);
		}
		notifyDataSetChanged();
	}

	public void setOnImageItemClickListener(OnImageItemClickListener listener) {
		this.listener = listener;
	}

	public boolean hasHeader(int position) {
		return positions.get(position) < 0;
	}

	public ImageItem getItem(int position) {
		return rows.get(position);
	}

	@Override
	public int getItemCount() {
		return rows.size();
	}

	@Override
	public int getItemViewType(int position) {
		return hasHeader(position) ? 0 : 1;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == 0) {
			TextView header = new TextView(activity);
			int padding = Utils.dp2px(activity, 8);
			header.setPadding(padding, padding, padding, padding);
			return new RecyclerView.ViewHolder(header) {
			};
		}
		int size = Utils.getScreenPix(activity).widthPixels / 4;
		FrameLayout cell = new FrameLayout(activity);
		cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		CheckBox check = new CheckBox(activity);
		check.setClickable(false);
		cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		return new RecyclerView.ViewHolder(cell) {
		};
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		final ImageItem item = rows.get(position);
		if (hasHeader(position)) {
			((TextView) holder.itemView).setText(item.name);
			return;
		}
		final int itemPosition = positions.get(position);
		FrameLayout cell = (FrameLayout) holder.itemView;
		Glide.with(activity).load(item.uri != null ? item.uri : item.path).into((ImageView) cell.getChildAt(0));
		final boolean selected = imagePicker.isSelect(item);
		CheckBox check = (CheckBox) cell.getChildAt(1);
		check.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
		check.setChecked(selected);
		cell.setOnClickListener(v -> {
			if (imagePicker.isMultiMode()) {
				if (selected || imagePicker.getSelectImageCount() < imagePicker.getSelectLimit()) {
					imagePicker.addSelectedImageItem(itemPosition, item, !selected);
					notifyItemChanged(holder.getAdapterPosition());
				}
			} else if (listener != null) {
				listener.onImageItemClick(v, item, itemPosition);
			}
		});
	}

	public interface OnImageItemClickListener {
		void onImageItemClick(View view, ImageItem imageItem, int position);
	}
}
