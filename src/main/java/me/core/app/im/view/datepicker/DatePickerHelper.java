package me.core.app.im.view.datepicker;

import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Year / month / day / hour (1-12) / minute / AM-PM wheels for a conference's start time,
 * starting on the calendar given; the years offered are this one and the next two.
 */
public class DatePickerHelper {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker ampmPicker;

    public DatePickerHelper(View root, int yearId, int monthId, int dayId, int hourId, int minuteId, int ampmId,
                            Calendar calendar) {
        yearPicker = (NumberPicker) root.findViewById(yearId);
        monthPicker = (NumberPicker) root.findViewById(monthId);
        dayPicker = (NumberPicker) root.findViewById(dayId);
        hourPicker = (NumberPicker) root.findViewById(hourId);
        minutePicker = (NumberPicker) root.findViewById(minuteId);
        ampmPicker = (NumberPicker) root.findViewById(ampmId);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int year = calendar.get(Calendar.YEAR);
        yearPicker.setMinValue(Math.min(thisYear, year));
        yearPicker.setMaxValue(Math.max(thisYear + 2, year));
        yearPicker.setValue(year);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        dayPicker.setMinValue(1);
        updateDayRange();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hourPicker.setMinValue(1);
        hourPicker.setMaxValue(12);
        int hour = calendar.get(Calendar.HOUR);
        hourPicker.setValue(hour == 0 ? 12 : hour);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        ampmPicker.setMinValue(0);
        ampmPicker.setMaxValue(1);
        ampmPicker.setDisplayedValues(new String[]{"AM", "PM"});
        ampmPicker.setValue(calendar.get(Calendar.AM_PM));
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
    }

    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public Date getSelectedDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(),
                hourPicker.getValue() % 12 + 12 * ampmPicker.getValue(), minutePicker.getValue());
        return c.getTime();
    }
}
