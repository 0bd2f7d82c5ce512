/*
 * Lists the participants of one call session, loaded from the call history database when the
 * adapter is built, with each row showing the participant's name, join time and time spent in the
 * call. Every row reports itself disabled, so the list shows them for display only.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.callhistory.db.CallHistoryDbUtil;
import me.core.app.im.history.CallParticipantRecord;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class HistoryParticipantAdapter extends BaseAdapter {

    public Context context;
    public String sessionId;
    public ArrayList<CallParticipantRecord> mList = new ArrayList<CallParticipantRecord>();

    public HistoryParticipantAdapter(Context c, String sessionId) {
        this.context = c;
        this.sessionId = sessionId;
        TZLog.i("HistoryParticipantAdapter", "contructed.mSessionId=======" + this.sessionId);
        loadRecords();
    }

    public void loadRecords() {
        // The old list is cleared before mList is pointed at the newly queried one, so code still
        // holding the previous list object sees it empty.
        mList.clear();
        mList = CallHistoryDbUtil.getCallParticipants(sessionId, 2);
        TZLog.i("HistoryParticipantAdapter", "mList.size=" + mList.size());
    }
    
    @Override
    public boolean areAllItemsEnabled() {
         return false;
    }   
    
    @Override
    public boolean isEnabled(int position) {
         return false;
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ParticipantViewHolder holder = null;

        if (convertView == null) {

            LayoutInflater adapterInflater = LayoutInflater.from(context);
            convertView = adapterInflater.inflate(R.layout.history_item_detail_list_groupuser_item, null);
            holder = new ParticipantViewHolder();

            holder.tvName = (TextView) convertView.findViewById(R.id.history_item_detail_list_group_user);
            holder.tvCallTime = (TextView) convertView.findViewById(R.id.history_item_detail_list_group_join_time);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.history_item_detail_list_group_times);

            convertView.setTag(holder);

        } else {
            holder = (ParticipantViewHolder) convertView.getTag();
        }

        CallParticipantRecord record = mList.get(position);
        // The participant's user id is converted to a Long to look up the name shown.
        holder.tvName.setText(ToolsForMessage.GetNameForUserId(Long.valueOf(record.getUserId())));
        
        holder.tvCallTime.setText(CallHistoryDbUtil.formatHourMinute(record.getJoinCallTime()));
        
        // The time difference is divided by 1000 before formatting; joining at 10000 and leaving
        // at 75500 gives 65, since integer division drops the remainder, and a leave time before
        // the join time is clamped to 0 on the next line.
        long duration = (record.getLeaveCallTime() - record.getJoinCallTime()) / 1000;
        duration = duration < 0 ? 0 : duration;
        
        holder.tvDuration.setText(CallHistoryDbUtil.formatCallDuration(duration));
        
        return convertView;
    }
    
    public class ParticipantViewHolder {
        public TextView tvName;      // name
        public TextView tvCallTime;  // join call time
        public TextView tvDuration;  // duration of the participant been in call

    }

}
