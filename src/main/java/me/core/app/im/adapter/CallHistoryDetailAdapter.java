/*
 * Shows the call history entries for one phone number over a single day, or over a given start and
 * end, as rows in a ListView, loading them from CallHistoryDbUtil filtered by the missed and
 * voicemail flags. Each row shows the start time, optionally with the date, then either a call
 * outcome label or a talk duration, an optional nested participant list, and either a voicemail
 * player or a set of call recording players. All players share one PlaybackController. The adapter
 * registers with the default EventBus when it is built and stays registered until an
 * UnregisterEventBusEvent arrives, which also stops playback.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import app.callhistory.PlaybackController;
import app.callhistory.db.CallHistoryDbUtil;
import callrecording.CallRecordingDataManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.event.GetCallRecordingByTransactionEvent;
import me.core.app.im.event.UnregisterEventBusEvent;
import me.core.app.im.event.UpdateCallHistoryForVoiceMailEvent;
import me.core.app.im.history.CallMotion;
import me.core.app.im.history.CallRecord;
import me.core.app.im.util.ToolsForListView;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.CallHistoryCallRecordingLayout;
import me.core.app.im.view.CallHistoryVoicemailLayout;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class CallHistoryDetailAdapter extends BaseAdapter {
	public Context context;
	/**
	 * Replaced on each load, and getView indexes straight into it, so callers must reload it
	 * before calling notifyDataSetChanged.
	 */
	public ArrayList<CallRecord> records = new ArrayList<CallRecord>();
	/**
	 * When true, each row's time is prefixed with the date; it is set through setShowDate.
	 */
	public boolean showDate = false;
	public String phoneNumber;
	public boolean includeMissed;
	public boolean includeVoicemail;
	public boolean showParticipants;
	/**
	 * Day kept from the constructor; the voicemail update handler reloads this day, not any range
	 * passed to loadRecordRange.
	 */
	public long timestamp;

	/**
	 * One player shared by every voicemail and recording layout bound in getView, and stopped when
	 * the adapter unregisters.
	 */
	public PlaybackController mediaPlayer;
	
	
	public CallHistoryDetailAdapter(Context context, String phoneNumber, long timestamp, boolean includeMissed, boolean includeVoicemail, boolean showParticipants) {
		this.context = context;
		this.phoneNumber = phoneNumber;
		this.timestamp = timestamp;
		this.includeMissed = includeMissed;
		this.includeVoicemail = includeVoicemail;
		this.showParticipants = showParticipants;
		// Records are loaded before registration, so getCount is valid as soon as the adapter
		// exists.
		loadRecords(timestamp);
		mediaPlayer = new PlaybackController(context);
		
		// Must be balanced by an UnregisterEventBusEvent; until then the bus keeps a reference to
		// this adapter and its context.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Expands timestamp to the bounds of its day and replaces records with that day's entries. It
	 * does not notify the list, so callers must call notifyDataSetChanged themselves.
	 */
	public void loadRecords(long timestamp) {
		this.records.clear();
		long start = CallHistoryDbUtil.getStartOfDay(timestamp);
		long end = CallHistoryDbUtil.getEndOfDay(timestamp);
		this.records = CallHistoryDbUtil.getOneDayRecordDetails(phoneNumber, start, end, this.includeMissed, this.includeVoicemail);
	}
	
	/**
	 * Same query as loadRecords, but with bounds supplied by the caller instead of one day's
	 * bounds.
	 */
	public void loadRecordRange(long start, long end) {
		this.records.clear();
		this.records = CallHistoryDbUtil.getOneDayRecordDetails(phoneNumber, start, end, this.includeMissed, this.includeVoicemail);
		int size = this.records.size();
	}
	
	public void setShowDate(boolean isShowDate) {
		this.showDate = isShowDate;
	}
	
	@Override
	public int getCount() {
		return this.records.size();
	}

	@Override
	public Object getItem(int position) {
		return this.records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled () {
		return false;
	}
	
	/**
	 * Together with areAllItemsEnabled returning false, this makes every row not clickable and not
	 * selectable as a list item.
	 */
	@Override
	public boolean isEnabled (int position) {
		return false;
	}
	
	/**
	 * Uses the view-holder pattern: a recycled convertView carries its CallHistoryDetailHolder in
	 * its tag, so every part of the row must be reset here, not only set when it is shown.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallHistoryDetailHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context)
					.inflate(R.layout.history_item_detail_list_item, null);
			holder = new CallHistoryDetailHolder();
			holder.timeText = (TextView) convertView
					.findViewById(R.id.history_item_detail_list_item_time);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.history_item_detail_list_item_type);
			holder.dividerLine = (View) convertView.findViewById(R.id.detail_divide_line);
			holder.participantList = (ListView) convertView.findViewById(R.id.history_item_detail_list_group);
			holder.participantLayout = convertView.findViewById(R.id.ll_participant_list);
			holder.recordingLayout = (ViewGroup) convertView.findViewById(R.id.fl_voice_recording);
			convertView.setTag(holder);
		} else {
			holder = (CallHistoryDetailHolder) convertView.getTag();
		}
		
		CallRecord record = this.records.get(position);
		// Example: with showDate on, the text is the system date string, a space, then the locale
		// time.
		if (!this.showDate) {
			String text = ToolsForTime.timeFormatLocale(record.getStartTime());
			holder.timeText.setText(text);
		} else {
			String systemDate = ToolsForTime.getSystemDate(new Date(record.getStartTime()));
			String time = ToolsForTime.timeFormatLocale(record.getStartTime());
			String text = systemDate + " " + time;
			holder.timeText.setText(text);
		}
		
		if (this.showParticipants) {
			// The participant query only decides whether the section shows; the nested adapter is
			// given just the session id.
			ArrayList list = CallHistoryDbUtil.getCallParticipants(record.getCallSessionId(), 2);
			if (list != null && list.size() > 0) {
				holder.participantList.setVisibility(View.VISIBLE);
				HistoryParticipantAdapter adapter = new HistoryParticipantAdapter(context, record.getCallSessionId());
				holder.participantList.setAdapter(adapter);
				holder.participantList.setDivider(null);
				holder.participantLayout.setVisibility(View.VISIBLE);
				ToolsForListView.SetListViewHeightBasedOnChildren(holder.participantList);
			} else {
				holder.participantLayout.setVisibility(View.GONE);
			}
		} else {
			holder.participantLayout.setVisibility(View.GONE);
		}
		
		// Hidden first because a recycled row may still show the previous record's player; the
		// bind methods make it visible again. A voicemail wins over recordings when a record has
		// both.
		holder.recordingLayout.setVisibility(View.GONE);
		if (record.hasVoiceMail() && record.getVoicemailMessage() != null) {
			bindVoicemail(position, holder);
		} else if (record.getRecordingCount() > 0) {
			bindRecordings(position, holder);
		}		
		
		// These five motions get an outcome label; every other motion falls to default and shows
		// the talk duration.
		CallMotion motion = record.getCallMotion();
		switch (motion) {
		case CALL_CANCELED:
			holder.typeText.setText(R.string.history_detail_call_type_canceled);
			break;
		case CALL_DECLINED:
			holder.typeText.setText(R.string.history_detail_call_type_declined);
			break;
		case CALLEE_BUSY:
			holder.typeText.setText(R.string.history_detail_call_type_busy);
			break;
		case CALL_MISSED:
			holder.typeText.setText(R.string.history_detail_call_type_missed);
			break;
		case CALL_FORWARD:
			holder.typeText.setText(R.string.history_detail_call_type_forward);
			break;
		default:

			// Milliseconds to whole seconds, truncated by integer division.
			long startEnd = (record.getEndTime() - record.getStartTime())/1000;
			
			long durationSeconds = 0;
			//use server return duration
			long durationInServer = record.getDurationTime() / 1000;
			//if  server return duration invalid (0), defalt use call start time and end time 
			TZLog.d("HistoryDetailInfoAdapter", "start-end sections:" + startEnd + " duration from server seconds:" + durationInServer);
			// Prefers the server duration. Example: a server value of 999 ms gives 0 s, so a start
			// of 1000 and an end of 66500 ms are used instead, giving 65 s.
			if(durationInServer > 0 ){
				durationSeconds = durationInServer;
			}else{
				durationSeconds = startEnd;
			}
			
			// Clamps a negative span, such as an end time before the start time, to 0 seconds.
			if(durationSeconds < 0){
				durationSeconds = 
						0;
			}
			
	
			holder.typeText.setText(CallHistoryDbUtil.formatCallDuration(durationSeconds));
			
			break;
		}

		
		// Applied after the switch, so call type 3 replaces whatever label or duration was set
		// above.
		if (record.getCallType() == 3) {
			holder.typeText.setText(R.string.keypad_guide_third_sub3cb);
		}
		
		// Only the last row hides its divider; other rows show it again because the row may have
		// been the last one before it was recycled.
		if (position == this.getCount() - 1) {
			//last record;
			holder.dividerLine.setVisibility(View.GONE);
		} else {
			holder.dividerLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Reuses the first child of the recording container when it is not a recording layout, casting
	 * it to a voicemail layout. A recording layout left by an earlier bind is cleared instead, and
	 * a new voicemail layout is added with MATCH_PARENT width (-1) and WRAP_CONTENT height (-2).
	 */
	public final void bindVoicemail(int position, CallHistoryDetailHolder holder) {
		CallHistoryVoicemailLayout layout = null;

		if (holder.recordingLayout.getChildCount() > 0) {
			View v = holder.recordingLayout.getChildAt(0);
			if (!(v instanceof CallHistoryCallRecordingLayout)) {
				layout = (CallHistoryVoicemailLayout) v;
			} else {
				holder.recordingLayout.removeAllViews();
			}
		}

		if (layout == null) {
			layout = new CallHistoryVoicemailLayout(context);
			holder.recordingLayout.addView(layout, new ViewGroup.LayoutParams(-1, -2));
		}

		layout.setHistoryMediaPlayer(mediaPlayer);
		layout.setCallRecord(records.get(position));
		holder.recordingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows one CallHistoryCallRecordingLayout per recording of the record, reusing the
	 * container's existing children in place by index.
	 */
	public final void bindRecordings(int position, CallHistoryDetailHolder holder) {
		CallRecord record = this.records.get(position);
		// Recordings are fetched by transaction id and stored on the record, so later binds skip
		// the lookup once a list is set.
		if (record.getCallRecordingItemList() == null) {
		    record.setCallRecordingItemList(CallRecordingDataManager.getInstance().getRecordingsByTransactionId(record.getTransactionId()));
		}
		
		ArrayList<DTCallRecording> recordingList = record.getCallRecordingItemList();
		// With no recordings yet, builds getRecordingCount placeholder items that carry only the
		// transaction id. When the list was null, the new list exists only in this call, so
		// placeholders are built again on each bind.
		if (recordingList == null || recordingList.isEmpty()) {
			
			if (recordingList == null) {
			    recordingList = new ArrayList<DTCallRecording>();
			}
			
			// Long.parseLong throws NumberFormatException unless the transaction id is a decimal
			// long string.
			long transactionId = Long.parseLong(record.getTransactionId());
			for (int i = 0; i < record.getRecordingCount(); i++) {
				CallRecordingItem item = new CallRecordingItem();
				item.transactionId = transactionId;
				recordingList.add(item);
			}
		}
		
		holder.recordingLayout.setVisibility(View.VISIBLE);
		// A voicemail layout left in a recycled row is removed before recording layouts are
		// reused.
		if (holder.recordingLayout.getChildCount() > 0) {
			if (!(holder.recordingLayout.getChildAt(0) instanceof CallHistoryCallRecordingLayout)) {
				holder.recordingLayout.removeAllViews();
			}
		}
		
		// Example: with 3 existing children and 2 recordings, children 0 and 1 are reused and then
		// 1 view is removed at index 2; with 1 child and 3 recordings, child 0 is reused and two
		// layouts are added.
		int visibleItemCount = holder.recordingLayout.getChildCount();
		int index = 0;
		for (DTCallRecording recordingItem : recordingList) {
			CallHistoryCallRecordingLayout layout = null;
			if (index < visibleItemCount) {
				layout = (CallHistoryCallRecordingLayout) holder.recordingLayout.getChildAt(index);
			}
			
			if (layout == null) {
				layout = new CallHistoryCallRecordingLayout(context);
				holder.recordingLayout.addView(layout, new ViewGroup.LayoutParams(-1, -2));
			}
			
			layout.setHistoryMediaPlayer(mediaPlayer);
			// Every list entry must be a CallRecordingItem, or this cast throws
			// ClassCastException.
			layout.setCallRecordingItem((CallRecordingItem) recordingItem);
			index++;
		}
		if (index < holder.recordingLayout.getChildCount()) {
			holder.recordingLayout.removeViews(index, holder.recordingLayout.getChildCount() - index);
		}
	}
	
	/**
	 * Delivered on the main thread; it only redraws the rows and does not reload records.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleGetCallRecordingByTransactionEvent(GetCallRecordingByTransactionEvent event) {
		notifyDataSetChanged();
	}
	
	/**
	 * POSTING runs on the thread that posted the event, so playback stops and the adapter
	 * unregisters within that post; no later events reach it.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void handleUnregisterEventBusEvent(UnregisterEventBusEvent event) {
		mediaPlayer.stopCurrent();
		
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Reloads the constructor's day, replacing any range loaded by loadRecordRange, then redraws.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleUpdateCallHistoryForVoiceMailEvent(UpdateCallHistoryForVoiceMailEvent event) {
		loadRecords(timestamp);
		notifyDataSetChanged();
	}
	
	/**
	 * Row views looked up once per inflated row and kept in that row's tag.
	 */
	public class CallHistoryDetailHolder {
		public TextView timeText;
		public TextView typeText;
		public View dividerLine;
		public ListView participantList;
		public View participantLayout;
		public ViewGroup recordingLayout;
	}

}
