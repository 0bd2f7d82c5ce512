/*
 * Base adapter for lists drawn with one row layout over a List of items. getView obtains a holder
 * through AdapterViewHolder.obtain, handing it convertView so rows can be reused, fetches the item
 * and passes both to the subclass's bindView. It then returns the holder's root view, so
 * subclasses only fill in bindView.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListItemAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	public List items;

	public final int layoutResId;

	public ListItemAdapter(final Context mContext, List items, final int layoutResId) {
		this.context = mContext;
		this.inflater = LayoutInflater.from(mContext);
		// Stored by reference; setItems swaps the list object, and getCount and getItem always
		// read the current one.
		this.items = items;
		this.layoutResId = layoutResId;
	}

	public final AdapterViewHolder createViewHolder(final int position, final View convertView, final ViewGroup parent) {
		return AdapterViewHolder.obtain(context, convertView, parent, layoutResId, position);
	}

	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder first, then item, then bind, so bindView always receives a holder already tied to
		// the right layout.
		AdapterViewHolder holder = createViewHolder(position, convertView, parent);
		Object item = getItem(position);
		bindView(holder, item);
		return holder.getRootView();
	}

	public abstract void bindView(AdapterViewHolder holder, Object item);

}
