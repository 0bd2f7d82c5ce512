package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class QueryPSTNCallRecordResponse {
	public ArrayList<PSTNCallRecord> callRecordList;
	public String month;
	public float creditExchangeRatio;

	@Override
	public String toString() {
		return "callRecordList=" + callRecordList + " month=" + month + " creditExchangeRatio=" + creditExchangeRatio;
	}
}
