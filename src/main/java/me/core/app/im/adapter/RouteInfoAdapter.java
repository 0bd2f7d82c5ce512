/*
 * Lists CallInfo entries as non-clickable text rows of the form route tag, colon, remote id. The
 * items list is untyped, and getView casts each entry to CallInfo. The constructor fetches
 * routeList once from CallActionHelper, passing whether the app's created count differs from 1.
 */
package me.core.app.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallInfo;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.elrania.app.im.core.R;

public class RouteInfoAdapter extends BaseAdapter {
	public ArrayList items = new ArrayList();
	public ArrayList routeList;

	public class RouteInfoHolder {
		public TextView routeText;
	}
	
	public RouteInfoAdapter() {
		routeList = CallActionHelper.getRouteList(DtAppInfo.getInstance().getCreatedCount() != 1);
	}

	/**
	 * A null argument is ignored and keeps the previous list. The list is not copied, so the
	 * caller's later edits show up on the next refresh.
	 */
	public void setItems(ArrayList items){
		if( items != null ){
			this.items = items;
		}		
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
		RouteInfoHolder holder = null;
		if (convertView == null) {			
			// Inflates with the application's base context rather than the parent's context.
			convertView = LayoutInflater.from(DTApplication.getInstance().getBaseContext()).inflate(R.layout.call_info_route_path, null);
			holder = new RouteInfoHolder();			
			holder.routeText = (TextView) convertView.findViewById(R.id.tv_route_tag);
			convertView.setTag(holder);
		}else{
			holder = (RouteInfoHolder) convertView.getTag();
		}
		
		// Throws ClassCastException if an entry is not a CallInfo.
		CallInfo callInfo = (CallInfo)items.get(position);
		
		// The route tag is looked up from the local id, then joined to the remote id with a colon.
		holder.routeText.setText(CallActionHelper.getRouteTag(callInfo.getLocalId()) + ":" + callInfo.getRemoteId());
		return convertView;
	}
	
	/**
	 * Together with isEnabled returning false for every position, this makes every row
	 * non-selectable, so taps neither fire item clicks nor show the selector.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	

}
