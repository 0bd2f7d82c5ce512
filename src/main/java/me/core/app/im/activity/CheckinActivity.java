package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.checkin.net.CheckinManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetCheckinLevelResponse;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;

/**
 * Daily check-in: shows the check-in level, checks in for credits once a day, switches the daily
 * reminder and leads to the history and the rules.
 */
public class CheckinActivity extends DTActivity implements View.OnClickListener {
    private TextView mLevel;
    private TextView mResult;
    private CheckBox mRemind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);
        mLevel = (TextView) findViewById(R.id.checkin_level);
        mResult = (TextView) findViewById(R.id.checkin_result);
        mRemind = (CheckBox) findViewById(R.id.checkin_remind);
        mRemind.setChecked(CheckinManager.isCheckinReady());
        mRemind.setOnClickListener(this);
        findViewById(R.id.checkin_back).setOnClickListener(this);
        findViewById(R.id.checkin_button).setOnClickListener(this);
        findViewById(R.id.checkin_history).setOnClickListener(this);
        findViewById(R.id.checkin_rules).setOnClickListener(this);
        CheckinManager.requestCheckinLevel(new CheckinManager.CheckinLevelCallback() {
            @Override
            public void onCheckinLevelResult(DTGetCheckinLevelResponse response) {
                showLevel(response.level);
            }
        });
    }

    private void showLevel(int level) {
        mLevel.setText(level >= 3 ? R.string.checkin_level_title_full : level == 2 ? R.string.checkin_level_title_two : level == 1 ? R.string.checkin_level_title_one : R.string.checkin_today);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.checkin_button) {
            v.setEnabled(false);
            CheckinManager.checkinWithCallback(0, new CheckinManager.DailyCheckinCallback() {
                @Override
                public void onCheckinResult(DTGetDoDailyCheckinResponse response) {
                    if (isFinishing()) {
                        return;
                    }
                    if (response.getErrCode() != 0 || response.bDuplicated) {
                        mResult.setText(R.string.come_back_check_in);
                        return;
                    }
                    CheckinManager.updateCheckinStreak();
                    mResult.setText(getString(R.string.check_in_ok_text, response.rewardCredits));
                }
            });
        } else if (id == R.id.checkin_remind) {
            CheckinManager.setRemindCheckinEnabled(mRemind.isChecked());
        } else if (id == R.id.checkin_history) {
            startActivity(new Intent(this, CheckinHistoryActivity.class));
        } else if (id == R.id.checkin_rules) {
            startActivity(new Intent(this, CheckinRulesActivity.class));
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        CheckinManager.clearDailyCheckinCallback();
        CheckinManager.clearCheckinLevelCallback();
        super.onDestroy();
    }
}
