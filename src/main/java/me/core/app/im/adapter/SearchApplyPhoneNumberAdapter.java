/*
 * Shows a single-choice list of phone numbers that can be applied for, with the chosen row held in
 * selectedPosition. getView draws a radio button and a coloured number for each row, and below the
 * number either a used-number warning, the city, or the vanity layout, depending on useHistory,
 * category and showAllCities. setItems copies the given list, and none of setItems,
 * setSelectedPosition or setShowAllCities calls notifyDataSetChanged, so the list redraws only
 * when that is called elsewhere.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.log.TZLog;

public class SearchApplyPhoneNumberAdapter extends BaseAdapter {
    public Activity activity;
    /**
     * -1 means no selection; any other value indexes items.
     */
    public int selectedPosition = -1;
    public ArrayList<PrivatePhoneInfoCanApply> items = new ArrayList<PrivatePhoneInfoCanApply> ();
    public boolean showAllCities = false;

    public SearchApplyPhoneNumberAdapter(Activity activity, ArrayList<PrivatePhoneInfoCanApply> list) {
        this.activity = activity;
        setItems(list);
    }

    /**
     * returns -1 if nothing is selected
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null when nothing is selected; a selected index must still be valid for the current
     * items.
     */
    public PrivatePhoneInfoCanApply getSelectedItem() {
        if(selectedPosition > -1) {
            return items.get(selectedPosition);
        }
        return null;
    }

    @Override
    public PrivatePhoneInfoCanApply getItem(int position) {
        return items.get(position);
    }
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not show; list
     * must be non-null, since addAll throws on null.
     */
    public void setItems(ArrayList<PrivatePhoneInfoCanApply> list) {
        items.clear();
        items.addAll(list);
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhoneNumberViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_search_apply_phone_number, null);
			holder = new PhoneNumberViewHolder();
			holder.divider = (View) convertView.findViewById(R.id.item_top_mid_divider);
			holder.radioButton = (RadioButton) convertView.findViewById(R.id.item_radio);
			holder.numberText = (TextView) convertView.findViewById(R.id.item_num);
			holder.cityText = (TextView) convertView.findViewById(R.id.item_city);
            holder.vanityLayout = (RelativeLayout) convertView.findViewById(R.id.rl_vanity);
			convertView.setTag(holder);
		} else {
			holder = (PhoneNumberViewHolder) convertView.getTag();
		}

		// Visibility and black text are reset first so a recycled row that was selected does not
		// stay blue.
		holder.radioButton.setVisibility(View.VISIBLE);
		holder.numberText.setTextColor(activity.getResources().getColor(R.color.black));
		
		if (selectedPosition == position) {
			holder.radioButton.setChecked(true);
            holder.numberText.setTextColor(activity.getResources().getColor(R.color.blue_light));
		} else {
			holder.radioButton.setChecked(false);
		}
		
		PrivatePhoneInfoCanApply item = getItem(position);
		TZLog.d("SearchApplyPhoneNumberAdapter", "getView"
				+ ", number:" + item.phoneNumber
				+ ", iso:" + item.isoCountryCode
                + ", cityName:" + item.cityName
        );
		String city = item.cityName;
		// With a city, a used number (useHistory 1) shows the red used label; otherwise the city
		// shows unless category is 1 or 2 and showAllCities is false, in which case the vanity
		// layout replaces it.
		if (!org.apache.commons.lang.StringUtils.isEmpty(city)) {
            if(item.useHistory == 1) {
                holder.cityText.setText(activity.getResources().getString(R.string.search_result_phone_used));
                holder.cityText.setTextColor(activity.getResources().getColor(R.color.red));
                holder.vanityLayout.setVisibility(View.GONE);
                holder.cityText.setVisibility(View.VISIBLE);
            } else {
                // && binds tighter than ||, so this reads (category not 1 and not 2) or
                // showAllCities; category 2 with showAllCities false shows the vanity layout, and
                // the same with showAllCities true shows the city.
                if (item.category != 1 && item.category != 2 || showAllCities) {
                    holder.vanityLayout.setVisibility(View.GONE);
                    holder.cityText.setVisibility(View.VISIBLE);
                    holder.cityText.setTextColor(activity.getResources().getColor(R.color.app_theme_base_blue));
                    // The country code is compared ignoring case, so "us" also gets formatCity.
                    if (org.apache.commons.lang.StringUtils.equalsIgnoreCase("US", item.isoCountryCode)) {
                        holder.cityText.setText(ToolsForAll.formatCity(city));
                    } else {
                        holder.cityText.setText(city);
                    }
                } else {
                    holder.vanityLayout.setVisibility(View.VISIBLE);
                    holder.cityText.setVisibility(View.GONE);
                }
            }
		} else {
            // No city: blank city text and no vanity layout.
            holder.vanityLayout.setVisibility(View.GONE);
            holder.cityText.setVisibility(View.VISIBLE);
            holder.cityText.setTextColor(activity.getResources().getColor(R.color.app_theme_base_blue));
            holder.cityText.setText("");
        }
		
		holder.radioButton.setVisibility(View.VISIBLE);

        holder.numberText.setText(DtUtil.getFormatedPrivatePhoneNumber(item.phoneNumber));
        // When the app's advertising flag is set, the provider id is appended to the formatted
        // number.
        if(DtAppInfo.getInstance().isAdvertising()) {
            holder.numberText.setText(DtUtil.getFormatedPrivatePhoneNumber(item.phoneNumber) + " (PID:" + item.providerId + ")");
        }

        // The first row has no top divider.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
		return convertView;
	}

	public static class PhoneNumberViewHolder {
		public TextView numberText;
		public TextView cityText;
		public RadioButton radioButton;
		public View divider;
        public RelativeLayout vanityLayout;
	}

	public void setShowAllCities(boolean show) {
		showAllCities = show;
	}
}
