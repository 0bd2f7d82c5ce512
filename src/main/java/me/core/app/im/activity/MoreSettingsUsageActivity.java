/*
 * Shows usage figures for this month or last month, read from UsageManager as a CallStatsSnapshot
 * and written into four text views. A segmented control picks the month, and the choice is kept in
 * mUsageThisMonth so the call-records row can pass it on to CallRecordsActivity. On each resume,
 * checkUsageData first rolls UsageManager over to a new month if needed and then redraws the
 * figures.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import me.core.app.im.manager.CallStatsSnapshot;
import me.core.app.im.manager.UsageManager;
import me.core.app.im.view.SegmentedGroup;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class MoreSettingsUsageActivity extends DTActivity implements View.OnClickListener {
    private static final String tag = "MoreSettingsUsageActivity";
    private LinearLayout mBackLayout = null;
    private RelativeLayout mUsageCallRecordsLayout = null;
    private TextView m_usage_call_out, m_usage_call_in, m_usage_msg_sent, m_usage_msg_received;
    /**
     * True shows current-month usage, false last month's. It is set by initUsageData and sent
     * along when opening call records.
     */
    private boolean mUsageThisMonth = true;

    private RadioButton mThisMonthRB = null;
    private RadioButton mLastMonthRB = null;

    /**
     * Records the chosen month before reading, so onClick and later refreshes use the same month.
     * Both branches fill the same four views and differ only in which snapshot they read.
     */
    private void initUsageData(boolean isThisMonth) {
        mUsageThisMonth = isThisMonth;
        UsageManager um = UsageManager.getInstance();

        if (isThisMonth) {
            CallStatsSnapshot callStatsSnapshot = um.getCurrentUsage();

            // The two byte counters go through UsageManager.formatMinutes; the other two values
            // are shown as plain numbers via string concatenation.
            m_usage_call_out.setText(UsageManager.formatMinutes(callStatsSnapshot.getBytesReceived()));
            m_usage_call_in.setText(UsageManager.formatMinutes(callStatsSnapshot.getBytesSent()));
            m_usage_msg_sent.setText("" + callStatsSnapshot.getLossCount());
            m_usage_msg_received.setText("" + callStatsSnapshot.getJitterMs());
        } else {
            CallStatsSnapshot callStatsSnapshot = um.getLastMonthUsage();

            m_usage_call_out.setText(UsageManager.formatMinutes(callStatsSnapshot.getBytesReceived()));
            m_usage_call_in.setText(UsageManager.formatMinutes(callStatsSnapshot.getBytesSent()));
            m_usage_msg_sent.setText("" + callStatsSnapshot.getLossCount());
            m_usage_msg_received.setText("" + callStatsSnapshot.getJitterMs());
        }
    }

    /**
     * Static entry that the radio-group listener uses to reach the private initUsageData.
     */
    public static void loadUsageData(MoreSettingsUsageActivity usageActivity, boolean isThisMonth) {
        usageActivity.initUsageData(isThisMonth);
    }

    private void setListenerForUsage() {
        mBackLayout.setOnClickListener(this);
        mUsageCallRecordsLayout.setOnClickListener(this);
        // Draws the currently selected month, which is this month on first creation.
        initUsageData(mUsageThisMonth);
    }

    public void checkUsageData() {
        // isNewMonth gets the current time in epoch milliseconds. On a new month the stored usage
        // is rotated, the month marker updated and the result saved, in that order. Date.getMonth
        // is zero-based, so January is stored as 0.
        if (UsageManager.getInstance().isNewMonth(new Date().getTime())) {
            TZLog.i(tag, "checkUsageData :new month" + new Date().getMonth());
            UsageManager.getInstance().rotateUsage();
            UsageManager.getInstance().setMonth(new Date().getMonth());
            UsageManager.getInstance().saveUsage();
        }
        // Redraws whichever month is selected, so a rollover while last month is shown refreshes
        // that view too.
        initUsageData(mUsageThisMonth);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.usage_back) {
            this.finish();
        } else if (id == R.id.more_call_records) {
            Bundle bundle = new Bundle();
            // Passes the month currently on screen under the key this_month_or_last_month.
            bundle.putBoolean("this_month_or_last_month", mUsageThisMonth);
            Intent intent = new Intent(MoreSettingsUsageActivity.this, CallRecordsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_first_usage);
        GaTracker.getInstance().trackScreen(tag);

        mBackLayout = (LinearLayout) findViewById(R.id.usage_back);
        m_usage_call_out = (TextView) findViewById(R.id.usage_call_out);
        m_usage_call_in = (TextView) findViewById(R.id.usage_call_in);
        mUsageCallRecordsLayout = (RelativeLayout) findViewById(R.id.more_call_records);
        m_usage_msg_sent = (TextView) findViewById(R.id.usage_msg_sent);
        m_usage_msg_received = (TextView) findViewById(R.id.usage_msg_received);

        SegmentedGroup segmented3 = (SegmentedGroup) findViewById(R.id.more_usage_radio_group);
        mThisMonthRB = (RadioButton) findViewById(R.id.more_usage_left_rb);
        mLastMonthRB = (RadioButton) findViewById(R.id.more_usage_right_rb);

        segmented3.setTintColor(getResources().getColor(R.color.app_theme_base_blue),
                getResources().getColor(R.color.white));
        // Only the two known radio ids load data; any other checked id is ignored.
        segmented3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.more_usage_left_rb) {
                    loadUsageData(MoreSettingsUsageActivity.this, true);
                } else if (checkedId == R.id.more_usage_right_rb) {
                    loadUsageData(MoreSettingsUsageActivity.this, false);
                }
            }
        });

        // Checking this button after the listener is attached loads this month's figures at once
        // if it was not already checked. setListenerForUsage and onResume then load them again.
        mThisMonthRB.setChecked(true);

        setListenerForUsage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a month change while the screen was hidden is
        // applied before the figures are shown.
        checkUsageData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
