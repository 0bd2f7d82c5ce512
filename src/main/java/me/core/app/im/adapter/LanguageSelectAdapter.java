/*
 * Lists language names as single-choice rows for MoreSettingsLanguageActivity and marks the
 * selected row with a radio icon. Clicking a row moves the selection and tells the activity to
 * show its save button only when the choice differs from the starting one, then redraws the list.
 * The starting position comes from the constructor, where -1 means none was given and falls back
 * to the first row.
 */
package me.core.app.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.activity.MoreSettingsLanguageActivity;
import me.elrania.app.im.core.R;

public class  LanguageSelectAdapter extends BaseAdapter {
	public MoreSettingsLanguageActivity activity;
	/**
	 * Row showing the check icon; row clicks change it and getSelectedPosition reads it back.
	 */
	public int selectedPosition;
	/**
	 * Position the screen opened with; comparing against it decides whether saving is offered.
	 */
	public int initialPosition;
	public ArrayList languages;

	public LanguageSelectAdapter(MoreSettingsLanguageActivity context, int initialPosition) {
		languages = new ArrayList();
		selectedPosition = 0;
		this.initialPosition = 0;
		// Example: passing -1 leaves both positions at 0, so the first language starts checked.
		if (initialPosition != -1) {
			this.initialPosition = initialPosition;
			selectedPosition = initialPosition;
		}
		this.activity = context;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setLanguages(ArrayList languages) {
		this.languages = languages;
	}

	public int getCount() {
		return languages.size();
	}

	public Object getItem(int position) {
		return languages.get(position);
	}

	public long getItemId(int position) {
		return (long) position;
	}

	public View getView(final int position, View view, ViewGroup viewgroup) {
		LanguageItemHolder languageitemholder;
		String temp;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.more_setting_language_item, null);
			languageitemholder = new LanguageItemHolder();
			languageitemholder.defaultText = (TextView) view
					.findViewById(R.id.tv_default);
			languageitemholder.nameText = (TextView) view
					.findViewById(R.id.tv_name);
			languageitemholder.checkedIcon = (RadioButton) view
					.findViewById(R.id.iv_selected);
			languageitemholder.dividerView = (View) view
					.findViewById(R.id.item_divide_mid);
			view.setTag(languageitemholder);
		} else {
			languageitemholder = (LanguageItemHolder) view.getTag();
		}
		if (position == getCount() - 1) {
			languageitemholder.dividerView.setVisibility(View.GONE);
		} else {
			languageitemholder.dividerView.setVisibility(View.VISIBLE);
		}
		// Entries must be Strings, or this cast throws ClassCastException.
		temp = (String) languages.get(position);
		languageitemholder.nameText.setText(temp);
		// Both views are hidden first so a recycled row never keeps a check icon from another
		// position.
		languageitemholder.defaultText.setVisibility(View.GONE);
		languageitemholder.checkedIcon.setVisibility(View.GONE);
		if (selectedPosition == position) {
			languageitemholder.checkedIcon.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on each bind so it captures this row's position. Example:
		// opened at 2, clicking row 4 shows the save button, and clicking row 2 again hides it.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				selectedPosition = position;
				if (initialPosition != position) {
					activity.showSaveButton(true);	
				} else {
					activity.showSaveButton(false);
				}				
				notifyDataSetChanged();
			}
		});
		return view;
	}

	public class LanguageItemHolder {
		public TextView nameText;
		public TextView defaultText;
		public RadioButton checkedIcon;
		public View dividerView;
	}
}
