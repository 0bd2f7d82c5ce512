// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served): shows a DatePickerDialog and
// hands the chosen day to the builder's listener.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
	private final TimePickerBuilder builder;

	public TimePickerView(TimePickerBuilder builder) {
		this.builder = builder;
	}

	public void show() {
		Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(builder.context, (view, year, month, day) -> {
			Calendar picked = Calendar.getInstance();
			picked.set(year, month, day);
			builder.listener.onTimeSelect(picked.getTime(), view);
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		if (builder.startDate != null) {
			dialog.getDatePicker().setMinDate(builder.startDate.getTimeInMillis());
		}
		if (builder.endDate != null) {
			dialog.getDatePicker().setMaxDate(builder.endDate.getTimeInMillis());
		}
		if (builder.submitText != null) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.submitText, dialog);
		}
		if (builder.cancelText != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, builder.cancelText, dialog);
		}
		dialog.show();
	}
}
