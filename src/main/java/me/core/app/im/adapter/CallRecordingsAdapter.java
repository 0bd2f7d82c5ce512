/*
 * Backs a list of call recordings: it holds a sorted copy of the recordings, builds one row per
 * recording and wires each row's buttons to the shared CallRecordingPlayMgr player. Rows are
 * recycled through CallRecordingViewHolder tags, so getView and bindRow both lead into
 * updateViewHolder. That method resets every view it touches for one of three states: processing
 * timed out, all files present, or still processing. Play, previous and next clicks go through
 * stopPreviousPlaybackOf, startPlayback, playRecording and pauseRecording. These change the item's
 * playing flag along with the player's index, paused flag and progress timer. Positions passed to
 * these helpers refer to the current sorted list.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import callrecording.CallRecordingDialogs;
import callrecording.CallRecordingPlayMgr;
import callrecording.CallRecordingTimeComparator;
import callrecording.RecordingUtil;
import app.stats.GaTracker;
import app.talk.TalkManager;
import me.core.app.im.activity.CallRecordingsForwardActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForEmail;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;

public class CallRecordingsAdapter extends BaseAdapter{
	@SuppressWarnings("unused")
    private final String				logTag	= "CallRecordingsAdapter";
	
	private Activity					activity;
	/**
	 * Adapter-owned copy of the recordings, kept sorted by CallRecordingTimeComparator; every
	 * position in this class indexes this list.
	 */
	private ArrayList<CallRecordingItem>	items				= new ArrayList<CallRecordingItem>();	
	
	public CallRecordingsAdapter(Activity activity, ArrayList<CallRecordingItem> recordings) {
		this.activity = activity;
		setItems(recordings);
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public CallRecordingItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever setItems re-sorts or replaces the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallRecordingViewHolder viewHolder;
		// A row is inflated only when there is no recycled view; a recycled view already carries
		// its holder in the tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_call_recordings_item, null);
			viewHolder = createViewHolder(convertView);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CallRecordingViewHolder) convertView.getTag();
		}
		
		// Binding runs on every call, so updateViewHolder has to set each view explicitly instead
		// of relying on the recycled row's earlier state.
		updateViewHolder(viewHolder, position);
		return convertView;
	}

	/**
	 * Looks up each child view once; getView or bindRow then stores the holder as the row's tag.
	 */
	private CallRecordingViewHolder createViewHolder(View convertView) {
		CallRecordingViewHolder viewHolder = new CallRecordingViewHolder();
		viewHolder.callImage = (ImageView) convertView.findViewById(R.id.item_call_img);
		viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_name);
		
		viewHolder.dayTimeText = (TextView) convertView.findViewById(R.id.item_day_time);
		viewHolder.playTimeText = (TextView) convertView.findViewById(R.id.item_play_time);
		viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_progress);
		
		viewHolder.anchorLayout = (LinearLayout) convertView.findViewById(R.id.item_anchor_layout);
		

		viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.item_bottem_layout);
		viewHolder.bottomText = (TextView) convertView.findViewById(R.id.item_bottem_text);
				

		viewHolder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.item_btn_layout);
		viewHolder.msgLayout = (LinearLayout) convertView.findViewById(R.id.item_msg_layout);
		viewHolder.payLayout = (LinearLayout) convertView.findViewById(R.id.item_pay_layout);
		
		viewHolder.previousLayout = (LinearLayout) convertView.findViewById(R.id.item_previous_layout);
		viewHolder.playLayout = (LinearLayout) convertView.findViewById(R.id.item_play_layout);
		viewHolder.nextLayout = (LinearLayout) convertView.findViewById(R.id.item_next_layout);
		viewHolder.playImage = (ImageView) convertView.findViewById(R.id.item_play);
		viewHolder.payImage = (ImageView) convertView.findViewById(R.id.item_pay);

		return viewHolder;
	}
	
	/**
	 * The final locals are captured by the click listeners created below, so each listener acts on
	 * the item as it was at bind time. Position is resolved again through getItem when
	 * playRecording or pauseRecording runs.
	 */
	private void updateViewHolder(CallRecordingViewHolder viewHolder, final int position) {
		final CallRecordingItem item = items.get(position);
		
		final long recordingId = item.recordingId;
		final int duration = (int) item.duration;
		long contactUserId = item.getUserId();
		final String phoneNumber = item.phoneNum;

		String name = RecordingUtil.getCallerDisplayName(contactUserId, phoneNumber);
		viewHolder.nameText.setText(name);
		// createTime is scaled by 1000 before formatting, e.g. 12.5 becomes 12500; the long cast
		// drops any fraction left after scaling.
		String time = ToolsForTime.GetSystemTimeForShort((long) (item.createTime * 1000.0));
		viewHolder.dayTimeText.setText(time);
		// The progress maximum is the recording's duration, and progress below comes from
		// item.getProgress(), so both must use the same unit.
		viewHolder.progressBar.setMax(duration);
		
		// Timed-out recordings show only the bottom bar; tapping it logs an analytics event and
		// opens an error email for this recording id. The early return skips wiring the playback
		// buttons because buttonLayout is hidden.
		if( item.isProcessingTimeOut() ){
			
			viewHolder.bottomLayout.setVisibility(View.VISIBLE);
			viewHolder.bottomText.setText(R.string.call_recordings_processing_timeout);
			viewHolder.bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	GaTracker.getInstance().sendEvent("call_recordings", "call_recordings_processing_timeout", null, 0l);
                	ToolsForEmail.SendEmailForProcessingRecordingError(activity, item.recordingId);
				}
			});
			
			viewHolder.buttonLayout.setVisibility(View.GONE);
			viewHolder.playTimeText.setText("");
			viewHolder.progressBar.setProgress(0);
			
			viewHolder.anchorLayout.setVisibility(View.GONE);
			return;
		}
			
		// Playback controls appear only when every file of the recording exists; otherwise the row
		// falls through to the processing state in the final branch.
		if( RecordingUtil.allFilesExist(item)) {
			
			// hide bottomLayout
			viewHolder.bottomLayout.setVisibility(View.GONE);
			// show buttonLayout
			viewHolder.buttonLayout.setVisibility(View.VISIBLE);
			// total record time
			String totalTimeFormat = RecordingUtil.formatDurationOrDefault(duration);
			
			// play progress time
			int playProgess = item.getProgress();
			// Zero progress shows a fixed 00:00 instead of calling formatDuration, e.g. a fresh
			// item reads 00:00 / followed by the formatted total.
			String playProgessTimeFormat = "00:00";
			if (playProgess > 0) {
				playProgessTimeFormat = RecordingUtil.formatDuration(playProgess);
			}
			String playTotalTimeFormat = String.format(Locale.US, "%s / %s", playProgessTimeFormat, totalTimeFormat);
			viewHolder.playTimeText.setText(playTotalTimeFormat);
			viewHolder.progressBar.setProgress(playProgess);
			
			viewHolder.anchorLayout.setVisibility(View.GONE);
			// play image
			boolean isPlaying = item.isPlaying();
			if (isPlaying) {
				viewHolder.playImage.setBackgroundResource(R.drawable.icon_stop);
			} else {
				viewHolder.playImage.setBackgroundResource(R.drawable.icon_record_play);
			}
			
			// The pay button is enabled only for unpaid recordings whose ccVersion is zero or
			// below; the same test decides the message button's action below.
			if( !item.isPaid && item.ccVersion <= 0) {
				// pay image
				viewHolder.payImage.setBackgroundResource(R.drawable.icon_recordpay);
				viewHolder.payLayout.setEnabled(true);
			} else {
				viewHolder.payImage.setBackgroundResource(R.drawable.icon_recordpay_no);
				viewHolder.payLayout.setEnabled(false);
			}
			
			final String phoneCredits = ToolsForCallRate.GetPriceForCallRecording(item.price);
			
			// Items that still need paying open the purchase dialog with the formatted price.
			// Others start CallRecordingsForwardActivity with the id under ItemId and request code
			// 123, so the result returns to the activity's onActivityResult.
			viewHolder.msgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					if( !item.isPaid && item.ccVersion <= 0 ) {
						CallRecordingDialogs.showPurchaseDialog(activity, phoneCredits, String.valueOf(recordingId));
					} else {
						Bundle bundle = new Bundle();
				    	bundle.putLong("ItemId", item.recordingId);
				    	Intent intent = new Intent(activity, CallRecordingsForwardActivity.class);
						intent.putExtras(bundle);
						activity.startActivityForResult(intent, 123);
					}
				}
			});
			
			// This listener checks only isPaid, not ccVersion; while payLayout is disabled it does
			// not receive clicks.
			viewHolder.payLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					if(!item.isPaid ){
						CallRecordingDialogs.showPurchaseDialog(activity, phoneCredits, String.valueOf(recordingId));
					}
				}
			});
			
			
			// Listeners are cleared first because rows are recycled: without this, a row bound
			// while a call is active would keep handlers from an earlier binding.
			viewHolder.previousLayout.setOnClickListener(null);
			viewHolder.playLayout.setOnClickListener(null);
			viewHolder.nextLayout.setOnClickListener(null);
			// if no active call, enable buttons
			if( CallManager.getInstance().getCurrentCall() == null && 
					!TalkManager.getInstance().isInPttTalk() &&
					!TalkManager.getInstance().hasActiveSpeakers() ){
				
				// Previous acts only while this item is playing and steps the player's current
				// index back by one; startPlayback ignores an index below zero, so on the first
				// segment the click does nothing.
				viewHolder.previousLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						if (item.isPlaying()) {
							int index = CallRecordingPlayMgr.getRecordingMgr().getCurrentIndex();
							startPlayback(item, index - 1, position);
						} 
					}
                });
				
				// Play first stops any other recording. It then pauses if this one is playing,
				// resumes if the player is paused, or otherwise prepares from the player's current
				// index. playRecording then marks the item playing and starts the progress timer.
				viewHolder.playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	
                    	// stop previous playback
                    	stopPreviousPlaybackOf(item);
                    	
                    	if (item.isPlaying()) { 
	                    	
                    		// The paused flag is set before pausing so the next play click takes
                    		// the resume branch instead of preparing again.
                    		CallRecordingPlayMgr.getRecordingMgr().setPaused(true);
	                    	CallRecordingPlayMgr.getRecordingMgr().pausePlayer();
	                    	pauseRecording(position);
	                    	return;
	                    	
                        } 
                    	
                    	// isPaused belongs to the whole player, not to one item;
                    	// stopPreviousPlaybackOf clears it when the previous item was not playing,
                    	// so that switch prepares afresh.
                    	if (CallRecordingPlayMgr.getRecordingMgr().isPaused()) {
                    		CallRecordingPlayMgr.getRecordingMgr().startPlayer();
                    	} else {
                    		
                    		//prepare media player, will start playing
	                    	List<RecordingModel> list = item.getModelList();
	                    	if (list != null && list.size() > 0) {
	                    		
	                    		// Preparation starts from the player's current index, which
	                    		// stopPreviousPlaybackOf resets to 0 when another recording was
	                    		// current.
	                    		int currentIndex = CallRecordingPlayMgr.getRecordingMgr().getCurrentIndex();
	                    		
	                    		CallRecordingPlayMgr.getRecordingMgr().prepareToPlay(item, currentIndex);
		                    }
                    	}
                    	
                    	// set play UI state
                    	playRecording(position);
                    }
                });
				
				viewHolder.nextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// Next mirrors previous with index + 1, and startPlayback ignores the
						// target once it reaches the segment count, e.g. with 3 segments and index
						// 2 the target 3 is dropped.
						if (item.isPlaying()) { 
							int index = CallRecordingPlayMgr.getRecordingMgr().getCurrentIndex();
							startPlayback(item, index + 1, position); 
						}
					}
				});
			}
			
		} else {
			// While the files are not yet present, the row shows the processing bar with no click
			// action and hides the controls, resetting text and progress left over from a recycled
			// row.
			viewHolder.bottomLayout.setVisibility(View.VISIBLE);
			viewHolder.bottomText.setText(R.string.call_recordings_processing);
			viewHolder.bottomLayout.setOnClickListener(null);
			
			viewHolder.buttonLayout.setVisibility(View.GONE);
			viewHolder.playTimeText.setText("");
			viewHolder.progressBar.setProgress(0);
			viewHolder.anchorLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Linear scan that returns the first position whose recordingId matches, or -1 when none does;
	 * the result indexes the sorted list, as getItem and bindRow expect.
	 */
	public int findPositionByRecordingId(long recordingId) {
		int size = items.size();
        for (int index = 0; index < size; index++) {
        	
        	CallRecordingItem recordingItem = items.get(index);
        	if (recordingItem.recordingId == recordingId) {
        		return index;
			}
        }
		
		return -1;
	}
	
	/**
	 * Jumps to segment index of the item's model list. A null or empty list, or an index outside
	 * 0..size-1, does nothing. Otherwise the current player is stopped before the new segment is
	 * prepared, and then the row is marked playing.
	 */
	private void startPlayback(CallRecordingItem item, int index, int position) {
		List<RecordingModel> list = item.getModelList();
		int size = 0;
		if (list != null && (size = list.size()) > 0) {
			if (index >= 0 && index < size) {
				CallRecordingPlayMgr.getRecordingMgr().stopPlayer();
				CallRecordingPlayMgr.getRecordingMgr().prepareToPlay(item, index);
				playRecording(position);
			}
		}
	}
	
	/**
	 * Rebinds a single row without notifyDataSetChanged; a null view is ignored, and a view with
	 * no holder tag gets one built here.
	 */
	public void bindRow(final View convertView, CallRecordingViewHolder holder, final int position) {
		
		if (convertView == null) {
			return;
		}
		
		
		CallRecordingViewHolder viewHolder = (CallRecordingViewHolder) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		
		updateViewHolder(viewHolder, position);
	}
	
	private void stopPreviousPlaybackOf(final CallRecordingItem item) {
    	
    	// Acts only when the player's current item is a different recording: it resets the index
    	// to 0, pauses that item if it is playing or else clears the paused flag, then broadcasts
    	// the old recording's id under ItemId.
    	CallRecordingItem curItem = CallRecordingPlayMgr.getRecordingMgr().getCurrentItem();
    	if( curItem != null && curItem.recordingId != item.recordingId ){
    		
    		//Stop previous playback
    		CallRecordingPlayMgr.getRecordingMgr().setCurrentIndex(0);
    		if( curItem.isPlaying() ){
    			CallRecordingPlayMgr.getRecordingMgr().pausePlayer();
    		} else {
    			CallRecordingPlayMgr.getRecordingMgr().setPaused(false);
    		}
    		
    		//Remove play info
    		Intent broadcast = new Intent(BroadcastAction.CALL_RECORDING_REFRESH_OLD_PLAY_STOP);
    		broadcast.putExtra("ItemId", curItem.recordingId);
    		
    		DTApplication.getInstance().sendBroadcast(broadcast);
    	}
    }
	
	/**
	 * Marks the row's item playing, starts the progress timer and broadcasts the item through
	 * broadcastPrepareNext; pauseRecording reverses the first two steps and broadcasts as well.
	 */
	private void playRecording(int position) {
		CallRecordingItem item = getItem(position);
		item.setPlaying(true);
		CallRecordingPlayMgr.getRecordingMgr().startProgressTimer();
		CallRecordingPlayMgr.getRecordingMgr().broadcastPrepareNext(item);
	}
	
	private void pauseRecording(int position) {
		CallRecordingItem item = getItem(position);
		item.setPlaying(false);
		CallRecordingPlayMgr.getRecordingMgr().cancelTimer();
		CallRecordingPlayMgr.getRecordingMgr().broadcastPrepareNext(item);
	}
	
	/**
	 * Replaces the list data with the given recordings, sorted.
	 */
	public void setItems(ArrayList<CallRecordingItem> collection) {
		// The caller's list is copied rather than kept, and notifyDataSetChanged is not called
		// here, so callers refresh the list view themselves.
		try {
			items.clear();
			items.addAll(collection);
			Collections.sort(items, new CallRecordingTimeComparator());
			
		} catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	/**
	 * Public and static because bindRow takes it as a parameter; createViewHolder fills every
	 * field.
	 */
	public static class CallRecordingViewHolder {
		public ImageView callImage;
		public TextView nameText;
		
		public TextView dayTimeText;
		public TextView playTimeText;
		public ProgressBar progressBar;
		
		public LinearLayout anchorLayout;
		
		public LinearLayout bottomLayout;
		public TextView bottomText;
		
		public LinearLayout buttonLayout;
		public LinearLayout msgLayout;
		public LinearLayout payLayout;
		
		public LinearLayout previousLayout;
		public LinearLayout playLayout;
		public LinearLayout nextLayout;
		public ImageView playImage;
		public ImageView payImage;
	}

}
