/*
 * Loads the user's check-in history through CheckinManager and merges two kinds of entries into
 * one list: check-in records and level-change records. The list is sorted newest first and shown
 * in a ListView through CheckinHistoryAdapter. The response's earned and purchased credit totals
 * go into two summary bars, and only bars with a positive total are made visible. The list's
 * bottom padding grows by the measured bar height for each visible bar. onCreate looks up every
 * view before starting the request, because the callback writes to them, and onDestroy calls
 * clearCheckinHistoryCallback.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.checkin.net.CheckinManager;
import app.stats.GaTracker;
import me.core.app.im.adapter.CheckinHistoryAdapter;
import me.core.app.im.datatype.UserCheckinHistory;
import me.core.app.im.util.NumberUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse;
import me.syvovik.app.im.datatype.UserCheckinRecord;
import me.syvovik.app.im.datatype.UserLevelChangedRecord;

public class CheckinHistoryActivity extends DTActivity implements View.OnClickListener {
    private static final String screenTag = "CheckinHistoryActivity";
    /**
     * Holds both kinds of entries, told apart by type (0 for a check-in, 1 for a level change);
     * the adapter is built on this same list object.
     */
    private ArrayList<UserCheckinHistory> list = new ArrayList<UserCheckinHistory>();
    private ListView listView;
    private LinearLayout earn_sum_credits;
    private LinearLayout purchased_sum_credits;
    private TextView earn_sum_credits_sevenday;
    private TextView purchased_sum_credits_sevenday;
    private LinearLayout mBackButton;
    private CheckinHistoryAdapter adapter;
    /**
     * Refers only to the entry built most recently; it is reassigned for every record in the
     * callback.
     */
    private UserCheckinHistory checkinHistory_list;
    /**
     * Format string read in onCreate before the request starts, so the callback can format the
     * earned total with it.
     */
    String sumCredits;

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback registered by getCheckinHistory is cleared here, when the activity is
        // destroyed.
        CheckinManager.clearCheckinHistoryCallback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_history);
        GaTracker.getInstance().trackScreen(screenTag);
        adjustResize(this);

        sumCredits = getResources().getString(R.string.checkin_level_sum_credits);
        earn_sum_credits_sevenday = (TextView)findViewById(R.id.earn_sum_credits_sevenday);
        purchased_sum_credits_sevenday = (TextView)findViewById(R.id.purchased_sum_credits_sevenday);
        earn_sum_credits = (LinearLayout)findViewById(R.id.earn_sum_credits);
        purchased_sum_credits = (LinearLayout)findViewById(R.id.purchased_sum_credits);
        listView = (ListView) findViewById(R.id.list_view);
        mBackButton = (LinearLayout) findViewById(R.id.checkin_back);
        mBackButton.setOnClickListener(this);
        // Runs last in onCreate, because the callback uses sumCredits and every view found above.
        getCheckinHistory();

    }

    public void getCheckinHistory() {
        CheckinManager.requestCheckinHistory(new CheckinManager.CheckinHistoryCallback() {
            @Override
            public void onCheckinHistoryResult(DTGetUserCheckinHistoryResponse response) {
                // The update is skipped unless the response and both record lists are non-null;
                // then the list stays empty and the summary bars keep their layout state. Present
                // but empty lists still go through the whole update.
                if (response != null && response.userCheckinRecordList != null && response.userLevelChangedRecordList != null) {
                    ArrayList<UserCheckinRecord> tempList = response.userCheckinRecordList;
                    for (UserCheckinRecord record : tempList) {
                        checkinHistory_list = new UserCheckinHistory();
                        // Only timezone, time and credits are copied for a check-in; the level
                        // fields stay at their defaults.
                        checkinHistory_list.type = 0;
                        checkinHistory_list.timezone = record.timezone;
                        checkinHistory_list.checkinTime = record.checkinTime;
                        checkinHistory_list.earnedCredits = record.earnedCredits;
                        list.add(checkinHistory_list);
                    }
                    ArrayList<UserLevelChangedRecord> templList = response.userLevelChangedRecordList;
                    for (UserLevelChangedRecord tRecord : templList) {
                        checkinHistory_list = new UserCheckinHistory();
                        checkinHistory_list.type = 1;
                        checkinHistory_list.timezone = tRecord.timezone;
                        // The level-change time is stored in checkinTime so both kinds of entries
                        // sort on one field.
                        checkinHistory_list.checkinTime = tRecord.changedTime;
                        checkinHistory_list.changedType = tRecord.changedType;
                        checkinHistory_list.newLevel = tRecord.currentLevel;
                        list.add(checkinHistory_list);
                    }

                    // newest entries first
                    Collections.sort(list, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            // Sorts by checkinTime in descending order; for example, times 100 and
                            // 200 sort as 200, then 100. Equal times return 0, and
                            // Collections.sort is stable, so ties keep insertion order: check-ins
                            // come before level changes.
                            UserCheckinHistory A = (UserCheckinHistory) o1;
                            UserCheckinHistory B = (UserCheckinHistory) o2;
                            if (A.checkinTime > B.checkinTime) {
                                return -1;
                            } else if (A.checkinTime < B.checkinTime) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    // Earned total is passed through NumberUtils before it goes into the
                    // sumCredits format; purchased uses its own resource string with the same
                    // formatting.
                    earn_sum_credits_sevenday.setText(String.format(sumCredits,
                            NumberUtils.floatToStringWithoutTrailingZero(response.earnedCredits)));
                    purchased_sum_credits_sevenday.setText(getResources().getString(R.string.checkin_level_sum_purchased_credits,
                            NumberUtils.floatToStringWithoutTrailingZero(response.purchasedCredits)));
                    adapter = new CheckinHistoryAdapter(CheckinHistoryActivity.this, list);
                    listView.setAdapter(adapter);
                    // Measuring with UNSPECIFIED size 0 lets the bar report its preferred size,
                    // even if it has not been laid out or shown yet.
                    int w = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    earn_sum_credits.measure(w, h);
                    // The earned bar's height is used as the padding unit for both bars.
                    int height = earn_sum_credits.getMeasuredHeight();
                    earn_sum_credits.getMeasuredWidth();
                    // leave room below the list for each visible credit summary bar
                    if (response.earnedCredits > 0 && response.purchasedCredits > 0) {
                        // Both totals are positive, so the padding is two bar heights; for
                        // example, a height of 48 pixels gives 96.
                        listView.setPadding(0, 0, 0, 2 * height);
                        earn_sum_credits.setVisibility(View.VISIBLE);
                        purchased_sum_credits.setVisibility(View.VISIBLE);
                    } else if (response.earnedCredits > 0 && response.purchasedCredits <= 0) {
                        // Only earned is positive, so the padding is one bar height and only the
                        // earned bar is shown. When neither total is positive, no branch runs and
                        // padding and visibility are left unchanged.
                        listView.setPadding(0, 0, 0, height);
                        earn_sum_credits.setVisibility(View.VISIBLE);
                    } else if (response.earnedCredits <= 0 && response.purchasedCredits > 0) {
                        listView.setPadding(0, 0, 0, height);
                        purchased_sum_credits.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back row is registered with this listener, and it closes the screen.
        if (v.getId() == R.id.checkin_back) {
            finish();
        }
    }
}
