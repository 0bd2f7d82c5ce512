package me.core.app.im.datatype;

import org.json.JSONObject;

/**
 * One VPN app suggested for a country, and the share of users it is shown to.
 */
public class VPNData {
	private String vpnName;
	private String vpnPackage;
	private int showRatio;

	public void fromJson(JSONObject json) {
		vpnName = json.optString("name");
		vpnPackage = json.optString("package");
	}

	public String getVpnName() {
		return vpnName;
	}

	public String getVpnPackage() {
		return vpnPackage;
	}

	public int getShowRatio() {
		return showRatio;
	}

	public void setShowRatio(int showRatio) {
		this.showRatio = showRatio;
	}
}
