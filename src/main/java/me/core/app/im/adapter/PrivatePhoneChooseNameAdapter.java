/*
 * Lists area code items as single text rows for a chooser screen, each row reading the item's
 * name, an optional count and its code. The constructor hands the data to setListData, which
 * replaces the stored list and the count flag; getView then formats each row from that list,
 * reusing the inflated view through a tag-held holder.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.areacode.AreaCodeItem;
import me.elrania.app.im.core.R;
import app.stats.GaTracker;

public class PrivatePhoneChooseNameAdapter extends BaseAdapter {
    public Activity activity;
    public boolean showCount;
    public ArrayList<AreaCodeItem> items = new ArrayList<>();

    public PrivatePhoneChooseNameAdapter(Activity activity, ArrayList<AreaCodeItem> aitems, boolean isShowCount) {
        this.activity = activity;
        setListData(aitems, isShowCount);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public AreaCodeItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's text view so recycled rows skip the lookup.
     */
    public static class PrivatePhoneNameViewHolder {
        public TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivatePhoneNameViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.activity_private_phone_choose_item_name, (ViewGroup) null);
            holder = new PrivatePhoneNameViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (PrivatePhoneNameViewHolder) convertView.getTag();
        }
        AreaCodeItem countryItem = this.items.get(position);
        String countryCountStr = "";
        // The count is added only when counts are on and positive: name "X", count 3, code "Y"
        // gives "X (3), Y", while a count of 0 gives "X, Y".
        if (this.showCount && countryItem.getCount() > 0) {
            countryCountStr = " (" + countryItem.getCount() + ")";
        }
        String countryNameStr = countryItem.getName();
        String countryCodeStr = countryItem.getCode();
        holder.name.setText(countryNameStr + countryCountStr + ", " + countryCodeStr);
        return convertView;
    }

    /**
     * The list is cleared before the copy, so if addAll throws, for example on a null list, the
     * adapter shows no rows, showCount keeps its old value, and a flag naming the thread id is
     * sent to GaTracker.
     */
    public void setListData(ArrayList<AreaCodeItem> aitems, boolean isShowCount) {
        try {
            this.items.clear();
            this.items.addAll(aitems);
            this.showCount = isShowCount;
        } catch (Exception e) {
            GaTracker.getInstance().setFlag("PrivatePhoneChooseNameAdapter...setListData...Exception...Thread id =" + Thread.currentThread().getId(), false);
        }
    }
}
