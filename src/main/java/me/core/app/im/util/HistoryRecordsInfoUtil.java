/*
 * Decides call direction from a record's type and keeps an incoming and an outgoing call list,
 * their date pickers and a no-records placeholder in step. updateRecordsList refreshes each list
 * with the same date text, reads each list's visibility to choose which picker and placeholder
 * show, and then posts a scroll to the top through the given handler. showNoRecords turns that
 * date text into the placeholder label, trimmed to month form when the picker mode is 1.
 */
package me.core.app.im.util;

import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import app.callhistory.db.CallHistoryDbUtil;
import me.core.app.im.history.CallRecord;
import me.core.app.im.view.CallRecordsListView;
import me.core.app.im.view.datepicker.DatePickerController;

public class HistoryRecordsInfoUtil {
	
	
	/**
	 * Types 2 and 4 count as incoming; 1, 3 and any unlisted value count as outgoing; only type 0
	 * depends on the record's call motion.
	 */
	public static boolean isCallIn(CallRecord record){
		switch (record.getCallType()) {
		case 0:
			return CallHistoryDbUtil.isIncomingCall(record.getCallMotion())?true: false;
		case 1:
			return false;
		case 2:
			return true;
		case 3:
			return false;
		case 4:	
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Shows the incoming picker only when incoming is the sole visible list, and it never hides
	 * that picker.
	 */
	public static void showIncomingDatePicker(CallRecordsListView incoming, CallRecordsListView outgoing){
		if (incoming.getVisibility() == View.VISIBLE && outgoing.getVisibility() != View.VISIBLE) {
			incoming.setDatePickerVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * With both lists visible, the outgoing picker is hidden; when outgoing is not visible,
	 * nothing changes.
	 */
	public static void showOutgoingDatePicker(CallRecordsListView incoming, CallRecordsListView outgoing){
		if (outgoing.getVisibility() == View.VISIBLE) {
			if (incoming.getVisibility() != View.VISIBLE) {
				outgoing.setDatePickerVisibility(View.VISIBLE);
			} else {
				outgoing.setDatePickerVisibility(View.GONE);
			}
		}
	}
	
	public  static void showNoRecordsView(CallRecordsListView incomingListView, CallRecordsListView outgoingListView,View noRecordsView,TextView textView,int mode,String dateText){
		// INVISIBLE counts as present here, so the placeholder shows only when both lists are
		// GONE.
		if (incomingListView.getVisibility() == View.GONE
				&& outgoingListView.getVisibility() == View.GONE) {

			HistoryRecordsInfoUtil.showNoRecords(noRecordsView,textView, mode, dateText);

		} else {
			noRecordsView.setVisibility(View.GONE);
		}
	}
	
	public static void updateRecordsList(final CallRecordsListView incomingListView, final CallRecordsListView outgoingListView, final ScrollView scrollView,View noRecordsView,TextView textView,DatePickerController datePickerController,Handler handler,String s){

		incomingListView.refreshListData(s);
		outgoingListView.refreshListData(s);
		HistoryRecordsInfoUtil.showOutgoingDatePicker(incomingListView, outgoingListView);
		HistoryRecordsInfoUtil.showIncomingDatePicker(incomingListView, outgoingListView);
		HistoryRecordsInfoUtil.showNoRecordsView(incomingListView, outgoingListView,noRecordsView,textView,datePickerController.getMode(),s);
		// Posting defers the scroll until the handler runs it after the work already queued,
		// instead of scrolling during the update.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
		
	}
	
	public static void updateRecordsList(final CallRecordsListView listview, final ScrollView scrollView,View noRecordsView,TextView textView,DatePickerController datePickerController,Handler handler,String s){
		listview.refreshListData(s);
		listview.setDatePickerVisibility(View.VISIBLE);
		if (listview.getVisibility() == View.GONE) {
			HistoryRecordsInfoUtil.showNoRecords(noRecordsView,textView,
					datePickerController.getMode(), s);
		} else {
			noRecordsView.setVisibility(View.GONE);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});	
	}
	
	
	public static void updateDatePickerMode(DatePickerController datePickerController,TextView monthText,TextView weekText,int mode){
		datePickerController.setMode(mode);
		// Mode 1 selects the month label; every other value selects the week label.
		if (mode == 1) {
			monthText.setSelected(true);
			weekText.setSelected(false);
		} else {
			monthText.setSelected(false);
			weekText.setSelected(true);
		}
	}
	
	
	private static void showNoRecords(View noRecordsView,TextView textView,int mode,String s) {
		noRecordsView.setVisibility(View.VISIBLE);
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		try {
			String date = ToolsForTime.getSystemDate(dateFormat.parse(s));
			if (mode == 1) {
				// Month mode shows the date without its last part
				String monthDate = date.substring(0, date.lastIndexOf("/"));
				textView.setText(monthDate);
			} else {
				textView.setText(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			textView.setText(s);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			textView.setText(s);
		}

	}
}
