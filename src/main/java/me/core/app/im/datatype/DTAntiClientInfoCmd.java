package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Carries the collected client info as JSON text.
 */
public class DTAntiClientInfoCmd extends DTRestCallBase {
	private String clientInfo;

	public String getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}
}
