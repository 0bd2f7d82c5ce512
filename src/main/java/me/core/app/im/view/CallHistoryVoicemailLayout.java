/*
 * Shows one call record's voicemail as an icon, a play button, a progress bar and a duration
 * label, and keeps them in step with downloads and playback. setCallRecord takes the message from
 * the record, or loads it from the database on MainLooperThread and applies it on the main thread.
 * showViewByVoicemail then either shows a playable file or asks VoicemailMgr to download it. The
 * view registers on the default EventBus when it is built and leaves it only on an
 * UnregisterEventBusEvent. Download-complete, play-complete and media-stop events are matched to
 * the current record by call session id or message key, and play taps go to a PlaybackController
 * that must be set through setHistoryMediaPlayer first.
 */
package me.core.app.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import callrecording.RecordingUtil;

import app.callhistory.CallHistoryManager;

import app.callhistory.PlaybackController;

import app.callhistory.db.DatabaseHelper;

import app.callhistory.db.MainLooperThread;

import app.callhistory.db.MessageDbQuery;

import app.stats.GaTracker;

import me.core.app.im.call.CallManager;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.event.DownloadVoicemailCompleteEvent;
import me.core.app.im.event.HistoryMediaStopEvent;
import me.core.app.im.event.UnregisterEventBusEvent;
import me.core.app.im.event.VoiceMailPlayCompleteEvent;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MultipleDeviceSyncManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import voicemail.VoicemailMgr;

import org.greenrobot.eventbus.ThreadMode;

public class CallHistoryVoicemailLayout extends FrameLayout{

    public ImageView icon;
    public TextView typeText;
    public ProgressBar progressBar;
    public ImageView playButton;
    /**
     * The record currently shown. Event handlers check it for null before matching, but
     * onClickPlay expects it and its voicemail message to be set.
     */
    public CallRecord callRecord;
    public View downloadFailedLayout;

    /**
     * Receives the message on every play tap; onClickPlay dereferences it without a check, so it
     * must be set before the button can be tapped.
     */
    public PlaybackController historyMediaPlayer;


    public CallHistoryVoicemailLayout(Context context) {
        this(context,null);
    }

