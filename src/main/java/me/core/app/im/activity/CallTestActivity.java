/*
 * Runs a three-page call test screen: a network quality test, then a voice recording, then
 * playback of that recording. The first page starts the quality test through NetworkQualityMonitor
 * and shows a looping seek bar and a progress bar that only counts time until
 * onNotifyNetworkQuality delivers a quality score. A score of 3 or more lets the user open the
 * record page, which starts a post-call through PSTNCallManager with this activity as its playback
 * listener. Timer threads post messages to mHandler, which updates the views. Each page is added
 * through Tools.AddPageView and stored in Tools.CallTestMap, and backView moves between them.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import app.stats.GaTracker;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.call.PSTNCallPostCall;
import me.core.app.im.call.PreCallNetworkTest;
import me.core.app.im.dialog.CallTestFeedbackDialog;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.NetworkQualityMonitor;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.Tools;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class CallTestActivity  extends DTActivity implements PSTNCallPostCall.PlaybackListener, NetworkQualityMonitor.QualityListener {

    /**
     * Used as the log tag and as the screen name passed to GaTracker.
     */
    private static String tag = "CallTestActivity";

    /**
     * Set to START in onStart and to DESTROY in onDestroy; showFeedbackDialog opens a dialog only
     * while this is START.
     */
    private int activityStatus = START;
    public static final int START = 0 ;
    public static final int DESTROY = 1 ;

    private LinearLayout mProgressLayout;
    private LinearLayout currentLayout;
    private LinearLayout mBackLayout;
    private ProgressBar mProgressBarListen;
    private ProgressBar mProgressBar;
    private SeekBar mSeekBar;

    private TextView tvTest;
    private TextView tvListenTime;
    private TextView tvListenRightTime;
    private TextView tvResultText;
    private TextView btnLeft,btnRight;

    private TextView btnRecordStop,btnRecordLeft,btnRecordRight;
    private ImageView ivRecordImg;
    private TextView tvRecordTime;

    private TextView btnListenLeft,btnListenRight;

    private LinearLayout layoutListenBack,layoutRecordBack;

    /**
     * Holds the last seek bar value, from the animation or from the test result; a
     * REFRESH_SEEK_BAR_UI message whose bundle is null redraws this stored value.
     */
    private int curSeekBarProgress = 0 ;

    /**
     * Each timer field is null when idle; the matching destroy method cancels it and sets it back
     * to null, so calling destroy twice does nothing.
     */
    private Timer seekBarTimer;
    private Timer firstTestProgressBarTimer;
    private DTTimer recordDTTimer;
    private Timer recordTimer;

    // -1 means no test result yet
    private int resultQuality = -1 ;

    /**
     * The first tap on the listen page's right button sets this, and any later tap finishes the
     * activity.
     */
    private boolean isClickFinish = false ;

    /**
     * Stays null until the first page's right button is tapped with a good result; methods that
     * use it log and skip when it is null.
     */
    private PSTNCallPostCall mPostCall = null ;

    /**
     * Bundle key for the int carried by every timer message.
     */
    public static final String INTENT_PROGRESS = "Progress" ;

    /**
     * Message codes handled by mHandler; TimerTask.run executes on the Timer's own thread, so view
     * changes are posted here instead of made there.
     */
    private final int REFRESH_SEEK_BAR_UI = 1 ;
    private final int REFRESH_PROGRESS_BAR_UI = 2 ;
    private final int REFRESH_RECORD_TIME = 3 ;
    private final int REFRESH_DISCONNECTED = 4 ;

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * activity, and its handleMessage runs there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case REFRESH_SEEK_BAR_UI: {
                    Bundle bundle = message.getData();
                    if(bundle != null){
                        // getInt returns 0 when the key is absent.
                        curSeekBarProgress = bundle.getInt(INTENT_PROGRESS);
                    }
                    refreshSeekBarProgress(curSeekBarProgress);
                }
                break;
                case REFRESH_PROGRESS_BAR_UI: {
                    Bundle bundle = message.getData();
                    if(bundle != null){
                        int progress = bundle.getInt(INTENT_PROGRESS);
                        refreshProgressBarProgress(progress);
                    }
                }
                break;
                case REFRESH_RECORD_TIME: {
                    Bundle bundle = message.getData();
                    if(bundle != null){
                        int progress = bundle.getInt(INTENT_PROGRESS);
                        refreshRecordTime(progress);
                    }
                }
                break;

                // Only acts while the first page is shown; a zero quality counts as a bad result,
                // so the right button switches to End.
                case REFRESH_DISCONNECTED:
                    if(currentLayout != null && currentLayout.getId() == R.id.call_test_first)
                    {
                        // disconnect before finish to test
                        stopNetworkQualityTest(0, 0, 0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TZLog.i(tag, "onActivityResult...requestCode="+requestCode);
        switch (requestCode) {
            // Either of these request codes closes the screen; any other code is ignored.
            case 5310:
            case 5311:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(tag, "onCreate...");
        setContentView(R.layout.activity_call_test);

        // Clears the page map so the page stack starts from the first page this screen adds.
        Tools.CallTestMap.clear();
        GaTracker.getInstance().trackScreen(tag);

        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mReceiver1, new IntentFilter(BroadcastAction.APP_DISCONNECTED));

        initFirstView();
    }

    @Override
    public void onStart() {
        activityStatus = START;
        super.onStart();
        TZLog.i(tag, "onStart...");
        // onStart runs each time the activity becomes visible, so the quality test restarts on
        // every return, and only when this network check passes.
        if(ToolsForConnect.CheckNetworkStatusForLogined(this)){
            startTestNetworkQuality();
        }
    }

    @Override
    public void onDestroy() {
        // Set before teardown so that any later playback callback reaching showFeedbackDialog
        // opens no dialog.
        activityStatus = DESTROY;
        super.onDestroy();
        TZLog.i(tag, "onDestory...");

        Tools.CallTestMap.clear();

        // Stops all four timers so no further ticks post UI messages after destroy.
        destroySeekBarTimer();
        destroyFirstTestProgressBarTimer();
        destroyRecordDTTimer();
        destroyRecordTimer();

        // Ends the post-call session if one was started.
        endPostCall();

        // Clears the listener so the monitor stops calling back into this activity.
        NetworkQualityMonitor.getInstance().setListener(null);

        if(mReceiver1!=null)
        {
            unregisterReceiver(mReceiver1);
        }

    }

    public void backView() {
        // Tools.MoveMap returns the page layout to show after going back; rebindListeners then
        // reattaches the click handlers for that page.
        currentLayout = Tools.MoveMap(Tools.CallTestMap, currentLayout, CallTestActivity.this);
        rebindListeners();
    }

    public void rebindListeners() {
        // Matches on the layout id; a layout with any other id keeps its current listeners.
        if (currentLayout != null) {
            if (currentLayout.getId() == R.id.call_test_first) {
                setFirstListener();
            } else if (currentLayout.getId() == R.id.call_test_record) {
                setRecordListener();
            } else if (currentLayout.getId() == R.id.call_test_listen) {
                setListenListener();
            }
        }
    }

    private void initFirstView() {
        // Adds the first page's layout to the activity and stores it in the page map before its
        // views are looked up.
        Tools.AddPageView(this,R.id.call_test_first,R.layout.activity_call_test_first);
        currentLayout = (LinearLayout)findViewById(R.id.call_test_first);
        Tools.PutMap(Tools.CallTestMap, currentLayout);

        mBackLayout = (LinearLayout)findViewById(R.id.call_test_back);
        mSeekBar = (SeekBar)findViewById(R.id.call_test_seekBar);
        tvTest = (TextView)findViewById(R.id.call_test_dn1_text);

        mProgressLayout = (LinearLayout)findViewById(R.id.call_test_progress_layout);
        mProgressBar = (ProgressBar)findViewById(R.id.call_test_progress);
        tvResultText = (TextView)findViewById(R.id.call_test_result_text);

        btnLeft = (TextView)findViewById(R.id.call_test_btn_left);
        btnRight = (TextView)findViewById(R.id.call_test_btn_right);

        setFirstListener();
    }

    private void initRecordView()
    {
        // The record page opens with all its buttons disabled; onRecordBeginNotify and
        // onRecordEndNotify enable them.
        Tools.AddPageView(this, R.id.call_test_record, R.layout.activity_call_test_record);
        currentLayout = (LinearLayout) findViewById(R.id.call_test_record);
        Tools.PutMap(Tools.CallTestMap, currentLayout);

        layoutRecordBack = (LinearLayout) findViewById(R.id.call_test_record_back);
        tvRecordTime = (TextView) findViewById(R.id.call_test_record_time);
        ivRecordImg = (ImageView) findViewById(R.id.call_test_record_img);

        btnRecordStop = (TextView) findViewById(R.id.call_test_record_btn_text);
        btnRecordLeft = (TextView) findViewById(R.id.call_test_record_btn_left);
        btnRecordRight = (TextView) findViewById(R.id.call_test_record_btn_right);

        setRecordListener();
        setRecordBtnDisabled();
    }

    private void initListenView()
    {
        // The listen page opens with its buttons disabled because playback starts right away;
        // onPlayStop enables them again.
        Tools.AddPageView(this, R.id.call_test_listen, R.layout.activity_call_test_listen);
        currentLayout = (LinearLayout) findViewById(R.id.call_test_listen);
        Tools.PutMap(Tools.CallTestMap, currentLayout);

        layoutListenBack = (LinearLayout) findViewById(R.id.call_test_listen_back);
        tvListenTime = (TextView) findViewById(R.id.call_test_listen_time);
        tvListenRightTime = (TextView) findViewById(R.id.call_test_listen_time_right);

        mProgressBarListen = (ProgressBar) findViewById(R.id.call_test_listen_progress);

        btnListenLeft = (TextView) findViewById(R.id.call_test_listen_btn_left);
        btnListenRight = (TextView) findViewById(R.id.call_test_listen_btn_right);

        setListenListener();

        setListenBtnDisabledForPlaying();
    }


    private boolean isBadForTestResult(){
        // Any score below 3 is bad, including -1 (no result yet) and 0 (the value used on
        // disconnect).
        boolean isBadTestResult = resultQuality < 3;
        return isBadTestResult ;
    }

    /**
     * Called from initFirstView, rebindListeners and stopNetworkQualityTest; each call sets the
     * click handlers again and refreshes the page through setFirstListenerVisible.
     */
    private void setFirstListener() {
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts a new test and switches the page back to the progress view, since
                // startTestNetworkQuality resets resultQuality to -1.
                if(ToolsForConnect.CheckNetworkStatusForLogined(CallTestActivity.this))
                {
                    startTestNetworkQuality();
                    setFirstListenerVisible();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a bad result the End button opens the feedback dialog; with a good result
                // the record page is built first and the post-call is then started with this
                // activity as listener.
                if(isBadForTestResult()){
                    DialogUtil.ShowSubmitFeedbackDialogForCallTest(CallTestActivity.this);
                }else{
                    initRecordView();
                    mPostCall = PSTNCallManager.getInstance().startPostCall(CallTestActivity.this);
                }
            }
        });
        setFirstListenerVisible();
    }

    private void setFirstListenerForResultVisible(){
        mProgressLayout.setVisibility(View.GONE);
        tvResultText.setVisibility(View.VISIBLE);

        // Maps a score of 0 to 5 onto 0 to 100 with integer division, for example 3 becomes 3 *
        // 100 / 5 = 60; refreshSeekBarProgress then clamps the value, so 0 is drawn as 4 and 5
        // (100) as 96.
        curSeekBarProgress = resultQuality * 100 / 5;
        refreshSeekBarProgress(curSeekBarProgress);

        if(isBadForTestResult()){
            btnRight.setText(R.string.end);
            tvResultText.setText(R.string.call_test_result_bad_text);
        }else{
            btnRight.setText(R.string.call_test_btn_next);
            tvResultText.setText(R.string.call_test_result_good_text);
        }

        setFirstListenerForBottomBtnEnabled();
    }

    private void setFirstListenerForProgressBarVisible(){
        mProgressLayout.setVisibility(View.VISIBLE);
        tvResultText.setVisibility(View.GONE);

        // While the test runs, the right button reads Next again and both buttons are disabled
        // until a result arrives.
        btnRight.setText(R.string.call_test_btn_next);

        setFirstListenerForBottomBtnDisabled();
    }
    private void setFirstListenerForBottomBtnDisabled(){
        btnLeft.setEnabled(false);
        // An alpha of 180 dims the button background; the enabled method sets it back to 255.
        btnLeft.getBackground().setAlpha(180);
        btnLeft.setTextColor(getResources().getColor(R.color.gray));
        btnRight.setEnabled(false);
        btnRight.getBackground().setAlpha(180);
        btnRight.setTextColor(getResources().getColor(R.color.gray));
    }
    private void setFirstListenerForBottomBtnEnabled(){
        btnLeft.setEnabled(true);
        btnLeft.getBackground().setAlpha(255);
        btnLeft.setTextColor(getResources().getColor(R.color.white));
        btnRight.setEnabled(true);
        btnRight.getBackground().setAlpha(255);
        btnRight.setTextColor(getResources().getColor(R.color.white));
    }

    private void setFirstListenerVisible() {
        // A negative resultQuality means the test is still running.
        if(resultQuality < 0){
            setFirstListenerForProgressBarVisible();
        }else{
            //detecting finish and have the result
            setFirstListenerForResultVisible();
        }

    }

    private void setListenBtnDisabledForPlaying()
    {
        setListenBackBtnDisabled();

        btnListenLeft.setEnabled(false);
        btnListenLeft.getBackground().setAlpha(180);
        btnListenLeft.setTextColor(getResources().getColor(R.color.btn_top_blue_gray_text_color));
        btnListenRight.setEnabled(false);
        btnListenRight.getBackground().setAlpha(180);
        btnListenRight.setTextColor(getResources().getColor(R.color.btn_top_blue_gray_text_color));
    }

    private void setListenBtnEnabledForPlayEnd()
    {
        setListenBackBtnEnabled();

        btnListenLeft.setEnabled(true);
        btnListenLeft.getBackground().setAlpha(255);
        btnListenLeft.setTextColor(getResources().getColor(R.color.white));
        btnListenRight.setEnabled(true);
        btnListenRight.getBackground().setAlpha(255);
        btnListenRight.setTextColor(getResources().getColor(R.color.white));
    }

    private void setListenBackBtnEnabled()
    {
        layoutListenBack.setEnabled(true);
    }

    private void setListenBackBtnDisabled()
    {
        layoutListenBack.setEnabled(false);
    }

    private void setListenListener()
    {
        // Shows 00-style zero time when no post-call exists.
        int duration = 0;
        if(mPostCall != null) {
            duration = mPostCall.getRecordDuration();
        }else{
            TZLog.d(tag, "setListenListener...mPostCall == null");
        }

        String time = ToolsForTime.FormatTimeToStringForVoicemail(duration);
        tvListenTime.setText(time);

        layoutListenBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backView();
            }
        });

        btnListenLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Buttons stay disabled during playback; onPlayStop enables them.
                setListenBtnDisabledForPlaying();
                recordPlay();
            }
        });

        btnListenRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set in both branches, so the second tap always finishes, even if the
                // first tap's dialog was not shown.
                if (isClickFinish){
                    finish();
                }else{
                    showFeedbackDialog();
                }
                isClickFinish = true;
            }
        });
    }

    private void setRecordStopBtnDisabled(){
        // Record views stay null until initRecordView runs, and the DTTimer callback can call
        // this, so each record button is null-checked.
        if (btnRecordStop != null){
            btnRecordStop.setEnabled(false);
            btnRecordStop.getBackground().setAlpha(180);
            btnRecordStop.setTextColor(getResources().getColor(R.color.gray));
        }
    }
    private void setRecordStopEnabled(){
        if (btnRecordStop != null){
            btnRecordStop.setEnabled(true);
            btnRecordStop.getBackground().setAlpha(255);
            btnRecordStop.setTextColor(getResources().getColor(R.color.white));
        }
    }
    private void setRecordBtnDisabled()
    {
        setRecordStopBtnDisabled();

        if(btnRecordLeft!=null)
        {
            btnRecordLeft.setEnabled(false);
            btnRecordLeft.getBackground().setAlpha(180);
            btnRecordLeft.setTextColor(getResources().getColor(R.color.gray));
        }

        if(btnRecordRight!=null)
        {
            btnRecordRight.setEnabled(false);
            btnRecordRight.getBackground().setAlpha(180);
            btnRecordRight.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    private void setReRecordAndNextEnabled()
    {
        if(btnRecordLeft!=null)
        {
            btnRecordLeft.setEnabled(true);
            btnRecordLeft.getBackground().setAlpha(255);
            btnRecordLeft.setTextColor(getResources().getColor(R.color.white));
        }

        if(btnRecordRight!=null)
        {
            btnRecordRight.setEnabled(true);
            btnRecordRight.getBackground().setAlpha(255);
            btnRecordRight.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setRecordListener()
    {
        layoutRecordBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Going back from the record page also stops the second counter and the
                // stop-button timer and ends the post-call.
                backView();
                destroyRecordTimer();
                destroyRecordDTTimer();
                endPostCall();
            }
        });

        btnRecordStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // set UI disabled and stop record
                setRecordStopBtnDisabled();
                endRecord();
            }
        });

        btnRecordLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // set UI disabled and re-record
                TZLog.d(tag, "begin reRecord");
                if(mPostCall != null) {
                    // After a re-record all three buttons are disabled; the next begin and end
                    // notifications enable them again.
                    mPostCall.reRecord();
                    setRecordBtnDisabled();
                }else{
                    TZLog.d(tag, "begin reRecord...mPostCall == null");
                }
            }
        });

        btnRecordRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the listen page and starts playback at once, which is why initListenView
                // disables its buttons.
                initListenView();
                recordPlay();
            }
        });
    }

    private void refreshSeekBarProgress(final int progress) {
        if (mSeekBar != null) {
            int curProgressValue = progress;
            // Clamps to 4 through 96, so 0 is drawn as 4 and 100 as 96.
            if (progress < 4){
                // set the min value
                curProgressValue = 4;
            }else if(progress > 96){
                // set the max value
                curProgressValue = 96;
            }
            mSeekBar.setProgress(curProgressValue);
        }
    }

    private void refreshRecordTime(final int second){
        // Returns early when the record page has not been built yet.
        if(tvRecordTime == null){
            return;
        }
        String time = ToolsForTime.FormatTimeToStringForVoicemail(second);
        tvRecordTime.setText(time);
    }

    /**
     * Bounces a value between 0 and 100 in steps of 10: 10, 20, up to 100, then 90 down to 0, then
     * 10 again, so a full cycle takes 20 ticks.
     */
    private void refreshSeekBarForAnimation() {
        seekBarTimer = new Timer();
        TimerTask seekBarTask = new TimerTask() {
            public int seekBarProgress = 0;
            public boolean increasing = true;

            @Override
            public void run() {
                // The direction flips only on exactly 0 or 100, which steps of 10 from 0 always
                // reach.
                if (seekBarProgress == 0) {
                    increasing = true;
                } else if (seekBarProgress == 100) {
                    increasing = false;
                }

                if (increasing) {
                    seekBarProgress += 10;
                } else {
                    seekBarProgress -= 10;
                }
                Bundle bundle = new Bundle();
                bundle.putInt(INTENT_PROGRESS, seekBarProgress);
                Message message = new Message();
                message.setData(bundle);
                message.what = REFRESH_SEEK_BAR_UI;
                mHandler.sendMessage(message);
            }
        };

        // First tick runs immediately, then one every 160 ms, about 3.2 seconds per full cycle.
        seekBarTimer.schedule(seekBarTask, 0, 160);
    }

    private void refreshProgressBarProgress (final int progress){
        if(mProgressBar != null){
            mProgressBar.setProgress(progress);
        }
    }

    private void destroySeekBarTimer() {
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
            // cancel stops future runs and purge drops cancelled tasks from the timer's queue.
            seekBarTimer.purge();
            seekBarTimer = null;
        }
    }

    /**
     * Counts recording seconds; the first tick runs immediately and already raises the count to 1,
     * so the display starts at 00:01.
     */
    private void refreshRecordTime() {
        recordTimer = new Timer();
        TimerTask recordTask = new TimerTask() {
            public int recordSeconds = 0;

            @Override
            public void run() {
                recordSeconds ++;
                //PSTN the longest time is 2 min
                if(recordSeconds >= 120) {
                    destroyRecordTimer();
                    endRecord();

                }
                Bundle bundle = new Bundle();
                bundle.putInt(INTENT_PROGRESS, recordSeconds);
                Message message = new Message();
                message.setData(bundle);
                message.what = REFRESH_RECORD_TIME;
                mHandler.sendMessage(message);
            }
        };

        recordTimer.schedule(recordTask, 0, 1000);
    }

    private void destroyRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer.purge();
            recordTimer = null;
        }
    }

    @Override
    public void onRecordBeginNotify() {

        // Starts the stop-button timer and the second counter, and switches the image to the
        // recording icon.
        TZLog.d(tag, "onRecordBeginNotify ");

        createRecordDTTimer();
        refreshRecordTime();
        if(ivRecordImg != null){
            ivRecordImg.setImageResource(R.drawable.bnt_postcall_recording);
        }
    }

    private void createRecordDTTimer(){
        // Stops any earlier timer first, so a re-record does not leave two timers running.
        destroyRecordDTTimer();
        // When this timer fires it enables the stop button, so recording cannot be stopped by the
        // button before this period passes.
        recordDTTimer = new DTTimer(10000L, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.d(tag, "createRecordDTTimer finish...");
                setRecordStopEnabled();
            }
        });
        recordDTTimer.start();
    }

    private void destroyRecordDTTimer(){
        if(recordDTTimer != null){
            recordDTTimer.stop();
            recordDTTimer = null ;
        }
    }

    @Override
    public void onRecordEndNotify() {
        TZLog.d(tag, "onRecordEndNotify ");
        destroyRecordTimer();
        if(ivRecordImg != null){
            ivRecordImg.setImageResource(R.drawable.bnt_postcall_recording_p);
        }
        setReRecordAndNextEnabled();
    }

    private void endRecord(){
        TZLog.d(tag, "end record...");
        // Only asks the post-call to stop recording; the view changes are made in
        // onRecordEndNotify.
        if(mPostCall != null) {
            mPostCall.stopRecord();
        }else{
            TZLog.d(tag, "endRecord...mPostCall == null");
        }
    }

    @Override
    public void onPlayBegin() {
        TZLog.d(tag, "onPlayBegin ");
        if(tvListenRightTime != null) {
            // Resets the time label and the progress bar at the start of each playback.
            tvListenRightTime.setText("00:00");
        }
        if(mProgressBarListen != null) {
            mProgressBarListen.setProgress(0);
        }
    }

    @Override
    public void onPlayTimeChanged(int ms) {
        String curPlayTime = ToolsForTime.FormatTimeToStringForVoicemail(ms);
        if(mPostCall == null) {
            TZLog.d(tag, "onPlayTimeChanged...mPostCall == null");
            return;
        }
        // Percent played, for example 1500 * 100 / 3000 = 50 when the recording duration is 3000
        // in the same unit as ms.
        int progress = ms * 100 / mPostCall.getRecordDuration();
        if(tvListenRightTime != null) {
            // The played time is shown with a leading minus sign.
            tvListenRightTime.setText("-" + curPlayTime);
        }
        if(mProgressBarListen != null) {
            mProgressBarListen.setProgress(progress);
        }
    }

    @Override
    public void onPlayStop() {
        TZLog.d(tag, "onPlayStop");
        // Enables the listen buttons and offers the feedback dialog once playback ends.
        setListenBtnEnabledForPlayEnd();
        showFeedbackDialog();
    }

    private void startTestNetworkQuality() {
        // Resetting to -1 makes setFirstListenerVisible show the progress view until a result
        // arrives.
        resultQuality = -1 ;
        // Stops and resets any pre-call test before the monitor starts its own test.
        PreCallNetworkTest.getInstance().stopPreCallTest();
        PreCallNetworkTest.getInstance().resetPreCallTest();

        NetworkQualityMonitor.getInstance().startTest();
        // The listener is set so the result comes back through onNotifyNetworkQuality.
        NetworkQualityMonitor.getInstance().setListener(this);

        // Both animations are destroyed before being created, so repeated starts never stack
        // timers.
        destroySeekBarTimer();
        refreshSeekBarForAnimation();
        // open timer to simulating testing network quality process
        destroyFirstTestProgressBarTimer();
        createFirstTestProgressBarTimer();

    }

    private void createFirstTestProgressBarTimer(){
        // Adds 9 each second, starting with 9 on the immediate first tick; it keeps counting until
        // stopNetworkQualityTest or onDestroy cancels it.
        firstTestProgressBarTimer = new Timer();
        TimerTask progressBarTask = new TimerTask() {
            public int progress = 0;

            @Override
            public void run() {
                progress += 9;
                Bundle bundle = new Bundle();
                bundle.putInt(INTENT_PROGRESS, progress);
                Message message = new Message();
                message.setData(bundle);
                message.what = REFRESH_PROGRESS_BAR_UI;
                mHandler.sendMessage(message);
            }
        };

        firstTestProgressBarTimer.schedule(progressBarTask, 0, 1000);
    }

    private void destroyFirstTestProgressBarTimer() {
        if (firstTestProgressBarTimer != null) {
            firstTestProgressBarTimer.cancel();
            firstTestProgressBarTimer.purge();
            firstTestProgressBarTimer = null;
        }
    }

    /**
     * Stops both animations and stores the score, then setFirstListener redraws the first page,
     * which now shows the result view because quality is 0 or more.
     */
    private void stopNetworkQualityTest(int quality, long rtt, long jitter, float loss)
    {
        destroySeekBarTimer();
        destroyFirstTestProgressBarTimer();

        resultQuality = quality ;

        setFirstListener();

        // show the raw network figures
        String result = String.format("R:%s,J:%s,L:%s", rtt + "", jitter + "", loss + "");
        if (tvTest != null) {
            tvTest.setText(result);
        }
    }

    @Override
    public void onNotifyNetworkQuality(int quality, long rtt, long jitter, float loss) {
        TZLog.i(tag, "onNotifyNetworkQuality...quality="+quality);
        stopNetworkQualityTest(quality, rtt, jitter, loss);
    }


    /**
     * Ends the post-call if one exists; mPostCall keeps its reference afterwards.
     */
    private void endPostCall(){
        if(mPostCall != null) {
            mPostCall.end();
        }else{
            TZLog.d(tag, "endPostCall...mPostCall == null");
        }
    }

    private void recordPlay(){
        if(mPostCall != null) {
            mPostCall.playRecord();
        }else{
            TZLog.d(tag, "recordPlay...mPostCall == null");
        }
    }

    /**
     * Passes the disconnect broadcast to mHandler, which acts on it only while the first page is
     * shown.
     */
    private BroadcastReceiver mReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.APP_DISCONNECTED)) {
                mHandler.sendEmptyMessage(REFRESH_DISCONNECTED);
            }
        }
    };

    private void showFeedbackDialog(){
        // No dialog while the app is in the background, before a post-call exists, or after
        // onDestroy; the dialog is built from the post-call's feedback info.
        if(DTApplication.getInstance().isAppInBackground()){
            return;
        }
        if(mPostCall != null && activityStatus == START){
            CallTestFeedbackDialog dialog = new CallTestFeedbackDialog(this , mPostCall.getFeedbackInfo());
            dialog.show();
        }
    }
}
