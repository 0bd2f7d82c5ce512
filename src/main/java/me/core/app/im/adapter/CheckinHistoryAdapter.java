/*
 * Binds a list of check-in history records to list rows, using one of three layouts per record.
 * getItemViewType splits records into plain check-ins (type 0) and level changes (any other type).
 * getView uses that split and, for level changes, the record's changedType to choose between an
 * upgrade layout and a lost-level layout. Rows are inflated anew on each bind rather than reused,
 * and the holder objects only carry the looked-up views while a row is filled in.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.core.app.im.datatype.UserCheckinHistory;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class CheckinHistoryAdapter extends BaseAdapter {
    public Context context;
    /**
     * Raw list of UserCheckinHistory records; getItemViewType and getView cast each element, so an
     * element of any other type throws ClassCastException.
     */
    public ArrayList records;

    public CheckinHistoryAdapter(Context context, ArrayList src) {
        this.context = context;
        this.records = src;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int pos) {
        return records.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        UserCheckinHistory history = (UserCheckinHistory) records.get(position);

        // Any type other than 0, including negative values, maps to view type 1, so getView treats
        // the record as a level change.
        return history.type == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserCheckinHistory history = (UserCheckinHistory) records.get(position);
        int type = getItemViewType(position);

        // The pattern gives month/day/year with a 24-hour clock and is used both for the log lines
        // and for the row's time text.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        TZLog.i("CheckinHistoryAdapter ", "check in time1 =" + history.checkinTime);
        TZLog.i("CheckinHistoryAdapter ", "check in time2 = "+ format.format(history.checkinTime));

        int changedType = history.changedType;
        if (type == 0) {
            CheckinRecordHolder checkinRecordHolder = new CheckinRecordHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_checkin_record_history, null);

            checkinRecordHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            checkinRecordHolder.creditsView = (TextView) convertView.findViewById(R.id.credits);

            checkinRecordHolder.timeView.setText(format.format(Long.valueOf(history.checkinTime)));
            // Earned credits are cast to long and formatted with %d in the app's current locale,
            // so the digits follow that locale before being inserted into the string resource.
            checkinRecordHolder.creditsView.setText(context.getString(R.string.checkin_history_credit_record, String.format(ToolsForTime.getCurrentLocale(), "%d", (long)history.earnedCredits)));
        } else if (type == 1) {
            if (changedType == 1) {
                LevelChangeHolder levelChangeHolderUpgrade = new LevelChangeHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_checkin_level_change_upgrade, null);

                levelChangeHolderUpgrade.upgradeView = (TextView) convertView.findViewById(R.id.levelchanged_upgrade);
                // Only levels 1 to 3 set text, as one, two or three repetitions of the same
                // symbol; any other level leaves the layout's own text.
                int newLevel = history.newLevel;
                if (newLevel == 1) {
                    levelChangeHolderUpgrade.upgradeView.setText("\u2b50");
                } else if (newLevel == 2) {
                    levelChangeHolderUpgrade.upgradeView.setText("\u2b50\u2b50");
                } else if (newLevel == 3) {
                    levelChangeHolderUpgrade.upgradeView.setText("\u2b50\u2b50\u2b50");
                }


            } else if (changedType == -1) {
                // A lost level shows a fixed layout with no per-record data; for changedType
                // values other than 1 and -1, the convertView passed in is returned as it is.
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_checkin_level_change_lost, null);
            }
        }

        return convertView;
    }

    public class CheckinRecordHolder {
        public TextView timeView, creditsView;
    }

    public class LevelChangeHolder {
        public TextView upgradeView;
    }
}
