/*
 * Renders settings entries as either key/value rows or section title rows; each entry is a Map
 * holding a "Type", a "Key" and an optional "Value". getItemViewType reads the entry's Type so the
 * ListView recycles a row only into a view of the same kind, and getView inflates and binds the
 * matching layout. setItems swaps the list, and callers must notify the adapter themselves.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import me.elrania.app.im.core.R;

public class ConfigListAdapter extends BaseAdapter {
	
	public Context context;
	public List items;
	
	public ConfigListAdapter (final Context context, final List items) {
		this.context = context;
		this.items = items;
	}
	
	public void setItems(final List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount () {
		// Two view types, so Type must be 0 or 1, because ListView requires getItemViewType to
		// stay below this count.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// An entry without Type throws NullPointerException when the null Integer is unboxed.
		int itemType = (Integer) ((Map)items.get(position)).get("Type");
		return itemType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		TextView keyView;
		TextView valuleView;
		TextView titleView;
		ConfigItemHolder holder;
		ConfigTitleHolder titleHolder;
		switch (type) {
		case 0:
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context)
						.inflate(R.layout.config_item, null);
				holder = new ConfigItemHolder();
				holder.keyView = (TextView) convertView.findViewById(R.id.tv_config_key);
				holder.valueView = (TextView) convertView.findViewById(R.id.tv_config_value);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_config_array);
				convertView.setTag(holder);
			} else {
				holder = (ConfigItemHolder) convertView.getTag();
			}
			keyView = holder.keyView;
			// Key must be present, or toString throws NullPointerException.
			keyView.setText(((Map)items.get(position)).get("Key").toString());
			valuleView = holder.valueView;
			// A List value hides the text and shows the arrow. Any other value shows as text,
			// colored green for "on" or the other literal checked here, red for "off", and black
			// otherwise. With no value, neither the text nor the arrow shows.
			if (((Map)items.get(position)).get("Value") != null) {
				if (((Map)items.get(position)).get("Value") instanceof List) {
					valuleView.setVisibility(View.GONE);
					holder.arrowView.setVisibility(View.VISIBLE);
				} else {
					valuleView.setVisibility(View.VISIBLE);
					valuleView.setText(((Map)items.get(position)).get("Value") + "");
					if ("on".equals(((Map)items.get(position)).get("Value"))
							|| "在黑名单".equals(((Map)items.get(position)).get("Value"))) {
						valuleView.setTextColor(Color.GREEN);
					} else if ("off".equals(((Map)items.get(position)).get("Value"))) {
						valuleView.setTextColor(Color.RED);
					} else {
						// The color is set on every bind because a recycled row keeps the previous
						// row's color.
						valuleView.setTextColor(Color.BLACK);
					}
					holder.arrowView.setVisibility(View.GONE);
				}
			} else {
				valuleView.setVisibility(View.GONE);
				holder.arrowView.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context)
						.inflate(R.layout.config_item_title, null);
				titleHolder = new ConfigTitleHolder();
				titleHolder.titleView = (TextView) convertView.findViewById(R.id.tv_config_title);
				convertView.setTag(titleHolder);
			} else {
				titleHolder = (ConfigTitleHolder) convertView.getTag();
			}
			titleView = titleHolder.titleView;
			// Title rows use only Key.
			titleView.setText(((Map)items.get(position)).get("Key").toString());
			break;
		}
		return convertView;
	}
	
	public class ConfigItemHolder {
		public TextView keyView;
		public TextView valueView;
		public ImageView arrowView;
	}
	
	public class ConfigTitleHolder {
		public TextView titleView;
	}

}
