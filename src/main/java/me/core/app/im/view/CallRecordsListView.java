/*
 * Shows a titled list of call records for one contact, with a popup date picker that narrows the
 * list to a chosen week or month. setCallRecord stores the record, derives selectedDate from its
 * start time and calls initList. initList creates the CallHistoryDetailAdapter on first use and
 * otherwise reloads by start time, week or month, depending on datePickerMode. Each load hides the
 * whole view when the adapter is empty, or else sizes the list to its children and sets this
 * view's height to fit. Done in the popup runs the query and notifies
 * OnQueryRecordsTimeChangedListener, and refreshListData reruns it for a date chosen elsewhere.
 */
package me.core.app.im.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.core.app.im.adapter.CallHistoryDetailAdapter;
import me.core.app.im.history.CallRecord;
import me.core.app.im.util.ToolsForListView;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.datepicker.DatePickerController;
import me.elrania.app.im.core.R;

public class CallRecordsListView extends FrameLayout implements View.OnClickListener{
    public TextView callTypeText;
    public TextView queryTimeText;
    public ListView recordsList;
    /**
     * 1 selects the incoming wording and is passed to the adapter as a true flag; any other value
     * is treated as outgoing.
     */
    public int callType;
    public CallHistoryDetailAdapter adapter;
    public CallRecord callRecord;
    public boolean recordFlag;

    public RelativeLayout titleLayout;
    /*popup layout*/
    public PopupWindow datePickPopup;
    public DatePickerController datePicker;
    public View queryTimeLayout;
    public TextView monthText, weekText;

    // 1: load by start time, 2: week, 3: month
    public int datePickerMode = 1;


    /**
     * Holds yyyy/MM/dd after setCallRecord, or whatever string refreshListData receives. initList
     * passes it to the month query too, whose yyyy/MM pattern reads only the leading year and
     * month, because SimpleDateFormat.parse ignores trailing text.
     */
    public String selectedDate;
    public OnQueryRecordsTimeChangedListener timeChangedListener;

    public interface OnQueryRecordsTimeChangedListener {
        /**
         *
         * @param month yyyy/MM
         * @param callType
         */
        void onMonthRecordsQueried(String month, int callType);

        /**
         *
         * @param dateStr yyyy/MM/dd
         * @param callType
         */
        void onWeekRecordsQueried(String dateStr, int callType);

    }

    public CallRecordsListView(Context context) {
        super(context);
        initView(context);
    }

