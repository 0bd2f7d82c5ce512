/*
 * Shows the check-in level rules, built from the daily check-in response cached in AppConfig. Each
 * level's text is filled only when that level's info object is present; otherwise the view keeps
 * its layout text. Levels two and three also get a keeping rule, taken from the last keepRules
 * entry with a positive credit amount. The back view just finishes the activity.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import checkinmodel.CheckinDayRecord;

import me.core.app.im.manager.AppConfig;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;

public class CheckinRulesActivity extends DTActivity {
    TextView mTvOneStarRules;
    TextView mTvTwoStarRules;
    TextView mTvTwoStarRules2;
    TextView mTvThreeStarRules;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_rules);

        mTvOneStarRules = (TextView) findViewById(R.id.tv_one_star_rules);
        mTvTwoStarRules = findViewById(R.id.tv_two_star_rules);
        mTvTwoStarRules2 = findViewById(R.id.tv_two_star_rules2);
        mTvThreeStarRules = findViewById(R.id.tv_three_star_rules);

        findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When no response is cached (null), every rule view keeps its layout text.
        DTGetDoDailyCheckinResponse dailyCheckinResponse = AppConfig.getInstance().getDailyCheckinResponse();
        if (null != dailyCheckinResponse) {
            if (null != dailyCheckinResponse.checkinOneLevelInfo) {
                // The format arguments are a fixed first value, then minCheckInTimes, then
                // minCreditsEarn, and their order must match the placeholders in the string
                // resource.
                String oneLevelRules = getString(R.string.checkin_level_message_one,
                        2,
                        dailyCheckinResponse.checkinOneLevelInfo.minCheckInTimes,
                        dailyCheckinResponse.checkinOneLevelInfo.minCreditsEarn
                );
                mTvOneStarRules.setText(oneLevelRules);
            }

            if (null != dailyCheckinResponse.checkinTwoLevelInfo) {
                String twoLevelRules = getString(R.string.checkin_level_message_two,
                        3,
                        dailyCheckinResponse.checkinTwoLevelInfo.minCheckInTimes,
                        dailyCheckinResponse.checkinTwoLevelInfo.minCreditsEarn
                );
                mTvTwoStarRules.setText(twoLevelRules);

                // the last record with a positive bonus describes the keeping rule
                CheckinDayRecord record = new CheckinDayRecord();
                // Scans every keepRules entry, and later positive entries overwrite earlier ones,
                // so the last positive one wins; for example, credits 0, 5 and 10 select the entry
                // with 10. If none is positive, the fresh default CheckinDayRecord is used.
                for (int idx=0; idx<dailyCheckinResponse.checkinTwoLevelInfo.keepRules.size(); ++idx) {
                    CheckinDayRecord recordTmp = (CheckinDayRecord) dailyCheckinResponse.checkinTwoLevelInfo.keepRules.get(idx);
                    if (recordTmp.getMinCreditsEarn() > 0) {
                        record = recordTmp;
                    }
                }
                // The keeping rule takes credits first and check-in times second, the reverse
                // order of the level message.
                String twoLevelRules2 = getString(R.string.check_in_keeping_rules, record.getMinCreditsEarn(), record.getMinCheckInTimes());
                mTvTwoStarRules2.setText(twoLevelRules2);
            }

            if (null != dailyCheckinResponse.checkinThreeLevelInfo) {
                // Level three shows only its keeping rule, chosen by the same last-positive scan
                // as level two.
                CheckinDayRecord record = new CheckinDayRecord();
                for (int idx=0; idx<dailyCheckinResponse.checkinThreeLevelInfo.keepRules.size(); ++idx) {
                    CheckinDayRecord recordTmp = (CheckinDayRecord) dailyCheckinResponse.checkinThreeLevelInfo.keepRules.get(idx);
                    if (recordTmp.getMinCreditsEarn() > 0) {
                        record = recordTmp;
                    }
                }

                String start = getString(R.string.check_in_keeping_rules, record.getMinCreditsEarn(), record.getMinCheckInTimes());
                mTvThreeStarRules.setText(start);
            }

        }
    }
}
