package me.core.app.im.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Calendar;

import me.core.app.im.datatype.DTConferenceCallCreateCmd;
import me.core.app.im.datatype.DTConferenceCallCreateResponse;
import me.core.app.im.datatype.DTConferenceCallModifyCmd;
import me.core.app.im.datatype.conference.Conference;
import me.core.app.im.event.ConferenceCreateResponseEvent;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SharedPreferencesUtilForConferenceCall;
import me.core.app.im.util.SpecialCharacterUtil;
import me.elrania.app.im.core.R;

/**
 * Creates a conference call: now (IS_INSTANT) or at a chosen time, with a subject, an agenda and a
 * reminder. IS_REUSE with CONFERENCE starts from an earlier conference and its attendees. The
 * created conference is stored and its id answered as "conference_id" with RESULT_OK.
 */
public class ConferenceScheduleActivity extends DTActivity implements View.OnClickListener {
    public static final String IS_INSTANT = "is_instant";
    public static final String IS_REUSE = "is_reuse";
    public static final String CONFERENCE = "conference";

    private boolean mInstant;
    private Conference mConference;
    private final Calendar mPlanTime = Calendar.getInstance();
    private EditText mSubject;
    private EditText mOutline;
    private TextView mDate;
    private RadioGroup mRemind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_call_schedule);
        mInstant = getIntent().getBooleanExtra(IS_INSTANT, false);
        mSubject = (EditText) findViewById(R.id.conference_schedule_subject);
        mOutline = (EditText) findViewById(R.id.conference_schedule_outline);
        mDate = (TextView) findViewById(R.id.conference_schedule_date);
        mRemind = (RadioGroup) findViewById(R.id.conference_schedule_remind);
        mConference = getIntent().getBooleanExtra(IS_REUSE, false) ? (Conference) getIntent().getSerializableExtra(CONFERENCE) : null;
        if (mConference == null) {
            mConference = new Conference();
        } else {
            mSubject.setText(mConference.theme);
            mOutline.setText(mConference.outline);
        }
        limit(mSubject, 100);
        limit(mOutline, 1000);
        if (mInstant) {
            mDate.setVisibility(View.GONE);
            mRemind.setVisibility(View.GONE);
            ((Button) findViewById(R.id.conference_schedule_done)).setText(R.string.conference_call_start_meeting);
        } else {
            mPlanTime.add(Calendar.HOUR_OF_DAY, 1);
            mRemind.check(R.id.conference_schedule_remind_quarter);
            showDate();
        }
        mDate.setOnClickListener(this);
        findViewById(R.id.conference_schedule_back).setOnClickListener(this);
        findViewById(R.id.conference_schedule_done).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    /** As the detail's subject and description: a special character is warned of and taken out, a text over max is cut. */
    private void limit(final EditText edit, final int max) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (SpecialCharacterUtil.isContainsSpecialCharacters(s.toString().trim())) {
                    DialogUtil.showContainsSpeicalCharDialog(ConferenceScheduleActivity.this, null);
                    String limitString = SpecialCharacterUtil.getStrForDeleteSpecialCharacters(s.toString(), start, count);
                    edit.setText(limitString);
                    edit.setSelection(limitString.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > max) {
                    edit.setText(s.toString().substring(0, max));
                }
            }
        });
    }

    private void showDate() {
        mDate.setText(getString(R.string.conference_call_date) + DateFormat.format("yyyy-MM-dd HH:mm", mPlanTime));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.conference_schedule_date) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    mPlanTime.set(year, month, day);
                    new TimePickerDialog(ConferenceScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            mPlanTime.set(Calendar.HOUR_OF_DAY, hour);
                            mPlanTime.set(Calendar.MINUTE, minute);
                            showDate();
                        }
                    }, mPlanTime.get(Calendar.HOUR_OF_DAY), mPlanTime.get(Calendar.MINUTE), true).show();
                }
            }, mPlanTime.get(Calendar.YEAR), mPlanTime.get(Calendar.MONTH), mPlanTime.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.conference_schedule_done) {
            schedule();
        } else {
            finish();
        }
    }

    private void schedule() {
        long planTime = mInstant ? System.currentTimeMillis() : mPlanTime.getTimeInMillis();
        if (!mInstant && planTime <= System.currentTimeMillis()) {
            Toast.makeText(this, R.string.conference_call_schedule_wrong_date, Toast.LENGTH_SHORT).show();
            return;
        }
        int checked = mRemind.getCheckedRadioButtonId();
        mConference.theme = mSubject.getText().toString();
        mConference.outline = mOutline.getText().toString();
        mConference.planTime = planTime / 1000;
        mConference.remind = (short) (mInstant ? 0 : checked == R.id.conference_schedule_remind_hour ? 3
                : checked == R.id.conference_schedule_remind_half ? 2 : 1);
        DTConferenceCallCreateCmd cmd = new DTConferenceCallCreateCmd();
        cmd.thmem = mConference.theme;
        cmd.outLine = mConference.outline;
        cmd.planTime = mConference.planTime;
        cmd.remind = mConference.remind;
        cmd.language = DTSystemContext.getISOLanguageCode();
        cmd.platformType = 1;
        cmd.fromCountryCode = DTSystemContext.getISOCode();
        cmd.attendees = DTConferenceCallModifyCmd.toJsonRep(mConference.elraniaUsers, mConference.phoneUsers, mConference.emailUsers);
        showWaitingDialog(R.string.wait);
        TpClient.getInstance().createConferenceCall(cmd);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCreateResponseEvent event) {
        dismissWaitingDialog();
        DTConferenceCallCreateResponse response = event.getResponse();
        if (response == null || response.getErrCode() != 0) {
            Toast.makeText(this, R.string.conference_call_create_error, Toast.LENGTH_SHORT).show();
            return;
        }
        mConference.conferenceId = response.conferenceId;
        mConference.creatorId = DtAppInfo.getInstance().getUserIdValue();
        mConference.bridgeId = response.bridgeId;
        mConference.dialInNumber = response.dialInNumber;
        SharedPreferencesUtilForConferenceCall.saveConferenceInfo(response.conferenceId, mConference.getJson());
        Intent data = new Intent();
        data.putExtra("conference_id", response.conferenceId);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
