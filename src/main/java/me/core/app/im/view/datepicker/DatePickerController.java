package me.core.app.im.view.datepicker;

import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year / month / day wheels for picking the month (mode 1, the day wheel hidden) or the week
 * (mode 2, by one of its days) whose call records to show. Starts on today; the years offered
 * are the last five.
 */
public class DatePickerController {
    private static final int YEARS = 5;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private int mode;

    public DatePickerController(View root, int yearId, int monthId, int dayId, int mode) {
        yearPicker = (NumberPicker) root.findViewById(yearId);
        monthPicker = (NumberPicker) root.findViewById(monthId);
        dayPicker = (NumberPicker) root.findViewById(dayId);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        yearPicker.setMinValue(year - YEARS + 1);
        yearPicker.setMaxValue(year);
        yearPicker.setValue(year);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(now.get(Calendar.MONTH) + 1);
        dayPicker.setMinValue(1);
        updateDayRange();
        dayPicker.setValue(now.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        setMode(mode);
    }

    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** 1 month, 2 week. */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        dayPicker.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
    }

    /** "yyyy/MM" in month mode, "yyyy/MM/dd" in week mode. */
    public String getSelectedDate() {
        if (mode == 1) {
            return String.format(Locale.US, "%04d/%02d", yearPicker.getValue(), monthPicker.getValue());
        }
        return String.format(Locale.US, "%04d/%02d/%02d", yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }
}