    public CallRecordsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CallRecordsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.call_records_list_view, this);

        callTypeText = (TextView) findViewById(R.id.tv_call_type);
        queryTimeText = (TextView) findViewById(R.id.tv_query_time);
        recordsList = (ListView) findViewById(R.id.list_call_records);
        titleLayout = findViewById(R.id.rl_title);
        queryTimeLayout = findViewById(R.id.ll_query_time);

        creatDatePickView();

        queryTimeLayout.setOnClickListener(this);
    }

    /**
     * Builds the popup once per view, detached from this layout. The picker starts in its mode 2
     * with the week tab selected, but datePickerMode stays 1 until a tab is chosen.
     */
    private void creatDatePickView() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.date_pick_both, null);
        Button doneBut = (Button) layout.findViewById(R.id.btn_done);
        Button cancelBut = (Button) layout.findViewById(R.id.btn_cancel);
        monthText = (TextView) layout.findViewById(R.id.tv_month);
        weekText = (TextView) layout.findViewById(R.id.tv_week);

        doneBut.setOnClickListener(this);
        cancelBut.setOnClickListener(this);
        monthText.setOnClickListener(this);
        weekText.setOnClickListener(this);

        datePicker = new DatePickerController(layout.findViewById(R.id.time_picker), R.id.year, R.id.month, R.id.day, 2);
        datePickPopup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        datePickPopup.setFocusable(true);
        datePickPopup.setBackgroundDrawable(new ColorDrawable(0));

        monthText.setSelected(false);
        weekText.setSelected(true);
    }

    /**
     * Returns without change when no record is set. The first call builds the adapter from the
     * record's call id, start time, callType and group flag. Later calls reuse that adapter and
     * only reload its data, so setType must come before the first record.
     */
    private void initList() {
        if (callRecord == null) {
            return;
        }
        if (adapter == null) {
            adapter = new CallHistoryDetailAdapter(getContext(), callRecord.getCallId(), callRecord.getStartTime(), callType == 1, false, callRecord.isGroupCall());
            recordsList.setAdapter(adapter);
            adapter.setShowDate(true);
        } else {
            switch (datePickerMode) {
                case 1:
                    adapter.loadRecords(callRecord.getStartTime());
                    break;
                case 2:
                    // selectedDate already holds the current record's date here, because
                    // setCallRecord updates it before initList.
                    queryRecordsWeek(selectedDate);
                    break;
                case 3:
                    queryRecordsMonth(selectedDate);
                    break;
            }
        }

        // Empty results hide the whole view instead of showing an empty list.
        if (adapter.getCount() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            ToolsForListView.SetListViewHeightBasedOnChildren(recordsList);
            setViewHeight();
        }
    }

    /**
     * The height is the title's unconstrained measured height, plus the list height already set by
     * SetListViewHeightBasedOnChildren, plus 50 pixels. For example, a 120 px title and a 600 px
     * list give 770. This must run after that helper and relies on getLayoutParams being non-null,
     * which holds once the view has a parent.
     */
    private void setViewHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        titleLayout.measure(0, 0);
        params.height = titleLayout.getMeasuredHeight() + recordsList.getLayoutParams().height + 50;
        setLayoutParams(params);
    }

    /**
     * selectedDate is updated before initList, so week and month reloads use the new date. A
     * null record throws on getStartTime.
     */
    public void setCallRecord(CallRecord callRecord, boolean flag) {
        this.callRecord = callRecord;
        this.recordFlag = flag;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(this.callRecord.getStartTime());
        selectedDate = formatter.format(date);
        initList();
        // The label shows the full date in the system format, while queryRecordsMonth trims it.
        queryTimeText.setText(ToolsForTime.getSystemDate(new Date(callRecord.getStartTime())));
    }

    public void setType(int type) {
        this.callType = type;
        if (callType == 1) {
            callTypeText.setText(R.string.history_detail_call_in);
        } else {
            callTypeText.setText(R.string.history_detail_call_out);
        }
    }

    /**
     * The month tab maps to picker mode 1 and the week tab to mode 2. Done branches on the
     * picker's own mode: 1 queries a month, and any other value queries a week. The listener is
     * told after the local query and receives the same string.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_query_time) {
            datePickPopup.showAtLocation(titleLayout, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.tv_month) {
            setDatePickerMode(1);
        } else if (id == R.id.tv_week) {
            setDatePickerMode(2);
        } else if (id == R.id.btn_done) {
            String selectDate = datePicker.getSelectedDate();
            if (datePicker.getMode() == 1) {
                queryRecordsMonth(selectDate);
                if (timeChangedListener != null) {
                    timeChangedListener.onMonthRecordsQueried(selectDate, callType);
                }
            } else {
                queryRecordsWeek(selectDate);
                if (timeChangedListener != null) {
                    timeChangedListener.onWeekRecordsQueried(selectDate, callType);
                }
            }
            datePickPopup.dismiss();
        } else if (id == R.id.btn_cancel) {
            datePickPopup.dismiss();
        }
    }

    /**
     * Branches on the picker's mode, not on datePickerMode. Before any tab is chosen the picker is
     * at 2, so this queries a week. The string must match the pattern that branch parses.
     */
    public void refreshListData(String selectdDate) {
        this.selectedDate = selectdDate;
        if (datePicker.getMode() == 2) {
            queryRecordsWeek(selectedDate);
        } else {
            queryRecordsMonth(selectedDate);
        }
    }

    /**
     * The range runs from the 1st at 00:00:00 to the last day at 23:59:59 in the default time
     * zone. getActualMaximum follows the month length, so in a leap-year February the end is the
     * 29th. A string that fails to parse is only printed, and nothing changes. The adapter must
     * already exist.
     */
    public void queryRecordsMonth(String selectedMonth) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM");
        try {
            Date formatDate = formatter.parse(selectedMonth);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(formatDate);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long startDate = calendar.getTimeInMillis();
            formatter.format(calendar.getTime());


            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            long endDate = calendar.getTimeInMillis();
            formatter.format(calendar.getTime());
            adapter.loadRecordRange(startDate, endDate);
            adapter.notifyDataSetChanged();
            adapter.getCount();
            if (adapter.getCount() == 0) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                ToolsForListView.SetListViewHeightBasedOnChildren(recordsList);
                setViewHeight();
            }
            String labelTime = ToolsForTime.getSystemDate(formatDate);
            // Keeps only the text before the last slash of the system-formatted date.
            labelTime = labelTime.substring(0, labelTime.lastIndexOf("/"));
            queryTimeText.setText(labelTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects "yyyy/MM/dd" and requires the adapter to exist. The range starts on the default
     * locale's first day of week and covers seven days.
     */
    public void queryRecordsWeek(String selectedDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date formatDate = formatter.parse(selectedDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(formatDate);
            // Moves within the same week to the locale's first day. For example, with Sunday
            // first, a Wednesday becomes the preceding Sunday at 00:00:00, and adding six days
            // gives Saturday at 23:59:59.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long startDate = calendar.getTimeInMillis();
            formatter.format(calendar.getTime());


            calendar.add(Calendar.DAY_OF_MONTH, 6);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            long endDate = calendar.getTimeInMillis();
            formatter.format(calendar.getTime());
            adapter.loadRecordRange(startDate, endDate);
            adapter.notifyDataSetChanged();
            adapter.getCount();
            if (adapter.getCount() == 0) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                ToolsForListView.SetListViewHeightBasedOnChildren(recordsList);
                setViewHeight();
            }
            // The label shows the chosen date itself, not the start of the week.
            queryTimeText.setText(ToolsForTime.getSystemDate(formatDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setOnQueryRecordsTimeChangedListener(OnQueryRecordsTimeChangedListener listener) {
        this.timeChangedListener = listener;
    }

    /**
     * Mode 2 stores 2 (week) in datePickerMode. Every other value, including the 1 passed by the
     * month tab, stores 3 (month), while the picker keeps the value it was given.
     */
    public void setDatePickerMode(int mode) {
        datePicker.setMode(mode);
        if (mode == 2) {
            datePickerMode = 2;
            monthText.setSelected(false);
            weekText.setSelected(true);
        } else {
            datePickerMode = 3;
            monthText.setSelected(true);
            weekText.setSelected(false);
        }
    }

    /**
     * Returns the picker's mode, which differs from datePickerMode for month (1 versus 3).
     */
    public int getDatePikerMode() {
        return datePicker.getMode();
    }

    public void setDatePickerVisibility(int visibility) {
        queryTimeLayout.setVisibility(visibility);
    }

    /**
     * Only redraws rows from the adapter's current data; it does not reload records.
     */
    public void updateCallRecording() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