    public CallHistoryVoicemailLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CallHistoryVoicemailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Reached from every constructor through the three-argument one, so each instance registers
     * with EventBus here. handleUnregisterEventBusEvent is the only place that unregisters it.
     */
    public void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_history_voicemail_recording_layout, this);
        icon = view.findViewById(R.id.iv_icon);
        playButton = view.findViewById(R.id.iv_play);
        typeText = view.findViewById(R.id.tv_type);
        progressBar = view.findViewById(R.id.progress);
        downloadFailedLayout = view.findViewById(R.id.ll_download_failed);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPlay();
            }
        });

        downloadFailedLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
        });

        EventBus.getDefault().register(this);
    }



    /**
     * A null record hides the play button and progress bar but keeps the previous callRecord
     * field. For a record without voicemail only the field changes, and the icon, label and
     * buttons keep their earlier state.
     */
    public void setCallRecord(CallRecord callRecord) {
        if (callRecord == null) {
            playButton.setVisibility(GONE);
            progressBar.setVisibility(INVISIBLE);
            return;
        }
        this.callRecord = callRecord;
        if (callRecord.hasVoiceMail()) {
            icon.setImageResource(R.drawable.icon_voicemail);
            DtSmsVoicemailMessage msg = callRecord.getVoicemailMessage();
            if (msg == null) {
                //query db to get the voicemail by callsessionid
                loadVoicemailMsgFromDB();
            } else {
                showViewByVoicemail(msg);
            }
        }
    }

    /**
     * The query runs on MainLooperThread, and only the second runnable, posted to the main thread,
     * touches views. Both runnables use the record that was set when the query was posted, and the
     * views are updated only if that record is still set.
     */
    private void loadVoicemailMsgFromDB() {
        final CallRecord record = callRecord;
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final DtSmsVoicemailMessage msg = MessageDbQuery.getVoicemailByCallSessionId(record.getCallSessionId());
                TZLog.i("CallHistoryVoicemailLayout", "load message from db when call record's voicemail message is null. " + "message: " + msg +
                        ", call session id: " + record.getCallSessionId());
                record.setVoicemailMessage(msg);


                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        if (callRecord == record) {
                            showVoicemail(CallHistoryVoicemailLayout.this, record.getVoicemailMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Static entry point used by the main-thread runnable in loadVoicemailMsgFromDB; it only
     * forwards to showViewByVoicemail.
     */
    public static void showVoicemail(CallHistoryVoicemailLayout callHistoryRecordingLayout, DtSmsVoicemailMessage msg) {
        callHistoryRecordingLayout.showViewByVoicemail(msg);
    }

    /**
     * Picks one of three states. With no message the whole layout is hidden. A message in state 2
     * whose file exists shows the play or pause icon and the duration. Any other message is sent
     * for download, showing the progress bar if downloadVoicemail returns true and the play button
     * if it returns false. The label is red for an unread message (isRead 0) and gray otherwise,
     * including when msg is null.
     */
    private void showViewByVoicemail(DtSmsVoicemailMessage msg) {
        if (msg != null) {
            setVisibility(VISIBLE);
        }
        if (msg != null && msg.getIsRead() == 0) {
            typeText.setTextColor(getResources().getColor(R.color.red));
        } else {
            typeText.setTextColor(getResources().getColor(R.color.gray_414141));
        }

        String filePath = null;
        if (msg != null && msg.getRecordingModel() != null) {
            filePath = msg.getRecordingModel().getFilePath();
        }

        if (filePath == null || filePath.isEmpty()) {
                if (msg != null) {
                    // State 2 is changed to 3 before the download is requested; other states are
                    // passed on unchanged.
                    if (msg.getMsgState() == 2) {
                        msg.setMsgState(3);
                    }
                    // The return value only chooses which control shows. The download result
                    // arrives later through handleDownloadVoicemailCompleteEvent.
                    boolean flag = VoicemailMgr.getInstance().downloadVoicemail(msg);
                    if (flag) {
                        progressBar.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Without a message there is nothing to play or download, so the whole layout
                    // is hidden.
                    setVisibility(GONE);

                }
            // The duration label stays hidden until a file is ready.
            typeText.setVisibility(GONE);
        } else {
            File file = new File(filePath);
            //here we make sure the download complete, and the file exists.
            if (msg != null && msg.getMsgState() == 2 && !filePath.isEmpty() && file.exists()) {
                progressBar.setVisibility(GONE);
                playButton.setVisibility(VISIBLE);
                if (msg.isPlaying()) {
                    playButton.setImageResource(R.drawable.icon_pause);
                } else {
                    playButton.setImageResource(R.drawable.icon_play);
                }

                typeText.setVisibility(VISIBLE);
                typeText.setText(getContext().getString(R.string.call_history_voicemail_time, RecordingUtil.formatDuration(msg.getDuration())));
            } else {
                // Same download path as when no file path is stored: here a path exists, but
                // either the state is not 2 or the file is missing on disk.
                if (msg != null) {
                    if (msg.getMsgState() == 2) {
                        msg.setMsgState(3);
                    }
                    boolean flag = VoicemailMgr.getInstance().downloadVoicemail(msg);
                    if (flag) {
                        progressBar.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    setVisibility(GONE);
                }
                typeText.setVisibility(GONE);
            }

        }
    }

    /**
     * Retry path from the download-failed view. The context is cast to Activity, so the layout
     * must be inflated with an Activity context. If the network check fails nothing changes.
     * Otherwise the failed view is hidden and the progress bar is shown, even when there is no
     * message to download.
     */
    public void startDownload() {
        if (!ToolsForConnect.CheckNetworkStatusForLogined((Activity) getContext())) {
            return;
        }
        downloadFailedLayout.setVisibility(GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (callRecord != null && callRecord.getVoicemailMessage() != null) {
            VoicemailMgr.getInstance().downloadVoicemail(callRecord.getVoicemailMessage());
        }
    }

    public void setHistoryMediaPlayer(PlaybackController historyMediaPlayer) {
        this.historyMediaPlayer = historyMediaPlayer;
    }

    /**
     * A playing message switches the icon to play. During an active telephony or app call the icon
     * and read state are left as they are. In every other case the icon becomes pause and an
     * unread message is marked read. In every branch, including during a call, the message is
     * still passed to historyMediaPlayer.setTarget with the value 1.
     */
    public void onClickPlay() {
        GaTracker.getInstance().sendRoutedEvent("call_history", "play_voicemail", null, 0L);
        DtSmsVoicemailMessage voicemailMessage = callRecord.getVoicemailMessage();
        boolean isPlaying = voicemailMessage.isPlaying();
        if (isPlaying) {
            playButton.setImageResource(R.drawable.icon_play);
        }else if (CallManager.isTelephonyCallActive() || CallManager.getInstance().getCurrentCall() != null) {
            //do not mark message as read
        } else {
            playButton.setImageResource(R.drawable.icon_pause);
            if (voicemailMessage.getIsRead() == 0) {
                ChatMgr.getInstance().markMessageRead(voicemailMessage);
                String callNum = voicemailMessage.getCallerNumber();
                String privateNum = voicemailMessage.getPrivateNumber();
                // The missed-call bookkeeping runs only when both the caller number and the
                // private number are non-empty. For that number pair it updates the database row,
                // the call history manager and multi-device sync, then sends a
                // REFRESH_HISTORY_CALL_NUM broadcast.
                if (callNum != null && !callNum.isEmpty() && privateNum != null && !privateNum.isEmpty()) {
                    DatabaseHelper.getInstance().updateMissedVoiceMailRead(callNum, privateNum);
                    CallHistoryManager.getInstance().markMissedCallReadForNumber(callNum, privateNum);
                    //sync the missed voice mail
                    MultipleDeviceSyncManager.getInstance().syncOneMissedVoiceMailCall(callNum, privateNum);
                    Intent intent = new Intent(BroadcastAction.REFRESH_HISTORY_CALL_NUM);
                    DTApplication.getInstance().sendBroadcast(intent);
                }

                // The red unread color is cleared whether or not the number pair was complete.
                typeText.setTextColor(getResources().getColor(R.color.gray_414141));
            }
        }

        historyMediaPlayer.setTarget(voicemailMessage, 1);

    }

    /**
     * Resets the icon to play only for media type 1 events whose call session id equals this
     * record's; layouts showing other records ignore the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHistoryMediaStopEvent(HistoryMediaStopEvent event) {
        if (event.getMediaType() == 1 && callRecord != null
                && event.getCallSessionId() != null && event.getCallSessionId().equals(callRecord.getCallSessionId())){
            playButton.setImageResource(R.drawable.icon_play);
        }
    }

    /**
     * Delivered on the posting thread, so the unregister happens during the post itself. Because
     * registration happens only in initView, a rebound view receives no further events.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleUnregisterEventBusEvent(UnregisterEventBusEvent event) {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Matches by ChatMgr's message key rather than by call session id. On a match the message's
     * progress is reset to 0 and the play icon is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoiceMailPlayCompleteEvent(VoiceMailPlayCompleteEvent event) {
        String msgKey = event.getMsgKey();
        if (callRecord != null && callRecord.getVoicemailMessage() != null
                && ChatMgr.getMessageKey(callRecord.getVoicemailMessage()).equals(msgKey)) {
            callRecord.getVoicemailMessage().setProgress(0);
            playButton.setImageResource(R.drawable.icon_play);
        }
    }

    /**
     * Events for other records are ignored by call session id, and a record with a null session id
     * ignores all of them. The event's message must be non-null. It replaces the record's message.
     * State 2 then shows the play control and duration; any other state shows the download-failed
     * view, which retries through startDownload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadVoicemailCompleteEvent(DownloadVoicemailCompleteEvent event) {
        if (callRecord == null) {
            return;
        }

        String callSessionId = callRecord.getCallSessionId();
        if (callSessionId == null || !callSessionId.equals(event.getVoicemailMsg().getCallSessionId())) {
            return;
        }

        callRecord.setVoicemailMessage(event.getVoicemailMsg());
        DtSmsVoicemailMessage msg = callRecord.getVoicemailMessage();
        if (msg != null && msg.getMsgState() == 2) {
            progressBar.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
            if (msg.isPlaying()) {
                playButton.setImageResource(R.drawable.icon_pause);
            } else {
                playButton.setImageResource(R.drawable.icon_play);
            }

            typeText.setVisibility(VISIBLE);
            typeText.setText(getContext().getString(R.string.call_history_voicemail_time, RecordingUtil.formatDuration(msg.getDuration())));
        } else {
            downloadFailedLayout.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }
    }
}
