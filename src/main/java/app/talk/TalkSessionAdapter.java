package app.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The talk sessions other than the current one, unanswered invites first. With the pending flag
 * set only the unanswered invites are listed.
 */
public class TalkSessionAdapter extends BaseAdapter {
    private final Context context;
    private boolean pendingOnly;
    private ArrayList items = new ArrayList();

    public TalkSessionAdapter(Context context, boolean pendingOnly) {
        this.context = context;
        this.pendingOnly = pendingOnly;
        loadItems();
    }

    public void setFlag(boolean pendingOnly) {
        this.pendingOnly = pendingOnly;
        loadItems();
    }

    public void loadItems() {
        ArrayList sessions = pendingOnly ? TalkManager.getInstance().getPendingSessions() : TalkManager.getInstance().getSortedTalkSessions();
        items = sessions == null ? new ArrayList() : sessions;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TalkSession session = (TalkSession) items.get(position);
        String name = session.getName();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(name == null || name.isEmpty() ? session.getSessionId() : name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(session.getUnreadCount() > 0 ? String.valueOf(session.getUnreadCount()) : "");
        return convertView;
    }
}
