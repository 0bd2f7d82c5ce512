package me.syvovik.app.im.datatype;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The group services (agents) available for a group service type.
 */
public class DTGetGroupServiceResponse extends DTRestCallBase {
	public ArrayList<GroupServiceItem> groupServiceList;

	public void fromJson(JSONObject json) {
		groupServiceList = new ArrayList<GroupServiceItem>();
		JSONArray list = json.optJSONArray("services");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			GroupServiceItem item = new GroupServiceItem();
			item.groupServiceType = o.optInt("groupServiceType");
			item.agentId = o.optLong("agentId");
			groupServiceList.add(item);
		}
	}

	@Override
	public String toString() {
		return super.toString() + " groupServiceList=" + groupServiceList;
	}
}
