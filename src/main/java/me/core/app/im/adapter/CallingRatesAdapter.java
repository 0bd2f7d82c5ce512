/*
 * Shows a list of carrier call rates with alternating row colors; each row holds a carrier-type
 * label and a rate in credits. carrierType tells ToolsForCallRate how to name the carrier.
 * rateType picks the primary rate when it is 0 and the secondary rate for any other value.
 * setRates and setCarrierType only change state; rows show the new values when they are next
 * bound, e.g. after notifyDataSetChanged.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.call.CarrierRate;
import me.core.app.im.util.ToolsForCallRate;
import me.elrania.app.im.core.R;

public class CallingRatesAdapter extends BaseAdapter {

	public Activity activity;
	public int carrierType;
	public int rateType;
    /**
     * Owned list that setRates refills; the caller's list is copied, not kept.
     */
    public ArrayList<CarrierRate> rates = new ArrayList<CarrierRate>();
	
	public CallingRatesAdapter(Activity activity, ArrayList<CarrierRate> rates, int carrierType, int rateType) {
		this.activity = activity;
		this.carrierType = carrierType;
		this.rateType = rateType;
		setRates(rates);
	}
	
	@Override
	public int getCount() {
		return rates.size();
	}

	@Override
	public CarrierRate getItem(int position) {
		return rates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Takes effect only for rows bound after this call.
	 */
	public void setCarrierType(int type){
		this.carrierType = type;
	}
	
	public void setRates(ArrayList<CarrierRate> rates){
		this.rates.clear();
		// addAll throws NullPointerException on a null list, so callers must pass a list, even an
		// empty one.
		this.rates.addAll(rates);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        CallingRatesHolder holder;

        // Try to recycle an existing view if possible
        if (convertView == null) {
        	view = LayoutInflater.from(activity).inflate(R.layout.activity_calling_rates_item, null);
        	holder = new CallingRatesHolder();

        	holder.layout = (RelativeLayout)view.findViewById(R.id.calling_rates_item_text_layout);
        	holder.titleText = (TextView)view.findViewById(R.id.calling_rates_item_text_title);
        	holder.rateText = (TextView)view.findViewById(R.id.calling_rates_item_text_text);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CallingRatesAdapter.CallingRatesHolder)view.getTag();
        }
        
        // Even positions use the first color and odd positions the second; e.g. rows 0, 2 and 4
        // share one color and rows 1 and 3 the other.
        if (position % 2 == 0) {
			holder.layout.setBackgroundResource(R.color.calling_rates_item_bg_one_color);
		} else {
			holder.layout.setBackgroundResource(R.color.calling_rates_item_bg_two_color);
		}
        
        final CarrierRate r = getItem(position);
        
        // init name info
        final String  typeStr = ToolsForCallRate.GetCarrierTypeString(r.getCarrier(), carrierType);
        // A null or empty type string falls back to the "Other" label.
        if (typeStr == null || "".equals(typeStr)) {
        	holder.titleText.setText(R.string.calling_rates_type_Other);
		} else {
			holder.titleText.setText(typeStr);
		}
        
        String rateStr;
        // 0 selects getRate; every other rateType value selects getRateSecondary. Both branches
        // append the same per-credits text.
        if (rateType == 0) {
			rateStr = ToolsForCallRate.GetCreditStrForCallRate(r.getRate()) + " " +
					activity.getString(R.string.creidts_per_text); 
		} else {
			rateStr = ToolsForCallRate.GetCreditStrForCallRate(r.getRateSecondary()) + " " +
					activity.getString(R.string.creidts_per_text); 
		}
        holder.rateText.setText(rateStr);
        
        return view;
	}

	public static class CallingRatesHolder {
		public RelativeLayout layout;
		public TextView titleText;
		public TextView rateText;
	}
	
}
