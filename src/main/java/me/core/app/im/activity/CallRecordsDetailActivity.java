/*
 * Shows the detail screen for one call record. onCreate reads the number, call type, private
 * number, month flag, serialized CallRecord, missed flag and recording flag from the launching
 * intent, then sets up the title and the CallRecordDetailView. When the record has a recording, it
 * either asks the server for the user's recordings (at most once per five minutes) or loads them
 * from the local database, and prepares the player. A broadcast receiver and an EventBus
 * subscription, both registered in onCreate and removed in onDestroy, feed invite results, private
 * number setting results and recording readiness back into the view.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.sms.SmsManager;
import app.stats.GaTracker;

import callrecording.CallRecordingDataManager;
import callrecording.CallRecordingMgr;
import callrecording.CallRecordingPlayMgr;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.CallRecordingCanPlayEvent;
import me.core.app.im.event.OnGetCallRecordingEvent;
import me.core.app.im.event.UnregisterEventBusEvent;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.view.CallRecordDetailView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class CallRecordsDetailActivity extends DTActivity implements View.OnClickListener {
    private static final String tag = "CallRecordsDetailActivity";

    /**
     * Intent extra keys. onClick reuses them to pass the same values on to CallRecordsActivity.
     */
    public static final String PHONE_NUMBER = "RawPhoneNum";
    public static final String THIS_MONTH_OR_LAST_MONTH = "this_month_or_last_month";
    public static final String CALL_TYPE = "callType";
    public static final String PRIVATE_NUMBER = "private_number";
    public static final String HAS_RECORDING = "hasRecording";
    public static final String CALL_RECORD = "CallRecord";
    public static final String ISMISSED = "isMissed";

    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000), the least gap between two server
     * requests for recordings.
     */
    private static final long GET_CALL_RECORDING_INTERVAL = 5 * 60 * 1000;

    private CallRecordDetailView mRecordDetailView;
    private boolean isUsageThisMonth;
    private int callType;
    private String toPrivateNumberString;
    private String rawPhoneNum = null;
    private boolean hasCallRecording;
    private CallRecord mCallRecord;
    private TextView tvTitle;
    private boolean isMissed;

    /**
     * Dispatches on the broadcast action. Each branch handles one action registered in onCreate,
     * and any other action falls through with no effect.
     */
    private BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastAction.SEND_INVITE_MESSAGE_SUCCESS.equals(action)) {
                Toast.makeText(context, context.getResources().getString(R.string.invite_user_success), Toast.LENGTH_SHORT).show();
            } else if (BroadcastAction.SEND_INVITE_MESSAGE_FAILED.equals(action)) {
                Toast.makeText(context, context.getResources().getString(R.string.invite_user_failed), Toast.LENGTH_SHORT).show();
            } else if (BroadcastAction.SAVE_PRIVATE_NUMBER_SETTING_FAILED.equals(action)) {
                dismissWaitingDialog();
                PrivatePhoneHelper.showSetupResultToast(CallRecordsDetailActivity.this, false);

                //add the call id to the block list if it is not in it yet
                PrivatePhoneItemOfMine mine = PrivatePhoneNumberManager.getInstance().findNumber(mRecordDetailView.getPrivatePhone());
                // findNumber can return null when the view's private phone is not among the user's
                // numbers; nothing is added then.
                if (mine != null) {
                    ArrayList<String> blockNumberList = mine.getBlockNumberList();
                    // The call id is added only to an existing block list; a null list is left
                    // as it is.
                    if (blockNumberList != null) {
                        boolean found = false;
                        for (String entry : blockNumberList) {
                            // The list is scanned with equals so that the call id is added once at
                            // most, however often this broadcast arrives.
                            if (entry.equals(mCallRecord.getCallId())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            blockNumberList.add(mCallRecord.getCallId());
                        }
                    }
                }
            } else if (BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS.equals(action)) {
                privatePhoneSetSuccess();
            } else if (BroadcastAction.CALL_RECORDING_PROCESSING_CAN_PLAY.equals(action)) {
                if(hasCallRecording) {
                    // ItemId defaults to 0 when the extra is absent, and only positive ids lead to
                    // an event.
                    long itemId = intent.getLongExtra("ItemId", 0);
                    if(itemId > 0) {
                        // Stays 0 when the data manager has no recording for this id, so the event
                        // is still posted with a zero transaction id.
                        long transactionId = 0;
                        DTCallRecording callRecording = CallRecordingDataManager.getInstance().getRecordingById(String.valueOf(itemId));
                        if(callRecording != null) {
                            transactionId = callRecording.transactionId;
                        }
                        EventBus.getDefault().post(new CallRecordingCanPlayEvent(itemId, transactionId));
                    }
                }
            }
        }
    };

    /**
     * Needs rawPhoneNum and mCallRecord already read from the intent, so it runs after the extras
     * block in onCreate. The title shows a fixed string when the number matches a system contact,
     * and the formatted number otherwise.
     */
    private void initView(){
        mRecordDetailView = (CallRecordDetailView) findViewById(R.id.v_record_detail);
        View backView = findViewById(R.id.v_back);
        View changeView = findViewById(R.id.iv_change_mode);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        backView.setOnClickListener(this);
        changeView.setOnClickListener(this);

        ContactListItemModel systemContact = ContactDataManager.getInstance().findContactByNumber(rawPhoneNum);
        if(systemContact != null) {
            tvTitle.setText(R.string.record_title);
        } else {
            tvTitle.setText(DtUtil.getFormatedPhoneNumber(rawPhoneNum));
        }
        mRecordDetailView.setActivity(this);
        mRecordDetailView.setSystemContact(systemContact);


        //Hide the mode-switch btn for call type 2
        if (mCallRecord != null && mCallRecord.getCallType() == 2) {
            changeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_record_detail);
        GaTracker.getInstance().trackScreen(tag);

        adjustResize(this);
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default: rawPhoneNum and mCallRecord stay null, and
        // hasCallRecording stays false, so no recording work is done.
        if (extras != null) {
            rawPhoneNum = getIntent().getStringExtra(PHONE_NUMBER);
            callType = getIntent().getIntExtra(CALL_TYPE, 0);
            toPrivateNumberString = getIntent().getStringExtra(PRIVATE_NUMBER);
            isUsageThisMonth = getIntent().getBooleanExtra(THIS_MONTH_OR_LAST_MONTH, true);
            mCallRecord = (CallRecord)getIntent().getSerializableExtra(CALL_RECORD);
            isMissed = getIntent().getBooleanExtra(ISMISSED, false);
            hasCallRecording = extras.getBoolean(HAS_RECORDING);

            if(hasCallRecording) {
                // The throttle time is kept as the account's last invite time. Example: a previous
                // request 3 minutes ago gives 180000, which is not above 300000, so the local
                // database is read instead.
                boolean shouldRequest = System.currentTimeMillis() - AccountManager2.getInstance().getLastInviteTime() > GET_CALL_RECORDING_INTERVAL;
                if(ToolsForConnect.CheckNetworkStatusForLoginedNoDialog() && shouldRequest) {
                    // The timestamp is stored before the request is sent, so a request that fails
                    // still blocks the next one for five minutes.
                    AccountManager2.getInstance().setLastInviteTime(System.currentTimeMillis());
                    TpClient.getInstance().getUserCallRecordings();
                } else {
                    CallRecordingDataManager.getInstance().readRecordingsFromDb(1);
                }

                // The player is prepared only when a recording exists, but onDestroy releases it
                // in every case.
                CallRecordingPlayMgr.getRecordingMgr().initPlayer();
            }
        }
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_SUCCESS);
        filter.addAction(BroadcastAction.SEND_INVITE_MESSAGE_FAILED);
        filter.addAction(BroadcastAction.SAVE_PRIVATE_NUMBER_SETTING_SUCCESS);
        filter.addAction(BroadcastAction.SAVE_PRIVATE_NUMBER_SETTING_FAILED);
        filter.addAction(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS);
        filter.addAction(BroadcastAction.CALL_RECORDING_PROCESSING_CAN_PLAY);
        // Must be matched by the unregisterReceiver call in onDestroy, or the receiver would
        // outlive the activity.
        registerReceiver(mBoradcastReceiver, filter);

        // Needed for handleOnGetCallRecordingEvent to be called; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Hardware volume changes on this screen target the same stream that onKeyDown adjusts.
        this.setVolumeControlStream(TpClient.getVolumeMode());
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBoradcastReceiver);
        if(mRecordDetailView != null) {
            mRecordDetailView.onDestroy();
        }
        // Called whether or not initPlayer ran in onCreate.
        CallRecordingPlayMgr.getRecordingMgr().release();
        EventBus.getDefault().unregister(this);
        // Posted after this activity has unregistered, so only other subscribers receive it.
        EventBus.getDefault().post(new UnregisterEventBusEvent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed here and adjust the TpClient stream with the system volume
        // UI shown; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Repeats the title and contact lookup from initView, so a contact added while the screen was
     * hidden appears on return, then pushes the record and missed flag into the view and redraws
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ContactListItemModel systemContact = ContactDataManager.getInstance().findContactByNumber(rawPhoneNum);
        if(systemContact != null) {
            tvTitle.setText(R.string.record_title);
        } else {
            tvTitle.setText(DtUtil.getFormatedPhoneNumber(rawPhoneNum));
        }
        mRecordDetailView.setSystemContact(systemContact);
        mRecordDetailView.setCallRecord(mCallRecord, isMissed);
        mRecordDetailView.updateView();

    }

    /**
     * Runs when the private number list arrives after a setting change. It closes the waiting
     * dialog, notifies SmsManager of the change for the view's private phone, and then redraws the
     * view.
     */
    private void privatePhoneSetSuccess() {
        TZLog.i(tag, "SETTING_PRIVATE_NUMBER...ok");
        dismissWaitingDialog();
        PrivatePhoneItemOfMine mine = PrivatePhoneNumberManager.getInstance().findNumber(mRecordDetailView.getPrivatePhone());
        SmsManager.getInstance().notifyPrivatePhoneNumberSettingChangedToPgs(mRecordDetailView.getPrivatePhone(),  8, mine);

        // refresh the ui
        mRecordDetailView.updateView();
    }
    /**
     * Runs on the main thread because it updates views. The event comes after the recordings have
     * been fetched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOnGetCallRecordingEvent(OnGetCallRecordingEvent event) {
        CallRecordingMgr.getInstance().parseRecordingUrl(0);
        mRecordDetailView.updateCallRecording();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.v_back) {
            finish();
        } else if (id == R.id.iv_change_mode) {
            // Opens the list mode with the same extras this screen received, plus the month now
            // shown in the detail view under QueryMonth.
            Intent intent = new Intent(this, CallRecordsActivity.class);
            intent.putExtra(PHONE_NUMBER, rawPhoneNum);
            intent.putExtra(CALL_TYPE, callType);
            intent.putExtra(PRIVATE_NUMBER, toPrivateNumberString);
            intent.putExtra(THIS_MONTH_OR_LAST_MONTH, isUsageThisMonth);
            intent.putExtra("QueryMonth", mRecordDetailView.getCurrentMonth());
            startActivity(intent);
        }
    }
}
