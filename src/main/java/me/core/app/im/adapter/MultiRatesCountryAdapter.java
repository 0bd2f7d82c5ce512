/*
 * Lists multi-rate areas as rows that show "+code" and the country name looked up from that code.
 * setCountries keeps the given list itself rather than a copy, and getView binds straight from it,
 * reusing rows through a holder in each view's tag.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.datatype.MultiRatesAreaItem;
import me.core.app.im.util.ToolsForCountryCode;
import me.elrania.app.im.core.R;

public class MultiRatesCountryAdapter extends BaseAdapter {
	
	public ArrayList<MultiRatesAreaItem> countries;	
	public Context context;
	
	public MultiRatesCountryAdapter(Context context) {
		super();
		this.context = context;
		this.countries = new ArrayList<MultiRatesAreaItem>();
	}
	
	/**
	 * Stores the caller's list without copying it, so later changes to that list show on the next
	 * redraw. A null list makes getCount throw.
	 */
	public void setCountries(ArrayList<MultiRatesAreaItem> countries) {
		this.countries = countries;
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public MultiRatesAreaItem getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CountryHolder holder;
		if(convertView == null) {
			holder = new CountryHolder();
			
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.multi_rates_support_country_list_item, null);
			holder.countryCodeView = (TextView) convertView.findViewById(R.id.multi_rates_country_code_tv);
			holder.countryNameView = (TextView) convertView.findViewById(R.id.multi_rates_country_name_tv);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.multi_rates_item_arrow);
			
			convertView.setTag(holder);
		} else {
			holder = (CountryHolder) convertView.getTag();
		}
		
		MultiRatesAreaItem room = countries.get(position);
		// The code is turned into a string and parsed as a short, so 86 becomes "86" and then 86.
		// A value outside the short range throws NumberFormatException.
		String countryName = ToolsForCountryCode.getCountryNameForCountryCode((short)Short.parseShort(room.countryCode + ""));
		holder.countryNameView.setText(countryName);
		
		
		String strCountryCode = "+" + room.countryCode;
		holder.countryCodeView.setText(String.valueOf(strCountryCode));
		
		return convertView;
	}
	
	/**
	 * A holder kept in each row's tag so the child views are looked up only when the row is
	 * inflated.
	 */
	public class CountryHolder {
		public TextView countryCodeView;
		public TextView countryNameView;
		public ImageView arrowView;
	}

}
