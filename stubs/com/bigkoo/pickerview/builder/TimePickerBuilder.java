// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview, not served): builds a date picker dialog;
// the look settings are accepted and not applied.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
	public final Context context;
	public final OnTimeSelectListener listener;
	public Calendar date;
	public Calendar startDate;
	public Calendar endDate;
	public String cancelText;
	public String submitText;

	public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public TimePickerBuilder setDate(Calendar date) {
		this.date = date;
		return this;
	}

	public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
		return this;
	}

	public TimePickerBuilder setCancelText(String text) {
		cancelText = text;
		return this;
	}

	public TimePickerBuilder setSubmitText(String text) {
		submitText = text;
		return this;
	}

	public TimePickerBuilder setType(boolean[] type) {
		return this;
	}

	public TimePickerBuilder setSubCalSize(int size) {
		return this;
	}

	public TimePickerBuilder setContentTextSize(int size) {
		return this;
	}

	public TimePickerBuilder setSubmitColor(int color) {
		return this;
	}

	public TimePickerBuilder setCancelColor(int color) {
		return this;
	}

	public TimePickerBuilder setTextColorOut(int color) {
		return this;
	}

	public TimePickerBuilder setTextColorCenter(int color) {
		return this;
	}

	public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
		return this;
	}

	public TimePickerView build() {
		return new TimePickerView(this);
	}
}
