// Stands in for com.lzy.imagepicker.event.MenuClickEvent (lzy imagepicker): a menu action (1 forward, 2 favorite, 3 delete, 4 save) on the items at selectedPosList.
package com.lzy.imagepicker.event;

import android.app.Activity;

import java.util.List;

public class MenuClickEvent {
	private final int type;
	private final List<Integer> selectedPosList;
	private final Activity activity;

	public MenuClickEvent(int type, List<Integer> selectedPosList, Activity activity) {
		this.type = type;
		this.selectedPosList = selectedPosList;
		this.activity = activity;
	}

	public int getType() {
		return type;
	}

	public List<Integer> getSelectedPosList() {
		return selectedPosList;
	}

	public Activity getActivity() {
		return activity;
	}

	public boolean isMulti() {
		return selectedPosList != null && selectedPosList.size() > 1;
	}
}
