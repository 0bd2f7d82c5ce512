/*
 * Shows a selectable list of call servers and lets a typed IP be added to it. The list is loaded
 * once in the constructor from CallActionHelper, with a flag taken from the app's created count.
 * selectedPosition marks one row, which getView draws with an icon, white domain text and a light
 * blue background. addServer appends an unknown IP, selects it and refreshes the list.
 * setSelectedPosition only stores the index, so the rows redraw only after the next
 * notifyDataSetChanged.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.ServerInfo;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.elrania.app.im.core.R;

public class ServerListAdapter extends BaseAdapter
{
	public Context context;
	/**
	 * Index into serverList of the highlighted row; it is not checked against the list size.
	 */
	public int selectedPosition;
	public ArrayList serverList;
	
	public ServerListAdapter(Context context)
	{
		// The flag passed in is true unless the created count is exactly 1.
		this.serverList = CallActionHelper.getServerList(DtAppInfo.getInstance().getCreatedCount() != 1);
		this.context = context;
	}

	/**
	 * Returns the index of the first server with this IP; an unknown IP gives 0, which cannot be
	 * told apart from a match on the first entry.
	 */
	public int indexOfServer(String ip)
	{				
		for (int i=0; i<serverList.size(); i++)
		{
			ServerInfo si = (ServerInfo)serverList.get(i);
			if (si.getIp().equals(ip))			
				return i;			
		}
		
		return 0;
	}
	
	/**
	 * Duplicate IPs are ignored, leaving the selection as it was.
	 */
	public void addServer(String ip)
	{
		for (int i=0; i<serverList.size(); i++)
		{
			ServerInfo si = (ServerInfo)serverList.get(i);
			if (si.getIp().equals(ip))
				return;
		}

		ServerInfo si = new ServerInfo();
		si.setIp(ip);
		si.setName("My new ip");
		si.setDomain("--");
		serverList.add(si);
		// The new entry is last, so selecting size - 1 highlights it before the refresh redraws
		// the rows.
		setSelectedPosition(serverList.size() - 1);
		notifyDataSetChanged();
	}
	
	public void setSelectedPosition(int position) 
	{
		selectedPosition = position;
	}

	@Override
	public int getCount() 
	{
		return serverList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return serverList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int id, View convertView, ViewGroup parent) {
		ServerViewHolder holder = null;
		
    	if (convertView == null) {
    		convertView = LayoutInflater.from(context).inflate(
    				R.layout.call_setting_server_list_item, null);
    		
    		holder = new ServerViewHolder();
    		holder.selectedIcon = (ImageView) convertView.findViewById(R.id.call_setting_server_list_item_selected);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_server_name);
            holder.ipView = (TextView) convertView.findViewById(R.id.tv_server_ip);
            holder.domainView = (TextView) convertView.findViewById(R.id.tv_server_domain);
            holder.domainLabelView = (TextView) convertView.findViewById(R.id.tv_server_domain_label);
            holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.tv_server_info_item);
            
            convertView.setTag(holder);
    	} else {
    		holder = (ServerViewHolder)convertView.getTag();
    	}

    	// Colors come from the application's resources rather than the adapter's context.
    	Resources res = DTApplication.getInstance().getResources();
    	
        // Both branches set every styled view, so recycled rows never keep another row's
        // highlight.
        if (id == selectedPosition) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.domainView.setTextColor(res.getColor(R.color.white));
            holder.domainLabelView.setTextColor(res.getColor(R.color.white));
            holder.infoLayout.setBackgroundColor(res.getColor(R.color.blue_light));
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.domainView.setTextColor(res.getColor(R.color.gray));
            holder.domainLabelView.setTextColor(res.getColor(R.color.gray));
            holder.infoLayout.setBackgroundColor(res.getColor(R.color.white));
        }
		
		ServerInfo si = (ServerInfo) serverList.get(id);
		holder.nameView.setText(si.getName());
		holder.ipView.setText(si.getIp());

		// A null domain is shown as "--", the same placeholder that addServer stores.
		if (si.getDomain() != null) {
			holder.domainView.setText(si.getDomain());
		} else {
			holder.domainView.setText("--");
		}		

		return convertView;
	}
	
	public class ServerViewHolder {
		public ImageView selectedIcon;
		public TextView nameView;
        public TextView ipView;
        public TextView domainView;
        public TextView domainLabelView;
        public RelativeLayout infoLayout;
	}
}
