/*
 * List adapter that shows a talk session's SessionRecord entries newest first, one row each with a
 * name, a time and a state label. setRecords copies and sorts the data into the adapter's own
 * list, and getView fills recycled rows through a ViewHolder kept in the view tag. A row shows the
 * contact book's display name when the user is a known contact and the record's stored name
 * otherwise.
 */
package app.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.callhistory.db.CallHistoryDbUtil;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.elrania.app.im.core.R;

public class TalkBuddyAdapter extends BaseAdapter {

    /**
     * Holds SessionRecord items; getView and RecordTimeComparator cast each element to that type.
     */
    public ArrayList records;
    public Context context;
    public int backgroundColor;
    
    public TalkBuddyAdapter(Context context) {
        this.context = context;
        records = new ArrayList();
        backgroundColor = context.getResources().getColor(R.color.white);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setRecords(ArrayList data) {
        // A null list is ignored and the current records stay; an empty list clears them.
        if (data == null) {
            return;
        }

        records.clear();
        records.addAll(data);

        // Nothing here notifies the view, so rows redraw once notifyDataSetChanged is called.
        Collections.sort(records, new RecordTimeComparator());
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null; a negative position still throws from ArrayList.get.
        if (position >= records.size()) {
            return null;
        }
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent; the three text views are cached in the tag so a reused
            // row skips findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.talk_buddy_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every call so recycled rows pick up the latest setBackgroundColor value.
        convertView.setBackgroundColor(backgroundColor);

        SessionRecord data = (SessionRecord) records.get(position);
        if (null != data) {
            // The record's user id must parse as a long, or parseLong throws
            // NumberFormatException.
            ContactListItemModel contact = ContactDataManager.getInstance().getContactByUserId(Long.parseLong(data.getUserId()));
            if (contact == null) {
                viewHolder.nameView.setText(data.getName());
            } else {
                viewHolder.nameView.setText(contact.getContactNameForUI());
            }

            viewHolder.timeView.setText(CallHistoryDbUtil.formatCallListTime(data.getTime()));

            // Only states 1 to 4 set a label, each choosing its own string resource.
            int state = data.getState();
            if (state == 1) {
                viewHolder.stateView.setText(R.string.talk_state_joined);
            } else if (state == 2) {
                viewHolder.stateView.setText(R.string.talk_state_left);
            } else if (state == 3) {
                viewHolder.stateView.setText(R.string.talk_state_ignore);
            } else if (state == 4) {
                viewHolder.stateView.setText(R.string.talk_state_kickedout);
            }
        }

        return convertView;
    }

    /**
     * Sorts descending by record time: 900 against 400 returns -1, placing 900 first.
     */
    public class RecordTimeComparator implements Comparator<Object> {

        public int compareByTime(SessionRecord data1, SessionRecord data2) {
            return data1.getTime() > data2.getTime() ? -1 : (data1.getTime() < data2.getTime() ? 1 : 0);
        }

        @Override
        public int compare(Object record1, Object record2) {
            return compareByTime((SessionRecord) record1, (SessionRecord) record2);
        }

    }

    public static final class ViewHolder {
        public TextView nameView;
        public TextView stateView;
        public TextView timeView;
    }

}
