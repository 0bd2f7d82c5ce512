package lotteryadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.lottery2.LotteryRankEntry;

/** The top ticket buyers: one row per buyer with the user id and the tickets bought. */
public class LotteryUserAdapter extends BaseAdapter {
    private final Context context;
    private final List<LotteryRankEntry> users;

    public LotteryUserAdapter(Context context, List<LotteryRankEntry> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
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
        LotteryRankEntry user = users.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(user.getUserId());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(String.valueOf(user.getTicketsCount()));
        return convertView;
    }
}
