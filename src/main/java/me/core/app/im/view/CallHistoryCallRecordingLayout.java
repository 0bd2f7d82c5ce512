/*
 * Shows one call recording in the call history, reusing the voicemail row's play button, progress
 * bar, failure layout and duration text. setCallRecordingItem binds currentItem and picks the
 * first state from whether its files exist locally and the network is up. EventBus handlers on the
 * main thread follow the recording through URL lookup, download, failure and playback, and all but
 * the failure handler act only when the event names currentItem. startDownload starts or retries a
 * fetch, and onClickPlay hands the item to the shared player as media type 2.
 */
package me.core.app.im.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.greenrobot.eventbus.Subscribe;

import callrecording.CallRecordingDataManager;
import callrecording.CallRecordingMgr;
import callrecording.RecordingUtil;

import app.stats.GaTracker;

import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.event.CallRecordingCanPlayEvent;
import me.core.app.im.event.CallRecordingDownloadFailedEvent;
import me.core.app.im.event.CallRecordingDownloadedEvent;
import me.core.app.im.event.CallRecordingPlayCompleteEvent;
import me.core.app.im.event.HistoryMediaStopEvent;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.CallRecordingDownloadPool;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class CallHistoryCallRecordingLayout extends CallHistoryVoicemailLayout {

    /**
     * The recording this row shows; the handlers read it directly, so it must be set through
     * setCallRecordingItem before events arrive.
     */
    public CallRecordingItem currentItem;
    
    public CallHistoryCallRecordingLayout(Context context) {
        super(context);
    }

    public CallHistoryCallRecordingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallHistoryCallRecordingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallRecordingCanPlayEvent(CallRecordingCanPlayEvent event) {
        TZLog.d("CallHistoryCallRecordingLayout", "on call recording can play event, recording id: " + event.getRecordingId() + ", current recording id: " + currentItem.recordingId + ", event transaction id: " + event.getTransactionId() + ", current transaction id: " + currentItem.transactionId);
        // Either id matching is enough. Without a URL the recordings list is requested again when
        // logged in and online; otherwise the URL is parsed for currentItem's id, even if only the
        // transaction id matched.
        if (event.getRecordingId() == currentItem.recordingId || event.getTransactionId() == currentItem.transactionId) {
            if (currentItem.url == null || currentItem.url.isEmpty()) {
                if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                    AccountManager2.getInstance().setLastInviteTime(System.currentTimeMillis());
                    TpClient.getInstance().getUserCallRecordings();
                }
            } else {
                CallRecordingMgr.getInstance().parseRecordingUrlById( currentItem.recordingId );
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallRecordingDownloadFailedEvent(CallRecordingDownloadFailedEvent event) {
        TZLog.d("CallHistoryCallRecordingLayout", "on call recording download failed event, recording id: " + event.getRecordingId() + ", current recording id: " + currentItem.recordingId + ", event transaction id: " + event.getTransactionId() + ", current transaction id: " + currentItem.transactionId);
        // No check against currentItem here: every failed download passes its item, looked up by
        // the event's id, to the download pool.
        CallRecordingItem item = CallRecordingDataManager.getInstance().getRecordingById( String.valueOf(event.getRecordingId()) );
        CallRecordingDownloadPool.notifyDownloadByIdNext(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallRecordingDownloadedEvent(CallRecordingDownloadedEvent event) {
        TZLog.d("CallHistoryCallRecordingLayout", "on call recording downloaded event, recording id: " + event.getRecordingId() + ", current recording id: " + currentItem.recordingId + ", event transaction id: " + event.getTransactionId() + ", current transaction id: " + currentItem.transactionId);
        // Ignored only when neither the recording id nor the transaction id matches.
        if (event.getRecordingId() != currentItem.recordingId && event.getTransactionId() != currentItem.transactionId) {
            return;
        }
        // From here on the row uses the data manager's stored entry for this id.
        currentItem = CallRecordingDataManager.getInstance().getRecordingById( String.valueOf(event.getRecordingId()) );
        playButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        downloadFailedLayout.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.icon_play);
        // The pool is notified with the finished item.
        CallRecordingDownloadPool.notifyDownloadByIdNext(currentItem);
        typeText.setVisibility(VISIBLE);
        typeText.setText(getContext().getString(R.string.call_history_recording_time, RecordingUtil.formatDuration((int)currentItem.duration)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallRecordingPlayCompleteEvent(CallRecordingPlayCompleteEvent event) {
        // Matches on recording id only; the playing flag on currentItem is cleared along with the
        // icon.
        if (currentItem.recordingId == event.getRecordingId()) {
            currentItem.setPlaying(false);
            playButton.setImageResource(R.drawable.icon_play);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleHistoryMediaStopEvent(HistoryMediaStopEvent event) {
        // media type 2 is a call recording
        if (event.getMediaType() == 2 && event.getRecordingId() == currentItem.recordingId) {
            playButton.setImageResource(R.drawable.icon_play);
        }
    }
    
    @Override
    public void initView(Context context) {
        super.initView(context);
        // Same layout as the voicemail row; only the icon differs.
        icon.setImageResource(R.drawable.icon_recording);
    }
    
    @Override
    public void onClickPlay() {
        // Sends an analytics event on every play tap before playback changes.
        GaTracker.getInstance().sendRoutedEvent("call_history", "play_call_recording", null, 0L);
        // Media type 2 marks a call recording, the same value checked in
        // handleHistoryMediaStopEvent. The icon follows isPlaying as it stands after setTarget.
        historyMediaPlayer.setTarget(currentItem, 2);
        if (currentItem.isPlaying()) {
            playButton.setImageResource(R.drawable.icon_pause);
        } else {
            playButton.setImageResource(R.drawable.icon_play);
        }
    }
    
    @Override
    public void setCallRecord(CallRecord record) {
        // A null record hides playback and leaves the previous callRecord in place.
        if (record == null) {
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        this.callRecord = record;
    }
    
    public void setCallRecordingItem(CallRecordingItem item) {
        if (item == null) {
            return;
        }
        TZLog.i("CallHistoryCallRecordingLayout", "set call recording item, id: " + item.recordingId);
        currentItem = item;
        // Playable at once only with a positive id and all files on disk; otherwise a download is
        // pending, shown as a spinner when online or as the failure layout when not.
        if (item.recordingId > 0 && RecordingUtil.allFilesExist(item)) {
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            if (item.isPlaying()) {
                playButton.setImageResource(R.drawable.icon_pause);
            } else {
                playButton.setImageResource(R.drawable.icon_play);
            }
            typeText.setVisibility(VISIBLE);
            // The duration is cast to int before formatting.
            typeText.setText(getContext().getString(R.string.call_history_recording_time, RecordingUtil.formatDuration((int)item.duration)));
        } else {
            if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                progressBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.GONE);
                downloadFailedLayout.setVisibility(View.VISIBLE);
            }
            typeText.setVisibility(View.GONE);
        }
        
    }
    
    @Override
    public void startDownload() {
        // The context is cast to Activity, so this row must sit in one; nothing happens when the
        // check fails.
        if (!ToolsForConnect.CheckNetworkStatusForLogined((Activity) getContext())) {
            return;
        }
        // With no recordings cached the whole list is requested; otherwise the URL is parsed 1000
        // ms later on the main thread, reading currentItem when the delay ends.
        if (CallRecordingDataManager.getInstance().getRecordingList().size() == 0) {
            TpClient.getInstance().getUserCallRecordings();
        } else {
            DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                
                @Override
                public void run() {
                    CallRecordingMgr.getInstance().parseRecordingUrlById(currentItem.recordingId);
                }
            }, 1000);
        }
        // The spinner replaces the failure layout in both branches.
        progressBar.setVisibility(View.VISIBLE);
        downloadFailedLayout.setVisibility(View.GONE);
    }

}
