// Stands in for com.lzy.imagepicker.ImagePicker (lzy imagepicker): the picker's mode and current selection.
package com.lzy.imagepicker;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
	private static ImagePicker instance;
	private boolean multiMode = true;
	private int selectLimit = 9;
	/** Selected items with, at the same index, their position in the list they were picked from. */
	private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
	private final ArrayList<Integer> selectedPositions = new ArrayList<>();
	private final List<OnImageSelectedListener> listeners = new ArrayList<>();

	public static synchronized ImagePicker getInstance() {
		if (instance == null) {
			instance = new ImagePicker();
		}
		return instance;
	}

	public boolean isMultiMode() {
		return multiMode;
	}

	public void setMultiMode(boolean multiMode) {
		this.multiMode = multiMode;
	}

	public int getSelectLimit() {
		return selectLimit;
	}

	public void setSelectLimit(int selectLimit) {
		this.selectLimit = selectLimit;
	}

	public int getSelectImageCount() {
		return selectedImages.size();
	}

	public ArrayList<ImageItem> getSelectedImages() {
		return new ArrayList<>(selectedImages);
	}

	/** Positions of the selected items, in the order they were selected. */
	public ArrayList<Integer> getSelectedPosList() {
		return new ArrayList<>(selectedPositions);
	}

	public boolean isSelect(ImageItem item) {
		return selectedImages.contains(item);
	}

	public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
		if (isAdd) {
			selectedImages.add(item);
			selectedPositions.add(position);
		} else {
			int index = selectedImages.indexOf(item);
			if (index >= 0) {
				selectedImages.remove(index);
				selectedPositions.remove(index);
			}
		}
		for (OnImageSelectedListener listener : new ArrayList<>(listeners)) {
			listener.onImageSelected(position, item, isAdd);
		}
	}

	public void clear() {
		selectedImages.clear();
		selectedPositions.clear();
	}

	public void addOnImageSelectedListener(OnImageSelectedListener listener) {
		listeners.add(listener);
	}

	public void removeOnImageSelectedListener(OnImageSelectedListener listener) {
		listeners.remove(listener);
	}

	public interface OnImageSelectedListener {
		void onImageSelected(int position, ImageItem item, boolean isAdd);
	}
}
