package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSMSReportCmd extends DTRestCallBase {
	private int fromClient;
	private String records;

	public int getFromClient() {
		return fromClient;
	}

	public void setFromClient(int fromClient) {
		this.fromClient = fromClient;
	}

	public String getRecords() {
		return records;
	}

	public void setRecords(String records) {
		this.records = records;
	}
}
