package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.elrania.app.im.core.R;

/**
 * The exchange codes (NXX) found under an area code (NPA), one per row as "(NPA) NXX" with a
 * radio; the row chosen gives the digits to search numbers by.
 */
public class PremiumCodeAdapter extends BaseAdapter {
    public final Activity activity;
    public final String npa;
    public final ArrayList<String> nxxList;
    public int selectedPosition = -1;

    public PremiumCodeAdapter(Activity activity, String npa, ArrayList<String> nxxList) {
        this.activity = activity;
        this.npa = npa == null ? "" : npa;
        this.nxxList = nxxList;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /** The area code followed by the chosen exchange code, or null when none is chosen. */
    public String getSelectedCode() {
        if (selectedPosition < 0 || selectedPosition >= nxxList.size()) {
            return null;
        }
        return npa + nxxList.get(selectedPosition);
    }

    @Override
    public int getCount() {
        return nxxList.size();
    }

    @Override
    public String getItem(int position) {
        return nxxList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_search_apply_phone_number, null);
            convertView.findViewById(R.id.item_city).setVisibility(View.GONE);
            convertView.findViewById(R.id.rl_vanity).setVisibility(View.GONE);
        }
        RadioButton radio = (RadioButton) convertView.findViewById(R.id.item_radio);
        TextView number = (TextView) convertView.findViewById(R.id.item_num);
        boolean selected = position == selectedPosition;
        radio.setChecked(selected);
        number.setTextColor(activity.getResources().getColor(selected ? R.color.blue_light : R.color.black));
        number.setText("(" + npa + ") " + nxxList.get(position));
        return convertView;
    }
}
